/*
 * Checks OrganizationCache's lookup by org code and its list of codes, which is null until a code
 * is added. Reflection sets the private orgCodes field back to null before and after each test,
 * because clearOrgCodes leaves an empty list rather than null once codes exist, as the second test
 * shows.
 */
package com.velbevan.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrganizationCacheTest {

    private final OrganizationCache cache = OrganizationCache.getInstance();

    /** The cache is a process-wide singleton: start and end each test with no cached codes. */
    @Before
    @After
    public void forgetCachedOrgCodes() throws Exception {
        Field orgCodes = OrganizationCache.class.getDeclaredField("orgCodes");
        orgCodes.setAccessible(true);
        // Null is the unknown state that the first asserts of the second test rely on.
        orgCodes.set(cache, null);
    }

    @Test
    public void organizationsAreCachedByOrgCode() {
        Organization organization = new Organization();
        organization.mOrgCode = "cache-o1";

        cache.putOrganization(organization);

        assertSame(organization, cache.getOrganization("cache-o1"));
        assertNull(cache.getOrganization("cache-o2"));
    }

    @Test
    public void orgCodesAreUnknownUntilAddedAndClearToAnEmptyList() {
        assertNull(cache.getOrgCodes());
        // Clearing while the codes are unknown keeps them null instead of creating an empty list.
        cache.clearOrgCodes();
        assertNull(cache.getOrgCodes());

        cache.addOrgCode("o1");
        cache.addOrgCode("o2");
        // Codes come back in the order they were added.
        assertEquals(Arrays.asList("o1", "o2"), cache.getOrgCodes());

        cache.clearOrgCodes();
        assertTrue(cache.getOrgCodes().isEmpty());
    }
}
