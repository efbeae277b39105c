/*
 * A singleton LruCache of CalendarEvent objects keyed by mUsername, sized at a tenth of
 * BaseCache's maxSize.
 */
package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.calendar.CalendarEvent;

public class ContactCache extends BaseCache {

    private static String TAG = AppCache.class.getSimpleName();

    private static ContactCache instance = new ContactCache();

    public static ContactCache getInstance() {
        return instance;
    }

    private LruCache<String, CalendarEvent> contactCache = null;

    private ContactCache() {
        contactCache = new LruCache<>(maxSize / 10);
    }

    public CalendarEvent getContact(String username) {
        return contactCache.get(username);
    }

    public void clearContacts() {
        contactCache.evictAll();
    }

    /**
     * Null events are ignored; an event whose username is already cached replaces the earlier one.
     */
    public void putContact(CalendarEvent calendarEvent) {
        if(calendarEvent == null){
            return;
        }
        contactCache.put(calendarEvent.mUsername, calendarEvent);
    }

    /**
     * Changes the cached object in place and then puts it back, which refreshes its LRU position;
     * an unknown username does nothing.
     */
    public void updateContactFlag(String username, boolean contactFlag) {
        CalendarEvent calendarEvent = getContact(username);
        if(calendarEvent == null){
            return;
        }
        calendarEvent.mContactFlag = contactFlag;
        putContact(calendarEvent);
    }
}
