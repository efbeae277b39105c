package com.velbevan.db.service.schema;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.db.Database;

/**
 * The position table: the positions of employees (Employee.positions).
 */
public class PositionTable implements SchemaTable {

    private static final String TAG = "PositionTable";

    private static final String CREATE_SQL = "create table if not exists position_ ( user_id_ text ,org_code_ text ,job_title_ text ,data_ text , primary key  ( user_id_,org_code_,job_title_ )  ) ";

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
