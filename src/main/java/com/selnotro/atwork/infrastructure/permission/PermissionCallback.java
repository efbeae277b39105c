package com.selnotro.atwork.infrastructure.permission;

/**
 * The answer to a runtime permission request: all granted, or the first permission refused.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(String permission);
}
