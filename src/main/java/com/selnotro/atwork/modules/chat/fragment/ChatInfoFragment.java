/*
 * Shows the info and settings page for one chat, which may be a peer user, a discussion group or
 * an app, and lets the user change it. The fragment reads the chat type and identifier from its
 * arguments in initData, then loadData runs on each resume and picks the user, discussion or app
 * loader. Each loader fills the views and fetches the server settings that drive the switches,
 * member grid, QR code row and owner-only controls. Clicks send changes through the managers and
 * set a switch only after the server confirms. Views are shared across all these steps, along with
 * mDiscussion, operationType, lastUpdateTime and the loading flags, so mDiscussion must be loaded
 * before any discussion-only handler runs.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.cache.DiscussionCache;
import com.velbevan.cache.WatermarkCache;
import com.velbevan.db.service.dao.WatermarkDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionCallbacks;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.UserCallbacks;
import com.selnotro.atwork.api.sdk.user.request.UserAuthRequest;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.NotScrollGridView;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.data.cache.DiscussionCacheManager;
import com.selnotro.atwork.infrastructure.manager.ChatPermissionManager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.setting.BusinessCase;
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.DropboxConfig;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.support.ErrorCode;
import com.selnotro.atwork.infrastructure.utils.ContactUtils;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.ScreenUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.manager.ConfigSettingTasks;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.DropboxManager;
import com.selnotro.atwork.manager.ReadStatusManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.b.SuccessCallback;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.chat.adapter.ChatMemberAdapter;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.DiscussionQrcodeActivity;
import com.selnotro.atwork.modules.chat.activity.MessageHistoryActivity;
import com.selnotro.atwork.modules.chat.activity.MessageHistoryViewAction;
import com.selnotro.atwork.modules.chat.adapter.CanOperationType;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.async.ChatRoomAsyncStore;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.BurnMessageHelper;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.modules.chat.helper.HideEventHelper;
import com.selnotro.atwork.modules.chat.service.MessageSyncService;
import com.selnotro.atwork.modules.common.fragment.CommonBaseFragment;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRWSettingActivity;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.file.service.FileManager;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionModifyActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.fragment.DiscussionModifyFragment;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.utils.ShowNameHelper;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Covers all three chat kinds in one layout: each loader hides the parts that do not apply, and
 * request codes 1 and 2 tie the member and owner pickers back to onActivityResult.
 */
public class ChatInfoFragment extends CommonBaseFragment {

    /**
     * Used as the tag for debug logging and as the from-tag handed to the user picker, so the
     * picker can tell which screen opened it.
     */
    public static final String TAG = "ci";
    private TextView mTvTitle;
    private App app;
    private TextView groupNameText;
    private LoadingDialog2 loadingDialog;
    private TextView groupCountText, createTimeText, ownerText, detailInfoText, detailInfoTitleText;
    private WorkplusSwitchCompat msgNoticeSwitch, setTopSwitch, syncWechatSwitch, watermarkSwitch;
    private TextView exitGroupText;
    private View groupInfoView, otherView, romaingMessagesView, syncWechatLayout, watermarkLayout, groupFileSettingLayout;
    private RelativeLayout newMsgNoticeLayout, setTopLayout, transferOwnerLayout;
    private ImageView ownerAvatar;
    private ImageView groupAvatar;
    private RelativeLayout qrcodeLayout;
    private RelativeLayout groupNameLayout, detailInfoLayout, ownerOnlyAddLayout, groupAvatarLayout;
    private LinearLayout ownerHandleArea;
    private NotScrollGridView userListGrid;
    private ChatMemberAdapter memberAdapter;
    private View groupFileLine;

    /**
     * Decides which action cells lead the member grid; the grid click handler and
     * updateMoreVisibility both read it, so it must be set before the adapter gets its data.
     */
    private CanOperationType operationType = null;
    /**
     * Goes false once the full member list is open and nothing more is left to reveal;
     * restoreMemberSummary sets it back to true.
     */
    private boolean hasMoreMembers = true;
    /**
     * True while the summary view with group details is shown, false in full-member mode; it
     * selects the title string and whether loadDiscussionInfo shows the group block.
     */
    private boolean showGroupInfo = true;
    private Discussion mDiscussion;
    private SessionType sessionType;
    /**
     * Set while an add-members or owner-transfer call is in flight so that onResume does not start
     * a second load over it.
     */
    private boolean isLoadingData = false;
    private String chatIdentifier;
    /**
     * Registered with ChatRoomAsyncStore under this chat's identifier; mute and unmute calls also
     * receive it so their results can reach the notice switch.
     */
    private ChatInfoHandler messageHandler = new ChatInfoHandler(this);
    /**
     * Ids whose read status was requested; addUsersToCache adds to the front and removeUserId
     * drops entries when members are removed.
     */
    private List<String> userIdList = new ArrayList<>();
    /**
     * Only true until the first discussion load finishes, so the summary view is restored once and
     * later reloads keep full-member mode.
     */
    private boolean isFirstLoad = true;
    private Session session;
    /**
     * Time the server discussion settings last arrived; local config loads started before it are
     * discarded. It starts at -1 so any request time passes before the first response.
     */
    private long lastUpdateTime = -1l;
    /**
     * Only set for one-to-one chats; the add action and the history dialog read it.
     */
    private User peerUser;

    /**
     * Set while a dismiss call is pending and cleared if the call fails.
     */
    private boolean isDismissing = false;
    private String mDomainId;
    private String mOrgId;
    private View moreLayout;
    private View appNameLayout;
    private TextView appNameText;
    private RelativeLayout ownerLayout;
    private WorkplusSwitchCompat canMemberHandleSwitch;

    private ImageView ownerArrow;

    private View setTopDivider;


    private RelativeLayout messageHistoryLayout;
    private LinearLayout messageHistoryArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the loaded discussion, the flags
        // and the registered handler survive without reloading the arguments.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_info, container, false);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The title view is used right after super returns, so the view fields must already be
        // bound by then.
        mTvTitle.setText(getResources().getString(R.string.chat_info_title));

        setupDetailMaxWidth();

        // Receivers are registered here and removed in onDestroy; with a retained instance the two
        // calls stay paired across rotations.
        registerBroadcast();

        // Listeners go on before initData, but none of them fire until the user taps, by which
        // time the chat type has been read.
        registerListener();

        //初始化页面数据
        initData();
    }

    /**
     * For discussions the loading dialog is shown here; the discussion loader closes it when the
     * load succeeds or fails.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (SessionType.Discussion.equals(sessionType)) {
            if (null != loadingDialog) {
                loadingDialog.show();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Marks the fragment visible whenever it starts, so it is treated as on screen even when
        // it is not hosted in a pager.
        setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Leaves any remove mode from before, so the grid returns to plain tap behaviour after
        // another screen.
        if (null != memberAdapter) {
            memberAdapter.resetRemoveMode();
        }

        // Reloads on every resume, so edits made in the name, intro or member screens show up on
        // return; it is skipped while an add or transfer is still in progress.
        if(!isLoadingData){

            loadData();
        }

        Session session = SessionManager.getInstance().getSession(chatIdentifier, null);
        // Only turns the switch on: a top value of 1 checks it, and any other value leaves the
        // switch as it already was.
        if(session != null){
            //讨论组 单聊  置顶显示
            if(session.top == 1){
                setTopSwitch.setChecked(true);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes registerBroadcast; the session receiver was registered on the application
        // context, so it is removed there too.
        unregisterBroadcast();
    }

    /**
     * Binds every view field; all later methods assume these are non-null, so a new row in the
     * layout must be looked up here first.
     */
    @Override
    protected void initViews(View view) {
        userListGrid = view.findViewById(R.id.chat_info_user_list);
        groupInfoView = view.findViewById(R.id.chat_info_group_info);
        groupNameText = view.findViewById(R.id.chat_info_group_name);
        groupCountText = view.findViewById(R.id.chat_info_group_count);
        createTimeText = view.findViewById(R.id.chat_info_create_time);
        ownerText = view.findViewById(R.id.chat_info_group_owner);
        detailInfoText = view.findViewById(R.id.chat_info_detail_info);
        detailInfoTitleText = view.findViewById(R.id.chat_info_detail_info_title);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        otherView = view.findViewById(R.id.chat_info_other);
        romaingMessagesView = view.findViewById(R.id.chat_info_detail_romaing_messages);
        newMsgNoticeLayout = view.findViewById(R.id.rl_new_msg_notice);
        msgNoticeSwitch = view.findViewById(R.id.message_notice_switcher);
        exitGroupText = view.findViewById(R.id.exit_group);
        setTopSwitch = view.findViewById(R.id.chat_info_detail_set_top_switcher);
        setTopLayout = view.findViewById(R.id.rl_set_top);
        setTopDivider = view.findViewById(R.id.v_divider_set_top);
        ownerAvatar = view.findViewById(R.id.chat_info_group_owner_avatar);
        ownerArrow = view.findViewById(R.id.iv_group_owner_arrow);
        moreLayout = view.findViewById(R.id.chat_info_more_layout);
        appNameLayout = view.findViewById(R.id.chat_info_app_name_layout);
        appNameText = view.findViewById(R.id.chat_info_app_name);
        qrcodeLayout = view.findViewById(R.id.rl_group_qrcode);
        ownerLayout = view.findViewById(R.id.chat_info_group_owner_layout);
        groupNameLayout = view.findViewById(R.id.chat_info_group_name_line);
        detailInfoLayout = view.findViewById(R.id.chat_info_detail_info_line);
        watermarkLayout = view.findViewById(R.id.watermark_settings_group);
        watermarkSwitch = view.findViewById(R.id.group_watermark_switcher);
        groupFileLine = view.findViewById(R.id.chat_info_group_file_line);
        groupFileSettingLayout = view.findViewById(R.id.group_file_setting_layout);
        groupAvatarLayout = view.findViewById(R.id.rl_group_avatar);
        groupAvatar = view.findViewById(R.id.iv_group_avatar);
        ownerHandleArea = view.findViewById(R.id.ll_owner_handle_area);
        ownerOnlyAddLayout = view.findViewById(R.id.rl_owner_only_add);
        canMemberHandleSwitch = view.findViewById(R.id.sb_can_member_handle);
        transferOwnerLayout = view.findViewById(R.id.rl_transfer_owner);
        syncWechatSwitch = view.findViewById(R.id.sync_wechat_switcher);
        syncWechatLayout = view.findViewById(R.id.rl_sync_wechat_item);
        messageHistoryArea = view.findViewById(R.id.ll_message_history_area);
        messageHistoryLayout = view.findViewById(R.id.rl_message_history);

    }

    @Override
    public void onDetach() {
        super.onDetach();


    }

    /**
     * Drops the first matching id only, so an id added twice by addUsersToCache stays listed once.
     */
    public void removeUserId(ShowListItem showListItem) {
        this.userIdList.remove(showListItem.getId());
    }

    /**
     * Stores the new media id on the loaded discussion and pushes the whole discussion to the
     * server; mDiscussion must be loaded before this runs.
     */
    @Override
    protected void updateAvatar(String avatarMediaId) {
        mDiscussion.mAvatar = avatarMediaId;
        saveDiscussionInfo();
    }

    /**
     * Request code 1 comes from the add-member picker and 2 from the owner-transfer picker, both
     * started in this class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode) {


            case 1:

                handleUserSelectResult(resultCode, data);
                break;

            case 2:
                handleOwnerTransferResult(resultCode);
                break;
        }
    }

    /**
     * Reads the picked member from the shared select store and makes it the new owner; the store
     * is cleared right after reading so a later picker starts empty.
     */
    private void handleOwnerTransferResult(int resultCode) {
        if (null == getActivity()) {
            return;
        }

        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        // Copies the list before the store is cleared, since the store's list may be the same
        // object that clear empties.
        List<ShowListItem> showListItems = new ArrayList<>();
        List<ShowListItem> selectedItems = UserSelectActivity.SelectResultStore.getSelectedList();
        showListItems.addAll(selectedItems);
        UserSelectActivity.SelectResultStore.clear();

        // Blocks onResume reloads until the transfer callback clears the flag on success or
        // failure.
        isLoadingData = true;
        loadingDialog.show();

        // Takes only the first pick; the picker was opened with select type 2 for this flow.
        ShowListItem showListItem = showListItems.get(0);

        // On success the local discussion is redrawn and the owner-only rows refreshed, since the
        // current user is no longer owner and loses those controls.
        DiscussionManager.getInstance().transferOwnerToMember(getActivity(), mDiscussion, showListItem, new ApiSuccessCallback() {
            @Override
            public void onSuccess() {

                updateDiscussionView(mDiscussion);

                refreshOwnerUi();
                loadingDialog.dismiss();

                showToast( R.string.group_owner_transfer_successfully);
                isLoadingData = false;

            }

            @Override
            public void fail(int errorCode, String error) {
                loadingDialog.dismiss();

                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, error);
                isLoadingData = false;

            }
        });
    }

    /**
     * Handles the add-member picker: in a discussion the picks are added as members, in a
     * one-to-one chat they start a new discussion with the peer.
     */
    private void handleUserSelectResult(int resultCode, Intent data) {
        if (null == getActivity()) {
            return;
        }

        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        // The store is read but not cleared here; the add action and the transfer flow clear it
        // before opening a picker.
        List<ShowListItem> showListItems = UserSelectActivity.SelectResultStore.getSelectedList();
        final List<UserHandleInfo> handleInfoList = ContactUtils.transferToHandleInfoList(showListItems);
        // A discussion needs full User objects before the add call, so ids are first loaded
        // through UserManager.
        if (sessionType.equals(SessionType.Discussion)) {
            isLoadingData = true;
            loadingDialog.show();

            fetchUsersForDiscussion(handleInfoList);
        } else if (sessionType.equals(SessionType.User)) {
            // Adds the peer so the new group has the current picks plus the person this chat is
            // with.
            showListItems.add(peerUser);
            loadingDialog.showWithText(getResources().getString(R.string.create_group_ing));

            createDiscussion(showListItems);
        }

        //使用新加入群组的成员 更新数据源
        final List<String> newMemberUserIdList = UserHandleInfo.toUserIdList(handleInfoList);

        // Requests read statuses for the new ids in both branches, before the server has confirmed
        // the add.
        addUsersToCache(newMemberUserIdList);

    }


    /**
     * Loads the picked users, then hands them to addMembersToDiscussion; on failure it only clears
     * the busy flag and closes the dialog.
     */
    private void fetchUsersForDiscussion(final List<UserHandleInfo> handleInfoList) {
        final List<String> memberUserIdList = UserHandleInfo.toUserIdList(handleInfoList);

        UserManager.getInstance().loadUsers(getActivity(), memberUserIdList, true, new UserCallbacks.QueryUserCallback() {
            @Override
            public void onResult(Object... result) {

                // The first result slot carries the loaded users as a List of User.
                List<User> users = (List<User>) result[0];

                addMembersToDiscussion(users);

            }

            @Override
            public void fail(int errorCode, String error) {
                isLoadingData = false;
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Creates a discussion from the picks and opens its chat screen when the server returns it; a
     * null discussion only closes the dialog.
     */
    private void createDiscussion(List<ShowListItem> users) {
        DiscussionManager.getInstance().createDiscussion(getActivity(), users, true, new DiscussionCallbacks.DiscussionChangeCallback() {
            @Override
            public void onDiscussionCreated(Discussion discussion) {
                loadingDialog.dismiss();

                if (null != discussion) {
                    Intent intent = ChatDetailActivity.createIntent(getActivity(), discussion.mDiscussionId);
                    startActivity(intent);
                }
            }

            @Override
            public void fail(int errorCode, String error) {
                loadingDialog.dismiss();

                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, error);
            }
        });
    }

    /**
     * Adds the users on the server, then mirrors the change into the local discussion so the grid
     * and count update without a reload.
     */
    public void addMembersToDiscussion(final List<User> users) {

        DiscussionManager.getInstance().addMembers(getActivity(), mDiscussion.mDiscussionId, User.toUserHandleInfos(users), new DiscussionCallbacks.DiscussionSuccessCallback() {
            @Override
            public void success() {

                // Updates the local copy first, because updateDiscussionView draws the grid and
                // the count from mDiscussion's member list.
                mDiscussion.addMembers(mDiscussion.mDiscussionId, users);
                updateDiscussionView(mDiscussion);

                // Picks up the avatar from the discussion cache, since a changed member list may
                // have led to a new group avatar there.
                refreshAvatarFromCache();
                isLoadingData = false;
                loadingDialog.dismiss();
            }

            @Override
            public void fail(int errorCode, String error) {
                isLoadingData = false;
                loadingDialog.dismiss();

                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, error);
            }
        });
    }


    /**
     * Runs once per view: builds the loading dialog and member adapter, then reads which chat this
     * page is for from the arguments.
     */
    private void initData() {
        loadingDialog = new LoadingDialog2(getActivity());

        // The adapter starts with no action cells; the loaders set the real operation type once
        // the chat is known.
        memberAdapter = new ChatMemberAdapter(getActivity(), CanOperationType.Noting, actionListener, loadingDialog);
        userListGrid.setAdapter(memberAdapter);

        Session session;
        // Arguments come in two shapes: a full Session parcel under DATA_SESSION, or separate
        // type, identifier, domain and org extras.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            session = bundle.getParcelable("DATA_SESSION");
            if(session!=null){
                this.session = session;

                this.sessionType = session.type;
                this.chatIdentifier = this.session.identifier;
                this.mDomainId = session.mDomainId;
                this.mOrgId = this.session.orgId;
            } else {
                this.sessionType = (SessionType) bundle.getSerializable("CHAT_INFO_TYPE");
                this.chatIdentifier = bundle.getString("DATA_CHAT_IDENTIFIER");
                this.mDomainId = bundle.getString("DATA_CHAT_DOMAIN_ID");
                this.mOrgId = bundle.getString("DATA_ORG_ID");
            }


        } else {
            ToastUtil.showToast(getResources().getString(R.string.get_param_error));
        }

        // Links the handler to this chat's identifier so later mute and unmute calls can report
        // back to the notice switch.
        ChatRoomAsyncStore.getInstance().registerHandler(this.chatIdentifier, messageHandler);


    }

    /**
     * Chooses the loader by session type; a type that is none of user, discussion or app loads
     * nothing.
     */
    private void loadData() {


        if (this.sessionType.equals(SessionType.User)) {
            loadUserInfo();
        } else if (this.sessionType.equals(SessionType.Discussion)) {
            loadDiscussionInfo();
        }
        else if (this.sessionType.isApp()) {
            loadAppInfo();
        }
    }

    /**
     * Hides the group block, member grid, exit button and sync row, then loads the app to show its
     * name and decide whether the top row applies.
     */
    private void loadAppInfo() {
        syncWechatLayout.setVisibility(View.GONE);
        exitGroupText.setVisibility(View.GONE);
        groupInfoView.setVisibility(View.GONE);

        // Only Service apps show the message history area and the roaming history row.
        if (SessionType.Service == this.sessionType) {
            messageHistoryArea.setVisibility(View.VISIBLE);
            romaingMessagesView.setVisibility(View.VISIBLE);
        } else {
            messageHistoryArea.setVisibility(View.GONE);
            romaingMessagesView.setVisibility(View.GONE);
        }

        userListGrid.setVisibility(View.GONE);

        mTvTitle.setText(getResources().getString(R.string.chat_info_title_app));

        // The app loaded here is stored in app, which the history row and the Service branch of
        // the roaming dialog read later.
        AppManager.getInstance().loadAppAsync(mActivity, this.chatIdentifier, mOrgId, new AppManager.AppCallback() {
            @Override
            public void onAppLoaded(@NonNull App appResult) {
                app = appResult;

                appNameText.setText(app.mAppName);

                appNameLayout.setVisibility(View.VISIBLE);

                // Uses the session from the arguments when there is one, otherwise looks it up by
                // identifier; with neither, the top row keeps its layout default.
                if (session != null) {
                    updateSetTopVisibility(session);
                } else {
                    Session session = SessionManager.getInstance().getSession(ChatInfoFragment.this.chatIdentifier, null);
                    if (session != null) {
                        updateSetTopVisibility(session);

                    }
                }

            }

            @Override
            public void fail(int errorCode, String error) {
                ErrorHandleUtil.handleCommonError(errorCode, error);
            }
        });
    }

    /**
     * A top value of 2 hides the set-top row and its divider; any other value shows them.
     */
    private void updateSetTopVisibility(Session session) {
        if (2 == session.top) {
            setTopLayout.setVisibility(View.GONE);
            setTopDivider.setVisibility(View.GONE);

        } else {
            setTopLayout.setVisibility(View.VISIBLE);
            setTopDivider.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Loads the discussion and, once it is in hand, binds the owner UI, the server settings and
     * the member grid in that order.
     */
    private void loadDiscussionInfo() {


        // In full-member mode the group block stays hidden across reloads.
        if (showGroupInfo) {
            groupInfoView.setVisibility(View.VISIBLE);
        }

        // The third argument is true here; the result arrives through onDiscussionLoaded, which
        // chains into onDiscussionLoadFinished.
        DiscussionManager.getInstance().getDiscussionAsync(mActivity, this.chatIdentifier, true, new DiscussionCallbacks.DiscussionItemCallback() {

            // Called only from onDiscussionLoaded below, after mDiscussion is set, because
            // updateDiscussionView reads the field as well as its argument.
            public void onDiscussionLoadFinished(@NonNull Discussion discussion) {
                updateDiscussionView(discussion);
                // Restores the summary once on the first load; later reloads keep whatever mode
                // the user is in.
                if (isFirstLoad) {
                    restoreMemberSummary();
                }

                // Requests read statuses for all members on every load, which adds their ids to
                // userIdList again each time.
                syncMemberUserIds();

                loadingDialog.dismiss();
                isFirstLoad = false;
            }

            // Sets mDiscussion first; every later call in this chain reads the field rather than
            // the argument.
            @Override
            public void onDiscussionLoaded(@NonNull Discussion result) {
                mDiscussion = result;

                // The group file row needs personal or org file storage enabled in AppConfig2.
                groupFileLine.setVisibility(AppConfig2.dropboxEnabled || AppConfig2.orgDropboxEnabled? View.VISIBLE:View.GONE);
                // External discussions also need the domain setting for external group files;
                // without it the row hides even when storage is on.
                if(!mDiscussion.isInternalDiscussion() && !DomainSettingsManager.getInstance().isExternalDiscussionFileEnabled()) {
                    groupFileLine.setVisibility(View.GONE);
                }

                // Owner-only rows depend on mDiscussion, so this must follow the assignment above.
                refreshOwnerUi();

                // Starts the remote settings request; its response can arrive before or after the
                // member grid is drawn, and lastUpdateTime decides which value wins.
                bindDiscussionSettings(result);

                onDiscussionLoadFinished(result);
            }

            // Any failure closes the dialog; a missing discussion also removes its session and
            // cached copy so the chat list stops showing it.
            @Override
            public void fail(int errorCode, String error) {

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // restoreMemberSummary returns early when mDiscussion is still null, which is the
                // case on a first load that failed.
                if(ErrorCode.DISCUSSION_NOT_FOUND == errorCode) {
                    SessionManager.getInstance().removeSessionAsync(chatIdentifier);
                    DiscussionCacheManager.getInstance().removeDiscussion(chatIdentifier);
                    showTipDialog(R.string.discussion_not_found);
                    restoreMemberSummary();
                } else {
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, error);
                }
            }
        });

    }

    /**
     * Fetches the peer's remote conversation settings and sets the sync switch, the stored sync
     * flag, the notice switch and the room mute state from them.
     */
    private void bindUserWeChatSettings(@NonNull User user) {
        UserManager.getInstance().searchUserRemote(mActivity, user.mUserId, user.mDomainId, "user", response -> {
            if(null == response) {
                return;
            }

            // The callback receives an untyped response; for this query it is a UserAuthRequest.
            UserAuthRequest request = (UserAuthRequest) response;

            //同步开关设置
            syncWechatSwitch.setChecked(Boolean.TRUE.equals(request.isNotify));

            //更新LoginUserInfo中缓存的内容
            LoginUserInfo.getInstance().setWeChatConversationSettings(mActivity, user.mUserId, Boolean.TRUE.equals(request.isNotify));

            //设置消息免打扰
            msgNoticeSwitch.setChecked(!Boolean.TRUE.equals(request.useBadge));

            // The notice switch is the inverse of useBadge: useBadge true leaves it unchecked and
            // mutes the room, false or null checks it and unmutes.
            if (Boolean.TRUE.equals(request.useBadge)) {
                //开启消息免打扰
                ChatRoomAsyncStore.getInstance().muteChatRoom(chatIdentifier, messageHandler);
            } else {
                //关闭消息免打扰
                ChatRoomAsyncStore.getInstance().unmuteChatRoom(chatIdentifier, messageHandler);
            }
        });
    }

    /**
     * Fetches the server settings for the discussion and applies them to the sync, watermark, mute
     * and owner-only-add state; lastUpdateTime is stamped as soon as any response arrives.
     */
    private void bindDiscussionSettings(@NonNull Discussion discussion) {
        DiscussionManager.getInstance().getDiscussionSettings(mActivity, discussion.mDiscussionId, response -> {
            if(null == response) {
                return;
            }

            // Stamped before the isAdded check, so pending local config loads are discarded even
            // if the views are gone.
            lastUpdateTime = System.currentTimeMillis();

            // Stops here once the fragment is detached, because the rest touches views and
            // resources.
            if(!isAdded()) {
                return;
            }

            DiscussionSettingsRequest request = (DiscussionSettingsRequest) response;
            //同步开关设置
            syncWechatSwitch.setChecked(request.mSyncWeChat);

            //更新LoginUserInfo中缓存的内容
            LoginUserInfo.getInstance().setWeChatConversationSettings(mActivity, mDiscussion.mDiscussionId, request.mSyncWeChat);

            //设置水印开关
            if (isWatermarkAvailable()) {
                // setWatermark also writes the cache and the local table, so the server value
                // replaces the cached one.
                setWatermark(request.mWatermarkEnable);
            } else {
                watermarkLayout.setVisibility(View.GONE);
            }

            // Mutes only when conversation settings are present and shielded; a missing block
            // unmutes.
            if (null != request.mConversationSettings && request.mConversationSettings.mShield) {
                //开启消息免打扰
                ChatRoomAsyncStore.getInstance().muteChatRoom(chatIdentifier, messageHandler);
            } else {
                //关闭消息免打扰
                ChatRoomAsyncStore.getInstance().unmuteChatRoom(chatIdentifier, messageHandler);
            }

            // Saves the server's owner-only-add value locally, so later loadOnlyOwnerAddConfig
            // calls read the same value.
            setOnlyOwnerAddSetting(discussion, request.mOnlyOwnerAdd);
            refreshOperationType(request.mOnlyOwnerAdd);

            // Passes the server value directly, so the QR row is decided without another local
            // config read.
            updateQrcodeVisibility(request.mOnlyOwnerAdd);

        });
    }

    /**
     * Applies all owner-dependent UI for the loaded discussion: exit or dismiss text, remove mode,
     * watermark, file settings, avatar and owner controls.
     */
    private void refreshOwnerUi() {
        if (mDiscussion.isInternalDiscussion()) {
            exitGroupText.setVisibility(View.GONE);
        } else {
            if (mDiscussion.isYouOwner(AtworkApplication.baseContext)) {
                exitGroupText.setText(R.string.dismiss_group);

            } else {
                exitGroupText.setText(R.string.exit_group);
            }
            exitGroupText.setVisibility(View.VISIBLE);
        }
        // The remove badges follow the owner too: one who is no longer owner leaves the remove mode.
        if (null != memberAdapter && !mDiscussion.isYouOwner(AtworkApplication.baseContext)) {
            memberAdapter.resetRemoveMode();
        }

        // Each of these reads mDiscussion's ownership again, so after an owner transfer this one
        // call brings all owner rows into line.
        updateWatermarkSwitch();
        updateFileSettingVisibility();
        updateGroupAvatarVisibility();
        updateOwnerControls();
    }

    /**
     * The watermark row needs the domain watermark mode to be customer, compared ignoring case,
     * and the current user to own the discussion.
     */
    private boolean isWatermarkAvailable() {
        return "customer".equalsIgnoreCase(DomainSettingsManager.getInstance().getWatermarkMode()) &&
                mDiscussion.isYouOwner(AtworkApplication.baseContext);
    }

    /**
     * Shows the watermark row with its cached flag for owners in customer mode; the server value
     * from bindDiscussionSettings may replace it later.
     */
    private void updateWatermarkSwitch() {
        if (isWatermarkAvailable()) {
            watermarkLayout.setVisibility(View.VISIBLE);
            Watermark watermark = new Watermark(mDiscussion.mDiscussionId, Watermark.Type.DISCUSSION);
            // Read from the memory cache, keyed by discussion id and the discussion type, which
            // setWatermark writes.
            boolean watermarkFlag = WatermarkCache.getInstance().getWatermarkFlag(watermark);
            watermarkSwitch.setChecked(watermarkFlag);

        } else {
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Group file read and write settings are shown to the owner only.
     */
    private void updateFileSettingVisibility() {
        groupFileSettingLayout.setVisibility(mDiscussion.isYouOwner(AtworkApplication.baseContext)?View.VISIBLE:View.GONE);
    }

    /**
     * Shows the owner area and transfer row for owners; the owner-only-add row also needs the
     * discussion to be external, and its switch is refreshed from local config.
     */
    private void updateOwnerControls() {


        if (mDiscussion.isYouOwner(AtworkApplication.baseContext)) {
            ownerHandleArea.setVisibility(View.VISIBLE);
            // Internal discussions hide the owner-only-add row even for owners, matching the fixed
            // Noting grid they get.
            ViewUtils.setVisible(ownerOnlyAddLayout, !mDiscussion.isInternalDiscussion());
            transferOwnerLayout.setVisibility(View.VISIBLE);
            updateOnlyOwnerAdd();
        } else {
            ownerHandleArea.setVisibility(View.GONE);
            ownerOnlyAddLayout.setVisibility(View.GONE);
            transferOwnerLayout.setVisibility(View.GONE);


        }

        // Runs for owners and non-owners alike, since the sync row can be shown or hidden on
        // either path.
        updateWeChatSync();
    }

    /**
     * One-to-one variant: shows the owner layout and area only when the domain sync flag is on and
     * sets the switch from the stored per-chat value.
     */
    private void updateWeChatSyncForUser() {
        if(DomainSettingsManager.getInstance().isWeChatSyncEnabled()) {
            ownerLayout.setVisibility(View.VISIBLE);
            ownerHandleArea.setVisibility(View.VISIBLE);
            syncWechatSwitch.setChecked(LoginUserInfo.getInstance().getWeChatConversationSettings(mActivity, chatIdentifier) );
        } else {
            ownerLayout.setVisibility(View.GONE);
            ownerHandleArea.setVisibility(View.GONE);
        }
    }

    /**
     * Discussion variant: the sync row appears only when the domain flag is on and the current
     * user is owner.
     */
    private void updateWeChatSync() {
        if(DomainSettingsManager.getInstance().isWeChatSyncEnabled()) {
            if(mDiscussion.isYouOwner(AtworkApplication.baseContext)) {
                syncWechatLayout.setVisibility(View.VISIBLE);
                syncWechatSwitch.setChecked(LoginUserInfo.getInstance().getWeChatConversationSettings(mActivity, chatIdentifier) );
            } else {
                syncWechatLayout.setVisibility(View.GONE);
            }
        } else {

            syncWechatLayout.setVisibility(View.GONE);

        }
    }

    /**
     * The group avatar row shows to the owner only, and the avatar is loaded again each time it is
     * shown.
     */
    private void updateGroupAvatarVisibility() {
        if(mDiscussion.isYouOwner(AtworkApplication.baseContext)) {
            groupAvatarLayout.setVisibility(View.VISIBLE);

            // The two true flags are passed through to AvatarUtil for this discussion avatar.
            AvatarUtil.loadDiscussionAvatar(groupAvatar, mDiscussion.mDiscussionId, true, true);
        } else {

            groupAvatarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored owner-only-add setting into canMemberHandleSwitch unless server settings
     * have arrived since the request started.
     */
    private void updateOnlyOwnerAdd() {
        // Example: request at 1000 ms and server settings at 1200 ms gives lastUpdateTime 1200, so
        // 1000 > 1200 fails and the local value is dropped.
        final long requestTime = System.currentTimeMillis();

        loadOnlyOwnerAddConfig(configSetting -> {
            // A null setting leaves the switch as it was.
            if(requestTime > lastUpdateTime) {
                if(null == configSetting) {
                    return;
                }

                canMemberHandleSwitch.setChecked(configSetting.isOpen());
            }
        });
    }

    /**
     * Applies a watermark flag on three levels: the switch, the memory cache, and the local table.
     */
    private void setWatermark(boolean watermarkEnable) {
        watermarkSwitch.setChecked(watermarkEnable);

        Watermark watermark = new Watermark();
        watermark.mSourceId = mDiscussion.mDiscussionId;
        watermark.mType = Watermark.Type.DISCUSSION;

        WatermarkDao watermarkDao = WatermarkDao.getInstance();

        // The cache always gets the flag, even false, so updateWatermarkSwitch reads the latest
        // state.
        WatermarkCache.getInstance().putWatermark(watermark, watermarkEnable);

        // Only enabled watermarks keep a row in the table; disabling deletes the row rather than
        // storing false.
        if (watermarkEnable) {
            watermarkDao.insertWatermark(watermark);
        } else {
            watermarkDao.deleteWatermark(watermark);

        }
    }

    /**
     * Sets the switch and saves the flag as a config setting with value 1 for on and 0 for off,
     * keyed by discussion id, discussion source and the owner-only-add case.
     */
    private void setOnlyOwnerAddSetting(@NonNull Discussion discussion, boolean onlyOwnerAdd) {
        canMemberHandleSwitch.setChecked(onlyOwnerAdd);

        ConfigSetting configSetting = new ConfigSetting(discussion.mDiscussionId, SourceType.DISCUSSION, BusinessCase.ONLY_OWNER_ADD);

        if (onlyOwnerAdd) {
            configSetting.mValue = 1;
        } else {
            configSetting.mValue = 0;
        }

        ConfigSettingTasks.saveConfigSetting(configSetting);
    }

    /**
     * Reads the same key that setOnlyOwnerAddSetting saves; callbacks may receive null when
     * nothing is stored.
     */
    private void loadOnlyOwnerAddConfig(SuccessCallback<ConfigSetting> callback) {
        ConfigSettingTasks.loadConfigSetting(mDiscussion.mDiscussionId, SourceType.DISCUSSION, BusinessCase.ONLY_OWNER_ADD, callback);
    }

    /**
     * Sets up a one-to-one chat: hides group-only parts, loads the peer, shows them in the grid
     * with an add cell, and fetches their remote settings.
     */
    private void loadUserInfo() {
        // The file-transfer chat also hides the member grid and the new-message notice row.
        if (FileManager.INSTANCE.isFileTransfer(chatIdentifier)) {
            userListGrid.setVisibility(View.GONE);
            newMsgNoticeLayout.setVisibility(View.GONE);
        }

        exitGroupText.setVisibility(View.GONE);


        groupInfoView.setVisibility(View.GONE);

        // Set before the load so the grid click handler already knows whether position 0 is the
        // add cell.
        operationType = getOnlyAddOperationType();

        // Uses the chat identifier as the peer user id within the chat's domain.
        UserManager.getInstance().loadUserById(getActivity(), this.chatIdentifier, this.mDomainId, new UserCallbacks.UserCallback() {
            @Override
            public void onUserLoaded(@NonNull User userResult) {
                peerUser = userResult;

                updateWeChatSyncForUser();
                List<ShowListItem> users = new ArrayList<>();
                users.add(peerUser);
                // The grid holds just the peer; with member handling allowed an add cell leads it,
                // so position 0 starts a new group.
                memberAdapter.setData(getOnlyAddOperationType(), users);

                bindUserWeChatSettings(userResult);

                // Read statuses are requested only when the domain enables user status.
                if (!DomainSettingsManager.getInstance().isUserStatusEnabled()) {
                    return;
                }

                List<String> userIdList = new ArrayList<>();
                userIdList.add(peerUser.mUserId);
                // Uses a local list, which shadows the userIdList field; addUsersToCache still
                // adds these ids to the field.
                addUsersToCache(userIdList);
            }

            @Override
            public void fail(int errorCode, String error) {
                ErrorHandleUtil.handleCommonError(errorCode, error);

            }
        });


    }

    /**
     * Redraws the group block, title, owner, intro, QR row and member grid; it returns early when
     * the fragment is detached, because getResources would fail.
     */
    private void updateDiscussionView(Discussion discussion) {
        // The add and remove callbacks can finish after the user has left, so this guard protects
        // every later call here.
        if(!isAdded()) {
            return;
        }

        groupNameText.setText(discussion.mName);

        // The count is the size of the member contact list, passed as a string into the person
        // format.
        groupCountText.setText(getResources().getString(R.string.person, "" + discussion.mMemberContactList.size()));

        if (null != discussion.mCreator) {
            createTimeText.setText(DateUtils.formatTime(discussion.mCreator.mTime, DateUtils.getTimeFormat(AtworkApplication.baseContext)));
        }

        // 更新标题

        updateTitle(discussion);

        updateOwnerView(discussion);

        // The intro comes from mDiscussion, not the argument; callers pass mDiscussion, so the two
        // match.
        detailInfoText.setText(mDiscussion.mIntro);

        // Posted because getLineCount is only valid after layout; multi-line intros are then
        // aligned left instead of keeping their layout gravity.
        detailInfoText.post(() -> {
            if (detailInfoText.getLineCount() > 1) {
                detailInfoText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
        });

        // Null tells updateQrcodeVisibility to read the stored owner-only-add setting, since no
        // server value is in hand here.
        updateQrcodeVisibility(null);
        refreshMemberList(discussion);


    }

    /**
     * Both title strings take the member count; the choice follows showGroupInfo, so summary and
     * full modes show different titles.
     */
    private void updateTitle(Discussion discussion) {
        int titleStringRes = showGroupInfo ? R.string.chat_info_title_group_info : R.string.chat_info_title_group_members;
        mTvTitle.setText(getResources().getString(titleStringRes, "" + discussion.mMemberContactList.size()));
    }

    /**
     * Shows the owner's name and avatar; without an owner it either leaves space for an org admin
     * to set one or clears the row.
     */
    private void updateOwnerView(Discussion discussion) {

        // Reads the owner from mDiscussion, so the argument only matters for the no-owner branch.
        if (null != mDiscussion.mOwner) {
            showOwnerAvatar();

            ViewLoadOptions viewLoadOptions = ViewLoadOptions.create().setTextView(ownerText).setUserId(mDiscussion.mOwner.mUserId).setDomainId(mDiscussion.mOwner.mDomainId);

            // Internal discussions add the org code so the name is shown in the org's context.
            if (mDiscussion.isInternalDiscussion()) {
                viewLoadOptions.setOrgCode(mDiscussion.mOrgId);

            }

            ShowNameHelper.setDisplayName(viewLoadOptions);

            AvatarUtil.loadAvatarWithDomain(ownerAvatar,  mDiscussion.mOwner.mUserId, mDiscussion.mOwner.mDomainId, false, true);

        } else {
            // 服务器没有返回 owner, 如果是 org 管理群, 则留出位置让 admin 设置
            if (isOrgManagedInternal(discussion)) {
                // Only the arrow shows, and tapping the owner row then opens the set-owner
                // dialogs.
                showOwnerArrowOnly();
            } else {
                showOwnerAvatar();
                ownerAvatar.setImageDrawable(null);
                ownerText.setText("");
            }

        }
    }

    /**
     * Shows only the arrow, hiding avatar and name; showOwnerAvatar is its reverse.
     */
    private void showOwnerArrowOnly() {
        ownerArrow.setVisibility(View.VISIBLE);
        ownerAvatar.setVisibility(View.GONE);
        ownerText.setVisibility(View.GONE);
    }

    /**
     * Shows avatar and name and hides the arrow; every path that has or clears an owner name calls
     * this first.
     */
    private void showOwnerAvatar() {
        ownerArrow.setVisibility(View.GONE);
        ownerAvatar.setVisibility(View.VISIBLE);
        ownerText.setVisibility(View.VISIBLE);
    }


    /**
     * Decides the QR row: hidden for internal discussions, shown for owners, otherwise shown only
     * when members may add people. The argument is the owner-only-add flag, or null to read it
     * from local config.
     */
    private void updateQrcodeVisibility(@Nullable Boolean originJson) {

        // Internal discussions never show the QR row, even to owners.
        if (mDiscussion.isInternalDiscussion()) {
            qrcodeLayout.setVisibility(View.GONE);
        } else if (mDiscussion.isYouOwner(AtworkApplication.baseContext)) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else if (null != originJson) {
            setQrcodeVisible(!originJson);
        } else {
            // The same request-time guard as updateOnlyOwnerAdd keeps a stale local read from
            // overriding a newer server value.
            final long requestTime = System.currentTimeMillis();

            loadOnlyOwnerAddConfig(configSetting -> {
                // A missing stored setting hides the row, so the row appears only when a stored
                // setting exists and is not open.
                if(requestTime > lastUpdateTime) {
                    setQrcodeVisible(null != configSetting && !configSetting.isOpen());
                }
            });
        }

    }

    /**
     * Maps the flag to VISIBLE or GONE.
     */
    private void setQrcodeVisible(boolean visible) {
        if (visible) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else {
            qrcodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the operation type and grid data: Noting for internal discussions, owner actions for
     * owners, and for others a choice read from stored owner-only-add config.
     */
    private void refreshMemberList(Discussion discussion) {
        // Internal discussions get no action cells, so no one can add or remove from this grid.
        if (mDiscussion.isInternalDiscussion()) {
            operationType = CanOperationType.Noting;
            memberAdapter.setData(operationType, mDiscussion.mMemberContactList);

            updateMoreVisibility(discussion);
        } else if (discussion.isYouOwner(AtworkApplication.baseContext)) {
            operationType = getOwnerOperationType();
            memberAdapter.setData(operationType, mDiscussion.mMemberContactList);

            updateMoreVisibility(discussion);
        } else {
            // Non-owners wait on a local read; only-owner-add on means no cells, otherwise an add
            // cell when member handling is allowed.
            final long requestTime = System.currentTimeMillis();
            loadOnlyOwnerAddConfig(configSetting -> {
                // When server settings came in after this request, the type set by
                // refreshOperationType is kept and only the data is re-bound below.
                if(requestTime > lastUpdateTime) {
                    if (null != configSetting && configSetting.isOpen()) {
                        operationType = CanOperationType.Noting;
                    } else {
                        operationType = getOnlyAddOperationType();
                    }
                }
                // Runs whether or not the guard passed, so the grid always gets the current member
                // list.
                memberAdapter.setData(operationType, mDiscussion.mMemberContactList);

                updateMoreVisibility(discussion);

            });
        }

    }

    /**
     * Same rules as refreshMemberList, but with the owner-only-add value given by the server, and
     * only the operation type on the adapter is changed.
     */
    private void refreshOperationType(boolean onlyOwnerAdd) {
        if (mDiscussion.isInternalDiscussion()) {
            operationType = CanOperationType.Noting;
        } else if (mDiscussion.isYouOwner(AtworkApplication.baseContext)) {
            operationType = getOwnerOperationType();
        } else {

            // Non-owners lose the add cell when only the owner may add.
            if(onlyOwnerAdd) {
                operationType = CanOperationType.Noting;
            } else {
                operationType = getOnlyAddOperationType();
            }
        }

        memberAdapter.setOperationType(operationType);

        updateMoreVisibility(mDiscussion);
    }

    /**
     * Add cell only when AppConfig2's member config allows handling members; otherwise no action
     * cells.
     */
    @NonNull
    private CanOperationType getOnlyAddOperationType() {
        if(AppConfig2.memberConfig.canHandleMembers()) {
            return CanOperationType.OnlyCanAdd;
        }

        return CanOperationType.Noting;
    }

    /**
     * Add and remove cells only when the member config allows handling members; otherwise the
     * owner also gets none.
     */
    @NonNull
    private CanOperationType getOwnerOperationType() {
        if(AppConfig2.memberConfig.canHandleMembers()) {
            return CanOperationType.CanAddAndRemove;
        }

        return CanOperationType.Noting;
    }

    /**
     * Copies the avatar from the cached discussion into mDiscussion; when the cache has no entry
     * the current avatar stays.
     */
    private void refreshAvatarFromCache() {
        Discussion data = DiscussionCache.getInstance().getDiscussion(mDiscussion.mDiscussionId);
        if(data != null){
            mDiscussion.mAvatar = data.getAvatar();
        }
    }


    /**
     * Asks for confirmation, then pulls the last seven days of roaming messages for the current
     * peer, discussion or Service app.
     */
    private void showRomaingHistoryDialog() {

        AtworkAlertDialog atworkAlertDialog = new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE);
        atworkAlertDialog.setContent(R.string.confirm_romaing_history);
        atworkAlertDialog.setOnConfirmListener(result -> {

            String domainId = null;
            String ownerId = null;
            ParticipantType participantType = null;

            // Each chat kind supplies its own domain, owner id and participant type; any other
            // type leaves the domain null.
            if (sessionType.equals(SessionType.User)) {
                domainId = peerUser.mDomainId;
                ownerId = peerUser.mUserId;
                participantType = ParticipantType.User;
            } else if (sessionType.equals(SessionType.Discussion)) {
                domainId = mDiscussion.mDomainId;
                ownerId = mDiscussion.mDiscussionId;
                participantType = ParticipantType.Discussion;
            } else if (sessionType.equals(SessionType.Service)) {
                domainId = app.mDomainId;
                ownerId = app.mAppId;
                participantType = ParticipantType.App;
            }

            // An empty or null domain cancels the pull, which covers chat types not matched above.
            if (StringUtils.isEmpty(domainId)) {
                return;
            }

            loadingDialog.showWithText(getResources().getString(R.string.romaing_messages));
            // Starts seven days back; -1 is passed as the end time.
            loadRomaingMessages(domainId, participantType, ownerId, DateUtils.getTimeBeforeDays(7), -1);
        });
        atworkAlertDialog.show();
    }

    /**
     * Set after each page arrives and cleared before the next page, so each page of one pull
     * passes true below; a new pull after a completed one passes false.
     */
    private boolean romaingLoaded = false;

    /**
     * Pulls one page of roaming messages, stores and broadcasts it, then either stops or calls
     * itself again from the last message's delivery time.
     */
    private void loadRomaingMessages(final String domainId, final ParticipantType participantType, final String ownerId, long beginTime, long endTime) {

        // Fetch mode and page size come from AppConfig2; the inverted flag is passed as the
        // argument after the page size.
        MessageSyncService.queryRomaingMessages(mActivity, domainId, participantType, ownerId, beginTime, endTime, AppConfig2.romaingFetchMode, null, "first_in", AppConfig2.romaingPageSize,
                !romaingLoaded,
                new MessageApi.MessageFetchCallback() {
                    @Override
                    public void onMessagesFetched(List<ChatPostMessage> chatPostMessages, int direction) {
                        // Set as soon as a page arrives, before any filtering.
                        romaingLoaded = true;

                        // Hidden and expired burn messages are removed from the list before it is
                        // stored or broadcast.
                        HideEventHelper.removeHiddenMessages(chatPostMessages);
                        BurnMessageHelper.removeExpiredBurnMessages(chatPostMessages);
                        for(ChatPostMessage message : chatPostMessages){
                            FileSizeFormatter.notifyMessageFetched(mActivity, message, false);
                        }

                        // Stores the page under the chat's owner id and participant type.
                        SessionManager.getInstance().addMessages(ownerId, participantType, chatPostMessages);

                        // The chat screen receives the page through this local broadcast, with the
                        // list as a serializable extra.
                        Intent intent = new Intent("ROMAING_MESSAGE_RECEIVED");
                        intent.putExtra(ChatDetailFragment.EXTRA_ROMAING_MESSAGES, (Serializable) chatPostMessages);
                        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);

                        // A value below the page size ends the pull. Example: page size 20 and
                        // value 12 stop here, while 20 fetches again.
                        if (direction < AppConfig2.romaingPageSize) {
                            // 拉取7天漫游消息完毕
                            Logger.debug(TAG, "拉取7天漫游消息完毕");
                            // Guarded because getResources throws once the fragment is detached,
                            // which can happen during a long pull.
                            try {
                                ToastUtil.showToast(getResources().getString(R.string.romaing_messages_success));
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // The last message's delivery time becomes the next begin time, which
                            // moves the window forward page by page.
                            PostTypeMessage lastMessage = chatPostMessages.get(chatPostMessages.size() - 1);

                            if (null == lastMessage) {
                                return;
                            }

                            // Cleared so the next call passes true again, as the first call of
                            // this pull did.
                            romaingLoaded = false;
                            loadRomaingMessages(domainId, participantType, ownerId, lastMessage.deliveryTime, -1);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        // Errors toast and close the dialog only while attached.
                        if (isAdded()) {
                            ToastUtil.showToast(getResources().getString(R.string.romaing_messages_network_fail));
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Switches to full-member mode: hides the group block and other settings and retitles the
     * page; it hides the more row only when the adapter has nothing left to show.
     */
    private void showFullMemberList() {
        groupInfoView.setVisibility(View.GONE);

        otherView.setVisibility(View.GONE);

        // When the adapter has no more, hasMoreMembers goes false so updateMoreVisibility keeps
        // the row hidden until summary mode returns.
        if (!memberAdapter.hasMore()) {
            moreLayout.setVisibility(View.GONE);
            hasMoreMembers = false;
        }
        // Must be set before updateTitle, which reads it to pick the members title.
        showGroupInfo = false;
        updateTitle(mDiscussion);

    }

    /**
     * Returns to summary mode: shows the group and other blocks, limits the grid to part of the
     * members and resets the more row and title.
     */
    private void restoreMemberSummary() {
        // Skips when detached or before a discussion has loaded, since every step below reads
        // mDiscussion.
        if(!isAdded() || null == mDiscussion) {
            return;
        }

        groupInfoView.setVisibility(View.VISIBLE);
        otherView.setVisibility(View.VISIBLE);
        hasMoreMembers = true;
        showGroupInfo = true;
        // Goes back to the shortened member list; updateMoreVisibility then decides whether the
        // more row is needed.
        memberAdapter.showPartMembers();
        updateMoreVisibility(mDiscussion);
        updateTitle(mDiscussion);
    }

    /**
     * Shows the more row when the member count reaches a threshold that depends on the leading
     * action cells.
     */
    private void updateMoreVisibility(Discussion discussion) {
        boolean hasMore;
        // In full-member mode there is nothing more to reveal, so the row stays hidden.
        if (hasMoreMembers) {
            // The threshold falls by one per action cell: 7 with add and remove, 8 with add only,
            // 9 with none, so each trips when members plus action cells reach nine.
            if (CanOperationType.CanAddAndRemove.equals(operationType)) {
                if (7 <= discussion.mMemberContactList.size()) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            } else if (CanOperationType.OnlyCanAdd.equals(operationType)) {
                if (8 <= discussion.mMemberContactList.size()) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            } else {
                if (9 <= discussion.mMemberContactList.size()) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            }
        } else {
            hasMore = false;
        }

        // Example: an owner with add and remove and 7 members gets 7 >= 7, so the row shows; with
        // 6 members it hides.
        moreLayout.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }


    /**
     * Receives messages for this chat from ChatRoomAsyncStore and updates the notice switch; a
     * static class so it holds the fragment only weakly.
     */
    public static class ChatInfoHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected even while the store still holds this
         * handler.
         */
        public WeakReference<ChatInfoFragment> activityRef;

        public ChatInfoHandler(ChatInfoFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Does nothing once the fragment is gone; code 4 checks the notice switch, 5 unchecks it,
         * and others are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            ChatInfoFragment fragment = activityRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 4:
                        fragment.msgNoticeSwitch.setChecked(true);

                        break;
                    case 5:

                        fragment.msgNoticeSwitch.setChecked(false);


                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Requests read statuses for every discussion member when the domain enables user status.
     */
    private void syncMemberUserIds() {
        if (!DomainSettingsManager.getInstance().isUserStatusEnabled()) {
            return;
        }

        List<String> userIdList = new ArrayList<>();
        // Uses mMemberList, while the grid draws mMemberContactList.
        List<DiscussionMember> members = mDiscussion.mMemberList;

        for (DiscussionMember member : members) {
            userIdList.add(member.mUserId);
        }

        addUsersToCache(userIdList);
    }

    /**
     * Adds the ids to the front of userIdList and requests their read statuses; when they arrive
     * the grid is redrawn to show them.
     */
    private void addUsersToCache(List<String> userIdList) {
        // No de-duplication happens here, so repeated loads add the same ids again.
        this.userIdList.addAll(0, userIdList);
        // The callback only redraws, so the adapter must take the statuses from ReadStatusManager
        // itself.
        ReadStatusManager.getInstance().requestStatuses(mActivity, userIdList, result -> {
            if (null != memberAdapter) {
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The action cells in the member grid call add and remove; deleteMember is called from the
     * adapter in remove mode.
     */
    public interface DiscussionActionListener {
        void add();

        void remove();

        void deleteMember(ShowListItem user);
    }

    /**
     * An internal discussion whose org the current user administers; only then can an empty owner
     * be filled from this page.
     */
    private boolean isOrgManagedInternal(Discussion discussion) {
        return discussion.isInternalDiscussion()
                && ChatPermissionManager.getInstance().isOrgAdmin(discussion.mOrgId);
    }


    /**
     * Wires all clicks; each discussion handler checks or assumes mDiscussion, so most are inert
     * until the discussion loads.
     */
    private void registerListener() {

        // Shows every member and switches the page into full-member mode.
        moreLayout.setOnClickListener(v -> {
            memberAdapter.showAllMembers();
            showFullMemberList();
        });


        // Opens the owner's profile; without an owner, an org admin of an internal group gets the
        // set-owner flow instead.
        ownerLayout.setOnClickListener(v -> {
            if(null == mDiscussion) {
                return;
            }

            // The owner is loaded by id and domain first, because the profile screen takes a full
            // User.
            if (null != mDiscussion.mOwner) {
                UserManager.getInstance().loadUserById(getActivity(), mDiscussion.mOwner.mUserId, mDiscussion.mOwner.mDomainId, new UserCallbacks.UserCallback() {
                    @Override
                    public void onUserLoaded(@NonNull User userResult) {
                        if (null == getActivity()) {
                            return;
                        }

                        Intent intent = PersonalInfoActivity.createIntent(getActivity(), userResult);

                        startActivity(intent);
                    }

                    @Override
                    public void fail(int errorCode, String error) {
                        ErrorHandleUtil.handleCommonError(errorCode, error);

                    }
                });

            } else if (isOrgManagedInternal(mDiscussion)) {
                // Leads into showSetOwnerDialog, which makes the current user owner after a second
                // confirmation.
                showEmptyOwnerDialog();
            }


        });

        // The switch does not flip on tap; the toggle helpers flip it themselves after updating
        // the session.
        setTopSwitch.setOnClickNotPerformToggle(() -> {
            final String identifier;

            identifier = chatIdentifier;

            // Light apps are loaded first so a session can be built for them; other types update
            // an existing session's top flag.
            if (sessionType.equals(SessionType.LightApp)) {
                //应用号 先存入到内存, 在入库
                toggleLightAppTop();
            } else {
                //普通操作
                toggleTop(identifier);
            }
        });

        // The current owner dismisses the whole group and anyone else leaves it, each after
        // confirming in a dialog.
        exitGroupText.setOnClickListener(v -> {

            AtworkAlertDialog atworkAlertDialog = new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE);
            // Ownership is checked when tapped, so a transfer made on this screen takes effect at
            // once.
            if (mDiscussion.isYouOwner(AtworkApplication.baseContext)) {
                atworkAlertDialog.setContent(R.string.dismiss_discussion_alert_tip);
                atworkAlertDialog.setOnConfirmListener(result -> {

                    dismissDiscussion();


                });

            } else {
                atworkAlertDialog.setContent(R.string.exit_discussion_alert_tip);
                atworkAlertDialog.setOnConfirmListener(result -> {
                    exitDiscussion();
                });
            }
            atworkAlertDialog.show();
        });

        // Opens the seven-day roaming history confirmation.
        romaingMessagesView.setOnClickListener(v -> {
            showRomaingHistoryDialog();
        });
        // With action cells, position 0 adds and position 1 removes in add-and-remove mode; other
        // cells open a member's profile unless remove mode is on.
        userListGrid.setOnItemClickListener((parent, view, position, id) -> {
            // Action cells sit before the members, so their positions depend on the operation
            // type.
            if (CanOperationType.CanAddAndRemove.equals(operationType)) {
                if (position == 0) {
                    actionListener.add();

                    return;
                } else if (position == 1) {
                    actionListener.remove();

                    return;

                }
            } else if (CanOperationType.OnlyCanAdd.equals(operationType)) {
                if (position == 0) {
                    actionListener.add();

                    return;
                }
            }

            // In remove mode, member taps do nothing here; deletion goes through deleteMember.
            if (memberAdapter.isRemoveMode()) {
                return;
            }


            // The adapter item at this position is the member, since action positions already
            // returned above.
            ShowListItem showListItem = (ShowListItem) memberAdapter.getItem(position);
            UserManager.getInstance().loadUserById(mActivity, showListItem.getId(), showListItem.getDomainId(), new UserCallbacks.UserCallback() {
                @Override
                public void onUserLoaded(@NonNull User userResult) {
                    if (null == getActivity()) {
                        return;
                    }

                    // Built with the application context and started through launchActivity with
                    // false.
                    Intent intent = PersonalInfoActivity.createIntent(getActivity().getApplicationContext(), userResult);

                    launchActivity(intent, false);
                }

                @Override
                public void fail(int errorCode, String error) {
                    ErrorHandleUtil.handleCommonError(errorCode, error);

                }
            });


        });

        // Opens the name editor for the loaded discussion; the new name shows after onResume
        // reloads.
        groupNameLayout.setOnClickListener(v -> {

            if (null == mDiscussion) {
                return;
            }

            Intent intent = DiscussionModifyActivity.createIntent(getActivity(), mDiscussion, DiscussionModifyFragment.DiscussionModifyType.NAME_MODIFY);
            startActivity(intent);
        });


        // Opens the discussion's QR code screen.
        qrcodeLayout.setOnClickListener(v -> {

            if (null == mDiscussion) {
                return;
            }

            Intent intent = DiscussionQrcodeActivity.createDiscussionQrcodeIntent(mActivity, mDiscussion);

            startActivity(intent);

        });

        // Opens the intro editor; as with the name, onResume picks up the change.
        detailInfoLayout.setOnClickListener(v -> {

            if (null == mDiscussion) {
                return;
            }

            Intent intent = DiscussionModifyActivity.createIntent(getActivity(), mDiscussion, DiscussionModifyFragment.DiscussionModifyType.DETAIL_MODIFY);
            startActivity(intent);
        });

        // The title bar back button follows the same rules as the system back key.
        getView().findViewById(R.id.title_bar_common_back).setOnClickListener(v -> {
            onBackPressed();

        });

        // Flips the notice setting on the server, then updates the switch and the room's mute
        // state only after success.
        msgNoticeSwitch.setOnClickNotPerformToggle(() -> {

            ChatRoomAsyncStore chatRoomStore = ChatRoomAsyncStore.getInstance();

            // The switch has not flipped yet, so the wanted state is the inverse of the current
            // one.
            final boolean newChecked = !msgNoticeSwitch.isChecked();

            // The server value is the inverse of the switch. Example: an unchecked switch gives
            // newChecked true and sends false, which unmutes.
            final boolean recipientSetting = !newChecked;

            // The identifier and domain are sent as a user with type "user"; only the notice value
            // is set and the sync value is null.
            UserManager.getInstance().updateUserDetail(mActivity, chatIdentifier, mDomainId, "user", null, Boolean.valueOf(recipientSetting), new UserApi.ActionCallback() {
                @Override
                public void onActionDone() {
                    // The switch changes only on success, so a failed call leaves it showing the
                    // old state.
                    msgNoticeSwitch.setChecked(newChecked);

                    // A true server value mutes, matching how bindUserWeChatSettings maps
                    // useBadge.
                    if (recipientSetting) {
                        //开启消息免打扰
                        chatRoomStore.muteChatRoom(chatIdentifier, messageHandler);
                    } else {
                        //关闭消息免打扰
                        chatRoomStore.unmuteChatRoom(chatIdentifier, messageHandler);
                    }
                }

                @Override
                public void fail(int errorCode, String error) {
                    // Failure is reported through showWeChatSyncFail, which picks the open or
                    // close message from the wanted state.
                    if(isAdded()) {
                        showWeChatSyncFail(newChecked);
                    }
                }
            });

        });

        // Flips the sync setting for the peer or the discussion and stores it locally, updating
        // the switch only after the server confirms.
        syncWechatSwitch.setOnClickNotPerformToggle(() -> {

            // Again the inverse of the current state, because the switch has not flipped.
            final boolean syncWeChat = !syncWechatSwitch.isChecked();

            // For a peer only the sync field is sent, and the notice field is left null.
            if(sessionType.equals(SessionType.User)) {
                UserManager.getInstance().updateUserDetail(mActivity, chatIdentifier, mDomainId, "user", Boolean.valueOf(syncWeChat), null, new UserApi.ActionCallback() {
                    @Override
                    public void onActionDone() {
                        syncWechatSwitch.setChecked(syncWeChat);

                        LoginUserInfo.getInstance().setWeChatConversationSettings(mActivity, chatIdentifier, syncWeChat);
                    }

                    @Override
                    public void fail(int errorCode, String error) {
                        if(isAdded()) {
                            showWeChatSyncFail(syncWeChat);
                        }
                    }
                });

            } else if(sessionType.equals(SessionType.Discussion)) {
                // Discussion settings go as one full request, so the watermark and owner-only-add
                // values are copied from their switches to avoid changing them.
                final DiscussionSettingsRequest discussionSettings = new DiscussionSettingsRequest();
                discussionSettings.mSyncWeChat = syncWeChat;
                discussionSettings.mWatermarkEnable = watermarkSwitch.isChecked();
                discussionSettings.mOnlyOwnerAdd = canMemberHandleSwitch.isChecked();
                // On success the switch and the stored per-chat flag are updated together, so
                // updateWeChatSync reads the new value.
                DiscussionManager.getInstance().updateDiscussionSettings(mActivity, chatIdentifier, discussionSettings, new UserApi.ActionCallback() {
                    @Override
                    public void onActionDone() {
                        syncWechatSwitch.setChecked(syncWeChat);

                        LoginUserInfo.getInstance().setWeChatConversationSettings(mActivity, chatIdentifier, syncWeChat);
                    }

                    @Override
                    public void fail(int errorCode, String error) {
                        if(isAdded()) {
                            showWeChatSyncFail(syncWeChat);
                        }
                    }
                });
            }
        });


        // Opens the group file browser for this discussion; the flag passed is true when no root
        // path is stored for it.
        groupFileLine.setOnClickListener(v -> {

            if (null == mDiscussion) {
                return;
            }


            // The stored root path is only checked for emptiness here.
            String rootPath = AppSettings.getInstance().getDropboxRootPath(mActivity, mDiscussion.mDiscussionId);
            startActivity(OrgDropboxActivity.createIntent(mActivity, Dropbox.SourceType.Discussion, mDiscussion.mDiscussionId, mDiscussion.mDomainId, getString(R.string.group_file), mDiscussion.mName,  null, null, null,TextUtils.isEmpty(rootPath), false));

        });

        // Flips the watermark for a discussion; other chat types send nothing.
        watermarkSwitch.setOnClickNotPerformToggle(() -> {

            final boolean watermarkEnable = !watermarkSwitch.isChecked();

            // Sends the full settings with the other two values copied from their switches and the
            // watermark inverted.
            if(sessionType.equals(SessionType.Discussion)) {

                // setWatermark on success updates the switch, cache and local table, so nothing
                // changes if the call fails.
                final DiscussionSettingsRequest discussionSettings = new DiscussionSettingsRequest();
                discussionSettings.mSyncWeChat = syncWechatSwitch.isChecked();
                discussionSettings.mWatermarkEnable = watermarkEnable;
                discussionSettings.mOnlyOwnerAdd = canMemberHandleSwitch.isChecked();
                DiscussionManager.getInstance().updateDiscussionSettings(mActivity, chatIdentifier, discussionSettings, new UserApi.ActionCallback() {
                    @Override
                    public void onActionDone() {
                        ToastUtil.showToast(getString(R.string.setting_success));
                        // Applied only after the server accepts, so the local table never holds a
                        // value the server rejected.
                        setWatermark(watermarkEnable);
                    }

                    @Override
                    public void fail(int errorCode, String error) {
                        if(isAdded()) {
                            showWeChatSyncFail(watermarkEnable);
                        }
                    }
                });
            }
        });

        // Starts the image picker; the result comes back through updateAvatar.
        groupAvatarLayout.setOnClickListener(v -> modifyImg());

        // Opens the member picker for a new owner; request code 2 sends the result to
        // handleOwnerTransferResult.
        transferOwnerLayout.setOnClickListener(v -> {
            UserSelectActivity.SelectResultStore.clear();
            DiscussionMemberSelectControlAction action = new DiscussionMemberSelectControlAction();
            action.setDiscussionId(mDiscussion.mDiscussionId);
            // Select type 2 is the value this flow passes to the picker.
            action.setSelectType(2);
            Intent intent = DiscussionMemberSelectActivity.createIntent(getActivity(), action);
            // The store was cleared above, so handleOwnerTransferResult reads only this pick.
            startActivityForResult(intent, 2);
        });


        // Opens the read and write settings for group files with the current read-only flag from
        // the stored dropbox config.
        groupFileSettingLayout.setOnClickListener(v -> {
            // The config is used without a null check, so this row expects one to exist for the
            // discussion.
            DropboxConfig dropboxConfig = DropboxManager.getInstance().getDropboxConfig(mActivity, mDiscussion.mDiscussionId);
            startActivity(DropboxRWSettingActivity.createIntent(getActivity(), mDiscussion.getId(), mDiscussion.getDomainId(), Dropbox.SourceType.Discussion, dropboxConfig.mReadOnly));
        });

        // Flips owner-only-add on the server with the other settings copied from their switches,
        // then stores the new value locally.
        canMemberHandleSwitch.setOnClickNotPerformToggle(() -> {
            final boolean onlyOwnerAdd = !canMemberHandleSwitch.isChecked();

            // The name says member handling, but the value sent is owner-only-add, read as the
            // inverse of this switch's state.
            final DiscussionSettingsRequest discussionSettings = new DiscussionSettingsRequest();
            discussionSettings.mSyncWeChat = syncWechatSwitch.isChecked();
            discussionSettings.mWatermarkEnable = watermarkSwitch.isChecked();
            discussionSettings.mOnlyOwnerAdd = onlyOwnerAdd;
            DiscussionManager.getInstance().updateDiscussionSettings(mActivity, chatIdentifier, discussionSettings, new UserApi.ActionCallback() {
                @Override
                public void onActionDone() {

                    // Saves the value locally and sets the switch; the grid and QR row follow on
                    // the next load.
                    setOnlyOwnerAddSetting(mDiscussion, onlyOwnerAdd);

                    ToastUtil.showToast(getString(R.string.setting_success));
                }

                @Override
                public void fail(int errorCode, String error) {
                    if(isAdded()) {
                        showWeChatSyncFail(onlyOwnerAdd);
                    }
                }
            });
        });

        // Opens message history only after loadAppInfo has stored an app; before that the tap does
        // nothing.
        messageHistoryLayout.setOnClickListener( v -> {
            FragmentActivity activity = getActivity();
            // Also needs the activity, which can be gone by the time of a late tap.
            if (null != app && null != activity) {
                startActivity(MessageHistoryActivity.Companion.createIntent(activity, new MessageHistoryViewAction(app)));
            }
        });
    }

    /**
     * Writes the inverted top flag through SessionManager, then flips the switch: checked sends 0
     * and unchecked sends 1.
     */
    private void toggleTop(final String identifier) {
        // The switch still shows the old state, so checked means the session is on top now and
        // should be unpinned.
        if (setTopSwitch.isChecked()) {

            // Without a session from the arguments, the top flag is set by identifier and no
            // change is announced.
            if (session == null) {
                SessionManager.getInstance().setTopByIdentifier(identifier, 0);
            } else {
                SessionManager.getInstance().setTop(session, 0);
                BurnReadHelper.notifySessionChanged(getActivity(), session);
            }

        } else {

            if (session == null) {
                SessionManager.getInstance().setTopByIdentifier(identifier, 1);
            } else {
                //原先是关闭置顶的, 会开启置顶功能
                SessionManager.getInstance().setTop(session, 1);
                BurnReadHelper.notifySessionChanged(getActivity(), session);
            }


        }

        // Flipped after the session update, so the switch matches the value just written.
        setTopSwitch.toggle();
    }

    /**
     * Loads the light app, builds or refreshes its session with name, type, time and mobile
     * endpoint, flips its top flag and refreshes the session list.
     */
    private void toggleLightAppTop() {
        AppManager.getInstance().loadAppAsync(mActivity, this.chatIdentifier, mOrgId, new AppManager.AppCallback() {
            @Override
            public void onAppLoaded(@NonNull App appResult) {
                // Reuses the in-memory session when there is one, else starts a blank session to
                // fill in.
                Session session = SessionManager.getInstance().getSession(chatIdentifier, null);
                if (session == null) {
                    session = new Session();
                }

                session.identifier = chatIdentifier;
                session.name = appResult.mAppName;
                session.type = SessionType.LightApp;
                session.lastTimestamp = DateUtils.getCurrentTime();
                session.entryType = Session.EntryType.To_URL;

                // Only LightApp results carry endpoints; other app kinds leave the entry value
                // unset.
                if (appResult instanceof LightApp) {
                    LightApp lightApp = (LightApp) appResult;

                    if (null != lightApp.mEndpoints) {
                        // Takes the entry under the "MOBILE" key as the URL target.
                        session.entryValue = lightApp.mEndpoints.get("MOBILE");

                    }
                }

                // Same inversion as toggleTop: a checked switch writes 0 and an unchecked one
                // writes 1.
                if (setTopSwitch.isChecked()) {
                    session.top = 0;

                } else {
                    session.top = 1;
                }

                // Flips right away, because this path has no server call to wait for.
                setTopSwitch.toggle();

                //内存中没有这个 session 时先加入
                if (!SessionManager.getInstance().sessionsByIdentifier.containsKey(chatIdentifier)) {
                    SessionManager.getInstance().getSessionSet().add(session);
                }

                ChatAsyncStore.getInstance().removeSession(session);

                // Redraws the session list so the new top flag shows there.
                ChatHelper.refreshSessions();


            }

            @Override
            public void fail(int errorCode, String error) {
                ErrorHandleUtil.handleCommonError(errorCode, error);

            }
        });
    }


    /**
     * First of two confirmations before an org admin takes ownership of an internal group without
     * an owner.
     */
    private void showEmptyOwnerDialog() {
        AtworkAlertDialog atworkAlertDialog = new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE);
        atworkAlertDialog.setContent(R.string.internal_discussion_empty_owner_set_tip);
        atworkAlertDialog.setOnConfirmListener(result -> showSetOwnerDialog()).show();
    }

    /**
     * Second confirmation naming the group; on confirm it transfers ownership and redraws the
     * page, showing its own progress dialog.
     */
    public void showSetOwnerDialog() {
        String message = getString(R.string.internal_discussion_empty_owner_set_tip_again, mDiscussion.mName);
        new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE).setContentText(message).setOnConfirmListener(result -> {
            LoadingDialog2 progressDialog = new LoadingDialog2(getActivity());
            progressDialog.show();
            // Unlike handleOwnerTransferResult, no member is passed, so the current user becomes
            // owner.
            DiscussionManager.getInstance().transferOwner(getActivity(), mDiscussion, new ApiSuccessCallback() {
                @Override
                public void onSuccess() {

                    updateDiscussionView(mDiscussion);
                    refreshOwnerUi();
                    progressDialog.dismiss();

                    ToastUtil.showToast(getString(R.string.setting_success));
                }

                @Override
                public void fail(int errorCode, String error) {
                    progressDialog.dismiss();

                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, error);
                }
            });
        }).show();
    }

    /**
     * Shows the open failure text for a true value and the close failure text for false.
     */
    public void showWeChatSyncFail(boolean isSyncSetting) {
        if(isSyncSetting) {
            ToastUtil.showToast(getString(R.string.open_setting_we_chat_sync_fail));
        } else {
            ToastUtil.showToast(getString(R.string.close_setting_we_chat_sync_fail));
        }
    }

    /**
     * Refresh and finish are registered on the activity's manager, and session-invalid on the
     * application's; unregisterBroadcast mirrors each one.
     */
    private void registerBroadcast() {
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(refreshReceiver, new IntentFilter("refresh_chat_info"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(sessionInvalidReceiver, new IntentFilter("SESSION_INVALID"));
    }

    /**
     * Each receiver is removed from the same manager it was registered on.
     */
    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(sessionInvalidReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(finishReceiver);
    }

    /**
     * Shows the tip for a session-invalid broadcast whose id matches this chat, ignoring case,
     * with the tip chosen from the broadcast type.
     */
    private BroadcastReceiver sessionInvalidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String chatId = intent.getStringExtra("SESSION_INVALID_ID");
            int chatType = intent.getIntExtra("SESSION_INVALID_TYPE", -1);
            // A missing type arrives as -1 and is passed on to SessionInvalidTips as it is.
            if (!TextUtils.isEmpty(chatId) && chatId.equalsIgnoreCase(chatIdentifier)) {
                showTipDialog(SessionInvalidTips.getTipRes(chatType));
            }
        }
    };

    /**
     * Redraws the member grid on refresh_chat_info, without reloading the discussion.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            memberAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Closes this page when a finish broadcast names its chat; sendFinishBroadcast sends such
     * broadcasts.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ACTION_FINISH.equals(intent.getAction())) {
                String identifier = intent.getStringExtra("DATA_CHAT_IDENTIFIER");
                // Matching is exact and case-sensitive here, unlike the session-invalid check.
                if (chatIdentifier.equals(identifier)) {
                    finish(false);
                }
            }
        }
    };

    private DiscussionActionListener actionListener = new DiscussionActionListener() {

        // With a discussion loaded, opens the picker with current members preselected; otherwise
        // starts a new group picker with the login user and peer preselected.
        @Override
        public void add() {

            Intent intent;
            // 讨论组添加成员
            if (null != mDiscussion) {
                // Request code 1 routes the result to handleUserSelectResult.
                UserSelectControlAction action = new UserSelectControlAction();
                action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
                action.setSelectAction(UserSelectActivity.SelectAction.DISCUSSION);
                action.setSelectedContacts(mDiscussion.getMemberContacts());
                action.setFromTag(TAG);
                intent = UserSelectActivity.createIntent(getActivity(), action);
                startActivityForResult(intent, 1);

            } else {
                // 单人会话创建群组
                AtworkApplication.getLoginUser(new UserCallbacks.UserCallback() {

                    // The login user is fetched because the new group preselects both the current
                    // user and the peer.
                    @Override
                    public void onUserLoaded(@NonNull User user) {

                        List<User> users = new ArrayList<>();

                        users.add(user);

                        users.add(peerUser);

                        UserSelectControlAction action = new UserSelectControlAction();
                        action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
                        action.setSelectAction(UserSelectActivity.SelectAction.DISCUSSION);
                        action.setSelectedContacts(users);
                        action.setFromTag(TAG);

                        Intent intent = UserSelectActivity.createIntent(getActivity(), action);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void fail(int errorCode, String error) {
                        ErrorHandleUtil.handleLoginUserError(errorCode, error);
                    }
                });
            }
        }

        // Puts the adapter into remove mode; onResume and refreshOwnerUi for non-owners end it.
        @Override
        public void remove() {
            memberAdapter.enterRemoveMode();
        }

        // Removes one member on the server and then from the local discussion; the owner cannot be
        // removed.
        @Override
        public void deleteMember(final ShowListItem user) {
            // Compared by user id; without an owner any member can be removed.
            if (mDiscussion.mOwner != null && user.getId().equals(mDiscussion.mOwner.mUserId)) {
                ToastUtil.showToast(getResources().getString(R.string.not_allowed_delete_owner));
                return;
            }

            // Shows the loading dialog with false passed, unlike the other calls here.
            loadingDialog.show(false);

            DiscussionManager.getInstance().removeMember(getActivity(), mDiscussion.mDiscussionId, user, new DiscussionCallbacks.DiscussionSuccessCallback() {
                @Override
                public void success() {

                    mDiscussion.removeMember(user);
                    removeUserId(user);
                    // The redraw runs 100 ms later on the current thread's looper; the success
                    // toast and dialog close happen at once.
                    new Handler().postDelayed(() -> {
                        updateDiscussionView(mDiscussion);
                        refreshAvatarFromCache();
                    }, 100);

                    ToastUtil.showToast(getResources().getString(R.string.remove_group_member_db_success));

                    if(null != loadingDialog) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void fail(int errorCode, String error) {
                    if(null != loadingDialog) {
                        loadingDialog.dismiss();
                    }

                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, error);
                }
            });
        }

    };

    /**
     * Leaves the discussion as the login user, then returns to the main screen and finishes,
     * provided the fragment is still attached.
     */
    private void exitDiscussion() {
        DiscussionManager.getInstance().quitDiscussion(getActivity(), LoginUserInfo.getInstance().getLoginUserId(getActivity()), mDiscussion.mDiscussionId, new DiscussionCallbacks.DiscussionSuccessCallback() {
            @Override
            public void success() {
                ToastUtil.showToast(AtworkApplication.baseContext.getResources().getString(R.string.exit_discussion_success));
                if (isAdded()) {
                    startActivity(MainActivity.createIntent(getActivity(), false));
                    finish();
                }
            }

            @Override
            public void fail(int errorCode, String error) {
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, error);
            }
        });
    }

    /**
     * Dismisses the whole discussion as owner and returns to the main screen; the flag is cleared
     * if the call fails.
     */
    private void dismissDiscussion() {
        // Set before the call so it is already true while the request is pending.
        isDismissing = true;

        loadingDialog.show();
        DiscussionManager.getInstance().dismissDiscussion(getActivity(), mDiscussion.mDiscussionId, new DiscussionCallbacks.DiscussionSuccessCallback() {
            @Override
            public void success() {

                showToastText(AtworkApplication.baseContext.getResources().getString(R.string.dismiss_discussion_success));

                if (isAdded()) {
                    loadingDialog.dismiss();
                    startActivity(MainActivity.createIntent(getActivity(), false));
                    finish();
                }

            }

            @Override
            public void fail(int errorCode, String error) {
                isDismissing = false;

                if (isAdded()) {
                    loadingDialog.dismiss();
                }

                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, error);
            }
        });

    }

    /**
     * Sends the full local discussion to the server; on success it reloads the avatar row so a new
     * avatar shows.
     */
    private void saveDiscussionInfo() {
        DiscussionManager.getInstance().updateDiscussion(getActivity(), mDiscussion, new DiscussionCallbacks.DiscussionSuccessCallback() {
            @Override
            public void success() {
                showToast( R.string.modify_group_info_success);
                dismissProgress();

                updateGroupAvatarVisibility();
            }

            @Override
            public void fail(int errorCode, String error) {
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, error);

                dismissProgress();
            }
        });

    }


    /**
     * Caps the intro width to the screen width minus the title width and 60 dp of margin.
     */
    private void setupDetailMaxWidth() {
        detailInfoTitleText.getViewTreeObserver().addOnPreDrawListener(() -> {
            // Example: a 1080 px screen, a 300 px title and 60 dp at density 3, which is 180 px,
            // gives 600 px.
            int maxWidth = ScreenUtil.getScreenWidth(getActivity()) - detailInfoTitleText.getMeasuredWidth() - DensityUtil.dip2px(getActivity(), 60);
            // Set only on a change: setMaxWidth asks for a new layout, which would draw again for ever.
            if (detailInfoText.getMaxWidth() != maxWidth) {
                detailInfoText.setMaxWidth(maxWidth);
            }
            return true;
        });
    }

    /**
     * In a discussion, back first leaves full-member mode before it closes the page; other chats
     * close at once.
     */
    @Override
    protected boolean onBackPressed() {

        if (SessionType.Discussion.equals(sessionType)) {
            // The group block is hidden only in full-member mode, so isShown tells the two modes
            // apart.
            if (!groupInfoView.isShown()) {
                restoreMemberSummary();
            } else {
                finish();
            }
        } else {
            finish();

        }

        // Always reports false after closing or restoring.
        return false;
    }

    /**
     * Closes any open info page for this identifier through finishReceiver; the context given must
     * share its manager with the one the receiver used.
     */
    public static void sendFinishBroadcast(Context context, String identifier) {
        Intent finishIntent = new Intent(ACTION_FINISH);
        finishIntent.putExtra("DATA_CHAT_IDENTIFIER", identifier);
        LocalBroadcastManager.getInstance(context).sendBroadcast(finishIntent);
    }

    /**
     * The action used for both sending and filtering finish broadcasts.
     */
    private static final String ACTION_FINISH = "ACTION_FINISH";

}
