package com.selnotro.atwork.api.sdk.user.responseJson;

import com.selnotro.atwork.api.sdk.auth.model.LoginTokenResponseJSON;

/**
 * Answer of a password change: the new login token, which replaces the old one.
 */
public class ModifyPasswordResponse extends LoginTokenResponseJSON {
}
