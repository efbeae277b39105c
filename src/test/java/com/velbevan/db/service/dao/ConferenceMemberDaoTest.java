/*
 * Checks ConferenceMemberDao storing VoipMeetingMember rows per meeting and user. It covers batch
 * saving, reading a meeting's members with their statuses, replacing a member saved again, and a
 * batch containing null failing as a whole. Members are compared by a set of user ids, so read
 * order is not checked.
 */
package com.velbevan.db.service.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.velbevan.db.service.UserDbRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConferenceMemberDaoTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    /**
     * Sets only the fields the asserts read: meeting id, user id and status.
     */
    private static VoipMeetingMember member(String meetingId, String userId, UserStatus status) {
        VoipMeetingMember member = new VoipMeetingMember();
        member.mMeetingId = meetingId;
        member.mUserId = userId;
        member.mUserStatus = status;
        return member;
    }

    /**
     * Collects into a set so the asserts hold whatever order the DAO returns.
     */
    private static Set<String> userIds(List<VoipMeetingMember> members) {
        Set<String> ids = new HashSet<>();
        for (VoipMeetingMember member : members) {
            ids.add(member.mUserId);
        }
        return ids;
    }

    @Test
    public void membersAreStoredAndReadBackByMeeting() {
        ConferenceMemberDao dao = ConferenceMemberDao.getInstance();

        assertTrue(dao.saveMembers(Arrays.asList(member("meet1", "bob", UserStatus.UserStatus_Joined),
                member("meet1", "carol", UserStatus.UserStatus_Left), member("meet2", "dave", UserStatus.UserStatus_Joined))));

        List<VoipMeetingMember> members = dao.getMembersByMeetingId("meet1");
        assertEquals(new HashSet<>(Arrays.asList("bob", "carol")), userIds(members));
        for (VoipMeetingMember member : members) {
            assertEquals("meet1", member.mMeetingId);
            // Each member keeps its own status: bob joined, carol left.
            assertEquals("bob".equals(member.mUserId) ? UserStatus.UserStatus_Joined : UserStatus.UserStatus_Left,
                    member.mUserStatus);
        }
        // An unknown meeting id yields an empty list, not null.
        assertTrue(dao.getMembersByMeetingId("none").isEmpty());
    }

    @Test
    public void aMemberSavedAgainReplacesItsRowAndAFailingBatchSavesNothing() {
        ConferenceMemberDao dao = ConferenceMemberDao.getInstance();
        dao.saveMembers(Collections.singletonList(member("meet1", "bob", UserStatus.UserStatus_NotJoined)));
        // The same meeting and user with a new status replaces the row instead of adding one,
        // leaving one member with Joined.
        dao.saveMembers(Collections.singletonList(member("meet1", "bob", UserStatus.UserStatus_Joined)));

        List<VoipMeetingMember> members = dao.getMembersByMeetingId("meet1");
        assertEquals(1, members.size());
        assertEquals(UserStatus.UserStatus_Joined, members.get(0).mUserStatus);

        // The null makes saveMembers return false, and the valid meet3 member before it is not
        // stored either.
        assertFalse(dao.saveMembers(Arrays.asList(member("meet3", "bob", UserStatus.UserStatus_Joined), null)));
        assertTrue(dao.getMembersByMeetingId("meet3").isEmpty());
    }
}
