/*
 * Creates the employee_ table and converts employee records to and from its rows. User id and org
 * code form the key, and name_ is copied out of the object so rows can be searched or sorted by
 * name in SQL. The whole Employee is kept as JSON in data_, which fromCursor reads back on its
 * own.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The employee_ table: a user's employee record in each organization, kept as JSON in data_.
 */
public class EmployeeTable implements SchemaTable {

    private static final String TAG = "EmployeeTable";

    public static final String TABLE = "employee_";

    /**
     * The user id and org code key gives a user one row in each organization they belong to.
     */
    private static final String CREATE_SQL = "create table if not exists employee_ ( user_id_ text ,org_code_ text ,name_ text ,data_ text , primary key  ( user_id_,org_code_ )  ) ";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + CREATE_SQL);
        database.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        // The columns are the same in every version: make sure the tables exist.
        database.execSQL(CREATE_SQL);
    }

    public static ContentValues toContentValues(Employee item) {
        ContentValues cv = new ContentValues();
        cv.put("user_id_", item.userId);
        cv.put("org_code_", item.orgCode);
        // name_ holds a copy of item.name taken at write time; it must be written again whenever
        // the name changes.
        cv.put("name_", item.name);
        cv.put("data_", new Gson().toJson(item));
        return cv;
    }

    /**
     * Returns null if data_ is absent from the cursor.
     */
    public static Employee fromCursor(Cursor cursor) {
        int index = cursor.getColumnIndex("data_");
        if (-1 == index) {
            return null;
        }
        return new Gson().fromJson(cursor.getString(index), Employee.class);
    }
}
