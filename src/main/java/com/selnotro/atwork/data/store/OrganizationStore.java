package com.selnotro.atwork.data.store;

import com.velbevan.db.service.dao.OrgRelationshipDao;
import com.selnotro.atwork.data.cache.OrgCacheManager;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;

import java.util.List;

/**
 * Writes organizations and org relationships to the local database.
 */
public class OrganizationStore {

    private static OrganizationStore sInstance = new OrganizationStore();

    private OrganizationStore() {
    }

    public static OrganizationStore getInstance() {
        return sInstance;
    }

    public void saveOrganizations(List<Organization> organizations) {
        if (CollectionUtil.isEmpty(organizations)) {
            return;
        }
        OrgCacheManager.getInstance().saveOrganizations(organizations);
    }

    /**
     * Replaces every relationship of the given owner and type with the given list, in one
     * transaction.
     */
    public void saveRelations(String ownerId, int type, List<OrgRelationship> relationships) {
        OrgRelationshipDao.getInstance().replaceRelationships(ownerId, type, relationships);
    }
}
