/*
 * Groups a calendar plugin contract with the callback interfaces its methods take. The contract
 * covers adding, updating, deleting, querying and removing events, checking permission, syncing
 * and opening the calendar.
 */
package com.selnotro.atwork.infrastructure.plugin;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.calendar.CalendarEvent;

public class UCCalendarPlugin {

    public interface IUCCalendar extends IPlugin {

        void sync();

        void checkCalendarPermission(Context context);

        void updateEvent(String s, String s1, CalendarQueryCallback calendarRequestCallback);

        void deleteEvent(String s);

        void openCalendar(Context context);

        void queryEvents(String s, CalendarStatusListener calendarEventListener);

        void removeEvent(CalendarEventListener calendarEventListener);

        void addEvent(Context context, int carRentStatus, String s, String s1, CalendarRequestCallback calendarRequestCallback);
    }

    /**
     * Carries either an integer error code or a CalendarEvent; no method of IUCCalendar takes this
     * handler.
     */
    public interface CalendarResultHandler {

        void onError(int carRentStatus);

        void onResult(CalendarEvent calendarEvent);
    }

    //call back after suc add
    public interface CalendarRequestCallback {
    }

    //call back after suc delt
    public interface CalendarEventListener {
    }

    public interface CalendarQueryCallback {
    }

    /**
     * Reports an integer status, and queryEvents gets its answer through this listener.
     */
    public interface CalendarStatusListener {

        void onStatus(int car_rent_status);
    }
}
