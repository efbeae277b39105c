/*
 * Keeps one static list of activities that callers push and remove, so finishAll can call finish
 * on each listed activity that is not already finishing.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    public static List<Activity> activities = new ArrayList<>();

    public static void push(Activity activity) {
        activities.add(activity);
    }


    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity: activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
