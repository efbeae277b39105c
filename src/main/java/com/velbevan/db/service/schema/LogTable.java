/*
 * Stores behavior logs in log_. Each row keeps the whole object as JSON bytes in data_, with
 * separate columns for id, upload flag, day, type, status and begin and end times. toContentValues
 * fills every column and marks each new row as not uploaded. fromCursor decodes data_ first, then
 * overwrites fields from whichever other columns the cursor has. The table is made directly in
 * onCreate, or added when upgrading from a version below 13.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.model.log.behavior.BehaviorLog;
import com.selnotro.atwork.infrastructure.model.log.behavior.Status;
import com.selnotro.atwork.infrastructure.model.log.behavior.Type;
import com.selnotro.atwork.infrastructure.utils.ByteArrayTypeAdapter;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class LogTable implements SchemaTable {

    private static final String TAG = "com.velbevan.db.service.b.b";

    public LogTable() {
    }

    @Override
    public void onCreate(Database database) {
        String sql = "create table log_ ( id_ text ,uploaded_ integer ,day_ text ,type_ text ,begin_ integer ,end_ integer ,status integer ,data_ blob , primary key  ( id_ )  ) ";

        Logger.debug(TAG, "sql = " + sql);

        database.execSQL(sql);
    }

    @Override
    public void onUpgrade(Database databaseManager, int oldVersion, int newVersion) {
        // Schemas at version 12 or earlier get log_ here, with the same statement as onCreate.
        if (oldVersion < 13) {
            String sql = "create table log_ ( id_ text ,uploaded_ integer ,day_ text ,type_ text ,begin_ integer ,end_ integer ,status integer ,data_ blob , primary key  ( id_ )  ) ";

            databaseManager.execSQL(sql);
        }
    }


    public static ContentValues toContentValues(BehaviorLog behaviorLog) {
        ContentValues cv = new ContentValues();

        cv.put("id_", behaviorLog.mId);
        cv.put("begin_", behaviorLog.beginTime);
        cv.put("end_", behaviorLog.endTime);
        cv.put("type_", behaviorLog.mType.toString());
        cv.put("status", behaviorLog.mStatus.toString());
        cv.put("data_", getData(behaviorLog));

        // New rows always start with uploaded_ set to 0; fromCursor reads 1 as uploaded and any
        // other value as not.
        cv.put("uploaded_", 0);
        // day_ holds the calendar day of beginTime as yyyy-MM-dd text, taken from the same time
        // that is stored in begin_.
        cv.put("day_", DateUtils.format(behaviorLog.beginTime, "yyyy-MM-dd"));

        return cv;
    }

    @Nullable
    public static BehaviorLog fromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("data_");
        BehaviorLog behaviorLog = null;

        if (-1 != index) {
            byte[] logBytes = cursor.getBlob(index);
            // The bytes are decoded with the platform default charset, the same one getBytes()
            // uses in getData.
            String json = new String(logBytes);
            behaviorLog = getDataFromJson(json);

        }

        // A row whose data_ is missing or decodes to null gives null, because the column values
        // below only overwrite fields on the object built from the JSON.
        if (behaviorLog == null) {
            return null;
        }

        index = cursor.getColumnIndex("id_");
        if (-1 != index) {
            behaviorLog.mId = cursor.getString(index);
        }

        index = cursor.getColumnIndex("uploaded_");
        if (-1 != index) {
           behaviorLog.mUploaded = (1 == cursor.getInt(index));
        }

        index = cursor.getColumnIndex("day_");
        if (-1 != index) {
            behaviorLog.mDay = cursor.getString(index);
        }

        index = cursor.getColumnIndex("type_");
        if (-1 != index) {
            // Type and status are looked up by enum name, the reverse of the toString values
            // written in toContentValues.
            behaviorLog.mType = Type.valueOf(cursor.getString(index));
        }

        index = cursor.getColumnIndex("status");
        if (-1 != index) {
            behaviorLog.mStatus = Status.valueOf(cursor.getString(index));
        }

        index = cursor.getColumnIndex("begin_");
        if (-1 != index) {
            long beginCreatedTime = cursor.getLong(index);
            // A stored time of 0 leaves the time decoded from JSON in place instead of overwriting
            // it; end_ below follows the same rule.
            if (0 != beginCreatedTime) {
                behaviorLog.beginTime = beginCreatedTime;
            }
        }

        index = cursor.getColumnIndex("end_");
        if (-1 != index) {
            long endCreatedTime = cursor.getLong(index);
            if (0 != endCreatedTime) {
                behaviorLog.endTime = endCreatedTime;
            }
        }

        return behaviorLog;
    }

    /**
     * getData and getDataFromJson each build a Gson with the same byte[] adapter, so JSON written
     * by one is read back the same way by the other.
     */
    private static byte[] getData(BehaviorLog behaviorLog) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(byte[].class, new ByteArrayTypeAdapter())
                .create();
        String json = gson.toJson(behaviorLog);
        return json.getBytes();
    }

    private static BehaviorLog getDataFromJson(String json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(byte[].class, new ByteArrayTypeAdapter())
                .create();
        return gson.fromJson(json, BehaviorLog.class);
    }

}
