package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

/**
 * Row conversion for the orgs_ table (created by OrganizationTable). The whole organization is
 * kept as JSON in data_; org_code_ and create_ can be queried.
 */
public class OrganizationSchema {

    public static final String TABLE = "orgs_";

    static final String CREATE_SQL = "create table if not exists orgs_ ( org_code_ text ,name_ text ,create_ integer ,data_ text , primary key  ( org_code_ )  ) ";

    public static ContentValues toContentValues(Organization organization) {
        ContentValues cv = new ContentValues();
        cv.put("org_code_", organization.mOrgCode);
        cv.put("name_", organization.mName);
        // The time the row was written: the org codes list in the order they were saved.
        cv.put("create_", System.currentTimeMillis());
        cv.put("data_", new Gson().toJson(organization));
        return cv;
    }

    public static Organization fromCursor(Cursor cursor) {
        Organization organization = null;
        int index = cursor.getColumnIndex("data_");
        if (-1 != index) {
            organization = new Gson().fromJson(cursor.getString(index), Organization.class);
        }
        if (organization == null) {
            organization = new Organization();
        }
        index = cursor.getColumnIndex("org_code_");
        if (-1 != index) {
            organization.mOrgCode = cursor.getString(index);
        }
        return organization;
    }
}
