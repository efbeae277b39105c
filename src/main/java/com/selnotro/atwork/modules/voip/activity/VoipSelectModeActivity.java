/*
 * Starts a voice or video meeting with a set of users, or invites more users into the call in
 * progress, depending on the intent. With the invite flag, it opens UserSelectActivity for a
 * result and invites the new members when a selection returns during a call. With a VoipType
 * extra, it creates the meeting right away; otherwise it shows one button per type. createMeeting
 * picks the meeting kind and asks MeetingManager to create the meeting. It then starts the call
 * through DurationFormatter, joins non-USER meetings and closes. Each mode runs its start step
 * only on first creation.
 */
package com.selnotro.atwork.modules.voip.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The choice of a voice or a video meeting with the picked users (the login user among them);
 * the meeting is created at the backend and its call screen opened. Given the type (a chat's call)
 * the meeting is created at once, a discussion's as the discussion's meeting. In invite mode the
 * users to add to the current meeting are picked and invited.
 */
public class VoipSelectModeActivity extends AtworkBaseActivity {

    /**
     * These are the intent extra keys. DATA_USERS holds the UserHandleInfo parcelables made by
     * toHandles.
     */
    private static final String DATA_USERS = "DATA_USERS";
    private static final String DATA_INVITE = "DATA_INVITE";
    private static final String DATA_DISCUSSION_ID = "DATA_DISCUSSION_ID";
    private static final String DATA_VOIP_TYPE = "DATA_VOIP_TYPE";

    public static Intent newIntent(Context context, ArrayList<ShowListItem> users) {
        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
        // activity.
        return new Intent(context, VoipSelectModeActivity.class).putExtra(DATA_USERS, toHandles(users)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent newIntent(Context context, ArrayList<ShowListItem> users, String discussionId, VoipType voipType) {
        // Adding a VoipType makes onCreate create the meeting at once instead of showing the
        // buttons. A non-null discussion id makes it a DISCUSSION meeting.
        return newIntent(context, users).putExtra(DATA_DISCUSSION_ID, discussionId).putExtra(DATA_VOIP_TYPE, voipType);
    }

    public static Intent newInviteIntent(Context context) {
        return new Intent(context, VoipSelectModeActivity.class).putExtra(DATA_INVITE, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(DATA_INVITE, false)) {
            // Runs only on first creation, so a recreated activity does not open the picker again.
            // Request code 1 is the code that onActivityResult checks.
            if (null == savedInstanceState) {
                UserSelectControlAction action = new UserSelectControlAction();
                action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
                action.setSelectAction(UserSelectActivity.SelectAction.VOIP);
                startActivityForResult(UserSelectActivity.createIntent(this, action), 1);
            }
            // Invite mode sets no content view. The screen only waits for the picker's result.
            return;
        }
        VoipType voipType = (VoipType) getIntent().getSerializableExtra(DATA_VOIP_TYPE);
        if (null != voipType) {
            // Guarded the same way, so recreation does not create a second meeting.
            if (null == savedInstanceState) {
                createMeeting(voipType);
            }
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(modeButton(R.string.voip_voice_meeting, VoipType.VOICE));
        layout.addView(modeButton(R.string.voip_video_meeting, VoipType.VIDEO));
        setContentView(layout);
    }

    private Button modeButton(int textRes, VoipType voipType) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setOnClickListener(v -> createMeeting(voipType));
        return button;
    }

    private void createMeeting(VoipType voipType) {
        List<UserHandleInfo> users = getIntent().getParcelableArrayListExtra(DATA_USERS);
        MeetingInfo meetingInfo = new MeetingInfo();
        String discussionId = getIntent().getStringExtra(DATA_DISCUSSION_ID);
        // The kind is chosen in this order. A discussion id wins whatever the users are; otherwise
        // exactly two users make a USER meeting, and anything else is MULTI with no mId set here.
        // For users [login user, B], mId and mAvatar become B's.
        if (null != discussionId) {
            meetingInfo.type = MeetingInfo.Type.DISCUSSION;
            meetingInfo.mId = discussionId;
        } else if (2 == users.size()) {
            meetingInfo.type = MeetingInfo.Type.USER;
            for (UserHandleInfo user : users) {
                // Without a break, the loop keeps the last user who is not the login user. With
                // two users, that is the other party.
                if (!User.isLoginUser(this, user.mUserId)) {
                    meetingInfo.mId = user.mUserId;
                    meetingInfo.mAvatar = user.mAvatar;
                }
            }
        } else {
            meetingInfo.type = MeetingInfo.Type.MULTI;
        }
        // The callbacks can run after finish has been called, so they use the application context
        // instead of this activity.
        Context context = getApplicationContext();
        MeetingManager.getInstance().createMeeting(context, meetingInfo, voipType, users, new MeetingManager.MeetingCreatedCallback() {
            @Override
            public void onMeetingCreated(CreateOrQueryMeetingResponseJson response) {
                VoipMeetingGroup group = response.toVoipMeetingGroup(voipType);
                MeetingManager.getInstance().saveMeetingGroup(group);
                List<VoipMeetingMember> members = response.getMembers();
                // The gateway id is null when the response carries no gateway.
                String gatewayId = null == response.result.mGateWay ? null : response.result.mGateWay.mId;
                DurationFormatter.startCall(context, meetingInfo, voipType, false, members, true, gatewayId, group.mMeetingId, null, null);
                // USER meetings skip the join. Other kinds join with the new meeting id and pass
                // the returned token to the VoIP SDK's onMeetingCreated.
                if (MeetingInfo.Type.USER != meetingInfo.type) {
                    MeetingManager.joinMeeting(context, meetingInfo, group.mMeetingId, voipType, new MeetingManager.SuccessWithTokenCallback() {
                        @Override
                        public void onSuccess(String token) {
                            MeetingManager.getInstance().getVoipSdk().onMeetingCreated(group.mMeetingId, token);
                        }

                        @Override
                        public void fail(int errorCode, String errorMsg) {
                            ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Voip, errorCode, errorMsg);
                        }
                    });
                }
                // Closes only on success. On failure the error goes to ErrorHandleUtil and the
                // activity stays open.
                finish();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Voip, errorCode, errorMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Invites only when the picker returned RESULT_OK and a call is running. Any other result
        // just closes the screen.
        if (1 == requestCode && Activity.RESULT_OK == resultCode && DurationFormatter.isInCall()) {
            // A copy is passed on, so anything removeExistingMembers does to the list stays off
            // the store's own list.
            List<ShowListItem> picked = new ArrayList<>(UserSelectActivity.SelectResultStore.getSelectedList());
            MeetingManager.getInstance().removeExistingMembers(picked);
            String meetingId = MeetingManager.getInstance().getVoipSdk().getMeetingId();
            // The invite uses the meeting id from the SDK, together with the meeting info and VoIP
            // type of the current call.
            MeetingManager.getInstance().inviteMembers(getApplicationContext(), meetingId, VoipManager.getInstance().getCallInfo().mMeetingInfo,
                    VoipManager.getInstance().getCallInfo().mVoipType, toHandles(picked), new MeetingManager.MembersInvitedCallback() {
                        @Override
                        public void onMembersInvited(List<VoipMeetingMember> members) {
                            if (!MeetingManager.getInstance().getVoipSdk().isHost()) { // a one-to-one call becomes a group, as VoipMessageHandler does
                                MeetingManager.getInstance().getVoipSdk().onMeetingGroupUpdated(MeetingManager.getInstance().getVoipSdk().getMeetingGroup());
                            }
                            // Runs after any group update, so the SDK has the group before it
                            // receives the new members.
                            MeetingManager.getInstance().getVoipSdk().onMembersUpdated(new ArrayList<>(members));
                        }

                        @Override
                        public void fail(int errorCode, String errorMsg) {
                            ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Voip, errorCode, errorMsg);
                        }
                    });
        }
        // Runs for every result, including a cancel, so this screen does not stay behind once the
        // picker returns.
        finish();
    }

    /**
     * Copies the id, domain id, title and avatar of each item. Any other field of UserHandleInfo
     * is left as constructed.
     */
    private static ArrayList<UserHandleInfo> toHandles(List<ShowListItem> items) {
        ArrayList<UserHandleInfo> users = new ArrayList<>();
        for (ShowListItem item : items) {
            UserHandleInfo user = new UserHandleInfo();
            user.mUserId = item.getId();
            user.mDomainId = item.getDomainId();
            user.mShowName = item.getTitle();
            user.mAvatar = item.getAvatar();
            users.add(user);
        }
        return users;
    }
}
