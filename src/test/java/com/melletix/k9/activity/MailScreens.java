/*
 * Drives the mail account setup screens under Robolectric the way a user does, one activity at a
 * time. Each step types into the current activity's fields and clicks its button, then next waits
 * for the activity that click started, checks its class and builds it. openEwsForm leads from the
 * accounts list to the EWS form. setUp continues from that form to the inbox, so it is called
 * after openEwsForm with the same address and password.
 */
package com.melletix.k9.activity;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melletix.k9.activity.setup.AccountEwsSetup;
import com.melletix.k9.activity.setup.AccountSetupAccountType;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.melletix.k9.activity.setup.AccountSetupOptions;
import com.selnotro.atwork.R;

import org.robolectric.Robolectric;

/**
 * Test helper: walks the mail setup screens as a user does.
 */
public class MailScreens {

    /**
     * The started intent can be queued only after looper tasks have run, so await runs the main
     * looper until one is pending, or fails after its time limit. getNextStartedActivity then
     * consumes that intent, and a wrong target class fails the assertion. setup creates, starts
     * and resumes the new activity.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        await(() -> null != shadowOf(from).peekNextStartedActivity());
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** From the accounts list with no account to the EWS form, with the address and password typed. */
    public static AccountEwsSetup openEwsForm(Accounts accounts, String email, String password) {
        AccountSetupBasics basics = next(accounts, AccountSetupBasics.class);
        ((EditText) basics.findViewById(R.id.mail_basics_email)).setText(email);
        ((EditText) basics.findViewById(R.id.mail_basics_password)).setText(password);
        // The click's started activity is what the next call waits for, so the click must come
        // first.
        basics.findViewById(R.id.mail_basics_next).performClick();
        AccountSetupAccountType type = next(basics, AccountSetupAccountType.class);
        type.findViewById(R.id.exchange_ews).performClick();
        return next(type, AccountEwsSetup.class);
    }

    /** Fills the form with the server, submits it and finishes the setup; returns the inbox. */
    public static MessageList setUp(AccountEwsSetup form, String ewsUrl, String email, String password) {
        assertEquals(email.substring(0, email.indexOf('@')), ((EditText) form.findViewById(R.id.account_username)).getText().toString());
        assertEquals(password, ((EditText) form.findViewById(R.id.account_password)).getText().toString());
        ((EditText) form.findViewById(R.id.account_server)).setText(ewsUrl);
        // Submitting with the server URL set leads to the options screen; done there opens the
        // message list.
        form.findViewById(R.id.next).performClick();
        AccountSetupOptions options = next(form, AccountSetupOptions.class);
        options.findViewById(R.id.mail_options_done).performClick();
        return next(options, MessageList.class);
    }
}
