/*
 * Drives one VoIP call at a time, one-to-one or group, on top of a conference SDK session. It
 * moves a call state from Init through StartCall, Waiting and Calling to Ending and Ended, and
 * reports each step to a call-screen listener and a view listener. init must run first so that a
 * session and a context exist. startCall or startGroupCall then clears all earlier state,
 * onMeetingCreated starts the conference, and SDK callbacks advance the call. A lazily built
 * member list merges the self, peer or group members with the SDK roster, and it feeds speaker,
 * video surface, phone dial-out and desktop-share tracking. Timer work is posted to a main-looper
 * handler.
 */
package com.selnotro.atwork.modules.voip.conference.control;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.VoipMeetingCallback;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.CallType;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.PhoneState;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.UserType;
import com.selnotro.atwork.infrastructure.model.voip.VoiceType;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMemberWrapData;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.ActivityStack;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipNotificationManager;
import com.selnotro.atwork.modules.voip.conference.control.engine.DesktopShareEngine;
import com.selnotro.atwork.modules.voip.conference.control.engine.TangSdkSession;
import com.selnotro.atwork.modules.voip.conference.control.engine.VoipAudioEngine;
import com.selnotro.atwork.modules.voip.conference.control.engine.VoipVideoEngine;
import com.selnotro.atwork.modules.voip.meeting.listener.MeetingControlListener;
import com.selnotro.atwork.modules.voip.meeting.listener.MeetingListener;
import com.selnotro.atwork.modules.voip.feedback.PermissionUtil;
import com.selnotro.atwork.modules.voip.feedback.TonePlayer;
import com.selnotro.atwork.modules.voip.feedback.UserNameUtil;
import com.selnotro.atwork.modules.voip.feedback.VibrationHelper;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.PhoneCallNum;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConferenceCallManager implements VoipMeetingCallback {
    /**
     * Lazily built cache of every known member wrapper. buildMemberList fills it on the first
     * getMemberWrapList call and clearData resets it to null. upsertMember, onMeetingGroupUpdated
     * and removeMemberFromList change the same list object in place, so every holder of the
     * returned list sees their edits.
     */
    private List<VoipMeetingMemberWrapData> allMembers = null;
    /**
     * Speaking subset of allMembers, in the order speakers were added. setSpeaking edits it;
     * getSpeakingNames rebuilds it from the isSpeaking flags when it is null.
     */
    private List<VoipMeetingMemberWrapData> speakingMembers = null;
    /**
     * Video-sharing subset of allMembers. getVideoMembers builds it from the isVideoShared flags
     * on first use, addVideoMember and removeVideoMember keep it in step, and releaseVideoSurfaces
     * empties it.
     */
    private List<VoipMeetingMemberWrapData> videoMembers = null;
    private VoipMeetingMember selfMember = null;
    private VoipMeetingMember peerMember = null;
    /**
     * A non-null group marks a group call: isHost returns true exactly when this is set, so every
     * host versus one-to-one branch in the class, including member lookup in updateUserData,
     * depends on it.
     */
    private VoipMeetingGroup group = null;
    /**
     * Bit mask of call kinds; it starts as audio and video combined and clearData restores that
     * value.
     */
    private int callType = CallType.CallType_Audio.value() | CallType.CallType_Video.value();
    private CallState callState = CallState.CallState_Idle;
    /**
     * Main-looper handler for UI callbacks and deferred SDK work. clearData swaps in a new
     * instance without removing runnables already queued on the old one.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Conference key handed to startConference by onMeetingCreated; it stays empty until then and
     * is emptied again by clearData.
     */
    private String dialString = "";
    /**
     * Current SDK session. It is created in init and recreated by clearData right after release,
     * so it is non-null once init has run, and most methods check isValid before using it.
     */
    private TangSdkSession tangSession;
    private MeetingListener callUi = null;
    private MeetingControlListener viewListener = null;
    private String meetingId;
    /**
     * Set by beginScreenSharing and cleared by endScreenSharing and clearData. isVideoEnabled
     * reports it, and the video add and remove handlers only rearrange surfaces while it is true.
     */
    private boolean screenSharing = false;
    /**
     * User id that onCallStateChanged picks to have its video reattached later by setVideoActive;
     * an empty string means nothing is pending.
     */
    private String activeVideoUserId = "";
    private boolean activeIsSelf = false;
    /**
     * True for a one-to-one call or after setVideoActive(true). handleVideoAdded and
     * handleVideoRemoved need it together with screenSharing before they move surfaces between
     * members.
     */
    private boolean isOneToOne = false;
    /**
     * Camera used for preview and self rendering. It starts at 1, switchCamera clamps and rotates
     * it, and startPreview, startRemoteRender and stopRender act only while it is below the
     * engine's camera count.
     */
    private int cameraIndex = 1;
    /**
     * Width and height passed to startRemoteRender when the self stream's render starts.
     */
    private int remoteWidth = 360;
    private int remoteHeight = 640;
    /**
     * Width and height applied by startRender to each remote render window after it is bound.
     */
    private int previewWidth = 360;
    private int previewHeight = 640;
    private String phoneNumber = "";
    /**
     * Dial-out state. It goes from Idle to Connecting on a dial, to Connected when
     * refreshPhoneState sees audio status 4, to Disconnect when the status falls back, and to Idle
     * on stopPhoneCall or on an audio session error while dialing.
     */
    private PhoneState phoneState = PhoneState.PhoneState_Idle;
    /**
     * Whole seconds since callStartTime, recomputed from the clock on every tick of the duration
     * timer.
     */
    private long callDuration = 0L;
    private long callStartTime = 0L;
    private Timer durationTimer = null;
    private TimerTask durationTask = null;
    private Timer ringTimer = null;
    private TimerTask ringTask = null;
    private Timer leaveTimer = null;
    private TimerTask leaveTask = null;
    private MeetingInfo mMeetingInfo;
    private VoipType mVoipType;
    private final int defaultValue = 1;
    /**
     * Caches a granted camera permission: once true, hasCameraPermission stops asking
     * PermissionUtil until clearData resets it.
     */
    private boolean cameraPermitted = false;
    /**
     * Set when the ring timeout ends the call, so the Ended transition in changeCallState skips
     * its usual tone.
     */
    private boolean callTimeout = false;
    /**
     * Set by changeCallState each time the state becomes Calling, and reset at the start of each
     * new call.
     */
    private boolean wasCalling = false;
    /**
     * Conference user id of the member now sharing a desktop; 0 means nobody is sharing, which is
     * what isDesktopSharing tests.
     */
    private long desktopShareUserId = 0L;
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ConferenceCallManager instance;
    /**
     * Context captured by init and used for the AudioManager, vibration and the access-token
     * check; it is null until init runs.
     */
    private static Context sAppContext;

    /**
     * The state starts Idle. No session is created here, so init must run before any method that
     * touches tangSession.
     */
    private ConferenceCallManager() {
        this.callState = CallState.CallState_Idle;
    }

    /**
     * Returns the one shared instance, creating it on first use.
     */
    public static ConferenceCallManager getInstance() {
        if( instance == null ) {
            instance = new ConferenceCallManager();
        }

        return instance;
    }

    /**
     * Stores the context, initialises the SDK with the user name, creates a session only if none
     * exists yet and prepares the tone player. Any exception is printed and swallowed, so a
     * failure here can leave tangSession null.
     */
    public void init(Context context, String userName) {
        try {
            sAppContext = context;
            TangSdkSession.init(context, userName);
            if( this.tangSession == null ) {
                this.tangSession = new TangSdkSession();
            }

            TonePlayer.getInstance().init(context);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a one-to-one call. clearData releases any earlier session and forgets all members,
     * then self and peer are stored and the state moves to Init, which starts a tone through
     * changeCallState. The caller alone arms the 60-second ring timeout. On the main thread the
     * call screen then hears about both members, and a caller's screen is shown as joined at once.
     */
    public void startCall(
            int callType,
            VoipMeetingMember selfMember,
            VoipMeetingMember peerMember
    ) {
        // This must come before the assignments below, because clearData sets selfMember,
        // peerMember and group to null.
        clearData();
        this.wasCalling = false;
        this.callType = callType;
        this.selfMember = selfMember;
        this.peerMember = peerMember;
        this.isOneToOne = true;
        changeCallState(CallState.CallState_Init);
        // Only the caller arms the ring timeout; a callee has no timeout of its own.
        if( selfMember.getUserType() == UserType.Originator ) {
            startRingTimeout();
        }
        // Posted so that the listener runs on the main thread; the self and peer members are read
        // when the runnable runs, not when it is posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if ( getCallUi() != null ) {
                    getCallUi().onMemberStatusChanged(getSelfMember().mUserId, getSelfMember().mDomainId );
                    getCallUi().onMemberStatusChanged(getPeerMember().mUserId, getPeerMember().mDomainId );

                    if ( getSelfMember().getUserType() == UserType.Originator) {
                        getCallUi().onMeetingJoined();
                    }
                }

            }
        });
    }

    /**
     * Group counterpart of startCall: the same reset and Init transition, but the group is stored,
     * which makes isHost true, and no ring timeout is armed.
     */
    public void startGroupCall(
            int callType,
            VoipMeetingMember selfMember,
            VoipMeetingGroup group
    ) {
        clearData();
        this.wasCalling = false;
        this.callType = callType;
        this.selfMember = selfMember;
        this.group = group;
        this.isOneToOne = false;
        changeCallState(CallState.CallState_Init);
        // The call screen receives the self member and the whole group on the main thread; only a
        // caller's screen is shown as joined straight away.
        mHandler.post(() -> {
            if (getCallUi() != null) {
                getCallUi().onMemberStatusChanged( getSelfMember().mUserId, getSelfMember().mDomainId );
                getCallUi().onMeetingGroupUpdated( getGroup() );
                if( getSelfMember().getUserType() == UserType.Originator) {
                    getCallUi().onMeetingJoined();
                }
            }
        });
    }

    public void setMeetingListener(MeetingListener callUi) {
        this.callUi = callUi;
    }

    public void setControlListener(MeetingControlListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Reports a group call. Any non-null group counts, including the two-member group that
     * getMeetingGroup creates.
     */
    @Override
    public boolean isHost() {
        return this.group != null;
    }

    public CallState getCallState() {
        return this.callState;
    }

    public VoipMeetingMember getSelfMember() {
        return this.selfMember;
    }

    public VoipMeetingMember getPeerMember() {
        return this.peerMember;
    }

    /**
     * Builds a new two-member group of self and peer, stores it as the current group and returns
     * it. After this call isHost returns true, so member lookups switch to the group path. The
     * members sit in a CopyOnWriteArrayList, so loops over them are not disturbed by later adds.
     */
    @Override
    public VoipMeetingGroup getMeetingGroup() {
        VoipMeetingGroup meetingGroup = new VoipMeetingGroup();
        meetingGroup.members = new CopyOnWriteArrayList<>();
        meetingGroup.members.add(this.getSelfMember());
        meetingGroup.members.add(this.getPeerMember());
        this.group = meetingGroup;
        return this.group;
    }

    public VoipMeetingGroup getGroup() {
        return this.group;
    }

    public MeetingListener getCallUi() {
        return this.callUi;
    }

    public MeetingControlListener getViewListener() {
        return this.viewListener;
    }

    /**
     * Handles the end-call button. Each side records the state and SDK user count before
     * endMeeting, then reports that count through notifyCallFinished if the call had got past
     * Init. Before that point the caller's screen closes one second later through onMeetingEnded,
     * while the callee's screen is unlocked instead. A self member that is neither Originator nor
     * Recipient leaves the call untouched.
     */
    public void onEndCallClicked() {
        VoipMeetingMember member = getSelfMember();
        if( member == null ) {
            return;
        }

        if( member.getUserType() == UserType.Originator) {
            CallState state = getCallState();
            // Read before endMeeting, because endMeeting moves the state to Ending or Ended and
            // may replace the session, which would change both values.
            int userCount = getOnlineUserCount();
            this.endMeeting();
            if( state != CallState.CallState_Idle
                    && state != CallState.CallState_Init ) {
                // The count reported here is the number of SDK users seen before the call was torn
                // down.
                notifyCallFinished(userCount);
            } else if( member.getUserType() == UserType.Originator) {
                // The caller's screen closes one second after the end request instead of at once.
                this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if( getCallUi() != null ) {
                            getCallUi().onMeetingEnded();
                        }

                    }
                }, 1000L);
            }
        } else if( member.getUserType() == UserType.Recipient) {
            CallState state = getCallState();
            int userCount = getOnlineUserCount();
            this.endMeeting();
            if( state != CallState.CallState_Idle
                    && state != CallState.CallState_Init ) {
                notifyCallFinished(userCount);
            } else if( getCallUi() != null ) {
                // A callee that never got past Init gets its screen unlocked instead of a finish
                // notice.
                getCallUi().onMeetingUnlocked();
            }
        }

        Logger.error("qsy", "qsy click end call time -> " + System.currentTimeMillis());
    }

    /**
     * Ends the call without the delayed UI step of onEndCallClicked. The caller's screen hears
     * onMeetingEnded first; then both sides end the meeting and report the count taken beforehand,
     * but only if the call had left Idle and Init.
     */
    public void hangUpCall() {
        VoipMeetingMember member = getSelfMember();
        if( member == null ) {
            return;
        }

        if( UserType.Originator == member.getUserType() ) {
            if( this.getCallUi() != null ) {
                this.getCallUi().onMeetingEnded();
            }

            CallState state = this.getCallState();
            int userCount = this.getOnlineUserCount();
            this.endMeeting();
            if( CallState.CallState_Idle != state
                    && CallState.CallState_Init != state ) {
                this.notifyCallFinished(userCount);
            }
        } else if( UserType.Recipient == member.getUserType() ) {
            if( this.getCallUi() != null ) {
                this.isHost();
            }

            CallState state = this.getCallState();
            int userCount = this.getOnlineUserCount();
            this.endMeeting();
            if( CallState.CallState_Idle != state
                    && CallState.CallState_Init != state ) {
                this.notifyCallFinished(userCount);
            }
        }

    }

    /**
     * Only updates the call screen to joined and locked. Nothing here touches the SDK, so the
     * conference itself still starts through onMeetingCreated.
     */
    public void acceptCall() {
        if( this.getCallUi() != null ) {
            Logger.error("qsy", "qsy click accpet call time -> " + System.currentTimeMillis());
            this.getCallUi().onMeetingJoined();
            this.getCallUi().onMeetingLocked();
        }

    }

    /**
     * Switches audio back to the app. An active dial-out is hung up, the stored number is cleared
     * and engine playback restarts. Nothing happens without a valid session or an audio engine.
     */
    public void startAudio() {
        if( !tangSession.isValid() ) {
            return;
        }

        VoipAudioEngine audioEngine = this.tangSession.getAudioEngine();
        if( audioEngine != null ) {
            // Only Connecting and Connected have a live phone leg to hang up before playback
            // restarts.
            if( this.phoneState == PhoneState.PhoneState_Connecting
                    || this.phoneState == PhoneState.PhoneState_Connected ) {
                this.stopPhoneCall();
            }

            this.phoneNumber = "";
            audioEngine.startPlayback();
        }

    }

    /**
     * Stops engine playback; ignored without a valid session or an audio engine.
     */
    public void stopAudio() {
        if( !tangSession.isValid() ) {
            return;
        }

        VoipAudioEngine audioEngine = this.tangSession.getAudioEngine();
        if( audioEngine != null ) {
            audioEngine.stopPlayback();
        }

    }

    /**
     * Closes the meeting view on the main thread once the count reaches 3; for example, 2 is
     * ignored and 3 or more closes it.
     */
    public void onMemberCountThreshold(int count) {
        if( count >= 3 ) {
            this.mHandler.post(new Runnable() {
                public void run() {
                    if( getViewListener() != null ) {
                        getViewListener().onMeetingClosed();
                    }

                }
            });
        }

    }

    /**
     * Called when the audio engine reports whether audio data is ready; only a true value can move
     * the call forward, through tryStartCall.
     */
    public void onAudioDataReady(boolean ready) {
        if( !ready ) {
            return;
        }

        this.tryStartCall();
    }

    /**
     * Reads the engine's boolean audioDataReady property into a variant; without an audio engine
     * the answer is false.
     */
    public boolean isAudioDataReady() {
        VoipAudioEngine audioEngine = this.tangSession.getAudioEngine();
        if( audioEngine == null ) {
            return false;
        } else {
            CGNetTangVariant variant = new CGNetTangVariant();
            audioEngine.getPropertyValue("audioDataReady", variant);
            return variant.getBoolVal();
        }
    }

    /**
     * Gate to the Calling state, retried from several SDK callbacks. It returns true at once if
     * the call is already Calling. From Init, StartCall or Waiting, a group call needs only ready
     * audio, while a one-to-one call also needs the peer either in the session by user id or
     * connected by phone. On success the state becomes Calling and the duration timer starts; in
     * any other state, including Ending and Ended, it returns false and changes nothing.
     */
    private boolean tryStartCall() {
        if( this.getCallState() == CallState.CallState_Calling ) {
            return true;
        } else {
            boolean audioReady = this.isAudioDataReady();
            if( this.getCallState() == CallState.CallState_Init
                    || this.getCallState() == CallState.CallState_StartCall
                    || this.getCallState() == CallState.CallState_Waiting) {
                if( !this.isHost() ) {
                    boolean peerAudioActive = this.isPeerAudioActive();
                    boolean peerInSession = this.isPeerInSession();
                    // Example: audio ready, peer absent from the roster and no connected phone leg
                    // gives false. Once the peer joins, or its phone leg reports audio status 4,
                    // the next retry succeeds.
                    if( !audioReady || !peerInSession && !peerAudioActive ) {
                        return false;
                    }

                    this.changeCallState(CallState.CallState_Calling);
                    this.startDurationTimer();
                    return true;
                } else if( audioReady ) {
                    this.changeCallState(CallState.CallState_Calling);
                    this.startDurationTimer();
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * True only when the peer has a phone number and the SDK user named after that number is
     * connected through the telephone bridge.
     */
    private boolean isPeerAudioActive() {
        if( this.peerMember != null && !TextUtils.isEmpty(this.peerMember.getPhoneNumber())) {
            if( !tangSession.isValid() ) {
                return false;
            } else {
                IGNetTangUser tangUser = this.tangSession.findUserByName(this.peerMember.getPhoneNumber());
                // audio status 4: connected through the telephone bridge
                return tangUser == null ? false : tangUser.getAudioStatus() == 4L;
            }
        } else {
            return false;
        }
    }

    /**
     * Looks the peer up by its user id, so this finds the peer's app client, not its phone leg.
     */
    private boolean isPeerInSession() {
        if( this.peerMember == null ) {
            return false;
        } else if( !tangSession.isValid() ) {
            return false;
        } else {
            IGNetTangUser tangUser = this.tangSession.findUserByName(this.peerMember.mUserId);
            return tangUser != null;
        }
    }

    /**
     * Dials a phone number for the self conference user. It needs a valid session and a non-zero
     * self id. An active dial-out is hung up and the new dial is delayed by one second; otherwise
     * app playback stops and the dial happens at once. In both cases the state becomes Connecting
     * and the call screen shows the number as the meeting name.
     */
    public void dialPhoneNumber(final String number) {
        if( !tangSession.isValid() ) {
            return;
        }

        long selfConfUserId = this.getSelfConfUserId();
        if( selfConfUserId == 0L ) {
            return;
        }

        VoipAudioEngine audioEngine = tangSession.getAudioEngine();
        if( audioEngine != null ) {
            boolean hadPhoneCall = false;
            if( this.phoneState == PhoneState.PhoneState_Connecting
                    || this.phoneState == PhoneState.PhoneState_Connected ) {
                hadPhoneCall = true;
                this.stopPhoneCall();
            } else {
                this.stopAudio();
            }

            // The delayed runnable reads this field, not the argument, so the number stored when
            // it fires is the one dialled.
            this.phoneNumber = number;
            if( hadPhoneCall ) {
                // give the previous phone call time to hang up before dialing again
                this.mHandler.postDelayed(new Runnable() {
                    public void run() {
                        PhoneCallNum callNum = new PhoneCallNum();
                        callNum.setNUserID(getSelfConfUserId());
                        callNum.setSPhoneNum(phoneNumber);
                        // The engine takes a one-element native array of numbers together with its
                        // length.
                        phoneCallNumArray callNums = new phoneCallNumArray(1);
                        callNums.setitem(0, callNum);
                        VoipAudioEngine engine = ConferenceCallManager.this.tangSession.getAudioEngine();
                        if( engine != null ) {
                            engine.dialPhone(callNums, 1);
                        }

                        phoneState = PhoneState.PhoneState_Connecting;
                        if( getCallUi() != null ) {
                            getCallUi().onMeetingNameChanged(phoneNumber);
                        }

                    }
                }, 1000L);
            } else {
                PhoneCallNum callNum = new PhoneCallNum();
                callNum.setNUserID(selfConfUserId);
                callNum.setSPhoneNum(this.phoneNumber);
                phoneCallNumArray callNums = new phoneCallNumArray(1);
                callNums.setitem(0, callNum);
                tangSession.getAudioEngine();
                audioEngine.dialPhone(callNums, 1);
                this.phoneState = PhoneState.PhoneState_Connecting;
                if( this.getCallUi() != null ) {
                    this.getCallUi().onMeetingNameChanged(this.phoneNumber);
                }
            }
        }

    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * Hangs up the self phone leg if a dial-out is active, setting phoneState to Idle before the
     * engine call. The stored number is cleared afterwards, except when the session is invalid,
     * where the method returns first.
     */
    public void stopPhoneCall() {
        if( !tangSession.isValid() ) {
            return;
        }

        // Idle and Disconnect have no live leg, so only Connecting and Connected lead to a
        // hang-up.
        if( this.phoneState != PhoneState.PhoneState_Idle
                && this.phoneState != PhoneState.PhoneState_Disconnect ) {
            this.phoneState = PhoneState.PhoneState_Idle;
            VoipAudioEngine audioEngine = tangSession.getAudioEngine();
            if( audioEngine != null ) {
                long selfConfUserId = this.getSelfConfUserId();
                intArray userIds = new intArray(1);
                userIds.setitem(0, selfConfUserId);
                audioEngine.hangUp(userIds, 1);
            }
        }

        this.phoneNumber = "";
    }

    /**
     * Handles an SDK user update. For the self user during a dial-out, the phone state is re-read
     * one second later. When the update comes from the telephone leg named by the peer's phone
     * number, tryStartCall may move a one-to-one call to Calling. The member wrapper is then
     * refreshed through onMemberUpdated.
     */
    public void onUserUpdated(IGNetTangUser tangUser) {
        if( tangUser == null ) {
            return;
        }

        if( this.getSelfConfUserId() == tangUser.getUserID()
                && ( this.phoneState == PhoneState.PhoneState_Connecting
                || this.phoneState == PhoneState.PhoneState_Connected  ) ) {
            // refreshPhoneState reads the audio status when this runnable runs, one second after
            // the update, not at the moment of the update.
            this.mHandler.postDelayed(new Runnable() {
                public void run() {
                    refreshPhoneState();
                }
            }, 1000L);
        }

        // user type 1: telephone user
        if( tangUser.getUserType() == 1L && this.peerMember != null
                && !TextUtils.isEmpty(this.peerMember.getPhoneNumber())
                && tangUser.getUserName().equals(this.peerMember.getPhoneNumber())) {
            // Only the peer's own telephone leg can complete a one-to-one call from this path.
            this.tryStartCall();
        }

        // The wrapper is keyed by the name that UserNameUtil derives from this SDK user.
        this.onMemberUpdated(UserNameUtil.nameOf(tangUser));
    }

    /**
     * Advances the dial-out state from the self SDK user's audio status. Connecting becomes
     * Connected at status 4, which is reported to the view and passed on through
     * notifyPhoneConnected. Connected becomes Disconnect once the status drops below 4. Without a
     * valid session or a self user nothing changes.
     */
    private void refreshPhoneState() {
        IGNetTangUser tangUser = null;
        if(tangSession.isValid() ){
            tangUser = this.tangSession.getUserByID(this.getSelfConfUserId());
        }

        if( tangUser == null ) {
            return;
        }

        long audioStatus = tangUser.getAudioStatus();
        if( this.phoneState == PhoneState.PhoneState_Connecting ) {
            if( audioStatus == 4L ) {
                this.phoneState = PhoneState.PhoneState_Connected;
                if( this.getViewListener() != null ) {
                    this.getViewListener().onPhoneStateChanged(this.phoneState);
                }

                this.notifyPhoneConnected(true);
            }
        } else if( this.phoneState == PhoneState.PhoneState_Connected
                && audioStatus < 4L ) {
            this.phoneState = PhoneState.PhoneState_Disconnect;
            if( this.getViewListener() != null ) {
                this.getViewListener().onPhoneStateChanged(this.phoneState);
            }
        }

    }

    /**
     * Passes the phone connection result to the view through its onVideoChanged(boolean) callback.
     */
    public void notifyPhoneConnected(boolean connected) {
        if( this.getViewListener() != null ) {
            this.getViewListener().onVideoChanged(connected);
        }

    }

    /**
     * Mutes or unmutes the self conference user in the audio engine; skipped without a valid
     * session or when the self id resolves to 0.
     */
    public void setUserMuted(boolean muted) {
        if( !tangSession.isValid() ) {
            return;
        }

        long selfConfUserId = this.getSelfConfUserId();
        if( selfConfUserId == 0L ) {
            return;
        }

        VoipAudioEngine audioEngine = tangSession.getAudioEngine();
        if( audioEngine != null ) {
            intArray userIds = new intArray(1);
            userIds.setitem(0, selfConfUserId);
            if( muted ) {
                audioEngine.mute(userIds, 1);
            } else {
                audioEngine.unmute(userIds, 1);
            }
        }

    }

    /**
     * Without a valid session the system AudioManager is switched directly and the view is
     * notified here. With a session the engine switches the speaker and this method sends no
     * notification.
     */
    public void setLoudSpeaker(boolean enabled) {
        if( !tangSession.isValid() ) {
            this.applySpeakerphone(enabled);
            this.notifyLoudSpeakerChanged(enabled);
        } else {
            VoipAudioEngine audioEngine = tangSession.getAudioEngine();
            if( audioEngine != null ) {
                if( enabled ) {
                    audioEngine.enableSpeaker();
                } else {
                    audioEngine.disableSpeaker();
                }

            }
        }
    }

    /**
     * Mirrors setLoudSpeaker: without a session it reports the system speakerphone; otherwise it
     * reads the engine's loudSpeakerStatus property, and false when no audio engine exists.
     */
    public boolean isLoudSpeakerOn() {
        if( !tangSession.isValid() ) {
            return this.isSystemSpeakerOn();
        } else {
            boolean speakerOn = false;
            VoipAudioEngine audioEngine = tangSession.getAudioEngine();
            if( audioEngine != null ) {
                CGNetTangVariant variant = new CGNetTangVariant();
                audioEngine.getPropertyValue("loudSpeakerStatus", variant);
                speakerOn = variant.getBoolVal();
            }

            return speakerOn;
        }
    }

    /**
     * Loud speaker changes reach the view through its onMuteChanged callback.
     */
    public void notifyLoudSpeakerChanged(boolean enabled) {
        if( this.getViewListener() != null ) {
            this.getViewListener().onMuteChanged(enabled);
        }

    }

    /**
     * Enabling puts the AudioManager into MODE_IN_CALL before turning the speakerphone on;
     * disabling leaves the mode as it is. Exceptions are printed and ignored, and nothing happens
     * before init has stored a context.
     */
    private void applySpeakerphone(boolean enabled) {
        if( sAppContext == null ) {
            return;
        }

        if( enabled ) {
            try {
                AudioManager audioManager = (AudioManager) sAppContext.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                AudioManager audioManager = (AudioManager) sAppContext.getSystemService(Context.AUDIO_SERVICE);
                if( audioManager != null ) {
                    audioManager.setSpeakerphoneOn(false);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns false before init or if reading the AudioManager throws.
     */
    private boolean isSystemSpeakerOn() {
        if( sAppContext == null ) {
            return false;
        } else {
            boolean speakerOn = false;
            try {
                AudioManager audioManager = (AudioManager) sAppContext.getSystemService(Context.AUDIO_SERVICE);
                speakerOn = audioManager.isSpeakerphoneOn();
            } catch(Exception e) {
                e.printStackTrace();
            }

            return speakerOn;
        }
    }

    /**
     * Returns the members whose status is Joined or NotJoined, so Left and Rejected members are
     * left out. The first call may build the wrapper list, which queries the SDK roster.
     */
    @Override
    @NonNull
    public List<VoipMeetingMember> getMeetingMembers() {
        List<VoipMeetingMemberWrapData> wrapList = this.getMemberWrapList();
        List<VoipMeetingMember> members = new ArrayList<>();

        for( VoipMeetingMemberWrapData memberData : wrapList ) {
            VoipMeetingMember member = memberData.getUserEntity();
            if( UserStatus.UserStatus_Joined.equals(member.getUserStatus())
                    || UserStatus.UserStatus_NotJoined.equals(member.getUserStatus())) {
                members.add(member);
            }
        }

        return members;
    }

    /**
     * Returns the cached list, built once through buildMemberList. The same list object comes back
     * until clearData drops it, so any edit by a caller is shared with the whole class.
     */
    @NonNull
    public List<VoipMeetingMemberWrapData> getMemberWrapList() {
        if( this.allMembers == null ) {
            this.allMembers = this.buildMemberList();
        }

        return this.allMembers;
    }

    /**
     * Inserts or refreshes the wrapper for one user id. An existing wrapper that updateUserData
     * rejects is removed from the list and null is returned; a new wrapper is appended only if
     * accepted. updateUserData rejects when there is no self member, or in a one-to-one call when
     * the id is neither self nor the existing peer.
     */
    public VoipMeetingMemberWrapData upsertMember(String userId, String domainId) {
        List<VoipMeetingMemberWrapData> wrapList = this.getMemberWrapList();
        VoipMeetingMemberWrapData memberData = this.findMember(userId, wrapList);
        if( memberData != null ) {
            if( !this.updateUserData(userId, domainId, memberData) ) {
                wrapList.remove(memberData);
                memberData = null;
            }
        } else {
            memberData = new VoipMeetingMemberWrapData();
            if( !this.updateUserData(userId, domainId, memberData) ) {
                memberData = null;
            } else {
                wrapList.add(memberData);
            }
        }

        return memberData;
    }

    /**
     * Linear search by SDK conference id. Members not found in the session carry id 0, so passing
     * 0 returns the first such member.
     */
    VoipMeetingMemberWrapData findMemberByConfUserId(long confUserId) {
        List<VoipMeetingMemberWrapData> wrapList = this.getMemberWrapList();
        if( wrapList == null ) {
            return null;
        }

        for( VoipMeetingMemberWrapData memberData : wrapList ) {
            if( memberData != null && memberData.getConfUserId() == confUserId ) {
                return memberData;
            }
        }

        return null;
    }

    /**
     * Number of users in the SDK roster, narrowed to int; 0 without a valid session.
     */
    public int getOnlineUserCount() {
        if( !tangSession.isValid() ) {
            return 0;
        } else {
            long userCount = this.tangSession.getUserCount();
            return (int)userCount;
        }
    }

    /**
     * Handles a user joining the conference. The wrapper is refreshed or added, registered as a
     * video member if it already shares video, and the view is refreshed. In a group call that is
     * already Calling the device vibrates and a tone plays. tryStartCall is then retried, and on
     * the main thread the user's app and phone legs are bridged.
     */
    public void onConfUserJoined(final String userId) {
        if( TextUtils.isEmpty(userId) ) {
            return;
        }

        // The domain id comes from MeetingManager for the current meetingId; a null wrapper means
        // the user could not be attached and the event is dropped.
        VoipMeetingMemberWrapData memberData = this.upsertMember(userId, MeetingManager.getInstance().getMemberDomainId(meetingId, userId));
        if( memberData == null ) {
            return;
        }

        if( memberData.isVideoShared() ) {
            this.addVideoMember(memberData.getConfUserId());
        }

        if( this.getViewListener() != null ) {
            this.getViewListener().onShareStarted();
        }

        if( this.getCallState() == CallState.CallState_Calling && this.isHost() && this.getOnlineUserCount() >= 1) {
            VibrationHelper.vibrate(sAppContext, 100L);
            TonePlayer.getInstance().playTone(3, 0);
        }

        this.tryStartCall();
        // Posted to the main thread; bridgeUsers returns early unless this user is the peer with a
        // phone number and both its app user and phone leg are in the roster.
        this.mHandler.post(new Runnable() {
            public void run() {
                bridgeUsers(userId);
            }
        });
    }

    /**
     * Refreshes one member from the SDK and moves it into or out of the video list to match its
     * current video-share flag. User updates and desktop-share events both come through here.
     */
    public void onMemberUpdated(final String userId) {
        if( TextUtils.isEmpty(userId) ) {
            return;
        }

        VoipMeetingMemberWrapData memberData = this.upsertMember(userId, MeetingManager.getInstance().getMemberDomainId(meetingId, userId));
        if( memberData == null ) {
            return;
        }

        if( memberData.isVideoShared() ) {
            this.addVideoMember(memberData.getConfUserId());
        } else {
            this.removeVideoMember(memberData.getConfUserId());
        }

        if( this.getViewListener() != null ) {
            this.getViewListener().onShareStarted();
        }

    }

    /**
     * Handles a user leaving. In a one-to-one call, when someone other than self leaves and at
     * most one SDK user remains, the whole meeting ends. Otherwise the leaver's video and speaking
     * entries are dropped and its wrapper stays with status Left, so the view can still show it.
     */
    public void onConfUserLeft(String userId) {
        if( TextUtils.isEmpty(userId) ) {
            return;
        }

        // in a one-to-one call the meeting ends when the other side leaves
        if( !this.isHost() && this.selfMember != null && !userId.equals(this.selfMember.mUserId)
                && this.getCallState() != CallState.CallState_Ending
                && this.getOnlineUserCount() <= 1) {
            this.endMeeting();
            // endMeeting leaves the state at Ending when the SDK accepted the request; the finish
            // notice then comes from onConfLeft or the leave timeout instead.
            if( this.getCallState() == CallState.CallState_Ended) {
                this.notifyCallFinished(0);
            }

            return;
        }

        VoipMeetingMemberWrapData memberData = this.findMember(userId, this.getMemberWrapList());
        if( memberData != null ) {
            if( memberData.isVideoShared() ) {
                this.removeVideoMember(memberData.getConfUserId());
            }

            // setSpeaking refreshes the wrapper through upsertMember, so the Left status is
            // written afterwards to stay in effect.
            this.setSpeaking(memberData.getUserID(), false);
            memberData.getUserEntity().setUserStatus(UserStatus.UserStatus_Left);
            if( this.getViewListener() != null ) {
                this.getViewListener().onShareStarted();
            }
        }

    }

    /**
     * Records a speaking change for one user. The wrapper is refreshed and flagged, then
     * speakingMembers is edited: the user is added when it starts speaking and is not listed, and
     * removed when it stops. The view gets the new names only when the list actually changed.
     */
    public void setSpeaking(String userId, boolean speaking) {
        if( TextUtils.isEmpty(userId) ) {
            return;
        }

        String domainId = MeetingManager.getInstance().getMemberDomainId(meetingId, userId);
        if( this.speakingMembers == null ) {
            this.speakingMembers = new ArrayList<>();
        }

        VoipMeetingMemberWrapData memberData = this.upsertMember(userId, domainId);
        if( memberData != null ) {
            memberData.setIsSpeaking(speaking);
            if( this.getViewListener() != null ) {
                this.getViewListener().onShareStarted();
            }
        }

        VoipMeetingMemberWrapData speakingData = null;
        for( VoipMeetingMemberWrapData item : this.speakingMembers ) {
            if( item != null && item.getUserEntity().mUserId.equals(userId)) {
                speakingData = item;
                break;
            }
        }

        boolean changed = true;
        // Example: a listed user who starts speaking again, or an unlisted user who stops, leaves
        // the list alone and changed ends false, so no callback fires.
        if( speakingData != null ) {
            if( !speaking ) {
                this.speakingMembers.remove(speakingData);
            } else {
                changed = false;
            }
        } else if( speaking && memberData != null ) {
            this.speakingMembers.add(memberData);
        } else {
            changed = false;
        }

        if( this.getViewListener() != null && changed ) {
            this.getViewListener().onSpeakersChanged(this.getSpeakingNames());
        }

    }

    /**
     * Builds a space-separated string of the current speakers' display names, in the order they
     * were added. Example: speakers whose display names are x and then y give "x y". Without a
     * valid session, or with an empty member list, the result is empty.
     */
    public String getSpeakingNames() {
        if( !tangSession.isValid() ) {
            return "";
        } else {
            List<VoipMeetingMemberWrapData> wrapList = this.getMemberWrapList();
            if( wrapList != null && wrapList.size() != 0) {
                if( this.speakingMembers == null ) {
                    this.speakingMembers = new ArrayList<>();
                    for( VoipMeetingMemberWrapData memberData : wrapList ) {
                        if( memberData != null && memberData.isSpeaking() ) {
                            this.speakingMembers.add(memberData);
                        }
                    }
                }

                String names = "";
                boolean first = true;
                for( VoipMeetingMemberWrapData memberData : this.speakingMembers ) {
                    if( memberData != null ) {
                        if( first ) {
                            names = ( (VoipMeetingMember) memberData.getUserEntity()).displayName;
                            first = false;
                        } else {
                            names = names + " ";
                            names = names + ( (VoipMeetingMember) memberData.getUserEntity()).displayName;
                        }
                    }
                }

                return names;
            } else {
                // An empty member list drops the speaker cache, so it is rebuilt from the flags
                // next time.
                this.speakingMembers = null;
                return "";
            }
        }
    }

    /**
     * Returns the shared video list, building it from the isVideoShared flags on first use. It is
     * null without a valid session or when there are no members, in which case the cache is
     * dropped too. Callers add to and remove from the returned list directly.
     */
    public List<VoipMeetingMemberWrapData> getVideoMembers() {
        if( !tangSession.isValid() ) {
            return null;
        } else {
            List<VoipMeetingMemberWrapData> wrapList = this.getMemberWrapList();
            if( wrapList != null && wrapList.size() != 0) {
                if( this.videoMembers == null ) {
                    this.videoMembers = new ArrayList<>();
                    for( VoipMeetingMemberWrapData memberData : wrapList ) {
                        if( memberData != null && memberData.isVideoShared() ) {
                            this.videoMembers.add(memberData);
                        }
                    }
                }

                return this.videoMembers;
            } else {
                this.videoMembers = null;
                return null;
            }
        }
    }

    /**
     * Marks the member with this conference id as sharing video. If it is already in the video
     * list only the flag is set; otherwise it is taken from the full list and appended, and
     * handleVideoAdded arranges surfaces. Unknown ids and a missing video list do nothing.
     */
    public void addVideoMember(long confUserId) {
        List<VoipMeetingMemberWrapData> wrapList = this.getMemberWrapList();
        if( wrapList == null ) {
            return;
        }

        List<VoipMeetingMemberWrapData> videoList = this.getVideoMembers();
        if( videoList == null ) {
            return;
        }

        VoipMeetingMemberWrapData found = null;
        boolean added = false;

        for( VoipMeetingMemberWrapData memberData : videoList ) {
            if( memberData != null && memberData.getConfUserId() == confUserId ) {
                memberData.setIsVideoShared(true);
                found = memberData;
                break;
            }
        }

        if( found == null ) {
            for( VoipMeetingMemberWrapData memberData : wrapList ) {
                if( memberData != null && memberData.getConfUserId() == confUserId ) {
                    memberData.setIsVideoShared(true);
                    videoList.add(memberData);
                    found = memberData;
                    added = true;
                    break;
                }
            }
        }

        if( found != null && added ) {
            this.handleVideoAdded(found);
        }

    }

    /**
     * Tells the view that this user's video started through onUserMuted. During a one-to-one call
     * with video on, a new remote stream gets a surface when no other remote member holds one, and
     * the self surface is assigned again after it. A self stream that shares video has its surface
     * refreshed through updateVideoSurface.
     */
    private void handleVideoAdded(VoipMeetingMemberWrapData memberData) {
        if( this.getViewListener() != null ) {
            this.getViewListener().onUserMuted(memberData.getUserEntity().mUserId);
        }

        // In every other case only the listener hears about the new stream and no surface is
        // touched.
        if( screenSharing && this.isOneToOne ) {
            if( !this.selfMember.mUserId.equals(memberData.getUserEntity().mUserId) ) {
                List<VoipMeetingMemberWrapData> videoList = this.getVideoMembers();
                if( videoList == null ) {
                    return;
                }

                VoipMeetingMemberWrapData otherData = null;
                VoipMeetingMemberWrapData selfData = null;

                for( VoipMeetingMemberWrapData item : videoList ) {
                    if( item == null ) {
                        continue;
                    }

                    if( item.getUserEntity().mUserId.equals(this.selfMember.mUserId)) {
                        selfData = item;
                    } else if( otherData == null
                            && !item.getUserEntity().mUserId.equals(memberData.getUserEntity().mUserId)
                            && item.getVideoSurface() != null) {
                        otherData = item;
                    }

                    if( selfData != null && otherData != null ) {
                        break;
                    }
                }

                // otherData stays null when no remote member besides this one holds a surface, so
                // the newcomer becomes the displayed remote stream and the self preview is rebound
                // after it.
                if( otherData == null ) {
                    this.assignVideoSurface(memberData.getUserEntity().mUserId);
                    if( selfData != null && selfData.getVideoSurface() != null ) {
                        this.assignVideoSurface(selfData.getUserEntity().mUserId);
                        return;
                    }
                }

                return;
            }

            if( memberData.isVideoShared() ) {
                this.updateVideoSurface(memberData);
            }
        }

    }

    /**
     * Removes the member with this conference id from the video list, clears its flag and lets
     * handleVideoRemoved release surfaces; unknown ids do nothing.
     */
    public void removeVideoMember(long confUserId) {
        List<VoipMeetingMemberWrapData> videoList = this.getVideoMembers();
        if( videoList == null ) {
            return;
        }

        VoipMeetingMemberWrapData found = null;
        for( VoipMeetingMemberWrapData memberData : videoList ) {
            if( memberData != null && memberData.getConfUserId() == confUserId ) {
                found = memberData;
                break;
            }
        }

        if( found != null ) {
            found.setIsVideoShared(false);
            videoList.remove(found);
            this.handleVideoRemoved(found);
        }

    }

    /**
     * Tells the view through onUserUnmuted, then, during a one-to-one call with video on,
     * reshuffles surfaces. When a remote member with a surface stops, its surface is released and
     * another remote member without one is bound; failing that the self surface is refreshed, and
     * screen sharing ends if self has none either. Nothing at all happens without a view listener.
     */
    private void handleVideoRemoved(VoipMeetingMemberWrapData memberData) {
        if( this.getViewListener() == null ) {
            return;
        }

        this.getViewListener().onUserUnmuted(memberData.getUserEntity().mUserId);
        if( screenSharing && this.isOneToOne ) {
            if( !this.selfMember.mUserId.equals(memberData.getUserEntity().mUserId) ) {
                if( memberData.getVideoSurface() != null ) {
                    List<VoipMeetingMemberWrapData> videoList = this.getVideoMembers();
                    if( videoList == null ) {
                        return;
                    }

                    VoipMeetingMemberWrapData otherData = null;
                    VoipMeetingMemberWrapData selfData = null;
                    boolean noVideoLeft = false;

                    for( VoipMeetingMemberWrapData item : videoList ) {
                        if( item == null ) {
                            continue;
                        }

                        if( item.getUserEntity().mUserId.equals(this.selfMember.mUserId)) {
                            selfData = item;
                        } else if( otherData == null
                                && !item.getUserEntity().mUserId.equals(memberData.getUserEntity().mUserId)
                                && item.getVideoSurface() == null) {
                            otherData = item;
                        }

                        if( selfData != null && otherData != null ) {
                            break;
                        }
                    }

                    // Example: self and one remote member share video and the remote stops. No
                    // other remote member is found, so the remote surface is released and the self
                    // surface is rebound through updateVideoSurface; video continues with only the
                    // preview.
                    if( otherData == null ) {
                        this.releaseSurface(memberData, false);
                        if( selfData != null && selfData.getVideoSurface() != null ) {
                            this.updateVideoSurface(selfData);
                        } else {
                            noVideoLeft = true;
                        }
                    } else {
                        this.releaseSurface(memberData, false);
                        this.updateVideoSurface(otherData);
                    }

                    if( noVideoLeft ) {
                        this.endScreenSharing();
                    }

                }
            } else {
                // When self stops, its surface is released and screen sharing ends once no member
                // holds a surface.
                if( memberData.getVideoSurface() != null ) {
                    this.releaseSurface(memberData, false);
                }

                if( this.countVideoSurfaces() == 0 ) {
                    this.endScreenSharing();
                }

            }
        }
    }

    /**
     * Tells the view 100 ms later, on the main thread, that this video member's stream is ready.
     * The user and domain ids are read now, so the callback uses the values the wrapper held at
     * this moment.
     */
    public void notifyVideoMemberReady(long confUserId) {
        List<VoipMeetingMemberWrapData> videoList = this.getVideoMembers();
        if( videoList == null ) {
            return;
        }

        VoipMeetingMemberWrapData found = null;
        for( VoipMeetingMemberWrapData memberData : videoList ) {
            if( memberData != null && memberData.getConfUserId() == confUserId ) {
                found = memberData;
                break;
            }
        }

        if( found != null ) {
            final String userId = found.getUserEntity().mUserId;
            final String domainId = found.getUserEntity().mDomainId;
            this.mHandler.postDelayed(new Runnable() {
                public void run() {
                    if( getViewListener() != null ) {
                        getViewListener().onParticipantChanged(userId, domainId);
                    }

                }
            }, 100L);
        }
    }

    public void beginScreenSharing() {
        this.screenSharing = true;
    }

    /**
     * Video counts as enabled exactly while screenSharing is set.
     */
    @Override
    public boolean isVideoEnabled() {
        return this.screenSharing;
    }

    /**
     * Releases every surface with view notifications, clears the video list, switches video off
     * and then tells the view through onRecordingStarted.
     */
    public void endScreenSharing() {
        this.releaseVideoSurfaces(true);
        this.screenSharing = false;
        if( this.getViewListener() != null ) {
            this.getViewListener().onRecordingStarted();
        }

    }

    /**
     * Releases the surfaces of all video members. Remote renders are unbound first; self is
     * handled last by stopping the preview and its own remote render. With notify set, the view
     * receives each old surface through onVideoChanged before it is dropped. The list is emptied
     * afterwards, but members keep their isVideoShared flags.
     */
    private void releaseVideoSurfaces(boolean notify) {
        if( this.videoMembers == null ) {
            return;
        }

        VoipMeetingMemberWrapData selfData = null;
        for( VoipMeetingMemberWrapData memberData : this.videoMembers ) {
            if( memberData == null || memberData.getVideoSurface() == null ) {
                continue;
            }

            // Self is skipped inside the loop so that the preview stops once, after all remote
            // renders are unbound.
            if( this.selfMember.mUserId.equals(memberData.getUserEntity().mUserId)) {
                selfData = memberData;
                continue;
            }

            this.unbindRender(memberData.getConfUserId());
            if( notify && this.getViewListener() != null ) {
                this.getViewListener().onVideoChanged(memberData.getUserEntity().mUserId, memberData.getVideoSurface());
            }

            memberData.setVideoSurface(null);
        }

        if( selfData != null && selfData.getVideoSurface() != null ) {
            this.stopPreview();
            if( notify && this.getViewListener() != null ) {
                this.getViewListener().onVideoChanged(selfData.getUserEntity().mUserId, selfData.getVideoSurface());
            }

            this.stopRender(selfData.getConfUserId());
            selfData.setVideoSurface(null);
        }

        if( this.videoMembers != null ) {
            this.videoMembers.clear();
        }
    }

    /**
     * Attaches a surface from the view to a user. A user already in the video list goes through
     * updateVideoSurface. Self, when not listed, gets a preview on the view's surface and its own
     * remote render started on the main thread, and is then added to the video list. Without a
     * view listener or a self member nothing happens, and a null surface from the view stops the
     * process.
     */
    public void assignVideoSurface(String userId) {
        if( this.getViewListener() == null
            || this.selfMember == null ) {
            return;
        }

        List<VoipMeetingMemberWrapData> videoList = this.getVideoMembers();
        VoipMeetingMemberWrapData found = null;
        if( videoList != null ) {
            for( VoipMeetingMemberWrapData memberData : videoList ) {
                if( memberData != null && memberData.getUserEntity().mUserId.equals(userId)) {
                    found = memberData;
                    break;
                }
            }
        }

        if( found == null && userId.equals(this.selfMember.mUserId)) {
            VoipMeetingMemberWrapData selfData = this.findMember(userId, this.getMemberWrapList());
            if( selfData != null ) {
                Object surface = this.getViewListener().getUserState(userId);
                if( surface == null ) {
                    return;
                }

                this.startPreview(surface);
                final long confUserId = selfData.getConfUserId();
                // The self stream's remote render starts on a later main-thread turn, after the
                // preview has been started on the surface.
                this.mHandler.post(new Runnable() {
                    public void run() {
                        startRemoteRender(confUserId);
                    }
                });
                selfData.setVideoSurface(surface);
                selfData.setIsVideoShared(true);
                videoList.add(selfData);
            }
        } else if( found != null ) {
            this.updateVideoSurface(found);
        }

    }

    /**
     * Binds the view's current surface to one member. For self the preview restarts on a newly
     * requested surface, after the old one is handed back through onVideoChanged; a first-time
     * self bind also starts its remote render. For a remote member the old render is unbound and
     * the new one bound on the main thread, or bound at once when there was no earlier surface.
     */
    private void updateVideoSurface(VoipMeetingMemberWrapData memberData) {
        if( this.getViewListener() != null && memberData != null) {
            String userId = memberData.getUserEntity().mUserId;
            Object surface;
            if( this.selfMember.mUserId.equals(userId)) {
                if( memberData.getVideoSurface() != null ) {
                    this.stopPreview();
                    if( this.getViewListener() != null ) {
                        this.getViewListener().onVideoChanged(memberData.getUserEntity().mUserId, memberData.getVideoSurface());
                    }

                    // Cleared before asking for a new surface, so a null answer leaves the member
                    // with no surface instead of the old one.
                    memberData.setVideoSurface(null);
                    surface = this.getViewListener().getUserState(userId);
                    if( surface == null ) {
                        return;
                    }

                    this.startPreview(surface);
                    memberData.setVideoSurface(surface);
                } else {
                    surface = this.getViewListener().getUserState(userId);
                    if( surface == null ) {
                        return;
                    }

                    this.startPreview(surface);
                    final long confUserId = memberData.getConfUserId();
                    this.mHandler.post(new Runnable() {
                        public void run() {
                            startRemoteRender(confUserId);
                        }
                    });
                    memberData.setVideoSurface(surface);
                }
            } else if( memberData.getVideoSurface() != null ) {
                // The old render is unbound and its surface returned to the view before the
                // replacement is requested.
                this.unbindRender(memberData.getConfUserId());
                if( this.getViewListener() != null ) {
                    this.getViewListener().onVideoChanged(memberData.getUserEntity().mUserId, memberData.getVideoSurface());
                }

                final Object newSurface = this.getViewListener().getUserState(userId);
                if( newSurface == null ) {
                    return;
                }

                final long confUserId = memberData.getConfUserId();
                this.mHandler.post(new Runnable() {
                    public void run() {
                        startRender(confUserId, newSurface);
                    }
                });
                memberData.setVideoSurface(newSurface);
            } else {
                surface = this.getViewListener().getUserState(userId);
                if( surface == null ) {
                    return;
                }

                this.startRender(memberData.getConfUserId(), surface);
                memberData.setVideoSurface(surface);
            }
        }

    }

    /**
     * Releases the surface of the member with this user id, searched in the full member list. With
     * stopRender set, a self stream, or a member with no surface, also has its remote render
     * stopped.
     */
    public void releaseVideoSurface(String userId, boolean stopRender) {
        List<VoipMeetingMemberWrapData> wrapList = this.getMemberWrapList();
        VoipMeetingMemberWrapData found = null;
        if( wrapList != null ) {
            for( VoipMeetingMemberWrapData memberData : wrapList ) {
                if( memberData != null && memberData.getUserEntity().mUserId.equals(userId)) {
                    found = memberData;
                    break;
                }
            }
        }

        if( found != null ) {
            this.releaseSurface(found, stopRender);
        }

    }

    /**
     * Releases one member's surface. Self stops the preview, plus its remote render when
     * stopRender is set; other members unbind their render. The view receives the old surface
     * before the reference is cleared.
     */
    private void releaseSurface(VoipMeetingMemberWrapData memberData, boolean stopRender) {
        if( memberData == null ) {
            return;
        }

        if( memberData.getVideoSurface() != null ) {
            if( this.selfMember.mUserId.equals(memberData.getUserEntity().mUserId)) {
                this.stopPreview();
                if( this.getViewListener() != null ) {
                    this.getViewListener().onVideoChanged(memberData.getUserEntity().mUserId, memberData.getVideoSurface());
                }

                if( stopRender ) {
                    this.stopRender(memberData.getConfUserId());
                }
            } else {
                this.unbindRender(memberData.getConfUserId());
                if( this.getViewListener() != null ) {
                    this.getViewListener().onVideoChanged(memberData.getUserEntity().mUserId, memberData.getVideoSurface());
                }
            }

            memberData.setVideoSurface(null);
        } else if( stopRender ) {
            this.stopRender(memberData.getConfUserId());
        }

    }

    /**
     * Points an existing render at a new surface through resetRenderWindow and records the
     * surface; members outside the video list are ignored.
     */
    public void bindSurface(String userId, Object surface) {
        List<VoipMeetingMemberWrapData> videoList = this.getVideoMembers();
        VoipMeetingMemberWrapData found = null;
        if( videoList != null ) {
            for( VoipMeetingMemberWrapData memberData : videoList ) {
                if( memberData != null && memberData.getUserEntity().mUserId.equals(userId)) {
                    found = memberData;
                    break;
                }
            }
        }

        if( found != null ) {
            this.resetRender(found.getConfUserId(), surface);
            found.setVideoSurface(surface);
        }

    }

    /**
     * Counts video members that currently hold a surface; 0 when there is no video list.
     */
    public int countVideoSurfaces() {
        List<VoipMeetingMemberWrapData> videoList = this.getVideoMembers();
        if( videoList == null ) {
            return 0;
        }

        int count = 0;
        for( VoipMeetingMemberWrapData memberData : videoList ) {
            if( memberData == null || memberData.getVideoSurface() == null ) {
                continue;
            }

            ++count;
        }

        return count;
    }

    /**
     * Releases the current video surfaces and remembers which stream setVideoActive should
     * restore. The first remote member holding a surface is chosen, other remote surfaces are
     * released, and self is flagged as well. With no remote surface, self alone is chosen. The int
     * argument is not read.
     */
    @Override
    public void onCallStateChanged(int value) {
        this.activeVideoUserId = "";
        this.activeIsSelf = false;
        // Nothing is remembered when video is off or no member holds a surface; both fields stay
        // cleared.
        if( this.isVideoEnabled() && this.countVideoSurfaces() != 0 ) {
            VoipMeetingMemberWrapData otherData = null;
            VoipMeetingMemberWrapData selfData = null;

            for( VoipMeetingMemberWrapData memberData : this.getVideoMembers() ) {
                if( memberData == null ) {
                    continue;
                }

                // Self is noted but not released inside the loop; remote members after the first
                // one holding a surface are released here.
                if( memberData.isMySelf() ) {
                    selfData = memberData;
                } else if( otherData == null && memberData.getVideoSurface() != null ) {
                    otherData = memberData;
                } else if( memberData.getVideoSurface() != null ) {
                    this.releaseSurface(memberData, false);
                }
            }

            if( otherData != null && otherData.getVideoSurface() != null ) {
                if( selfData != null ) {
                    if( selfData.getVideoSurface() != null ) {
                        this.releaseSurface(selfData, false);
                    }

                    this.activeIsSelf = true;
                }

                this.releaseSurface(otherData, false);
                this.activeVideoUserId = otherData.getUserEntity().mUserId;
            } else if( selfData != null ) {
                if( selfData.getVideoSurface() != null ) {
                    this.releaseSurface(selfData, false);
                }

                this.activeVideoUserId = selfData.getUserEntity().mUserId;
                this.activeIsSelf = true;
            }
        }
    }

    /**
     * A pending choice exists whenever onCallStateChanged stored a non-empty user id.
     */
    public boolean hasPendingSpeaker() {
        return this.activeVideoUserId.length() != 0;
    }

    public String getPendingSpeakerId() {
        return this.activeVideoUserId;
    }

    public boolean isPendingSelf() {
        return this.activeIsSelf;
    }

    /**
     * Stores the one-to-one flag and restores the stream chosen by onCallStateChanged. Turning it
     * off in a group call just drops the choice; in a one-to-one call the restore runs whatever
     * the argument. In a group call the chosen user is found in the video list or matched against
     * self; in a one-to-one call the chosen remote member is reattached, and self too when
     * flagged. The choice is cleared in every branch.
     */
    public void setVideoActive(boolean active) {
        this.isOneToOne = active;
        if( !active && this.isHost() ) {
            this.activeVideoUserId = "";
            this.activeIsSelf = false;
        } else {
            if( !this.hasPendingSpeaker() ) {
                this.activeVideoUserId = "";
                this.activeIsSelf = false;
                return;
            }

            if( this.isHost() ) {
                boolean found = false;
                for( VoipMeetingMemberWrapData memberData : this.getVideoMembers() ) {
                    if( memberData != null && memberData.getUserEntity().mUserId.equals(this.activeVideoUserId)) {
                        found = true;
                        this.beginScreenSharing();
                        this.assignVideoSurface(this.activeVideoUserId);
                        break;
                    }
                }

                if( !found && this.selfMember != null && this.selfMember.mUserId.equals(this.activeVideoUserId)) {
                    this.beginScreenSharing();
                    this.assignVideoSurface(this.activeVideoUserId);
                }
            } else {
                List<VoipMeetingMemberWrapData> videoList = this.getVideoMembers();
                if( videoList != null ) {
                    for( VoipMeetingMemberWrapData memberData : videoList ) {
                        if( memberData != null && this.selfMember != null && !this.selfMember.mUserId.equals(memberData.getUserEntity().mUserId) && memberData.getUserEntity().mUserId.equals(this.activeVideoUserId)) {
                            this.beginScreenSharing();
                            this.assignVideoSurface(this.activeVideoUserId);
                            break;
                        }
                    }
                }

                // Self is reattached when it was the chosen user or when it was flagged alongside
                // a remote member.
                if( this.selfMember != null && this.selfMember.mUserId.equals(this.activeVideoUserId) || this.activeIsSelf ) {
                    this.beginScreenSharing();
                    this.assignVideoSurface(this.selfMember.mUserId);
                }
            }

            this.activeVideoUserId = "";
            this.activeIsSelf = false;
        }
    }

    /**
     * True when the user is in the video list and currently holds a surface.
     */
    public boolean hasVideoSurface(String userId) {
        List<VoipMeetingMemberWrapData> videoList = this.getVideoMembers();
        if( videoList == null ) {
            return false;
        }

        VoipMeetingMemberWrapData found = null;
        for( VoipMeetingMemberWrapData memberData : videoList ) {
            if( memberData != null && memberData.getUserEntity().mUserId.equals(userId) && memberData.getVideoSurface() != null ) {
                found = memberData;
                break;
            }
        }

        return found != null;
    }

    /**
     * Rotates the self camera. The index is first clamped to the last camera, then advanced modulo
     * the camera count; with one camera it ends at 0 and nothing changes. Example with two cameras
     * and index 1: it becomes 0, the camera is bound to the self stream, the preview restarts on
     * the same surface and the render window is reset. Self without a surface asks the view for
     * one and starts a preview instead.
     */
    public void switchCamera() {
        List<VoipMeetingMemberWrapData> videoList = this.getVideoMembers();
        if( videoList == null ) {
            return;
        } else {
            VoipVideoEngine videoEngine = tangSession.getVideoEngine();
            if( videoEngine == null ) {
                return;
            } else {
                long cameraCount = videoEngine.getCameraCount();
                if(  cameraCount <= 0L ) {
                    return;
                } else {
                    if(  cameraCount > 0L && this.cameraIndex >= cameraCount ) {
                        this.cameraIndex =  (int)cameraCount - 1;
                    }

                    VoipMeetingMemberWrapData selfData = null;
                    for( VoipMeetingMemberWrapData memberData : videoList ) {
                        if( memberData != null && memberData.getUserEntity().mUserId.equals(this.selfMember.mUserId)) {
                            selfData = memberData;
                            break;
                        }
                    }

                    if( selfData != null ) {
                        int previousIndex = this.cameraIndex;
                        this.cameraIndex = (this.cameraIndex + 1) % (int)cameraCount;
                        if( previousIndex != this.cameraIndex ) {
                            if( this.cameraIndex < 0
                                    || this.cameraIndex >= cameraCount ) {
                                return;
                            }

                            if( selfData.getVideoSurface() != null ) {
                                videoEngine.bindCamera(selfData.getConfUserId(), this.cameraIndex);
                                this.stopPreview();
                                this.startPreview(selfData.getVideoSurface());
                                this.resetRender(selfData.getConfUserId(), selfData.getVideoSurface());
                            } else {
                                Object surface = this.getViewListener().getUserState(selfData.getUserID());
                                if( surface == null ) {
                                    return;
                                }

                                this.startPreview(surface);
                                selfData.setVideoSurface(surface);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Starts the camera preview on a surface, but only when the camera index is within the
     * engine's camera count and a valid session exists.
     */
    private void startPreview(Object surface) {
        if(tangSession.isValid() && surface != null ) {
            VoipVideoEngine videoEngine = tangSession.getVideoEngine();
            if( videoEngine == null ) {
                return;
            }

            long cameraCount = videoEngine.getCameraCount();
            if( this.cameraIndex >= 0 && this.cameraIndex < cameraCount ) {
                videoEngine.startPreview(this.cameraIndex, surface, 1);
            }

        }
    }

    /**
     * Stops the camera preview whenever a video engine exists.
     */
    private void stopPreview() {
        VoipVideoEngine videoEngine = tangSession.getVideoEngine();
        if( videoEngine == null ) {
            return;
        }

        videoEngine.stopPreview();
    }

    /**
     * Binds a user's render to a surface, then applies the preview width and height to it.
     */
    private void startRender(long confUserId, Object surface) {
        if( !tangSession.isValid() ) {
            return;
        }

        VoipVideoEngine videoEngine = tangSession.getVideoEngine();
        if( videoEngine == null ) {
            return;
        }

        videoEngine.bindRender(confUserId, surface, 1);
        // The size is applied on a later main-thread turn, after the bind call has returned, and
        // is skipped if the session has become invalid by then.
        this.mHandler.post(new Runnable() {
            public void run() {
                if( !tangSession.isValid() ) {
                    return;
                }

                VoipVideoEngine engine = tangSession.getVideoEngine();
                if( engine == null ) {
                    return;
                }

                engine.setRenderSize(confUserId, previewWidth, previewHeight);
            }
        });
    }

    /**
     * Moves an existing render to another surface; a null surface or a missing session or engine
     * is ignored.
     */
    private void resetRender(long confUserId, Object surface) {
        if( !tangSession.isValid() ) {
            return;
        }

        if( surface == null ) {
            return;
        }

        VoipVideoEngine videoEngine = tangSession.getVideoEngine();
        if( videoEngine != null ) {
            videoEngine.resetRenderWindow(confUserId, surface, 1);
        }

    }

    /**
     * Starts the render of a user's camera stream at the remote width and height with the current
     * camera index; skipped when that index is outside the camera count.
     */
    private void startRemoteRender(long confUserId) {
        if( !tangSession.isValid() ) {
            return;
        }

        VoipVideoEngine videoEngine = tangSession.getVideoEngine();
        if( videoEngine == null ) {
            return;
        }

        long cameraCount = videoEngine.getCameraCount();
        if( this.cameraIndex >= 0 && this.cameraIndex < cameraCount ) {
            videoEngine.startRemoteRender(confUserId, this.cameraIndex, this.remoteWidth, this.remoteHeight);
        }

    }

    /**
     * Stops a user's remote render, gated on the camera index in the same way as
     * startRemoteRender.
     */
    private void stopRender(long confUserId) {
        if( !tangSession.isValid() ) {
            return;
        }

        VoipVideoEngine videoEngine = tangSession.getVideoEngine();
        if( videoEngine == null ) {
            return;
        }

        long cameraCount = videoEngine.getCameraCount();
        if( this.cameraIndex >= 0 && this.cameraIndex < cameraCount ) {
            videoEngine.stopRemoteRender(confUserId);
        }

    }

    private void unbindRender(long confUserId) {
        if( !tangSession.isValid() ) {
            return;
        }

        VoipVideoEngine videoEngine = tangSession.getVideoEngine();
        if( videoEngine == null ) {
            return;
        }

        videoEngine.unbindRender(confUserId);
    }

    /**
     * Binds an image view to the desktop-share engine; a null view or a missing session or engine
     * is ignored.
     */
    public void bindDesktopView(ImageView view) {
        if( view == null ) {
            return;
        }

        if( !tangSession.isValid() ) {
            return;
        }

        DesktopShareEngine desktopEngine = tangSession.getDesktopShareEngine();
        if (desktopEngine == null) {
            return;
        }

        desktopEngine.bindView(view);
    }

    /**
     * Stops viewing a shared desktop and tells the view on the main thread. It is skipped once the
     * call is Ending or Ended, which is why endMeeting calls it before moving to Ending.
     */
    public void stopDesktopView() {
        if( !tangSession.isValid() ) {
            return;
        }

        if( this.getCallState() == CallState.CallState_Ending
                || this.getCallState() == CallState.CallState_Ended ) {
            return;
        }

        DesktopShareEngine desktopEngine = tangSession.getDesktopShareEngine();
        if( desktopEngine == null ) {
            return;
        }

        desktopEngine.stopView();
        this.mHandler.post(new Runnable() {
            public void run() {
                if( getViewListener() != null ) {
                    getViewListener().onDesktopViewerStopped();
                }

            }
        });
    }

    /**
     * After 100 ms, asks the desktop-share engine who is sharing. A non-zero conference id is
     * stored, that member is refreshed and the view is told about the share; a zero id leaves
     * desktopShareUserId unchanged.
     */
    public void checkDesktopShare() {
        this.mHandler.postDelayed(new Runnable() {
            public void run() {
                if( !tangSession.isValid() ) {
                    return;
                }

                DesktopShareEngine desktopEngine = tangSession.getDesktopShareEngine();
                if( desktopEngine == null ) {
                    return;
                }

                CGNetTangVariant variant = new CGNetTangVariant();
                desktopEngine.getPropertyValue("shareUserID", variant);
                // The shareUserID property is read as an unsigned value; 0 means nobody shares.
                if( variant.getUintVal() != 0L ) {
                    desktopShareUserId = variant.getUintVal();
                    onMemberUpdated(getUserIdByConfId(desktopShareUserId));
                    if( getViewListener() != null ) {
                        getViewListener().onDesktopShared();
                    }
                }
            }
        }, 100L);
    }

    /**
     * Same lookup as checkDesktopShare but immediate. The sharer is reset to 0 first, and the view
     * is told even when nobody is sharing.
     */
    public void onDesktopShared() {
        DesktopShareEngine desktopEngine = tangSession.getDesktopShareEngine();
        if( desktopEngine == null ) {
            return;
        }

        CGNetTangVariant variant = new CGNetTangVariant();
        desktopEngine.getPropertyValue("shareUserID", variant);
        this.desktopShareUserId = 0L;
        if( variant.getUintVal() != 0L ) {
            this.desktopShareUserId = variant.getUintVal();
            String userId = this.getUserIdByConfId(this.desktopShareUserId);
            this.onMemberUpdated(userId);
        }

        if( this.getViewListener() != null ) {
            this.getViewListener().onDesktopShared();
        }

    }

    /**
     * The sharer id is cleared before the member is refreshed, so updateUserData no longer flags
     * that member as sharing a desktop.
     */
    public void onDesktopShareStopped() {
        long sharerConfUserId = this.desktopShareUserId;
        this.desktopShareUserId = 0L;
        String userId = this.getUserIdByConfId(sharerConfUserId);
        this.onMemberUpdated(userId);
        if( this.getViewListener() != null ) {
            this.getViewListener().onShareStopped();
        }

    }

    public void onDesktopViewerStarted() {
        if( this.getViewListener() != null ) {
            this.getViewListener().onDesktopViewerStarted();
        }

    }

    /**
     * Handled exactly like the end of a desktop share.
     */
    public void onDesktopViewerStopped() {
        this.onDesktopShareStopped();
    }

    public boolean isDesktopSharing() {
        return this.desktopShareUserId != 0L;
    }

    /**
     * Null when nobody shares; otherwise the wrapper found by conference id, which may itself be
     * null.
     */
    public VoipMeetingMemberWrapData getDesktopSharer() {
        if( !this.isDesktopSharing() ) {
            return null;
        }

        return this.findMemberByConfUserId(this.desktopShareUserId);
    }

    public DesktopShareEngine getDesktopEngine() {
        return !tangSession.isValid() ? null : tangSession.getDesktopShareEngine();
    }

    /**
     * Handles the join result. On success the call moves to Calling if tryStartCall allows;
     * otherwise a one-to-one call still in StartCall moves to Waiting for the peer. A reconnect
     * success restores Calling. Network connect or authentication failures, and failures to fetch
     * conference or user info, end the call and report finish with count 0; any other status is
     * ignored.
     */
    public void onConfJoined(int status) {
        if( TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED) {
            if( !this.tryStartCall() ) {
                if( !this.isHost() && this.getCallState() == CallState.CallState_StartCall) {
                    this.changeCallState(CallState.CallState_Waiting);
                }
            }
        } else if( TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED) {
            this.onReconnectedState();
        } else if( TANG_JOINCONF_STATUS.swigToEnum(status) != TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKCONNECTFAILED      && TANG_JOINCONF_STATUS.swigToEnum(status) != TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKAUTHFAILED ) {
            if( TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETCONFINFOFAILED || TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETUSERINFOFAILED) {
                // Ending and then Ended, so the view sees both transitions; Ended also resets the
                // meeting settings and releases the tone player.
                this.changeCallState(CallState.CallState_Ending);
                this.changeCallState(CallState.CallState_Ended);
                this.notifyCallFinished(0);
            }
        } else {
            this.changeCallState(CallState.CallState_Ending);
            this.changeCallState(CallState.CallState_Ended);
            this.notifyCallFinished(0);
        }

    }

    /**
     * Network loss only marks the call Disconnected so that onReconnected can resume it. Any other
     * reason stops the timer, ends the call, reports finish with count 0 and clears all data,
     * including the session.
     */
    public void onConfLeft(int reason) {
        if( TANG_LEFTCONF_REASON.swigToEnum(reason) == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {
            this.changeCallState(CallState.CallState_Disconnected);
        } else {
            this.stopDurationTimer();
            this.changeCallState(CallState.CallState_Ended);
            this.notifyCallFinished(0);
            this.clearData();
        }

    }

    /**
     * Handles only an audio session error with message id 0 while a dial-out is Connecting: the
     * phone state drops back to Idle, the number is cleared and the view is told. Every other
     * error is ignored.
     */
    public void onSessionErrorHandle(
    CGNetTangSessionErrorInfo errorInfo) {
        if( errorInfo != null ) {
            if( this.phoneState == PhoneState.PhoneState_Connecting
                    && errorInfo.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO && errorInfo.getMessageID() == 0L) {
                this.phoneState = PhoneState.PhoneState_Idle;
                this.phoneNumber = "";
                if( this.getViewListener() != null ) {
                    this.getViewListener().onPhoneStateChanged(this.phoneState);
                }

                this.notifyPhoneConnected(false);
            }

        }
    }

    /**
     * Starts the conference once the meeting key is known. It returns early while the session is
     * valid, when no call is set up, or after the call has Ended. A group call, a callee, or a
     * caller whose peer has a phone number start at once; a plain one-to-one caller starts only
     * from Init with a non-empty key. Each start moves the state to StartCall first.
     */
    @Override
    public void onMeetingCreated(String id, @NonNull String conferenceKey) {
        // Nothing is started while the current session is valid.
        if(tangSession.isValid() ) {
            return;
        }

        if( this.selfMember == null ) {
            return;
        }

        if( this.getCallState() == CallState.CallState_Ended) {
            return;
        }

        this.dialString = conferenceKey;
        // A one-to-one caller whose peer has a phone number skips the Init and key checks of the
        // inner branch below.
        boolean callsPeerPhone = !this.isHost() && this.selfMember.getUserType() == UserType.Originator && this.peerMember != null && !TextUtils.isEmpty(this.peerMember.getPhoneNumber());
        if( !this.isHost() && this.selfMember.getUserType() != UserType.Recipient
                && !callsPeerPhone ) {
            if( !this.isHost()
                    && this.selfMember != null
                    && this.selfMember.getUserType() == UserType.Originator
                    && this.dialString.length() > 0
                    && this.getCallState() == CallState.CallState_Init ) {
                this.changeCallState(CallState.CallState_StartCall);
                this.tangSession.startConference(this.dialString);
            }
        } else {
            this.changeCallState(CallState.CallState_StartCall);
            this.tangSession.startConference(conferenceKey);
        }

    }

    /**
     * Ends the call from the local side. Timers, the phone leg, playback and desktop viewing are
     * stopped while the state is still the old one, then the state becomes Ending. A group host
     * uses endConf when alone and leaveConf otherwise; a one-to-one participant always uses
     * endConf. A request issued on a valid session arms the two-second leave timeout. Nothing
     * happens without a self member.
     */
    @Override
    public void endMeeting() {
        if( this.selfMember == null ) {
            return;
        }

        CallState previousState = this.callState;
        this.stopDurationTimer();
        this.stopRingTimeout();
        this.stopPhoneCall();
        this.stopAudio();
        this.stopDesktopView();
        int result = -1;
        this.changeCallState(CallState.CallState_Ending);
        // The group branch asks isAlone, which reads the wrapper list, so the wrappers must still
        // exist at this point.
        if( this.isHost() ) {
            if(tangSession.isValid() ) {
                this.releaseVideoSurfaces(false);
                if( this.isAlone() ) {
                    result = this.tangSession.endConf();
                } else {
                    result = this.tangSession.leaveConf();
                }

                this.startLeaveTimeout();
            }
        } else if(tangSession.isValid() ) {
            this.releaseVideoSurfaces(false);
            result = this.tangSession.endConf();
            this.startLeaveTimeout();
        }

        // result keeps -1 when there is no valid session, so the state goes straight to Ended and
        // the call's data is cleared below, as onConfLeft does. A 0 from endConf or leaveConf
        // leaves it at Ending until onConfLeft arrives or the leave timeout forces it.
        if( result != 0 ) {
            this.changeCallState(CallState.CallState_Ended);
        }

        // Overtime monitoring is cancelled only for group calls.
        if (isHost()) {
            MeetingManager.getInstance().getOvertimeMonitor().cancelAll();
        }

        // The call notification is cancelled in every case, whether or not the state reached Ended
        // here.
        VoipNotificationManager.getInstance().cancelCallNotification(AtworkApplication.baseContext);
        if( result != 0 ) {
            this.clearData();
        }

    }

    /**
     * Marks the call ReConnecting and asks the SDK to reconnect; an immediate non-zero result
     * marks it Disconnected. Without a valid session nothing changes.
     */
    public void onReconnected() {
        if(tangSession.isValid() ) {
            this.changeCallState(CallState.CallState_ReConnecting);
            int result = this.tangSession.reconnectConf();
            if( result != 0 ) {
                this.changeCallState(CallState.CallState_Disconnected);
            }
        }

    }

    /**
     * Returns to Calling only from ReConnecting or Disconnected, so a reconnect report in any
     * other state is ignored.
     */
    public void onReconnectedState() {
        if( this.getCallState() == CallState.CallState_ReConnecting
                || this.getCallState() == CallState.CallState_Disconnected ) {
            this.changeCallState(CallState.CallState_Calling);
        }

    }

    /**
     * Switches to group mode with the new group and resynchronises the wrappers: existing ones are
     * refreshed, group members are upserted, and any SDK user without a wrapper is appended, then
     * the view refreshes. The group is set first because updateUserData searches the group
     * whenever isHost is true.
     */
    @Override
    public void onMeetingGroupUpdated(VoipMeetingGroup meetingGroup) {
        if( meetingGroup == null ) {
            return;
        }

        this.group = meetingGroup;
        this.isOneToOne = false;
        List<VoipMeetingMemberWrapData> wrapList = this.getMemberWrapList();
        if( wrapList != null && wrapList.size() > 0) {
            for( VoipMeetingMemberWrapData memberData : wrapList ) {
                if( memberData != null ) {
                    this.upsertMember(memberData.getUserID(), memberData.getUserDomainId());
                }
            }
        }

        for( VoipMeetingMember member : this.group.members ) {
            if( member != null ) {
                this.upsertMember(member.mUserId, member.mDomainId);
            }
        }

        if( this.tangSession.isValid() ) {
            long userCount = this.tangSession.getUserCount();

            for(int index = 0; (long)index < userCount; ++index) {
                IGNetTangUser tangUser = this.tangSession.getUserByIndex(index);
                if( tangUser != null ) {
                    String userId = UserNameUtil.nameOf(tangUser);
                    if ( findMember(userId, wrapList) == null) {
                        VoipMeetingMemberWrapData memberData = new VoipMeetingMemberWrapData();
                        this.updateUserData(userId, MeetingManager.getInstance().getMemberDomainId(meetingId, userId), memberData);
                        wrapList.add(memberData);
                    }
                }
            }
        }


        if( this.getViewListener() != null ) {
            this.getViewListener().onShareStarted();
        }

    }

    /**
     * Applied on the main thread and ignored if no group is set by then. Each listed member
     * already in the group is reset to NotJoined, new ones are added, and every one is upserted
     * before the view refreshes.
     */
    @Override
    public void onMembersUpdated(ArrayList<VoipMeetingMember> members) {
        this.mHandler.post(() -> {
            if( group == null ) {
                return;
            }

            for( VoipMeetingMember member : members ) {
                if( member == null ) {
                    continue;
                }

                boolean found = false;
                // A member already in the group is reset to NotJoined instead of being added a
                // second time.
                for( VoipMeetingMember existing : group.members ) {
                    if( existing != null && member.mUserId.equals(existing.mUserId) ) {
                        found = true;
                        existing.setUserStatus(UserStatus.UserStatus_NotJoined);
                        break;
                    }
                }

                if( !found ) {
                    group.members.add(member);
                }

                upsertMember(member.mUserId, member.mDomainId);
            }

            if( getViewListener() != null ) {
                getViewListener().onShareStarted();
            }
        });
    }

    /**
     * Wraps the single id in a list and hands it to onMembersInvited, which removes that user from
     * the group and the member list.
     */
    @Override
    public void onMemberJoined(String userId) {
        List<String> userIds = new ArrayList<>();
        userIds.add(userId);
        this.onMembersInvited(userIds);
    }

    /**
     * Removes the given users from the group and the wrapper list and refreshes the view; ignored
     * in a one-to-one call.
     */
    @Override
    public void onMembersInvited(List<String> userIds) {
        if( this.group == null ) {
            return;
        }

        this.removeMembersFromGroup(userIds);
        if( this.getViewListener() != null ) {
            this.getViewListener().onShareStarted();
        }

    }

    public void removeMembersFromGroup(List<String> userIds) {
        for( String userId : userIds ) {
            this.removeMemberFromGroup(userId);
        }

    }

    /**
     * Finds the first group member with this id and removes it, then drops its wrapper; the
     * wrapper is removed even if the group has no such member. The group must be non-null.
     */
    public void removeMemberFromGroup(String userId) {
        Iterator<VoipMeetingMember> iterator = this.group.members.iterator();

        VoipMeetingMember found;
        do {
            if( !iterator.hasNext() ) {
                found = null;
                break;
            }

            found = iterator.next();
        } while( !userId.equals(found.mUserId) );

        if( found != null ) {
            this.group.members.remove(found);
        }

        this.removeMemberFromList(userId);
    }

    /**
     * Wraps the single member in a list and applies the status through updateMembersStatus.
     */
    @Override
    public void onMemberStatusChanged(@NonNull VoipMeetingMember member, UserStatus status) {
        List<VoipMeetingMember> members = new ArrayList<>();
        members.add(member);
        this.updateMembersStatus(members, status);
    }

    /**
     * Applies a status to the listed members and refreshes the view; ignored in a one-to-one call.
     */
    public void updateMembersStatus(List<VoipMeetingMember> members, UserStatus status) {
        if( this.group == null ) {
            return;
        }

        this.updateMembersStatusInGroup(members, status);
        if( this.getViewListener() != null ) {
            this.getViewListener().onShareStarted();
        }

    }

    /**
     * Sets the status on matching group members, adds any missing member with that status, and
     * upserts each wrapper. The group must be non-null.
     */
    public void updateMembersStatusInGroup(List<VoipMeetingMember> members, UserStatus status) {
        for( VoipMeetingMember member : members ) {
            boolean found = false;
            for( VoipMeetingMember existing : this.group.members ) {
                if( existing != null && member.mUserId.equals(existing.mUserId) ) {
                    found = true;
                    existing.setUserStatus(status);
                    break;
                }
            }

            if( !found ) {
                member.setUserStatus(status);
                this.group.members.add(member);
            }

            this.upsertMember(member.mUserId, member.mDomainId);
        }

    }

    /**
     * Copies avatar and display name from a fresh member object onto the stored self, group or
     * peer member matched by id. The wrapper and the view are refreshed only when something
     * changed and a view listener is set.
     */
    public void updateMemberInfo(VoipMeetingMember member) {
        // Returns when self is missing, when neither a group nor a peer exists, or when member is
        // null, since && binds tighter than ||.
        if( this.selfMember == null || this.group == null && this.peerMember == null || member == null){
            return;
        }

        boolean changed = false;
        VoipMeetingMember target = null;
        if( member.mUserId.equals(this.selfMember.mUserId) ) {
            target = this.selfMember;
        } else if( this.group != null ) {
            for( VoipMeetingMember existing : this.group.members ) {
                if( existing != null && member.mUserId.equals(existing.mUserId) ) {
                    target = existing;
                    break;
                }
            }
        } else if( member.mUserId.equals(this.peerMember.mUserId) ) {
            target = this.peerMember;
        }

        if( target != null ) {
            // The avatar is compared by reference, while a display name is copied only when it is
            // non-null and differs by equals.
            if( target.mAvatar != member.mAvatar ) {
                target.mAvatar = member.mAvatar;
                changed = true;
            }

            if( member.displayName != null && !member.displayName.equals(target.displayName)) {
                target.displayName = member.displayName;
                changed = true;
            }

            if( changed && this.getViewListener() != null ) {
                this.upsertMember(member.mUserId, member.mDomainId);
                this.getViewListener().onShareStarted();
            }

        }
    }

    /**
     * Only forwarded to the view; wrappers and group stay as they are.
     */
    @Override
    public void onMemberLeft(String userId) {
        if( this.getViewListener() != null ) {
            this.getViewListener().onUserLeft(userId);
        }

    }

    /**
     * Copies a changed avatar, compared by reference, or a changed name onto the current group and
     * refreshes the view; the current group name must be non-null.
     */
    public void updateGroupInfo(VoipMeetingGroup meetingGroup) {
        if( this.group != null && meetingGroup != null) {
            boolean changed = false;
            if( this.group.mAvatar != meetingGroup.mAvatar ) {
                this.group.mAvatar = meetingGroup.mAvatar;
                changed = true;
            }

            if( !this.group.mName.equals(meetingGroup.mName) ) {
                this.group.mName = meetingGroup.mName;
                changed = true;
            }

            if( changed && this.getViewListener() != null ) {
                this.getViewListener().onShareStarted();
            }

        }
    }

    /**
     * Delivers the final count to the call screen and then detaches it, so later calls do nothing
     * until a new listener is set. When a login access token exists, all activities are finished
     * first.
     */
    private void notifyCallFinished(int userCount) {
        if( this.getCallUi() != null ) {
            // An empty or missing access token leaves the activity stack alone.
            if(!StringUtils.isEmpty(LoginUserInfo.getInstance()
                    .getLoginUserAccessToken(sAppContext))){
                ActivityStack.finishAll();
            }
            this.getCallUi().onMeetingStatusCode(userCount);
            this.setMeetingListener((MeetingListener)null);
        }
    }

    /**
     * Builds the member list in order: self first, then every SDK user not yet listed, then group
     * members or the peer. The self and peer wrappers use the stored member objects as their
     * entity; the others get entities filled by updateUserData. Without a self member the list is
     * empty.
     */
    private List<VoipMeetingMemberWrapData> buildMemberList() {
        List<VoipMeetingMemberWrapData> wrapList = new ArrayList<>();
        if( this.selfMember == null ) {
            return wrapList;
        } else {
            VoipMeetingMemberWrapData selfData = new VoipMeetingMemberWrapData();
            selfData.setUserEntity(this.selfMember);
            this.updateUserData(this.selfMember.mUserId, this.selfMember.mDomainId, selfData);
            wrapList.add(selfData);
            if( this.tangSession.isValid() ) {
                long userCount = this.tangSession.getUserCount();

                for(int index = 0; (long)index < userCount; ++index) {
                    IGNetTangUser tangUser = this.tangSession.getUserByIndex(index);
                    if( tangUser != null ) {
                        String userId = UserNameUtil.nameOf(tangUser);
                        if( findMember(userId, wrapList) == null) {
                            VoipMeetingMemberWrapData memberData = new VoipMeetingMemberWrapData();
                            this.updateUserData(userId, MeetingManager.getInstance().getMemberDomainId(meetingId, userId), memberData);
                            wrapList.add(memberData);
                        }
                    }
                }
            }

            // In a group call every group member missing from the roster is appended; in a
            // one-to-one call only the peer is.
            if( this.group != null ) {
                for( VoipMeetingMember member : this.group.members ) {
                    if( this.findMember(member.mUserId, wrapList) == null) {
                        VoipMeetingMemberWrapData memberData = new VoipMeetingMemberWrapData();
                        this.updateUserData(member.mUserId, member.mDomainId, memberData);
                        wrapList.add(memberData);
                    }
                }
            } else if( this.peerMember != null
                       && this.findMember(this.peerMember.mUserId, wrapList) == null) {
                VoipMeetingMemberWrapData peerData = new VoipMeetingMemberWrapData();
                peerData.setUserEntity(this.peerMember);
                this.updateUserData(this.peerMember.mUserId, this.peerMember.mDomainId, peerData);
                wrapList.add(peerData);
            }

            return wrapList;
        }
    }

    private void removeMemberFromList(String userId) {
        List<VoipMeetingMemberWrapData> wrapList = this.getMemberWrapList();
        if (!CollectionUtil.isEmpty(wrapList)) {
            VoipMeetingMemberWrapData memberData = this.findMember(userId, wrapList);
            if (memberData != null) {
                wrapList.remove(memberData);
            }
        }
    }

    /**
     * Linear search by user id; null for a null list or no match, and the first match wins on
     * duplicates.
     */
    @Nullable
    private VoipMeetingMemberWrapData findMember(String userId, List<VoipMeetingMemberWrapData> wrapList) {
        if (wrapList == null) {
            return null;
        }

        VoipMeetingMemberWrapData found = null;
        for( VoipMeetingMemberWrapData memberData : wrapList ) {
            if (memberData != null && memberData.getUserEntity().mUserId.equals(userId)) {
                found = memberData;
                break;
            }
        }

        return found;
    }

    /**
     * Fills a wrapper for one user from the local member records and the SDK roster, returning
     * false only when it cannot be attached. The member is self, a group member or the peer; an
     * unknown id becomes a new NotJoined recipient added to the group, or the peer when none
     * exists, while the call screen is asked for its details. The SDK user is looked up by id,
     * then by the peer's phone number.
     */
    private boolean updateUserData(final String userId, final String domainId, VoipMeetingMemberWrapData memberData) {
        if (memberData == null) {
            return false;
        }

        if (this.selfMember == null) {
            return false;
        }

        boolean isSelf = this.selfMember.mUserId.equals(userId);
        IGNetTangUser tangUser = null;
        VoipMeetingMember member;
        if (isSelf) {
            memberData.setIsMySelf(true);
            member = this.selfMember;
        } else {
            memberData.setIsMySelf(false);
            if (this.isHost()) {
                Iterator<VoipMeetingMember> iterator = this.group.members.iterator();
                VoipMeetingMember candidate;
                do {
                    if (!iterator.hasNext()) {
                        candidate = null;
                        break;
                    }

                    candidate = iterator.next();
                } while (!candidate.mUserId.equals(userId));
                member = candidate;
            } else if (this.peerMember.mUserId.equals(userId)) {
                member = this.peerMember;
            } else {
                member = null;
            }
        }

        if (member == null) {
            // An unknown user is reported to the call screen on the main thread so that its
            // details can be filled in.
            mHandler.post(new Runnable() {
                public void run() {
                    if( getCallUi() != null ) {
                        getCallUi().onMemberStatusChanged(userId, domainId);
                    }

                }
            });
            member = new VoipMeetingMember(userId, domainId, UserType.Recipient, userId, (String) null, UserStatus.UserStatus_NotJoined);
            if (this.group != null) {
                this.group.members.add(member);
            } else {
                // In a one-to-one call with a different peer already set, an unknown user is
                // rejected.
                if (this.peerMember != null) {
                    return false;
                }

                this.peerMember = member;
            }
        } else if (member.mUserId == null || TextUtils.isEmpty(member.displayName)) {
            // member details are incomplete, ask for them again
            mHandler.post(new Runnable() {
                public void run() {
                    if( getCallUi() != null ) {
                        getCallUi().onMemberStatusChanged(userId, domainId);
                    }

                }
            });
        }

        // An app user is matched by name first; only the peer can also be matched through its
        // phone leg.
        if (this.tangSession.isValid()) {
            tangUser = this.tangSession.findUserByName(userId);
            if (tangUser == null) {
                String phone = this.getPhoneByUserId(userId);
                tangUser = this.tangSession.findUserByName(phone);
            }
        }

        // A user missing from the roster loses every flag. Joined becomes Left, while NotJoined,
        // Left and Rejected stay as they are.
        if (tangUser == null) {
            memberData.setConfUserId(0L);
            memberData.setIsMute(false);
            memberData.setVoiceType(VoiceType.NONE);
            memberData.setIsSpeaking(false);
            memberData.setIsVideoShared(false);
            memberData.setIsDesktopShared(false);
            if (member != null) {
                UserStatus userStatus = member.getUserStatus();
                if (userStatus == UserStatus.UserStatus_Joined) {
                    member.setUserStatus(UserStatus.UserStatus_Left);
                } else {
                    member.setUserStatus(userStatus);
                }
            }
        } else {
            memberData.setConfUserId(tangUser.getUserID());
            // audio status 1-3: VoIP, 4-6: telephone bridge
            long audioStatus = tangUser.getAudioStatus();
            if (audioStatus == 1L) {
                memberData.setVoiceType(VoiceType.VOIP);
                memberData.setIsMute(false);
            } else if (audioStatus == 2L) {
                memberData.setVoiceType(VoiceType.VOIP);
                memberData.setIsMute(true);
            } else if (audioStatus == 3L) {
                memberData.setVoiceType(VoiceType.VOIP);
                memberData.setIsMute(true);
            } else if (audioStatus == 4L) {
                memberData.setIsMute(false);
                memberData.setVoiceType(VoiceType.TEL);
            } else if (audioStatus == 5L) {
                memberData.setVoiceType(VoiceType.TEL);
                memberData.setIsMute(true);
            } else if (audioStatus == 6L) {
                memberData.setVoiceType(VoiceType.TEL);
                memberData.setIsMute(true);
            } else {
                memberData.setVoiceType(VoiceType.NONE);
                memberData.setIsMute(false);
            }

            // Any non-zero isSpeaking value counts as speaking; a missing property counts as
            // silent.
            CGNetTangVariant speakingProperty = tangUser.getProperty("isSpeaking");
            if (speakingProperty == null || speakingProperty.getUintVal() == 0L) {
                memberData.setIsSpeaking(false);
            } else {
                memberData.setIsSpeaking(true);
            }

            // Any non-zero videoShareStatus counts as sharing; a missing property counts as not
            // sharing.
            CGNetTangVariant videoProperty = tangUser.getProperty("videoShareStatus");
            if (videoProperty == null || videoProperty.getIntVal() == 0) {
                memberData.setIsVideoShared(false);
            } else {
                memberData.setIsVideoShared(true);
            }

            // Only the current desktop sharer is flagged, and only while isDesktopSharing holds.
            if (this.isDesktopSharing() && tangUser.getUserID() == this.desktopShareUserId) {
                memberData.setIsDesktopShared(true);
            } else {
                memberData.setIsDesktopShared(false);
            }

            if (member != null) {
                member.setUserStatus(UserStatus.UserStatus_Joined);
            }
        }

        // Copies identity and status from the resolved member onto the wrapper's own entity; for
        // the self and peer wrappers from buildMemberList that entity is the member itself.
        memberData.getUserEntity().mUserId = member.mUserId;
        memberData.getUserEntity().mAvatar = member.mAvatar;
        ((VoipMeetingMember)memberData.getUserEntity()).displayName = member.displayName;
        memberData.getUserEntity().setUserType(member.getUserType());
        memberData.getUserEntity().setUserStatus(member.getUserStatus());
        return true;
    }

    /**
     * Resolves the self conference id. 0 means no valid session, no self member or self not in the
     * roster, and callers treat 0 as a reason to do nothing.
     */
    private long getSelfConfUserId() {
        if(tangSession.isValid() ) {
            if (this.selfMember == null) {
                return 0L;
            } else {
                return this.lookupConfUserId(this.selfMember.mUserId);
            }
        } else {
            return 0L;
        }
    }

    /**
     * Scans the roster for the user: app users match by name and telephone users by the phone
     * number mapped to that id, which only the peer has. The first match wins; 0 when none.
     */
    private long lookupConfUserId(String userId) {
        long confUserId = 0L;
        if( !tangSession.isValid() ) {
            return 0L;
        } else if( this.selfMember == null ) {
            return 0L;
        } else {
            long userCount = this.tangSession.getUserCount();
            for(int index = 0; (long)index < userCount; ++index) {
                IGNetTangUser tangUser = this.tangSession.getUserByIndex(index);
                if( tangUser != null ) {
                    // user type 0: app user, 1: telephone user
                    if( tangUser.getUserType() == 0L ) {
                        if( tangUser.getUserName().equals(userId) ) {
                            confUserId = tangUser.getUserID();
                        }
                    } else if( tangUser.getUserType() == 1L ) {
                        String phone = this.getPhoneByUserId(userId);
                        if( !TextUtils.isEmpty(phone) && tangUser.getUserName().equals(phone) ) {
                            confUserId = tangUser.getUserID();
                        }
                    }

                    if( confUserId != 0L ) {
                        break;
                    }
                }
            }

            return confUserId;
        }
    }

    /**
     * Reverse lookup from conference id to the name UserNameUtil derives. The loop does not stop
     * at a hit, so the last match wins; the result is empty when nothing matches.
     */
    private String getUserIdByConfId(long confUserId){
        if( !tangSession.isValid() ) {
            return "";
        } else if( this.selfMember == null ) {
            return "";
        } else {
            String userId = "";
            long userCount = this.tangSession.getUserCount();

            for(int index = 0; (long)index < userCount; ++index) {
                IGNetTangUser tangUser = this.tangSession.getUserByIndex(index);
                if( tangUser != null && tangUser.getUserID() == confUserId) {
                    userId = UserNameUtil.nameOf(tangUser);
                }
            }

            return userId;
        }
    }

    /**
     * Single place where callState changes. Some side effects run even when the state is
     * unchanged: Init stops the timer and zeroes the duration, Ended resets the meeting settings,
     * Calling sets wasCalling. Only a real change is stored, mirrored to MeetingManager, reported
     * to the view and followed by tones: Ended plays one unless the ring timeout fired, Init
     * starts one, and Calling vibrates the caller and plays one.
     */
    private void changeCallState(CallState newState){
        if( newState == CallState.CallState_Init ) {
            this.stopDurationTimer();
            this.callDuration = 0L;
        } else if( newState == CallState.CallState_Ended ) {
            this.resetMeetingSettings();
        } else if( newState == CallState.CallState_Calling) {
            this.wasCalling = true;
        }

        if( this.callState != newState ) {
            this.callState = newState;
            MeetingManager.getInstance().setCallState(newState);
            if( this.getViewListener() != null ) {
                this.getViewListener().onMeetingCallStateChanged(newState);
            }

            switch(newState) {
                case CallState_Ended:
                    if( !this.callTimeout ) {
                        TonePlayer.getInstance().playTone(3, 0);
                    }

                    // The tone player is released one second later rather than at once, after the
                    // end tone has been started.
                    this.mHandler.postDelayed(new Runnable() {
                        public void run() {
                            TonePlayer.getInstance().release();
                        }
                    }, 1000L);
                    break;
                case CallState_Init:
                    TonePlayer.getInstance().playTone(1, -1);
                    break;
                case CallState_Calling:
                    if( getSelfMember().getUserType() == UserType.Originator) {
                        VibrationHelper.vibrate(sAppContext, 100L);
                    }

                    TonePlayer.getInstance().playTone(3, 0);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * True when no member other than self is still present. Left and Rejected count as gone, while
     * anyone else, including NotJoined invitees, counts as present; an empty list counts as alone.
     * endMeeting uses it to choose endConf over leaveConf.
     */
    public boolean isAlone() {
        List<VoipMeetingMemberWrapData> wrapList = this.getMemberWrapList();
        if( wrapList != null && wrapList.size() != 0) {
            boolean othersPresent = false;
            for( VoipMeetingMemberWrapData memberData : wrapList ) {
                if( memberData != null
                        && !memberData.isMySelf()
                        && memberData.getUserStatus() != UserStatus.UserStatus_Left
                        && memberData.getUserStatus() != UserStatus.UserStatus_Rejected) {
                    othersPresent = true;
                    break;
                }
            }

            return !othersPresent;
        } else {
            return true;
        }
    }

    /**
     * Restarts the one-second duration tick. The start time is taken in whole seconds and the view
     * gets 0 at once; each tick posts to the main thread, where the duration is recomputed from
     * the clock instead of counted. Example: started at 1000 s, a tick at 1065.4 s gives 65.
     */
    private void startDurationTimer() {
        this.stopDurationTimer();
        this.durationTask = new TimerTask() {
            public void run() {
                mHandler.post(()-> {
                    // Computing from the clock keeps the value right even if ticks run late or are
                    // skipped.
                    callDuration = System.currentTimeMillis() / 1000L - callStartTime;
                    if( getViewListener() != null ) {
                        getViewListener().onMeetingDurationChanged(callDuration);
                    }
                });
            }
        };
        this.durationTimer = new Timer();
        this.callDuration = 0L;
        this.callStartTime = System.currentTimeMillis() / 1000L;
        if( this.getViewListener() != null ) {
            this.getViewListener().onMeetingDurationChanged(this.callDuration);
        }

        // The first run is immediate, then one every 1000 ms at a fixed rate.
        this.durationTimer.scheduleAtFixedRate(this.durationTask, 0L, 1000L);
    }

    /**
     * Cancels and nulls both the task and the timer, so the next start creates new ones; a
     * cancelled Timer cannot schedule again.
     */
    private void stopDurationTimer() {
        if( this.durationTask != null ) {
            this.durationTask.cancel();
            this.durationTask = null;
        }

        if( this.durationTimer != null ) {
            this.durationTimer.purge();
            this.durationTimer.cancel();
            this.durationTimer = null;
        }

    }

    /**
     * Arms a 60-second ring timeout on a new Timer. When it fires on the main thread and the call
     * is still Init, StartCall or Waiting, callTimeout is set, a tone plays, the meeting ends and
     * the call screen is told. The timeout is stopped in every case.
     */
    private void startRingTimeout() {
        this.stopRingTimeout();
        this.ringTask = new TimerTask() {
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        if( getCallState() == CallState.CallState_Init
                                || getCallState() == CallState.CallState_StartCall
                                || getCallState() == CallState.CallState_Waiting ) {
                            callTimeout = true;
                            TonePlayer.getInstance().playTone(2, 0);
                            endMeeting();
                            if( getCallUi() != null ) {
                                getCallUi().onMemberCountThreshold();
                            }
                        }

                        stopRingTimeout();
                    }
                });
            }
        };
        this.ringTimer = new Timer();
        // One-shot: the task runs once after 60000 ms.
        this.ringTimer.schedule(this.ringTask, 60000L);
    }

    private void stopRingTimeout() {
        if( this.ringTask != null ) {
            this.ringTask.cancel();
            this.ringTask = null;
        }

        if( this.ringTimer != null ) {
            this.ringTimer.purge();
            this.ringTimer.cancel();
            this.ringTimer = null;
        }

    }

    /**
     * Waits two seconds after endMeeting issued its request. If the session is still valid then,
     * onConfLeft runs with the self-left reason, which ends the call and clears the data, and then
     * release is called on the session held at that point.
     */
    private void startLeaveTimeout() {
        this.cancelLeaveTimeout();
        this.leaveTask = new TimerTask() {
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        if(tangSession.isValid())
                         {
                            // This is the same path a real left-conference callback with a
                            // non-network reason takes.
                            onConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT.swigValue());
                            tangSession.release();
                        }

                        cancelLeaveTimeout();
                    }
                });
            }
        };
        this.leaveTimer = new Timer();
        this.leaveTimer.schedule(this.leaveTask, 2000L);
    }

    /**
     * Cancels and nulls the leave task and timer, like stopRingTimeout does for the ring timeout.
     */
    private void cancelLeaveTimeout() {
        if( this.leaveTask != null ) {
            this.leaveTask.cancel();
            this.leaveTask = null;
        }

        if( this.leaveTimer != null ) {
            this.leaveTimer.purge();
            this.leaveTimer.cancel();
            this.leaveTimer = null;
        }

    }

    /**
     * Asks PermissionUtil on every call until the permission is granted once, then answers from
     * the cached flag.
     */
    public boolean hasCameraPermission() {
        if( this.cameraPermitted ) {
            return this.cameraPermitted;
        } else {
            this.cameraPermitted = PermissionUtil.getCameraPermission();
            return this.cameraPermitted;
        }
    }

    /**
     * Stores the meeting id, info and VoIP type together; the Ended transition and clearData reset
     * all three.
     */
    public void setupMeeting(String id, MeetingInfo meetingInfo, VoipType voipType) {
        this.setMeetingId(id);
        this.setMeetingInfo(meetingInfo);
        this.setVoipType(voipType);
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    /**
     * True from startCall or startGroupCall until clearData drops the self member.
     */
    @Override
    public boolean isInMeeting() {
        return this.selfMember != null;
    }

    @Override
    public String getMeetingId() {
        return this.meetingId;
    }

    public void setMeetingInfo(MeetingInfo meetingInfo) {
        this.mMeetingInfo = meetingInfo;
    }

    public MeetingInfo getMeetingInfo() {
        return this.mMeetingInfo;
    }

    public void setVoipType(VoipType voipType) {
        this.mVoipType = voipType;
    }

    public VoipType getVoipType() {
        return this.mVoipType;
    }

    /**
     * Restarts engine playback and then dials the peer's phone number if one is known; nothing
     * happens without an audio engine.
     */
    public void stopPlaybackAndPhone() {
        VoipAudioEngine audioEngine = tangSession.getAudioEngine();
        if( audioEngine != null ) {
            audioEngine.startPlayback();
            this.startPhoneCallIfNeeded();
        }

    }

    /**
     * Dials the peer's phone number when the peer has one; otherwise nothing happens.
     */
    public void startPhoneCallIfNeeded() {
        if( this.peerMember == null || TextUtils.isEmpty(this.peerMember.getPhoneNumber())) {
            return;
        }
        String number = this.peerMember.getPhoneNumber();
        this.callPhoneNumber(number);
    }

    /**
     * Dials a number with conference user id 0 in the request, unlike dialPhoneNumber, which uses
     * the self id. phoneState and phoneNumber are left unchanged.
     */
    public void callPhoneNumber(String number) {
        if( !tangSession.isValid() ) {
            return;
        }

        VoipAudioEngine audioEngine = tangSession.getAudioEngine();
        if( audioEngine != null ) {
            PhoneCallNum callNum = new PhoneCallNum();
            callNum.setNUserID(0L);
            callNum.setSPhoneNum(number);
            phoneCallNumArray callNums = new phoneCallNumArray(1);
            callNums.setitem(0, callNum);
            audioEngine.dialPhone(callNums, 1);
        }

    }

    /**
     * Maps a phone number back to the peer's user id; the result is empty unless the number equals
     * the peer's own number.
     */
    private String getUserIdByPhone(String phone) {
        if( this.peerMember != null && !TextUtils.isEmpty(phone) ) {
            return !phone.equals(this.peerMember.getPhoneNumber()) ? "" : this.peerMember.mUserId;
        } else {
            return "";
        }
    }

    /**
     * Maps the peer's user id to its phone number; any other id, or no peer, gives an empty
     * result.
     */
    private String getPhoneByUserId(String userId) {
        if( this.peerMember != null && !TextUtils.isEmpty(userId) ) {
            return !userId.equals(this.peerMember.mUserId) ? "" : this.peerMember.getPhoneNumber();
        } else {
            return "";
        }
    }

    /**
     * Links the peer's app user and its telephone user in the audio engine. Both must be in the
     * roster with non-zero ids, and for any user other than a peer with a phone number it does
     * nothing.
     */
    public void bridgeUsers(String userId) {
        String phone = this.getPhoneByUserId(userId);
        if(  TextUtils.isEmpty(phone) ) {
            return;
        }

        if( !tangSession.isValid() ) {
            return;
        }

        IGNetTangUser appUser = tangSession.findUserByName(userId);
        long appConfUserId = 0L;
        if( appUser != null ) {
            appConfUserId = appUser.getUserID();
        }

        if( appConfUserId == 0L ) {
            return;
        }

        IGNetTangUser phoneUser = tangSession.findUserByName(phone);
        long phoneConfUserId = 0L;
        if( phoneUser != null ) {
            phoneConfUserId = phoneUser.getUserID();
        }

        if( phoneConfUserId == 0L ) {
            return;
        }

        VoipAudioEngine audioEngine = tangSession.getAudioEngine();
        if( audioEngine != null ) {
            audioEngine.bridge(appConfUserId, phoneConfUserId);
        }

    }

    /**
     * For an app user, checks whether its matching phone leg is in the roster; for a telephone
     * user, whether its matching app user is. Only the peer has such a pair.
     */
    public boolean isUserInSession(IGNetTangUser tangUser) {
        if( !tangSession.isValid() ) {
            return false;
        }

        String counterpartName = "";
        if( tangUser.getUserType() == 0L ) {
            counterpartName = this.getPhoneByUserId(tangUser.getUserName());
        } else if( tangUser.getUserType() == 1L ) {
            counterpartName = this.getUserIdByPhone(tangUser.getUserName());
        }

        IGNetTangUser counterpart = this.tangSession.findUserByName(counterpartName);
        return counterpart != null;
    }

    /**
     * Resets every per-call field to its starting value. The current session is released and
     * replaced, so tangSession stays non-null, and the member, speaker and video caches are
     * dropped to be rebuilt lazily.
     */
    private void clearData() {
        Log.e("voip", "qsy sdk clear data");
        this.callType = CallType.CallType_Audio.value() | CallType.CallType_Video.value();
        this.callState = CallState.CallState_Idle;
        MeetingManager.getInstance().setCallState(CallState.CallState_Idle);
        this.selfMember = null;
        this.peerMember = null;
        this.group = null;
        this.dialString = "";
        // The old session is released before the new one is created for the next call.
        this.tangSession.release();
        this.tangSession = new TangSdkSession();
        this.allMembers = null;
        this.speakingMembers = null;
        this.activeVideoUserId = "";
        this.activeIsSelf = false;
        this.isOneToOne = false;
        this.screenSharing = false;
        this.videoMembers = null;
        this.cameraIndex = 1;
        this.phoneNumber = "";
        this.phoneState = PhoneState.PhoneState_Idle;
        // Later posts go to this new handler; runnables already queued on the old one stay queued.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.cameraPermitted = false;
        this.callTimeout = false;
        this.resetMeetingSettings();
        this.desktopShareUserId = 0L;
    }

    /**
     * Clears the meeting id, info and VoIP type; used by the Ended transition and by clearData.
     */
    private void resetMeetingSettings() {
        this.setMeetingId("");
        this.setMeetingInfo((MeetingInfo)null);
        this.setVoipType((VoipType)null);
    }
}
