/*
 * Callback that reports a checked contact together with whether multiple choice is active.
 */
package com.selnotro.atwork.modules.contact.component;

import com.selnotro.atwork.infrastructure.model.ContactModel;

public interface ContactCheckListener {
    void onContactChecked(ContactModel checked, boolean isMultiChoice);
}
