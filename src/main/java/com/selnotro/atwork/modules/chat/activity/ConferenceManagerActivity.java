/*
 * An activity built on ChatConferenceBaseActivity whose createFragment hook returns null instead
 * of a fragment.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.support.v4.app.Fragment;

public class ConferenceManagerActivity extends ChatConferenceBaseActivity {

    @Override
    protected Fragment createFragment() {
        return null;
    }
}
