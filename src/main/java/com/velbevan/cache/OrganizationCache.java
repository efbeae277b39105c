/*
 * A singleton holding Organization objects in an LruCache keyed by mOrgCode, plus a separate list
 * of organization codes.
 */
package com.velbevan.cache;

import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrganizationCache extends BaseCache {

    private static OrganizationCache instance = new OrganizationCache();

    public static OrganizationCache getInstance() {
        return instance;
    }

    private CopyOnWriteArrayList<String> orgCodes = null;
    private LruCache<String, Organization> orgCache = null;

    private OrganizationCache(){
        orgCache = new LruCache<>(maxSize / 10);
    }

    /**
     * Returns null until the first addOrgCode; after that it returns the live list itself.
     */
    @Nullable
    public List<String> getOrgCodes() {
        return orgCodes;
    }

    /**
     * Empties the list but keeps the object, so getOrgCodes then returns an empty list instead of
     * null.
     */
    public void clearOrgCodes() {
        if (null != orgCodes) {
            orgCodes.clear();
        }
    }

    /**
     * Synchronized so that two first calls cannot each create a list and lose a code; duplicate
     * codes are kept.
     */
    public synchronized void addOrgCode(String code) {
        if (null == orgCodes) {
            orgCodes = new CopyOnWriteArrayList<>();
        }

        orgCodes.add(code);
    }

    public void putOrganization(Organization org) {
        orgCache.put(org.mOrgCode, org);
    }

    public Organization getOrganization(String orgCode) {
        return orgCache.get(orgCode);
    }
}
