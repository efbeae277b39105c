/*
 * Checks ContactCache, which keys CalendarEvent objects by mUsername: a null put is ignored,
 * clearContacts empties it, and a flag update only changes a contact already cached.
 */
package com.velbevan.cache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.model.calendar.CalendarEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactCacheTest {

    private final ContactCache cache = ContactCache.getInstance();

    @Before
    public void emptyTheCache() {
        // The instance is shared, so it is emptied before each test.
        cache.clearContacts();
    }

    private static CalendarEvent contact(String username) {
        CalendarEvent contact = new CalendarEvent();
        contact.mUsername = username;
        return contact;
    }

    @Test
    public void contactsAreCachedByUsernameUntilCleared() {
        CalendarEvent bob = contact("bob");

        cache.putContact(bob);
        // A null put throws nothing and leaves bob in place.
        cache.putContact(null);

        assertSame(bob, cache.getContact("bob"));
        assertNull(cache.getContact("carol"));
        cache.clearContacts();
        assertNull(cache.getContact("bob"));
    }

    @Test
    public void theContactFlagIsSetOnlyOnACachedContact() {
        cache.putContact(contact("bob"));

        cache.updateContactFlag("bob", true);
        // Updating a username that is not cached neither fails nor creates an entry, as the null
        // for carol shows.
        cache.updateContactFlag("carol", true);

        assertTrue(cache.getContact("bob").mContactFlag);
        assertNull(cache.getContact("carol"));
    }
}
