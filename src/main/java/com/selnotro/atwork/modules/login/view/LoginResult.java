/*
 * Holds a login request's API response and, only after a successful login, the user's agreement
 * status.
 */
package com.selnotro.atwork.modules.login.view;

import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.manager.AgreementManager;

public class LoginResult {

    public ApiResponse result;

    public AgreementManager.AgreementStatus agreementStatus;

}
