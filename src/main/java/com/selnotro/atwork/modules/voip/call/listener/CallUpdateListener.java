/*
 * Callback contract for ongoing changes to a call: its CallState, elapsed duration, current peer
 * and its end.
 */
package com.selnotro.atwork.modules.voip.call.listener;

import com.selnotro.atwork.infrastructure.model.voip.CallState;

public interface CallUpdateListener {
    void onCallStateChanged(CallState state);
    void onDurationChanged(long duration);
    void onCallEnded();
    void onPeerChanged(String peer);
}
