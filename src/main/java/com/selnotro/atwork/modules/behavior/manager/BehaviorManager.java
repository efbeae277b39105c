/*
 * Records the user's behavior logs: it stores visits and clicks through LogDao, keeps the end
 * times of open visits moving forward, and uploads the logs not yet sent. Open visits stay in
 * behaviorLogs, keyed by keyId, until a leave call removes them; instant logs go straight to
 * storage without being tracked. Writes, timer updates and uploads run on
 * AsyncTask.SERIAL_EXECUTOR or on a one-thread scheduler, each while holding sLock, so they never
 * overlap one another. The client visit is opened by logEnterWorkplus and closed by
 * leaveWorkplusVisit or clear. The recording and leaving paths return early when behavior logging
 * is disabled in AppConfig2.
 */
package com.selnotro.atwork.modules.behavior.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.selnotro.atwork.AtworkApplication;
import com.velbevan.executor.ExecutorProvider2;
import com.velbevan.db.service.dao.LogDao;
import com.selnotro.atwork.api.sdk.logupload.LogUploader;
import com.selnotro.atwork.api.sdk.logupload.request.LogUploadRequest;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksTab;
import com.selnotro.atwork.infrastructure.manager.AgencyHolder;
import com.selnotro.atwork.infrastructure.manager.BehaviorLogAgency;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.log.behavior.BehaviorLog;
import com.selnotro.atwork.infrastructure.model.log.behavior.Type;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.MapUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.b.SuccessCallback;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BehaviorManager implements BehaviorLogAgency {

    /**
     * Guards creation of the singleton and also serializes all background log work, including work
     * submitted to different executors.
     */
    private static final Object sLock = new Object();
    private static volatile BehaviorManager instance;
    /**
     * Holds the open visit logs by keyId. The synchronized map makes single calls atomic, but
     * iterating it is not, so updateAllLogEnds and clear copy the values or keys first.
     */
    private Map<String, BehaviorLog> behaviorLogs = Collections.synchronizedMap(new HashMap<>());
    /**
     * The value -1 means no upload has succeeded yet. shouldUpload then sees an elapsed time of
     * now + 1 ms, which exceeds any realistic interval.
     */
    private long lastUploadTime = -1;

    /**
     * Has a single thread, so saveBehaviors, uploadBehaviors and the periodic end-time update run
     * one at a time, in the order they were submitted.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Null while no periodic timer is scheduled; startTimer sets it and stopTimer clears it.
     */
    private ScheduledFuture scheduledFuture;

    /**
     * Registers this instance with AgencyHolder as the BehaviorLogAgency; the interface methods
     * implemented here are onLocalEmailLoginClick and onLocalEmailWrite.
     */
    private BehaviorManager() {
        AgencyHolder.INSTANCE.install(this);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the check inside the lock stops two threads from each creating one.
     */
    public static BehaviorManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new BehaviorManager();
                }
            }
        }

        return instance;
    }

    /**
     * True only while a visit for this app id is open, that is, logged by logAppVisit and not yet
     * left.
     */
    public boolean hasAppLog(App app) {
        if (null == app) {
            return false;
        }
        return hasLogKey(app.getId());
    }

    public boolean hasLogKey(String id) {
        return behaviorLogs.containsKey(id);
    }

    /**
     * When the org code changes, the current client visit is closed and a new one is opened for
     * the new code. Passing false for cookie mode means this switch never triggers an upload.
     */
    public void onUserChanged(String newIdentifier) {
        String formerIdentifier = AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext);
        if (newIdentifier.equals(formerIdentifier)) {
            return;
        }
        leaveWorkplusVisit();
        logEnterWorkplus(newIdentifier, false);
    }

    /**
     * Opens the client visit log. If one is already open, only its in-memory begin time is reset
     * to now and nothing is written. Otherwise the log is built and tracked at once, and the
     * storage and upload work runs later on the serial executor.
     */
    @SuppressLint("StaticFieldLeak")
    public void logEnterWorkplus(@Nullable String registId, final boolean isCookieMode) {
        if (!AppConfig2.behaviorLogConfig.isEnable()) {
            return;
        }
        //check key exist
        if (BehaviorManager.getInstance().hasLogKey("KEY_VISIT_WORKPLUS")) {
            BehaviorLog behaviorLog = behaviorLogs.get("KEY_VISIT_WORKPLUS");
            // This change reaches the database only when a later end-time update or leave call
            // writes the log.
            behaviorLog.beginTime = now();
            return;
        }

        final Context context = AtworkApplication.baseContext;
        final long startTime = now();
        BehaviorLog.Builder logBuilder = BehaviorLogFactory
                .workplusBuilder(context)
                .setKeyId("KEY_VISIT_WORKPLUS")
                .setType(Type.CLIENT_VISIT)
                .setBeginTime(startTime)
                .setEndTime(startTime + 60000L);

        if (!StringUtils.isEmpty(registId)) {
            logBuilder.setOrgCode(registId);
        }

        final BehaviorLog log = logBuilder.build();
        // The log is tracked on the calling thread, before the background task runs, so a repeated
        // call made meanwhile takes the early branch above instead of creating a second visit.
        behaviorLogs.put(log.keyId, log);

        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void[] params) {
                synchronized (sLock) {
                    LogUtil.e("BehaviorLog", "start logEnterWorkplus key id -> " + log.keyId + " end ->" + log.endTime);
                    // Old uploaded and local logs are purged before the new visit is stored, so
                    // the inserted log is not removed by these calls.
                    LogDao.deleteUploadedLogs();
                    LogDao.deleteLocalLogs();

                    ApiResponse response = null;
                    // An upload happens only in cookie mode and only once the configured interval
                    // has passed since the last successful upload.
                    if (shouldUpload(isCookieMode)) {
                        response = uploadPendingLogs(now());
                    }

                    saveBehaviorLog(context, log);
                    // The timer is started after the log is saved, so the first periodic update
                    // already finds this visit in the database.
                    startTimer();

                    return response;
                }
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                // Runs on the main thread. A network success records the upload time, any other
                // response goes to ErrorHandleUtil, and a null response means nothing was
                // uploaded.
                handleUploadResult(result);
            }

            protected void handleUploadResult(ApiResponse apiResponse) {
                if (null == apiResponse) {
                    return;
                }
                if (apiResponse.isNetSuccess()) {
                    lastUploadTime = System.currentTimeMillis();
                } else {
                    ErrorHandleUtil.handleError(apiResponse.statusCode, apiResponse.result);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private boolean shouldUpload(boolean isCookieMode) {
        // Example: with an interval of 3600000 ms, a last upload at 1000000 and a current time of
        // 4000000, the elapsed time is 3000000, which is not above the interval, so no upload
        // happens.
        return isCookieMode &&
                AppConfig2.behaviorLogConfig.getUploadInterval(AtworkApplication.baseContext) < System.currentTimeMillis() - lastUploadTime;
    }

    /**
     * Only one open visit per key is tracked, so a repeated visit with a key already open is
     * dropped, even if it carries different data.
     */
    public void logVisitBehavior(BehaviorLog log) {
        if (!AppConfig2.behaviorLogConfig.isEnable()) {
            return;
        }
        //check exist
        if (BehaviorManager.getInstance().hasLogKey(log.keyId)) {
            return;
        }
        //log start end
        behaviorLogs.put(log.keyId, log);
        LogUtil.e("BehaviorLog", "start logVisitBehavior key id -> " + log.keyId + " end ->" + log.endTime);
        saveLogAsync(log);
    }

    @SuppressLint("StaticFieldLeak")
    private void saveLogAsync(final BehaviorLog log) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                synchronized (sLock) {
                    fillLoginPositions(log);
                    LogDao.insertLog(log);
                    startTimer();
                    return null;
                }
            }
        };
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * The log is not added to behaviorLogs, so it is never left or extended; whatever end time the
     * builder set is the one that gets stored.
     */
    public void logInstantBehavior(final BehaviorLog log) {
        if (!AppConfig2.behaviorLogConfig.isEnable()) {
            return;
        }
        LogUtil.e("BehaviorLog", "start logInstantBehavior key id -> " + log.keyId + " end ->" + log.endTime);
        saveLogAsync(log);
    }

    /**
     * Copies the positions of the logged-in employee for the current org onto the log; if no
     * employee is found, the log's positions stay as they are.
     */
    private void fillLoginPositions(final BehaviorLog log) {
        Employee employee = AtworkApplication.getLoginUserEmpSync(AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext));
        if (null != employee) {
            log.positions = employee.positions;
        }
    }

    /**
     * Writes the end times of the open visit logs now, off the calling thread.
     */
    public void saveBehaviors() {
        scheduler.execute(this::updateAllLogEnds);
    }

    /**
     * Uploads the logs not uploaded yet, after any save queued before, off the calling thread.
     */
    public void uploadBehaviors() {
        // The upload time is recorded only on network success. A null response means either that
        // there was nothing to upload or that a follow-up batch came back empty.
        scheduler.execute(() -> {
            synchronized (sLock) {
                ApiResponse response = uploadPendingLogs(now());
                if (null != response && response.isNetSuccess()) {
                    lastUploadTime = now();
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public void leaveWorkplusVisit() {
        // Ends the client visit opened by logEnterWorkplus; it does nothing if that visit is not
        // open.
        leaveBehavior("KEY_VISIT_WORKPLUS");
    }

    private void updateAllLogEnds() {
        //protect to update log end
        synchronized (sLock) {
            List<BehaviorLog> behaviorLogList = new ArrayList<>(behaviorLogs.values());
            for (BehaviorLog log : behaviorLogList) {
                if (log == null) {
                    continue;
                }
                long now = now();
                // An end time of -1 marks a visit that has never been closed, so the begin time is
                // used as the reference point instead.
                long lastRecordTime = (log.endTime == -1) ? log.beginTime : log.endTime;
                long duration = now - lastRecordTime;
                // 本次耗时大于间隔时长才记录
                if (60000L <= duration) {
                    log.endTime = now;
                }
                LogUtil.e("BehaviorLog", "protectToUpdateLogEnd in loop timer key id -> " + log.keyId + " end ->" + log.endTime);
            }
            // Writes the whole snapshot, including logs whose end time did not change in this
            // pass.
            LogDao.updateLogsEndTime(behaviorLogList);
        }
    }

    private void startTimer() {
        // Only the first call schedules anything; later calls keep the existing timer. The
        // configured timer interval is used both as the first delay and as the period.
        if (null == scheduledFuture) {
            scheduledFuture = scheduler.scheduleAtFixedRate(() -> updateAllLogEnds(),
                    AppConfig2.behaviorLogConfig.getTimerInterval(), AppConfig2.behaviorLogConfig.getTimerInterval(), TimeUnit.MILLISECONDS);
        }
    }

    public void stopTimerIfIdle() {
        // The timer is cancelled only when no visit remains open.
        if (!MapUtil.isEmpty(behaviorLogs)) {
            return;
        }
        stopTimer();
    }

    public void stopTimer() {
        if (null != scheduledFuture) {
            // Cancelling with true may interrupt an end-time update that is already running.
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    public void logShakeUrlVisit(String url) {
        BehaviorLog behaviorLog = BehaviorLogFactory
                .shakeUrlVisit(url)
                .build();
        logVisitBehavior(behaviorLog);
    }

    public void logAppVisit(App app) {
        BehaviorLog appLog = BehaviorLogFactory
                .appVisit(app)
                .build();
        logVisitBehavior(appLog);
    }

    @Override
    public void onLocalEmailLoginClick() {
        BehaviorLog log = BehaviorLogFactory
                .localEmailLoginClick()
                .build();
        logInstantBehavior(log);
    }

    @Override
    public void onLocalEmailWrite() {
        BehaviorLog log = BehaviorLogFactory
                .localEmailWrite()
                .build();
        logInstantBehavior(log);
    }

    public void logEmailClick() {
        BehaviorLog log = BehaviorLogFactory
                .emailClick()
                .build();
        logInstantBehavior(log);
    }

    /**
     * Goes through the instant path, so this visit is not tracked and keeps the one-minute end
     * time set by the factory.
     */
    public void logEmailVisit() {
        // Instant logs are built freshly on each call and are never de-duplicated by key.
        BehaviorLog log = BehaviorLogFactory
                .emailVisit()
                .build();
        logInstantBehavior(log);
    }

    public void logMomentsClick() {
        BehaviorLog log = BehaviorLogFactory
                .momentsClick()
                .build();
        logInstantBehavior(log);
    }

    public void logVisitMoments() {
        // Also instant, like logEmailVisit, so the moments visit keeps its fixed end time.
        BehaviorLog log = BehaviorLogFactory
                .momentsVisit()
                .build();
        logInstantBehavior(log);
    }

    public void logTabClick(BeeWorksTab type) {
        BehaviorLog log = BehaviorLogFactory
                .tabClick(type)
                .build();
        logInstantBehavior(log);
    }

    public void logTabVisit(BeeWorksTab type) {
        BehaviorLog log = BehaviorLogFactory
                .tabVisit(type)
                .build();
        // Tab visits go through the visit path, so they stay open under the tab id until
        // leaveBehavior is called for it.
        logVisitBehavior(log);
    }

    //we should to do like below because of the compile app list maybe is un-safe(behaviorLogs will be modified asycnly)
    public void clear() {
        if (!AppConfig2.behaviorLogConfig.isEnable()) {
            return;
        }
        List<String> allKeys = new ArrayList<>(behaviorLogs.keySet());
        allKeys.add("KEY_VISIT_WORKPLUS");

        getInstance().leaveBehaviors(allKeys);
    }

    public void leaveBehavior(String behaviorId) {
        List<String> behaviorIdList = CollectionUtil.wrapAsList(behaviorId);
        leaveBehaviors(behaviorIdList);
    }

    @SuppressLint("StaticFieldLeak")
    public void leaveBehaviors(final List<String> keys) {
        if (!AppConfig2.behaviorLogConfig.isEnable()) {
            return;
        }
        boolean shouldLeave = false;

        for (String key : keys) {
            if (getInstance().hasLogKey(key)) {
                shouldLeave = true;
                break;
            }
        }

        if (!shouldLeave) {
            return;
        }

        final long endTime = now();
        // The keys are removed when the caller leaves, even when no log is stored under them.
        final HashMap<String, BehaviorLog> leavingLogs = new HashMap<>();
        for (String key : keys) {
            // Keys that are not open are skipped; only the logs actually removed get an end time.
            BehaviorLog log = behaviorLogs.remove(key);
            if (null != log) {
                leavingLogs.put(key, log);
            }
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                synchronized (sLock) {
                    List<BehaviorLog> logs = new ArrayList<>();
                    for (BehaviorLog log : leavingLogs.values()) {
                        log.endTime = endTime;
                        logs.add(log);
                        LogUtil.e("BehaviorLog", "start logLeaveBehavior key id -> " + log.keyId + " end ->" + log.endTime);
                    }
                    if (!CollectionUtil.isEmpty(logs)) {
                        LogDao.updateLogsEndTime(logs);
                        // Once nothing remains open, the periodic timer is stopped.
                        stopTimerIfIdle();
                    }
                    return null;
                }
            }
        };
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Nullable
    private ApiResponse uploadPendingLogs(long beginTime) {
        // An empty result returns null, and callers treat null as meaning no upload was made.
        List<BehaviorLog> pendindLogs = LogDao.getUnuploadedLogs(AtworkApplication.baseContext, beginTime);
        if (CollectionUtil.isEmpty(pendindLogs)) {
            return null;
        }
        LogUploadRequest request = LogUploadRequest.newBuilder()
                .setLogs(pendindLogs)
                .build();
        ApiResponse apiResponse = LogUploader.uploadLogs(AtworkApplication.baseContext, request);
        if (apiResponse.isNetSuccess()) {
            LogDao.markLogsUploaded(pendindLogs);
            //批量上传最后一条记录的时间
            if (100 <= pendindLogs.size()) {
                // Example: a batch of 100 whose last log began at 5000 leads to a follow-up fetch
                // starting from 5000.
                long lastTime = pendindLogs.get(pendindLogs.size() - 1).beginTime;
                return uploadPendingLogs(lastTime);
            }
        }
        return apiResponse;
    }

    /**
     * Order matters: the daily per-org click logs are inserted before the visit, and positions are
     * filled in before the visit itself is stored.
     */
    private void saveBehaviorLog(Context context, BehaviorLog log) {
        insertOrgClickLogs(context, log);
        fillLoginPositions(log);
        LogDao.insertLog(log);
    }

    /**
     * Inserts one CLIENT_CLICK log per local org code, each sharing the visit's begin time. This
     * is skipped when LogDao.hasClickToday() reports true.
     */
    private void insertOrgClickLogs(Context context, BehaviorLog log) {
        if (LogDao.hasClickToday()) {
            return;
        }
        List<String> orgCodes = OrganizationManager.getInstance().getLocalOrgCodes();
        // Stops early only when there are no local org codes and the organization sync status is
        // false. With an empty list and a synced status, the loop adds nothing and the empty check
        // below returns.
        if (CollectionUtil.isEmpty(orgCodes) && !LoginUserInfo.getInstance().isOrganizationSyncStatus(context)) {
            return;
        }
        List<BehaviorLog> logs = new ArrayList<>();
        for (String orgCode : orgCodes) {
            BehaviorLog click = BehaviorLogFactory.workplusBuilder(context)
                    .setBeginTime(log.beginTime)
                    .setType(Type.CLIENT_CLICK)
                    .setOrgCode(orgCode)
                    .build();
            logs.add(click);
        }
        if (CollectionUtil.isEmpty(logs)) {
            return;
        }
        LogDao.insertLogs(logs);
    }

    @SuppressLint("StaticFieldLeak")
    public void getVisitDuration(final SuccessCallback<Long> callback) {
        AsyncTask<Void, Void, Long> fetchTask = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void[] params) {
                long duration = LogDao.getVisitDuration();
                BehaviorLog wpLog = behaviorLogs.get("KEY_VISIT_WORKPLUS");
                if (null != wpLog) {
                    // Adds the live part of the open client visit. Example: a stored total of
                    // 300000 and a visit that began 20000 ms ago give a total of 320000.
                    duration += (now() - wpLog.beginTime);
                }
                return duration;
            }

            @Override
            protected void onPostExecute(Long duration) {
                callback.onSuccess(duration);
            }
        };
        fetchTask.executeOnExecutor(ExecutorProvider2.getExecutor());
    }

    /**
     * All begin and end times come from this wall-clock reading, in milliseconds.
     */
    public long now() {
        return System.currentTimeMillis();
    }


}
