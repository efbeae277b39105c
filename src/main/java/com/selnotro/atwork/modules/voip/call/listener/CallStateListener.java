/*
 * Callback contract for the stages of a single call, from ringing to hang-up or failure, plus
 * numeric status codes.
 */
package com.selnotro.atwork.modules.voip.call.listener;

public interface CallStateListener {
    void onCallRinging();
    void onCallConnected();
    void onCallMuted();
    void onCallHeld();
    void onCallHungUp();
    void onCallFailed();
    void onCallStatusCode(int code);
    void onInviteMembers();
}
