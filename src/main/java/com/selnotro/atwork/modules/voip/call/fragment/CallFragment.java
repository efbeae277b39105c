package com.selnotro.atwork.modules.voip.call.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.PhoneState;
import com.selnotro.atwork.infrastructure.model.voip.UserType;
import com.selnotro.atwork.infrastructure.model.voip.VoiceType;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMemberWrapData;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.ClientUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.FloatWindowUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.SwitchVoiceActivity;
import com.selnotro.atwork.modules.voip.adapter.call.AudioUserAdapter;
import com.selnotro.atwork.modules.voip.adapter.call.GroupVideoAdapter;
import com.selnotro.atwork.modules.voip.history.CallReporter;
import com.selnotro.atwork.modules.voip.component.qsy.DesktopFragment;
import com.selnotro.atwork.modules.voip.component.qsy.LazyViewPager;
import com.selnotro.atwork.modules.voip.component.qsy.TangVideoView;
import com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager;
import com.selnotro.atwork.modules.voip.meeting.listener.MeetingControlListener;
import com.selnotro.atwork.modules.voip.meeting.listener.MeetingListener;
import com.selnotro.atwork.modules.voip.model.ViewMode;
import com.selnotro.atwork.modules.voip.ringing.util.DensityUtils;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.FriendNotificationManager;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as page listener for the group video pager and as the touch handler shared by video views
 * and their containers; as MeetingControlListener it receives the manager's callbacks once
 * newInstance has registered it.
 */
public class CallFragment extends BaseFragment implements
        View.OnClickListener,
        View.OnTouchListener,
        LazyViewPager.OnPageChangeListener,
        MeetingControlListener {

    /**
     * Pager of group video tiles, created lazily in setupGroupViewPager and detached and nulled
     * again by onMeetingClosed.
     */
    private LazyViewPager groupViewPager = null;
    /**
     * Tiles handed to GroupVideoAdapter in setupGroupViewPager; updateVideoButton and onUserMuted
     * read the tile of the current page from it by pager index.
     */
    private List<TangVideoView> groupVideoViews = new ArrayList<>(0);
    /**
     * Tiles keyed by user id. The host paths use it to find a user's tile in getUserState and to
     * remove the tile on stop, and an empty map tells that the last tile is gone, which ends
     * screen sharing.
     */
    private Map<String,TangVideoView> groupVideoViewMap = new HashMap<>();
    /**
     * Page indicator dots, each tagged with the user id of its tile; addDotIndicator skips a user
     * id that already has a dot, and removeDotIndicator finds a dot by that tag.
     */
    private List<ImageView> dotImageViews = new ArrayList<>();

    private RelativeLayout videoEnterArea;
    private RelativeLayout deskShareEnterArea;
    private RelativeLayout videoEnterButton;
    private RelativeLayout deskShareEnterButton;

    private GroupVideoAdapter groupVideoAdapter = null;

    private RelativeLayout desktopViewRoot;

    private RelativeLayout hangupCallLayout;
    private RelativeLayout pickupCallLayout;
    private ImageView hangupButton;
    private TextView hangupText;
    private ImageView pickupButton;

    private ImageView speakerButton;
    private ImageView muteButton;
    private ImageView videoButton;
    private ImageView minimizeButton;
    private ImageView cameraSwitchButton;
    private ImageView viewAllButton;
    private ViewMode viewMode;

    private RelativeLayout topBar;

    private Button inviteButton;
    private LinearLayout bottomArea;
    private LinearLayout enterVideoDeskShareArea;
    private LinearLayout controlLayout;
    private Button audioButton;
    private TextView chatStatusText;

    private TextView muteDescText;
    private TextView speakerDescText;
    private TextView videoDescText;
    private TextView audioBtnDescText;
    private TextView videoUserNameText;
    private TextView preCallTipText;
    private ViewGroup videoUserNameContainer;


    private LinearLayout coverLayout;
    private RelativeLayout noAnswerPromptLayout;
    private RelativeLayout networkPoorPromptLayout;
    private ImageView waitingImage;
    private LinearLayout audioSingleUserLayout;

    /**
     * True after hideBottomPanel. While it is set, onClick swallows button presses and a tap
     * handled by onTouch shows the panels again.
     */
    private boolean bottomPanelHidden = false;
    /**
     * Set when the view-all button leaves group video for the audio member list. While set,
     * layoutVideoGroup reuses the existing pager instead of rebuilding it, startVideo skips the
     * camera permission check, and the video entry shows the view-video text.
     */
    private boolean viewAllRequested = false;
    private DesktopFragment desktopFragment;

    private FrameLayout videoGroupLayout;
    private LinearLayout viewpagerDotsContainer;
    private TextView videoEnterText;
    private TextView userNameText;
    private FrameLayout videoP2pLayout;
    private ImageView avatarView;

    /**
     * Width-to-height ratio for video views; heights are width / 0.5625, so a 1080-pixel-wide
     * screen gets 1920-pixel-high views and the 90 dp corner view is 160 dp high.
     */
    private static float videoAspectRatio = 0.5625F;
    private AudioUserAdapter audioUserAdapter;
    private OrientationEventListener orientationListener = null;
    /**
     * Overwritten with portrait in onViewCreated; setOrientation and the orientation listener
     * compare against it to skip repeated requests and to choose which degree ranges apply.
     */
    private int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    private SurfaceView surfaceView = null;
    /**
     * Screen lock that is non-null only while held, so acquireWakeLock and releaseWakeLock can
     * each be called more than once.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Set by the ReConnecting state; updateCallState uses it to tell a first drop from a further
     * failed attempt.
     */
    private boolean reconnecting = false;
    /**
     * Reconnect attempts scheduled so far; once it reaches 6, the next Disconnected report while
     * reconnecting gives up and hangs up.
     */
    private int reconnectCount = 0;

    private int pendingOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * True only when newInstance registered this fragment as the manager's control listener, so
     * clearData clears the manager's listener only in that case and only once.
     */
    private boolean ownsCallListener = false;

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Seconds the panels stay up in video layouts; the tick message counts it down and
     * stopTickTimer puts it back to 5.
     */
    private int secondsUntilAutoHide = 5;

    /**
     * Seconds the no-answer prompt stays up for the originator before hideNoAnswerRunnable ends
     * the call.
     */
    private int noAnswerTimeoutSeconds = 30;

    /**
     * Seconds left before the no-answer action. updateCallState resets it to 30 (60 - 30) for the
     * originator, so the countdown plus the 30-second prompt end the call about 60 seconds in, and
     * to 60 for a recipient, who is hung up directly.
     */
    private int waitSecondsLeft = ( 60 - noAnswerTimeoutSeconds);

    private Animation loadingAnimation;
    private RelativeLayout audioContentLayout;

    /**
     * Starts as voice; initData replaces it with the extra_voip_type argument, and updateCallState
     * uses it to choose the invitation tip and whether to start video once connected.
     */
    private VoipType mVoipType = VoipType.VOICE;

    /**
     * Posted when the originator's wait runs out; hides the prompt and hangs up.
     * hideNoAnswerPrompt removes it again, so a call answered while the prompt is up is not ended.
     */
    private Runnable hideNoAnswerRunnable = new Runnable() {
        @Override
        public void run() {
            noAnswerPromptLayout.setVisibility(View.GONE);
            endCallOnTimeout();
        }
    };

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; the Timer tasks only post messages here, keeping view work off the Timer
     * thread. Message 1 is the auto-hide tick and message 2 the no-answer tick.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With 5 seconds and the first tick sent at once, ticks take the count from 5
                    // to 0 over about 4 seconds, and the sixth tick, about 5 seconds after the
                    // start, hides the panels and stops ticking.
                    if (secondsUntilAutoHide > 0) {
                        secondsUntilAutoHide--;
                    } else {
                        if (!bottomPanelHidden) {
                            hideBottomPanel();
                        }
                        stopTickTimer();
                    }
                    break;
                case 2:
                    if (waitSecondsLeft > 0) {
                        LogUtil.e("voip","waitting answer second left : " + waitSecondsLeft);
                        waitSecondsLeft--;
                    } else  {
                        // Only the originator sees the prompt and gets another
                        // noAnswerTimeoutSeconds before hideNoAnswerRunnable hangs up; a recipient
                        // is hung up at once.
                        if (UserType.Originator.equals(getSelfMember().getUserType())) {
                            noAnswerPromptLayout.setVisibility(View.VISIBLE);
                            mHandler.postDelayed(hideNoAnswerRunnable, noAnswerTimeoutSeconds * 1000);
                        } else {
                            endCallOnTimeout();
                        }

                        // Cancelling the task makes this branch run once per countdown.
                        stopNoAnswerTimer();
                    }
                    break;
            }
        }
    };

    /**
     * Single timer thread that runs both the tick task and the no-answer task; created in initData
     * and cancelled and nulled in clearData, after which startTickTimer schedules nothing.
     */
    private Timer mTimer;
    /**
     * True while mainVideoView is the full-size view and smallVideoView the corner overlay.
     * swapVideoViews and onVideoChanged(String, Object) flip it.
     */
    private boolean mainViewIsPrimary = true;
    /**
     * Full-size view of the one-to-one video layout, built by createFullVideoView; swapVideoViews
     * can move it into the corner.
     */
    private TangVideoView mainVideoView;
    /**
     * Corner view of the one-to-one video layout, built by createSmallVideoView when self starts
     * video while the peer already has a surface.
     */
    private TangVideoView smallVideoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_qsy, container, false);
    }

    /**
     * Wires click and touch listeners onto the views that initViews looks up, so those fields must
     * be set before this runs, then locks the activity to portrait and keeps currentOrientation in
     * step with it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindClickListeners();

        currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }



    /**
     * initData needs the arguments and the activity. The wake lock is taken here and again in
     * onResume, where acquireWakeLock skips a lock that is already held.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();

        acquireWakeLock();
    }

    @Override
    public void onResume() {
        super.onResume();

        acquireWakeLock();
    }

    /**
     * Lets the screen turn off while the call screen is not in front; onResume takes the lock
     * back.
     */
    @Override
    public void onPause() {
        super.onPause();

        releaseWakeLock();
    }

    /**
     * clearData stops the timers, closes the desktop view, turns off the orientation listener and
     * unregisters the fragment before the wake lock is released.
     */
    @Override
    public void onDestroy() {
        clearData();

        releaseWakeLock();

        super.onDestroy();
    }

    /**
     * Return from the overlay-permission settings screen that minimizeWindow opens with request
     * code 2; code 1 is handled the same way. The window opens only if the permission is now
     * granted, otherwise nothing happens, and only on Android M and later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (1 == requestCode) {
                if (Settings.canDrawOverlays(getActivity())) {
                    openCallWindow();
                }
            } else if (2 == requestCode ) {
                if (Settings.canDrawOverlays(getActivity())) {
                    openCallWindow();
                }
            }
        }
    }

    /**
     * Switches the call to its minimized window: clears CallActivity.isOpening, passes -1 to
     * onMemberCountThreshold and tells the call UI listener onMeetingStarted. minimizeWindow and
     * onActivityResult call it only once floating windows are allowed.
     */
    public void openCallWindow() {
        CallActivity.isOpening = false;
        LogUtil.e("voip", "set IsOpening");

        ConferenceCallManager.getInstance().onMemberCountThreshold(-1);
        ConferenceCallManager.getInstance().getCallUi().onMeetingStarted();
    }


    /**
     * Back minimizes the call instead of leaving it; returning true marks the press as handled.
     */
    @Override
    protected boolean onBackPressed() {
        minimizeWindow();
        return true;
    }

    /**
     * Initializes the manager with the VoIP file path from FileUtils and registers the new
     * fragment as its control listener before any view exists; ownsCallListener lets clearData
     * undo exactly this registration.
     */
    public static CallFragment newInstance(Context context) {
        CallFragment fragment = new CallFragment();

        ConferenceCallManager.getInstance().init(context, FileUtils.getInstance().getVoipPath());
        ConferenceCallManager.getInstance().setControlListener(fragment);
        fragment.ownsCallListener = true;

        return fragment;
    }

    /**
     * Starts a one-to-one call. Both pending flags are static and set before startCall:
     * speakerOnPending makes the first video layout turn the speaker on, and connectVideoPending
     * makes the Calling state enable the controls after a second and, for a video call, start
     * video. A null peer returns before anything starts.
     */
    public void onCallMemberUpdated(int event, VoipMeetingMember self, VoipMeetingMember peer) {
        if (peer == null) {
            return;
        }

        // Posted 10 ms later so the name and avatar come from the manager's peer after startCall
        // has run, rather than from the argument.
        mHandler.postDelayed(() -> {
            VoipMeetingMember p = ConferenceCallManager.getInstance().getPeerMember();
            if (p == null) {
                return;
            }

            String name = p.mShowName;
            userNameText.setText(name);

            AvatarUtil.loadUserAvatar(p, avatarView);
        }, 10L);

        speakerOnPending = true;
        connectVideoPending = true;
        ConferenceCallManager.getInstance().startCall(event, self, peer);
    }

    /**
     * Group counterpart of onCallMemberUpdated: same pending flags, title taken from the manager's
     * group after 10 ms, then startGroupCall; a null group does nothing.
     */
    public void onCallGroupUpdated(int event, VoipMeetingMember self, VoipMeetingGroup group) {
        if (group == null) {
            return;
        }

        mHandler.postDelayed(() -> {
            VoipMeetingGroup g = ConferenceCallManager.getInstance().getGroup();
            if (g == null) {
                return;
            }

            String name = g.mName;
            userNameText.setText(name);

        }, 10L);

        speakerOnPending = true;
        connectVideoPending = true;

        ConferenceCallManager.getInstance().startGroupCall(event, self, group);
    }

    public void setCallListener(MeetingListener callListener) {
        ConferenceCallManager.getInstance().setMeetingListener(callListener);
    }

    public void sendTextMessage(String text) {
        ConferenceCallManager.getInstance().onMeetingCreated(null, text);
    }

    public void addMembers(ArrayList<VoipMeetingMember> members) {
        ConferenceCallManager.getInstance().onMembersUpdated(members);
    }

    /**
     * Does nothing until the manager knows self. In host mode only the member list is redrawn;
     * otherwise the header changes only when the member is the current peer.
     */
    public void refreshMember(VoipMeetingMember member) {
        if (getSelfMember() == null) {
            return;
        }

        ConferenceCallManager.getInstance().updateMemberInfo(member);

        if (ConferenceCallManager.getInstance().isHost()) {
            if (null != audioUserAdapter) {
                audioUserAdapter.notifyDataSetChanged();
            }
        } else {
            if (getPeerMember() == null) {
                return;
            }

            if (member.mUserId.equals(getPeerMember().mUserId)) {
                userNameText.setText(member.mShowName);
                AvatarUtil.loadUserAvatar(member, avatarView);
            }
        }
    }

    /**
     * Stores the group in the manager, then shows the given member's name and avatar in the header
     * when a member is passed.
     */
    public void onGroupInfoChanged(VoipMeetingGroup group, UserHandleInfo member) {
        ConferenceCallManager.getInstance().updateGroupInfo(group);

        if (member != null) {
            userNameText.setText(member.mShowName);
            AvatarUtil.loadUserAvatar(member, avatarView);
        }
    }

    public VoipMeetingMember getSelfMember() {
        return ConferenceCallManager.getInstance().getSelfMember();
    }

    public VoipMeetingMember getPeerMember() {
        return ConferenceCallManager.getInstance().getPeerMember();
    }

    public VoipMeetingGroup getGroup() {
        return ConferenceCallManager.getInstance().getGroup();
    }

    /**
     * Returns the manager's call UI listener, which may be null; every caller in this class checks
     * for null before using it.
     */
    public MeetingListener getCallHandler() {
        return ConferenceCallManager.getInstance().getCallUi();
    }

    /**
     * Looks up the view fields used by the rest of the class. The cover starts hidden (hangUp and
     * the Ended state show it), and the member list starts hidden until layoutAudioGroup shows it.
     * initAnimations runs here because showBottomPanel and hideBottomPanel use the animations it
     * builds.
     */
    @Override
    protected void initViews(View rootView) {
        topBar = (RelativeLayout) rootView.findViewById(R.id.common_top_bar);
        minimizeButton = (ImageView) rootView.findViewById(R.id.btn_minimize_window);
        chatStatusText = (TextView) rootView.findViewById(R.id.common_chat_status);
        inviteButton = (Button) rootView.findViewById(R.id.invite_btn);
        cameraSwitchButton = (ImageView) rootView.findViewById(R.id.video_mode_camera_switch_btn);
        viewAllButton = (ImageView) rootView.findViewById(R.id.video_group_mode_viewall_btn);

        hangupCallLayout = (RelativeLayout) rootView.findViewById(R.id.rl_hangup_call);
        pickupCallLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pickup_call);
        hangupButton = (ImageView) rootView.findViewById(R.id.iv_hangup_call);
        hangupText = (TextView) rootView.findViewById(R.id.tv_hangup_call);
        pickupButton = (ImageView) rootView.findViewById(R.id.iv_pickup_call);

        bottomArea = (LinearLayout) rootView.findViewById(R.id.buttom_area);

        enterVideoDeskShareArea = (LinearLayout) rootView.findViewById(R.id.enter_video_and_deskshare_area);
        videoEnterArea = (RelativeLayout)rootView.findViewById(R.id.video_enter_area);
        videoEnterButton = (RelativeLayout)rootView.findViewById(R.id.video_enter_btn);
        videoEnterText = (TextView)rootView.findViewById(R.id.video_enter_tv);

        deskShareEnterArea = (RelativeLayout) rootView.findViewById(R.id.desk_share_enter_area);
        deskShareEnterButton = (RelativeLayout) rootView.findViewById(R.id.desk_share_enter_btn);

        desktopViewRoot = (RelativeLayout) rootView.findViewById(R.id.desktopViewRoot);

        controlLayout = (LinearLayout) rootView.findViewById(R.id.ll_control);
        muteButton = (ImageView) rootView.findViewById(R.id.btn_mute);
        speakerButton = (ImageView) rootView.findViewById(R.id.speaker_button);

        videoButton = (ImageView) rootView.findViewById(R.id.video_button);
        audioButton = (Button) rootView.findViewById(R.id.audio_btn);

        muteDescText = (TextView) rootView.findViewById(R.id.mute_checkbox_desc);
        speakerDescText = (TextView) rootView.findViewById(R.id.speaker_checkbox_desc);
        videoDescText = (TextView) rootView.findViewById(R.id.video_checkbox_desc);
        audioBtnDescText = (TextView) rootView.findViewById(R.id.audio_btn_desc);
        userNameText = (TextView)rootView.findViewById(R.id.tv_user_name);

        noAnswerPromptLayout = (RelativeLayout) rootView.findViewById(R.id.no_answer_prompt_lay);

        networkPoorPromptLayout = (RelativeLayout) rootView.findViewById(R.id.rl_network_poor_prompt);

        coverLayout = (LinearLayout) rootView.findViewById(R.id.ll_cover);
        coverLayout.setVisibility(View.GONE);

        // Rotation for the waiting image; showWaitingAnimation gives it a linear interpolator
        // before each start.
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tangsdk_rotate_loading);

        initAnimations();

        waitingImage = (ImageView) rootView.findViewById(R.id.img_waiting);

        videoP2pLayout = (FrameLayout) rootView.findViewById(R.id.video_p2p_lay);
        videoGroupLayout = (FrameLayout) rootView.findViewById(R.id.video_group_lay);
        viewpagerDotsContainer = (LinearLayout) rootView.findViewById(R.id.viewpager_dots_container);
        videoUserNameContainer = (ViewGroup)rootView.findViewById(R.id.viewpager_video_username_container);
        videoUserNameText = (TextView)rootView.findViewById(R.id.video_user_name);
        avatarView = (ImageView)rootView.findViewById(R.id.iv_avatar);
        preCallTipText = (TextView)rootView.findViewById(R.id.tv_pre_call_tip);
        audioContentLayout = (RelativeLayout) rootView.findViewById(R.id.audio_content_lay);
        audioUserListView = (ListView) rootView.findViewById(R.id.audio_user_listview);
        audioUserListView.setVisibility(View.GONE);
        audioSingleUserLayout = (LinearLayout) rootView.findViewById(R.id.audio_single_user_lay);
        audioStateIcon = (ImageView) rootView.findViewById(R.id.img_audio_state);

        replyMsgArea = (LinearLayout)rootView.findViewById(R.id.reply_msg_area);
        replyMsgButton = (ImageView)rootView.findViewById(R.id.reply_msg_btn);
        speakingLayout = (LinearLayout) rootView.findViewById(R.id.video_group_speaking_lay);
        speakingNameText = (TextView) rootView.findViewById(R.id.speaking_name_tv);
    }

    /**
     * Builds the group video pager. It adds the pager under videoGroupLayout at screen width, then
     * creates one tile and one dot per video member, self first when self video is on or pending,
     * and opens on the pending speaker's page. If the manager has no video member list it returns
     * right after adding the empty pager.
     */
    private void setupGroupViewPager() {
        if (null == groupViewPager) {
            groupViewPager = new LazyViewPager(getActivity());
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Full width, height width / videoAspectRatio, centered; for example 720 px wide gives
        // 1280 px high.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dm.widthPixels,(int)(dm.widthPixels / videoAspectRatio));
        lp.gravity = Gravity.CENTER;
        videoGroupLayout.addView(groupViewPager,lp);

        List<VoipMeetingMemberWrapData> list = ConferenceCallManager.getInstance().getVideoMembers();
        if (null == list) {
            return;
        }

        String selfUserID = getSelfMember().mUserId;
        // Self gets a tile when the video button is already on or the manager reports self video
        // as pending; in the pending case the button is switched on to match.
        boolean canAddSelfButNotAdded = videoButton.isSelected() ||  ConferenceCallManager.getInstance().isPendingSelf();
        int currentIndex = 0;
        boolean isFirst = true;
        int nIndex = 0;
        if (canAddSelfButNotAdded) {
            TangVideoView TangVideoView = createGroupVideoView(selfUserID);
            groupVideoViews.add(TangVideoView);
            groupVideoViewMap.put(selfUserID,TangVideoView);
            addDotIndicator(getSelfMember().mUserId,true);
            isFirst = false;
            if (!videoButton.isSelected()) {
                setVideoState(true);
            }
            // nIndex counts the tiles added so far, so the tile just added sits at nIndex here and
            // at nIndex - 1 in the loop below, after the increment.
            if (ConferenceCallManager.getInstance().getPendingSpeakerId().equals(selfUserID)) {
                currentIndex = nIndex;
            }
            ++nIndex;
        }

        int size = list.size();
        // Walks the video members in order, skipping self, which was handled above. Example: with
        // a self tile first, list [A, self, B] and pending speaker B, A raises nIndex to 2, self
        // is skipped, B raises it to 3, so currentIndex is 2, which is B's page.
        for (int i = 0; i < size; ++i) {
            VoipMeetingMemberWrapData m = list.get(i);
            String uid = m.getUserID();
            if (uid.equals(selfUserID)) {
                continue;
            }

            TangVideoView TangVideoView = createGroupVideoView(uid);
            groupVideoViews.add(TangVideoView);
            groupVideoViewMap.put(uid,TangVideoView);
            // Only the first dot overall is drawn selected, whether it belongs to self or to the
            // first other member.
            addDotIndicator(m.getUserEntity().mUserId,isFirst);
            if (isFirst) {
                isFirst = false;
            }
            ++nIndex;

            if (ConferenceCallManager.getInstance().getPendingSpeakerId().equals(uid)) {
                currentIndex = nIndex - 1;
            }
        }

        // The adapter is built from groupVideoViews, the same list the rest of the class indexes
        // by pager position.
        groupVideoAdapter = new GroupVideoAdapter(groupVideoViews);
        groupVideoAdapter.notifyDataSetChanged();

        groupViewPager.setAdapter(groupVideoAdapter);
        groupViewPager.setOnPageChangeListener(this);

        // The page is set only when at least one tile exists; an empty pager keeps its default.
        if (groupVideoViews.size() > 0) {
            groupViewPager.setCurrentItem(currentIndex);
        }

        // With two or more tiles in group video, the swipe hint is shown unless DensityUtils
        // reports that it was shown before.
        if (groupVideoViews.size() >= 2 && viewMode == ViewMode.VIDEO_GROUP) {
            if (!DensityUtils.hasShownHint(getActivity())) {
                DensityUtils.showHint(getActivity());
            }
        }
    }

    /**
     * Tiles share this fragment's touch handler, so a tap on video toggles the panels.
     */
    private TangVideoView createGroupVideoView(String userID) {
        TangVideoView surface = new TangVideoView(getActivity(), userID, false);
        surface.setOnTouchListener(this);
        return surface;
    }

    /**
     * Appends an 8 dp dot for a user unless a dot with that tag exists. The first dot is drawn
     * selected with no margin, later ones unselected with a 9 dp left gap. The user id goes into
     * the tag so removeDotIndicator can find the dot again.
     */
    private void addDotIndicator(String userID,boolean isFirst) {
        if (null != dotImageViews) {
            //检查userID是否重复添加.
            int nSize = dotImageViews.size();
            for (int i = 0; i < nSize; ++i) {
                ImageView imageView = dotImageViews.get(i);
                if (imageView.getTag().equals(userID)) {
                    return;
                }
            }
        }

        ImageView dotImageView = new ImageView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)DensityUtils.dp2px(getActivity(),8f), (int)DensityUtils.dp2px(getActivity(),8f));
        if (isFirst) {
            dotImageView.setImageResource(R.mipmap.tangsdk_dot_selected);
        } else {
            dotImageView.setImageResource(R.mipmap.tangsdk_dot_unselect);
            lp.leftMargin = (int)DensityUtils.dp2px(getActivity(), 9f);
        }

        dotImageView.setTag(userID);
        dotImageViews.add(dotImageView);

        viewpagerDotsContainer.addView(dotImageView,lp);
    }

    private void removeDotIndicator(String tag) {
        if (null == dotImageViews) {
            return;
        }

        // Breaks right after removing, since iterating further over a list changed inside a
        // for-each loop would throw ConcurrentModificationException.
        for (ImageView d : dotImageViews) {
            if (tag.equals(d.getTag())) {
                viewpagerDotsContainer.removeView(d);
                dotImageViews.remove(d);
                break;
            }
        }
    }

    /**
     * Builds the full-size one-to-one view for a user, first dropping any previous one through
     * releaseSurfaceView. The new surface stays out of the top layer, and an existing corner view
     * is marked again as a transparent media overlay so it keeps drawing above it. Outside host
     * mode, a click on this view swaps it back to full size when the corner view currently holds
     * that place.
     */
    private TangVideoView createFullVideoView(String userID) {
        releaseSurfaceView();

        Activity context = getActivity();
        mainVideoView = new TangVideoView(context, userID, false);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dm.widthPixels,(int)(dm.widthPixels / videoAspectRatio));
        lp.gravity = Gravity.CENTER;
        videoP2pLayout.addView(mainVideoView,lp);

        // Each SurfaceView draws in its own window layer, so view order alone does not decide
        // which video shows on top; the full view is kept below and the corner view marked as
        // media overlay.
        mainVideoView.getSurfaceView().setZOrderOnTop(false);
        if (null != smallVideoView) {
            SurfaceView sv = (SurfaceView)smallVideoView.getChildAt(0);
            if (null != sv) {
                sv.setZOrderMediaOverlay(true);
                sv.getHolder().setFormat(PixelFormat.TRANSPARENT);
            }
        }

        mainVideoView.setOnTouchListener(this);
        if (!ConferenceCallManager.getInstance().isHost()) {
            mainVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mainViewIsPrimary) {
                        swapVideoViews(mainViewIsPrimary);
                    }
                }
            });
        }
        return mainVideoView;
    }

    /**
     * Builds the corner view: 90 dp wide and 160 dp (90 / 0.5625) high, right-aligned and
     * vertically centered with a 10 dp margin, replacing any earlier corner view. A click on it
     * while the full view is primary swaps the two.
     */
    private TangVideoView createSmallVideoView(String userID) {
        releaseSmallVideoView();

        Activity context = getActivity();
        smallVideoView = new TangVideoView(context, userID, true);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) DensityUtils.dp2px(context, 90f), (int) DensityUtils.dp2px(context, 90f / videoAspectRatio));
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        lp.rightMargin = (int) DensityUtils.dp2px(getActivity(),10f);
        videoP2pLayout.addView(smallVideoView, lp);

        if (null != mainVideoView) {
            mainVideoView.getSurfaceView().setZOrderOnTop(false);
        }

        smallVideoView.getSurfaceView().setZOrderMediaOverlay(true);
        smallVideoView.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);

        smallVideoView.setOnTouchListener(this);
        smallVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainViewIsPrimary) {
                    swapVideoViews(mainViewIsPrimary);
                }
            }
        });
        return smallVideoView;
    }

    /**
     * Swaps which view is full size and which sits in the corner, given the current
     * mainViewIsPrimary. The layout params are rewritten in place, both views are removed and
     * added back with the full-size one first so the corner one sits above it, and each surface is
     * bound to its user again through bindSurface, since detaching a SurfaceView destroys its
     * surface.
     */
    private void swapVideoViews(boolean isMainPrimary) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // False: the former corner view holds the full place, so mainVideoView returns to full
        // size and the other view to the corner.
        if (!isMainPrimary) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mainVideoView.getLayoutParams();
            lp.width = dm.widthPixels;
            lp.height = (int)(dm.widthPixels / videoAspectRatio);
            lp.rightMargin = 0;
            lp.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams smallLp = (FrameLayout.LayoutParams)smallVideoView.getLayoutParams();
            smallLp.width = (int)DensityUtils.dp2px(getActivity(),90f);
            smallLp.height = (int)DensityUtils.dp2px(getActivity(),90f / videoAspectRatio );
            smallLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            smallLp.rightMargin = (int)DensityUtils.dp2px(getActivity(),10f);

            videoP2pLayout.removeAllViews();
            videoP2pLayout.addView(mainVideoView,lp);
            videoP2pLayout.addView(smallVideoView,smallLp);

            if (null != mainVideoView) {
                mainVideoView.getSurfaceView().setZOrderOnTop(false);
                String uid = mainVideoView.getBindUserID();
                ConferenceCallManager.getInstance().bindSurface(uid,mainVideoView.getSurfaceView());
            }

            smallVideoView.getSurfaceView().setZOrderMediaOverlay(true);
            smallVideoView.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
            String uid = smallVideoView.getBindUserID();
            ConferenceCallManager.getInstance().bindSurface(uid,smallVideoView.getSurfaceView());

            mainViewIsPrimary = true;
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)smallVideoView.getLayoutParams();
            lp.width = dm.widthPixels;
            lp.height = (int)(dm.widthPixels / videoAspectRatio);
            lp.rightMargin = 0;
            lp.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams bigLp = (FrameLayout.LayoutParams)mainVideoView.getLayoutParams();
            bigLp.width = (int)DensityUtils.dp2px(getActivity(),90f);
            bigLp.height = (int)DensityUtils.dp2px(getActivity(),90f / videoAspectRatio );
            bigLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            bigLp.rightMargin = (int)DensityUtils.dp2px(getActivity(),10f);

            videoP2pLayout.removeAllViews();
            videoP2pLayout.addView(smallVideoView,lp);
            videoP2pLayout.addView(mainVideoView,bigLp);

            if (null != smallVideoView) {
                smallVideoView.getSurfaceView().setZOrderOnTop(false);
                String uid = smallVideoView.getBindUserID();
                ConferenceCallManager.getInstance().bindSurface(uid,smallVideoView.getSurfaceView());
            }

            mainVideoView.getSurfaceView().setZOrderMediaOverlay(true);
            mainVideoView.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
            String uid = mainVideoView.getBindUserID();
            ConferenceCallManager.getInstance().bindSurface(uid,mainVideoView.getSurfaceView());

            mainViewIsPrimary = false;
        }
    }

    /**
     * Detaches and forgets the one-to-one full view; does nothing in host mode, where the group
     * tiles hold the video instead.
     */
    private void releaseSurfaceView() {
        if (ConferenceCallManager.getInstance().isHost()) {
            return;
        }

        if (null != mainVideoView) {
            mainVideoView.setVisibility(View.INVISIBLE);
            if (mainVideoView.getParent() != null) {
                ((ViewGroup) mainVideoView.getParent()).removeView(mainVideoView);
            }

            mainVideoView = null;
        }
    }

    /**
     * Same as releaseSurfaceView for the corner view.
     */
    private void releaseSmallVideoView() {
        if (ConferenceCallManager.getInstance().isHost()) {
            return;
        }

        if (null != smallVideoView) {
            smallVideoView.setVisibility(View.INVISIBLE);
            if (smallVideoView.getParent() != null) {
                ((ViewGroup) smallVideoView.getParent()).removeView(smallVideoView);
            }

            smallVideoView = null;
        }
    }

    /**
     * Every button routes to onClick; the two video containers route to onTouch so a tap on empty
     * video area also toggles the panels.
     */
    private void bindClickListeners() {
        minimizeButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        viewAllButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);

        hangupButton.setOnClickListener(this);
        pickupButton.setOnClickListener(this);

        videoButton.setOnClickListener(this);

        speakerButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        replyMsgButton.setOnClickListener(this);
        deskShareEnterButton.setOnClickListener(this);
        videoEnterButton.setOnClickListener(this);

        videoP2pLayout.setOnTouchListener(this);
        videoGroupLayout.setOnTouchListener(this);
    }

    /**
     * Any click first stops the auto-hide countdown and resets it to 5. While the panels are
     * hidden the click is swallowed, so a button that cannot be seen does not fire.
     */
    @Override
    public void onClick(View v) {
        stopTickTimer();

        if (bottomPanelHidden) {
            return;
        }

        int id = v.getId();

        if (R.id.btn_minimize_window == id) {
            minimizeWindow();
        }  else if (R.id.invite_btn == id) {
            // The invite button reports onMeetingLeft to the call UI listener when one is set.
            if (getCallHandler() != null) {
                getCallHandler().onMeetingLeft();
            }
        } else if (R.id.iv_hangup_call == id) {
            hangUp();
        } else if (R.id.iv_pickup_call == id) {
            pickUp();
        } else if (R.id.btn_mute == id) {
            // Mute and speaker send the opposite of the button's state to the manager without
            // changing the button; the buttons follow refreshCallState and onMuteChanged.
            ConferenceCallManager.getInstance().setUserMuted(!muteButton.isSelected());
        } else if (R.id.speaker_button == id) {
            toggleSpeaker();
        } else if (R.id.video_button == id) {
            // A second press within 1000 ms is ignored.
            if (ClickUtils.isFastClick(1000)){
                return;
            }

            PermissionManager.getInstance().request(getActivity(), new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // The button is disabled around switchVideo; when switchVideo only opens the
                    // mobile-data dialog, the button is enabled again right away.
                    setVideoEnabled(false);
                    switchVideo();
                    setVideoEnabled(true);
                }

                @Override
                public void onDenied(String failPermission) {
                    KeyboardUtil.createPermissionDialog(getContext(), failPermission).show();
                }
            });

        } else if (R.id.audio_btn == id) {
            startActivity(new Intent(getActivity(), SwitchVoiceActivity.class));
            getActivity().overridePendingTransition(R.anim.tangsdk_push_bottom_in, 0);
        } else if (R.id.video_mode_camera_switch_btn == id) {
            ConferenceCallManager.getInstance().switchCamera();
        } else if (R.id.video_group_mode_viewall_btn == id) {
            // Leaves group video for the audio member list but keeps the pager, so
            // onVideoEnterClicked can return to it.
            viewAllRequested = true;
            setViewMode(ViewMode.AUDIO_GROUP);
        } else if (R.id.reply_msg_btn == id) {
            showReplyMessageDialog();
        } else if (R.id.desk_share_enter_btn == id) {
            onDeskShareClicked();
        } else if (R.id.video_enter_btn == id) {
            onVideoEnterClicked();
        }
    }

    /**
     * Opens the minimized call window once floating windows are allowed. On ROMs flagged special
     * by either util, a missing permission only shows an alert; below Android M no check is made;
     * from M on, a missing permission sends the user to the overlay settings with request code 2,
     * and onActivityResult opens the window if it is granted there.
     */
    public void minimizeWindow() {
        if (ClientUtils.isSpecialRom() || FriendNotificationManager.isSpecialRom()) {
            if (FloatWindowUtils.hasFloatWindowPermission(getActivity())) {
                openCallWindow();
            } else {
                new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                        .setTitleText(R.string.float_windows_no_permission_alert_title)
                        .setContentText(getString(R.string.float_windows_no_permission_voip_alert_content, getString(R.string.app_name), getString(R.string.app_name)))
                        .hideCancelButton()
                        .show();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openCallWindow();
        } else {
            if (Settings.canDrawOverlays(getActivity())) {
                openCallWindow();
            } else {
                //若没有权限，提示用户去开启“显示悬浮窗”权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Asks the manager for the opposite of the speaker button's state; updateVideoButton also
     * calls it to turn the speaker on for video.
     */
    private void toggleSpeaker() {
        ConferenceCallManager.getInstance().setLoudSpeaker(!speakerButton.isSelected());
    }

    /**
     * Turns self video on or off according to the video button's state. Without a network only a
     * toast appears; on Wi-Fi it acts at once; otherwise it waits for the continue button of a
     * confirmation dialog, and the other button does nothing.
     */
    private void switchVideo() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_network_invalid_prompt), Toast.LENGTH_SHORT).show();
            return;
        }

        if (NetworkUtil.isWifiConnected(getActivity())) {
            if (videoButton.isSelected()) {
                stopVideo();
            } else {
                startVideo();
            }
        } else {
            DensityUtils.showConfirmDialog(getString(R.string.tangsdk_prompt_text),
                    getString(R.string.tangsdk_not_wifi_prompt),
                    getString(R.string.tangsdk_continue_btn_text),
                    null,
                    getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (videoButton.isSelected()) {
                                stopVideo();
                            } else {
                                startVideo();
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    },
                    true);
        }
    }

    /**
     * Same network gate as switchVideo, placed in front of showDeskShare.
     */
    private void onDeskShareClicked() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_network_invalid_prompt), Toast.LENGTH_SHORT).show();
            return;
        }

        if (NetworkUtil.isWifiConnected(getActivity())) {
            showDeskShare();
        } else {
            DensityUtils.showConfirmDialog(getString(R.string.tangsdk_prompt_text),
                    getString(R.string.tangsdk_not_wifi_prompt),
                    getString(R.string.tangsdk_continue_btn_text),
                    null,
                    getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showDeskShare();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    },
                    true);
        }
    }

    /**
     * In view-all mode the video entry just returns to group video. Otherwise it begins receiving
     * video behind the same network gate as switchVideo, through group video in host mode and
     * one-to-one video otherwise.
     */
    private void onVideoEnterClicked() {
        if (viewAllRequested) {
            setViewMode(ViewMode.VIDEO_GROUP);
            viewAllRequested = false;
        } else {
            if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.tangsdk_network_invalid_prompt), Toast.LENGTH_SHORT).show();
                return;
            }

            if (NetworkUtil.isWifiConnected(getActivity())) {
                ConferenceCallManager.getInstance().beginScreenSharing();
                if (ConferenceCallManager.getInstance().isHost()) {
                    startGroupVideo();
                } else {
                    startP2pVideo();
                }
            } else {
                DensityUtils.showConfirmDialog(getString(R.string.tangsdk_prompt_text),
                        getString(R.string.tangsdk_not_wifi_prompt),
                        getString(R.string.tangsdk_continue_btn_text),
                        null,
                        getActivity(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConferenceCallManager.getInstance().beginScreenSharing();
                                if (ConferenceCallManager.getInstance().isHost()) {
                                    startGroupVideo();
                                } else {
                                    startP2pVideo();
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        },
                        true);
            }
        }
    }

    /**
     * Shows the cover over the screen and lets the manager end the call; the Ended state, when it
     * arrives, tears the screen down.
     */
    private void hangUp() {
        coverLayout.setVisibility(View.VISIBLE);
        ConferenceCallManager.getInstance().onEndCallClicked();
    }

    /**
     * Timeout path: same cover, but the manager's hangUpCall instead of the end-call button
     * action.
     */
    private void endCallOnTimeout() {
        coverLayout.setVisibility(View.VISIBLE);
        ConferenceCallManager.getInstance().hangUpCall();
    }

    /**
     * Accepts the call, then leaves the incoming-call layout for the audio layout that matches the
     * call kind.
     */
    private void pickUp() {
        ConferenceCallManager.getInstance().acceptCall();
        if (ConferenceCallManager.getInstance().isHost()) {
            setViewMode(ViewMode.AUDIO_GROUP);
        } else {
            setViewMode(ViewMode.AUDIO_P2P);
        }
    }

    /**
     * Starts one-to-one video. With no surface yet it switches to the video layout; with one
     * surface it requests self's surface; the peer's surface is requested last in every case.
     * getUserState decides full or corner from the surface count, so this order sets who gets
     * which place.
     */
    private void startP2pVideo() {
        int nCount = ConferenceCallManager.getInstance().countVideoSurfaces();
        if (0 == nCount) {
            setViewMode(ViewMode.VIDEO_P2P);
        } else if (1 == nCount) {
            ConferenceCallManager.getInstance().assignVideoSurface(getSelfMember().mUserId);
        }

        ConferenceCallManager.getInstance().assignVideoSurface(getPeerMember().mUserId);
    }

    private void startGroupVideo() {
        if (getViewMode() != ViewMode.VIDEO_GROUP) {
            setViewMode(ViewMode.VIDEO_GROUP);
        }
    }

    /**
     * Turns on self video. Without camera permission, outside view-all mode, only a toast appears.
     * In host mode it either adds a self tile as the last pager page and shows it, or switches to
     * group video, which builds the tiles; otherwise it switches to one-to-one video, requests the
     * surfaces and turns on the video button and camera switch.
     */
    private void startVideo() {
        if (!viewAllRequested && (!ConferenceCallManager.getInstance().hasCameraPermission())) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_no_camera_permission_prompt), Toast.LENGTH_SHORT).show();
            return;
        }

        ConferenceCallManager.getInstance().beginScreenSharing();


        String userId = getSelfMember().mUserId;
        if (ConferenceCallManager.getInstance().isHost()) {
            setVideoState(true);

            if (getViewMode() == ViewMode.VIDEO_GROUP && null != groupVideoAdapter) {
                TangVideoView surface = createGroupVideoView(userId);
                groupVideoViewMap.put(userId,surface);
                groupVideoAdapter.addVideoView(userId,surface);
                addDotIndicator(userId,false);
                // groupVideoViewMap.size() - 1 is the last page, where the new self tile was
                // appended; for example two remote tiles plus self gives page 2.
                groupViewPager.setCurrentItem(groupVideoViewMap.size() - 1);
                cameraSwitchButton.setVisibility(View.VISIBLE);

                // The swipe hint appears once at least two video surfaces exist, unless it was
                // shown before.
                if (ConferenceCallManager.getInstance().countVideoSurfaces() >= 2 && viewMode == ViewMode.VIDEO_GROUP) {
                    if (!DensityUtils.hasShownHint(getActivity())) {
                        DensityUtils.showHint(getActivity());
                    }
                }
            } else {
                setViewMode(ViewMode.VIDEO_GROUP);
            }
        } else {
            if (getViewMode() != ViewMode.VIDEO_P2P) {
                setViewMode(ViewMode.VIDEO_P2P);
            }

            // no video shown yet: also show the first other member that has video
            int videoCount = ConferenceCallManager.getInstance().countVideoSurfaces();
            if (videoCount == 0) {
                String lastVideoUserId = "";
                List<VoipMeetingMemberWrapData> videoList = ConferenceCallManager.getInstance().getVideoMembers();
                if (null != videoList) {
                    for (VoipMeetingMemberWrapData m : videoList) {
                        if ((null != m) && (!m.getUserEntity().mUserId.equals(getSelfMember().mUserId))) {
                            lastVideoUserId = m.getUserEntity().mUserId;
                            break;
                        }
                    }
                }

                if (lastVideoUserId.length() > 0) {
                    // Order matters to getUserState: with no surface yet this user gets
                    // the full view, and self, assigned next, gets the corner overlay.
                    ConferenceCallManager.getInstance().assignVideoSurface(lastVideoUserId);
                }
            }

            ConferenceCallManager.getInstance().assignVideoSurface(userId);

            setVideoState(true);
            cameraSwitchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns self video off. In group video the self tile and dot are removed and its surface
     * released, and once no tile is left screen sharing ends and view-all mode is cleared; in
     * one-to-one video only the surface is released. In every mode the video button goes off and
     * the camera switch is hidden.
     */
    private void stopVideo() {
        String userId = getSelfMember().mUserId;
        if (viewMode == ViewMode.VIDEO_GROUP) {
            if (null == groupVideoAdapter) {
                return;
            }

            int nIndex = groupVideoAdapter.getItemPosition(groupVideoViewMap.get(userId));
            if (nIndex >= 0) {
                removeDotIndicator(userId);
                groupVideoViewMap.remove(userId);
                groupVideoAdapter.removeVideoView(userId);
            }
            ConferenceCallManager.getInstance().releaseVideoSurface(userId,true);

            if (groupVideoViewMap.size() == 0) {
                ConferenceCallManager.getInstance().endScreenSharing();

                viewAllRequested = false;
            }
        } else if (viewMode == ViewMode.VIDEO_P2P) {
            ConferenceCallManager.getInstance().releaseVideoSurface(userId,true);
        }

        setVideoState(false);
        cameraSwitchButton.setVisibility(View.GONE);
    }

    /**
     * Manager callback asking for the SurfaceView to render a user's video into. In host mode the
     * user's tile is reused and asked for a fresh surface. Otherwise the surface count picks the
     * view: the first surface takes the full view, and later ones take it too, except self, which
     * takes the corner while the full view is primary and the peer has a surface. Remote views
     * start with their cover shown; self's surface shows at once with cover and progress bar
     * hidden.
     */
    @Override
    public Object getUserState(String userID) {
        TangVideoView surface = null;
        SurfaceView surfaceView = null;

        boolean isSelf = userID.equals(getSelfMember().mUserId);
        if (ConferenceCallManager.getInstance().isHost()) {
            surface = groupVideoViewMap.get(userID);
            surfaceView = surface.recreateSurfaceView();
            if (null != surfaceView) {
                surface.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.VISIBLE);

                if (userID.equals(getSelfMember().mUserId)) {
                    surface.getCoverView().setVisibility(View.INVISIBLE);
                }
            }
        } else {
            int nCount = ConferenceCallManager.getInstance().countVideoSurfaces();
            if (0 == nCount) {
                surface = createFullVideoView(userID);
                surfaceView = surface.getSurfaceView();
                if (!userID.equals(getSelfMember().mUserId)) {
                    surface.showCover();
                } else {
                    surfaceView.setVisibility(View.VISIBLE);
                    surface.getCoverView().setVisibility(View.INVISIBLE);
                    surface.setProgressBarVisible(View.GONE);
                }

            } else if(nCount >= 1) {
                if (isSelf && mainViewIsPrimary && ConferenceCallManager.getInstance().hasVideoSurface(getPeerMember().mUserId)) {
                    //当自己开启视频而对方视频存在时，显示自己为小窗口
                    surface = createSmallVideoView(userID);
                    surfaceView = surface.getSurfaceView();
                } else {
                    //除上述情况外，其他情况均显示用户为全屏
                    surface = createFullVideoView(userID);
                    surfaceView = surface.getSurfaceView();
                    if (!userID.equals(getSelfMember().mUserId)) {
                        surface.showCover();
                    } else {
                        surfaceView.setVisibility(View.VISIBLE);
                        surface.getCoverView().setVisibility(View.INVISIBLE);
                        surface.setProgressBarVisible(View.GONE);
                    }
                }
            }
        }

        return surfaceView;
    }

    /**
     * Manager callback when a user's video surface goes away: hides the cover, hides surface and
     * tile, then detaches the surface in host mode or the whole tile in one-to-one mode. Surfaces
     * whose parent is not a TangVideoView are ignored.
     */
    @Override
    public void onVideoChanged(String userID, Object surfaceView) {
        SurfaceView sv = (SurfaceView)surfaceView;
        if (null == sv) {
            return;
        }

        if (!(sv.getParent() instanceof TangVideoView)) {
            return;
        }

        TangVideoView surface = (TangVideoView)sv.getParent();
        if (null == surface) {
            return;
        }

        surface.hideCover();

        sv.setVisibility(View.INVISIBLE);
        surface.setVisibility(View.INVISIBLE);

        if (ConferenceCallManager.getInstance().isHost()) {
            if (sv.getParent() != null) {
                ((ViewGroup) sv.getParent()).removeView(sv);
            }
        } else {
            if (surface.getParent() != null) {
                ((ViewGroup) surface.getParent()).removeView(surface);
                // If self's video leaves while the former corner view holds the full place,
                // mainVideoView is put back alone at full size and bound again, returning the
                // layout to its primary state.
                if (!mainViewIsPrimary && userID.equals(getSelfMember().mUserId)) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mainVideoView.getLayoutParams();
                    lp.width = dm.widthPixels;
                    lp.height = (int)(dm.widthPixels / videoAspectRatio);
                    lp.rightMargin = 0;
                    lp.gravity = Gravity.CENTER;

                    videoP2pLayout.removeAllViews();
                    videoP2pLayout.addView(mainVideoView,lp);

                    mainVideoView.getSurfaceView().setZOrderOnTop(false);
                    mainViewIsPrimary = true;
                    String uid = mainVideoView.getBindUserID();
                    ConferenceCallManager.getInstance().bindSurface(uid,mainVideoView.getSurfaceView());
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets or clears the fullscreen window flag together with FLAG_LAYOUT_NO_LIMITS and stores the
     * choice under fullScreen in the default preferences; commit writes it synchronously.
     */
    private void setFullScreen(boolean fullscreen) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            prefs.edit().putBoolean("fullScreen", true).commit();
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            prefs.edit().putBoolean("fullScreen", false).commit();
        }
    }

    /**
     * Applies a requested orientation only while the desktop view is showing; otherwise it forces
     * portrait and leaves fullscreen when the activity was not portrait already. Portrait and
     * reverse portrait leave fullscreen, any other orientation enters it, and a request for the
     * current orientation does nothing.
     */
    public void setOrientation(int orientation) {
        if (!isDesktopShowing()) {
            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setFullScreen(false);
            }

            return;
        }

        if (orientation == currentOrientation) {
            return;
        }

        currentOrientation = orientation;
        getActivity().setRequestedOrientation(currentOrientation);

        if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            setFullScreen(false);
        } else {
            setFullScreen(true);
        }
    }

    /**
     * Creates the sensor listener on first use and turns it on or off. When it is created the
     * activity is set to NOSENSOR, so only this listener rotates the screen.
     */
    private void enableOrientationListener(boolean isOpen) {
        if (null == orientationListener) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Degree ranges by current orientation: 60–120 goes to reverse landscape,
                    // 240–300 to landscape, and 320 and up or 0–40 back to portrait. Readings in
                    // the gaps, and -1 for an unknown orientation, change nothing, so a slight
                    // tilt does not flip the screen back and forth. Example: in portrait, a
                    // reading of 90 selects reverse landscape.
                    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        if (orientation >= 60 && orientation <= 120) {
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } else if (orientation >= 240 && orientation <= 300) {
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        if (orientation >= 320 || (orientation >= 0 && orientation <= 40)) {
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if (orientation >= 240 && orientation <= 300) {
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        if (orientation >= 320 || (orientation >= 0 && orientation <= 40)) {
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else if (orientation >= 60 && orientation <= 120) {
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    }
                }
            };
        }

        if (isOpen) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    private void acquireWakeLock() {
        // already held since an earlier call; a second lock would never be released
        if (wakeLock != null) {
            return;
        }

        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness during the call; the tag
        // only labels the lock.
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CallFragment");
        wakeLock.acquire();
    }

    /**
     * The field is nulled afterwards so acquireWakeLock can take a new lock later.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Undoes what the fragment started: the desktop view and sensor listener, both countdowns, the
     * no-answer prompt with its pending hang-up, and the timer thread, then the listener
     * registration and the waiting animation. It runs both from onDestroy and from the Ended
     * state.
     */
    public void clearData() {
        releaseSurfaceViews();

        enableOrientationListener(false);
        stopTickTimer();
        stopNoAnswerTimer();
        hideNoAnswerPrompt();
        // Cancelling the Timer ends its thread, purge drops the cancelled tasks, and the null
        // makes startTickTimer schedule nothing afterwards.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        tickTask = null;
        waitAnswerTask = null;

        // Only unregisters when newInstance registered this fragment, and clears the flag so it
        // happens once.
        if (ownsCallListener) {
            ConferenceCallManager.getInstance().setControlListener(null);
            ownsCallListener = false;
        }
        hideWaitingAnimation();
    }

    /**
     * Lists the call UI's participant names plus a final cancel entry. Choosing cancel closes the
     * dialog; choosing entry i passes i to onMeetingErrorCode, hangs up and closes the dialog.
     * Nothing is shown when the listener or its name list is null.
     */
    private void showReplyMessageDialog() {
        MeetingListener callUi = getCallHandler();
        if (null == callUi) {
            return;
        }

        ArrayList<String> messages = new ArrayList<>();
        ArrayList<String> m = callUi.getParticipantNames();
        if (null == m) {
            return;
        }
        messages.addAll(m);
        messages.add(getString(R.string.tangsdk_cancel_btn_title));

        if (messages.isEmpty()) {
            Log.e("CallFragment","messages is null");
            return;
        }

        DensityUtils.showListDialog(null,
                messages,
                getActivity(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == messages.size() - 1) {
                            dialog.dismiss();
                        } else {
                            MeetingListener cHandler = getCallHandler();
                            if (null != cHandler) {
                                cHandler.onMeetingErrorCode(which);
                                hangUp();
                                dialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * The same loaded animation object is restarted on each call.
     */
    private void showWaitingAnimation() {
        waitingImage.setVisibility(View.VISIBLE);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);

        waitingImage.startAnimation(loadingAnimation);
    }

    private void hideWaitingAnimation() {
        waitingImage.setVisibility(View.INVISIBLE);
        waitingImage.clearAnimation();
    }

    /**
     * Reads the call kind from the arguments, creates the timer, then picks the first layout from
     * self's role and the call state: the originator and a recipient past Init get the audio
     * layout for the call kind, a recipient in Init gets the incoming-call layout, and a pending
     * speaker moves on to video. If the manager has no self member yet, it returns with no layout
     * and no database copy.
     */
    private void initData() {
        mVoipType = (VoipType) getArguments().getSerializable("extra_voip_type");
        // Created before any layout is set, because layoutVideoGroup and updateCallState schedule
        // tasks on it.
        mTimer = new Timer();

        VoipMeetingMember selfMember = ConferenceCallManager.getInstance().getSelfMember();
        if (null == selfMember) {
            return;
        }

        refreshCallState();

        if (selfMember.getUserType() == UserType.Originator) {
            setViewMode(ConferenceCallManager.getInstance().isHost() ? ViewMode.AUDIO_GROUP : ViewMode.AUDIO_P2P);
        } else if (selfMember.getUserType() == UserType.Recipient) {
            if (ConferenceCallManager.getInstance().getCallState() == CallState.CallState_Init) {
                setViewMode(ViewMode.RECEIVE_CALL);
            } else {
                setViewMode(ConferenceCallManager.getInstance().isHost() ? ViewMode.AUDIO_GROUP : ViewMode.AUDIO_P2P);
            }
        }

        if (ConferenceCallManager.getInstance().isHost()) {
            // A pending speaker in host mode goes straight to group video; setVideoActive(false)
            // is posted 100 ms later on the pager, and only when setupGroupViewPager created one.
            if (ConferenceCallManager.getInstance().hasPendingSpeaker()) {
                setViewMode(ViewMode.VIDEO_GROUP);

                if (null != groupViewPager) {
                    groupViewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ConferenceCallManager.getInstance().setVideoActive(false);
                        }
                    }, 100L);
                }
            } else {
                // Without video, host mode gets its member list adapter here; onShareStarted
                // creates it as well if this path was not taken.
                audioUserAdapter = new AudioUserAdapter(getActivity(), ConferenceCallManager.getInstance().getMemberWrapList());
                audioUserListView.setAdapter(audioUserAdapter);
            }
        } else {
            if (ConferenceCallManager.getInstance().hasPendingSpeaker()) {
                setViewMode(ViewMode.VIDEO_P2P);
                ConferenceCallManager.getInstance().setVideoActive(true);
            }
        }

        // Delayed 10 ms so the handler hears about the group or peer after this layout is in
        // place. onShareStarted then refreshes the lists.
        mHandler.postDelayed(() -> {
            MeetingListener cHandler = getCallHandler();
            if (cHandler != null) {
                if (ConferenceCallManager.getInstance().isHost()) {
                    if (getGroup() != null) {
                        cHandler.onMeetingGroupUpdated(getGroup());
                    }
                } else {
                    if (getPeerMember() != null) {
                        cHandler.onMemberStatusChanged(getPeerMember().mUserId, getPeerMember().mDomainId);
                    }
                }

                onShareStarted();
            }
        }, 10L);

        // Copies the bundled database off the UI thread.
        new DbInitTask().execute();
    }

    /**
     * Manager callback, moved onto the UI thread. It redraws the member list; in host mode it
     * makes sure the list adapter exists and moves a one-to-one layout to its group form,
     * releasing both one-to-one surfaces before group video. Outside host mode the peer's voice
     * icon is updated from the manager's member data.
     */
    @Override
    public void onShareStarted() {
        // Once the fragment is detached getActivity can return null, so late callbacks are
        // dropped.
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            Log.d("CallFragment","CallFragment::onUserListUpdated");

            if (null != audioUserAdapter) {
                audioUserAdapter.notifyDataSetChanged();
            }

            boolean isHost = ConferenceCallManager.getInstance().isHost();
            if (isHost) {
                if (null == audioUserAdapter) {
                    audioUserAdapter = new AudioUserAdapter(getActivity(), ConferenceCallManager.getInstance().getMemberWrapList());
                    audioUserListView.setAdapter(audioUserAdapter);
                }

                if (viewMode == ViewMode.AUDIO_P2P) {
                    setViewMode(ViewMode.AUDIO_GROUP);
                } else if (viewMode == ViewMode.VIDEO_P2P) {
                    if  (null != smallVideoView) {
                        String uid = smallVideoView.getBindUserID();
                        ConferenceCallManager.getInstance().releaseVideoSurface(uid,false);
                        smallVideoView.setVisibility(View.GONE);
                        if (smallVideoView.getParent() != null) {
                            ((ViewGroup) smallVideoView.getParent()).removeView(smallVideoView);
                        }
                    }

                    if (null != mainVideoView) {
                        String uid = mainVideoView.getBindUserID();
                        ConferenceCallManager.getInstance().releaseVideoSurface(uid,false);
                        mainVideoView.setVisibility(View.GONE);
                        if (mainVideoView.getParent() != null) {
                            ((ViewGroup) mainVideoView.getParent()).removeView(mainVideoView);
                        }
                    }

                    setViewMode(ViewMode.VIDEO_GROUP);
                }
            }

            refreshCallState();
            if (!isHost) {
                VoipMeetingMemberWrapData vm = ConferenceCallManager.getInstance().upsertMember(getPeerMember().mUserId, getPeerMember().mDomainId);
                if (null == vm) {
                    Log.e("CallFragment","mPeer data is null");
                } else {
                    updateVoiceIcon(vm.getVoiceType(), vm.isMute());
                }
            }
        });
    }

    /**
     * Shows the given text as a toast; onUserLeft reuses it for its tip.
     */
    @Override
    public void onUserJoined(String userID) {
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> ToastUtil.showToast(userID));
    }

    /**
     * Sets the controls from the manager's call state. While calling, the mute button follows
     * self's member data and is disabled for TEL voice; the setup states hide the control row and
     * invite button; any other state disables the controls.
     */
    private void refreshCallState() {
        CallState callState = ConferenceCallManager.getInstance().getCallState();
        if (callState == CallState.CallState_Calling) {
            VoipMeetingMemberWrapData vm = ConferenceCallManager.getInstance().upsertMember(getSelfMember().mUserId, getSelfMember().mDomainId);
            setMuteState(vm.isMute());
            if (vm.getVoiceType() == VoiceType.TEL) {
                setMuteEnabled(false);
            } else if (vm.getVoiceType() == VoiceType.VOIP) {
                setMuteEnabled(true);
            }

            setAudioEnabled(true);
            inviteButton.setEnabled(true);
            setSpeakerState(ConferenceCallManager.getInstance().isLoudSpeakerOn());
        } else if (callState == CallState.CallState_Idle || callState == CallState.CallState_Init ||
                callState == CallState.CallState_StartCall ||
                callState == CallState.CallState_Waiting) {
            controlLayout.setVisibility(View.GONE);
            inviteButton.setVisibility(View.INVISIBLE);
        } else {
            setControlsEnabled(false);
        }
    }

    /**
     * Mirrors the reported flag onto the speaker button only; nothing is sent back to the manager.
     */
    @Override
    public void onMuteChanged(boolean isOpen) {
        setSpeakerState(isOpen);
    }

    /**
     * The speaking bar is used only in host group video, where it shows the given id or hides for
     * an empty one; every other mode hides it.
     */
    @Override
    public void onSpeakersChanged(String userID) {
        if (viewMode == ViewMode.VIDEO_GROUP && ConferenceCallManager.getInstance().isHost()) {
            Log.d("CallFragment","CallFragment::onIsSpeakingChanged");
            if (TextUtils.isEmpty(userID)) {
                speakingLayout.setVisibility(View.GONE);
            } else {
                speakingLayout.setVisibility(View.VISIBLE);
                speakingNameText.setText(userID);
            }
        } else {
            speakingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMeetingDurationChanged(long duration) {
        updateCallDuration(duration);
    }

    /**
     * A muted user always gets the mute icon; otherwise TEL and VOIP show their icons and NONE
     * hides the icon.
     */
    private void updateVoiceIcon(VoiceType voiceType, boolean isMuted) {
        if (isMuted) {
            audioStateIcon.setVisibility(View.VISIBLE);
            audioStateIcon.setImageResource(R.mipmap.tangsdk_mute_state_icon);
            return;
        }

        if (voiceType == VoiceType.TEL) {
            audioStateIcon.setVisibility(View.VISIBLE);
            audioStateIcon.setImageResource(R.mipmap.tangsdk_tel_normal_icon);
        } else if (voiceType == VoiceType.VOIP) {
            audioStateIcon.setVisibility(View.VISIBLE);
            audioStateIcon.setImageResource(R.mipmap.tangsdk_voip_normal_icon);
        } else if (voiceType == VoiceType.NONE) {
            audioStateIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns quietly when the views have not been looked up yet.
     */
    private void setSpeakerState(boolean isSelected) {
        if(speakerButton == null){
            return;
        }

        if (isSelected) {
            speakerButton.setImageResource(R.mipmap.tangsdk_hand_free_pressed);
        } else {
            speakerButton.setImageResource(R.mipmap.tangsdk_hand_free_normal);
        }

        speakerButton.setSelected(isSelected);
    }

    private void setMuteState(boolean isSelected) {
        if (isSelected) {
            muteButton.setImageResource(R.mipmap.tangsdk_mute_button_pressed);
        } else {
            muteButton.setImageResource(R.mipmap.tangsdk_mute_button_normal);
        }

        muteButton.setSelected(isSelected);
    }

    private void setVideoState(boolean isSelected) {
        if (isSelected) {
            videoButton.setImageResource(R.mipmap.tangsdk_btn_video_switch_pressed);
        } else {
            videoButton.setImageResource(R.mipmap.tangsdk_btn_video_switch_normal);
        }

        videoButton.setSelected(isSelected);
    }

    /**
     * Disabling shows the disabled image; enabling restores the pressed or normal image from the
     * selected flag, which this method leaves unchanged.
     */
    private void setVideoEnabled(boolean enabled) {
        if (enabled) {
            if (videoButton.isSelected()) {
                videoButton.setImageResource(R.mipmap.tangsdk_btn_video_switch_pressed);
            } else {
                videoButton.setImageResource(R.mipmap.tangsdk_btn_video_switch_normal);
            }
        } else {
            videoButton.setImageResource(R.mipmap.tangsdk_btn_video_switch_disabled);
        }

        videoButton.setEnabled(enabled);
    }

    private void setSpeakerEnabled(boolean enabled) {
        if (enabled) {
            if (speakerButton.isSelected()) {
                speakerButton.setImageResource(R.mipmap.tangsdk_hand_free_pressed);
            } else {
                speakerButton.setImageResource(R.mipmap.tangsdk_hand_free_normal);
            }
        } else {
            speakerButton.setImageResource(R.mipmap.tangsdk_hand_free_disabled);
        }

        speakerButton.setEnabled(enabled);
    }

    private void setMuteEnabled(boolean enabled) {
        if (enabled) {
            if (muteButton.isSelected()) {
                muteButton.setImageResource(R.mipmap.tangsdk_mute_button_pressed);
            } else {
                muteButton.setImageResource(R.mipmap.tangsdk_mute_button_normal);
            }
        } else {
            muteButton.setImageResource(R.mipmap.tangsdk_mute_button_diabled);
        }

        muteButton.setEnabled(enabled);
    }

    private void setAudioEnabled(boolean enabled) {
        audioButton.setEnabled(enabled);
    }

    /**
     * Shows the swipe hint in group video once a surface exists. In host mode with a pager, it
     * adds a tile and dot for the user as the last page. For self it also redraws the first dot as
     * selected and requests the surface of the tile on the current page, then returns without
     * refreshing the entry areas; for other users it goes on to refreshEnterAreas.
     */
    @Override
    public void onUserMuted(String userID) {
        if (ConferenceCallManager.getInstance().countVideoSurfaces() >= 1 && viewMode == ViewMode.VIDEO_GROUP) {
            if (!DensityUtils.hasShownHint(getActivity())) {
                DensityUtils.showHint(getActivity());
            }
        }

        if (ConferenceCallManager.getInstance().isHost()) {
            if (userID.equals(getSelfMember().mUserId)) {
                if (null != groupVideoAdapter) {
                    TangVideoView surface = createGroupVideoView(userID);
                    groupVideoViewMap.put(userID,surface);
                    groupVideoAdapter.addVideoView(userID,surface);
                    addDotIndicator(userID,false);

                    ImageView firstDotImageView = dotImageViews.get(0);
                    firstDotImageView.setImageResource(R.mipmap.tangsdk_dot_selected);

                    int index = groupViewPager.getCurrentItem();
                    String userTag = groupVideoViews.get(index).getBindUserID();
                    ConferenceCallManager.getInstance().assignVideoSurface(userTag);
                }
                return;
            } else {
                if (null != groupVideoAdapter) {
                    TangVideoView surface = createGroupVideoView(userID);
                    groupVideoViewMap.put(userID,surface);
                    groupVideoAdapter.addVideoView(userID,surface);
                    addDotIndicator(userID,false);
                }
            }
        }

        refreshEnterAreas();
    }

    /**
     * Shows the video entry only in audio layouts and only when a member other than self has
     * video, and the desktop entry when the manager reports desktop sharing; the shared container
     * hides when neither applies. In view-all mode the video entry reads view video, otherwise
     * receive video.
     */
    private void refreshEnterAreas() {
        boolean withVideo = false;
        List<VoipMeetingMemberWrapData> videoList = ConferenceCallManager.getInstance().getVideoMembers();
        if (null != videoList) {
            for (VoipMeetingMemberWrapData m : videoList) {
                if ((null != m) && (!m.getUserEntity().mUserId.equals(getSelfMember().mUserId))) {
                    withVideo = true;
                    break;
                }
            }
        }

        boolean isEnterVideo = viewMode == ViewMode.AUDIO_P2P || viewMode == ViewMode.AUDIO_GROUP;
        isEnterVideo = isEnterVideo && withVideo;

        final boolean isEnterDeskShare = ConferenceCallManager.getInstance().isDesktopSharing();

        if (!isEnterVideo && !isEnterDeskShare) {
            enterVideoDeskShareArea.setVisibility(View.GONE);
        } else {
            enterVideoDeskShareArea.setVisibility(View.VISIBLE);
        }

        if (isEnterVideo) {
            videoEnterArea.setVisibility(View.VISIBLE);
            if (viewAllRequested) {
                videoEnterText.setText(getString(R.string.tangsdk_view_video_text));
            } else {
                videoEnterText.setText(getString(R.string.tangsdk_receive_video_text));
            }
        } else {
            videoEnterArea.setVisibility(View.GONE);
        }

        if (isEnterDeskShare) {
            deskShareEnterArea.setVisibility(View.VISIBLE);
            deskShareEnterButton.setVisibility(View.VISIBLE);
        } else {
            deskShareEnterArea.setVisibility(View.GONE);
            deskShareEnterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Host-mode inverse of onUserMuted: removes the user's tile and dot, and ends screen sharing
     * once no tile is left.
     */
    @Override
    public void onUserUnmuted(String userID) {
        if (ConferenceCallManager.getInstance().isHost() && null != groupVideoAdapter && null != groupViewPager) {
            int nIndex = groupVideoAdapter.getItemPosition(groupVideoViewMap.get(userID));
            if (nIndex >= 0) {
                removeDotIndicator(userID);
                groupVideoViewMap.remove(userID);
                groupVideoAdapter.removeVideoView(userID);
            }

            if (groupVideoViewMap.size() == 0) {
                ConferenceCallManager.getInstance().endScreenSharing();
            }
        }

        refreshEnterAreas();
    }

    /**
     * In host mode, drops back to the audio member list and discards the pager, adapter and tile
     * collections, so the next group video builds them fresh; otherwise returns to one-to-one
     * audio. Hidden panels are shown again.
     */
    @Override
    public void onMeetingClosed() {
        stopTickTimer();

        if (ConferenceCallManager.getInstance().isHost()) {
            viewAllRequested = false;
            setViewMode(ViewMode.AUDIO_GROUP);

            if (groupViewPager != null) {
                if (groupViewPager.getParent() != null) {
                    groupViewPager.setVisibility(View.GONE);
                    ((ViewGroup) groupViewPager.getParent()).removeView(groupViewPager);
                }

                groupViewPager = null;
            }

            if (null != groupVideoAdapter) {
                groupVideoAdapter.clear();
                groupVideoAdapter = null;
            }

            if (groupVideoViews != null) {
                groupVideoViews.clear();
            }

            if (groupVideoViewMap != null) {
                groupVideoViewMap.clear();
            }
        } else {
            setViewMode(ViewMode.AUDIO_P2P);
        }

        if (bottomPanelHidden) {
            showBottomPanel();
        }
    }

    @Override
    public void onRecordingStopped() {
    }

    @Override
    public void onAttributeChanged(String name, Object value) {
    }

    @Override
    public void onUserLeft(String tip) {
        onUserJoined(tip);
    }

    @Override
    public void onDesktopShared() {
        refreshEnterAreas();
    }

    /**
     * releaseSurfaceViews only closes the desktop viewer; the video surfaces are left as they are.
     */
    @Override
    public void onShareStopped() {
        releaseSurfaceViews();
        refreshEnterAreas();
    }

    /**
     * Forwards to the open desktop view's onMeetingCallClosed; nothing happens when none is open.
     */
    @Override
    public void onDesktopViewerStarted() {
        if (desktopFragment == null) {
            return;
        }

        desktopFragment.onMeetingCallClosed();
    }

    @Override
    public void onDesktopViewerStopped() {
        releaseSurfaceViews();
        refreshEnterAreas();
    }

    /**
     * setOrientation allows free rotation only while this returns true.
     */
    private boolean isDesktopShowing() {
        return desktopFragment != null && desktopFragment.isVisible();
    }

    /**
     * In host mode, reveals the user's tile and shows the name bar for 5 seconds; otherwise
     * reveals the full view, whichever user is named.
     */
    @Override
    public void onParticipantChanged(String userID, String remoteName) {
        if (ConferenceCallManager.getInstance().isHost()) {
            if (groupVideoViewMap.size() <= 0) {
                return;
            }
            TangVideoView surface = groupVideoViewMap.get(userID);
            if (null != surface) {
                surface.hideCover();
                // 显示对方姓名
                updateVideoUserName(userID, remoteName);
                toggleVideoNameBar(true);
            }
        } else {
            if (null != mainVideoView) {
                mainVideoView.hideCover();
            }
        }
    }

    /**
     * Shows networkPoorPromptLayout for 3000 ms.
     */
    @Override
    public void onRecordingStarted() {
        networkPoorPromptLayout.setVisibility(View.VISIBLE);
        networkPoorPromptLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                networkPoorPromptLayout.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * On failure the manager's audio is started again before the failure toast.
     */
    @Override
    public void onVideoChanged(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(getActivity(), getString(R.string.tangsdk_switch_to_phone_call_success), Toast.LENGTH_SHORT).show();
        } else {
            ConferenceCallManager.getInstance().startAudio();
            Toast.makeText(getActivity(), getString(R.string.tangsdk_switch_to_phone_call_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A disconnected phone state ends the call the same way as the hang-up button.
     */
    @Override
    public void onPhoneStateChanged(PhoneState state) {
        if (state == PhoneState.PhoneState_Disconnect) {
            hangUp();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Dots were added in page order, so dot i is highlighted for page i.
     */
    @Override
    public void onPageSelected(int position) {
        if (null == dotImageViews) {
            return;
        }

        int nSize = dotImageViews.size();
        for (int i = 0; i < nSize; ++i) {
            if (i == position) {
                dotImageViews.get(i).setImageResource(R.mipmap.tangsdk_dot_selected);
            } else {
                dotImageViews.get(i).setImageResource(R.mipmap.tangsdk_dot_unselect);
            }
        }
    }

    /**
     * Any scroll state change hides the name bar at once.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        toggleVideoNameBar(false);
    }

    /**
     * Y positions of the current gesture, used to tell a tap from a drag.
     */
    float touchDownY = 0, touchMoveY = 0;

    /**
     * Touch handler shared by video views and containers. In one-to-one video with the full view
     * primary, touches on the corner view return false untouched, so its click listener can swap
     * the views. Otherwise each touch stops the auto-hide countdown, and a release that moved less
     * than 20 px vertically and began between 85 dp and 385 dp from the view's top toggles the
     * panels. Returning isHost consumes events in host mode and lets them continue otherwise.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (ViewMode.VIDEO_P2P == viewMode ) {
            if (mainViewIsPrimary && null != smallVideoView) {
                if (v.hashCode() == smallVideoView.hashCode()) {
                    return false;
                }
            }
        }

        stopTickTimer();
        int topPosition = (int) DensityUtils.dp2px(getActivity(), 85);
        int bottomPositon = (int) DensityUtils.dp2px(getActivity(), 385);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                touchMoveY = touchDownY;
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(touchMoveY - touchDownY) < 20) {
                    if (touchDownY > topPosition &&touchDownY < bottomPositon) {
                        if (!bottomPanelHidden) {
                            hideBottomPanel();
                        } else {
                            showBottomPanel();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = event.getY();
                break;
        }
        return ConferenceCallManager.getInstance().isHost();
    }

    private ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * Stores the mode first, since the layout methods and updateVideoButton read viewMode, then
     * applies the layout, sets the camera switch from updateVideoButton's result and refreshes the
     * entry areas.
     */
    private void setViewMode(ViewMode mode) {
        viewMode = mode;

        switch (mode) {
            case AUDIO_P2P:
                layoutAudioP2p();
                break;
            case AUDIO_GROUP:
                layoutAudioGroup();
                break;
            case VIDEO_P2P:
                layoutVideoP2p();
                break;
            case VIDEO_GROUP:
                layoutVideoGroup();
                break;
            case RECEIVE_CALL:
                layoutReceiveCall();
                break;
        }

        boolean videoVisible = updateVideoButton();
        cameraSwitchButton.setVisibility(videoVisible ? View.VISIBLE : View.GONE);
        refreshEnterAreas();
    }

    /**
     * One-to-one audio: the single-user area with the waiting animation. If the peer is not known
     * yet it returns right after showing the audio area, leaving the name, pickup, hang-up and
     * group views as they were.
     */
    private void layoutAudioP2p() {
        minimizeButton.setVisibility(View.VISIBLE);
        cameraSwitchButton.setVisibility(View.GONE);
        viewAllButton.setVisibility(View.GONE);
        videoP2pLayout.setVisibility(View.GONE);

        showWaitingAnimation();
        updateCallState(ConferenceCallManager.getInstance().getCallState());
        audioContentLayout.setVisibility(View.VISIBLE);
        audioUserListView.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.VISIBLE);
        VoipMeetingMember mPeer = ConferenceCallManager.getInstance().getPeerMember();
        if (mPeer == null) {
            return;
        }
        userNameText.setText(mPeer.mShowName);
        replyMsgArea.setVisibility(View.GONE);
        pickupCallLayout.setVisibility(View.GONE);
        setHangupButton(true);
        videoGroupLayout.setVisibility(View.GONE);
        viewpagerDotsContainer.setVisibility(View.GONE);
        speakingLayout.setVisibility(View.GONE);
    }

    /**
     * Group audio: the member list takes the place of the single-user area.
     */
    private void layoutAudioGroup() {
        minimizeButton.setVisibility(View.VISIBLE);
        cameraSwitchButton.setVisibility(View.GONE);
        viewAllButton.setVisibility(View.GONE);

        updateCallState(ConferenceCallManager.getInstance().getCallState());

        audioContentLayout.setVisibility(View.VISIBLE);
        audioUserListView.setVisibility(View.VISIBLE);
        audioSingleUserLayout.setVisibility(View.GONE);
        pickupCallLayout.setVisibility(View.GONE);
        setHangupButton(true);
        audioStateIcon.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.GONE);
        waitingImage.setVisibility(View.INVISIBLE);
        videoGroupLayout.setVisibility(View.GONE);
        viewpagerDotsContainer.setVisibility(View.GONE);
        speakingLayout.setVisibility(View.GONE);
    }

    /**
     * One-to-one video shows the video container; the views inside it are added later by
     * getUserState.
     */
    private void layoutVideoP2p() {
        minimizeButton.setVisibility(View.VISIBLE);
        videoP2pLayout.setVisibility(View.VISIBLE);
        viewAllButton.setVisibility(View.GONE);

        updateCallState(ConferenceCallManager.getInstance().getCallState());

        audioContentLayout.setVisibility(View.GONE);
        audioUserListView.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.GONE);
        pickupCallLayout.setVisibility(View.GONE);
        setHangupButton(true);
        audioStateIcon.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.GONE);
        waitingImage.setVisibility(View.INVISIBLE);
        videoGroupLayout.setVisibility(View.GONE);
        viewpagerDotsContainer.setVisibility(View.GONE);
        speakingLayout.setVisibility(View.GONE);
    }

    /**
     * Group video: shows the pager area and dots, builds the pager unless returning from view-all
     * mode, and starts the auto-hide countdown.
     */
    private void layoutVideoGroup() {
        minimizeButton.setVisibility(View.VISIBLE);
        viewAllButton.setVisibility(View.VISIBLE);

        updateCallState(ConferenceCallManager.getInstance().getCallState());

        audioContentLayout.setVisibility(View.GONE);
        audioUserListView.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.GONE);
        pickupCallLayout.setVisibility(View.GONE);
        setHangupButton(true);
        audioStateIcon.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.GONE);
        waitingImage.setVisibility(View.INVISIBLE);
        videoGroupLayout.setVisibility(View.VISIBLE);
        videoP2pLayout.setVisibility(View.GONE);
        viewpagerDotsContainer.setVisibility(View.VISIBLE);
        if (!viewAllRequested) {
            setupGroupViewPager();
        }
        startTickTimer();
    }

    /**
     * Incoming call: pickup and reject buttons, reply area and waiting animation; the control row
     * and invite button stay hidden until setControlsEnabled(true) shows them.
     */
    private void layoutReceiveCall() {
        minimizeButton.setVisibility(View.GONE);
        cameraSwitchButton.setVisibility(View.GONE);
        viewAllButton.setVisibility(View.GONE);

        updateCallState(ConferenceCallManager.getInstance().getCallState());
        inviteButton.setVisibility(View.GONE);

        audioContentLayout.setVisibility(View.VISIBLE);
        audioUserListView.setVisibility(View.GONE);
        audioSingleUserLayout.setVisibility(View.VISIBLE);
        pickupCallLayout.setVisibility(View.VISIBLE);
        setHangupButton(false);
        audioStateIcon.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        replyMsgArea.setVisibility(View.VISIBLE);
        waitingImage.setVisibility(View.VISIBLE);
        videoGroupLayout.setVisibility(View.GONE);
        viewpagerDotsContainer.setVisibility(View.GONE);
        speakingLayout.setVisibility(View.GONE);

        showWaitingAnimation();
    }

    /**
     * Always shows the hang-up area. The label reads cancel while the originator's call is still
     * in Init, hang up otherwise, and reject for an incoming call.
     */
    private void setHangupButton(boolean isOn) {
        hangupCallLayout.setVisibility(View.VISIBLE);
        if (isOn) {
            if ((CallState.CallState_Init == ConferenceCallManager.getInstance().getCallState())
                    && (UserType.Originator == getSelfMember().getUserType())) {
                hangupText.setText(R.string.cancel);
            } else {
                hangupText.setText(R.string.hand_up);
            }
        } else {
            hangupText.setText(R.string.reject);
        }
    }

    /**
     * Shows the desktop view, reusing the existing viewer when it is loaded, starts it in portrait
     * and turns on sensor rotation; does nothing if the root view was not found.
     */
    private void showDeskShare() {
        if (null == desktopViewRoot) {
            return;
        }

        desktopViewRoot.setVisibility(View.VISIBLE);
        if (desktopFragment == null || !desktopFragment.isLoaded()) {
            desktopFragment = new DesktopFragment();
        }
        desktopFragment.startViewing(this, desktopViewRoot, true );
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        enableOrientationListener(true);
    }

    /**
     * Closes the desktop viewer, if one exists, then turns the sensor listener off and returns to
     * portrait; with the viewer gone, setOrientation forces portrait.
     */
    private void releaseSurfaceViews() {
        if (null == desktopFragment) {
            return;
        }

        desktopFragment.stopViewing(false);
        desktopFragment = null;

        enableOrientationListener(false);
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        desktopViewRoot.setVisibility(View.GONE);
    }

    /**
     * Manager callback moved onto the UI thread; dropped once the fragment is detached.
     */
    @Override
    public void onMeetingCallStateChanged(CallState callState) {
        if (!isAdded()) {
            return;
        }

        getActivity().runOnUiThread(() -> updateCallState(callState));
    }

    /**
     * Updates status text, timers, controls and reconnection for a call state; returns early while
     * the views or self are not ready.
     */
    private void updateCallState(CallState callState) {
        if (null == chatStatusText) {
            return;
        }

        if ((null == getSelfMember())) {
            return;
        }

        UserType role = getSelfMember().getUserType();
        boolean isHost = ConferenceCallManager.getInstance().isHost();

        Log.i("CallFragment", "callState->" + callState.name());
        switch (callState) {
            // Init: restarts the no-answer countdown, stopping any old task first so only one
            // runs, with 30 seconds for the originator and 60 for a recipient, then picks a status
            // or tip from host mode, role and call kind.
            case CallState_Init:
                if (UserType.Originator.equals(getSelfMember().getUserType())) {
                    waitSecondsLeft = (60 - noAnswerTimeoutSeconds);
                } else {
                    waitSecondsLeft = (60);
                }

                stopNoAnswerTimer();
                startNoAnswerTimer();

                if (isHost) {
                    if (UserType.Originator == role) {
                        setStatusRes(R.string.tangsdk_connecting_msg);
                    } else {
                        if (VoipType.VIDEO.equals(mVoipType)) {
                            setTipRes(R.string.voip_tip_invite_join_video_meeting);
                        } else {
                            setTipRes(R.string.voip_tip_invite_join_audio_meeting);
                        }
                    }
                } else {
                    if (UserType.Originator == role) {
                        setTipRes(R.string.voip_tip_wait_peer_accept);
                    } else {
                        if (VoipType.VIDEO.equals(mVoipType)) {
                            setTipRes(R.string.voip_tip_invite_join_video_meeting);
                        } else {
                            setTipRes(R.string.voip_tip_invite_join_audio_meeting);
                        }
                    }
                }
                Logger.error("qsy", "qsy voip init call time -> " + System.currentTimeMillis());
                break;
            case CallState_StartCall:
                setStatusRes(R.string.tangsdk_connecting_msg);
                break;
            case CallState_Waiting:
                if (UserType.Originator == role) {
                    setStatusRes(R.string.tangsdk_waitting_peer_answer);
                }
                break;

            // Connected: ends the no-answer path and enables the controls. When the pending flag
            // from call start is set, enabling waits 1000 ms and a video call also starts video
            // then. The flag is cleared so a later reconnection does not start video again, and
            // the reconnect counters reset.
            case CallState_Calling: {
                hideNoAnswerPrompt();
                stopNoAnswerTimer();

                Runnable r = null;
                if (connectVideoPending) {
                    r = new Runnable() {
                        @Override
                        public void run() {
                            setControlsEnabled(true);
                            if (VoipType.VIDEO.equals(mVoipType)) {
                                startVideo();
                            }
                        }
                    };

                    mHandler.postDelayed(r, 1000L);
                } else {
                    setControlsEnabled(true);
                }

                connectVideoPending = false;

                hideWaitingAnimation();

                reconnecting = false;
                reconnectCount = 0;

                if(UserType.Originator == role) {
                    CallReporter.onCallConnected();
                }

                Logger.error("qsy", "qsy voip connect success time -> " + System.currentTimeMillis());
            }
            break;

            // Drop: outside reconnecting, a toast appears and onReconnected runs 5 seconds later.
            // While reconnecting, each further drop schedules another try after 5 seconds until
            // reconnectCount reaches 6, then the call is hung up and the counters reset. Example:
            // a drop at count 5 schedules a try that raises it to 6, and the next drop gives up.
            case CallState_Disconnected:
                setControlsEnabled(false);
                if (!reconnecting) {
                    Toast.makeText(getActivity(), getString(R.string.tangsdk_chat_audio_reconnect_msg), Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ConferenceCallManager.getInstance().onReconnected();
                            reconnectCount++;
                        }
                    }, 5000);
                } else {
                    if (reconnectCount < 6) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ConferenceCallManager.getInstance().onReconnected();
                                reconnectCount++;
                            }
                        }, 5000);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.tangsdk_reconnect_failed), Toast.LENGTH_SHORT).show();
                        hangUp();
                        reconnecting = false;
                        reconnectCount = 0;
                    }
                }

                break;

            case CallState_ReConnecting:
                setControlsEnabled(false);
                reconnecting = true;

                break;

            // Ended: cover and closing status shown, then clearData and finish close the screen.
            case CallState_Ended:
                setControlsEnabled(false);
                coverLayout.setVisibility(View.VISIBLE);
                setStatusRes(R.string.tangsdk_call_will_soon_end);
                this.clearData();
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Enabling also reveals the control row and invite button and resets the hang-up label;
     * disabling leaves them in place but greys them out. The four button labels drop to 35% alpha
     * while disabled.
     */
    private void setControlsEnabled(boolean enabled) {
        if (enabled) {
            controlLayout.setVisibility(View.VISIBLE);
            inviteButton.setVisibility(View.VISIBLE);

            setHangupButton(true);
        }

        inviteButton.setEnabled(enabled);
        setSpeakerEnabled(enabled);
        setMuteEnabled(enabled);
        setVideoEnabled(enabled);
        setAudioEnabled(enabled);

        speakerDescText.setAlpha(enabled ? 1.0f : 0.35f);
        muteDescText.setAlpha(enabled ? 1.0f: 0.35f);
        videoDescText.setAlpha(enabled ? 1.0f : 0.35f);
        audioBtnDescText.setAlpha(enabled ? 1.0f : 0.35f);
    }

    /**
     * Returns whether the camera switch should show: only in video layouts, and only when self is
     * in the video list, self video is pending, or the current pager page is self's tile. In video
     * layouts it also turns the speaker on once for a pending call unless a wired headset is
     * plugged in. While calling, the video button's state is set to the result; in any other state
     * the button is disabled.
     */
    private boolean updateVideoButton() {
        boolean isVisible = false;

        if (viewMode == ViewMode.VIDEO_P2P || viewMode == ViewMode.VIDEO_GROUP) {
            if (speakerOnPending && !speakerButton.isSelected() && !isWiredHeadsetOn()) {
                toggleSpeaker();
                speakerOnPending = false;
            }

            isVisible = true;
            boolean hasSelf = false;
            List<VoipMeetingMemberWrapData> videoList = ConferenceCallManager.getInstance().getVideoMembers();
            if (null != videoList) {
                for (VoipMeetingMemberWrapData m : videoList) {
                    if ((null != m) && (m.getUserEntity().mUserId.equals(getSelfMember().mUserId))) {
                        hasSelf = true;
                        break;
                    }
                }
            }

            boolean inviteStarted = false;
            if (viewMode == ViewMode.VIDEO_GROUP && null != groupViewPager) {
                int nIndex = groupViewPager.getCurrentItem();
                TangVideoView targetSurface = null;
                if (nIndex >= 0 && nIndex < groupVideoViews.size()) {
                    targetSurface = groupVideoViews.get(nIndex);
                }

                if (null != targetSurface) {
                    inviteStarted = targetSurface.getBindUserID().equals(getSelfMember().mUserId);
                }
            }

            isVisible = isVisible && (hasSelf || ConferenceCallManager.getInstance().isPendingSelf() || inviteStarted);
        }

        if (ConferenceCallManager.getInstance().getCallState() == CallState.CallState_Calling) {
            setVideoState(isVisible);
        } else {
            setVideoEnabled(false);
        }
        return isVisible;
    }

    /**
     * Reports false once the fragment has no activity.
     */
    private boolean isWiredHeadsetOn() {
        if (getActivity() == null) {
            return false;
        }

        AudioManager audiomanager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        return audiomanager.isWiredHeadsetOn();
    }

    /**
     * Fade in and out over 300 ms, with fillAfter so the end alpha stays. Visibility changes only
     * when an animation ends; a finished fade-in in a video layout restarts the countdown, so the
     * panels hide again about 5 seconds later.
     */
    private void initAnimations() {
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(300L);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.VISIBLE);
                bottomArea.setVisibility(View.VISIBLE);
                if (viewMode == ViewMode.VIDEO_P2P || viewMode == ViewMode.VIDEO_GROUP)
                    startTickTimer();
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationStart(Animation animation) {
            }
        });
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(300L);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.GONE);
                // The top bar goes GONE while the bottom area becomes INVISIBLE and keeps its
                // space in the layout.
                bottomArea.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * The flag flips at once, while visibility follows 300 ms later in the animation listener.
     */
    private void showBottomPanel() {
        bottomArea.startAnimation(fadeInAnimation);
        topBar.startAnimation(fadeInAnimation);
        bottomPanelHidden = false;
    }

    private void hideBottomPanel() {
        bottomArea.startAnimation(fadeOutAnimation);
        topBar.startAnimation(fadeOutAnimation);
        bottomPanelHidden = true;
    }

    private TimerTask tickTask;
    private TimerTask waitAnswerTask;
    private ImageView audioStateIcon;
    private ListView audioUserListView;
    /**
     * Static, so shared by every instance of the fragment: set when a call starts, and cleared by
     * the Calling state and by updateVideoButton.
     */
    private static boolean connectVideoPending = false;
    private static boolean speakerOnPending = false;
    private ImageView replyMsgButton;
    private LinearLayout replyMsgArea;
    private LinearLayout speakingLayout;
    private TextView speakingNameText;

    /**
     * Formats elapsed seconds as [h:]mm:ss, with hours only when nonzero. Example: 3725 gives
     * 1:02:05 and 65 gives 01:05.
     */
    private void updateCallDuration(long secondsElapsed) {
        long hours = secondsElapsed / 3600;
        long minutes = (secondsElapsed % 3600) / 60;
        long secondsTemp = secondsElapsed % 60;
        setStatusText(((hours > 0L) ? (hours + ":") : "") + String.format("%02d", minutes) + ":"
                + String.format("%02d", secondsTemp));
    }

    /**
     * Schedules the 1-second auto-hide tick with no initial delay; each call makes a new task, and
     * nothing is scheduled once clearData has nulled the timer.
     */
    private void startTickTimer() {
        tickTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage(1);
                mHandler.sendMessage(message);
            }
        };

        if (null != mTimer) {
            mTimer.scheduleAtFixedRate(tickTask, 0L, 1000L);
        }
    }

    /**
     * Resets the countdown to 5 seconds even when no tick task is running.
     */
    public void stopTickTimer() {
        secondsUntilAutoHide = 5;
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
    }

    /**
     * Schedules the 1-second no-answer tick with no initial delay; updateCallState stops any old
     * task before calling it.
     */
    private void startNoAnswerTimer() {
        waitAnswerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage(2);
                mHandler.sendMessage(message);
            }
        };

        mTimer.scheduleAtFixedRate(waitAnswerTask, 0L, 1000L);
    }

    public void stopNoAnswerTimer() {
        if (waitAnswerTask != null) {
            waitAnswerTask.cancel();
            waitAnswerTask = null;
        }
    }

    /**
     * Removes the pending timeout hang-up as well as hiding the prompt, so answering while the
     * prompt is up keeps the call.
     */
    public void hideNoAnswerPrompt() {
        mHandler.removeCallbacks(hideNoAnswerRunnable);
        noAnswerPromptLayout.setVisibility(View.GONE);
    }

    /**
     * File name looked up in the app's database directory by initDatabase and isDatabaseReady.
     */
    private static final String DB_NAME = "tangsdkui.db";
    private static final int DB_VERSION = 1;

    /**
     * Copies a raw resource over the database file when the file is missing or cannot be opened
     * read-write, creating the parent directory when needed. Data moves in 1024-byte chunks,
     * try-with-resources closes all three streams, and any exception is only logged.
     */
    public void initDatabase(String dbName, int dbVersion, int rawId) {
        try {
            Context context = getActivity();
            String filePath = context.getDatabasePath(dbName).getAbsolutePath();
            // The parent directory is everything before the last separator of the database path.
            File dir = new File(filePath.substring(0, filePath.lastIndexOf(File.separatorChar)));
            if (!dir.exists()) {
                dir.mkdir();
            }

            File file = new File(filePath);
            // 数据库文件不存在或无法打开时，从raw资源拷贝
            if (!file.exists() || !isDatabaseReady(dbName, dbVersion)) {
                try (InputStream inputStream = context.getResources().openRawResource(rawId);
                     FileOutputStream fos = new FileOutputStream(file);
                     BufferedInputStream bis = new BufferedInputStream(inputStream)) {
                    byte[] buffer = new byte[1024];

                    int size;
                    while ((size = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, size);
                    }
                }
            } else {
                Log.i("CallFragment", "initDB->数据库文件已存在");
            }
        } catch (Exception e) {
            Log.e("CallFragment", "initDB->拷贝失败,failedReason=" + e.getMessage());
        }
    }

    /**
     * Opens the file read-write and closes it again; a SQLiteException, for example for a missing
     * file, yields false.
     */
    public boolean isDatabaseReady(String dbName, int dbVersion) {
        boolean isDatabaseReady = false;
        SQLiteDatabase db = null;

        try {
            String dbPath = getActivity().getDatabasePath(dbName).getAbsolutePath();
            Log.d("CallFragment", "checkDBReady->dbPath=" + dbPath);
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            isDatabaseReady = db != null;
        } catch (SQLiteException e) {
            //数据库还没有生成，捕获到异常
            return isDatabaseReady;
        }

        if (db != null) {
            db.close();
        }

        return isDatabaseReady;
    }

    /**
     * Showing makes the bar opaque and visible, then after 5 seconds plays the gradual-hide
     * animation and sets it GONE, skipped when the activity is gone or finishing; a bar already
     * visible is left alone and gets no new delay. Hiding clears any animation and hides the bar
     * at once.
     */
    private void toggleVideoNameBar(boolean isShow) {
        if (isShow) {
            if (videoUserNameContainer.getVisibility() != View.VISIBLE) {
                videoUserNameContainer.clearAnimation();
                videoUserNameContainer.setAlpha(1.0f);
                videoUserNameContainer.setVisibility(View.VISIBLE);
                videoUserNameContainer.postDelayed(()->{
                    if (null == videoUserNameContainer) {
                        return;
                    }

                    Activity context = getActivity();
                    if (null == context || context.isFinishing()) {
                        return;
                    }

                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.tangsdk_hide_view_gradually);
                    if (null != animation) {
                        videoUserNameContainer.setAnimation(animation);
                        videoUserNameContainer.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        } else {
            if (videoUserNameContainer.getVisibility() != View.GONE) {
                videoUserNameContainer.clearAnimation();
                videoUserNameContainer.setAlpha(0f);
                videoUserNameContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a member's display name in the video name bar, using the user id when the name is
     * empty; nothing changes when both are empty or upsertMember returns no data.
     */
    private void updateVideoUserName(String userID, String remoteName) {
        if (null == groupVideoViews || null == groupViewPager) {
            return;
        }

        VoipMeetingMemberWrapData data = ConferenceCallManager.getInstance().upsertMember(userID, remoteName);
        if (null != data) {
            String name = ((VoipMeetingMember) data.getUserEntity()).mShowName;
            if (TextUtils.isEmpty(name)) {
                name = data.getUserEntity().mUserId;
            }

            if (!TextUtils.isEmpty(name)) {
                videoUserNameText.setText(name);
            }

        }
    }

    /**
     * Tips and status share the header: setting one clears the other, so at most one of
     * chatStatusText and preCallTipText holds text.
     */
    private void setTipRes(int strId) {
        String s = getString(strId);
        setTipText(s);
    }

    private void setTipText(String text) {
        chatStatusText.setText("");
        preCallTipText.setText(text);
    }

    private void setStatusRes(int strId) {
        String str = getString(strId);
        setStatusText(str);
    }

    private void setStatusText(String text) {
        chatStatusText.setText(text);
        preCallTipText.setText("");
    }

    /**
     * Runs initDatabase on AsyncTask's background thread and returns nothing; initData starts it.
     */
    class DbInitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            initDatabase(DB_NAME, DB_VERSION, R.raw.tangsdkui);

            return null;
        }
    }

}
