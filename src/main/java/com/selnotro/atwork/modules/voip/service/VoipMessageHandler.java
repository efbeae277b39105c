/*
 * Turns incoming VoIP push messages into call-state changes and chat records. handleMessage routes
 * each operation (created, invited, joined, left, rejected, ended, busy) to a state handler that
 * drives the live call through MeetingManager's SDK and DurationFormatter, and then to a tip
 * method that stores a call record or a discussion system message. The state handlers serialize on
 * the static meetingLock. One lazily built instance holds the joined-meeting ids and the offline
 * queue. PendingMessageQueue first records tips for batched offline messages without sending them,
 * keeping groups that may still need a reply; flushMessages then acts on at most one created or
 * invited message and empties the queue.
 */
package com.selnotro.atwork.modules.voip.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velbevan.db.service.dao.MeetingRecordDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.ContactSyncManager;
import com.selnotro.atwork.api.sdk.voip.VoipApi;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.model.chat.VoipChatMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.UserType;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.VoipPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.support.VoipSdkType;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.MapUtil;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.modules.chat.helper.SystemMessageFactory;
import com.selnotro.atwork.modules.voip.history.VoipHistoryFragment;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.modules.voip.ringing.VoipMessageUtils;
import com.selnotro.atwork.utils.SystemMessageDispatcher;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * voip 消息处理
 */
public class VoipMessageHandler {
    /**
     * Guards only the lazy construction in getInstance. sInstance is volatile so that the
     * unsynchronized first null check in the double-checked locking sees a fully constructed
     * handler.
     */
    public static final Object sLock = new Object();
    public static volatile VoipMessageHandler sInstance;
    /**
     * Every handleXxx state method holds this lock for its whole body, so two pushes cannot
     * interleave their checks of the in-call and host state. The tip methods and
     * PendingMessageQueue do not take it.
     */
    public static final Object meetingLock = new Object();


    /**
     * The single offline queue for the process; getPendingMessages hands out this same mutable
     * instance rather than a copy.
     */
    public PendingMessageQueue pendingMessages = new PendingMessageQueue();

    /**
     * Meeting ids recorded through recordMeetingId. handleMemberLeft reads and prunes them when a
     * peer leaves while the SDK is not in a meeting. Adding does not check for duplicates, and
     * remove drops only one occurrence.
     */
    public List<String> joinedMeetingIds = new ArrayList<>();

    /**
     * Private so that the only instance is the one built in getInstance.
     */
    private VoipMessageHandler() {
    }

    @NonNull
    public static VoipMessageHandler getInstance() {
        // The first check skips locking once the instance exists. The second check, inside sLock,
        // stops two threads that both saw null from each building an instance.
        if (null == sInstance) {
            synchronized (sLock) {
                if (null == sInstance) {
                    sInstance = new VoipMessageHandler();
                }
            }
        }
        return sInstance;
    }

    public PendingMessageQueue getPendingMessages() {
        return pendingMessages;
    }

    /**
     * Appends without holding meetingLock, although handleMemberLeft reads this list under that
     * lock.
     */
    public void recordMeetingId(String meetingId) {
        joinedMeetingIds.add(meetingId);
    }

    /**
     * Messages whose gateway is null or has the UNKNOWN SDK type are dropped before any handler or
     * tip runs, and so are operations not listed below. fillVoipType runs before the gateway check
     * and before any handler reads mGateWay.mVoipType.
     */
    public void handleMessage(@NonNull VoipPostMessage message) {
        Context context = AtworkApplication.baseContext;
        VoipMessageUtils.fillVoipType(message);
        if (null == message.mGateWay || VoipSdkType.UNKNOWN == message.mGateWay.sdkType) {
            return;
        }

        // The state handler runs before its tip method, except for CREATED: its tip reads
        // DurationFormatter.isInCall() before the handler starts the new call. MEMBER_BUSY and
        // MEMBER_JOINED produce no tip.
        if (VoipPostMessage.Operation.CREATED.equals(message.mOperation)) {
            // The true flag makes every tip store its message and refresh at once; the offline
            // queue passes false instead.
            handleCreatedSystemTip(context, message, true);
            handleMeetingCreated(context, message);
        } else if (VoipPostMessage.Operation.MEMBER_INVITED.equals(message.mOperation)) {
            handleMemberInvited(context, message);
            handleInvitedSystemTip(context, message, true);
        } else if (VoipPostMessage.Operation.MEMBER_LEAVED.equals(message.mOperation)) {
            handleMemberLeft(context, message);
            handleLeftSystemTip(context, message, true);
        } else if (VoipPostMessage.Operation.MEMBER_REJECTED.equals(message.mOperation)) {
            handleMemberRejected(context, message);
            handleRejectedSystemTip(context, message, true);
        } else if (VoipPostMessage.Operation.ENDED.equals(message.mOperation)) {
            handleMeetingEnded(context, message);
            handleEndedSystemTip(context, message, true);
        } else if (VoipPostMessage.Operation.MEMBER_BUSY.equals(message.mOperation)) {
            handleMemberBusy(context, message);
        } else if (VoipPostMessage.Operation.MEMBER_JOINED.equals(message.mOperation)) {
            handleMemberJoined(context, message);
        }

    }

    /**
     * Declines a meeting by leaving it on the server; only flushMessages calls this, for
     * invitations that were pending for 30 minutes or more. Success is only logged, and failure
     * goes to ErrorHandleUtil under the Voip module.
     */
    public void rejectMeeting(Context context, VoipPostMessage message) {
        MeetingManager.getInstance()
                .leaveMeeting(context, null, null, message.mMeetingId, new MeetingManager.SuccessCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.e("VOIP", "reject success");
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Voip, errorCode, errorMsg);
                    }
                });
    }

    /**
     * Someone else's creation starts an incoming call unless a call is already running, in which
     * case the meeting is answered as busy. When the login user is the creator, the push is their
     * own meeting echoed back: only the gateways and the meeting group are set up, and no call
     * starts here.
     */
    public void handleMeetingCreated(@NonNull final Context context, @NonNull final VoipPostMessage message) {
        synchronized (meetingLock) {
            // mOperator must be non-null; every state handler dereferences it without a check.
            if (!User.isLoginUser(context, message.mOperator.mUserId)) {
                if (!DurationFormatter.isInCall()) {
                    VoipMessageUtils.createMeetingGroup(message, true);

                    // Members are tracked by the overtime monitor only when shouldTrackMembers
                    // holds. The same flag is passed on to startCall.
                    boolean trackMembers = DurationFormatter.shouldTrackMembers(message.mMeetingInfo);
                    if (trackMembers) {
                        MeetingManager.getInstance().getOvertimeMonitor().scheduleOvertimeCheck(context, message.mMemberList);
                    }
                    DurationFormatter.startCall(context, message.mMeetingInfo, message.mGateWay.mVoipType,
                            trackMembers, message.mMemberList, false, message.mGateWay.mId, message.mMeetingId, null, message.mOperator);
                } else {
                    // The new meeting is ended through notifyBusy, so a second caller is refused
                    // while a call is in progress.
                    notifyBusy(context, message);
                }
            } else {
                VoipManager.getInstance().applyGateways(message.mMemberList);
                VoipMessageUtils.createMeetingGroup(message, true);
            }
        }

    }

    /**
     * Answers busy by ending the whole meeting through MeetingManager.endMeeting rather than
     * leaving it. Unlike rejectMeeting, failures are passed to ErrorHandleUtil without a module.
     */
    public void notifyBusy(Context context, VoipPostMessage message) {
        MeetingManager.endMeeting(context, message.mMeetingInfo, message.mMeetingId, new MeetingManager.SuccessCallback() {
            @Override
            public void onSuccess() {
                LogUtil.e("voip", "busying~~~");
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Two paths. If the invitees include the login user, the invitation is refused as busy,
     * ignored, or accepted by querying the meeting and starting the call. If it only concerns
     * others and another user sent it, the running call's SDK is told about the new recipients.
     */
    public void handleMemberInvited(@NonNull final Context context, @NonNull final VoipPostMessage message) {
        synchronized (meetingLock) {
            if (message.membersContainsMe(context)) {
                // During a phone call the invitation is answered as busy without querying the
                // meeting.
                if (KeyboardUtil.isInSystemCall()) {
                    notifyBusy(context, message);
                } else if (DurationFormatter.isInCall()) {
                    // An invitation to the meeting already in progress is ignored; only an
                    // invitation to a different meeting is refused as busy.
                    if (!VoipMessageUtils.isCurrentMeeting(message)) {
                        notifyBusy(context, message);
                    }
                } else {
                    // Meeting details come from the server. Here trackMembers is always true,
                    // unlike the created path.
                    MeetingManager.queryMeeting(context, message.mMeetingId, new MeetingManager.MeetingCreatedCallback() {
                        @Override
                        public void onMeetingCreated(CreateOrQueryMeetingResponseJson meetingInfo) {
                            // When the push carries meeting info, its type and avatar replace
                            // those built from the server response, so the call UI follows the
                            // push.
                            VoipMeetingGroup voipMeetingGroup = meetingInfo.toVoipMeetingGroup(message.mGateWay.mVoipType);
                            if (null != message.mMeetingInfo) {
                                voipMeetingGroup.mMeetingInfo.type = message.mMeetingInfo.type;
                                voipMeetingGroup.mAvatar = message.mMeetingInfo.mAvatar;
                            }

                            // 检测被邀请者状态
                            MeetingManager.getInstance().getLeaveTimeoutTracker().scheduleLeaveChecks(context, voipMeetingGroup.members);
                            MeetingManager.getInstance().getOvertimeMonitor().scheduleOvertimeCheck(context, voipMeetingGroup.members);

                            // The group is saved here before startCall; the offline
                            // joinInvitedMeeting path does not save it.
                            MeetingManager.getInstance().saveMeetingGroup(voipMeetingGroup);
                            DurationFormatter.startCall(context, voipMeetingGroup.mMeetingInfo, voipMeetingGroup.mVoipType,
                                    true, voipMeetingGroup.members, false, message.mGateWay.mId, message.mMeetingId, null, message.mOperator);
                        }

                        @Override
                        public void fail(int errorCode, String errorMsg) {
                            ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Voip, errorCode, errorMsg);
                        }
                    });
                }
            } else {
                if (!User.isLoginUser(context, message.mOperator.mUserId)) {
                    // A non-host in the current meeting has the SDK's own current group passed
                    // back into onMeetingGroupUpdated, before the new members are announced below.
                    if (!MeetingManager.getInstance().getVoipSdk().isHost() && VoipMessageUtils.isCurrentMeeting(message)) {
                        VoipMeetingGroup voipMeetingGroup = MeetingManager.getInstance().getVoipSdk().getMeetingGroup();
                        MeetingManager.getInstance().getVoipSdk().onMeetingGroupUpdated(voipMeetingGroup);
                    }

                    // Every invitee is marked Recipient before it is scheduled for overtime checks
                    // and handed to the SDK.
                    for (VoipMeetingMember member : message.mMemberList) {
                        member.setUserType(UserType.Recipient);
                    }

                    MeetingManager.getInstance().getOvertimeMonitor().scheduleOvertimeCheck(context, message.mMemberList);
                    // The cast requires mMemberList to really be an ArrayList; any other List type
                    // throws ClassCastException here.
                    MeetingManager.getInstance().getVoipSdk().onMembersUpdated((ArrayList<VoipMeetingMember>) message.mMemberList);
                }
            }
        }
    }

    public void handleMemberJoined(@NonNull final Context context, @NonNull final VoipPostMessage message) {
        synchronized (meetingLock) {
            // Joins to any meeting other than the current one are ignored entirely.
            if (VoipMessageUtils.isCurrentMeeting(message)) {
                if (DurationFormatter.isInCall()) {
                    LogUtil.e("join_bug", "join bug in");
                    // The member who joined is no longer awaited by the overtime monitor.
                    MeetingManager.getInstance().getOvertimeMonitor().removeMemberFromPending(message.mOperator.mUserId);
                    // True only for a point-to-point meeting that the login user created, seen as
                    // a non-host, when the one joining is the callee (mMeetingInfo.mId). The
                    // caller then joins the meeting on the server and passes the returned token to
                    // the SDK's onMeetingCreated, so the caller's media session starts only once
                    // the callee joins.
                    if (!MeetingManager.getInstance().getVoipSdk().isHost() && MeetingInfo.Type.USER.equals(message.mMeetingInfo.type) && User.isLoginUser(context, message.mCreator.mUserId) && message.mOperator.mUserId.equals(message.mMeetingInfo.mId)) {
                        MeetingManager.joinMeeting(context, message.mMeetingInfo, message.mMeetingId, message.mGateWay.mVoipType, new MeetingManager.SuccessWithTokenCallback() {
                            @Override
                            public void onSuccess(String token) {
                                MeetingManager.getInstance().getVoipSdk().onMeetingCreated(message.mMeetingId, token);
                            }

                            @Override
                            public void fail(int errorCode, String errorMsg) {
                                ErrorHandleUtil.handleError(errorCode, errorMsg);
                            }
                        });
                    }
                } else {
                    // Only logged; the SDK member update below still runs when no call is active.
                    LogUtil.e("join_bug", "join bug else wrong");
                }

                // QSY gets no member update from this handler. For other SDKs,
                // setupVideoForUidCheck decides whether the operator is reported as a status
                // change to Joined or added as a new member through onMembersUpdated.
                if (VoipSdkType.QSY != AppConfig2.voipSdkType) {
                    if (VoipManager.getInstance().setupVideoForUidCheck(message.mOperator.getUid())) {
                        MeetingManager.getInstance().getVoipSdk().onMemberStatusChanged(message.mOperator, UserStatus.UserStatus_Joined);
                    } else {
                        ArrayList<VoipMeetingMember> members = new ArrayList<>();
                        members.add(message.mOperator);
                        MeetingManager.getInstance().getVoipSdk().onMembersUpdated(members);
                    }

                }
            }
        }
    }

    /**
     * Only another user's rejection of the current meeting counts. A non-host, as in a
     * point-to-point call, shows a tip and closes the call. A host keeps the meeting, marks that
     * member Rejected and stops waiting for them.
     */
    public void handleMemberRejected(@NonNull Context context, @NonNull VoipPostMessage message) {
        synchronized (meetingLock) {
            if (!User.isLoginUser(context, message.mOperator.mUserId) && VoipMessageUtils.isCurrentMeeting(message)) {
                if (!MeetingManager.getInstance().getVoipSdk().isHost()) {
                    showPeerRejectedTip(context, message);

                    dismissMeetingUi();
                } else {
                    MeetingManager.getInstance().getVoipSdk().onMemberStatusChanged(message.mOperator, UserStatus.UserStatus_Rejected);
                    MeetingManager.getInstance().getOvertimeMonitor().removeMemberFromPending(message.mOperator.mUserId);
                }
            }
        }

    }

    /**
     * If the login user created the meeting, the peer declined it; otherwise the peer is the
     * creator, who called it off. The SDK shows the matching text through onMemberLeft.
     */
    public void showPeerRejectedTip(Context context, @NonNull VoipPostMessage message) {
        if (User.isLoginUser(context, message.mCreator.mUserId)) {
            MeetingManager.getInstance().getVoipSdk().onMemberLeft(context.getString(R.string.voip_meeting_has_rejected_peer));
        } else {
            MeetingManager.getInstance().getVoipSdk().onMemberLeft(context.getString(R.string.voip_meeting_has_canceled_peer));
        }

    }

    /**
     * Ends the meeting only in the local SDK; no server request is made here.
     */
    private void dismissMeetingUi() {
        MeetingManager.getInstance().getVoipSdk().endMeeting();
    }

    /**
     * The login user's own leave records the call as SUCCESS with its duration and refreshes the
     * history list when the update succeeds. Another user's leave either ends a non-host's call,
     * updates a host's member list, or, when the SDK is not in a meeting, leaves a remembered
     * meeting on the server.
     */
    public void handleMemberLeft(@NonNull Context context, @NonNull VoipPostMessage message) {
        synchronized (meetingLock) {
            if (User.isLoginUser(context, message.mOperator.mUserId)) {
                LogUtil.e("voip", "update meeting db in leave event");
                // The result is in milliseconds, since the tip methods divide it by 1000 before
                // formatting; joinTime 10000 and leaveTime 70000 store 60000.
                long duration = message.mOperator.leaveTime - message.mOperator.joinTime;
                boolean isSuccess = MeetingRecordDao.getInstance().updateMeetingStatus(message.mMeetingId, MeetingStatus.SUCCESS, duration);
                if (isSuccess) {
                    VoipHistoryFragment.refresh();
                }
            } else {
                if (MeetingManager.getInstance().getVoipSdk().isInMeeting()) {
                    if (!MeetingManager.getInstance().getVoipSdk().isHost()) {
                        MeetingManager.getInstance().getVoipSdk().onMemberLeft(context.getString(R.string.voip_meeting_end_tip_peer));

                        // With QSY the local meeting is not closed here, but the server-side leave
                        // below is still sent.
                        if (VoipSdkType.QSY != AppConfig2.voipSdkType) {
                            dismissMeetingUi();
                        }

                        // After the peer leaves, the login user also leaves the meeting on the
                        // server, so the server does not keep the login user in it.
                        notifyLeaveMeeting(context, message);

                    } else {
                        if (VoipSdkType.QSY != AppConfig2.voipSdkType) {
                            MeetingManager.getInstance().getVoipSdk().onMemberStatusChanged(message.mOperator, UserStatus.UserStatus_Left);
                        }

                    }
                } else if (joinedMeetingIds.contains(message.mMeetingId)) {
                    notifyLeaveMeeting(context, message);
                    joinedMeetingIds.remove(message.mMeetingId);
                }
            }
        }

    }


    /**
     * Leaves the meeting on the server as the logged-in user. It silently does nothing when no
     * login handle info is available, and it has no callback to report failure.
     */
    public void notifyLeaveMeeting(final Context context, final VoipPostMessage message) {
        UserHandleInfo userHandleInfo = AtworkApplication.getLoginUserHandleInfo(context);
        if (null != userHandleInfo) {
            VoipApi.leaveMeeting(context, message.mMeetingId, null, userHandleInfo);
        }
    }

    /**
     * The login user's own end records the call as SUCCESS, as in handleMemberLeft. Another user's
     * end closes the current meeting only when the login user is host, and it also cancels every
     * pending overtime check; a non-host does nothing here.
     */
    public void handleMeetingEnded(@NonNull Context context, @NonNull VoipPostMessage message) {
        synchronized (meetingLock) {
            if (User.isLoginUser(context, message.mOperator.mUserId)) {
                LogUtil.e("voip", "update meeting db in leave event");
                long duration = message.mOperator.leaveTime - message.mOperator.joinTime;
                boolean isSuccess = MeetingRecordDao.getInstance().updateMeetingStatus(message.mMeetingId, MeetingStatus.SUCCESS, duration);
                if (isSuccess) {
                    VoipHistoryFragment.refresh();
                }
            } else if (MeetingManager.getInstance().getVoipSdk().isHost() && VoipMessageUtils.isCurrentMeeting(message)) {
                MeetingManager.getInstance().getVoipSdk().onMemberLeft(context.getString(R.string.voip_meeting_has_canceled_peer));
                dismissMeetingUi();
                MeetingManager.getInstance().getOvertimeMonitor().cancelAll();
            }

        }
    }

    /**
     * Acts only when another user reports busy in the current meeting. The host may show a busy
     * tip, then reports that member to the SDK through onMemberJoined and stops awaiting them. A
     * non-host in a call closes the call with a peer-busy tip.
     */
    public void handleMemberBusy(@NonNull Context context, @NonNull VoipPostMessage message) {
        synchronized (meetingLock) {
            if (!User.isLoginUser(context, message.mOperator.mUserId) && VoipMessageUtils.isCurrentMeeting(message)) {
                if (MeetingManager.getInstance().getVoipSdk().isHost()) {
                    // The busy text is shown only when DurationFormatter.isBusyTipEnabled is true;
                    // the member bookkeeping below runs either way.
                    if (DurationFormatter.isBusyTipEnabled()) {
                        String msg = context.getString(R.string.being_busy, ((VoipMeetingMember) message.mOperator).displayName);
                        MeetingManager.getInstance().getVoipSdk().onMemberLeft(msg);
                    }

                    MeetingManager.getInstance().getVoipSdk().onMemberJoined(message.mOperator.mUserId);
                    MeetingManager.getInstance().getOvertimeMonitor().removeMemberFromPending(message.mOperator.mUserId);
                } else {
                    if(DurationFormatter.isInCall()) {
                        MeetingManager.getInstance().getVoipSdk().onMemberLeft(context.getString(R.string.peer_is_busy));
                        dismissMeetingUi();
                    }
                }
            }
        }
    }


    /**
     * sendMeetingStartTip writes only for DISCUSSION meetings, so creating a point-to-point call
     * leaves no tip through this path.
     */
    public void handleCreatedSystemTip(Context context, @NonNull VoipPostMessage message, boolean sendNow) {
        // 如果是自己发起的，需要发送 成功的 系统消息
        // 如果是他人发起的，未在打电话，也需要发送系统消息显示
        if (!User.isLoginUser(context, message.mOperator.mUserId)) {
            if (!DurationFormatter.isInCall()) {
                sendMeetingStartTip(context, message, sendNow);
            }
        } else {
            sendMeetingStartTip(context, message, sendNow);
        }
    }

    /**
     * No start tip is written for an invitation that arrives during a call, since that invitation
     * is refused or ignored in handleMemberInvited.
     */
    public void handleInvitedSystemTip(Context context, @NonNull VoipPostMessage message, boolean sendNow) {
        if (message.membersContainsMe(context) && !DurationFormatter.isInCall()) {
            sendMeetingStartTip(context, message, sendNow);
        }
    }

    /**
     * Writes a FAILED call record when a peer rejects and isLoginUserOperating holds, keeping the
     * message's own read state so it can stay unread. When the login user rejects and
     * isLoginUserInvolved holds, the record uses self wording and is marked read. A login user's
     * rejection that is not involved in a discussion gets an ended tip instead. Any other case
     * writes nothing.
     */
    public void handleRejectedSystemTip(Context context, @NonNull VoipPostMessage message, boolean sendNow) {
        if (!User.isLoginUser(context, message.mOperator.mUserId)) {
            if (VoipMessageUtils.isLoginUserOperating(context, message)) {
                String displayName;
                // The creator sees that the peer declined; otherwise the peer is the creator, who
                // canceled.
                if (User.isLoginUser(context, message.mCreator.mUserId)) {
                    displayName = context.getString(R.string.tip_voip_reject_peer);
                } else {
                    displayName = context.getString(R.string.tip_voip_cancel_peer);
                }

                sendVoipChatMessage(context, displayName, MeetingStatus.FAILED, message, true, sendNow);
            }
        } else {
            if (VoipMessageUtils.isLoginUserInvolved(context, message)) {
                String displayName;
                // The creator rejecting their own call reads as canceling; a callee rejecting it
                // reads as declining.
                if (User.isLoginUser(context, message.mCreator.mUserId)) {
                    displayName = context.getString(R.string.tip_voip_cancel_self);
                } else {
                    displayName = context.getString(R.string.tip_voip_reject_self);
                }

                sendVoipChatMessage(context, displayName, MeetingStatus.FAILED, message,  false, sendNow);
            } else if (MeetingInfo.Type.DISCUSSION.equals(message.mMeetingInfo.type)) {
                sendMeetingEndTip(context, message, sendNow, true);
            }
        }
    }

    /**
     * Only the login user's own leave produces a tip. For example, 125000 ms on the operator
     * becomes formatDuration(125) inside the call_duration text of a SUCCESS record.
     */
    public void handleLeftSystemTip(Context context, @NonNull VoipPostMessage message, boolean sendNow) {
        if (User.isLoginUser(context, message.mOperator.mUserId)) {
            long duration = message.mOperator.leaveTime - message.mOperator.joinTime;
            if (VoipMessageUtils.isLoginUserInvolved(context, message)) {

                String content = context.getString(R.string.call_duration, DurationFormatter.formatDuration(duration / 1000));
                sendVoipChatMessage(context, content, MeetingStatus.SUCCESS, message, false, sendNow);
            } else if (MeetingInfo.Type.DISCUSSION.equals(message.mMeetingInfo.type)) {
                sendMeetingEndTip(context, message, sendNow, true);
            }
        }
    }

    /**
     * The SUCCESS call record needs both the login user as operator and isLoginUserInvolved.
     * Otherwise a DISCUSSION meeting gets an end tip whose isEnded flag is true only when the
     * login user ended it, so another user ending it shows the failed wording.
     */
    public void handleEndedSystemTip(Context context, @NonNull VoipPostMessage message, boolean sendNow) {
        if (User.isLoginUser(context, message.mOperator.mUserId) && VoipMessageUtils.isLoginUserInvolved(context, message)) {

            long duration = message.mOperator.leaveTime - message.mOperator.joinTime;

            String content = context.getString(R.string.call_duration, DurationFormatter.formatDuration(duration / 1000));
            sendVoipChatMessage(context, content, MeetingStatus.SUCCESS, message, false, sendNow);
        } else if (MeetingInfo.Type.DISCUSSION.equals(message.mMeetingInfo.type)) {
            sendMeetingEndTip(context, message, sendNow, User.isLoginUser(context, message.mOperator.mUserId));
        }
    }

    /**
     * @param send          是否需要立刻存储并通知刷新
     */
    public void sendDiscussionSystemMessage(Context context, String content, @NonNull VoipPostMessage message, boolean send) {

        // Stored under the login user's id. Storing and dispatching share one try, so if
        // addMessageOnce throws the message is not dispatched; the exception is logged and
        // swallowed. Dispatch happens even when send is false.
        String userId = LoginUserInfo.getInstance().getLoginUserId(context);

        SystemChatMessage chat = SystemMessageFactory.newSystemMessage(content, userId, message);
        try {
            SessionManager.getInstance().addMessageOnce(chat, send);
            SystemMessageDispatcher.dispatch(context, chat);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("voip", "voip # newSendDiscussionSystemMessage  SQLiteDiskIOException");
        }
    }

    /**
     * @param useMessageRead    使用信息本身的已读状态，不需要再更新为已读状态，例如被拒绝
     * @param send              是否需要立刻存储并通知刷新
     */
    public void sendVoipChatMessage(Context context, String content, MeetingStatus status, @NonNull VoipPostMessage message, boolean useMessageRead, boolean send) {

        // A new handle is built for each record and filled from the push; the meeting group is not
        // read here.
        UserHandleInfo userHandleInfo = new UserHandleInfo();
        // The chat is filed under the other party: the callee (mMeetingInfo.mId) on the caller's
        // side, the creator on the callee's. Its domain is filled in from the meeting on the next call.
        userHandleInfo.mUserId = User.isLoginUser(context, message.mMeetingInfo.mId) ? message.mCreator.mUserId : message.mMeetingInfo.mId;

        // 从会议信息补全 domain
        VoipMessageUtils.resolveDomainFromMeeting(context, message, userHandleInfo);

        VoipChatMessage chat = VoipChatMessage.newVoipChatMessage(context, content, userHandleInfo, status, message);
        // For example, a rejection by the peer passes true and keeps message.read, so a missed
        // call can show as unread. Every other record is forced to AbsolutelyRead.
        if (useMessageRead) {
            chat.read = message.read;
        } else {
            chat.read = ReadStatus.AbsolutelyRead;
        }

        // A storage failure is logged and swallowed, and the contact sync and session refresh
        // below still run.
        try {
            SessionManager.getInstance().addMessageOnce(chat, send);
            FileSizeFormatter.notifyMessageAdded(chat);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("voip", "voip # newSendVoipChatMessage  SQLiteDiskIOException");
        }

        // Only stored-now records from another sender trigger a contact sync for that sender,
        // using the domain the record carries.
        if (send && !LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext).equals(chat.from)) {
            ContactSyncManager.getInstance().syncUser(AtworkApplication.baseContext, chat.from, chat.mFromDomain);
        }
        // Session refresh runs on every call, including send false and failed storage.
        ChatHelper.refreshSessions();
    }

    /**
     * 尝试创建对应的系统消息
     *
     * @param send  是否需要立即存储，通知刷新
     */
    public void sendMeetingStartTip(Context context, @NonNull VoipPostMessage message, boolean send) {
        // 会议拨打点对点暂时不需要
        if (MeetingInfo.Type.DISCUSSION.equals(message.mMeetingInfo.type)) {
            String meetingTypeName;
            if (VoipType.VIDEO.equals(message.mGateWay.mVoipType)) {
                meetingTypeName = context.getString(R.string.voip_video_meeting);
            } else {
                meetingTypeName = context.getString(R.string.voip_voice_meeting);
            }
            String displayName;
            // The login user as creator is named with the item_about_me string instead of their
            // display name.
            if (User.isLoginUser(context, message.mCreator.mUserId)) {
                displayName = context.getString(R.string.chat_tip_voip_start, context.getString(R.string.item_about_me), meetingTypeName);
            } else {
                displayName = context.getString(R.string.chat_tip_voip_start, getCreatorDisplayName(context, message), meetingTypeName);
            }
            sendDiscussionSystemMessage(context, displayName, message, send);
        }
    }

    /**
     * Falls back in order: the creator's display name, then the operator's name when the operator
     * is the creator, then a UserManager lookup by creator id and domain. The result can still be
     * blank if all three are blank.
     */
    private String getCreatorDisplayName(Context context, @NonNull VoipPostMessage message) {
        String displayName = message.mCreator.displayName;

        if (StringUtils.isBlank(displayName)) {
            if (message.mCreator.mUserId.equals(message.mOperator.mUserId)) {
                displayName = message.mOperator.displayName;
            }
            if (StringUtils.isBlank(displayName)) {
                displayName = UserManager.getInstance().getDisplayName(context, message.mCreator.mUserId, message.mCreator.mDomainId);
            }
        }
        return displayName;
    }

    /**
     * @param isEnded 确定已选成功但是结束了，TRUE显示“通话已结束”，否则为“通话失败”
     * @param send    是否需要立即存储，通知刷新
     */
    public void sendMeetingEndTip(Context context, @NonNull VoipPostMessage message, boolean send, boolean isEnded) {

        // Same video-or-voice naming as sendMeetingStartTip, without the DISCUSSION check: callers
        // must check the meeting type themselves.
        String meetingTypeName;
        if (VoipType.VIDEO.equals(message.mGateWay.mVoipType)) {
            meetingTypeName = context.getString(R.string.voip_video_meeting);
        } else {
            meetingTypeName = context.getString(R.string.voip_voice_meeting);
        }
        // true gives chat_tip_voip_end ("call ended"); false gives chat_tip_voip_failed.
        String content = isEnded ? context.getString(R.string.chat_tip_voip_end, meetingTypeName) : context.getString(R.string.chat_tip_voip_failed, meetingTypeName);
        sendDiscussionSystemMessage(context, content, message, send);
    }


    /**
     * Buffers offline VoIP messages per meeting until it is known whether the login user must
     * still answer one. Tips are written as the messages arrive, discussion start tips are held
     * back until the meeting's outcome is known, and flushMessages finally joins or rejects one
     * meeting.
     */
    public static class PendingMessageQueue {
        /**
         * Insertion-ordered so that flushMessages can walk from the most recently added meeting
         * back to the oldest. Each value accumulates the messages of every batch that mentioned
         * that meeting id.
         */
        @NonNull
        public LinkedHashMap<String/* meeting id*/, List<VoipPostMessage>/* meeting messages*/> pendingMessageGroups = new LinkedHashMap<>();
        /**
         * Holds one created or invited discussion message per meeting, whose start tip is
         * deferred; a later put for the same id replaces the earlier one. An entry goes away when
         * the login user reports busy, when its group finishes, or on flush.
         */
        @NonNull
        public HashMap<String, VoipPostMessage> pendingDiscussionMessages = new HashMap<>();

        /**
         * Each meeting's messages are appended to its group, recorded in order, and then judged,
         * but keepMeetingPending is overwritten on every message, so only the last message
         * decides. For example, [CREATED, ENDED] ends false and the group is dropped, while
         * [ENDED, CREATED] stays pending. An empty list stays pending.
         */
        public void processPendingMessages(Context context, @NonNull LinkedHashMap<String, List<VoipPostMessage>> messages) {

            for (Map.Entry<String, List<VoipPostMessage>> entry : messages.entrySet()) {

                String meetingId = entry.getKey();
                List<VoipPostMessage> meetingMessages = entry.getValue();

                MapUtil.addAllToMapList(pendingMessageGroups, meetingId, meetingMessages);

                boolean keepMeetingPending = true;
                for (VoipPostMessage message : meetingMessages) {
                    VoipMessageUtils.fillVoipType(message);
                    recordMessage(context, message);
                    keepMeetingPending = shouldKeepPending(context, message);
                }

                // if the current meeting messages are finished, remove them from the
                // temporal queue
                if (!keepMeetingPending) {
                    VoipPostMessage createMeeting = pendingDiscussionMessages.get(meetingId);
                    if (null != createMeeting) {
                        // A finished meeting's deferred start tip is written now with send false,
                        // so the history shows that the meeting started; groups still pending lose
                        // their deferred tip when flushMessages clears the map.
                        getInstance().sendMeetingStartTip(context, createMeeting, false);
                        pendingDiscussionMessages.remove(meetingId);
                    }
                    pendingMessageGroups.remove(meetingId);
                }

            }

        }

        /**
         * ENDED is always finished. BUSY, LEAVED and REJECTED keep the meeting pending only when
         * another user sent them and isLoginUserOperating is false; sent by the login user they
         * finish it. Every other operation, such as CREATED, MEMBER_INVITED or MEMBER_JOINED,
         * keeps it pending.
         */
        public boolean shouldKeepPending(Context context, @NonNull VoipPostMessage message) {
            if (VoipPostMessage.Operation.MEMBER_BUSY.equals(message.mOperation)) {
                if (!User.isLoginUser(context, message.mOperator.mUserId)) {
                    if (!VoipMessageUtils.isLoginUserOperating(context, message)) {
                        return true;
                    }
                }
            } else if (VoipPostMessage.Operation.ENDED.equals(message.mOperation)) {
                return false;
            } else if (!VoipPostMessage.Operation.MEMBER_REJECTED.equals(message.mOperation)) {
                if (!VoipPostMessage.Operation.MEMBER_LEAVED.equals(message.mOperation)) {
                    return true;
                } else if (!User.isLoginUser(context, message.mOperator.mUserId)) {
                    if (!VoipMessageUtils.isLoginUserOperating(context, message)) {
                        return true;
                    }
                }
            } else if (!User.isLoginUser(context, message.mOperator.mUserId)) {
                if (!VoipMessageUtils.isLoginUserOperating(context, message)) {
                    return true;
                }
            }

            return false;
        }

        public void flushMessages(Context context) {
            // A copy of the values is walked, so the maps can be cleared afterwards without
            // disturbing the loop.
            List<List<VoipPostMessage>> allTransExecutedGroups = new ArrayList<>(pendingMessageGroups.values());
            // 从最新的会议开始，只处理第一个需要响应的会议消息
            groups:
            for (int i = allTransExecutedGroups.size() - 1; i >= 0; i--) {
                for (VoipPostMessage message : allTransExecutedGroups.get(i)) {
                    // The login user's own creation is skipped and the scan goes on. A creation by
                    // another user ends the whole scan even when nothing is done for it, for
                    // example a point-to-point call that is too old or a discussion during a call.
                    if (VoipPostMessage.Operation.CREATED.equals(message.mOperation)) {
                        if (User.isLoginUser(context, message.mOperator.mUserId)) {
                            continue;
                        }

                        if (MeetingInfo.Type.USER.equals(message.mMeetingInfo.type)) {
                            // 仅仅尝试对于点对点自动加入会议,超过1分钟则必定不能加入
                            if (DateUtils.getCurrentTime() - message.deliveryTime < 60 * 1000) {
                                joinCreatedMeeting(context, message);
                            }
                        } else if (!DurationFormatter.isInCall()) {
                            getInstance().sendMeetingStartTip(context, message, false);
                            // 60 * 60 * 1000 / 2 is 1,800,000 ms, or 30 minutes. Younger
                            // discussions are joined; older ones are left on the server through
                            // rejectMeeting. Either way a start tip is written first.
                            if (DateUtils.getCurrentTime() - message.deliveryTime < 60 * 60 * 1000 / 2) {
                                joinCreatedMeeting(context, message);
                            } else {
                                getInstance().rejectMeeting(context, message);
                            }
                        }
                        break groups;
                    } else if (VoipPostMessage.Operation.MEMBER_INVITED.equals(message.mOperation)) {
                        // Invitations that do not include the login user are passed over and the
                        // scan continues; one that includes it ends the scan, even during a call.
                        if (message.membersContainsMe(context)) {
                            if (!DurationFormatter.isInCall()) {
                                getInstance().sendMeetingStartTip(context, message, false);
                                if (DateUtils.getCurrentTime() - message.deliveryTime < 60 * 60 * 1000 / 2) {
                                    joinInvitedMeeting(context, message);
                                } else {
                                    getInstance().rejectMeeting(context, message);
                                }
                            }
                            break groups;
                        }
                    }
                }
            }

            // Both maps are emptied whatever happened above, so groups that were not acted on are
            // discarded and never looked at again.
            pendingMessageGroups.clear();
            pendingDiscussionMessages.clear();
        }


        /**
         * 根据离线的 voip 消息生成系统提示，并创建会议记录
         */
        public void recordMessage(Context context, @NonNull VoipPostMessage message) {
            // Every tip here is written with send false. A discussion created by another user, or
            // one that invites the login user, has its start tip deferred to
            // pendingDiscussionMessages. A CREATED or MEMBER_INVITED message always builds its
            // meeting group without the live call, and MEMBER_JOINED records nothing.
            VoipMessageHandler handler = getInstance();

            if (VoipPostMessage.Operation.MEMBER_LEAVED.equals(message.mOperation)) {
                handler.handleLeftSystemTip(context, message, false);
            } else if (VoipPostMessage.Operation.ENDED.equals(message.mOperation)) {
                handler.handleEndedSystemTip(context, message, false);
            } else if (VoipPostMessage.Operation.CREATED.equals(message.mOperation)) {

                if (MeetingInfo.Type.DISCUSSION.equals(message.mMeetingInfo.type)) {
                    if (User.isLoginUser(context, message.mOperator.mUserId)) {
                        handler.sendMeetingStartTip(context, message, false);

                    } else {
                        pendingDiscussionMessages.put(message.mMeetingId, message);
                    }
                }

                VoipMessageUtils.createMeetingGroup(message, false);
            } else if (VoipPostMessage.Operation.MEMBER_REJECTED.equals(message.mOperation)) {
                handler.handleRejectedSystemTip(context, message, false);
            } else if (VoipPostMessage.Operation.MEMBER_INVITED.equals(message.mOperation)) {
                if (MeetingInfo.Type.DISCUSSION.equals(message.mMeetingInfo.type) && message.membersContainsMe(context)) {
                    pendingDiscussionMessages.put(message.mMeetingId, message);
                }
                VoipMessageUtils.createMeetingGroup(message, false);

            } else if (VoipPostMessage.Operation.MEMBER_BUSY.equals(message.mOperation)) {
                // When the login user answered a discussion with busy, its deferred start tip is
                // dropped, so no start tip is written for a meeting they never took part in.
                if (MeetingInfo.Type.DISCUSSION.equals(message.mMeetingInfo.type) && User.isLoginUser(context, message.mOperator.mUserId)) {
                    pendingDiscussionMessages.remove(message.mMeetingId);
                }
            }
        }


        /**
         * Does nothing while a call is in progress. Members are scheduled and tracked only when
         * shouldTrackMembers holds.
         */
        public void joinCreatedMeeting(Context context, @NonNull VoipPostMessage message) {
            // The in-call check happens only when the query is sent; the callback starts the call
            // without checking again.
            if (!DurationFormatter.isInCall()) {
                MeetingManager.queryMeeting(context, message.mMeetingId, new MeetingManager.MeetingCreatedCallback() {
                    @Override
                    public void onMeetingCreated(CreateOrQueryMeetingResponseJson meetingInfo) {
                        // As in handleMemberInvited, the push's type and avatar replace the
                        // server's when the push carries meeting info; the group is not saved
                        // through saveMeetingGroup.
                        VoipMeetingGroup voipMeetingGroup = meetingInfo.toVoipMeetingGroup(message.mGateWay.mVoipType);
                        if (null != message.mMeetingInfo) {
                            voipMeetingGroup.mMeetingInfo.type = message.mMeetingInfo.type;
                            voipMeetingGroup.mAvatar = message.mMeetingInfo.mAvatar;
                        }

                        // The decision uses the push's meeting info, not the group built from the
                        // server response, and startCall receives the same flag.
                        boolean trackMembers = DurationFormatter.shouldTrackMembers(message.mMeetingInfo);
                        if (trackMembers) {
                            // 检测被邀请者状态
                            MeetingManager.getInstance().getLeaveTimeoutTracker().scheduleLeaveChecks(context, voipMeetingGroup.members);
                            MeetingManager.getInstance().getOvertimeMonitor().scheduleOvertimeCheck(context, voipMeetingGroup.members);

                        }
                        DurationFormatter.startCall(context, voipMeetingGroup.mMeetingInfo, voipMeetingGroup.mVoipType, trackMembers, voipMeetingGroup.members, false, message.mGateWay.mId, message.mMeetingId, null, message.mOperator);
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Voip, errorCode, errorMsg);
                    }
                });
            }
        }

        /**
         * Unlike joinCreatedMeeting, members are always scheduled and tracked, and the call always
         * starts with trackMembers true.
         */
        public void joinInvitedMeeting(final Context context, @NonNull final VoipPostMessage message) {
            // The in-call check happens only when the query is sent; the callback starts the call
            // without checking again.
            if (!DurationFormatter.isInCall()) {
                MeetingManager.queryMeeting(context, message.mMeetingId, new MeetingManager.MeetingCreatedCallback() {
                    @Override
                    public void onMeetingCreated(CreateOrQueryMeetingResponseJson meetingInfo) {
                        VoipMeetingGroup voipMeetingGroup = meetingInfo.toVoipMeetingGroup(message.mGateWay.mVoipType);
                        if (null != message.mMeetingInfo) {
                            voipMeetingGroup.mMeetingInfo.type = message.mMeetingInfo.type;
                            voipMeetingGroup.mAvatar = message.mMeetingInfo.mAvatar;
                        }

                        // 检测被邀请者状态
                        MeetingManager.getInstance().getLeaveTimeoutTracker().scheduleLeaveChecks(context, voipMeetingGroup.members);
                        MeetingManager.getInstance().getOvertimeMonitor().scheduleOvertimeCheck(context, voipMeetingGroup.members);

                        DurationFormatter.startCall(context, voipMeetingGroup.mMeetingInfo, voipMeetingGroup.mVoipType, true, voipMeetingGroup.members, false, message.mGateWay.mId, message.mMeetingId, null, message.mOperator);
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Voip, errorCode, errorMsg);
                    }
                });
            }
        }
    }
}
