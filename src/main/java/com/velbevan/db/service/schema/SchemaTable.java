package com.velbevan.db.service.schema;

import com.selnotro.db.Database;

/**
 * One table of the user database. UserDatabase calls onCreate for a new database file and
 * onUpgrade with the whole old-to-new version range for an existing one.
 */
public interface SchemaTable {

    void onCreate(Database database);

    void onUpgrade(Database database, int oldVersion, int newVersion);
}
