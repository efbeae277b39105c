package com.velbevan.db.service.schema;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The data schema table: the employee fields each organization defines (Employee.DataSchema).
 */
public class DataSchemaMapper implements SchemaTable {

    private static final String TAG = "DataSchemaMapper";

    private static final String CREATE_SQL = "create table if not exists data_schema_ ( id_ text ,org_code_ text ,data_ text , primary key  ( id_,org_code_ )  ) ";

    @Override
    public void onCreate(Database database) {
        Logger.debug(TAG, "sql = " + CREATE_SQL);
        database.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(Database database, int oldVersion, int newVersion) {
        // The table has the same columns in every version: make sure it exists.
        database.execSQL(CREATE_SQL);
    }
}
