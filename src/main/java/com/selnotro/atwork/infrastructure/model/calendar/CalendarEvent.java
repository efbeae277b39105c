package com.selnotro.atwork.infrastructure.model.calendar;

/**
 * 日程中的联系人条目, cached by username; mContactFlag marks whether it is a contact.
 */
public class CalendarEvent {

    public String mUsername;

    public boolean mContactFlag;
}
