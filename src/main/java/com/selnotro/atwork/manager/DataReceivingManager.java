/*
 * Keeps a handled flag for each receiving type and, after every change, sends a local
 * DATA_RECEIVING broadcast that says whether any type is currently handled.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;

public class DataReceivingManager {

    private static DataReceivingManager instance;

    /**
     * Keyed by type; types 1, 2 and 3 are seeded as false on the first write.
     */
    public SparseBooleanArray handledStates = new SparseBooleanArray();

    public static DataReceivingManager getInstance() {
        if (instance == null) {
            instance = new DataReceivingManager();
        }
        return instance;
    }

    public void markHandled(Context context, int type) {
        setHandled(context, type, true);
    }

    public void markUnhandled(Context context, int type) {
        setHandled(context, type, false);
    }

    public void setHandled(Context context, int type, boolean state) {
        // Seeds types 1 to 3 on the first write, so they have entries before the new state is
        // stored; a type outside that range is added alongside them.
        if (handledStates.size() == 0) {
            initHandledStates();
        }

        handledStates.put(type, state);

        broadcastHandledState(context);
    }

    public void initHandledStates() {
        handledStates.put(1, false);
        handledStates.put(2, false);
        handledStates.put(3, false);
    }

    /**
     * The extra is true when any entry is true. For example, after markHandled(2) it is true;
     * after markUnhandled(2), with the others still false, it is false.
     */
    public void broadcastHandledState(Context context) {
        boolean handled = false;
        for (int i = 0; i < handledStates.size(); i++) {
            if (true == handledStates.valueAt(i)) {
                handled = true;
                break;
            }
        }

        Intent intent = new Intent("DATA_RECEIVING");
        intent.putExtra("INTENT_RECEIVING_TITLE_HANDLED", handled);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
