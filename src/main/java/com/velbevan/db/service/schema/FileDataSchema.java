package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.file.FileData;

/**
 * Row conversion for the recent_files_ table (created by FileTable). A file is identified by its
 * media id, or by its path when it has none; the whole FileData is kept as JSON in data_.
 */
public class FileDataSchema {

    static final String CREATE_SQL = "create table if not exists recent_files_ ( identifier_ text ,recent_time_ integer ,data_ text , primary key  ( identifier_ )  ) ";

    public static ContentValues toContentValues(FileData file) {
        ContentValues cv = new ContentValues();
        cv.put("identifier_", TextUtils.isEmpty(file.mediaId) ? file.filePath : file.mediaId);
        cv.put("recent_time_", file.date);
        cv.put("data_", new Gson().toJson(file));
        return cv;
    }

    public static FileData fromCursor(Cursor cursor) {
        FileData file = null;
        int index = cursor.getColumnIndex("data_");
        if (-1 != index) {
            file = new Gson().fromJson(cursor.getString(index), FileData.class);
        }
        if (file == null) {
            file = new FileData();
        }
        index = cursor.getColumnIndex("recent_time_");
        if (-1 != index) {
            file.date = cursor.getLong(index);
        }
        return file;
    }
}
