package com.selnotro.atwork.modules.contact.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.organization.OrgManager;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.api.sdk.user.UserManager;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.component.CommonPopSelectDialog;
import com.selnotro.atwork.component.CommonPopSelectWithTitleData;
import com.selnotro.atwork.component.TitleItemView;
import com.selnotro.atwork.component.UnreadImageView;
import com.selnotro.atwork.component.listview.ListViewScrollListener;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksManager;
import com.selnotro.atwork.infrastructure.manager.ChatPermissionManager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.manager.AnalyticsManager;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.FriendListManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.OrgSettingsManager;
import com.selnotro.atwork.modules.app.activity.AppListActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.chat.fragment.ChatListGuideDialogFragment;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.modules.contact.adapter.SimpleContactAdapter;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.manager.ContactDataManager;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.contact.component.ContactTitleView;
import com.selnotro.atwork.modules.contact.component.SimpleModeSideBar;
import com.selnotro.atwork.modules.contact.service.ContactEventHub;
import com.selnotro.atwork.modules.contact.loader.UserListLoader;
import com.selnotro.atwork.modules.file.manager.FileManager;
import com.selnotro.atwork.modules.friend.activity.MyFriendsActivity;
import com.selnotro.atwork.modules.friend.util.FriendLetters;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.listener.SelectionChangeListener;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.main.helper.TitleBarHelper;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.support.BackHandledFragment;
import com.selnotro.atwork.tab.manager.ImageLoader;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.theme.model.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 通讯录页面Fragment
 */
public class ContactFragment extends BackHandledFragment implements LoaderManager.LoaderCallbacks<List<User>> , NetworkBroadcastReceiver.NetworkChangeListener, SelectionChangeListener {

    private static final String TAG = "a";

    /**
     * Static, so every instance of this fragment reads and writes the same user list; selected
     * flags left by one picker stay on these objects until they are marked again.
     */
    private static ContactDataManager contactDataManager = ContactDataManager.getInstance();

    /** 头部 titleBar **/
    private View mainTitleBar;
    private TextView mainTitleText;
    private ImageView searchButton;
    private UnreadImageView switchViewIcon;
    private TitleBarHelper titleBarHelper;

    /** 普通 titleBar **/
    private View commonTitleBar;
    private ImageView commonBackButton;
    private TextView commonTitleText;

    private ListView contactListView;
    /** 快速选人bar **/
    private SimpleModeSideBar sideBar;
    private TextView slideToastText;
    private ContactListAdapter classicAdapter;
    private SimpleContactAdapter simpleAdapter;

    /** 标题栏 **/
    private View latestSessionsTitle;
    /** 标题栏 更多聊天会话 **/
    private TitleItemView moreSessionsItem;
    /** 标题栏 常用联系人 **/
    private View avatarContactTitle;

    private View mVFakeStatusBar;
    private View headerSpacer;
    private View orgTitle;
    /**
     * 最新的聊天会话
     */
    private List<Session> sessions = new ArrayList<>();
    /**
     * 会话列表中的会话对应的View
     */
    private List<SessionItemView> sessionViews = new ArrayList<>();

    private ContactHeadView fileTransferHead;
    private View deviceTitle;
    private ContactHeadView discussionHead;
    private ContactHeadView serviceAppHead;
    private ContactHeadView inviteHead;
    private ContactHeadView friendHead;

    private ContactHeadView newFriendHead;

    /** org 相关 **/
    private List<OrgApplyingCheckResponseJson.OrgApplyingItem> applyingList = new ArrayList<>();
    private List<Organization> organizations;
    private List<ContactHeadView> orgHeads;
    private List<ContactHeadView> applyHeadsList = new ArrayList<>();
    private List<ContactHeadView> visibleHeads = new ArrayList<>();
    /** 标题栏 更多其他组织、群加载 **/
    private int moreClickCount = 0;

    /**
     * Parsed from the arguments in onCreate; selectMode falls back to NO_SELECT when it is absent,
     * so later equals checks never see null.
     */
    private UserSelectControlAction selectParams;
    private UserSelectActivity.SelectMode selectMode;
    private UserSelectActivity.SelectAction selectAction;
    /**
     * Items already chosen when the picker opened; used to tick users after loading, to tick the
     * file transfer head, and by markSelectedItems.
     */
    private List<ShowListItem> preselectedItems;
    private SelectToHandleAction selectHandler;
    /**
     * Mirrors the file transfer head's selected state and is passed to the login user before
     * onUserClickedSelect runs on a file transfer click.
     */
    private boolean fileSelected;
    /**
     * True only when the picker allows exactly one pick; a click then ends the picker at once
     * instead of adding to a selection.
     */
    private boolean selectSingle;
    /**
     * Set from setUserVisibleHint; loadApplyingCheck and loadOrganizationsWithPermission do
     * nothing while it is false.
     */
    private boolean visibleToUser = false;

    /**
     * Defaults to true when the argument is absent; the common bar defaults to false and only
     * matters when this one is hidden.
     */
    private boolean showMainTitleBar;
    private boolean showCommonTitleBar;

    /** This page's listeners at the contact event hub, dropped when the page is destroyed. */
    private ContactEventHub.ResetListener resetListener;
    private ContactEventHub.UsersListener usersListener;

    /**
     * Handles four in-process actions: contact data changed reloads the loader, organization
     * refresh fetches organizations again, new friend applies updates the unread badge, and
     * changed org settings rebuild the heads.
     */
    private BroadcastReceiver contactReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("CONTACT_DATA_CHANGED".equals(intent.getAction())) {
                reloadContactsLoader();
            } else if ("REFRESH_ORGANIZATION".equals(intent.getAction())) {
                fetchOrganizations();
            } else if("ACTION_REFRESH_NEW_FRIEND_APPLIES".equals(intent.getAction())){
                // Badge count is the size of the stored new-friend applies, so an empty store
                // shows zero.
                newFriendHead.setUnreadNum(AppSettings.getInstance().getNewFriendApplies(AtworkApplication.baseContext).size());
            } else if ("ORG_SETTINGS_CHANGE".equals(intent.getAction())) {
                onOrgSettingChange();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps organizations, heads and selection fields across
        // configuration changes, which is why onStart can reuse a non-empty organizations list.
        setRetainInstance(true);
        // Registered here and unregistered in onDestroy so the receiver lives exactly as long as
        // the fragment instance.
        registerBroadcast();
        if (getArguments() != null) {
            selectParams = getArguments().getParcelable("DATA_USER_SELECT_PARAMS");
            if (selectParams != null) {
                selectMode = selectParams.getSelectMode();
                selectAction = selectParams.getSelectAction();
                preselectedItems = selectParams.getSelectedContacts();
                // The shared users may still carry an earlier picker's picks; they are marked anew
                // from this picker's preselected items.
                markSelectedItems(new ArrayList<ShowListItem>(contactDataManager.getUsers()));
                selectHandler = selectParams.getSelectHandler();
                // Example: getMax() of 1 gives single select; 5 or 0 keep multi select.
                selectSingle = 1 == selectParams.getMax();
            }
            showMainTitleBar = getArguments().getBoolean("SHOW_MAIN_TITLE_BAR", true);
            showCommonTitleBar = getArguments().getBoolean("SHOW_COMMON_TITLE_BAR", false);
        }
        // Covers both missing arguments and parameters without a mode, so the rest of the class
        // treats those as the plain contacts tab.
        if(selectMode == null) {
            selectMode = UserSelectActivity.SelectMode.NO_SELECT;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after findViews has created the adapters and header views that the following calls
        // use.
        updateTitleBars();
        // Application heads are rebuilt by loadApplyingCheck; clearing them avoids showing heads
        // made for an earlier view.
        applyHeadsList.clear();
        fetchOrganizations();
        // Section labels are off and the header rows on for the classic list; the simple adapter
        // is left as created.
        classicAdapter.setSectionVisible(false);
        classicAdapter.setHeaderVisible(true);
        classicAdapter.setSingleSelect(selectSingle);
        if (isSimpleMode()) {
            contactListView.setAdapter(simpleAdapter);
        } else {
            contactListView.setAdapter(classicAdapter);
        }
        // Click handlers depend on selectMode, which onCreate has already fixed, so they are set
        // once per view.
        registerListener();
        titleBarHelper.attachActivity(mActivity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitles();
        // With no organizations yet a full fetch is needed; otherwise only the permission sync
        // runs, which itself returns unless the page is visible and not a picker.
        if (CollectionUtil.isEmpty(organizations)) {
            fetchOrganizations();
        } else {
            loadOrganizationsWithPermission();
        }
        loadApplyingCheck();
        // Forces the user loader to run again, so each start ends in onUsersLoaded with fresh
        // data.
        reloadContactsLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In simple mode this subscribes for users; in classic mode it pushes the current shared
        // users to the classic adapter.
        refreshUserList();
        reloadContacts();
        clearCachesAndReload();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with registerBroadcast in onCreate; the hub listeners are dropped next using the
        // references held in the fields.
        unregisterBroadcast();
        ContactEventHub.instance.unsubscribe(resetListener, usersListener);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void clearCachesAndReload() {
        // Stored in the field so onDestroy can unsubscribe it; each call replaces the reference
        // with a new lambda.
        resetListener = (shouldReset) -> {
            if (shouldReset) {
                // Friend and discussion caches are emptied before loadUsers so the next users
                // delivered from the hub are not mixed with stale cached entries.
                FriendListManager.getInstance().clear();
                DiscussionManager.getInstance().clear();
                loadUsers();
            }
        };
        ContactEventHub.instance.subscribeReset(resetListener);
    }

    /**
     * When the main bar is shown the common bar's visibility is left as the layout defines it; the
     * common bar is only switched when the main bar is hidden.
     */
    private void updateTitleBars() {
        if (showMainTitleBar) {
            mainTitleBar.setVisibility(View.VISIBLE);
        } else {
            mainTitleBar.setVisibility(View.GONE);
            if (showCommonTitleBar) {
                commonTitleBar.setVisibility(View.VISIBLE);
            } else {
                commonTitleBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The letter sidebar only makes sense for the simple adapter, which answers
     * getPositionForSection.
     */
    private void updateSideBarVisibility() {
        if (isSimpleMode()) {
            sideBar.setVisibility(View.VISIBLE);
        } else {
            sideBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void findViews(View view) {
        // 标题栏相关
        mainTitleBar = view.findViewById(R.id.contact_main_title_bar);
        mainTitleText = (TextView) mainTitleBar.findViewById(R.id.title_bar_main_title);
        mVFakeStatusBar = mainTitleBar.findViewById(R.id.v_fake_statusbar);
        switchViewIcon = (UnreadImageView) mainTitleBar.findViewById(R.id.unread_imageview);
        searchButton = (ImageView) mainTitleBar.findViewById(R.id.iv_search);
        titleBarHelper = new TitleBarHelper(mainTitleBar);
        commonTitleBar = view.findViewById(R.id.contact_common_title_bar);
        commonBackButton = (ImageView) commonTitleBar.findViewById(R.id.title_bar_common_back);
        commonTitleText = (TextView) commonTitleBar.findViewById(R.id.title_bar_common_title);

        contactListView = (ListView) view.findViewById(R.id.contact_list_view);
        sideBar = (SimpleModeSideBar) view.findViewById(R.id.sidebar);

        slideToastText = (TextView) view.findViewById(R.id.tv_slide_toast);
        sideBar.setTextView(slideToastText);

        // Both adapters are made up front with the select flag, so switching view mode later only
        // swaps which one the list uses.
        classicAdapter = new ContactListAdapter(getActivity(), isSelectMode());
        simpleAdapter = new SimpleContactAdapter(getActivity(), isSelectMode());

        deviceTitle = new ContactTitleView(getActivity(), R.string.device);
        avatarContactTitle = new ContactTitleView(getActivity(), R.string.avatar_contact);
        // The ContactTitleView instances built with -1 serve as untitled spacers between header
        // groups.
        emptyTitle = new ContactTitleView(getActivity(), -1);
        orgTitle = new ContactTitleView(getActivity(), R.string.contact_org_title);
        headerSpacer = new ContactTitleView(getActivity(), -1);
        latestSessionsTitle = new ContactTitleView(getActivity(), R.string.latest_sessions);
        moreSessionsItem = new TitleItemView(getActivity());
        moreSessionsItem.setTitle(getResources().getString(R.string.more_chat_session));
        moreSessionsItem.setDefaultStyle();
        fileTransferHead = ContactHeadView.ofResource(getActivity(), R.mipmap.icon_file_transfer, getResources().getString(R.string.file_transfer));
        discussionHead = ContactHeadView.ofResource(getActivity(), R.mipmap.icon_group_chat, getResources().getString(R.string.title_discussion));
        serviceAppHead = ContactHeadView.ofResource(getActivity(), R.mipmap.icon_service_app, getResources().getString(R.string.my_service_app));
        inviteHead = ContactHeadView.ofResource(getContext(), R.mipmap.icon_contact_invite, getString(R.string.contacts_invite));
        friendHead = ContactHeadView.ofResource(getContext(), R.mipmap.icon_my_friend, getString(R.string.workplus_friends));
        newFriendHead = ContactHeadView.ofResource(getContext(), R.mipmap.icon_my_friend, getString(R.string.new_friend_in_btn));

        switchViewIcon.setIcon(R.mipmap.icon_switch_common);
        switchViewIcon.setVisibility(View.VISIBLE);

        // In picker mode the file transfer head gets a tick control and starts ticked if the login
        // user was among the preselected items.
        if (isSelectMode()) {
            fileTransferHead.showSelect();
            checkPreselectedFileTransfer();
        }
        contactListView.setDivider(null);
    }

    private void checkPreselectedFileTransfer() {
        // Stops at the first preselected item that FileManager treats as the file transfer target;
        // one match is enough to tick the head.
        if (!CollectionUtil.isEmpty(preselectedItems)) {
            for (ShowListItem item : preselectedItems) {
                if (FileManager.instance.isFileTransferTarget(item)) {
                    setFileTransferSelected(true);
                    break;
                }
            }
        }
    }

    @Override
    protected View getFakeStatusBar() {
        return mVFakeStatusBar;
    }

    @Override
    public void onDomainSettingChange() {
        // Heads whose presence depends on domain settings are removed here, and fetchOrganizations
        // ends in a full rebuild that re-adds only what the new settings allow.
        applyHeadsList.clear();
        contactListView.removeHeaderView(friendHead);
        contactListView.removeHeaderView(newFriendHead);
        contactListView.removeHeaderView(inviteHead);
        fetchOrganizations();
    }

    @Override
    public void onOrgSettingChange() {
        // Uses the current orgHeads; the org-dependent checks inside addOrgHeads read the new
        // settings during the rebuild.
        rebuildHeaders(orgHeads);
    }

    public void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactReceiver);
    }

    /**
     * Must list the same four actions the receiver compares, or a sent broadcast would never reach
     * onReceive.
     */
    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter("CONTACT_DATA_CHANGED");
        filter.addAction("REFRESH_ORGANIZATION");
        filter.addAction("ACTION_REFRESH_NEW_FRIEND_APPLIES");
        filter.addAction("ORG_SETTINGS_CHANGE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactReceiver, filter);
    }

    /**
     * Any live instance receives this and forces its user loader to run again.
     */
    public static void sendContactDataChanged(Context context){
        Intent dataChanged = new Intent("CONTACT_DATA_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(dataChanged);
    }

    /**
     * Any live instance receives this and fetches its organizations again, which also rebuilds the
     * headers.
     */
    public static void sendRefreshOrganization(Context context){
        Intent refreshOrganization = new Intent("REFRESH_ORGANIZATION");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshOrganization);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can be called before the views exist, when titleBarHelper is still null.
        if(titleBarHelper!=null) {
            titleBarHelper.updateNetworkState(NetworkUtil.isNetworkAvailable(AtworkApplication.baseContext));
        }
        // Stored before the loads below because loadApplyingCheck and
        // loadOrganizationsWithPermission return early while the page is not visible.
        this.visibleToUser = isVisibleToUser;
        if (visibleToUser) {
            AnalyticsManager.getInstance().onEvent(getActivity(), "CONTACT_FRAGMENT_SET_USER_VISIBLE_HINT");
            if (CollectionUtil.isEmpty(organizations)) {
                fetchOrganizations();
            } else {
                loadOrganizationsWithPermission();
            }
            KeyboardUtil.hideKeyboard(mActivity);
            updateTabConfig();
            loadApplyingCheck();
            // The 0 passed as the staleness argument is forwarded unchanged to OrgSettingsManager.
            OrgSettingsManager.getInstance().refreshOrgSettingsIfStale(mActivity, 0);
            reloadContacts();
            clearCachesAndReload();
            // Shown at most once, tracked by the stored guide count.
            showGuideDialog();
        }
    }

    private void reloadContacts() {
        // Without refresh enabled in the domain settings no change listener is registered and the
        // adapters only update on reloads.
        if (!DomainSettingsManager.getInstance().isRefreshEnabled()) {
            return;
        }
        contactDataManager.registerChangeListener(mActivity, (users) -> {
            notifyAdaptersChanged();
        });
    }

    /**
     * Only the adapter attached for the current mode is notified; the other is refreshed when
     * rebuildHeaders re-attaches it.
     */
    private void notifyAdaptersChanged() {
        if (isSimpleMode()) {
            if (simpleAdapter != null) {
                simpleAdapter.notifyDataSetChanged();
            }
        } else {
            if (classicAdapter != null) {
                classicAdapter.notifyDataSetChanged();
            }
        }
    }

    public void loadApplyingCheck() {
        if (!visibleToUser) {
            return;
        }
        // Pending organization applications are shown only on the plain contacts tab, never in a
        // picker.
        if (!UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            return;
        }
        OrgManager.getInstance().checkOrgApplying(getActivity(), new OrgManager.OrgApplyingCheckCallback() {
            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleCommonError(errorCode, errorMsg);
            }

            @Override
            public void onLoaded(List<OrgApplyingCheckResponseJson.OrgApplyingItem> list) {
                // Rebuilds when the count changed, when an item is new, or when the shown heads
                // don't match the list; example: stored 2 items, server returns the same 2 but
                // applyHeadsList has 0, so the third test triggers a rebuild.
                if (applyingList.size() != list.size() || !applyingList.containsAll(list) || list.size() != applyHeadsList.size()) {
                    applyingList.clear();
                    applyingList.addAll(list);
                    applyHeadsList.clear();
                    // With applications disabled the stored list is still updated but the heads
                    // stay empty, and no rebuild happens here.
                    if (!DomainSettingsManager.getInstance().isApplyingEnabled()) {
                        return;
                    }
                    // First rebuild runs with the application heads cleared, removing the old ones
                    // from the list; the second, after new heads exist, adds them through
                    // addOrgHeads.
                    rebuildHeaders(orgHeads);
                    for (OrgApplyingCheckResponseJson.OrgApplyingItem item : list) {
                        ContactHeadView head = ContactHeadView.ofApplying(mActivity, item);
                        applyHeadsList.add(head);
                    }
                    rebuildHeaders(orgHeads);
                }
            }
        });
    }

    public void loadOrganizationsWithPermission() {
        if (!visibleToUser) {
            return;
        }
        // Picker screens keep the organizations from the last fetch and skip this sync.
        if (!UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            return;
        }
        OrganizationManager.getInstance().syncOrganizations(getActivity(), organizations, new OrganizationManager.OrgSyncCallback() {
            @Override
            public void onSyncResult(OrganizationManager.OrgSyncResult result) {
                // Heads are rebuilt only when the manager reports a change, so an unchanged sync
                // costs no header rebuild.
                if (result.synced) {
                    organizations = result.organizations;
                    buildOrganizationHeads();
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleCommonError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Setting the adapter again after headers change lets the ListView wrap it together with the
     * current header views.
     */
    private void refreshListAdapter() {
        if (isSimpleMode()) {
            if (simpleAdapter != null) {
                contactListView.setAdapter(simpleAdapter);
                simpleAdapter.notifyDataSetChanged();
            }

        } else {
            if (classicAdapter != null) {
                contactListView.setAdapter(classicAdapter);
                classicAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public Loader<List<User>> onCreateLoader(int id, Bundle args) {
        // Called through initLoader in reloadContactsLoader, which uses loader id 0.
        return new UserListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<User>> loader, List<User> users) {
        onUsersLoaded(loader, users);
    }

    @Override
    public void onLoaderReset(Loader<List<User>> loader) {
    }

    /**
     * Each call stores a new users listener in the field and subscribes it; users delivered by the
     * hub feed only the simple adapter and the sidebar.
     */
    private void loadUsers() {
        usersListener = (users) -> {
            List<ShowListItem> listItems = new ArrayList<>();
            // Example: in a plain picker a list with two users and one discussion keeps only the
            // two users; in transfer mode or on the tab all three stay.
            if (shouldShowOnlyEmployees()) {
                for (ShowListItem showItem : users) {
                    if (showItem instanceof User || showItem instanceof Employee) {
                        listItems.add(showItem);
                    }
                }
            } else {
                listItems.addAll(users);
            }
            // Marking before setData lets the simple adapter draw the ticks on its first bind.
            markSelectedItems(listItems);
            simpleAdapter.setData(listItems);
            // The sidebar letters come from the same filtered list, so a letter never points to an
            // item that was filtered out.
            sideBar.setLetters(FriendLetters.extractLetters(listItems));
            updateSideBarVisibility();
        };
        ContactEventHub.instance.subscribeUsers(usersListener);
    }

    private boolean shouldShowOnlyEmployees() {
        // Transfer pickers may also pick discussions, so the list is not filtered; any other
        // picker keeps users and employees only.
        if (isTransferSelectMode()) {
            return false;
        } else if (isSelectMode()) {
            return true;
        }
        return false;
    }

    private void updateTabConfig() {
        // The tab config is looked up by this fragment's mId and its icon preloaded.
        ImageLoader.getInstance().preloadTabIcon(mActivity, BeeWorksManager.getInstance().getBeeWorksTab(mActivity, mId));
    }

    private void reloadContactsLoader() {
        // Reuses loader 0 when it exists; forceLoad starts a new load either way, and the result
        // arrives in onLoadFinished.
        Loader<List<User>> loader = getLoaderManager().getLoader(0);
        if (loader == null) {
            loader = getLoaderManager().initLoader(0, null, this);
        }
        loader.forceLoad();
    }

    private void removeAllHeaders() {
        // Removes every view addHeaders, addOrgHeads and the other add steps may have added;
        // removing a view that is not a header is harmless for ListView, so no presence checks are
        // needed.
        contactListView.removeHeaderView(latestSessionsTitle);

        for (SessionItemView sessionItem : sessionViews) {
            contactListView.removeHeaderView(sessionItem);
        }
        // Relies on visibleHeads still holding the heads from the previous build; rebuildHeaders
        // clears it only after this removal.
        for (ContactHeadView orgHead : visibleHeads) {
            contactListView.removeHeaderView(orgHead);
        }
        contactListView.removeHeaderView(headerSpacer);
        contactListView.removeHeaderView(orgTitle);
        contactListView.removeHeaderView(moreSessionsItem);
        contactListView.removeHeaderView(discussionHead);
        // Guarded by the same flag under which addHeaders adds the head.
        if (AppConfig2.serviceAppEnabled) {
            contactListView.removeHeaderView(serviceAppHead);
        }
        contactListView.removeHeaderView(inviteHead);
        contactListView.removeHeaderView(friendHead);
        contactListView.removeHeaderView(newFriendHead);
        contactListView.removeHeaderView(deviceTitle);
        contactListView.removeHeaderView(fileTransferHead);
        contactListView.removeHeaderView(emptyTitle);
        // Also marks the avatar title GONE, which addAvatarTitleHeader and updateEmptyState read
        // as not attached.
        hideAvatarTitle();
    }

    /**
     * Header order on screen follows the add order: fixed entries, organizations and applications,
     * device with file transfer, then the avatar or spacer title.
     */
    private void rebuildHeaders(List<ContactHeadView> orgHeads) {
        removeAllHeaders();
        // Detached so the headers can be added again; refreshListAdapter at the end re-attaches
        // the adapter of the current mode.
        contactListView.setAdapter(null); // remove adapter and reset by refreshListAdapter
        addHeaders();
        // Cleared only after removeAllHeaders used it, then refilled by addOrgHeads for the sizing
        // steps that follow.
        visibleHeads.clear();
        addOrgHeads(orgHeads);
        addFileTransferHeaders();
        updateHeadViews();
        addAvatarTitleHeader();
        refreshListAdapter();
    }

    private void updateHeadViews() {
        updateHeadStatus();
        updateButtonPadding();
        updateAvatarSize();
        updateRootSize();
    }

    /**
     * The file transfer head's arrow shows only on the classic tab; picker or simple mode hide it,
     * and the org and application heads follow simple mode alone.
     */
    private void updateHeadStatus() {
        if (isSelectMode()) {
            fileTransferHead.hideMore();
        } else if (isSimpleMode()) {
            fileTransferHead.hideMore();
        } else {
            fileTransferHead.showMore();
        }
        if (isSimpleMode()) {
            for (ContactHeadView contactHeadView : visibleHeads) {
                contactHeadView.hideMore();
            }
        } else {
            for (ContactHeadView contactHeadView : visibleHeads) {
                contactHeadView.showMore();
            }
        }
    }

    /**
     * Simple mode sets a fixed 20dp start margin on each head's status button; classic uses the
     * shared title padding dimension.
     */
    private void updateButtonPadding() {
        if (isSimpleMode()) {
            for (ContactHeadView contactHeadView : visibleHeads) {
                ViewUtils.setStartMargin(contactHeadView.getBtnStatus(), DensityUtil.dip2px(AtworkApplication.baseContext, 20));
            }
        } else {
            for (ContactHeadView contactHeadView : visibleHeads) {
                ViewUtils.setStartMargin(contactHeadView.getBtnStatus(), DensityUtil.getDimenPx(AtworkApplication.baseContext, R.dimen.title_common_padding));
            }
        }
    }

    /**
     * Example: simple mode sizes avatars to 36dp, which DensityUtil turns into pixels for the
     * screen density; classic mode uses the common item image dimension.
     */
    private void updateAvatarSize() {
        Context context = AtworkApplication.baseContext;
        if (isSimpleMode()) {
            // The new-friend and file transfer heads are sized even when they were not added in
            // this build.
            int simpleModeAvatarSize = DensityUtil.dip2px(context, 36);
            ViewUtils.setSize(newFriendHead.getContactListHeadAvatar(), simpleModeAvatarSize, simpleModeAvatarSize);
            ViewUtils.setSize(fileTransferHead.getContactListHeadAvatar(), simpleModeAvatarSize, simpleModeAvatarSize);
            for (ContactHeadView head : visibleHeads) {
                ViewUtils.setSize(head.getContactListHeadAvatar(), simpleModeAvatarSize, simpleModeAvatarSize);
            }
        } else {
            int commonModeAvatarSize = DensityUtil.getDimenPx(context, R.dimen.common_contact_item_img_size);
            ViewUtils.setSize(newFriendHead.getContactListHeadAvatar(), commonModeAvatarSize, commonModeAvatarSize);
            ViewUtils.setSize(fileTransferHead.getContactListHeadAvatar(), commonModeAvatarSize, commonModeAvatarSize);
            for (ContactHeadView head : visibleHeads) {
                ViewUtils.setSize(head.getContactListHeadAvatar(), commonModeAvatarSize, commonModeAvatarSize);
            }
        }
    }

    /**
     * Sets the height of each head's root: 48dp in simple mode and 60dp in classic mode.
     */
    private void updateRootSize() {
        Context context = AtworkApplication.baseContext;
        if (isSimpleMode()) {
            int simpleModeRootWidth = DensityUtil.dip2px(context, 48);
            ViewUtils.setHeight(newFriendHead.getRlRoot(), simpleModeRootWidth);
            ViewUtils.setHeight(fileTransferHead.getRlRoot(), simpleModeRootWidth);
            for (ContactHeadView head : visibleHeads) {
                ViewUtils.setHeight(head.getRlRoot(), simpleModeRootWidth);
            }
        } else {
            int commonModeRootWidth = DensityUtil.dip2px(context, 60);
            ViewUtils.setHeight(newFriendHead.getRlRoot(), commonModeRootWidth);
            ViewUtils.setHeight(fileTransferHead.getRlRoot(), commonModeRootWidth);
            for (ContactHeadView head : visibleHeads) {
                ViewUtils.setHeight(head.getRlRoot(), commonModeRootWidth);
            }
        }
    }

    /**
     * The stored mode is 1 for the simple view and 0 for the classic view, as written by the
     * switch dialog.
     */
    private boolean isSimpleMode() {
        return 1 == AppSettings.getInstance().getContactViewMode(AtworkApplication.baseContext);
    }

    private void addFileTransferHeaders() {
        // The device title and file transfer head are always added together, so the title never
        // appears without its entry.
        if (shouldShowDeviceHeader()) {
            contactListView.addHeaderView(deviceTitle);
            contactListView.addHeaderView(fileTransferHead);
        }
    }

    /**
     * Example: device enabled, plain tab, true; transfer picker, true; any other picker, false;
     * device disabled, false in every mode.
     */
    private boolean shouldShowDeviceHeader() {
        if (!DomainSettingsManager.getInstance().isDeviceEnabled()) {
            return false;
        }
        if (!isSelectMode()) {
            return true;
        } else if (isTransferSelectMode()) {
            return true;
        }
        return false;
    }

    private void setFileTransferSelected(boolean isSelected) {
        fileSelected = isSelected;
        if (fileSelected) {
            fileTransferHead.select();
        } else {
            fileTransferHead.deselect();
        }
    }

    /**
     * Simple mode shows only the new-friend head, and only on the tab with friends enabled;
     * classic mode adds each entry its settings allow.
     */
    private void addHeaders() {
        if (isSimpleMode()) {
            boolean hasHeaders = false;
            if(DomainSettingsManager.getInstance().isFriendEnabled() && UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)){
                hasHeaders = true;
            }
            if (hasHeaders) {
                contactListView.addHeaderView(headerSpacer);
                contactListView.addHeaderView(newFriendHead);

                // The receiver updates newFriendHead's badge on the new-friend applies action, so
                // the head just added can show a current count.
                FriendListManager.getInstance().sendRefreshNewFriendAppliesBroadcast();
            }
        } else {
            boolean hasHeaders = false;
            // The spacer goes in before the entries so it sits above them, and is taken out again
            // when no entry followed.
            contactListView.addHeaderView(headerSpacer);
            if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode) && AppConfig2.discussionConfig.isEnabled()) {
                contactListView.addHeaderView(discussionHead);
                hasHeaders = true;
            }
            if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode) && AppConfig2.serviceAppEnabled) {
                contactListView.addHeaderView(serviceAppHead);
                hasHeaders = true;
            }
            // The friend head is added in pickers too, where its click opens the friend picker.
            if (DomainSettingsManager.getInstance().isFriendEnabled()) {
                contactListView.addHeaderView(friendHead);
                hasHeaders = true;
            }
            if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode) && DomainSettingsManager.getInstance().isEmployeeEnabled()) {
                contactListView.addHeaderView(inviteHead);
                hasHeaders = true;
            }
            if (!hasHeaders) {
                contactListView.removeHeaderView(headerSpacer);
            }
        }
    }

    private void addOrgHeads(List<ContactHeadView> orgHeads) {
        if (!CollectionUtil.isEmpty(orgHeads)) {
            // Pickers list every organization when the select config allows it; the tab first
            // drops those without chat permission.
            if (!UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
                if (AppConfig2.orgConfig.isSelectOrgShown()) {
                    addOrgSection(orgHeads);
                }
            } else {
                if (AppConfig2.orgConfig.isNoSelectOrgShown()) {
                    orgHeads = filterVisibleOrgs(orgHeads);
                    addOrgSection(orgHeads);
                }
            }
        }
        // Application heads follow the organization heads and are added only on the tab with
        // applying enabled.
        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode) && !CollectionUtil.isEmpty(applyHeadsList) && DomainSettingsManager.getInstance().isApplyingEnabled()) {
            // Added to visibleHeads so the next removeAllHeaders takes them out and the sizing
            // steps reach them.
            visibleHeads.addAll(applyHeadsList);
            for (ContactHeadView applyHead : applyHeadsList) {
                contactListView.addHeaderView(applyHead);
            }
        }
        if (!CollectionUtil.isEmpty(visibleHeads)) {
            ContactHeadView lastHead = visibleHeads.get(visibleHeads.size() - 1);
        }
    }

    @NonNull
    private List<ContactHeadView> filterVisibleOrgs(List<ContactHeadView> orgHeads) {
        List<ContactHeadView> visibleOrgHeads = new ArrayList<>();
        List<ContactHeadView> invisibleOrgHeads = new ArrayList<>();
        visibleOrgHeads.addAll(orgHeads);
        for (ContactHeadView orgHead : visibleOrgHeads) {
            Organization organization = orgHead.getOrg();
            if (organization == null) {
                continue;
            }
            if (!ChatPermissionManager.getInstance().hasPermission(organization.mOrgCode)) {
                invisibleOrgHeads.add(orgHead);
            }
        }
        visibleOrgHeads.removeAll(invisibleOrgHeads);
        return visibleOrgHeads;
    }

    /**
     * The org title is added only when this is called, so an empty section never shows a title.
     */
    private void addOrgSection(List<ContactHeadView> orgHeads) {
        visibleHeads.addAll(orgHeads);
        contactListView.addHeaderView(orgTitle);
        for (ContactHeadView orgHead : orgHeads) {
            contactListView.addHeaderView(orgHead);
        }
    }

    private View emptyTitle;

    /**
     * The avatar title's visibility doubles as the record of whether it is attached: GONE means
     * removed, VISIBLE means added.
     */
    private void updateEmptyState() {
        if (avatarContactTitle == null || contactListView == null) {
            return;
        }

        if (contactDataManager.getUsers().size() == 0) {
            hideAvatarTitle();
        } else {
            if (View.GONE == avatarContactTitle.getVisibility()) {
                // The adapter is detached before adding the header and re-attached through
                // refreshListAdapter afterwards, as in rebuildHeaders.
                contactListView.setAdapter(null);
                avatarContactTitle.setVisibility(View.VISIBLE);
                contactListView.addHeaderView(avatarContactTitle);
                refreshListAdapter();
            }
        }
    }

    /**
     * Simple mode always ends with the untitled spacer; classic mode adds the avatar title only
     * when there are users to show below it.
     */
    private void addAvatarTitleHeader() {
        if (isSimpleMode()) {
            contactListView.addHeaderView(emptyTitle);
        } else {
            if (contactDataManager.getUsers().size() == 0) {
            } else {
                // Within rebuildHeaders the title is always GONE here because removeAllHeaders hid
                // it, so the check only stops a second add.
                if (View.GONE == avatarContactTitle.getVisibility()) {
                    avatarContactTitle.setVisibility(View.VISIBLE);
                    contactListView.addHeaderView(avatarContactTitle);
                }
            }
        }
    }

    /**
     * Keeps the attached state and the visibility in step; updateEmptyState relies on that
     * pairing.
     */
    private void hideAvatarTitle() {
        avatarContactTitle.setVisibility(View.GONE);
        contactListView.removeHeaderView(avatarContactTitle);
    }

    /**
     * The callback gets an array whose first element is the organization list; a null list leaves
     * the current organizations and heads untouched.
     */
    public void fetchOrganizations() {
        OrganizationManager.getInstance().loadOrganizations(getActivity(), (res) -> {
            List<Organization> loadedOrganizations = (List<Organization>) res[0];
            if (loadedOrganizations == null) {
                return;
            }
            organizations = loadedOrganizations;
            // Rebuilds the heads first, then refreshes users, then the application check and
            // permission sync, both of which return early when hidden or in a picker.
            buildOrganizationHeads();
            refreshUserList();
            loadApplyingCheck();
            loadOrganizationsWithPermission();
        });
    }

    private void buildOrganizationHeads() {
        orgHeads = null;
        orgHeads = new ArrayList<>();
        // Assumes organizations is non-null, which holds on every path that sets it.
        LogUtil.i(TAG, " size ---> " + organizations.size());
        for (Organization organization : organizations) {
            // Null entries are skipped, so the head count can be lower than the organization
            // count.
            if(organization==null){
                continue;
            }
            ContactHeadView contactHeadView = ContactHeadView.ofOrganization(mActivity, selectMode, organization);
            bindOrgClick(contactHeadView, organization);
            orgHeads.add(contactHeadView);
        }
        rebuildHeaders(orgHeads);
        // In a picker the activity also receives the full organization list with the allowed
        // types: DEVICE only when the device header shows, then FRIEND and EMPLOYEE.
        if(!UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            List<String> types = new ArrayList<>();
            if(shouldShowDeviceHeader()) {
                types.add("DEVICE");
            }
            types.add("FRIEND");
            types.add("EMPLOYEE");
            UserSelectActivity.startSelectOrganizations(getActivity(), organizations, (ArrayList<String>) types);
        }
    }

    private boolean isSelectMode() {
        return UserSelectActivity.SelectMode.SELECT.equals(selectMode);
    }

    /**
     * True only for a picker whose handler is a TransferMessageControlAction reporting isAllowed
     * as false; the null check is covered by instanceof as well.
     */
    private boolean isTransferSelectMode() {
        return UserSelectActivity.SelectMode.SELECT.equals(selectMode) && selectHandler != null
                && selectHandler instanceof TransferMessageControlAction
                && !((TransferMessageControlAction) selectHandler).isAllowed();
    }

    /**
     * Simple mode returns after subscribing, so the classic adapter and updateEmptyState are not
     * touched then.
     */
    public void refreshUserList() {
        if (isSimpleMode()) {
            loadUsers();
            return ;
        }
        // 选人模式下已经选中的人，需要带到列表中去
        if (isSelectMode() && getActivity() instanceof UserSelectActivity) {
            UserSelectActivity selectActivity = (UserSelectActivity) getActivity();
            selectActivity.setSelectedUsers(contactDataManager.getUsers());
            List<ShowListItem> selectedItems = selectActivity.getSelectedItems();
            List<ShowListItem> checkedItems = selectActivity.getCheckedItems();
            for (User user : contactDataManager.getUsers()) {
                if (selectedItems.contains(user) || checkedItems.contains(user)) {
                    user.mSelect = true;
                }
            }
        }
        // Fallback when refreshUserList runs before findViews has made the adapter; this one is
        // built in select mode.
        if (classicAdapter == null) {
            classicAdapter = new ContactListAdapter(getActivity(), true);
            classicAdapter.setSectionVisible(false);
            classicAdapter.setHeaderVisible(true);
        }
        classicAdapter.setData(contactDataManager.getUsers());
        // Adds or removes the avatar title depending on whether the shared list is empty.
        updateEmptyState();
    }

    private void bindOrgClick(ContactHeadView view, Organization organization) {
        // On the tab a click opens the org's employee tree; in a picker it opens selection limited
        // to employees of that org and tells the activity which org was picked.
        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            view.setOnClickListener((v) -> {
                Intent intent = EmployeeTreeActivity.getIntent(getContext(), organization);
                getContext().startActivity(intent);
            });
        } else if (isSelectMode()) {
            view.setOnClickListener((v) -> {
                List<String> types = new ArrayList<>();
                types.add("EMPLOYEE");

                UserSelectActivity.startSelect(getActivity(), organization, (ArrayList<String>) types);

                // The cast assumes the host is the picker activity, which select mode implies
                // here.
                UserSelectActivity selectActivity = (UserSelectActivity) getActivity();
                selectActivity.selectOrganization(organization);
            });
        }
    }

    private void registerListener() {
        ListViewScrollListener scrollListener = new ListViewScrollListener() {
            @Override
            public void onScrollUp() {
                FragmentActivity activity = getActivity();
                if (isAdded() && activity instanceof MainActivity) {
                    ((MainActivity) activity).getBottomBar().hide();
                }
            }

            @Override
            public void onScrollDown() {
                FragmentActivity activity = getActivity();
                if (isAdded() && activity instanceof MainActivity) {
                    ((MainActivity) activity).getBottomBar().show();
                }
            }
        };
        scrollListener.attachTo(contactListView);
        // Scroll movement must pass the threshold of 20 before the bottom bar is hidden or shown.
        scrollListener.setThreshold(20);
        contactListView.setOnScrollListener(scrollListener);
        if (inviteHead != null) {
            inviteHead.setOnClickListener(view -> {
                String inviteUrl = ApiEndpoints.getInstance().getInviteUrl();
                WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(inviteUrl).setNavigable(false);
                startActivity(WebViewActivity.getIntent(mActivity, webViewControlAction));
            });
        }

        contactListView.setOnTouchListener((v, event) -> {
            KeyboardUtil.hideKeyboard(getActivity());
            // Returning false lets the list still handle the touch for scrolling and clicks.
            return false;
        });

        moreSessionsItem.setOnClickListener(v -> {
            moreClickCount++;
            rebuildHeaders(orgHeads);
        });

        searchButton.setOnClickListener(v -> {
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                List<SearchContent> contents = new ArrayList<>();
                contents.add(SearchContent.SEARCH_USER);
                if (AppConfig2.discussionConfig.isEnabled()) {
                    contents.add(SearchContent.SEARCH_DISCUSSION);
                }
                if (DomainSettingsManager.getInstance().isDeviceEnabled()) {
                    contents.add(SearchContent.SEARCH_DEVICE);
                }
                mainActivity.openSearch(contents.toArray(new SearchContent[0]));
            }
        });

        sideBar.setOnTouchingLetterChangedListener((s) -> {
            // Positions from the simple adapter count only data rows; setSelection counts headers
            // too, so the header count is added. Example: 3 headers and a section at data row 10
            // select row 13.
            int position = simpleAdapter.getPositionForSection(s.charAt(0));
            // -1 means no entry starts with that letter, so the list does not move.
            if (position != -1) {
                contactListView.setSelection(position + contactListView.getHeaderViewsCount());
            }
        });

        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            switchViewIcon.setOnClickListener(v -> {
                CommonPopSelectWithTitleData data = new CommonPopSelectWithTitleData();
                data.getItemList().add(getStrings(R.string.classic_version));
                data.getItemList().add(getStrings(R.string.simple_version));
                data.setTitle(getStrings(R.string.switch_contact_view_show_mode));
                // Preselects the dialog row for the stored mode: 0 for classic and 1 for simple;
                // any other value leaves no row selected.
                switch (AppSettings.getInstance().getContactViewMode(AtworkApplication.baseContext)) {
                    case 0:
                        data.setSelectedItem(getStrings(R.string.classic_version));
                        break;
                    case 1:
                        data.setSelectedItem(getStrings(R.string.simple_version));
                        break;
                }
                CommonPopSelectDialog f = new CommonPopSelectDialog();
                f.setData(data);
                f.setOnSelectListener((i, s) -> {
                    if (s.equals(getStrings(R.string.classic_version))) {
                        AppSettings.getInstance().setContactViewMode(AtworkApplication.baseContext, 0);
                    } else if (s.equals(getStrings(R.string.simple_version))) {
                        AppSettings.getInstance().setContactViewMode(AtworkApplication.baseContext, 1);
                    }
                    // The stored mode changes first so refreshUserList and rebuildHeaders both
                    // read the new mode.
                    refreshUserList();
                    rebuildHeaders(orgHeads);
                    // Simple mode shows the sidebar through loadUsers; classic mode has no path
                    // that hides it except here.
                    if (0 == AppSettings.getInstance().getContactViewMode(AtworkApplication.baseContext)) {
                        sideBar.setVisibility(View.GONE);
                    }
                });
                f.show(getActivity().getSupportFragmentManager(), "popSelectWithTitle");
            });
            commonBackButton.setOnClickListener(v -> finish());
            friendHead.setOnClickListener(view -> {
                startActivity(MyFriendsActivity.getIntent(mActivity));
            });
            newFriendHead.setOnClickListener(view -> {
                String newFriendUrl = ApiEndpoints.getInstance().getNewFriendUrl();
                WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(newFriendUrl).setTitle(getString(R.string.new_friend_in_btn)).setNavigable(false);
                startActivity(WebViewActivity.getIntent(mActivity, webViewControlAction));
            });
            discussionHead.setOnClickListener(v -> {
                startActivity(DiscussionListActivity.getIntent(getActivity()));
            });
            serviceAppHead.setOnClickListener(view -> {
                startActivity(AppListActivity.getIntent(getActivity()));
            });
            contactListView.setOnItemClickListener((parent, view, position, id) -> {
                ShowListItem item = (ShowListItem) parent.getItemAtPosition(position);
                // Header rows added with addHeaderView(View) carry no data item, so clicks on them
                // end here.
                if (item == null) {
                    return;
                }
                if (item instanceof User) {
                    User contact = (User) item;
                    Intent intent = PersonalInfoActivity.createIntent(getActivity().getApplicationContext(), contact);
                    startActivity(intent);
                } else if (item instanceof Discussion) {
                    Discussion discussion = (Discussion) item;
                    final SessionBuilder builder = SessionBuilder.create(SessionType.Discussion, discussion).setOrgId(discussion.mOrgId);
                    SessionManager.getInstance().getOrCreateSession(builder);
                    Intent intent = ChatDetailActivity.createIntent(getActivity(), discussion.mDiscussionId);
                    intent.putExtra("return_back", true);
                    startActivity(intent);
                }
            });
            // Opens a chat with the login user itself, creating its session first; isAdded stops
            // the navigation if the fragment was detached while the user loaded.
            fileTransferHead.setOnClickListener(view -> AtworkApplication.getLoginUser(new UserManager.UserCallback() {
                @Override
                public void onUserLoaded(@NonNull User user) {
                    if (isAdded()) {
                        final SessionBuilder builder = SessionBuilder.newBuilder().setType(SessionType.User).setIdentifier(user.mUserId).setName(user.mName).setDomainId(user.mDomainId);
                        SessionManager.getInstance().getOrCreateSession(builder);
                        Intent intent = ChatDetailActivity.createIntent(getActivity(), user.mUserId);
                        intent.putExtra("return_back", true);
                        getActivity().startActivity(intent);
                    }

                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleCommonError(errorCode, errorMsg);
                }
            }));
        } else if (isSelectMode()) { // 选择模式
            if (DomainSettingsManager.getInstance().isFriendEnabled()) {
                friendHead.setOnClickListener(v -> {

                    // Starts a picker limited to the friend type and then asks the current
                    // activity to open its friend picker.
                    UserSelectActivity.startWithTypes(getActivity(), (ArrayList) CollectionUtil.wrapAsList("FRIEND"));

                    UserSelectActivity selectActivity = (UserSelectActivity) getActivity();
                    selectActivity.openFriendPicker();
                });
            }
            discussionHead.setOnClickListener((v) -> {
                if (getActivity() instanceof UserSelectActivity) {
                    ((UserSelectActivity) getActivity()).openDiscussionPicker();
                }
            });
            contactListView.setOnItemClickListener((parent, view, position, id) -> {
                ShowListItem item = (ShowListItem) parent.getItemAtPosition(position);
                if (item == null) {
                    return;
                }
                if (item instanceof User) {
                    onUserClickedSelect((User)item);
                } else if (item instanceof Discussion) {
                    onDiscussionClickedSelect((Discussion)item);
                }
            });
            // The login user gets this page's file transfer state before the shared click logic
            // runs, and the head then shows the user's resulting state.
            fileTransferHead.setOnClickListener(view -> FileManager.instance.selectLoginUser(new UserManager.UserCallback() {
                @Override
                public void onUserLoaded(@NonNull User user) {
                    user.select(fileSelected);
                    onUserClickedSelect(user);
                    if (user.isSelect()) {
                        fileTransferHead.select();
                    } else {
                        fileTransferHead.deselect();
                    }
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleCommonError(errorCode, errorMsg);
                }
            }));
        }
    }

    private void onUserClickedSelect(User user) {
        if (getActivity() instanceof UserSelectActivity) {
            UserSelectActivity selectActivity = (UserSelectActivity) getActivity();
            // Single select stores the one user as the result, reports RESULT_OK and closes the
            // picker at once, skipping the limit checks.
            if (selectSingle) {
                user.select();

                List<User> selections = new ArrayList<>(1);

                selections.add(user);
                UserSelectActivity.SelectResultStore.setSelectedList(selections);

                Intent selectResult = new Intent();
                mActivity.setResult(mActivity.RESULT_OK, selectResult);
                mActivity.finish();
                return;
            }
            // The limit and lock checks apply only when the user is not yet selected; an already
            // selected user passes straight through to select().
            if (!user.mSelect && !selectActivity.canSelectMore()) {
                toast(selectParams.getMaxLimitTip());
                return;
            }
            if (!user.mSelect && selectActivity.isSelectionLocked()) {
                return;
            }
            user.select();
            selectActivity.addSelectedItem(user);
        }

    }

    private void onDiscussionClickedSelect(Discussion discussion) {
        // Discussions can be picked only in a transfer picker; other clicks on discussions do
        // nothing.
        if (!isTransferSelectMode()) {
            return;
        }
        if (!(getActivity() instanceof UserSelectActivity)) {
            return;
        }
        UserSelectActivity selectActivity = (UserSelectActivity) getActivity();
        if (!discussion.mSelect && !selectActivity.canSelectMore()) {
            toast(selectParams.getMaxLimitTip());
            return;
        }
        if (!discussion.mSelect && selectActivity.isSelectionLocked()) {
            return;
        }
        discussion.select();
        selectActivity.addSelectedItem(discussion);
    }

    /**
     * Preselection is merged into the loaded users before they replace the shared list, so the
     * classic adapter draws ticks on first show.
     */
    public void onUsersLoaded(Loader<List<User>> userLoader, List<User> users) {
        List<User> mergedUsers = users;
        if (preselectedItems != null) {
            mergedUsers = mergeSelectedState(users, preselectedItems);
        }
        // The shared list is cleared before the new users are set, so nothing from a previous load
        // remains.
        contactDataManager.clear();
        contactDataManager.setUsers(mergedUsers);
        refreshUserList();
    }

    /**
     * Ids are matched without case, so a preselected item with id ABC ticks a user whose mUserId
     * is abc; each non-null preselected item is also handed to the picker activity.
     */
    private List<User> mergeSelectedState(List<User> loadedUsers, List<ShowListItem> preselectedItems) {
        if (loadedUsers == null || preselectedItems == null) {
            return loadedUsers;
        }
        // With no users loaded the preselected items are still handed to the activity so the
        // picker keeps them.
        if (loadedUsers.isEmpty()) {
            for (ShowListItem item : preselectedItems) {
                if (item == null) {
                    continue;
                }
                ((UserSelectActivity) getActivity()).addSelectedItem(item);
            }
            return loadedUsers;
        }
        for (User user : loadedUsers) {
            if (user == null) {
                continue;
            }
            for (ShowListItem item : preselectedItems) {
                if (item == null) {
                    continue;
                }
                ((UserSelectActivity) getActivity()).addSelectedItem(item);
                if (item.getId().equalsIgnoreCase(user.mUserId)) {
                    user.mSelect = true;
                }
            }
        }
        return loadedUsers;
    }

    /**
     * Sets every item's flag both ways: true when preselectedItems contains it, false otherwise;
     * without preselected items nothing changes.
     */
    private void markSelectedItems(List<ShowListItem> items) {
        if (preselectedItems == null) {
            return;
        }
        for (ShowListItem item : items) {
            if (preselectedItems.contains(item)) {
                item.select(true);
            } else {
                item.select(false);
            }
        }
    }

    @Override
    public void onItemSelected(ShowListItem item) {
        // Works on a copy of the shared users so the loop is not affected by changes to that list;
        // the flags change on the same user objects.
        Vector<User> dataList = new Vector<>(contactDataManager.getUsers());
        for (User contact : dataList) {
            if (contact.mUserId.equals(item.getId())) {
                contact.mSelect = true;
                break;
            }
        }
        // Keeps the file transfer head's tick in step when the picked item is the login user's
        // file transfer target.
        if (FileManager.instance.isFileTransferTarget(item)) {
            setFileTransferSelected(true);
        }
        notifyAdaptersChanged();
    }

    @Override
    public void onItemUnselected(ShowListItem item) {
        Vector<User> dataList = new Vector<>(contactDataManager.getUsers());
        for (User contact : dataList) {
            if (contact.mUserId.equals(item.getId())) {
                contact.mSelect = false;
                break;
            }
        }
        if (FileManager.instance.isFileTransferTarget(item)) {
            setFileTransferSelected(false);
        }
        notifyAdaptersChanged();
    }

    @Override
    public void onItemsSelected(List<? extends ShowListItem> items) {
        // Unlike the single-item callback this checks every user for each item, so duplicate user
        // ids all get marked.
        Vector<User> dataList = new Vector<>(contactDataManager.getUsers());
        for (ShowListItem item : items) {
            for (User user : dataList) {
                if (user.mUserId.equals(item.getId())) {
                    user.mSelect = true;
                }
            }
        }
        notifyAdaptersChanged();
    }

    @Override
    public void onItemsUnselected(List<? extends ShowListItem> items) {
        Vector<User> dataList = new Vector<>(contactDataManager.getUsers());
        for (ShowListItem item : items) {
            for (User user : dataList) {
                if (user.mUserId.equals(item.getId())) {
                    user.mSelect = false;
                }
            }
        }
        notifyAdaptersChanged();
    }

    public List<Organization> getOrganizations() {
        return organizations;
    }

    @Override
    public void onThemeUpdate(Theme theme) {
        super.onThemeUpdate(theme);
        // Only organization heads redraw their status background on a theme change.
        if (orgHeads != null) {
            for (ContactHeadView organizationView : orgHeads) {
                organizationView.refreshStatusBackground();
            }
        }
        notifyAdaptersChanged();
    }

    /**
     * Uses the tab name from the config for mId, falling back to the contact string when it is
     * empty; when the lookup throws a NullPointerException the result stays empty.
     */
    public String getFragmentName() {
        String content = "";
        try {
            content = BeeWorksManager.getInstance().getBeeWorksTab(AtworkApplication.baseContext, mId).name;
            content = TextUtils.isEmpty(content) ? AtworkApplication.getResourceString(R.string.item_contact) : content;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return content;
    }

    private void updateTitles() {
        mainTitleText.setText(getFragmentName());
        commonTitleText.setText(R.string.item_contact);
    }


    @Override
    public void networkChanged(NetworkBroadcastReceiver.NetWorkType netWorkType) {
        if(titleBarHelper!=null) {
            titleBarHelper.updateNetworkState(netWorkType.hasNetwork());
        }
    }

    private void showGuideDialog(){
        int guideCount = AppSettings.getInstance().getContactGuideCount(AtworkApplication.baseContext);
        // Example: a stored count of 0 shows the guide and saves 1; from then on it is skipped.
        if(guideCount < 1){
            if(getActivity()!=null) {
                ChatListGuideDialogFragment f = new ChatListGuideDialogFragment();
                f.setIconRes(R.mipmap.icon_switch_white);
                f.setGuideText(getStrings(R.string.switch_contact_view_show_mode));
                f.show(getActivity().getSupportFragmentManager(), "guidePageDialog");
                AppSettings.getInstance().setContactGuideCount(AtworkApplication.baseContext, guideCount + 1);
            }
        }
    }

    /**
     * Returning false leaves back handling to the host.
     */
    @Override
    protected boolean onBackPressed() {
        return false;
    }

}
