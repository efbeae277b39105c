/*
 * Holds one link between a user and an organization, with helpers that turn an organization list
 * into links and a link list into org codes.
 */
package com.selnotro.atwork.infrastructure.model.orgization;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户与组织的关系. mType: 0 member, 1 admin, 2 applying.
 */
public class OrgRelationship {

    public String mUserId;

    public String mOrgCode;

    public int mType;

    public long mApplyTime;

    public OrgRelationship() {
    }

    /**
     * One relationship of the given type between the user and each org.
     */
    public static List<OrgRelationship> createList(String userId, int type, List<Organization> organizations) {
        // Builds a new list in the organizations' order, with mApplyTime left at 0 on each entry.
        // A null list throws NullPointerException.
        List<OrgRelationship> relationships = new ArrayList<>();
        for (Organization organization : organizations) {
            OrgRelationship relationship = new OrgRelationship();
            relationship.mUserId = userId;
            relationship.mOrgCode = organization.mOrgCode;
            relationship.mType = type;
            relationships.add(relationship);
        }
        return relationships;
    }

    public static List<String> getOrgCodes(List<OrgRelationship> relationships) {
        // Keeps order and duplicates, so two links to one org yield its code twice. An empty list
        // yields an empty list.
        List<String> orgCodes = new ArrayList<>();
        for (OrgRelationship relationship : relationships) {
            orgCodes.add(relationship.mOrgCode);
        }
        return orgCodes;
    }
}
