/*
 * Checks OrganizationDao, the singleton for organizations in the user database, and how its
 * cached-code query works with OrganizationCache and OrgRelationshipDao. Saved organizations are
 * read by code, in batches, as all codes and in save order. One test seeds alice's relationships
 * and then overrides them through the cache. Because the cache outlives a single test, its
 * orgCodes field is reset by reflection before and after each test.
 */
package com.velbevan.db.service.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.velbevan.cache.OrganizationCache;
import com.velbevan.db.service.UserDbRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrganizationDaoTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    private static Organization org(String orgCode, String name) {
        Organization organization = new Organization();
        organization.mOrgCode = orgCode;
        organization.mName = name;
        return organization;
    }

    /**
     * Names go into a set because batch reads are not asserted in any order.
     */
    private static Set<String> names(List<Organization> organizations) {
        Set<String> names = new HashSet<>();
        for (Organization organization : organizations) {
            names.add(organization.mName);
        }
        return names;
    }

    /** The cache is a process-wide singleton: start and end each test with no cached codes. */
    @Before
    @After
    public void forgetCachedOrgCodes() throws Exception {
        // The field is set to null rather than cleared. With orgCodes null, getCachedOrgCodes
        // falls back to the relationships, while after clearOrgCodes it returns an empty list, as
        // the last test shows.
        Field orgCodes = OrganizationCache.class.getDeclaredField("orgCodes");
        orgCodes.setAccessible(true);
        orgCodes.set(OrganizationCache.getInstance(), null);
    }

    /**
     * Spins until currentTimeMillis changes, so the next save gets a later timestamp; without it,
     * two saves could tie within one millisecond.
     */
    private static void waitForTheClockToMove() {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() == start) {
            Thread.yield();
        }
    }

    @Test
    public void organizationsAreStoredAndReadBack() {
        OrganizationDao dao = OrganizationDao.getInstance();

        // The third organization has an empty code and is dropped, as the code list below shows,
        // while the call still returns true. o'2 contains a quote, so a code that needs SQL
        // escaping is covered.
        assertTrue(dao.saveOrganizations(Arrays.asList(org("o1", "One"), org("o'2", "Two"), org("", "No code"))));

        assertEquals("One", dao.getOrganization("o1").mName);
        assertEquals("Two", dao.getOrganization("o'2").mName);
        assertNull(dao.getOrganization("none"));
        // Unknown codes in a batch are skipped and are not returned as null entries.
        assertEquals(new HashSet<>(Arrays.asList("One", "Two")), names(dao.getOrganizations(Arrays.asList("o1", "o'2", "none"))));
        assertEquals(new HashSet<>(Arrays.asList("o1", "o'2")), new HashSet<>(dao.queryAllOrgCodes()));
    }

    @Test
    public void orgCodesListInTheOrderTheOrganizationsWereSaved() {
        OrganizationDao dao = OrganizationDao.getInstance();
        dao.saveOrganizations(Collections.singletonList(org("o2", "Two")));
        waitForTheClockToMove();
        dao.saveOrganizations(Collections.singletonList(org("o1", "One")));

        // o2 was saved before o1, so sorting by creation time rather than by code gives o2, o1.
        assertEquals(Arrays.asList("o2", "o1"), dao.getAllOrgCodesSortedByCreate());
    }

    @Test
    public void deletedOrganizationsAreGone() {
        OrganizationDao dao = OrganizationDao.getInstance();
        dao.saveOrganizations(Arrays.asList(org("o1", "One"), org("o2", "Two"), org("o3", "Three")));

        assertTrue(dao.deleteOrganizations(Arrays.asList("o1", "o3")));

        // Both listed codes are removed in one call, leaving o2.
        assertEquals(Collections.singletonList("o2"), dao.queryAllOrgCodes());
    }

    @Test
    public void cachedOrgCodesWinOverTheLoginUsersAdminRelationships() {
        OrganizationDao dao = OrganizationDao.getInstance();
        OrgRelationship admin = new OrgRelationship();
        admin.mUserId = "alice";
        admin.mOrgCode = "o1";
        // Type 1 gives alice the admin row for o1; type 0 below makes her a member of o2.
        admin.mType = 1;
        OrgRelationship member = new OrgRelationship();
        member.mUserId = "alice";
        member.mOrgCode = "o2";
        member.mType = 0;
        OrgRelationshipDao.getInstance().insertRelationships(Arrays.asList(admin, member));

        // With nothing cached, getCachedOrgCodes returns alice's type 1 codes and
        // getLoginUserPrimaryOrgCodes her type 0 codes.
        assertEquals(Collections.singletonList("o1"), dao.getCachedOrgCodes(userDb.context));
        assertEquals(Collections.singletonList("o2"), dao.getLoginUserPrimaryOrgCodes(userDb.context));

        // Once the cache holds a code it replaces the relationship result rather than adding to
        // it, so only o9 is returned.
        OrganizationCache.getInstance().addOrgCode("o9");
        assertEquals(Collections.singletonList("o9"), dao.getCachedOrgCodes(userDb.context));
        // A cleared cache returns an empty list instead of falling back to the relationships.
        OrganizationCache.getInstance().clearOrgCodes();
        assertTrue(dao.getCachedOrgCodes(userDb.context).isEmpty());
    }
}
