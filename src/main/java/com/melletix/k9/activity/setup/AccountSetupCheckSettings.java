package com.melletix.k9.activity.setup;

/**
 * The setup step that checks an account's servers; the Exchange form runs the check itself.
 */
public class AccountSetupCheckSettings {

    public enum CheckDirection {
        INCOMING,
        OUTGOING
    }
}
