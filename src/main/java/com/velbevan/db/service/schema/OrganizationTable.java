package com.velbevan.db.service.schema;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The organization tables: orgs_ (rows through OrganizationSchema) and org_relationship_ (rows
 * through OrgRelationshipSchema).
 */
public class OrganizationTable implements SchemaTable {

    private static final String TAG = "OrganizationTable";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + OrganizationSchema.CREATE_SQL);
        database.execSQL(OrganizationSchema.CREATE_SQL);
        database.execSQL(OrgRelationshipSchema.CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        // The tables have the same columns in every version: make sure they exist.
        database.execSQL(OrganizationSchema.CREATE_SQL);
        database.execSQL(OrgRelationshipSchema.CREATE_SQL);
    }
}
