/*
 * Turns system phone-state and outgoing-call broadcasts into start, end and missed-call callbacks
 * for subclasses. onReceive keeps the dialled number from outgoing-call broadcasts, maps the state
 * extra of other broadcasts to a TelephonyManager constant, and hands it to dispatchState.
 * dispatchState compares that state with the last one seen and picks a callback from the
 * transition. All tracking fields are static, so every receiver instance shares one call history,
 * which is seeded from the current call state when the class loads.
 */
package com.selnotro.atwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.selnotro.atwork.infrastructure.BaseApplication;

public abstract class PhoneCallStateReceiver extends BroadcastReceiver {

    /**
     * Previous state; dispatchState ignores a repeat of it, so duplicate broadcasts fire no
     * callback.
     */
    private static int lastState;

    /**
     * Set by outgoing-call broadcasts or on ringing, and reused by later callbacks.
     */
    private static String phoneNumber;

    private static long callStartTime;

    /**
     * True from ringing until an outgoing start; on idle it chooses between the incoming and
     * outgoing end callbacks.
     */
    private static boolean incoming;

    /**
     * True between a call start and the return to idle.
     */
    public static boolean inCall;


    static {

        // BaseApplication.baseContext must be set before this class first loads.
        TelephonyManager tm = (TelephonyManager) BaseApplication.baseContext.
                getSystemService(BaseApplication.baseContext.TELEPHONY_SERVICE);

        inCall = (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE);
        lastState = tm.getCallState();

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction())) {
            phoneNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        }
        else {

            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // A missing or unknown state string leaves 0, which equals CALL_STATE_IDLE, so it is
            // handled as idle.
            int state = 0;
            if(TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)){
                state = TelephonyManager.CALL_STATE_IDLE;
            }
            else if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)){
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            }
            else if(TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)){
                state = TelephonyManager.CALL_STATE_RINGING;
            }

            dispatchState(context, state, number);
        }
    }


    public void dispatchState(Context context, int state, String number) {

        if (lastState == state) {
            return;
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                incoming = true;
                callStartTime = System.currentTimeMillis();
                phoneNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                inCall = true;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    incoming = false;
                    callStartTime = System.currentTimeMillis();
                    onOutgoingCallStarted(context, phoneNumber, callStartTime);
                    inCall = true;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, phoneNumber, callStartTime);
                }
                else if (incoming) {
                    // Ringing then offhook leaves incoming true, so the idle after it ends here,
                    // with the ringing time as start.
                    onIncomingCallEnded(context, phoneNumber, callStartTime, System.currentTimeMillis());
                }
                else {
                    onOutgoingCallEnded(context, phoneNumber, callStartTime, System.currentTimeMillis());
                }
                inCall = false;
                break;

        }
        // Stored only after the switch, so every branch above compares against the previous state.
        lastState = state;
    }


    /**
     * Subclass hooks; number may be null when no broadcast supplied one.
     */
    protected abstract void onIncomingCallStarted(Context ctx, String number, long start);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, long start);

    protected abstract void onIncomingCallEnded(Context ctx, String number, long start, long end);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, long start, long end);

    protected abstract void onMissedCall(Context ctx, String number, long start);

}
