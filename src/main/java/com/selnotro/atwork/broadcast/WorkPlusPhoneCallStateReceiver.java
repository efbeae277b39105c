/*
 * Links system phone calls to the in-app VoIP call: the VoIP call is muted when a phone call
 * starts and unmuted when it ends or is missed. Each callback logs its name and then calls
 * updatePhotoState. That method acts only while DurationFormatter reports a call in progress and
 * the network is available.
 */
package com.selnotro.atwork.broadcast;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;

public class WorkPlusPhoneCallStateReceiver extends PhoneCallStateReceiver {

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, long start) {
        LogUtil.e("photo_state", "photo_state -> onIncomingCallStarted");
        updatePhotoState(ctx, true);
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, long start) {
        LogUtil.e("photo_state", "photo_state -> onOutgoingCallStarted");
        updatePhotoState(ctx, true);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, long start, long end) {
        LogUtil.e("photo_state", "photo_state -> onIncomingCallEnded");
        updatePhotoState(ctx, false);
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, long start, long end) {
        LogUtil.e("photo_state", "photo_state -> onOutgoingCallEnded");
        updatePhotoState(ctx, false);
    }

    @Override
    protected void onMissedCall(Context ctx, String number, long start) {
        LogUtil.e("photo_state", "photo_state -> onMissedCall");
        updatePhotoState(ctx, false);
    }


    /**
     * isMuted is true on any call start and false on any end or miss; without a network the mute
     * state is left as it is.
     */
    private void updatePhotoState(Context ctx, boolean isMuted) {

        if(DurationFormatter.isInCall()){
            boolean networkAvailable = NetworkUtil.isNetworkAvailable(ctx);
            LogUtil.e("photo_state", "networkAvailable -> " + networkAvailable);
            if(networkAvailable){
                VoipManager.getInstance().setMuted(isMuted);
            }
        }

    }

}
