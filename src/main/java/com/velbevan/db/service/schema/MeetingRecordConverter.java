package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The meeting_record_ table: group meetings the user took part in, kept as JSON in data_. The
 * members are read back from conference_member_ by MeetingRecordDao; status_ and duration_ are
 * updated in place by it.
 */
public class MeetingRecordConverter implements SchemaTable {

    private static final String TAG = "MeetingRecordConverter";

    private static final String CREATE_SQL = "create table if not exists meeting_record_ ( meeting_id_ text ,call_time_ integer ,enable_ integer ,status_ integer ,duration_ integer ,data_ text , primary key  ( meeting_id_ )  ) ";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + CREATE_SQL);
        database.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        database.execSQL(CREATE_SQL);
    }

    public static ContentValues toContentValues(VoipMeetingGroup record) {
        ContentValues cv = new ContentValues();
        cv.put("meeting_id_", record.mMeetingId);
        // The time the record was saved, which orders the list of meetings.
        cv.put("call_time_", System.currentTimeMillis());
        cv.put("enable_", 1);
        cv.put("data_", new Gson().toJson(record));
        return cv;
    }

    public static VoipMeetingGroup fromCursor(Cursor cursor) {
        VoipMeetingGroup record = null;
        int index = cursor.getColumnIndex("data_");
        if (-1 != index) {
            record = new Gson().fromJson(cursor.getString(index), VoipMeetingGroup.class);
        }
        if (record == null) {
            record = new VoipMeetingGroup();
        }
        index = cursor.getColumnIndex("meeting_id_");
        if (-1 != index) {
            record.mMeetingId = cursor.getString(index);
        }
        index = cursor.getColumnIndex("status_");
        if (-1 != index && !cursor.isNull(index)) {
            record.mStatus = 0 == cursor.getInt(index) ? com.selnotro.atwork.infrastructure.model.voip.MeetingStatus.SUCCESS : com.selnotro.atwork.infrastructure.model.voip.MeetingStatus.FAILED;
        }
        return record;
    }
}
