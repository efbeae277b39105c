/*
 * Defines the meeting member table and maps VoipMeetingMember objects to and from its rows. The
 * whole member is stored as Gson JSON in data_, and its meeting and user ids are copied into the
 * key columns.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The conference_member_ table: the members of each stored meeting, kept as JSON in data_.
 */
public class ConferenceMemberConverter implements SchemaTable {

    private static final String TAG = "ConferenceMemberConverter";

    /**
     * The key is the pair (meeting_id_, user_id_), so a user has at most one row per meeting but
     * may appear in many meetings.
     */
    private static final String CREATE_SQL = "create table if not exists conference_member_ ( meeting_id_ text ,user_id_ text ,data_ text , primary key  ( meeting_id_,user_id_ )  ) ";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + CREATE_SQL);
        database.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        // Rerunning the create statement does nothing when the table already exists.
        database.execSQL(CREATE_SQL);
    }

    public static ContentValues toContentValues(VoipMeetingMember member) {
        ContentValues cv = new ContentValues();
        cv.put("meeting_id_", member.mMeetingId);
        cv.put("user_id_", member.mUserId);
        cv.put("data_", new Gson().toJson(member));
        return cv;
    }

    public static VoipMeetingMember fromCursor(Cursor cursor) {
        VoipMeetingMember member = null;
        int index = cursor.getColumnIndex("data_");
        // Without a data_ column, parsing is skipped.
        if (-1 != index) {
            member = new Gson().fromJson(cursor.getString(index), VoipMeetingMember.class);
        }
        // This method never returns null. A missing column or null JSON gives a new member with
        // default fields.
        if (member == null) {
            member = new VoipMeetingMember();
        }
        return member;
    }
}
