/*
 * States of the phone-line leg, from idle through connecting to connected or disconnected.
 */
package com.selnotro.atwork.infrastructure.model.voip;

/**
 * 电话线路(PSTN)的状态
 */
public enum PhoneState {
    PhoneState_Idle, PhoneState_Connecting, PhoneState_Connected, PhoneState_Disconnect
}
