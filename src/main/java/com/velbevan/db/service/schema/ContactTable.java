/*
 * Creates the K9Contacts_ table, keyed by contact address, and turns K9Contacts objects into
 * column values for it. onUpgrade creates the same table only when upgrading from a version below
 * 2.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;

import com.selnotro.atwork.infrastructure.model.K9Contacts;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

public class ContactTable implements SchemaTable {
    private static final String TAG = "p";

    @Override
    public void onCreate(Database database) {
        // contact_addr_ is the primary key, so two contacts with the same address conflict; _id is
        // plain text and not generated.
        String CREATE_TABLE_SQL = "create table K9Contacts_ ( _id text ,mail_box_id_ text ,contact_addr_ text  primary key ,contact_name text  ) ";
        Logger.debug(TAG, "SQL = " + CREATE_TABLE_SQL);
        database.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }

        // Upgrades starting from version 2 or higher make no change.
        if (oldVersion < 2) {
            String CREATE_TABLE_SQL = "create table K9Contacts_ ( _id text ,mail_box_id_ text ,contact_addr_ text  primary key ,contact_name text  ) ";
            database.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**
     * _id is not put, so it stays null on insert.
     */
    public static ContentValues toContentValues(K9Contacts k9Contact) {
        ContentValues cv = new ContentValues();
        cv.put("contact_addr_", k9Contact.contactAddr);
        cv.put("contact_name", k9Contact.contactName);
        cv.put("mail_box_id_", k9Contact.mailBoxId);
        return cv;
    }
}
