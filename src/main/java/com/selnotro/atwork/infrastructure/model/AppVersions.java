package com.selnotro.atwork.infrastructure.model;

/**
 * The "app_version" block of the config response: the newest versions of the client apps.
 */
public class AppVersions {
}
