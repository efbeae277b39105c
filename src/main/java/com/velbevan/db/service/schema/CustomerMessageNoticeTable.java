/*
 * Makes a table of shield ids under an autoincrement identifier and builds insert values for one
 * shield id. Neither the constructor nor onUpgrade does any work.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;

import com.selnotro.db.Database;

/**
 * 客服消息屏蔽表
 */
public class CustomerMessageNoticeTable implements SchemaTable {
    private static final String TAG = "g";


    public CustomerMessageNoticeTable() {
        super();
    }

    public static ContentValues shieldIdToContentValues(String shieldId) {
        // Only shield_id_ is set, and identifier_ is left for the autoincrement key to fill.
        ContentValues initialValues = new ContentValues();
        initialValues.put("shield_id_", shieldId);
        return initialValues;
    }

    @Override
    public void onCreate(Database database) {
        database.execSQL("create table customer_message_notice_ (identifier_ integer primary key autoincrement,shield_id_ text)");

    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {

    }
}
