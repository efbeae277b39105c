/*
 * Adds up today's client visit time off the main thread and hands the total back on the main
 * thread. getTodayUseDuration queues the work on the shared executor, asks LogDao for CLIENT_VISIT
 * logs with today's midnight as the time argument, and sums each log's end minus begin. The one
 * static instance holds no state.
 */
package com.selnotro.atwork.modules.behavior.manager;

import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.infrastructure.model.log.behavior.BehaviorLog;
import com.selnotro.atwork.infrastructure.model.log.behavior.Type;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.b.SuccessCallback;
import com.velbevan.db.service.dao.LogDao;
import com.velbevan.executor.ExecutorProvider;

import java.util.Calendar;

/**
 * Reads the stored behavior logs for the pages.
 */
public class BehaviorLogManager {

    private static final BehaviorLogManager instance = new BehaviorLogManager();

    public static BehaviorLogManager getInstance() {
        return instance;
    }

    /**
     * Today's use of the app in ms: the length of each client visit begun today, summed; answered on the main thread.
     */
    public void getTodayUseDuration(SuccessCallback<Long> callback) {
        ExecutorProvider.getExecutor().execute(() -> {
            // The day is taken from DateUtils' current time and cut back to 00:00:00.000 in the
            // device's time zone; 14:35:12.250 becomes 00:00 of that same date.
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(DateUtils.getCurrentTimeMillis());
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            long duration = 0;
            for (BehaviorLog log : LogDao.getLogsByType(Type.CLIENT_VISIT.toString(), day.getTimeInMillis(), 0)) {
                // A log whose end is not after its begin adds nothing, so the total never goes
                // negative; begin 5000 with end 0 is skipped.
                if (log.endTime > log.beginTime) {
                    duration += log.endTime - log.beginTime;
                }
            }
            // The loop reassigns duration, so the lambda needs this final copy.
            final long result = duration;
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
        });
    }
}
