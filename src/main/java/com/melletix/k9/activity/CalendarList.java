/*
 * Shows an account's appointments as a plain list. actionShow passes the account's UUID as the
 * "account" extra, onCreate looks it up in Preferences, and a worker thread asks
 * MessagingController for the calendar items. Each item becomes a two-line row of subject and
 * short start and end times, plus the location when there is one; the adapter is set on the UI
 * thread, and a failure shows as a long toast.
 */
package com.melletix.k9.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.controller.MessagingController;
import com.selnotro.atwork.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The account's calendar: its appointments over the sync window, read from the server.
 */
public class CalendarList extends K9Activity {

    public static void actionShow(Context context, Account account) {
        Intent intent = new Intent(context, CalendarList.class);
        intent.putExtra("account", account.getUuid());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mail_calendar);
        final Account account = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra("account"));
        LinearLayout column = createColumn(false);
        final ListView list = new ListView(this);
        list.setId(R.id.mail_calendar_list);
        column.addView(list);
        // The server call runs off the UI thread; the views are touched only through
        // runOnUiThread.
        new Thread(() -> {
            try {
                List<microsoft.exchange.webservices.data.core.c.b.f> items = MessagingController.getInstance(this).getCalendarItems(account);
                final List<String> rows = new ArrayList<>();
                DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                // A null result gives an empty list rather than an error.
                if (null != items) {
                    for (microsoft.exchange.webservices.data.core.c.b.f item : items) {
                        microsoft.exchange.webservices.data.core.c.b.a_2 appointment = (microsoft.exchange.webservices.data.core.c.b.a_2) item;
                        // With no location the row ends after the end time; otherwise two spaces
                        // and the location follow.
                        rows.add(appointment.getSubject() + "\n" + format.format(appointment.getStart()) + " - " + format.format(appointment.getEnd())
                                + (null == appointment.getLocation() ? "" : "  " + appointment.getLocation()));
                    }
                }
                runOnUiThread(() -> list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows)));
            } catch (Exception e) {
                // Any exception from the fetch or from building the rows is shown with its message
                // inside the mail_load_failed text.
                runOnUiThread(() -> Toast.makeText(this, getString(R.string.mail_load_failed, e.getMessage()), Toast.LENGTH_LONG).show());
            }
        }, "mail-calendar").start();
    }
}
