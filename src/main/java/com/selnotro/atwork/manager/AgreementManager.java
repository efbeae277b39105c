package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.infrastructure.shared.AppSettings;

/**
 * Tells whether the login user has signed the user agreement. Signing happens on the agreement
 * screen, which records it in AppSettings.
 */
public class AgreementManager {

    private AgreementManager() {
    }

    /**
     * The agreement status of the user whose login info was just saved.
     */
    public static AgreementStatus getLoginAgreementStatus(Context context) {
        return AppSettings.getInstance().isAgreementSigned(context) ? AgreementStatus.SIGNED : AgreementStatus.NOT_SIGNED;
    }

    public enum AgreementStatus {
        SIGNED,
        /**
         * The agreement screen must be shown and signed before the app is used.
         */
        NOT_SIGNED
    }
}
