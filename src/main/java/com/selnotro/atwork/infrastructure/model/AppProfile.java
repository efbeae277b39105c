package com.selnotro.atwork.infrastructure.model;

/**
 * 应用的配置档 ("profile" in the config response), kept as JSON by DomainSettingsManager2.
 */
public class AppProfile {
}
