// Stand-in for the step counter library's TodayStepService, which cannot be had (a device: a plain
// stand-in). This host has no step sensor, so it counts no steps and holds no records.
package com.today.step.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TodayStepService extends Service {

    private int todaySteps = 0;

    private final b.a_2 binder = new b.a_2() {
        @Override
        public int ayR() {
            return todaySteps;
        }

        @Override
        public String ayQ() {
            return "[]";
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
