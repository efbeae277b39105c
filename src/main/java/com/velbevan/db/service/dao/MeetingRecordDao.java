/*
 * Stores voice meeting group records in meeting_record_ and keeps their members through
 * ConferenceMemberDao. Saving writes the record row first, then its members tagged with the
 * record's meeting id. Reading loads each record and then fills its members with a separate query
 * on that meeting id, so one list read issues one member query per record. updateMeetingStatus
 * changes only status and duration, leaving members untouched.
 */
package com.velbevan.db.service.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.MeetingRecordConverter;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MeetingRecordDao extends DatabaseUtils {

    private static final String TAG = "ae";

    private static MeetingRecordDao instance = new MeetingRecordDao();

    public MeetingRecordDao() {
    }

    public static MeetingRecordDao getInstance() {
        return instance;
    }

    /**
     * 保存群聊记录
     */
    public boolean saveMeetingGroup(VoipMeetingGroup record) {
        // Replace-on-conflict overwrites a record row that clashes with an existing one; -1 from
        // insertWithOnConflict means the insert failed.
        long row = getWritableUserDb().insertWithOnConflict("meeting_record_", null, MeetingRecordConverter.toContentValues(record), SQLiteDatabase.CONFLICT_REPLACE);
        boolean b = (-1L != row);

        // Members are written only after the record row succeeds, and in their own transaction. If
        // the member save fails, the record row stays and false is returned. Each member is stored
        // under the record's meeting id, which getMeetingGroup reads them back by.
        if(b) {
            for (VoipMeetingMember member : record.members) {
                member.mMeetingId = record.mMeetingId;
            }
            b = ConferenceMemberDao.getInstance().saveMembers(record.members);
        }

        return b;
    }

    /**
     * 查询某一条群会议记录
     */
    @Nullable
    public VoipMeetingGroup getMeetingGroup(String threadId) {
        String sql = "select * from meeting_record_ where meeting_id_ = ?";
        String[] params = new String[] { threadId };

        Cursor cursor = null;
        VoipMeetingGroup record = null;
        try {
            cursor = getReadableUserDb().rawQuery(sql, params);

            // If several rows match, the loop keeps the last; no match returns null. Each matched
            // row also issues a member query.
            while (cursor.moveToNext()) {

                record = MeetingRecordConverter.fromCursor(cursor);

                ConferenceMemberDao dao = ConferenceMemberDao.getInstance();

                record.members = dao.getMembersByMeetingId(record.mMeetingId);

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * 获取所有的群会议
     */
    public List<VoipMeetingGroup> getAllMeetingGroups() {
        List<VoipMeetingGroup> records = new ArrayList<>();

        // Only rows with enable_=1 are listed.
        String sql = "select * from meeting_record_ where enable_=1 order by call_time_ DESC";
        Cursor cursor = getWritableUserDb().rawQuery(sql, null);

        try {
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    VoipMeetingGroup record = MeetingRecordConverter.fromCursor(cursor);
                    ConferenceMemberDao dao = ConferenceMemberDao.getInstance();
                    record.members = dao.getMembersByMeetingId(record.mMeetingId);

                    records.add(record);
                }

            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Collections.sort orders by VoipMeetingGroup's own compareTo; the sort is stable, so
        // records that compare equal keep the call_time_ descending order from SQL.
        Collections.sort(records);

        return records;
    }

    /**
     * 更新群会议的状态
     */
    public boolean updateMeetingStatus(String threadId, MeetingStatus status, long duration) {
        ContentValues values = new ContentValues();
        // The status is stored as its int value and duration_ is overwritten; no other column
        // changes.
        values.put("status_", status.intValue());
        values.put("duration_", duration);

        String where = "meeting_id_=?";
        String[] whereArgs = new String[]{threadId};

        int count = getWritableUserDb().update("meeting_record_", values, where, whereArgs);
        // True when at least one record with this meeting id was updated.
        return count > 0;
    }

}
