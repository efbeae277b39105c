package com.selnotro.atwork.data.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velbevan.cache.OrganizationCache;
import com.velbevan.db.service.dao.OrgRelationshipDao;
import com.velbevan.db.service.dao.OrganizationDao;
import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the login user's organizations in the database and the in-memory OrganizationCache
 * together.
 */
public class OrgCacheManager {

    private static OrgCacheManager sInstance = new OrgCacheManager();

    private OrgCacheManager() {
    }

    public static OrgCacheManager getInstance() {
        return sInstance;
    }

    /**
     * Reads the login user's organizations in the background and hands the sorted list to the
     * callback on the main thread, as its first argument.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadOrganizations(final Context context, final OrganizationDao.Callback callback) {
        new AsyncTask<Void, Void, List<Organization>>() {
            @Override
            protected List<Organization> doInBackground(Void... params) {
                List<Organization> organizations = getOrganizations(context);
                Collections.sort(organizations);
                return organizations;
            }

            @Override
            protected void onPostExecute(List<Organization> organizations) {
                callback.onResult(organizations);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * The stored organizations whose codes are the login user's primary org codes. Runs on the
     * calling thread.
     */
    @NonNull
    public List<Organization> getOrganizations(Context context) {
        List<String> orgCodes = OrganizationDao.getInstance().getLoginUserPrimaryOrgCodes(context);
        return OrganizationDao.getInstance().getOrganizations(orgCodes);
    }

    public void saveOrganizations(List<Organization> organizations) {
        OrganizationDao.getInstance().saveOrganizations(organizations);
        for (Organization organization : organizations) {
            if (TextUtils.isEmpty(organization.mOrgCode)) {
                // the DAO skips these too
                continue;
            }
            OrganizationCache.getInstance().putOrganization(organization);
        }
    }

    public void saveRelationships(List<OrgRelationship> relationships) {
        OrgRelationshipDao.getInstance().insertRelationships(relationships);
    }
}
