/*
 * Turns a punch alarm's broadcast into a field-punch location request, reading the org code and
 * the punch type from the intent's extras.
 */
package com.selnotro.atwork.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selnotro.atwork.utils.OutFieldPunchHelper;

/**
 * Woken by a punch alarm: reports the device location as a field punch of the org in
 * "out_field_org_id", of the type in "out_field_type" (normal when absent).
 */
public class OutFieldPunchReceiver extends BroadcastReceiver {

    public static final String EXTRA_ORG_ID = "out_field_org_id";

    public static final String EXTRA_TYPE = "out_field_type";

    public static final String TYPE_START = "start";

    public static final String TYPE_END = "end";

    /**
     * Builds the explicit intent that PunchAlarmScheduler wraps in its alarm. The scheduler also
     * derives its request code from these two extras.
     */
    public static Intent newIntent(Context context, String orgCode, String type) {
        Intent intent = new Intent(context, OutFieldPunchReceiver.class);
        intent.putExtra(EXTRA_ORG_ID, orgCode);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String orgCode = intent.getStringExtra(EXTRA_ORG_ID);
        // Without an org code the broadcast is ignored and no location is requested.
        if (TextUtils.isEmpty(orgCode)) {
            return;
        }
        OutFieldPunchHelper.IntervalType type = OutFieldPunchHelper.IntervalType.normal;
        String typeValue = intent.getStringExtra(EXTRA_TYPE);
        // The extra is compared with each type's string value. A null or unknown value matches
        // none, so the type stays normal.
        for (OutFieldPunchHelper.IntervalType each : OutFieldPunchHelper.IntervalType.values()) {
            if (each.toStringValue().equals(typeValue)) {
                type = each;
            }
        }
        // The application context is passed because the receiver's context is only valid during
        // this call.
        OutFieldPunchHelper.requestPunchLocation(context.getApplicationContext(), orgCode, type, null);
    }
}
