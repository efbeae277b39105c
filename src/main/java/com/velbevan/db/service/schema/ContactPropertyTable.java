/*
 * Makes the contact property table, whose rows hold an identifier, a property id and an optional
 * value under an autoincrement id. The statement is logged only in debug builds. onUpgrade is
 * empty, so this class changes nothing in older databases.
 */
package com.velbevan.db.service.schema;

import android.util.Log;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.db.Database;

/**
 * 联系人属性表
 */

public class ContactPropertyTable implements SchemaTable {
    private static final String TAG = "f";

    @Override
    public void onCreate(Database database) {
        database.execSQL("create table contact_property (id_ integer primary key autoincrement,identifier_ text not null,property_id_ text not null,value_ text)");

        // The statement goes to Log.d only while BaseApplication.sIsDebug is set.
        if(BaseApplication.sIsDebug) {
            Log.d(TAG, "CREATE TABLE:create table contact_property (id_ integer primary key autoincrement,identifier_ text not null,property_id_ text not null,value_ text)");
        }
    }

    @Override
    public void onUpgrade(Database databaseManager, int oldVersion, int newVersion) {

    }
}
