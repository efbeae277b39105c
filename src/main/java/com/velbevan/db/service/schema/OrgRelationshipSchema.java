/*
 * Converts organization membership and application rows without JSON: each field is its own
 * column. fromCursor fills a new OrgRelationship from whichever of the four columns the cursor
 * holds. Any column the cursor lacks keeps the default value of that field.
 */
package com.velbevan.db.service.schema;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;

/**
 * Row conversion for the org_relationship_ table (created by OrganizationTable): which
 * organizations a user belongs to (type 0) or has applied to (type 1).
 */
public class OrgRelationshipSchema {

    /**
     * Package-private, for use within this package. The key includes type_, so one user can have
     * both a member row and an application row for the same organization.
     */
    static final String CREATE_SQL = "create table if not exists org_relationship_ ( user_id_ text ,org_code_ text ,type_ integer ,apply_time_ integer , primary key  ( user_id_,org_code_,type_ )  ) ";

    public static ContentValues toContentValues(OrgRelationship relationship) {
        ContentValues cv = new ContentValues();
        cv.put("user_id_", relationship.mUserId);
        cv.put("org_code_", relationship.mOrgCode);
        cv.put("type_", relationship.mType);
        cv.put("apply_time_", relationship.mApplyTime);
        return cv;
    }

    /**
     * Never returns null; a cursor with none of the columns gives an OrgRelationship with only
     * default values.
     */
    public static OrgRelationship fromCursor(Cursor cursor) {
        OrgRelationship relationship = new OrgRelationship();
        int index = cursor.getColumnIndex("user_id_");
        if (-1 != index) {
            relationship.mUserId = cursor.getString(index);
        }
        index = cursor.getColumnIndex("org_code_");
        if (-1 != index) {
            relationship.mOrgCode = cursor.getString(index);
        }
        index = cursor.getColumnIndex("type_");
        if (-1 != index) {
            relationship.mType = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("apply_time_");
        if (-1 != index) {
            relationship.mApplyTime = cursor.getLong(index);
        }
        return relationship;
    }
}
