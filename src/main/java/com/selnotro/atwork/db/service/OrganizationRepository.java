/*
 * Reads the stored organizations in two DAO calls: every org code it holds, then the organizations
 * for those codes. It runs on the calling thread.
 */
package com.selnotro.atwork.db.service;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.velbevan.db.service.dao.OrganizationDao;

import java.util.List;

/**
 * The organizations of the login user, as stored in his database.
 */
public class OrganizationRepository {

    private static final OrganizationRepository sInstance = new OrganizationRepository();

    public static OrganizationRepository getInstance() {
        return sInstance;
    }

    /**
     * The context is never read, so the result depends only on what the DAO has stored.
     */
    public List<Organization> queryLoginUserOrganizations(Context context) {
        OrganizationDao dao = OrganizationDao.getInstance();
        return dao.getOrganizations(dao.queryAllOrgCodes());
    }
}
