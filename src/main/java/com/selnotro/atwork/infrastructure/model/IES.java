package com.selnotro.atwork.infrastructure.model;

/**
 * The account a third-party identity service (IES) hands over for auto-login.
 */
public class IES {

    public String iesAccountName;

    public String iesPassword;
}
