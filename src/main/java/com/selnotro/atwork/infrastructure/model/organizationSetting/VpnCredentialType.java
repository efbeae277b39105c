package com.selnotro.atwork.infrastructure.model.organizationSetting;

/**
 * Whose credentials a VPN takes: one set for the whole org, the login user's own, or ones the user enters.
 */
public enum VpnCredentialType {

    GLOBAL, USER, OTHER
}
