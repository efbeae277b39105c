/*
 * Coordinates the lifecycle of VoIP meetings. Create, query, invite, remove, join, leave, end and
 * refresh each run one VoipApi request inside an AsyncTask on ExecutorProvider's executor. Except
 * for refreshMeeting, each then reports back on the main thread through one of the nested callback
 * interfaces, with failures sent to ResponseDispatcher.dispatchError. A lazily created singleton
 * holds the chosen VoIP SDK, the current call state, an in-memory cache of meeting groups backed
 * by MeetingRecordDao, and a single-thread scheduler for the 30-second refresh poll. Two nested
 * timer helpers follow up on members who stay pending or time out: createMeeting feeds
 * CallOvertimeMonitor, while callers drive LeaveTimeoutTracker.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.voip.VoipApi;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.api.sdk.voip.responseJson.InviteMemberItem;
import com.selnotro.atwork.api.sdk.voip.responseJson.InviteMembersResponseJson;
import com.selnotro.atwork.api.sdk.voip.responseJson.JoinConfResponseJson;
import com.selnotro.atwork.infrastructure.VoipMeetingCallback;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.support.VoipSdkType;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.velbevan.executor.ExecutorProvider;
import com.velbevan.db.service.dao.MeetingRecordDao;
import com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.modules.chat.async.MeetingStatusUpdater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Reached only through getInstance, since the constructor is private. The instance methods share
 * the cache, member-id set, call state and polling scheduler below.
 */
public class MeetingManager {

    /**
     * Monitor used by getInstance so that only one thread can run the constructor.
     */
    private static Object sLock = new Object();
    /**
     * Volatile so a thread that skips the lock in getInstance sees a fully constructed manager.
     */
    public static volatile MeetingManager instance;

    /**
     * Cache of groups keyed by their mMeetingId. It is filled by saveMeetingGroup and by database
     * hits in getMeetingGroup.
     */
    public HashMap<String, VoipMeetingGroup> meetingGroups = new HashMap<>();
    /**
     * Ids recorded through addMemberId and looked up through containsMemberId. No method in this
     * class removes entries.
     */
    public Set<String> memberIds = new HashSet<>();

    // 通话超时监听
    public CallOvertimeMonitor overtimeMonitor = new CallOvertimeMonitor();

    // 离会超时跟踪
    public LeaveTimeoutTracker leaveTimeoutTracker = new LeaveTimeoutTracker();
    /**
     * Stays null if AppConfig2.voipSdkType is neither QSY nor AGORA. Callers of getVoipSdk,
     * including the timer helpers below, dereference it without a check.
     */
    public VoipMeetingCallback voipSdk;

    /**
     * Starts as Idle and changes only through setCallState.
     */
    private CallState callState = CallState.CallState_Idle;
    private ScheduledFuture pollingTask;
    /**
     * One thread is enough because at most one polling task is kept at a time.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private MeetingManager() {

        // The SDK is chosen once, when the singleton is built. Changing AppConfig2.voipSdkType
        // afterwards does not swap it.
        if (VoipSdkType.QSY == AppConfig2.voipSdkType) {
            voipSdk = ConferenceCallManager.getInstance();
        } else if (VoipSdkType.AGORA == AppConfig2.voipSdkType) {
            voipSdk = VoipManager.getInstance();
        }
    }

    public static MeetingManager getInstance() {
        // Double-checked locking: the unlocked check avoids synchronizing on every call, and the
        // second check inside the lock stops two racing threads from each building a manager.
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new MeetingManager();
                }
            }
        }
        return instance;
    }

    public CallOvertimeMonitor getOvertimeMonitor() {
        return overtimeMonitor;
    }

    public LeaveTimeoutTracker getLeaveTimeoutTracker() {
        return leaveTimeoutTracker;
    }

    public VoipMeetingCallback getVoipSdk() {
        return voipSdk;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public CallState getCallState() {
        return callState;
    }

    /**
     * 开启30秒一次状态轮询
     */
    public void startPolling(Context context, final String meetingId) {
        // Cancels any earlier poll first, so switching meetings leaves only one periodic task
        // running.
        stopPolling();
        // The first run fires 30 seconds after scheduling and repeats every 30 seconds until
        // stopPolling cancels it.
        pollingTask = scheduler.scheduleAtFixedRate(() -> {
            // A tick for a meeting that DurationFormatter no longer reports as active is skipped,
            // but the task stays scheduled.
            if (DurationFormatter.isMeetingActive(meetingId)) {
                refreshMeeting(context, meetingId);
            }
        }, 30, 30, TimeUnit.SECONDS);
    }

    public void stopPolling() {
        if (pollingTask != null) {
            // Passing true also interrupts a tick that is running at that moment.
            pollingTask.cancel(true);
            pollingTask = null;
        }
    }

    public void saveMeetingGroup(VoipMeetingGroup group) {
        // Writes to both the cache and the database, so a later getMeetingGroup can still find the
        // group after the cache is gone.
        meetingGroups.put(group.mMeetingId, group);
        MeetingRecordDao.getInstance().saveMeetingGroup(group);
    }

    public void addMemberId(String memberId) {
        memberIds.add(memberId);
    }

    public boolean containsMemberId(String memberId) {
        return memberIds.contains(memberId);
    }

    @Nullable
    public VoipMeetingGroup getMeetingGroup(String meetingId) {
        // A cache hit returns without touching the database.
        if (meetingGroups.containsKey(meetingId)) {
            return meetingGroups.get(meetingId);
        }
        // On a cache miss the group is loaded from MeetingRecordDao.
        VoipMeetingGroup meetingGroup = MeetingRecordDao.getInstance().getMeetingGroup(meetingId);
        // Only a found group is cached, so a miss is looked up in the database again on every
        // call.
        if (meetingGroup != null) {
            meetingGroups.put(meetingId, meetingGroup);
        }
        return meetingGroup;
    }

    /**
     * 创建会议
     */
    public void createMeeting(final Context context,
                              @Nullable final MeetingInfo meetingInfo,
                              final VoipType voipType,
                              final List<UserHandleInfo> users,
                              @NonNull final MeetingCreatedCallback callback) {
        // doInBackground runs on ExecutorProvider's executor, and onPostExecute delivers the
        // result on the main thread.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                // The creator's handle info is derived from the context and the invitee list off
                // the main thread.
                UserHandleInfo createInfo = UserHandleInfo.buildFrom(context, users);
                return VoipApi.createMeeting(context, meetingInfo, createInfo, voipType, users);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                onResult(result);
            }

            protected void onResult(ApiResponse result) {
                // On success the result is cast to CreateOrQueryMeetingResponseJson, so
                // VoipApi.createMeeting must return that type.
                if (result.isSuccess()) {
                    CreateOrQueryMeetingResponseJson response = (CreateOrQueryMeetingResponseJson) result.resultResponse;

                    final List<VoipMeetingMember> members = response.getMembers();

                    // Starts the 60-second pending check on every returned member when
                    // DurationFormatter.shouldTrackMembers allows it for this meeting info.
                    // CallOvertimeMonitor filters out the login user and meeting-type entries
                    // itself.
                    if (DurationFormatter.shouldTrackMembers(meetingInfo)){
                        //开启通话超时监听
                        overtimeMonitor.scheduleOvertimeCheck(context, members);
                    }

                    // Gateways are applied for every SDK other than QSY, including when no SDK was
                    // chosen.
                    if (VoipSdkType.QSY != AppConfig2.voipSdkType){
                        VoipManager.getInstance().applyGateways(members);
                    }
                    callback.onMeetingCreated(response);
                } else {
                    // Any failed response goes to dispatchError with the callback, so the caller
                    // learns of it through the ApiCallback side of the interface.
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Same flow as createMeeting but read-only: it starts no overtime check and applies no
     * gateways.
     */
    public static void queryMeeting(final Context context,
                                    final String meetingId,
                                    final MeetingCreatedCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return VoipApi.queryMeeting(context, meetingId);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                onResult(result);
            }

            protected void onResult(ApiResponse result) {
                if (result.isSuccess()) {
                    CreateOrQueryMeetingResponseJson response = (CreateOrQueryMeetingResponseJson) result.resultResponse;
                    callback.onMeetingCreated(response);
                } else {
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * 添加会议成员
     */
    public void inviteMembers(final Context context,
                              final String meetingId,
                              @Nullable final MeetingInfo meetingInfo,
                              final VoipType voipType,
                              final List<UserHandleInfo> users,
                              final MembersInvitedCallback callback) {
        // An empty or null list returns at once, and the callback is never invoked in that case.
        if (CollectionUtil.isEmpty(users)) {
            return;
        }
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return VoipApi.inviteMembers(context, meetingId, meetingInfo, voipType, users);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                onResult(result);
            }

            protected void onResult(ApiResponse result) {
                if (result.isSuccess()) {
                    InviteMembersResponseJson response = (InviteMembersResponseJson) result.resultResponse;
                    // 如果列表数量不一致, 将未返回的成员标记为未加入
                    markMissingMembersNotJoined(response, users);
                    // Runs after the not-joined marking, so local members are already updated when
                    // the callback receives the invited list.
                    List<VoipMeetingMember> invitedMembers = response.getInvitedMembers(meetingId);
                    callback.onMembersInvited(invitedMembers);
                } else {
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Compares the requested users with the server's reply by user id. Any user missing from the
     * reply is marked NotJoined in VoipManager's member list. For example, inviting A, B and C and
     * getting back A and C marks B, provided VoipManager already holds a member with B's id.
     */
    private void markMissingMembersNotJoined(InviteMembersResponseJson response, List<UserHandleInfo> users) {
        // Matching is skipped when the sizes agree, so equal counts are taken to mean every user
        // was returned.
        if (response.mMemberList.size() != users.size()) {
            for (UserHandleInfo userHandleInfo : users) {
                boolean found = false;
                // A linear scan of the reply for each requested user, stopping at the first id
                // match.
                for (InviteMemberItem memberItem : response.mMemberList) {
                    if (memberItem.user.mUserId.equals(userHandleInfo.mUserId)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Users unknown to VoipManager give null and are left alone.
                    VoipMeetingMember member = VoipManager.getInstance().getMemberById(userHandleInfo.mUserId);
                    if (member != null) {
                        member.setUserStatus(UserStatus.UserStatus_NotJoined);
                    }
                }
            }
        }
    }

    /**
     * 移除会议成员
     */
    public static void removeMember(final Context context,
                                    @Nullable final MeetingInfo meetingInfo,
                                    @Nullable final VoipCallInfo voipCallInfo,
                                    final String meetingId,
                                    final UserHandleInfo memberId,
                                    final SuccessCallback callback) {
        // Static, so it works without the singleton's state. It only uses the arguments and the
        // callback.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return VoipApi.removeMember(context, meetingId, meetingInfo, memberId);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                onResult(result);
            }

            protected void onResult(ApiResponse result) {
                if (result.isSuccess()) {
                    callback.onSuccess();
                } else {
                    // On failure the call record, if one was given, is marked FAILED at its time
                    // multiplied by 1000. This happens before the error is dispatched.
                    if (null != voipCallInfo) {
                        MeetingStatusUpdater.getInstance().updateMeetingStatus(voipCallInfo.callId, MeetingStatus.FAILED, voipCallInfo.time * 1000);
                    }
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * 加入会议
     */
    public static void joinMeeting(final Context context,
                                   @Nullable final MeetingInfo meetingInfo,
                                   final String meetingId,
                                   final VoipType voipType,
                                   final SuccessWithTokenCallback tokenCallback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return VoipApi.joinMeeting(context, meetingId, meetingInfo, voipType);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                onResult(result);
            }

            protected void onResult(ApiResponse result) {
                if (result.isSuccess()) {
                    JoinConfResponseJson response = (JoinConfResponseJson) result.resultResponse;
                    // A successful reply with an empty token calls neither onSuccess nor
                    // dispatchError, so the caller receives nothing.
                    if (!StringUtils.isEmpty(response.joinInfo.token)) {
                        Logger.error("qsy","get token time -> " + System.currentTimeMillis());
                        tokenCallback.onSuccess(response.joinInfo.token);
                    }
                } else {
                    ResponseDispatcher.dispatchError(result, tokenCallback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * 离开会议
     */
    public void leaveMeeting(final Context context,
                             @Nullable final MeetingInfo meetingInfo,
                             @Nullable final VoipCallInfo voipCallInfo,
                             final String meetingId,
                             final SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                // The login user's handle info is built on the background thread and sent as the
                // member who leaves.
                UserHandleInfo userHandleInfo = AtworkApplication.getLoginUserHandleInfo(context);
                return VoipApi.leaveMeeting(context, meetingId, meetingInfo, userHandleInfo);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                onResult(result);
            }

            protected void onResult(ApiResponse result) {
                if (result.isSuccess()) {
                    callback.onSuccess();
                } else {
                    if (null != voipCallInfo) {
                        MeetingStatusUpdater.getInstance().updateMeetingStatus(voipCallInfo.callId, MeetingStatus.FAILED, voipCallInfo.time * 1000);
                    }
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public static void endMeeting(final Context context, @Nullable final MeetingInfo meetingInfo, final String meetingId,
                                  final SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return VoipApi.endMeeting(context, meetingId, meetingInfo);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                onResult(result);
            }

            protected void onResult(ApiResponse result) {
                if (result.isSuccess()) {
                    callback.onSuccess();
                } else {
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public static void refreshMeeting(final Context context, final String meetingId) {
        // Fire-and-forget: with no onPostExecute, the response is discarded and no callback exists
        // to report a failure. startPolling calls this on every active tick.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return VoipApi.refreshMeeting(context, meetingId);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public String getMemberDomainId(String meetingId, String memberId) {
        // Goes through getMeetingGroup, so a group that is not cached may be loaded from the
        // database here.
        VoipMeetingGroup group = MeetingManager.getInstance().getMeetingGroup(meetingId);
        VoipMeetingMember member = null;
        if (null != group) {
            member = group.findMember(memberId);
        }
        if (null != member) {
            return member.mDomainId;
        }
        // Falls back to the app's own domain when the group or the member cannot be found.
        return AppConfig2.DOMAIN_ID;
    }

    /**
     * Changes the caller's list in place, dropping every selected item whose id matches a member
     * already in the SDK's current meeting.
     */
    public void removeExistingMembers(List<ShowListItem> selectedMembers) {
        List<VoipMeetingMember> existingMembers = getVoipSdk().getMeetingMembers();
        // Matches are collected first and removed afterwards, because removing from
        // selectedMembers while iterating it would throw ConcurrentModificationException.
        List<ShowListItem> toRemove = new ArrayList<>();
        for (ShowListItem member : selectedMembers) {
            for (VoipMeetingMember voipMeetingMember : existingMembers) {
                if (voipMeetingMember.getId().equals(member.getId())) {
                    toRemove.add(member);
                    break;
                }
            }
        }
        selectedMembers.removeAll(toRemove);
    }

    /**
     * Every callback extends ApiCallback, which is the type ResponseDispatcher.dispatchError
     * receives on failure.
     */
    public interface SuccessWithTokenCallback extends ApiCallback {
        void onSuccess(String token);
    }

    public interface SuccessCallback extends ApiCallback {
        void onSuccess();
    }

    public interface MeetingCreatedCallback extends ApiCallback {
        void onMeetingCreated(CreateOrQueryMeetingResponseJson response);
    }

    public interface MembersInvitedCallback extends ApiCallback {
        void onMembersInvited(List<VoipMeetingMember> members);
    }

    /**
     * Tracks batches of invited members who have not answered. Each scheduleOvertimeCheck call
     * makes its own batch under a random UUID. removeMemberFromPending removes answered users from
     * every batch, and 60 seconds later whoever is left is reported through the VoIP SDK.
     */
    public static class CallOvertimeMonitor {

        /**
         * The pool size comes from AppConfig2.threadPoolSize, so several batches can fire at the
         * same time.
         */
        private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(AppConfig2.threadPoolSize);
        /**
         * futures and pendingMembers share the same UUID keys, and each fired task or cancelAll
         * removes both entries.
         */
        private HashMap<String, ScheduledFuture> futures = new HashMap<>();
        private HashMap<String, List<VoipMeetingMember>> pendingMembers = new HashMap<>();

        /**
         * Synchronized together with the task's own block on this monitor. The task cannot read
         * pendingMembers until this method has stored the batch, even though schedule is called
         * before the puts.
         */
        public synchronized void scheduleOvertimeCheck(final Context context, final List<VoipMeetingMember> members) {
            List<VoipMeetingMember> ringingMembers = new ArrayList<>();
            // A copy is made so that the filtering and the later removals do not change the
            // caller's list.
            ringingMembers.addAll(members);

            // 去除自身和 meeting 类型的成员
            List<VoipMeetingMember> removeList = new ArrayList<>();
            for (VoipMeetingMember member : ringingMembers) {
                if (User.isLoginUser(context, member.mUserId)
                        || "meeting".equalsIgnoreCase(member.memberType)) {
                    removeList.add(member);
                }
            }
            if (!CollectionUtil.isEmpty(removeList)) {
                ringingMembers.removeAll(removeList);
            }

            // A UUID key keeps overlapping batches, such as two meetings created in a row, from
            // overwriting each other.
            final String uuid = UUID.randomUUID().toString();
            ScheduledFuture future = scheduler.schedule(() -> {
                // The lock is held for the whole report so that removeMemberFromPending and
                // cancelAll cannot change the batch while it is being read.
                synchronized (CallOvertimeMonitor.this) {
                final List<VoipMeetingMember> pendingMembers = CallOvertimeMonitor.this.pendingMembers.get(uuid);
                // A batch that became empty because everyone answered only gets the cleanup below.
                if (!CollectionUtil.isEmpty(pendingMembers)) {
                    StringBuilder names = new StringBuilder();
                    for (int i = 0; i < pendingMembers.size(); i++) {
                        names.append(pendingMembers.get(i).displayName);
                        if (i != pendingMembers.size() - 1) {
                            // Joins names with the ideographic comma, so pending members A and B
                            // give "A、B" in the call_overtime message.
                            names.append("、");
                        }
                    }
                    // The tip is shown only when DurationFormatter enables overtime alerts. The
                    // ids are passed to onMembersInvited either way.
                    if (DurationFormatter.isOvertimeAlertEnabled()) {
                        final String tip = context.getString(R.string.call_overtime, names.toString());
                        MeetingManager.getInstance().getVoipSdk().onMemberLeft(tip);
                    }
                    MeetingManager.getInstance().getVoipSdk().onMembersInvited(UserHandleInfo.toUserIdList(pendingMembers));
                }
                // Removes this batch from both maps after it fires, so cancelAll will not try to
                // cancel it again.
                CallOvertimeMonitor.this.futures.remove(uuid);
                CallOvertimeMonitor.this.pendingMembers.remove(uuid);
                }
            }, 60, TimeUnit.SECONDS);
            this.pendingMembers.put(uuid, ringingMembers);
            this.futures.put(uuid, future);
        }

        /**
         * Searches every pending batch and removes the first member with this user id from each.
         * An unknown id changes nothing.
         */
        public synchronized void removeMemberFromPending(String userId) {
            final Collection<List<VoipMeetingMember>> values = pendingMembers.values();
            for (List<VoipMeetingMember> voipMeetingMembers : values) {
                VoipMeetingMember toRemove = null;
                for (VoipMeetingMember member : voipMeetingMembers) {
                    if (member.mUserId.equals(userId)) {
                        toRemove = member;
                        break;
                    }
                }
                if (null != toRemove) {
                    voipMeetingMembers.remove(toRemove);
                }
            }
        }

        /**
         * Interrupts any batch that is running and drops all pending members, so none of them is
         * reported afterwards.
         */
        public synchronized void cancelAll() {
            for (ScheduledFuture future : futures.values()) {
                future.cancel(true);
            }
            futures.clear();
            pendingMembers.clear();
        }
    }

    /**
     * Gives each meeting-type member a 15-second timeout keyed by uid, unless cancel(uid) stops it
     * first. What happens on expiry depends on whether this user is the host.
     */
    public static class LeaveTimeoutTracker {
        private final int timeoutSeconds = 15;

        private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(AppConfig2.threadPoolSize);
        /**
         * SparseArray keys the pending timeouts by integer uid, and only the synchronized methods
         * here touch it.
         */
        private SparseArray<ScheduledFuture> futures = new SparseArray<>();

        /**
         * Filters the opposite way from CallOvertimeMonitor: only members other than the login
         * user whose memberType is "meeting" (case-insensitive) get a timeout.
         */
        public void scheduleLeaveChecks(final Context context, final List<VoipMeetingMember> members) {
            for (VoipMeetingMember member : members) {
                if (!User.isLoginUser(context, member.mUserId)
                        && "meeting".equalsIgnoreCase(member.memberType)) {
                    scheduleLeaveTimeout(member.getUid());
                }
            }
        }

        /**
         * Synchronized so that scheduling, cancel and cancelAll do not edit the SparseArray at the
         * same time.
         */
        public synchronized void scheduleLeaveTimeout(final int uid) {
            final ScheduledFuture future = scheduler.schedule(() -> {
                // Only the map removal is locked. The SDK and network calls below run without
                // holding the tracker's monitor.
                synchronized (LeaveTimeoutTracker.this) {
                    futures.remove(uid);
                }

                // The member is looked up when the timer fires, not when it is scheduled, so a
                // member VoipManager has already dropped gives null.
                VoipMeetingMember member = VoipManager.getInstance().getMember(uid);
                // A host only marks the member as Left. A non-host whose member is missing or is
                // the login user does nothing.
                if (VoipManager.getInstance().isHost()) {
                    if (null != member) {
                        MeetingManager.getInstance().getVoipSdk().onMemberStatusChanged(member, UserStatus.UserStatus_Left);
                    }
                } else {
                    //非主持人直接结束会议
                    if (null == member || User.isLoginUser(AtworkApplication.baseContext, member.getId())) {
                        return;
                    }

                    // For a non-host, the meeting is ended locally in VoipManager before the
                    // server is told.
                    VoipManager.getInstance().endMeeting();

                    // 将自己从会议中移除
                    UserHandleInfo userHandleInfo = AtworkApplication.getLoginUserHandleInfo(AtworkApplication.baseContext);
                    if (null != userHandleInfo) {
                        // Runs on the scheduler thread and uses the application context, because
                        // no Context is captured. The meeting id comes from the current SDK, and
                        // the result of the call is not checked.
                        VoipApi.removeMember(AtworkApplication.baseContext, MeetingManager.getInstance().getVoipSdk().getMeetingId(), null, userHandleInfo);
                    }
                }
            }, timeoutSeconds, TimeUnit.SECONDS);
            futures.put(uid, future);
        }

        /**
         * An uid with no pending timeout is simply a no-op, and the map entry is removed either
         * way.
         */
        public synchronized void cancel(final int uid) {
            final ScheduledFuture future = futures.get(uid);
            if (null != future) {
                future.cancel(true);
            }
            futures.remove(uid);
        }

        /**
         * Walks the array by index using valueAt, cancelling each pending timeout with
         * interruption before clearing the array.
         */
        public synchronized void cancelAll() {
            for (int i = 0; i < futures.size(); i++) {
                futures.valueAt(i).cancel(true);
            }
            futures.clear();
        }
    }
}
