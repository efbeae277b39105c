/*
 * Persists voice-meeting members in conference_member_ and reads them back by meeting id.
 * saveMembers writes a list in one transaction with replace-on-conflict. MeetingRecordDao stamps
 * each member with its record's meeting id before calling saveMembers, and uses
 * getMembersByMeetingId to attach members to each record it loads.
 */
package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.ConferenceMemberConverter;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.db.Database;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConferenceMemberDao extends DatabaseUtils {

    private static final String TAG = "ad";

    private static ConferenceMemberDao instance = new ConferenceMemberDao();

    public ConferenceMemberDao() {
    }

    public static ConferenceMemberDao getInstance() {
        return instance;
    }

    /**
     * 保存与会成员
     */
    public boolean saveMembers(List<VoipMeetingMember> members) {
        Database database = getWritableUserDb();

        try {

            database.beginTransaction();

            for (VoipMeetingMember member : members) {

                getWritableUserDb().insertWithOnConflict("conference_member_", null, ConferenceMemberConverter.toContentValues(member), SQLiteDatabase.CONFLICT_REPLACE);
            }

            // Reached only if every insert ran; on an exception endTransaction rolls the batch
            // back and false is returned, so a member list is stored whole or not at all.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * 查询会议与会成员
     */
    public CopyOnWriteArrayList<VoipMeetingMember> getMembersByMeetingId(String meetingId) {
        // A CopyOnWriteArrayList lets callers iterate the result while it is modified without a
        // ConcurrentModificationException.
        CopyOnWriteArrayList<VoipMeetingMember> votes = new CopyOnWriteArrayList<>();

        String sql = "select * from conference_member_ where meeting_id_ = ?";

        String[] params = new String[] { meetingId};

        // The meeting id is bound as a parameter; a meeting with no stored members yields an empty
        // list.
        Cursor cursor = getWritableUserDb().rawQuery(sql, params);

        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    VoipMeetingMember member = ConferenceMemberConverter.fromCursor(cursor);
                    votes.add(member);
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return votes;
    }

}
