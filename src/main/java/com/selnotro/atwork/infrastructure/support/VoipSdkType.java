package com.selnotro.atwork.infrastructure.support;

/**
 * The meeting engine the app is set up with.
 */
public enum VoipSdkType {
    AGORA, QSY, UNKNOWN
}
