/*
 * Shows a contact's profile: name, avatar, gender and online state, then either one tab per
 * employee record the contact holds or a plain info list, plus a title-bar menu of friend,
 * org-invite, business-card and contact-sync actions. The arguments supply the user and whether
 * the account is registered, and onStart reruns initData whenever a user or id is known. For a
 * registered user, loading runs as a chain of callbacks: the user's organizations, then local
 * employee rows, then a server fetch of the user, then an async org-and-employee load that sets
 * remoteLoaded, with the views refreshed after each step. The employees and organizations lists
 * are shared by the pager adapter, the menu builder and the talk-permission check, and that check
 * gates favouriting, opening a chat and sending org invites. An unregistered contact gets only a
 * name, a mobile number row and an SMS invite button.
 */
package com.selnotro.atwork.modules.contact.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbevan.cache.UserCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.PopupDialogFragment;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.db.service.EmployeeRepository;
import com.selnotro.atwork.db.service.OrganizationRepository;
import com.selnotro.atwork.infrastructure.manager.ChatPermissionManager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.EmailContact;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.BodyType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.support.ContactSyncHelper;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.ReadStatusManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.CheckTalkAuthResult;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.chat.send.TalkAuthChecker;
import com.selnotro.atwork.modules.contact.activity.UserAvatarPreviewActivity;
import com.selnotro.atwork.modules.contact.adapter.PersonalInfoPagerAdapter;
import com.selnotro.atwork.modules.contact.component.ContactInfoItemView;
import com.selnotro.atwork.modules.contact.manager.ContactDataManager;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.modules.group.module.TransferMessageMode;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ImageLoaderHelper;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.PropertyUtil;
import com.selnotro.atwork.utils.SmsHelper;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.theme.manager.SkinHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalInfoFragment extends BaseFragment {

    private static final String TAG = "bc";

    /**
     * The contact being shown. It comes from the DATA_USER argument and can be replaced by the
     * UserCache copy in onStart or by the server copy in fetchUserInfo.
     */
    private User currentUser;
    /**
     * Copied from currentUser in onStart when a user is set. It is the key for favourites, org and
     * employee lookups, the talk check and the chat session.
     */
    private String mUserId;
    /**
     * Set only in onStart from currentUser and passed to the talk check. Other calls read
     * currentUser.mDomainId directly.
     */
    private String mDomainId;

    private TextView mTvTitle;
    private TextView accountNameView;
    private ImageView backIcon;
    private ImageView favorIcon;
    private TextView moreButton;
    private TextView sendMessageButton;

    private ImageView avatarView;
    private View avatarOfflineBg;
    private ImageView genderIcon;
    private TextView readColleagueView;
    private TextView accountStatusView;
    private TextView accountNotOnlineView;
    private LinearLayout infoLayout;

    private EmployeeViewPager viewPager;
    private TabLayout tabLayout;
    private PersonalInfoPagerAdapter adapter;
    private ScrollView scrollView;
    private View tabLayoutLine;
    private View lineView;

    /**
     * Read from the USER_REGISTERED argument with a default of true. False switches the page to
     * the invite-only layout.
     */
    private boolean isRegistered;
    /**
     * Created only in initData's registered branch, so the talk check and the friend dismissal
     * depend on that branch having run.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Built once in findViews. Its options are replaced each time showMoreDialog runs.
     */
    private PopupDialogFragment moreDialog;

    /**
     * The contact's employee records. It is handed to the pager adapter at construction and is
     * only cleared and refilled here, never reassigned. Its sorted order sets the tab order and
     * the index that getSelectedEmployee reads.
     */
    private List<Employee> employees = new ArrayList<>();
    /**
     * The contact's organizations. They give employees their org name and logo, and when this list
     * is empty and the user is not a friend, the favourite icon is hidden.
     */
    private List<Organization> organizations = new ArrayList<>();

    /**
     * Written by buildMoreMenuItems and read by doSyncContacts. It is null when no phone number
     * was found for the sync entry.
     */
    private EmailContact contactInfo;

    private boolean isSelf = false;
    /**
     * Updated from checkIsFriend. It decides whether the menu offers adding or dismissing the
     * friend.
     */
    private boolean isFriend = false;

    /**
     * Becomes true once the async org-and-employee load reports back, even with an empty result.
     * Until then checkTalkAuth refuses to run with no employees, and canSendCard refuses when no
     * employee is selected.
     */
    private boolean remoteLoaded = false;
    /**
     * The last page reached through the pager. setupTabCustomViews reselects it after the tabs are
     * rebuilt.
     */
    private int currentPageIndex = 0;
    /**
     * The tab strip's horizontal scroll, kept across notifyDataSetChanged and restored afterwards.
     */
    private int savedScrollX = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_personal_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerListener();
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no user and no id there is nothing to show, so the page stays as it is.
        if (null == currentUser && StringUtils.isEmpty(mUserId)) {
            return;
        }

        // A passed user takes precedence over any id stored earlier.
        if (null != currentUser) {
            mUserId = currentUser.mUserId;
            mDomainId = currentUser.mDomainId;
        }

        // Registered users may have a newer copy in UserCache. This block only sets the
        // highlighted favourite icon; the off icon is set by removeFavor.
        if(isRegistered) {
            User user = UserCache.getInstance().getUser(mUserId);
            if (null != user) {
                currentUser = user;
            }

            if (ContactDataManager.getInstance().containsKey(mUserId)) {
                favorIcon.setImageResource(R.mipmap.icon_fav_hover);
            }
        }
        initData();
    }

    @Override
    protected void findViews(View view) {
        mTvTitle = view.findViewById(R.id.title_bar_personal_title);
        accountNameView = view.findViewById(R.id.personal_info_account_name);
        backIcon = view.findViewById(R.id.title_bar_personal_icon);
        favorIcon = view.findViewById(R.id.personal_info_favor);
        sendMessageButton = view.findViewById(R.id.tv_sendMessage);
        moreButton = view.findViewById(R.id.title_bar_personal_more);
        avatarView = view.findViewById(R.id.personal_info_avatar);
        avatarOfflineBg = view.findViewById(R.id.avatar_not_online_bg);
        genderIcon = view.findViewById(R.id.person_info_gender);
        readColleagueView = view.findViewById(R.id.tv_read_colleague);
        accountStatusView = view.findViewById(R.id.tv_account_status);
        accountNotOnlineView = view.findViewById(R.id.tv_account_not_online);

        infoLayout = view.findViewById(R.id.personal_info_layout);
        viewPager = view.findViewById(R.id.personal_viewPager);
        lineView = view.findViewById(R.id.v_line);
        tabLayout = view.findViewById(R.id.personal_tabLayout);
        scrollView = view.findViewById(R.id.person_scroll_view);
        tabLayoutLine = view.findViewById(R.id.personal_tabLayout_line);

        infoLayout.setOrientation(LinearLayout.VERTICAL);
        mTvTitle.setText(R.string.personal_info_title);

        // getArguments() must be non-null here, or reading the user throws a NullPointerException.
        Bundle myBundle = getArguments();

        currentUser = myBundle.getParcelable("DATA_USER");
        isRegistered = myBundle.getBoolean("USER_REGISTERED", true);

        // The adapter is built here while employees is still empty, and it is refreshed later
        // through updateTabs.
        initViewPager();
        showMoreMenu();
    }

    private void initViewPager() {
        adapter = new PersonalInfoPagerAdapter(this, employees);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Selecting a tab moves the pager, refits its height to that page and recolours the tab
        // text. It also re-evaluates the more button, because the menu depends on the selected
        // employee through canSendCard and that employee's phone numbers.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // Pages are found by a tag made of EmployeeViewPager.TAG followed by the position.
                View view = viewPager.findViewWithTag(EmployeeViewPager.TAG + tab.getPosition());
                viewPager.resetHeight(view);

                if (tab.getCustomView() != null) {
                    ((TextView) (tab.getCustomView().findViewById(R.id.tv_custom))).setTextColor(
                            SkinHelper.getTabSelectedTextColor());
                }
                refreshMoreButton();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) (tab.getCustomView().findViewById(R.id.tv_custom))).setTextColor(
                            SkinHelper.getTabUnselectedTextColor());
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) (tab.getCustomView().findViewById(R.id.tv_custom))).setTextColor(
                            SkinHelper.getTabSelectedTextColor());
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Recorded so that setupTabCustomViews can select the same page again after a
                // rebuild.
                currentPageIndex = position;
                View view = viewPager.findViewWithTag(EmployeeViewPager.TAG + position);
                viewPager.resetHeight(view);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Registers one click listener for every menu item. An item is recognised by comparing its
     * text with resource strings, so these strings must match the ones buildMoreMenuItems adds.
     */
    private void showMoreMenu() {
        moreDialog = new PopupDialogFragment();
        moreDialog.setItemClickListener(item -> {
            moreDialog.dismiss();
            if (mActivity.getResources().getString(R.string.add_to_friend).equals(item)) {
                /**
                 * Stand for adding current friend
                 */
                if (null == currentUser) {
                    Logger.debug(TAG, "user is null");
                    return;
                }
                // The add-friend page URL is a format template filled with the user id and domain
                // id, and it opens in a web view with sharing turned off.
                String url = String.format(ApiEndpoints.getInstance().getAddFriendUrl(), mUserId, currentUser.mDomainId);
                WebViewControlAction action = WebViewControlAction.newAction().setUrl(url).setNeedShare(false);
                Intent intent = WebViewActivity.getIntent(getActivity(), action);
                getActivity().startActivity(intent);

            } else if (getResources().getString(R.string.dismiss_to_friend).equals(item)) {
                /**
                 * Stand for delete current friend
                 */
                new AtworkAlertDialog(getContext(), AtworkAlertDialog.Type.SIMPLE)
                        .setContent(R.string.ask_to_dismiss_friend)
                        .setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) alertDialog -> {
                            // Clears the friendship on the server behind a loading dialog. On
                            // success the friend state is read again, so the menu goes back to
                            // offering to add the friend.
                            loadingDialog.show();
                            UserManager.getInstance().clearUserSession(getActivity(), currentUser.mDomainId, mUserId, new UserManager.SuccessCallback() {
                                @Override
                                public void fail(int errorCode, String errorMsg) {
                                    loadingDialog.dismiss();
                                    ToastUtil.showToastById(R.string.dismiss_friend_fail);
                                }

                                @Override
                                public void onSuccess() {
                                    loadingDialog.dismiss();
                                    // The success callback may arrive after the fragment has left
                                    // its activity, so the toast and refresh run only while it is
                                    // attached.
                                    if (isAdded()) {
                                        ToastUtil.showToastById(R.string.dismiss_friend_success);
                                        refreshFavorState();
                                    }
                                }

                            });
                        }).show();


            } else if (getResources().getString(R.string.send_my_card).equals(item)) {

                // Builds a business-card share message sent as the logged-in user, with
                // currentUser as the card data. The one-message list is then handed to the
                // transfer screen in SEND mode.
                AtworkApplication.getLoginUser(new com.selnotro.atwork.api.sdk.user.UserManager.UserCallback() {
                    @Override
                    public void onUserLoaded(@NonNull User user) {

                        ArticleItem articleItem = new ArticleItem();
                        articleItem.setBusinessCardData(currentUser);

                        ShareChatMessage shareChatMessage = ShareChatMessage.newSendShareMessage(articleItem,
                                user.mUserId, user.mDomainId, user.getShowName(), user.mAvatar, ParticipantType.User, BodyType.Share, ShareChatMessage.ShareType.BusinessCard);

                        List<ChatPostMessage> messageList = new ArrayList<>();
                        messageList.add(shareChatMessage);

                        TransferMessageControlAction transferMessageControlAction = new TransferMessageControlAction();
                        transferMessageControlAction.setChatPostMessages(messageList);
                        transferMessageControlAction.setTransferMessageMode(TransferMessageMode.SEND);

                        Intent intent = TransferMessageActivity.Companion.getIntent(AtworkApplication.baseContext, transferMessageControlAction);
                        startActivity(intent);
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        ErrorHandleUtil.handleError(errorCode, errorMsg);
                    }
                });

            } else if (getResources().getString(R.string.invite_join_my_org).equals(item)) {
                inviteToOrganization();
            } else if (getResources().getString(R.string.sync_contact_to_mobile).equals(item)) {
                syncContactToMobile();
            }
        });
    }

    /**
     * Offers the login user's named organizations as invite targets. Array slots keep the same
     * indices as the list passed on, and no named organization gives a zero-length array.
     */
    private void showOrgInviteChooser() {
        List<Organization> organizations = OrganizationRepository.getInstance().queryLoginUserOrganizations(getActivity());
        List<Organization> namedOrganizations = new ArrayList<>();
        for (int i = 0; i < organizations.size(); i++) {
            Organization organization = organizations.get(i);
            if (organization == null || StringUtils.isEmpty(organization.mName)) {
                continue;
            }
            namedOrganizations.add(organization);
        }
        String[] names = new String[namedOrganizations.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = namedOrganizations.get(i).mName;
        }

        if (names.length == 0) {
            return;
        }

        showOrgInviteDialog(names, namedOrganizations);
    }

    private void initData() {
        // A registered account loads full data. Otherwise the page shows only the name and mobile
        // number, and the bottom button becomes an SMS invite.
        if (isRegistered) {
            loadingDialog = new LoadingDialog2(getActivity());
            refreshUserInfo();
            loadUserData();
        } else {
            moreButton.setVisibility(View.GONE);
            favorIcon.setVisibility(View.GONE);
            readColleagueView.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.VISIBLE);
            sendMessageButton.setText(getResources().getString(R.string.personal_invite_by_send_msg));
            accountNameView.setText(currentUser.mName);
            showMobilePhoneInfo();
        }
    }

    private void refreshUserInfo() {
        // Falls back to the phone number when the display name is empty.
        accountNameView.setText(TextUtils.isEmpty(currentUser.getShowName()) ? currentUser.mTel : currentUser.getShowName());
        refreshAvatar();

        // The gender icon starts hidden. It appears only when the domain allows it and the value
        // is "male" or "female", ignoring case; any other value leaves it hidden.
        genderIcon.setVisibility(View.GONE);
        if (DomainSettingsManager.getInstance().isShowGender()) {
            if ("male".equalsIgnoreCase(currentUser.mGender)) {
                genderIcon.setBackgroundResource(R.mipmap.icon_gender_male);
                genderIcon.setVisibility(View.VISIBLE);
            }
            if ("female".equalsIgnoreCase(currentUser.mGender)) {
                genderIcon.setBackgroundResource(R.mipmap.icon_gender_female);
                genderIcon.setVisibility(View.VISIBLE);
            }
        }

        refreshStatus();
    }

    private void loadUserData() {
        // On the login user's own profile, the send button and favourite icon are hidden, bottom
        // padding becomes 10 pixels, and isSelf turns on.
        if (!TextUtils.isEmpty(mUserId) && User.isLoginUser(getActivity(), mUserId)) {
            sendMessageButton.setVisibility(View.GONE);
            scrollView.setPadding(0, 0, 0, 10);
            favorIcon.setVisibility(View.GONE);
            isSelf = true;
        }

        // The chain continues inside the callback: once the organizations are stored,
        // loadEmployees queries the local rows for those org codes.
        OrganizationManager.getInstance().loadOrganizationsByCode(mUserId,
                orgs -> {
                    // This replaces the contents of organizations.
                    organizations.clear();
                    organizations.addAll(orgs);
                    loadEmployees();
                });
    }

    private void loadEmployees() {
        // The callback is ignored if the fragment has left its activity, so a late result does not
        // touch the views.
        EmployeeRepository.getInstance().queryEmployees(mUserId, Organization.getOrgCodes(organizations), (employeesExit) -> {
            if (isAdded()) {
                employees.clear();
                employees.addAll(employeesExit);

                // Gives each employee the name and logo of the first organization whose code
                // matches its orgCode, ignoring case; an orgCode "abc" matches an org "ABC".
                // Employees with no matching org keep no org info.
                for (Employee e : employees) {
                    for (Organization org : organizations) {
                        if (org.mOrgCode.equalsIgnoreCase(e.orgCode)) {
                            e.setOrgInfo(org.mName, org.mLogo);
                            break;
                        }
                    }
                }

                // Employee's natural order becomes the tab order.
                Collections.sort(employees);
                refreshAll();
                // The server fetch starts only after the local data has been shown.
                fetchUserInfo();
            }
        });
    }

    private void refreshFavorState() {
        if (isSelf) {
            favorIcon.setVisibility(View.GONE);
            refreshMoreButton();
        } else {
            // The friend check is asynchronous. Its result sets both the favourite icon's
            // visibility and isFriend, then re-evaluates the more button.
            UserManager.getInstance().checkIsFriend(mUserId, inFriend -> {
                if (isAdded()) {

                    // not a friend && organizations empty
                    if (!inFriend && CollectionUtil.isEmpty(organizations)) {
                        favorIcon.setVisibility(View.GONE);
                    } else {
                        favorIcon.setVisibility(View.VISIBLE);
                    }

                    isFriend = inFriend;
                    refreshMoreButton();
                }
            });
        }
    }

    private void refreshMoreButton() {
        // Shows the button only on another person's profile with at least one menu item.
        // buildMoreMenuItems also rewrites contactInfo as a side effect of this check.
        if (!isSelf && !CollectionUtil.isEmpty(buildMoreMenuItems())) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    private void refreshAll() {
        refreshFavorState();
        updateTabs();
    }

    private void updateTabs() {
        // With employee tabs switched off in config, only the plain info layout is shown, whatever
        // employees holds.
        if (!AppConfig2.INSTANCE.isEmployeeTabEnabled()) {
            setTabsVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            return;
        }

        if (isEmployeesEmpty()) {
            setTabsVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            setTabsVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);

            Collections.sort(employees);

            // Saves the scroll, rebuilds the pages and the custom tab views, then restores the
            // scroll, so the strip keeps its position when the tabs are rebuilt.
            savedScrollX = tabLayout.getScrollX();
            adapter.notifyDataSetChanged();
            setupTabCustomViews();
            tabLayout.scrollTo(savedScrollX, 0);

            // Runs 500 ms later so the rebuilt pages have had time to be created before the
            // current page's view is looked up by tag and the pager height is refit.
            viewPager.postDelayed(() -> {
                View view = viewPager.findViewWithTag(EmployeeViewPager.TAG + viewPager.getCurrentItem());
                viewPager.resetHeight(view);
            }, 500);
        }
    }

    private void setupTabCustomViews() {
        // Each tab gets its custom view from the adapter. The tab at currentPageIndex is selected
        // again, which fires onTabSelected and gives it the selected colour.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                tab.setCustomView(adapter.getTabView(getActivity(), i));
                if (currentPageIndex == i) {
                    tab.select();
                }
            }
        }
    }

    /**
     * Shows or hides the tab strip, its divider and the pager together; callers set infoLayout
     * themselves.
     */
    private void setTabsVisibility(int visibility) {
        tabLayout.setVisibility(visibility);
        lineView.setVisibility(visibility);
        viewPager.setVisibility(visibility);
    }

    private void loadOrgAndEmployees() {
        // Both lists are replaced only when the server returns at least one employee, so an empty
        // result keeps the local data. refreshAll runs in either case while the fragment is
        // attached. onFailed leaves remoteLoaded false, so the next talk check triggers another
        // load.
        EmployeeManager.getInstance().loadOrgEmployeesAsync(AtworkApplication.baseContext, mUserId, new EmployeeManager.OrgEmployeeCallback() {
            @Override
            public void onLoaded(List<Organization> organizationList, List<Employee> employeeList) {
                if (isAdded()) {
                    if (!CollectionUtil.isEmpty(employeeList)) {
                        employees.clear();
                        organizations.clear();
                        employees.addAll(employeeList);
                        organizations.addAll(organizationList);
                    }
                    refreshAll();
                }
                remoteLoaded = true;
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void refreshAvatar() {
        // An account that is not initialised shows a fixed placeholder. Otherwise the avatar loads
        // with default_photo as its fallback image.
        if (currentUser.isInitialized()) {
            updateAvatarGray();
            ImageLoaderHelper.displayMedia(currentUser.mAvatar, avatarView, ImageLoaderHelper.createIconOptions(R.mipmap.default_photo, -1));
        } else {
            avatarView.setImageResource(R.mipmap.avatar_not_initialize);
        }
    }

    private void updateAvatarGray() {
        // Saturation 0 turns the avatar grey when the online feature is on and the user is not
        // marked online in ReadStatusManager. Otherwise any earlier filter is cleared.
        if (!DomainSettingsManager.getInstance().isOnlineFeatureEnabled() || ReadStatusManager.getInstance().isEnabled(mUserId)) {
            avatarView.clearColorFilter();
        } else {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
            avatarView.setColorFilter(colorFilter);
        }
    }

    private void refreshStatus() {
        // The status label appears only for an account that is not initialised and has a non-empty
        // status. Otherwise it becomes INVISIBLE, keeping its space, and the not-online label
        // follows the same rule as the grey avatar.
        if (!currentUser.isInitialized() && !StringUtils.isEmpty(currentUser.mStatus)) {
            accountStatusView.setVisibility(View.VISIBLE);
            accountNotOnlineView.setVisibility(View.GONE);
        } else {
            accountStatusView.setVisibility(View.INVISIBLE);

            accountNotOnlineView.setVisibility(DomainSettingsManager.getInstance().isOnlineFeatureEnabled() && !ReadStatusManager.getInstance().isEnabled(mUserId) ? View.VISIBLE : View.GONE);
        }
    }

    private void fetchUserInfo() {
        UserManager.getInstance().fetchUserByAccount(getContext(), mUserId, currentUser.mDomainId, new com.selnotro.atwork.api.sdk.user.UserManager.QueryUserCallback() {
            @Override
            public void fail(int errorCode, String errorMsg) {
                if (!ErrorHandleUtil.handleError(errorCode, errorMsg)) {
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                    loadOrgAndEmployees();
                }
            }

            @Override
            public void onResult(Object... objects) {
                // The first result object is taken as the User. It is saved, and its online flag
                // goes into ReadStatusManager, which the avatar grey and the not-online label then
                // read.
                currentUser = (User) objects[0];
                UserManager.getInstance().saveUser(currentUser);
                ReadStatusManager.getInstance().setEnabled(currentUser.mUserId, currentUser.isOnline());

                refreshUserInfo();
                // Refreshing the user also starts the async org-and-employee load. It then asks
                // the burn-read helper to refresh sessions and sends a local broadcast with the
                // action "refresh_chat_info".
                loadOrgAndEmployees();
                BurnReadHelper.notifyRefreshSessions();
                Intent intent = new Intent("refresh_chat_info");
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

                BurnReadHelper.refreshUserSessions(mActivity, currentUser);
            }
        });
    }

    private void registerListener() {
        moreButton.setOnClickListener(v -> {
            // ClickUtils.isFastClick with 2000 filters repeated taps on the menu button.
            if (!ClickUtils.isFastClick(2000)) {
                showMoreDialog();
            }
        });

        favorIcon.setOnClickListener(v -> {
            // The toggle depends on whether the id is among saved contacts. Adding goes through
            // the talk-permission check; removing does not.
            if (ContactDataManager.getInstance().containsKey(mUserId)) {
                removeFavor();
            } else {
                addToContacts();
            }
        });

        backIcon.setOnClickListener(v -> finish());

        sendMessageButton.setOnClickListener(v -> {
            // A registered account runs the talk check and then opens a chat. An unregistered one
            // gets an SMS to its phone with the app name and the domain's invite text; nothing
            // happens when domain settings are null.
            if (isRegistered) {
                removeFromContacts();
            } else {
                DomainSettings domainSettings = AtworkApplication.getDomainSetting();
                if (null != domainSettings) {
                    SmsHelper.sendSms(mActivity, currentUser.mTel, getString(R.string.using_send_msg, getString(R.string.app_name), domainSettings.getInviteText()));
                }
            }
        });

        avatarView.setOnClickListener(v -> {
            // The full-size preview opens only for an initialised account that has an avatar.
            if (!StringUtils.isEmpty(currentUser.mAvatar) && currentUser.isInitialized()) {
                startActivity(UserAvatarPreviewActivity.getIntent(getActivity(), currentUser.mAvatar));
            }
        });

        readColleagueView.setOnClickListener(v -> {
        });
    }

    private void addToContacts() {

        // The favourite is added only on MAY_TALK. The base class has already shown toasts for the
        // other results and dismissed the loading dialog.
        checkTalkAuth(new TalkAuthCallback(this) {

            @Override
            public kotlin.Unit handleTalkAuthResult(CheckTalkAuthResult result) {
                super.handleTalkAuthResult(result);
                switch (result) {
                    case MAY_TALK: {
                        addFavor();
                        break;
                    }


                    default:
                        break;
                }
                return kotlin.Unit.INSTANCE;
            }

        });
    }

    private void removeFromContacts() {

        // On MAY_TALK this opens the chat with the contact; other results stop at the base class's
        // handling.
        checkTalkAuth(new TalkAuthCallback(this) {

            @Override
            public kotlin.Unit handleTalkAuthResult(CheckTalkAuthResult result) {
                super.handleTalkAuthResult(result);
                switch (result) {
                    case MAY_TALK: {
                        openChat();
                        break;
                    }
                }
                return kotlin.Unit.INSTANCE;
            }

        });
    }

    private void inviteToOrganization() {

        // On MAY_TALK this opens the organization chooser.
        checkTalkAuth(new TalkAuthCallback(this) {

            @Override
            public kotlin.Unit handleTalkAuthResult(CheckTalkAuthResult result) {
                super.handleTalkAuthResult(result);
                switch (result) {
                    case MAY_TALK: {
                        showOrgInviteChooser();
                        break;
                    }
                }
                return kotlin.Unit.INSTANCE;
            }

        });
    }

    private void checkTalkAuth(TalkAuthCallback callback) {
        // With no employees and no finished server load, the check does not run. A toast and a
        // fresh load happen instead, and the user has to tap again.
        if (CollectionUtil.isEmpty(employees) && !remoteLoaded) {
            toast(R.string.network_not_avaluable);
            loadOrgAndEmployees();
            return;
        }

        // The loading dialog is dismissed by TalkAuthCallback's base handler once the check
        // reports back. The whole employees list goes to the check.
        loadingDialog.show();
        TalkAuthChecker.INSTANCE.checkTalkAuth(employees, mUserId, mDomainId, callback);
    }

    private void openChat() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The session is fetched or created before the chat screen opens for this user.
        SessionBuilder builder = SessionBuilder.create(
                SessionType.User, currentUser);
        SessionManager.getInstance().getOrCreateSession(builder);

        Intent intent = ChatDetailActivity.createIntent(activity, mUserId);
        startActivity(intent);
    }

    private void showMoreDialog() {
        // Options are rebuilt on every show, so they follow the current friend state and selected
        // tab.
        List<String> items = buildMoreMenuItems();
        moreDialog.setOptions(items.toArray(new String[]{}));

        if (!CollectionUtil.isEmpty(items)) {
            // Only index 0 is coloured. The friend entry, when present, is the first item added
            // for another person, so dismiss-friend can only appear at index 0.
            if (getString(R.string.dismiss_to_friend).equals(items.get(0))) {
                moreDialog.setItemTextColor(0, ContextCompat.getColor(getActivity(), R.color.red_lock));
            } else {
                moreDialog.setItemTextColor(0, ContextCompat.getColor(getActivity(), R.color.common_text_color));
            }
            if (isAdded()) {
                moreDialog.show(getChildFragmentManager(), "show_more");
            }
        }
    }

    @NonNull
    private List<String> buildMoreMenuItems() {
        List<String> items = new ArrayList<>();
        // On one's own profile only the sync entry is offered, and the method returns before
        // contactInfo is set.
        if (isSelf) {
            items.add(getString(R.string.sync_contact_to_mobile));
            return items;
        }

        // addToFriend here records whether a phone number was found for the sync entry.
        boolean addToFriend = false;
        if(DomainSettingsManager.getInstance().isFriendEnabled()){
            if (isFriend) {
                items.add(getString(R.string.dismiss_to_friend));
            } else {
                items.add(getString(R.string.add_to_friend));
            }
        }

        if (DomainSettingsManager.getInstance().isOrgInviteEnabled()) {
            items.add(getString(R.string.invite_join_my_org));
        }

        if (canSendCard()) {
            items.add(getString(R.string.send_my_card));
        }

        // A sync level of 0 or more enables the sync entry. For example, with an employee tab that
        // has no phone numbers, the entry is added and then removed again below.
        if (DomainSettingsManager.getInstance().getSyncContactLevel() >= 0) {
            items.add(getString(R.string.sync_contact_to_mobile));

            // Without employee records, the user's own phone is the sync target. The org invite is
            // removed when the login user has no current org code.
            if (isEmployeesEmpty()) {
                if (!StringUtils.isEmpty(currentUser.mTel)) {
                    contactInfo = new EmailContact(currentUser.getShowName(), currentUser.mTel);
                    addToFriend = true;
                }

                // not in organization
                if (StringUtils.isEmpty(AppSettings.getInstance().getCurrentOrgCode(getActivity()))) {
                    items.remove(getString(R.string.invite_join_my_org));
                }
            } else {
                // With employee records, the sync target is the selected tab's employee, with all
                // its phone numbers and emails.
                Employee employee = getSelectedEmployee();
                if (null != employee) {
                    List<String> phoneNumbers = PropertyUtil.getPhoneNumbers(employee);
                    if (!CollectionUtil.isEmpty(phoneNumbers)) {
                        List<String> emails = PropertyUtil.getEmails(employee);
                        contactInfo = new EmailContact(employee.getShowName(), phoneNumbers, emails);
                        addToFriend = true;
                    }
                }
            }

            // Without a phone number the sync entry is dropped and contactInfo is cleared.
            if (!addToFriend) {
                items.remove(getString(R.string.sync_contact_to_mobile));
                contactInfo = null;
            }
        }
        return items;
    }

    private boolean canSendCard() {

        // With no employee to judge, a card may be sent only after the server load has finished.
        Employee employee = getSelectedEmployee();
        if (null == employee) {
            return remoteLoaded;
        }

        // senior employees may not send cards where the org restricts them
        if (ChatPermissionManager.getInstance().isSeniorRestricted(getActivity(), employee.orgCode)) {
            return !employee.senior;
        }
        return true;
    }

    @Nullable
    private Employee getSelectedEmployee() {
        if (isEmployeesEmpty())
            return null;

        // getSelectedTabPosition gives -1 when no tab is selected, and that falls back to the
        // first employee. Tab index and list index line up because the adapter pages over this
        // same sorted list.
        int selectTabIndex = tabLayout.getSelectedTabPosition();
        selectTabIndex = selectTabIndex == -1 ? 0 : selectTabIndex;
        return employees.get(selectTabIndex);
    }

    private boolean isEmployeesEmpty() {
        return CollectionUtil.isEmpty(employees);
    }

    /**
     * Lists the organization names; a tap matches the first organization with that exact name. The
     * login user's employee record in that org names the inviter in the invite text. reGenerate
     * addresses the share message from the login user to this contact, and the chat opens with it.
     * The chooser is dismissed only on success.
     */
    private void showOrgInviteDialog(final String[] names, final List<Organization> organizations) {
        final PopupDialogFragment fragment = new PopupDialogFragment();
        fragment.setOptions(names);
        fragment.setItemClickListener(textName -> {
            AtworkApplication.getLoginUser(new com.selnotro.atwork.api.sdk.user.UserManager.UserCallback() {
                @Override
                public void onUserLoaded(@NonNull User client) {
                    for (Organization organization : organizations) {
                        if (organization.mName.equals(textName)) {
                            final ArticleItem articleItem = new ArticleItem();
                            articleItem.setOrgInviteData(organization);
                            EmployeeManager.getInstance().fetchEmployeeInfo(mActivity, client.mUserId,
                                    organization.mOrgCode, new com.selnotro.atwork.api.sdk.Employee.EmployeeCallbacks.EmployeeInfoCallback() {
                                        @Override
                                        public void onEmployeeLoaded(@NonNull Employee employee) {
                                            articleItem.mDescription = EmployeeManager.getInstance().buildInviteMessage(mActivity, organization.mAdminId,
                                                    organization.mName, client.mUserId,
                                                    employee.getShowName());
                                            articleItem.mOrgInviterName = employee.getShowName();
                                            ShareChatMessage shareChatMessage = ShareChatMessage.newSendShareMessage(articleItem,
                                                    client.mUserId, client.mDomainId, client.getShowName(), client.mAvatar, ParticipantType.User, BodyType.Share, ShareChatMessage.ShareType.OrgInviteBody);
                                            shareChatMessage.reGenerate(mActivity, client.mUserId, mUserId,
                                                    currentUser.mDomainId, ParticipantType.User, ParticipantType.User,
                                                    shareChatMessage.mBodyType, null, currentUser, client.getShowName(), client.mAvatar);
                                            List<ChatPostMessage> shareChatMessageList = new ArrayList<>();
                                            shareChatMessageList.add(shareChatMessage);

                                            SessionBuilder builder = SessionBuilder.create(
                                                    SessionType.User, currentUser);
                                            SessionManager.getInstance().getOrCreateSession(builder);

                                            startActivity(ChatDetailActivity.getIntentWithMessages(mActivity, mUserId, shareChatMessageList));
                                            fragment.dismiss();
                                        }

                                        @Override
                                        public void fail(int errorCode, String errorMsg) {
                                            ErrorHandleUtil.handleBaseError(errorCode, errorMsg);
                                        }
                                    });
                            // Stops after the first organization with a matching name, so later
                            // duplicates are ignored.
                            return;
                        }
                    }
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }

            });

        });
        fragment.show(getChildFragmentManager(), "show_more");
    }

    private void syncContactToMobile() {
        // Asks for write and then read contacts permission, one after the other. The sync runs
        // only when both are granted; a denial shows a tip naming that permission.
        PermissionManager.getInstance().request(PersonalInfoFragment.this, new String[]{Manifest.permission.WRITE_CONTACTS}, new PermissionCallback() {
            @Override
            public void onGranted() {

                PermissionManager.getInstance().request(PersonalInfoFragment.this, new String[]{Manifest.permission.READ_CONTACTS}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        doSyncContacts();
                    }

                    @Override
                    public void onDenied(String permission) {
                        KeyboardUtil.showPermissionDeniedTip(getContext(), permission);
                    }
                });

            }

            @Override
            public void onDenied(String permission) {
                KeyboardUtil.showPermissionDeniedTip(getContext(), permission);
            }
        });
    }

    private void doSyncContacts() {
        ContactSyncHelper contactSyncHelper = new ContactSyncHelper(getActivity().getContentResolver());
        // Writes the contactInfo prepared by the last buildMoreMenuItems call, which ran when the
        // menu was shown, and reports the boolean result as a toast.
        if (contactSyncHelper.syncContact(contactInfo)) {
            ToastUtil.showToast(getResources().getString(R.string.sync_success));
        } else {
            ToastUtil.showToast(getResources().getString(R.string.sync_fail));
        }
    }

    private void removeFavor() {
        // Updates the server first. On success the contact leaves the local favourites and the
        // icon turns off, with the toast shown only while attached to an activity. On failure a
        // database error toast appears only when ErrorHandleUtil did not handle the code.
        UserManager.getInstance().updateFavorite(mActivity, currentUser, false, new com.selnotro.atwork.api.sdk.user.UserManager.SuccessCallback() {
            @Override
            public void fail(int errorCode, String errorMsg) {
                if (!ErrorHandleUtil.handleError(errorCode, errorMsg)) {
                    ToastUtil.showToastById(R.string.database_error);
                }
            }

            @Override
            public void success() {

                ContactDataManager.getInstance().removeContact(currentUser);

                if (getActivity() != null) {
                    ToastUtil.showToast(getResources().getString(R.string.contact_remove_success));
                }
                favorIcon.setImageResource(R.mipmap.icon_fav_off);

            }
        });
    }

    private void addFavor() {
        // Same flow as removeFavor but adds the favourite and shows the highlighted icon.
        UserManager.getInstance().updateFavorite(mActivity, currentUser, true, new com.selnotro.atwork.api.sdk.user.UserManager.SuccessCallback() {
            @Override
            public void fail(int errorCode, String errorMsg) {
                if (!ErrorHandleUtil.handleError(errorCode, errorMsg)) {
                    ToastUtil.showToastById(R.string.database_error);
                }
            }

            @Override
            public void success() {
                ContactDataManager.getInstance().addContact(currentUser);
                ToastUtil.showToastById(R.string.contact_add_success);
                favorIcon.setImageResource(R.mipmap.icon_fav_hover);
            }
        });
    }

    private void showMobilePhoneInfo() {
        // Earlier rows are cleared because onStart can run this again. A single read-only mobile
        // row is added only when a phone number exists.
        if (infoLayout != null) {
            infoLayout.removeAllViews();
        }

        if (!TextUtils.isEmpty(currentUser.mTel)) {
            DataSchema schema = new DataSchema();
            schema.type = Employee.InfoType.MOBILE_PHONE.toString();
            schema.mOpsable = false;
            schema.mAlias = getString(R.string.personal_info_mobile);
            addContactInfoItem(schema, currentUser.mTel);
        }
    }

    private void addContactInfoItem(DataSchema dataSchema, String itemValue) {
        infoLayout.setVisibility(View.VISIBLE);

        ContactInfoItemView item = new ContactInfoItemView(mActivity);
        item.setInfoData(dataSchema, itemValue);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(item, param);

        dispatchContactAction(item, dataSchema, itemValue);
    }

    private void dispatchContactAction(ContactInfoItemView item, DataSchema dataSchema, String itemValue) {
        // A mobile number gets a binding that includes SMS, a landline gets one without SMS, and
        // an email becomes clickable. Other types get no action.
        if (Employee.InfoType.MOBILE_PHONE.equalsIgnoreCase(dataSchema.type)) {
            item.bindWithSms(this, itemValue);
        } else if (Employee.InfoType.TEL_PHONE.equalsIgnoreCase(dataSchema.type)) {
            item.bindWithoutSms(this, itemValue);
        } else if (Employee.InfoType.EMAIL.equalsIgnoreCase(dataSchema.type)) {
            item.bindValueClick(mActivity, itemValue);
        }
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    /**
     * TalkAuthCallback uses this to dismiss the dialog. It is null until initData's registered
     * branch has run.
     */
    public LoadingDialog2 getLoadingDialog() {
        return loadingDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Holds the fragment through a weak reference, so a pending check does not keep a closed
     * screen alive. Subclasses call super to get the toasts and dialog dismissal, then act on
     * MAY_TALK. MAY_TALK itself shows nothing here.
     */
    static class TalkAuthCallback implements kotlin.jvm.functions.Function1<CheckTalkAuthResult, kotlin.Unit> {

        /**
         * Cleared by the garbage collector once the fragment is gone, and handleTalkAuthResult
         * then skips the dialog dismissal.
         */
        private WeakReference<PersonalInfoFragment> activityRef;

        public TalkAuthCallback(PersonalInfoFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public kotlin.Unit invoke(CheckTalkAuthResult result) {
            return handleTalkAuthResult(result);
        }

        public kotlin.Unit handleTalkAuthResult(CheckTalkAuthResult result) {
            PersonalInfoFragment activity = activityRef.get();

            // NETWORK_FAILED and MAY_NOT_TALK each show a toast; any other result shows nothing.
            switch (result) {
                case NETWORK_FAILED: {
                    ToastUtil.showToastById(R.string.network_not_avaluable);
                    break;
                }
                case MAY_NOT_TALK: {
                    ToastUtil.showToast(DomainSettingsManager.getInstance().getTalkForbiddenTip());
                    break;
                }
            }

            // The loading dialog is dismissed for every result while the fragment is still
            // reachable.
            if (null != activity) {
                activity.getLoadingDialog().dismiss();
            }
            return null;
        }
    }

}
