/*
 * Drives the screen for a one-to-one or group voice or video call, both while the call is ringing
 * and while it is connected. The fragment registers itself with VoipManager as the call update
 * listener. Each state change then arrives through onCallStateChanged and is replayed on the UI
 * thread by handleCallState, which arms or cancels the no-answer timers, enables or disables the
 * controls, and ends the screen. showViewMode picks one of five layouts (incoming call, audio
 * one-to-one, audio group, video one-to-one, video group), and onCallEnded rebuilds buttons,
 * names, avatars and video tiles from VoipManager state. Call actions such as answer, hang up,
 * mute, speaker, camera, invite and minimise go straight to VoipManager or to the listener
 * returned by getPresenter.
 */
package com.selnotro.atwork.modules.voip.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.UserType;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.ClientUtils;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.FloatWindowUtils;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.voip.adapter.agora.MeetingMemberAdapter;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.call.listener.CallStateListener;
import com.selnotro.atwork.modules.voip.call.listener.CallUpdateListener;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeItemView;
import com.selnotro.atwork.modules.voip.component.agora.MeetingVideoModeMainBigView;
import com.selnotro.atwork.modules.voip.history.CallReporter;
import com.selnotro.atwork.modules.voip.model.ViewMode;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.FriendNotificationManager;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AgoraCallFragment extends BaseFragment implements View.OnClickListener, CallUpdateListener {

    /**
     * Used both as the log tag in handleCallState and as the wake lock tag in acquireWakeLock.
     */
    public static final String TAG = "com.selnotro.atwork.modules.voip.b.a.a";

    /**
     * Static, so the value is shared by every instance and survives this fragment. It is set in
     * initCallState (cleared there for a call reopened from outside) and cleared on the first
     * Calling state.
     */
    private static boolean autoStarted;
    private ImageView cancelIcon;
    private RelativeLayout cancelLayout;
    private RelativeLayout videoLayout;

    private ImageView avatarView;
    /** 接听前的邀请区域的一些基本内容 */
    private LinearLayout initControlArea;
    private FrameLayout controlArea;
    private RecyclerView membersList;
    private TextView userNameView;
    private TextView preCallTipView;
    private LinearLayout avatarArea;
    private TextView videoStatusTime;

    // 摄像头切换
    private ImageView switchCameraIcon;


    private TextView warnTipVideo;
    private TextView videoText;
    private TextView silenceText;
    private TextView hangFreeText;
    /**
     * Created lazily by onCallEnded the first time a host refreshes outside the incoming-call
     * layout; later refreshes only call refresh on it.
     */
    private MeetingMemberAdapter memberAdapter;
    /** 屏幕常亮 */
    private PowerManager.WakeLock wakeLock;
    /**
     * The pending no-answer task from scheduleTimeout, or null when none is armed; cancelTimeout
     * cancels it and clears it.
     */
    private ScheduledFuture timeoutTask;
    private TextView callingStatusTip;
    private TextView warnTipVoice;
    private LinearLayout statusTipArea;
    private ImageView silenceIcon;
    private RelativeLayout silenceLayout;
    private ImageView hangFreeIcon;
    private RelativeLayout hangFreeLayout;
    private ImageView videoIcon;
    private ImageView inviteIcon;
    private TextView inviteText;
    private RelativeLayout inviteLayout;
    private ImageView minimizeIcon;
    private RelativeLayout minimizeLayout;
    private GridLayout callingControlArea;
    private ImageView hangupIcon;
    private TextView hangupText;
    private RelativeLayout hangupLayout;
    private ImageView pickupIcon;
    private RelativeLayout pickupLayout;
    private LinearLayout initControlLayout;
    private RelativeLayout noAnswerLayout;
    private MeetingVideoModeMainBigView videoBigView;
    private HorizontalScrollView videoSmallScroll;
    private LinearLayout videoSmallArea;
    private RelativeLayout videoStatusBar;

    /**
     * The layout last passed to showViewMode; updateControlVisibility, showStatusTip and
     * onCallEnded branch on it, so it must be assigned before any layout method runs.
     */
    private ViewMode viewMode = ViewMode.RECEIVE_CALL;
    private VoipType mVoipType = VoipType.VOICE;
    private boolean startFromOutside = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; used for the one-second
     * delays after the Calling and Ended states.
     */
    private Handler mHandler = new Handler();
    /** 计时队列 */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * With the defaults both values are 30 seconds. For the caller, scheduleTimeout fires after
     * waitSeconds (30 s) and shows the no-answer panel, then timeoutRunnable ends the call
     * ringTimeoutSeconds later (30 000 ms), 60 s in total; for the callee, handleCallState sets
     * waitSeconds to 60 and the call ends directly.
     */
    private int ringTimeoutSeconds = 60 / 2;
    private int waitSeconds = 60 - ringTimeoutSeconds;
    private UserHandleInfo inviter = null;
    /**
     * Counts ReConnecting states seen after a Disconnected state; the tenth one gives up through
     * onReconnectFailed, and the Calling state resets it to zero.
     */
    private int reconnectCount = 0;
    /**
     * Set by the Disconnected state and cleared by Calling, so a ReConnecting state only counts
     * toward the retry limit once a disconnect has been seen.
     */
    private boolean disconnected = false;
    /**
     * Holds the last duration pushed by onDurationChanged.
     */
    private long meetingTime = 0;

    /**
     * Posted on noAnswerLayout by showNoAnswerDelayed, so hideNoAnswer can cancel it with
     * removeCallbacks; if it runs, the caller's ring time has fully elapsed and the call is ended
     * for the current role.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            noAnswerLayout.setVisibility(View.GONE);
            toast(R.string.voip_calling_expired);
            endCallForRole();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_agora, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // registerListener dereferences the views assigned in bindViews, so those fields must
        // already be set when this runs.
        super.onViewCreated(view, savedInstanceState);
        registerListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initData must fill mVoipType and startFromOutside before
        // initCallState reads them. initCallState sets autoStarted, which resolveViewMode reads
        // inside refreshViewMode. Registering as the meeting listener first lets state changes
        // reach this fragment while the first refresh is still running.
        initData();
        VoipManager.getInstance().setMeetingListener(this);
        initCallState();
        updateCallButtons();
        refreshViewMode();
        acquireWakeLock();
    }

    /**
     * 当APP返回前台是调用
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-acquires the screen lock that onPause released, so the screen stays bright again once
        // the call returns to the foreground.
        acquireWakeLock();
    }

    /**
     * APP切换到后台
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseWakeLock();
    }

    /**
     * 会议结束,清除数据
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearData();
        // shutdownNow interrupts the single timer thread, so no scheduled no-answer task can fire
        // after the fragment is gone.
        scheduler.shutdownNow();
        releaseWakeLock();
    }

    @Override
    protected void bindViews(View v) {
        // initControlArea and initControlLayout both resolve the same view id and point at the
        // same view.
        initControlArea = v.findViewById(R.id.rl_call_init_control_area);
        controlArea = v.findViewById(R.id.fl_control_area);
        initControlLayout = v.findViewById(R.id.rl_call_init_control_area);
        pickupLayout = v.findViewById(R.id.rl_pickup_call);
        pickupIcon = v.findViewById(R.id.iv_pickup_call);
        hangupLayout = v.findViewById(R.id.rl_hangup_call);
        hangupIcon = v.findViewById(R.id.iv_hangup_call);
        hangupText = v.findViewById(R.id.tv_hangup_call);
        callingControlArea = v.findViewById(R.id.gl_calling_control_area);
        minimizeLayout = v.findViewById(R.id.rl_minmize);
        minimizeIcon = v.findViewById(R.id.iv_minmize);
        cancelLayout = v.findViewById(R.id.rl_cancel);
        cancelIcon = v.findViewById(R.id.iv_cancel);
        inviteLayout = v.findViewById(R.id.rl_invite);
        inviteIcon = v.findViewById(R.id.iv_invite);
        inviteText = v.findViewById(R.id.tv_invite);
        videoLayout = v.findViewById(R.id.rl_video);
        videoIcon = v.findViewById(R.id.iv_video);
        hangFreeLayout = v.findViewById(R.id.rl_hang_free);
        hangFreeIcon = v.findViewById(R.id.iv_hang_free);
        silenceLayout = v.findViewById(R.id.rl_silence);
        silenceIcon = v.findViewById(R.id.iv_silence);
        videoText = v.findViewById(R.id.tv_video);
        hangFreeText = v.findViewById(R.id.tv_hang_free);
        silenceText = v.findViewById(R.id.tv_silence);
        statusTipArea = v.findViewById(R.id.ll_status_calling_tip_area);
        callingStatusTip = v.findViewById(R.id.tv_calling_status_tip);
        warnTipVoice = v.findViewById(R.id.tv_warn_tip_voice);
        avatarArea = v.findViewById(R.id.ll_avatar_area);
        preCallTipView = v.findViewById(R.id.tv_pre_call_tip);
        userNameView = v.findViewById(R.id.tv_user_name);
        avatarView = v.findViewById(R.id.iv_avatar);
        membersList = v.findViewById(R.id.rv_group_members);
        noAnswerLayout = v.findViewById(R.id.rl_no_answer);
        videoBigView = v.findViewById(R.id.view_video_big);
        videoSmallScroll = v.findViewById(R.id.hs_video_small);
        videoSmallArea = v.findViewById(R.id.ll_video_small);
        videoStatusBar = v.findViewById(R.id.rl_vedio_status_bar);
        videoStatusTime = v.findViewById(R.id.tv_time_video_status);
        // 摄像头切换
        switchCameraIcon = v.findViewById(R.id.iv_switch_camera);
        warnTipVideo = v.findViewById(R.id.tv_warn_tip_video);
    }

    /**
     * Every layout and icon shares this one listener. onClick only has cases for the icon ids and
     * the big video view, so clicks on the layout containers reach its default branch.
     */
    private void registerListener() {
        pickupLayout.setOnClickListener(this);
        hangupLayout.setOnClickListener(this);
        hangFreeLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        minimizeLayout.setOnClickListener(this);
        silenceLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        pickupIcon.setOnClickListener(this);
        hangupIcon.setOnClickListener(this);
        hangFreeIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        minimizeIcon.setOnClickListener(this);
        silenceIcon.setOnClickListener(this);
        inviteIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        // 摄像头切换
        switchCameraIcon.setOnClickListener(this);
        videoBigView.setOnClickListener(this);
    }

    /**
     * Expects non-null arguments holding the voip type, the start-from-outside flag and an
     * optional inviter; a missing inviter leaves the field null, and onCallEnded then skips
     * showing it.
     */
    private void initData() {
        Bundle args = getArguments();
        mVoipType = (VoipType) args.getSerializable("extra_voip_type");
        startFromOutside = args.getBoolean("extra_start_from_outside");
        inviter = args.getParcelable("extra_inviter");
    }

    /**
     * Turns the speaker off only for voice calls; a video call keeps whatever speaker state
     * openVideo set.
     */
    private void resetSpeakerState() {
        if (VoipType.VOICE.equals(mVoipType)) {
            VoipManager.getInstance().setSpeakerphone(false);
        }
    }

    /**
     * 刷新当前的界面
     */
    private void refreshViewMode() {
        // With no self member, nothing is drawn and the camera is not initialised, because the
        // early return skips both initVideoIfNeeded and the final refresh.
        VoipMeetingMember selfMember = VoipManager.getInstance().getSelfMember();
        if (selfMember == null) {
            return;
        }
        if (selfMember.getUserType() == UserType.Originator) {
            showViewMode(resolveViewMode());
        } else if (selfMember.getUserType() == UserType.Recipient) {
            // A callee still in the Init state sees the answer/reject screen; once past Init, the
            // callee gets the same layout resolution as the caller.
            if (CallState.CallState_Init == MeetingManager.getInstance().getCallState()) {
                showViewMode(ViewMode.RECEIVE_CALL);
            } else {
                showViewMode(resolveViewMode());
            }
        }
        initVideoIfNeeded();
        onCallEnded();
    }

    //初始化录音录像参数
    private void initCallState() {
        // A call started inside the app enables video for VIDEO calls, calls ignoreCall for a host
        // or cancelCall otherwise, and marks the call as auto-started. A call reopened from
        // outside derives video from whether a local uid exists and leaves the flag cleared.
        if (!startFromOutside) {
            //判断是否是视频会议
            VoipManager.getInstance().enableVideo(VoipType.VIDEO.equals(mVoipType));
            if (VoipManager.getInstance().isHost()) {
                VoipManager.getInstance().ignoreCall();
            } else {
                VoipManager.getInstance().cancelCall();
            }
            autoStarted = true;
        } else {
            VoipManager.getInstance().enableVideo(VoipManager.getInstance().hasLocalUid());
            autoStarted = false;
        }
    }

    /**
     * Role picks group versus one-to-one: a host gets a group layout, anyone else a one-to-one
     * layout. An auto-started call always starts in audio; otherwise a local uid means video. For
     * example, a call reopened from outside by a non-host with a local uid resolves to VIDEO_P2P.
     */
    public ViewMode resolveViewMode() {
        if (autoStarted) {
            if (VoipManager.getInstance().isHost()) {
                return ViewMode.AUDIO_GROUP;
            } else {
                return ViewMode.AUDIO_P2P;
            }
        } else {
            if (VoipManager.getInstance().hasLocalUid()) {
                if (VoipManager.getInstance().isHost()) {
                    return ViewMode.VIDEO_GROUP;
                } else {
                    return ViewMode.VIDEO_P2P;
                }
            } else {
                if (VoipManager.getInstance().isHost()) {
                    return ViewMode.AUDIO_GROUP;
                } else {
                    return ViewMode.AUDIO_P2P;
                }
            }
        }
    }

    /**
     * 刷新摄像头的状态
     */
    private void initVideoIfNeeded() {
        // Opens the camera without passing the refresh flag to requestCameraAndOpen, so the layout
        // already chosen by refreshViewMode is kept.
        if (VoipManager.getInstance().hasLocalUid()) {
            requestCameraAndOpen(true, false);
        }
    }

    private void scheduleTimeout() {
        // The task runs on the scheduler thread. The caller's branch posts its view changes to the
        // UI thread and is skipped if the fragment is detached, while the callee's branch calls
        // endCallForRole directly from the timer thread.
        timeoutTask = scheduler.schedule(() -> {
            if (UserType.Originator == getCurrentMember().getUserType()) {
                //如果是我发的请求
                if (isAdded()) {
                    getActivity().runOnUiThread(() -> {
                        noAnswerLayout.setVisibility(View.VISIBLE);
                        showNoAnswerDelayed();
                    });
                }
            } else {
                endCallForRole();
            }
        }, waitSeconds, TimeUnit.SECONDS);
    }

    /**
     * 取消定时器
     */
    public void cancelTimeout() {
        if (timeoutTask != null) {
            // Passing true interrupts the task if it is already running; clearing the field lets
            // handleCallState arm a fresh task on the next Init.
            timeoutTask.cancel(true);
            timeoutTask = null;
        }
    }

    private void showNoAnswerDelayed() {
        // ringTimeoutSeconds is converted to milliseconds for postDelayed; with the default 30
        // that is 30 000 ms.
        noAnswerLayout.postDelayed(timeoutRunnable, ringTimeoutSeconds * 1000);
    }

    /**
     * 隐藏无响应提示页面
     */
    public void hideNoAnswer() {
        // Can be reached from onDestroy through clearData, so it guards against the panel never
        // having been bound.
        if (null != noAnswerLayout) {
            noAnswerLayout.removeCallbacks(timeoutRunnable);
            noAnswerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Always consumes the back key. Before the call connects (Init or Idle) the press is
        // ignored, so back cannot leave the incoming or outgoing screen; in any other state the
        // call is minimised instead.
        if (CallState.CallState_Init == getCallState() || CallState.CallState_Idle == getCallState()) {
            //电话的连接的状态,点击的是返回键
        } else {
            minimizeWindow();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each action below ignores a repeat tap that ClickUtils reports as coming within 500
            // ms, except the speaker, mute and big-view taps. Answering first needs the audio
            // permission; see requestAudioPickup.
            case R.id.iv_pickup_call:
                //点击接听的按钮
                if (ClickUtils.isFastClick(500)) {
                    //快速点击,不处理
                    return;
                }
                requestAudioPickup();
                break;
            // Shows "cancelled" to a caller and "rejected" to a callee. For the caller it also
            // removes the no-answer panel and its pending expiry before hanging up.
            case R.id.iv_hangup_call:
                if (ClickUtils.isFastClick(500)) {
                    return;
                }
                //点击拒接的按钮
                if (UserType.Originator == getCurrentMember().getUserType()) {
                    toast(R.string.voip_meeting_has_canceled_self);
                    hideNoAnswer();
                } else {
                    toast(R.string.voip_meeting_has_rejected_self);
                }
                hangupCall();
                break;
            case R.id.iv_invite:
                if (ClickUtils.isFastClick(500)) {
                    return;
                }
                //成员数已达上限时不再邀请
                boolean maxed = AppConfig2.voipMaxMemberCount == VoipManager.getInstance().getMeetingMembers().size();
                if (getPresenter() != null && !maxed) {
                    getPresenter().onInviteMembers();
                }
                break;
            // The icon's selected state mirrors the current speaker state, because
            // updateHangFreeButton sets it. Passing its negation toggles the speaker, and a failed
            // switch leaves the icon unchanged and shows a toast.
            case R.id.iv_hang_free:
                //设置是否为扬声器
                if (!setSpeakerphone(!hangFreeIcon.isSelected())) {
                    ToastUtil.showToastById(R.string.switch_loud_speak_failed);
                }
                break;
            case R.id.iv_cancel:
                if (ClickUtils.isFastClick(500)) {
                    return;
                }
                //结束通话
                toast(R.string.voip_meeting_end_tip_self);
                hangupCall();
                break;
            case R.id.iv_minmize:
                if (ClickUtils.isFastClick(500)) {
                    return;
                }
                minimizeWindow();
                break;
            // Toggles mute from the icon's selected state. On success, onCallEnded re-reads the
            // self member's audioMuted flag through updateCallButtons to redraw the icon.
            case R.id.iv_silence:
                //点击静音
                if (VoipManager.getInstance().muteLocalAudio(!silenceIcon.isSelected())) {
                    onCallEnded();
                }
                break;
            case R.id.iv_video:
                if (ClickUtils.isFastClick(500)) {
                    return;
                }
                //请求相机权限
                requestCameraPermission();
                break;
            case R.id.iv_switch_camera:
                if (ClickUtils.isFastClick(500)) {
                    return;
                }
                //切换摄像头
                VoipManager.getInstance().switchCamera();
                break;
            // isShown also needs every ancestor to be visible, so tapping the video toggles the
            // control grid between hidden and shown.
            case R.id.view_video_big:
                //去掉上下的按钮
                if (callingControlArea.isShown()) {
                    callingControlArea.setVisibility(View.GONE);
                } else {
                    callingControlArea.setVisibility(View.VISIBLE);
                }
                break;
            default:
        }
    }

    public boolean setSpeakerphone(boolean on) {
        // The button is redrawn only when VoipManager reports the switch succeeded, so the icon
        // never shows a state that was not applied.
        boolean updated = VoipManager.getInstance().setSpeakerphone(on);
        if (updated) {
            updateHangFreeButton(on);
        }
        return updated;
    }

    /** 查看相机权限是否打开 */
    public void requestCameraPermission() {
        // Camera permission is asked on every tap; toggleVideo runs only after it is granted, and
        // a denial shows the permission dialog instead.
        PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,},new PermissionCallback() {
            @Override
            public void onGranted() {
                toggleVideo();
            }

            @Override
            public void onDenied(String deniedPermission) {
                KeyboardUtil.createPermissionDialog(AgoraCallFragment.this.getContext(), deniedPermission).show();
            }

        });
    }

    /**
     * 切换视频形式主要用于点击视频的按钮
     */
    public void toggleVideo() {
        // The target state is the opposite of the video icon's selected state. The layout is
        // switched before video is opened or closed, so it changes even if the switch below fails;
        // only a success triggers the full refresh.
        boolean opened = !videoIcon.isSelected();
        if (VoipManager.getInstance().isHost()) {
            if (opened) {
                showViewMode(ViewMode.VIDEO_GROUP);
            } else {
                showViewMode(ViewMode.AUDIO_GROUP);
            }
        } else {
            if (opened) {
                showViewMode(ViewMode.VIDEO_P2P);
            } else {
                showViewMode(ViewMode.AUDIO_P2P);
            }
        }

        boolean suc;
        if (opened) {
            suc = openVideo(true);
            if (!suc) {
                ToastUtil.showToastById(R.string.open_video_failed);
            }
        } else {
            // Closing video passes -1 to onCallStateChanged, clears every member's video setup and
            // the small tiles, and only then disables local video.
            VoipManager.getInstance().onCallStateChanged(-1);
            removeVideoMembers();
            suc = VoipManager.getInstance().enableVideo(false);
        }
        if (suc) {
            onCallEnded();
        }
    }

    /**
     * The open flag is handed to openVideo as is. refreshViewMode chooses whether a successful
     * grant also switches to the host's group video or the non-host's one-to-one video layout.
     */
    public void requestCameraAndOpen(final boolean open, final boolean refreshViewMode) {
        PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
            @Override
            public void onGranted() {
                openVideo(open);
                if (refreshViewMode) {
                    if (VoipManager.getInstance().isHost()) {
                        showViewMode(ViewMode.VIDEO_GROUP);
                    } else {
                        showViewMode(ViewMode.VIDEO_P2P);
                    }
                }
            }

            @Override
            public void onDenied(String deniedPermission) {
                KeyboardUtil.createPermissionDialog(AgoraCallFragment.this.getContext(), deniedPermission).show();
            }

        });
    }

    public boolean openVideo(boolean open) {
        boolean suc = VoipManager.getInstance().enableVideo(open);
        // Speaker and front camera are forced on only the first time video opens in a given
        // meeting. The meeting id is then recorded in MeetingManager, so later toggles in the same
        // meeting keep the user's own speaker choice.
        if (suc && !MeetingManager.getInstance().containsMemberId(getCurrentMeetingId())) {
            setSpeakerphone(true);
            VoipManager.getInstance().useFrontCamera();
            MeetingManager.getInstance().addMemberId(getCurrentMeetingId());
        }

        int selfUid = VoipManager.getInstance().getLocalUid();

        // The big view is rebound to the local user and tagged with the local uid even when
        // enabling video failed. refreshVideoGrid later reads this tag to detect a departed
        // member.
        videoBigView.bindMember(VoipManager.getInstance().getMember(selfUid));
        videoBigView.setTag(selfUid);

        VoipManager.getInstance().onCallStateChanged(selfUid);
        videoBigView.refresh();

        refreshVideoMembers();

        return suc;
    }

    public void refreshVideoMembers() {
        // Adds a small tile for each joined member other than the local user who has none yet.
        // Tiles are tagged with the uid, so a later pass finds existing ones with findViewWithTag
        // and does not add duplicates.
        List<VoipMeetingMember> members = VoipManager.getInstance().getJoinedMembers();

        int selfUid = VoipManager.getInstance().getLocalUid();

        boolean added = false;

        for (VoipMeetingMember member : members) {
            if (selfUid == member.getUid()) {
                continue;
            }
            View view = videoSmallArea.findViewWithTag(member.getUid());
            if (view != null) {
                continue;
            }

            MeetingVideoModeItemView itemView = new MeetingVideoModeItemView(getActivity());
            itemView.setTag(member.getUid());
            itemView.bindMember(member);
            // Tapping a small tile asks VoipManager to swap its stream with the one in the big
            // view.
            itemView.setOnClickListener(v -> VoipManager.getInstance().swapVideoViews(videoBigView, itemView));
            videoSmallArea.addView(itemView);
            itemView.refresh();

            added = true;
        }

        if (added) {
            // The scroll is delayed by 100 ms so it runs after the new tiles are laid out, which
            // brings the newest tile into view on the right.
            videoSmallScroll.postDelayed(() -> videoSmallScroll.fullScroll(View.FOCUS_RIGHT), 100);
        }
    }

    public void removeVideoMembers() {
        // Runs setupVideoForUid for every meeting member, not just joined ones, before the small
        // tiles are removed.
        List<VoipMeetingMember> members = VoipManager.getInstance().getMeetingMembers();
        for (VoipMeetingMember member : members) {
            VoipManager.getInstance().setupVideoForUid(member.getUid());
        }
        videoSmallArea.removeAllViews();
    }


    /**
     * The selected flag records the maxed state alongside the greyed icon and the "limit reached"
     * text.
     */
    private void updateInviteButton(boolean maxed) {
        if (maxed) {
            inviteIcon.setImageResource(R.mipmap.voip_invite_max);
            inviteText.setText(R.string.had_to_max);
            inviteText.setTextColor(Color.parseColor("#4B5F71"));
        } else {
            inviteIcon.setImageResource(R.mipmap.voip_invite);
            inviteText.setText(R.string.label_invite);
            inviteText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        inviteIcon.setSelected(maxed);
    }

    private void updateVideoButton(boolean opened) {
        if (opened) {
            videoIcon.setImageResource(R.mipmap.voip_video_open);
            videoText.setTextColor(ContextCompat.getColor(getActivity(), R.color.voip_agora_selected_blue));
        } else {
            // When local video is off, the icon uses its notice variant if any remote video is
            // present, otherwise the plain closed icon.
            if (VoipManager.getInstance().hasRemoteVideo()) {
                videoIcon.setImageResource(R.mipmap.voip_video_notice);
            } else {
                videoIcon.setImageResource(R.mipmap.voip_video_close);
            }
            videoText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        videoIcon.setSelected(opened);
    }

    private void updateHangFreeButton(boolean opened) {
        if (opened) {
            hangFreeIcon.setImageResource(R.mipmap.voip_hangup_open);
            hangFreeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.voip_agora_selected_blue));
        } else {
            hangFreeIcon.setImageResource(R.mipmap.voip_hangup_close);
            hangFreeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        hangFreeIcon.setSelected(opened);
    }

    private void updateSilenceButton(boolean opened) {
        if (opened) {
            silenceIcon.setImageResource(R.mipmap.voip_silence_open);
            silenceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.voip_agora_selected_blue));
        } else {
            silenceIcon.setImageResource(R.mipmap.voip_silence_close);
            silenceText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        silenceIcon.setSelected(opened);
    }

    private void updateHangupText() {
        // Only the Init state changes the label: a caller's button reads "cancel" and a callee's
        // reads "reject"; in later states the text is left as it is.
        if (CallState.CallState_Init == getCallState()) {
            if (UserType.Originator == getCurrentMember().getUserType()) {
                //邀请拒接
                hangupText.setText(R.string.cancel);
            } else {
                //接听拒绝
                hangupText.setText(R.string.reject);
            }
        }
    }

    public void hangupCall() {
        VoipManager.getInstance().hangUp();
    }

    public void endCallForRole() {
        // No self member means the meeting is already gone, so nothing is done. Each role ends the
        // meeting, and the caller first tells the call listener through onCallMuted.
        VoipMeetingMember currentMember = getCurrentMember();
        if (currentMember == null) {
            return;
        }
        if (UserType.Originator == currentMember.getUserType()) {
            //主动拨打的一方
            if (getPresenter() != null) {
                getPresenter().onCallMuted();
            }
            VoipManager.getInstance().endMeeting();
        } else if (UserType.Recipient == currentMember.getUserType()) {
            //接听方
            if (getPresenter() != null) {
                if (VoipManager.getInstance().isHost()) {
                }
            }
            VoipManager.getInstance().endMeeting();
        }
    }

    /** 请求获取录音的权限 */
    private void requestAudioPickup() {
        // VoipManager is initialised with the activity only after the record-audio permission is
        // granted, and onPickedUp runs right after.
        PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
            @Override
            public void onGranted() {
                VoipManager.getInstance().init(getActivity());
                onPickedUp();
            }

            @Override
            public void onDenied(String deniedPermission) {
                KeyboardUtil.createPermissionDialog(getActivity(), deniedPermission).show();
            }

        });
    }

    /** 接听 */
    private void onPickedUp() {
        // With no call listener registered, answering changes nothing on screen. Otherwise the
        // listener is told through onCallConnected and then onCallHeld, and an audio layout is
        // shown by role.
        if (getPresenter() != null) {
            getPresenter().onCallConnected();
            getPresenter().onCallHeld();

            if (VoipManager.getInstance().isHost()) {
                showViewMode(ViewMode.AUDIO_GROUP);
            } else {
                showViewMode(ViewMode.AUDIO_P2P);
            }

            onCallEnded();
        }
    }

    /**
     * 根据不同的模式显示不同的UI
     */
    private void showViewMode(ViewMode mode) {
        // The mode is stored first because the layout methods, through updateControlVisibility,
        // read viewMode to decide what to show.
        this.viewMode = mode;
        switch (mode) {
            case AUDIO_P2P:
                showAudioP2PLayout();
                break;
            case AUDIO_GROUP:
                showAudioGroupLayout();
                break;
            case VIDEO_P2P:
                showVideoP2PLayout();
                break;
            case VIDEO_GROUP:
                showVideoGroupLayout();
                break;
            case RECEIVE_CALL:
                showReceiveCallLayout();
                break;
            default:
        }
    }

    /**
     * 音视频群聊模式
     */
    private void showVideoGroupLayout() {
        // Both video layouts hide the avatar and member grid and show the big view, the tile strip
        // and the status bar. The control grid gets the transparent_70 background so it can sit
        // over the video.
        avatarArea.setVisibility(View.GONE);
        membersList.setVisibility(View.GONE);
        videoBigView.setVisibility(View.VISIBLE);
        videoSmallScroll.setVisibility(View.VISIBLE);
        videoStatusBar.setVisibility(View.VISIBLE);
        callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent_70));
        updateControlVisibility();
        //显示会议持续的时间
        showMeetingTime(VoipManager.getInstance().getCallDuration());
        updateWarnTip();
    }

    /**
     * 音视频私聊模式
     */
    private void showVideoP2PLayout() {
        avatarArea.setVisibility(View.GONE);
        membersList.setVisibility(View.GONE);
        videoBigView.setVisibility(View.VISIBLE);
        videoSmallScroll.setVisibility(View.VISIBLE);
        videoStatusBar.setVisibility(View.VISIBLE);
        callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent_70));
        updateControlVisibility();

        showMeetingTime(VoipManager.getInstance().getCallDuration());
        updateWarnTip();
    }

    /**
     * 音频私聊模式
     */
    private void showAudioP2PLayout() {
        // The audio layouts hide all video views and use a transparent background for the control
        // grid. They also refresh the hang-up label, because in the Init state that text depends
        // on role.
        avatarArea.setVisibility(View.VISIBLE);
        videoBigView.setVisibility(View.GONE);
        videoSmallScroll.setVisibility(View.GONE);
        videoStatusBar.setVisibility(View.GONE);
        callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        updateHangupText();
        updateControlVisibility();
        showMeetingTime(VoipManager.getInstance().getCallDuration());
        updateWarnTip();
    }

    /**
     * 音频群聊模式
     */
    private void showAudioGroupLayout() {
        avatarArea.setVisibility(View.GONE);
        membersList.setVisibility(View.VISIBLE);
        videoBigView.setVisibility(View.GONE);
        videoSmallScroll.setVisibility(View.GONE);
        videoStatusBar.setVisibility(View.GONE);
        callingControlArea.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        updateHangupText();
        updateControlVisibility();
        showMeetingTime(VoipManager.getInstance().getCallDuration());
        updateWarnTip();
    }

    private void updateWarnTip() {
        // The warning appears only while reconnecting or disconnected. It goes in the video or the
        // voice position depending on whether video is enabled, and both are hidden in every other
        // state.
        if (CallState.CallState_ReConnecting != getCallState() && CallState.CallState_Disconnected != getCallState()) {
            warnTipVoice.setVisibility(View.GONE);
            warnTipVideo.setVisibility(View.GONE);
        } else {
            if (VoipManager.getInstance().isVideoEnabled()) {
                warnTipVideo.setVisibility(View.VISIBLE);
            } else {
                warnTipVoice.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateControlVisibility() {
        // In Init the calling controls stay hidden and only the hang-up button shows, which is the
        // waiting screen. After Init, the calling controls appear and the init controls hide only
        // when VoipManager reports auto-rejoin; otherwise nothing changes here.
        if (CallState.CallState_Init == getCallState()) {
            //正在邀请
            callingControlArea.setVisibility(View.GONE);
            initControlLayout.setVisibility(View.VISIBLE);
            pickupLayout.setVisibility(View.GONE);
            hangupLayout.setVisibility(View.VISIBLE);
        } else {
            if (VoipManager.getInstance().isAutoRejoin()) {
                if (ViewMode.VIDEO_P2P == viewMode || ViewMode.VIDEO_GROUP == viewMode) {
                    callingControlArea.setVisibility(View.VISIBLE);
                } else {
                    callingControlArea.setVisibility(View.VISIBLE);
                }
                initControlLayout.setVisibility(View.GONE);
                preCallTipView.setText("");
            }
        }
    }

    /**
     * 显示正在接收的视图的逻辑
     */
    private void showReceiveCallLayout() {
        // Unlike the waiting screen in updateControlVisibility, both answer and reject are visible
        // here, with the caller's avatar area.
        initControlLayout.setVisibility(View.VISIBLE);
        hangupLayout.setVisibility(View.VISIBLE);
        pickupLayout.setVisibility(View.VISIBLE);
        avatarArea.setVisibility(View.VISIBLE);
        videoStatusBar.setVisibility(View.GONE);
        callingControlArea.setVisibility(View.GONE);
        updateHangupText();

    }

    private void acquireWakeLock() {
        //避免重复申请导致之前的锁无法释放
        releaseWakeLock();
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness. It is acquired without a
        // timeout, so it stays held until releaseWakeLock runs.
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onCallEnded() {
        // The method is named like an end-of-call event, but it refreshes the whole call screen
        // and is called after most user actions. It returns early when the fragment is detached or
        // VoipManager reports no meeting, and the rest runs on the UI thread.
        if (!isAdded() || !isMeetingActive()) {
            return;
        }
        final FragmentActivity activity = getActivity();
        activity.runOnUiThread(() -> {
            updateCallButtons();
            if (VoipManager.getInstance().isHost()) {
                // A host outside the incoming screen is promoted from one-to-one to group layout.
                // The member grid is then rebuilt lazily with four columns from the stored meeting
                // group, or refreshed if it already exists.
                if (ViewMode.RECEIVE_CALL != viewMode) {
                    if (ViewMode.AUDIO_P2P == viewMode) {
                        showViewMode(ViewMode.AUDIO_GROUP);
                    } else if (ViewMode.VIDEO_P2P == viewMode) {
                        showViewMode(ViewMode.VIDEO_GROUP);
                    }
                    //重新刷新数据
                    if (memberAdapter != null) {
                        memberAdapter.refresh();
                    } else {
                        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
                        memberAdapter = new MeetingMemberAdapter(activity, VoipManager.getInstance().getStoredMeetingGroup().members);
                        membersList.setLayoutManager(layoutManager);
                        membersList.setAdapter(memberAdapter);
                    }
                } else {
                    // 显示邀请人
                    if (null != inviter) {
                        userNameView.setText(inviter.mShowName);
                        AvatarUtil.loadUserAvatar(inviter, avatarView);
                    }
                }
            } else {
                VoipMeetingMember peerMember = VoipManager.getInstance().getPeerMember();
                if (peerMember != null) {
                    userNameView.setText(peerMember.mShowName);
                    AvatarUtil.loadUserAvatar(peerMember, avatarView);
                }
            }
            refreshVideoGrid();
        });
    }

    public void refreshVideoGrid() {
        // Does nothing while video is disabled. Otherwise it refreshes the big view, fixes it if
        // its member has left, removes stale small tiles, then adds tiles for new members.
        if (VoipManager.getInstance().isVideoEnabled()) {
            videoBigView.refresh();

            int childCount = videoSmallArea.getChildCount();
            List<VoipMeetingMember> memberList = VoipManager.getInstance().getJoinedMembers();

            List<MeetingVideoModeItemView> removeObj = new ArrayList<>();

            boolean replaced = false;
            // If the big view's tagged member has left, the view falls back to the local user. For
            // example, if the big view showed uid 7 and 7 left, it is rebound to self, and the
            // self tile is then removed from the strip below so the local user is not shown twice.
            if (videoBigView.getTag() != null) {
                int uid = (int) videoBigView.getTag();
                if (!VoipManager.getInstance().isMemberJoined(uid)) {
                    //替换到自己的视图模块
                    videoBigView.setTag(getCurrentMember().getUid());
                    videoBigView.bindMember(getCurrentMember());
                    VoipManager.getInstance().onCallStateChanged(getCurrentMember().getUid());
                    videoBigView.refresh();
                    replaced = true;
                }
            }

            // Stale tiles are collected first and removed after the loop, because removing them
            // during the index walk would shift the children still to be visited.
            for (int i = 0; i < childCount; i++) {
                View child = videoSmallArea.getChildAt(i);
                if (!(child instanceof MeetingVideoModeItemView)) {
                    continue;
                }
                MeetingVideoModeItemView itemView = (MeetingVideoModeItemView) child;
                int uid = (int) itemView.getTag();

                if (!VoipManager.getInstance().isMemberJoined(uid)) {
                    removeObj.add(itemView);
                } else {
                    if (replaced && uid == getCurrentMember().getUid()) {
                        removeObj.add(itemView);
                    } else {
                        itemView.refresh();
                    }
                }
            }

            for (MeetingVideoModeItemView itemView : removeObj) {
                videoSmallArea.removeView(itemView);
            }
            refreshVideoMembers();
        }
    }

    public void minimizeWindow() {
        // On the specially handled ROMs, the float-window permission decides between minimising
        // and showing an explanatory dialog. On Android M and later without the overlay
        // permission, the system settings screen opens with request code 2, and onActivityResult
        // minimises once the permission is granted.
        if (ClientUtils.isSpecialRom() || FriendNotificationManager.isSpecialRom()) {
            if (FloatWindowUtils.hasFloatWindowPermission(getActivity())) {
                doMinimize();
                return;
            }
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                    .setTitleText(R.string.float_windows_no_permission_alert_title)
                    .setContentText(getString(R.string.float_windows_no_permission_voip_alert_content, getString(R.string.app_name), getString(R.string.app_name)))
                    .hideCancelButton()
                    .show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 2);
                return;
            }
            doMinimize();
        } else {
            doMinimize();
        }
    }

    public void doMinimize() {
        // Marks the call screen as no longer in the foreground through the static flag on
        // CallActivity, then notifies the call listener through onCallRinging.
        CallActivity.isForeground = false;

        getPresenter().onCallRinging();
    }

    /**
     * Always runs on the UI thread through onCallStateChanged. The null check on callingStatusTip
     * covers a callback arriving after the views are gone, and the meeting check drops states for
     * a meeting that has already ended.
     */
    private void handleCallState(CallState callState) {
        //此处的界面可能已经销毁了，没有控件
        if (null == callingStatusTip) {
            return;
        }
        if (!isMeetingActive()) {
            return;
        }
        UserType userType = getCurrentMember().getUserType();
        boolean originator = VoipManager.getInstance().isHost();
        Log.i(TAG, "callState->" + callState.name());
        switch (callState) {
            // Init disables the controls and re-arms the no-answer timer. A caller waits 30 s
            // before the no-answer panel plus 30 s more; a callee waits 60 s and then the call
            // ends. Cancelling first keeps only one timer pending.
            case CallState_Init:
                setControlsEnabled(false);
                if (UserType.Originator == getCurrentMember().getUserType()) {
                    waitSeconds = 60 - ringTimeoutSeconds;
                } else {
                    waitSeconds = 60;
                }
                //重新计时
                cancelTimeout();
                // The tip shown depends on both the host flag and the self member's user type. A
                // host who is also the caller sees the connecting status; any caller who is not
                // host is told to wait for the peer; any callee is told the call is audio or video
                // by mVoipType.
                scheduleTimeout();
                if (originator) {
                    if (UserType.Originator == userType) {
                        showStatusText(R.string.tangsdk_connecting_msg);
                    } else {
                        if (VoipType.VIDEO.equals(mVoipType)) {
                            showTipText(R.string.voip_tip_invite_join_video_meeting);
                        } else {
                            showTipText(R.string.voip_tip_invite_join_audio_meeting);
                        }
                    }
                } else {
                    if (UserType.Originator == userType) {
                        showTipText(R.string.voip_tip_wait_peer_accept);
                    } else {
                        if (VoipType.VIDEO.equals(mVoipType)) {
                            showTipText(R.string.voip_tip_invite_join_video_meeting);
                        } else {
                            showTipText(R.string.voip_tip_invite_join_audio_meeting);
                        }
                    }
                }
                break;
            // Calling means the other side answered, so the no-answer panel, its pending expiry
            // and the scheduled timeout are all cleared before the screen switches to connected
            // controls.
            case CallState_Calling:
                //取消未接听状态
                hideNoAnswer();
                //取消定时器
                cancelTimeout();
                // Only an auto-started call resets the speaker (off for voice) and unmutes the
                // microphone on connect, so a call reopened from outside keeps its current audio
                // state.
                if (autoStarted) {
                    resetSpeakerState();
                    VoipManager.getInstance().muteLocalAudio(false);
                }
                updateControlVisibility();
                updateCallButtons();
                updateWarnTip();

                if (autoStarted) {
                    // For an auto-started call, the controls are enabled one second later. A video
                    // call also requests the camera at that point and moves to the video layout
                    // for its role.
                    mHandler.postDelayed(() -> {
                        setControlsEnabled(true);
                        if (VoipType.VIDEO.equals(mVoipType)) {
                            requestCameraAndOpen(true, true);
                        }
                    }, 1000);
                } else {
                    setControlsEnabled(true);
                }
                // Cleared here so the auto-start handling runs only on the first Calling state.
                // The reconnect counters reset because the connection is healthy again.
                autoStarted = false;
                reconnectCount = 0;
                disconnected = false;

                // Only the caller reports the connection to CallReporter. Both roles then start
                // MeetingManager polling for the current meeting id.
                if (UserType.Originator == userType) {
                    CallReporter.onCallConnected();
                }
                //开始轮询
                MeetingManager.getInstance().startPolling(getActivity(), getCurrentMeetingId());
                break;
            case CallState_Disconnected:
                setControlsEnabled(false);
                updateWarnTip();
                // Once set, each ReConnecting state that follows counts toward the retry limit.
                disconnected = true;
                break;
            case CallState_ReConnecting:
                setControlsEnabled(false);
                // For example, after one Disconnected state, ten ReConnecting states bring
                // reconnectCount to 10, and the tenth gives up through onReconnectFailed.
                // ReConnecting states seen before any disconnect are not counted.
                if (disconnected) {
                    reconnectCount++;
                }
                if (10 <= reconnectCount) {
                    onReconnectFailed();
                }
                break;
            // All controls, including the hang-up and answer icons, are locked. The screen closes
            // one second later only if the fragment is still attached at that point.
            case CallState_Ended:
                setControlsEnabled(false);
                setHangupClickable(false);
                mHandler.postDelayed(() -> {
                    if (isAdded()) {
                        finish();
                    }
                }, 1000);
                break;
            default:
        }
    }

    /**
     * Only the calling-control containers are toggled; the hang-up and answer icons are handled
     * separately by setHangupClickable.
     */
    private void setControlsEnabled(boolean enabled) {
        silenceLayout.setEnabled(enabled);
        hangFreeLayout.setEnabled(enabled);
        videoLayout.setEnabled(enabled);
        inviteLayout.setEnabled(enabled);
        minimizeLayout.setEnabled(enabled);
    }

    private void setHangupClickable(boolean clickable) {
        hangupIcon.setClickable(clickable);
        pickupIcon.setClickable(clickable);
    }

    /**
     * The pre-call tip and the status line are used one at a time: setting either clears the
     * other.
     */
    private void showTipText(int stringResId) {
        preCallTipView.setText(stringResId);
        callingStatusTip.setText("");
    }

    private void showStatusText(int stringResId) {
        callingStatusTip.setText(stringResId);
        preCallTipView.setText("");
    }

    private void showStatusTip(String st) {
        // Outside the connected, reconnecting and disconnected states this does nothing, so
        // duration updates cannot overwrite the pre-call tip while ringing. Audio layouts show the
        // text in the status line, video layouts in the video status bar.
        if (CallState.CallState_Calling == getCallState() ||
                CallState.CallState_ReConnecting == getCallState() ||
                CallState.CallState_Disconnected == getCallState()) {
            switch (viewMode) {
                case AUDIO_P2P:
                case AUDIO_GROUP:
                    callingStatusTip.setText(st);
                    videoStatusTime.setText("");
                    break;
                case VIDEO_P2P:
                case VIDEO_GROUP:
                    callingStatusTip.setText("");
                    videoStatusTime.setText(st);
                    break;
                default:
            }
            preCallTipView.setText("");
        }
    }

    private String getCurrentMeetingId() {
        return MeetingManager.getInstance().getVoipSdk().getMeetingId();
    }

    public CallState getCallState() {
        return MeetingManager.getInstance().getCallState();
    }

    private boolean isMeetingActive() {
        return VoipManager.getInstance().isInMeeting();
    }

    public VoipMeetingMember getCurrentMember() {
        return VoipManager.getInstance().getSelfMember();
    }

    public CallStateListener getPresenter() {
        return VoipManager.getInstance().getCallListener();
    }

    @Override
    public void onPeerChanged(String cname) {
        // Callbacks can arrive off the UI thread, so the toast is posted to the UI thread, and
        // only while the fragment is attached.
        if (isAdded()) {
            getActivity().runOnUiThread(() -> ToastUtil.showToast(cname));
        }
    }

    @Override
    public void onCallStateChanged(CallState callState) {
        // A state change that arrives while the fragment is detached is dropped here and is not
        // replayed later.
        if (isAdded()) {
            getActivity().runOnUiThread(() -> {
                handleCallState(callState);
            });
        }
    }

    @Override
    public void onDurationChanged(long duration) {
        if (isAdded()) {
            // The duration is stored immediately, while the time label is updated on the UI thread
            // through showMeetingTime.
            this.meetingTime = duration;
            getActivity().runOnUiThread(() -> {
                showMeetingTime(duration);
            });
        }
    }

    private void onReconnectFailed() {
        ToastUtil.showToastById(R.string.voip_reconnect_failed);
        // Reconnection is switched off on the hosting activity only when it is an
        // AgoraCallActivity; the call is hung up in every case.
        if (getActivity() instanceof AgoraCallActivity) {
            ((AgoraCallActivity) getActivity()).setReconnectEnabled(false);
        }
        hangupCall();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes minimise only if the overlay permission is now granted;
        // minimizeWindow starts the settings screen with code 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (1 == requestCode) {
                if (Settings.canDrawOverlays(getActivity())) {
                    doMinimize();
                }
            } else if (2 == requestCode) {
                if (Settings.canDrawOverlays(getActivity())) {
                    doMinimize();
                }
            }
        }
    }

    /**
     * Calling syncs the speaker, mute, video and invite buttons from VoipManager and the self
     * member. The pre-connect states (Idle, Init, StartCall, Waiting) hide the calling controls,
     * and any other state leaves them visible but disabled.
     */
    private void updateCallButtons() {
        CallState callState = getCallState();
        if (CallState.CallState_Calling == callState) {
            updateHangFreeButton(
                    VoipManager.getInstance().isSpeakerphoneEnabled(mActivity)
            );
            updateSilenceButton(getCurrentMember().audioMuted);
            updateVideoButton(getCurrentMember().videoEnabled);

            //会议用户的数量达到设定的上限
            boolean maxed = AppConfig2.voipMaxMemberCount <= VoipManager.getInstance().getMeetingMembers().size();
            // Here the invite button counts as maxed when the member count has reached or passed
            // the configured limit.
            updateInviteButton(maxed);
        } else if (CallState.CallState_Idle == callState ||
                CallState.CallState_Init == callState ||
                CallState.CallState_StartCall == callState ||
                CallState.CallState_Waiting == callState) {
            // 状态为空闲,邀请,开始通话,等待
            callingControlArea.setVisibility(View.GONE);
        } else {
            //其他状态下禁用按钮
            setControlsEnabled(false);
        }
    }

    private void showMeetingTime(long duration) {
        // The formatted duration goes through showStatusTip, which chooses the audio or video
        // label from the current view mode.
        String timeString = DurationFormatter.formatDuration(duration);
        showStatusTip(timeString);
    }

    /**
     * 清除会议数据
     */
    public void clearData() {
        // Clears both no-answer timers: the delayed expiry posted on the panel and the task on the
        // scheduler.
        hideNoAnswer();
        cancelTimeout();
    }
}
