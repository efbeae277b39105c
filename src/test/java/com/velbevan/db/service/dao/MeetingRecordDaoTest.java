/*
 * Checks MeetingRecordDao, the singleton that stores meeting groups with their members in the user
 * database. Tests save groups built by the group helper, then read them back one at a time or all
 * together. One test reads the meeting_record_ table directly with SQL to see the status and
 * duration that updateMeetingStatus writes.
 */
package com.velbevan.db.service.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.UserDbRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeetingRecordDaoTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    /**
     * Built as the app builds a group: the members are added as they come, without a meeting id.
     */
    private static VoipMeetingGroup group(String meetingId, long startTime, String... userIds) {
        VoipMeetingGroup group = new VoipMeetingGroup();
        group.mMeetingId = meetingId;
        group.mStartTime = startTime;
        for (String userId : userIds) {
            VoipMeetingMember member = new VoipMeetingMember();
            member.mUserId = userId;
            group.members.add(member);
        }
        return group;
    }

    /**
     * Collects member ids into a set, because the order of members on read-back is not asserted.
     */
    private static Set<String> userIds(List<VoipMeetingMember> members) {
        Set<String> ids = new HashSet<>();
        for (VoipMeetingMember member : members) {
            ids.add(member.mUserId);
        }
        return ids;
    }

    @Test
    public void aMeetingIsStoredWithItsMembersAndReadBack() {
        MeetingRecordDao dao = MeetingRecordDao.getInstance();

        // Members are saved without a meeting id, yet they come back under their group. The link
        // between a member and its meeting is therefore made on save.
        assertTrue(dao.saveMeetingGroup(group("meet1", 100, "bob", "carol")));
        assertTrue(dao.saveMeetingGroup(group("meet2", 200, "dave")));

        VoipMeetingGroup stored = dao.getMeetingGroup("meet1");
        assertEquals("meet1", stored.mMeetingId);
        assertEquals(100, stored.mStartTime);
        assertEquals(new HashSet<>(Arrays.asList("bob", "carol")), userIds(stored.members));
        // An unknown meeting id yields null rather than an empty group.
        assertNull(dao.getMeetingGroup("none"));
    }

    @Test
    public void allMeetingsListNewestStartFirstAndASavedAgainMeetingIsNotRepeated() {
        MeetingRecordDao dao = MeetingRecordDao.getInstance();
        // Start times 100, 300 and 200 are saved out of order, and then meet1 is saved again with
        // an extra member.
        dao.saveMeetingGroup(group("meet1", 100, "bob"));
        dao.saveMeetingGroup(group("meet2", 300, "bob"));
        dao.saveMeetingGroup(group("meet3", 200, "bob"));
        dao.saveMeetingGroup(group("meet1", 100, "bob", "carol"));

        List<String> ids = new ArrayList<>();
        for (VoipMeetingGroup group : dao.getAllMeetingGroups()) {
            ids.add(group.mMeetingId);
        }
        // Groups are ordered by start time descending (300, 200, 100), and meet1 appears once
        // despite two saves.
        assertEquals(Arrays.asList("meet2", "meet3", "meet1"), ids);
        // After the second save meet1 has bob and carol, so the repeated bob is not stored twice.
        assertEquals(2, dao.getMeetingGroup("meet1").members.size());
    }

    @Test
    public void theStatusIsUpdatedOnlyOnAStoredMeeting() {
        MeetingRecordDao dao = MeetingRecordDao.getInstance();
        dao.saveMeetingGroup(group("meet1", 100, "bob"));

        // The update returns true only when a stored row matched; an unknown id gives false.
        assertTrue(dao.updateMeetingStatus("meet1", MeetingStatus.FAILED, 42));
        assertFalse(dao.updateMeetingStatus("none", MeetingStatus.FAILED, 42));

        // The columns are read with raw SQL, and the status is compared as
        // MeetingStatus.intValue(), the form in which it is stored.
        Cursor cursor = DatabaseUtils.getReadableUserDb().rawQuery(
                "select status_, duration_ from meeting_record_ where meeting_id_ = ?", new String[]{"meet1"});
        assertTrue(cursor.moveToNext());
        assertEquals(MeetingStatus.FAILED.intValue(), cursor.getInt(0));
        assertEquals(42, cursor.getLong(1));
        cursor.close();
    }
}
