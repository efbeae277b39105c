/*
 * Drives voice and video calls on the Agora RtcEngine and keeps the state of the current call in
 * one VoipCallInfo. setupCall clears old state, including the engine reference, and stores the new
 * call's members. init then creates the engine, and onMeetingCreated joins the channel.
 * setCallState pushes state changes to MeetingManager and the meeting listener, and on the Calling
 * state it starts a once-per-second duration timer. A null callInfo means no meeting. A non-null
 * callInfo.group marks the call as a group call, and member lookups branch on that.
 */
package com.selnotro.atwork.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.VoipMeetingCallback;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.CallParams;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.UserType;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.ActivityStack;
import com.selnotro.atwork.infrastructure.utils.AudioUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeItemView;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeMainBigView;
import com.selnotro.atwork.modules.voip.sdk.agora.RtcEventHandler;
import com.selnotro.atwork.modules.voip.call.listener.CallStateListener;
import com.selnotro.atwork.modules.voip.call.listener.CallUpdateListener;
import com.selnotro.atwork.modules.voip.feedback.VibrationHelper;
import com.selnotro.atwork.modules.voip.service.VoipService;
import com.selnotro.atwork.modules.voip.ringing.RingPlayer;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class VoipManager implements VoipMeetingCallback {

    /**
     * Lazily created with double-checked locking on sLock; volatile makes a fully built instance
     * visible to other threads.
     */
    public static volatile VoipManager instance = null;

    private RtcEngine mRtcEngine;

    private CallStateListener callListener = null;
    private CallUpdateListener meetingListener = null;
    /**
     * Non-null exactly while a call is set up; isInMeeting, isHost and every member lookup depend
     * on it.
     */
    private VoipCallInfo callInfo = null;
    /**
     * Main-thread handler, so listener callbacks from the timer thread run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Handle of the running duration task, kept so stopTimeCounting can cancel it before a new one
     * starts or when the call ends.
     */
    private ScheduledFuture callTimerTask;

    private RtcEventHandler rtcEventHandler = new RtcEventHandler();

    /**
     * A single thread runs the duration ticks, so ticks never overlap each other.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private VoipService voipService = new VoipService();

    /**
     * Whole seconds since callStartTime, recomputed on each tick rather than added up, so a late
     * tick does not drift.
     */
    private long callDuration = 0;
    private long callStartTime = 0;

    private boolean autoRejoin = false;

    private static Object sLock = new Object();

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static VoipManager getInstance() {

        if (null == instance) {
            synchronized (sLock) {
                if (null == instance) {
                    instance = new VoipManager();
                }
            }
        }

        return instance;
    }

    /**
     * Must run after setupCall, because setupCall calls clearData, which drops the engine
     * reference; until init succeeds, every engine call in this class returns false or does
     * nothing.
     */
    public void init(Context context) {

        LogUtil.e("key", "key -> " + AppConfig2.voipAppKey + "  version -> " + RtcEngine.getSdkVersion());
        try {
            // If create or a later setup call throws, the exception is only printed; when create
            // itself fails, mRtcEngine keeps its previous value.
            mRtcEngine = RtcEngine.create(context, AppConfig2.voipAppKey, rtcEventHandler);

            mRtcEngine.setLogFile(FileUtils.getInstance().getRtcLogFilePath());

            // Asks the engine for volume reports every 500 ms with a smoothing factor of 3,
            // delivered to rtcEventHandler.
            mRtcEngine.enableAudioVolumeIndication(500, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VoipService getVoipService() {
        return voipService;
    }

    public long getCallDuration() {
        return callDuration;
    }

    private void startTimeCounting() {
        // Cancels any earlier task first, so a second Calling transition never leaves two timers
        // writing callDuration.
        stopTimeCounting();

        callStartTime = System.currentTimeMillis();
        callDuration = 0;

        // Runs at once and then every 1000 ms; a tick changes nothing while no meeting listener is
        // set.
        callTimerTask = scheduler.scheduleAtFixedRate(() -> {
            final CallUpdateListener listener = getMeetingListener();
            if (listener != null) {
                // Example: if the call started at 10000 ms and the clock reads 71500 ms, integer
                // division gives 61 seconds.
                callDuration = (System.currentTimeMillis() - callStartTime) / 1000;
                LogUtil.e("agora", "time counting ->" + callDuration);
                // The ongoing notification is refreshed with the duration only while the app is in
                // the background.
                if (BaseApplication.sIsHomeStatus) {
                    VoipNotificationManager.getInstance().showCallNotification(AtworkApplication.baseContext, callDuration);
                }

                VoipCallInfo info = VoipManager.getInstance().getCallInfo();
                if (info != null) {
                    info.time = callDuration;
                }

                final long duration = callDuration;
                // Copies the value into a final local, so the posted callback reports the second
                // from this tick even if the next tick changes callDuration first.
                mHandler.post(() -> listener.onDurationChanged(duration));
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private void stopTimeCounting() {
        if (callTimerTask != null) {
            callTimerTask.cancel(true);
            callTimerTask = null;
        }
    }

    /**
     * True once callInfo.status no longer holds the -1 placeholder; getLocalUid fills it on first
     * use.
     */
    public boolean hasLocalUid() {
        return isInMeeting() && -1 != callInfo.status;
    }

    @Override
    public void onMeetingCreated(String meetingId, String meetingInfo) {

        // Does nothing when init has not created an engine, so the state stays unchanged and no
        // channel is joined.
        if (mRtcEngine != null) {

            int uId = getSelfMember().getUid();

            // State moves to StartCall before joinChannel; the Calling state, which starts the
            // timer, is set elsewhere.
            VoipManager.getInstance().setCallState(CallState.CallState_StartCall);

            // When encryption is enabled, the meeting id itself is passed as the channel secret,
            // so every member derives the same secret.
            if (AppConfig2.voipEncryptEnabled) {
                int result = mRtcEngine.setEncryptionSecret(meetingId);
                LogUtil.e("key", "voip setEncryptionSecret result -> " + (result == 0));
            }

            // Joins with a null token, the meeting id as channel name, empty extra info, and the
            // caller's own uid as the engine user id.
            mRtcEngine.joinChannel(null, meetingId, "", uId);
            LogUtil.e("key", "meeting id -> " + meetingId);
            LogUtil.e("key", "uid -> " + uId);
        }
    }

    @Override
    public boolean isVideoEnabled() {
        // False outside a meeting; inside one it reads the flag that enableVideo sets only after
        // the engine accepts the change.
        return isInMeeting() && getSelfMember().videoEnabled;
    }

    @Override
    public void onCallStateChanged(int callStatus) {
        // The integer stored here is later read back by getLocalUid as a uid; swapVideoViews uses
        // this method to record which uid fills the big view.
        if (isInMeeting()) {
            callInfo.status = callStatus;
        }
    }

    /**
     * Returns callInfo.status as a uid and fills it with the caller's own uid the first time it
     * still holds -1; outside a meeting it returns -1.
     */
    public int getLocalUid() {

        if (isInMeeting()) {
            if (-1 == getCallInfo().status) {
                getCallInfo().status = getSelfMember().getUid();
            }

            return getCallInfo().status;

        }

        return -1;
    }

    /**
     * Only drops the reference; the engine is not told to leave its channel here.
     */
    public void releaseEngine() {
        mRtcEngine = null;
    }

    @Override
    public boolean isInMeeting() {
        return !(callInfo == null);
    }

    public VoipCallInfo getCallInfo() {
        return callInfo;
    }

    /**
     * Resets everything through clearData first, so listeners, duration, auto-rejoin and the
     * engine reference from a previous call never leak into the new one.
     */
    public void setupCall(String talkId, MeetingInfo meetingInfo, VoipType voipType, CallParams callParams) {
        clearData();

        callInfo = new VoipCallInfo();
        callInfo.callId = talkId;
        callInfo.mMeetingInfo = meetingInfo;
        callInfo.mVoipType = voipType;
        callInfo.callParams = callParams;

        // Only group calls set callInfo.group, and a non-null group is what makes isHost return
        // true; one-to-one calls fill secondMember instead.
        if (callParams.isGroupCall()) {
            callInfo.firstMember = callParams.firstMember;
            callInfo.group = callParams.group;
        } else {
            callInfo.firstMember = callParams.firstMember;
            callInfo.secondMember = callParams.secondMember;
        }

    }

    public void setChannelName(String channelName) {
        if (isInMeeting()) {
            callInfo.callId = channelName;
        }
    }

    public void setCallListener(CallStateListener callListener) {
        this.callListener = callListener;
    }

    public void setMeetingListener(CallUpdateListener meetingListener) {
        this.meetingListener = meetingListener;
    }

    public CallStateListener getCallListener() {
        return callListener;
    }

    public CallUpdateListener getMeetingListener() {
        return meetingListener;
    }

    @Override
    public String getMeetingId() {
        // Empty string rather than null when no call is set up.
        return isInMeeting() ? callInfo.callId : "";
    }

    @Override
    public void onMembersUpdated(ArrayList<VoipMeetingMember> members) {
        if (isInMeeting()) {
            // Each incoming member is marked NotJoined, and any equal entry already in the group
            // is removed, so addAll below replaces entries instead of duplicating them.
            for (VoipMeetingMember member : members) {
                member.setUserStatus(UserStatus.UserStatus_NotJoined);
                callInfo.group.members.remove(member);
            }

            callInfo.group.members.addAll(members);

            if (getMeetingListener() != null) {
                // The meeting listener's onCallEnded is the callback this class uses after every
                // change to the member list.
                getMeetingListener().onCallEnded();
            }
        }
    }

    @Override
    public void onMeetingGroupUpdated(VoipMeetingGroup meetingGroup) {
        if (isInMeeting()) {

            // Replaces the whole stored group, which also keeps isHost true as long as the new
            // group is non-null.
            callInfo.group = meetingGroup;
            if (getMeetingListener() != null) {
                getMeetingListener().onCallEnded();
            }
        }
    }

    @Override
    public VoipMeetingGroup getMeetingGroup() {

        // Builds a fresh two-member group from self and peer and stores it in callInfo; after this
        // call, isHost returns true for a one-to-one call as well.
        VoipMeetingGroup group = new VoipMeetingGroup();
        group.members = new CopyOnWriteArrayList<>();
        group.members.add(getSelfMember());
        group.members.add(getPeerMember());

        callInfo.group = group;
        return callInfo.group;
    }

    @Override
    public void endMeeting() {
        // The timer is cancelled first, so no tick lands after the call is marked Ended.
        stopTimeCounting();

        // Setting Ending and then Ended sends both transitions to the listener; Ended also
        // releases the ring player.
        setCallState(CallState.CallState_Ending);
        setCallState(CallState.CallState_Ended);

        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }

        // Only group calls cancel the overtime monitor and pending service work; the polling stop,
        // leave tracking and notification removal below run for every call.
        if (isHost()) {
            MeetingManager.getInstance().getOvertimeMonitor().cancelAll();
            getVoipService().cancelAll();
        }

        MeetingManager.getInstance().stopPolling();
        MeetingManager.getInstance().getLeaveTimeoutTracker().cancelAll();
        VoipNotificationManager.getInstance().cancelCallNotification(AtworkApplication.baseContext);
    }

    /**
     * Reads the old state before endMeeting, because endMeeting moves the state to Ended; Idle or
     * Init then means the call was never connected.
     */
    public void hangUp() {

        if (!isInMeeting()) {
            return;
        }

        if (UserType.Originator == getSelfMember().getUserType()) {
            // For the originator, an unanswered call reports onCallMuted; a connected one goes
            // through handleCallEnd with status code -1.
            CallState oldState = MeetingManager.getInstance().getCallState();

            getInstance().endMeeting();

            // 如果是未接通状态
            if ((CallState.CallState_Idle == oldState) || (CallState.CallState_Init == oldState)) {
                if (UserType.Originator == getSelfMember().getUserType() && getCallListener() != null) {
                    getCallListener().onCallMuted();

                }
            } else {
                handleCallEnd(-1);
            }
        } else if (UserType.Recipient == getSelfMember().getUserType()) {
            // For the recipient, an unanswered call reports onCallFailed instead.
            CallState oldState = MeetingManager.getInstance().getCallState();

            getInstance().endMeeting();

            // 如果是未接通状态
            if ((CallState.CallState_Idle == oldState) || (CallState.CallState_Init == oldState)) {
                if (getCallListener() != null) {
                    getCallListener().onCallFailed();

                }
            } else {
                handleCallEnd(-1);


            }
        } else {
            // A member that is neither originator nor recipient only ends the meeting, and no
            // listener is told.
            getInstance().endMeeting();
        }

    }

    private void handleCallEnd(int callStatusCode) {
        // 这里需要即时判断callListener 是否存在
        if (getCallListener() != null) {
            // Closes all activities only when a call listener still exists, then clears the
            // listener so a second hang-up cannot report the status code again.
            ActivityStack.finishAll();

            getCallListener().onCallStatusCode(callStatusCode);
            setCallListener(null);
        }
    }

    public boolean setSpeakerphone(boolean enable) {
        // False when there is no engine or when the engine returns a non-zero result code.
        return null != mRtcEngine && mRtcEngine.setEnableSpeakerphone(enable) == 0;
    }

    public boolean isSpeakerphoneEnabled(Context context) {
        if(null != mRtcEngine){
            return mRtcEngine.isSpeakerphoneEnabled();
        }

        // Without an engine, the answer comes from the system audio state.
        return AudioUtils.isSpeakerphoneOn(context);
    }

    public void setMuted(boolean muted) {
        // Mutes or unmutes both directions; the results of the two calls are not checked.
        muteLocalAudio(muted);
        muteRemoteAudio(muted);
    }

    public boolean muteLocalAudio(boolean muted) {
        if (mRtcEngine != null && mRtcEngine.muteLocalAudioStream(muted) == 0) {
            // The member's audioMuted flag changes only when the engine accepts the request, so
            // the flag follows the engine state.
            getSelfMember().audioMuted = muted;

            return true;
        }

        return false;
    }

    public boolean muteRemoteAudio(boolean muted) {
        return mRtcEngine != null && mRtcEngine.muteAllRemoteAudioStreams(muted) == 0;
    }

    public boolean enableVideo(boolean enable) {
        boolean result = false;

        if (mRtcEngine != null) {
            // Each engine call returns 0 on success; any other code leaves result false and the
            // member's flag unchanged.
            result = enable ? mRtcEngine.enableVideo() == 0 : mRtcEngine.disableVideo() == 0;
        }

        if (result && getSelfMember() != null) {
            getSelfMember().videoEnabled = enable;
        }
        return result;
    }

    /**
     * 创建播放视频视图
     */
    @Nullable
    public SurfaceView createRendererView(Context context) {
        // Returns null without an engine, even though the renderer view is built by a static
        // method.
        return mRtcEngine != null ? RtcEngine.CreateRendererView(context) : null;
    }

    /**
     * 绑定播放视频视图
     */
    public boolean setupVideo(SurfaceView view, int uid) {
        // Own uid binds the local preview; any other uid binds that remote user's stream.
        return getSelfMember().getUid() == uid ? setupLocalVideo(view) : setupRemoteVideo(view, uid);
    }

    private boolean setupLocalVideo(SurfaceView view) {

        return mRtcEngine != null && mRtcEngine.setupLocalVideo(new VideoCanvas(view)) == 0;
    }

    private boolean setupRemoteVideo(SurfaceView view, int uid) {
        // RENDER_MODE_HIDDEN fills the view and crops whatever falls outside it.
        return mRtcEngine != null && mRtcEngine.setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid)) == 0;
    }

    /**
     * 隐藏视频
     */
    public boolean setupVideoForUid(int uid) {
        // Passing a null view to the engine unbinds the stream for that uid.
        return getSelfMember().getUid() == uid ? removeLocalVideo() : removeRemoteVideo(uid);
    }

    private boolean removeRemoteVideo(int uid) {
        // Same hidden render mode as setupRemoteVideo, but with no view, so that uid's remote
        // stream stops rendering.
        return mRtcEngine != null && mRtcEngine.setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid)) == 0;
    }

    private boolean removeLocalVideo() {
        return mRtcEngine != null && mRtcEngine.setupLocalVideo(new VideoCanvas(null)) == 0;
    }

    public void swapVideoViews(MeetingVideoModeMainBigView bigView, MeetingVideoModeItemView itemView) {
        // The uid shown in the big view comes from getLocalUid, which onCallStateChanged below
        // overwrites.
        int bigUid = getLocalUid();
        int smallUid = itemView.meetingMember.getUid();

        // Both streams are unbound before the views are rebound to the opposite members.
        setupVideoForUid(bigUid);
        setupVideoForUid(smallUid);
        // Records the small uid as the one now in the big view, so the next swap reads it back
        // through getLocalUid.
        onCallStateChanged(smallUid);

        bigView.setTag(smallUid);
        bigView.bindMember(itemView.meetingMember);

        itemView.setTag(bigUid);
        // getMember can return null when bigUid belongs to no known member.
        itemView.bindMember(getMember(bigUid));

        bigView.refresh();
        itemView.refresh();
    }

    public boolean useFrontCamera() {
        // Works only when the engine is an RtcEngineImpl; camera index 1 is passed to its
        // setVideoCamera.
        return mRtcEngine != null && mRtcEngine instanceof RtcEngineImpl
                && ((RtcEngineImpl) mRtcEngine).setVideoCamera(1) == 0;
    }

    /**
     * 切换前后摄像头
     *
     * @return true,切换成功, false,切换失败
     */
    public boolean switchCamera() {
        return mRtcEngine != null && mRtcEngine.switchCamera() == 0;
    }

    public void setCallState(CallState callState) {
        CallState oldState = MeetingManager.getInstance().getCallState();
        // ReConnecting always passes, even when it repeats; any other state that equals the
        // current one is ignored, so its side effects run once.
        if (CallState.CallState_ReConnecting == callState || callState != oldState) {
            MeetingManager.getInstance().setCallState(callState);
            if (getMeetingListener() != null) {
                getMeetingListener().onCallStateChanged(callState);
            }

            switch (callState) {
                case CallState_Init:
                    // Rings for every state change to Init except a group call placed by the
                    // caller.
                    if (!isHost() || UserType.Originator != getSelfMember().getUserType())
                        RingPlayer.getInstance().startRing(AtworkApplication.baseContext);

                    break;
                case CallState_Calling:
                    // Coming back from ReConnecting or Disconnected skips startTimeCounting, so
                    // the running timer and its start time are kept.
                    if (CallState.CallState_ReConnecting != oldState) {
                        if (CallState.CallState_Disconnected != oldState) {
                            startTimeCounting();
                        }
                    }

                    // Only the originator gets a 100 ms vibration when the call connects; the
                    // ringing stops for everyone.
                    if (UserType.Originator == getSelfMember().getUserType()) {
                        VibrationHelper.vibrateIfAvailable(AtworkApplication.baseContext, 100L);
                    }
                    RingPlayer.getInstance().stop();


                    break;
                case CallState_Ended:
                    RingPlayer.getInstance().release();
                    break;
            }
        }
    }

    public void cancelCall() {
        // The state is set straight to Idle on MeetingManager first, so the following change to
        // Init always counts as a change and reaches the listener.
        setIdleState();
        setCallState(CallState.CallState_Init);
        if (getCallListener() != null && UserType.Originator == getSelfMember().getUserType()) {
            getCallListener().onCallConnected();
        }
    }

    public void ignoreCall() {
        setIdleState();
        setCallState(CallState.CallState_Init);
        if (getCallListener() != null && UserType.Originator == getSelfMember().getUserType()) {
            getCallListener().onCallConnected();
        }
    }

    /**
     * Only checks that the uid belongs to a known member; no video setup is done here.
     */
    public boolean setupVideoForUidCheck(int uid) {
        VoipMeetingMember member = getMember(uid);
        return member != null;
    }


    public boolean isMemberJoined(int uid) {
        VoipMeetingMember member = getMember(uid);


        if (member != null) {
            return UserStatus.UserStatus_Joined == member.getUserStatus();
        }

        return false;
    }

    @Nullable
    public VoipMeetingMember getMember(int uid) {
        // Group calls search the stored group; one-to-one calls only compare against self and
        // peer.
        if (isInMeeting()) {
            if (isHost()) {
                for (VoipMeetingMember member : callInfo.group.members) {
                    if (uid == member.getUid()) {
                        return member;
                    }
                }
            } else {
                if (uid == getSelfMember().getUid()) {
                    return getSelfMember();
                } else if (uid == getPeerMember().getUid()) {
                    return getPeerMember();
                }
            }
        }

        return null;
    }

    @Nullable
    public VoipMeetingMember getMemberById(String memberId) {
        if (isInMeeting()) {
            if (isHost()) {
                for (VoipMeetingMember member : callInfo.group.members) {
                    if (memberId.equals(member.getId())) {
                        return member;
                    }
                }
            } else {
                if (memberId.equals(getSelfMember().getId())) {
                    return getSelfMember();
                } else if (memberId.equals(getPeerMember().getId())) {
                    return getPeerMember();
                }
            }
        }

        return null;
    }

    public boolean hasRemoteVideo() {
        // True when any joined or not-yet-joined member other than the logged-in user has video
        // on.
        for (VoipMeetingMember member : getMeetingMembers()) {
            if (!User.isLoginUser(AtworkApplication.baseContext, member.getId()) && member.videoEnabled) {
                return true;
        }
    }

        return false;
}

    public boolean isAllOthersMuted() {
        // Returns true for an empty list, so a call where nobody else has joined counts as all
        // muted.
        for (VoipMeetingMember member : getJoinedMembers()) {
            if (!User.isLoginUser(AtworkApplication.baseContext, member.getId()) && !member.audioMuted) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取已经加入或者未加入的用户
     */
    @Override
    @NonNull
    public List<VoipMeetingMember> getMeetingMembers() {
        List<VoipMeetingMember> meetingMembers = new ArrayList<>();
        List<VoipMeetingMember> members = getAllMembers();

        // Members in any other status, outside Joined and NotJoined, are left out.
        for (VoipMeetingMember member : members) {
            if(UserStatus.UserStatus_Joined.equals(member.getUserStatus())
            || UserStatus.UserStatus_NotJoined.equals(member.getUserStatus())){
                meetingMembers.add(member);
            }
        }
        return meetingMembers;
    }

    /**
     * 获取已经加入了的用户
     */
    @NonNull
    public List<VoipMeetingMember> getJoinedMembers() {
        List<VoipMeetingMember> meetingMembers = new ArrayList<>();
        List<VoipMeetingMember> members = getAllMembers();

        for (VoipMeetingMember member : members) {
            if(UserStatus.UserStatus_Joined.equals(member.getUserStatus())){
                meetingMembers.add(member);
            }
        }
        return meetingMembers;
    }

    @NonNull
    public List<VoipMeetingMember> getAllMembers() {
        List<VoipMeetingMember> meetingMembers = new ArrayList<>();
        // Returns a new list, so callers can change it without touching the stored group.
        if (isHost()) {
            meetingMembers.addAll(getCallInfo().group.members);
        } else {
            meetingMembers.add(getSelfMember());
            meetingMembers.add(getPeerMember());
        }

        return meetingMembers;
    }

    public VoipMeetingMember getSelfMember() {
        // callInfo.firstMember is treated as the local user in every self-based check of this
        // class.
        return isInMeeting() ? callInfo.firstMember : null;
    }

    public VoipMeetingMember getPeerMember() {
        return isInMeeting() ? callInfo.secondMember : null;
    }

    /**
     * For each stored member that has an equal entry in the given list, copies that entry's
     * gateway; members with no match keep their old gateway.
     */
    public void applyGateways(List<VoipMeetingMember> members) {
        if (isInMeeting()) {
            CallParams callParams = callInfo.callParams;
            if (callParams.secondMember != null) {
                copyGateway(members, callParams.secondMember);
            }
            if (callParams.firstMember != null) {
                copyGateway(members, callParams.firstMember);
            }
            if (callParams.group != null) {

                for (VoipMeetingMember member : callParams.group.members) {
                    copyGateway(members, member);
                }
            }
        }
    }

    private void copyGateway(List<VoipMeetingMember> members, VoipMeetingMember oMember) {
        // indexOf matches with equals, so the list entry does not need to be the same object as
        // the stored member.
        int index = members.indexOf(oMember);
        if (-1 != index) {
            VoipMeetingMember nMember = members.get(index);
            oMember.mGateWay = nMember.mGateWay;
        }
    }

    public VoipMeetingGroup getStoredMeetingGroup() {
        return callInfo.group;
    }

    @Override
    public boolean isHost() {
        // A group is what marks the call as a group call; setupCall sets it only for group calls,
        // and getMeetingGroup sets it for any call.
        return isInMeeting() && !(callInfo.group == null);
    }

    @Override
    public void onMemberStatusChanged(@NonNull VoipMeetingMember member, UserStatus userStatus) {
        if (isInMeeting()) {
            // Looks up the stored member by id, because the object passed in may not be the stored
            // instance; unknown ids change nothing.
            VoipMeetingMember memberP = getMemberById(member.getId());
            if (memberP != null) {
                memberP.setUserStatus(userStatus);
                if (VoipManager.getInstance().getMeetingListener() != null) {
                    VoipManager.getInstance().getMeetingListener().onCallEnded();
                }
            }
        }
    }

    @Override
    public void onMemberJoined(String id) {
        // A single id is wrapped in a list and handled exactly as an invite.
        List<String> ids = new ArrayList<>();
        ids.add(id);
        onMembersInvited(ids);
    }

    @Override
    public void onMembersInvited(List<String> memberIds) {
        if (isHost()) {
            // For group calls, these ids are removed from the stored group.
            removeMemberIds(memberIds);
            if (VoipManager.getInstance().getMeetingListener() != null) {
                VoipManager.getInstance().getMeetingListener().onCallEnded();
            }
        }
    }

    public void removeMemberIds(List<String> mainMemberUserIds) {
        for (String id : mainMemberUserIds) {
            removeMemberById(id);
        }
    }

    public void removeMemberById(String id) {
        VoipMeetingMember meetingMember = null;
        // Finds the first member whose user id matches; removal happens after the loop ends, and
        // an unknown id changes nothing.
        for (VoipMeetingMember member : getStoredMeetingGroup().members) {
            if (id.equals(member.mUserId)) {
                meetingMember = member;
                break;
            }
        }
        if (meetingMember != null) {
            getStoredMeetingGroup().members.remove(meetingMember);
        }
    }

    @Override
    public void onMemberLeft(String id) {
        // Only notifies the listener; the member list is not changed here.
        if (getMeetingListener() != null) {
            getMeetingListener().onPeerChanged(id);
        }
    }

    public void setIdleState() {
        // Writes the state directly, so the listener is not told and no ring, timer or release
        // step runs.
        MeetingManager.getInstance().setCallState(CallState.CallState_Idle);
    }

    public void setAutoRejoin(boolean autoRejoin) {
        this.autoRejoin = autoRejoin;
    }

    public boolean isAutoRejoin() {
        return autoRejoin;
    }

    public void clearData() {
        // Drops the engine reference along with the call data, so init has to run again before the
        // next call can use the engine.
        releaseEngine();

        callInfo = null;
        MeetingManager.getInstance().setCallState(CallState.CallState_Idle);
        setCallListener(null);
        setMeetingListener(null);
        callDuration = 0;
        callStartTime = 0;
        setAutoRejoin(false);
    }
}
