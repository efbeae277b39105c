/*
 * Shows one organization's department and employee tree in a ListView, fetching each department's
 * children and employees the first time its row is tapped. After any change, the adapter's flat
 * rows are rebuilt from rootModels. Arguments pick one of two modes: SELECT, which picks users for
 * UserSelectActivity, and NO_SELECT, which browses profiles and offers search, leaving the
 * organization, and a sync mode that copies chosen employees into the phone's contacts. In sync
 * mode, selection changes fan out through syncListeners to the SelectContactHead and to this
 * fragment. The sync itself runs on a worker thread and reports back through SyncHandler messages.
 */
package com.selnotro.atwork.modules.contact.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.request.PageParams;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.PopupDialogFragment;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.manager.ChatPermissionManager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.ContactSyncHelper;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.ReadStatusManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.b.SuccessCallback;
import com.selnotro.atwork.manager.model.RequestOptions;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.modules.contact.adapter.OrganizationTreeAdapter;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.SyncContactFailedActivity;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;
import com.selnotro.atwork.modules.group.callback.OrganizationTreeListener;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.listener.GroupSelectListener;
import com.selnotro.atwork.modules.group.listener.OrgSelectListener;
import com.selnotro.atwork.modules.group.listener.SelectionChangeListener;
import com.selnotro.atwork.modules.group.component.SelectContactHead;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.watermark.PersonInfoBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the tree, organization-select, group-select and selection-change callbacks, so the
 * adapter and the selection header can call back into this fragment with taps and selection
 * changes.
 */
public class OrganizationTreeFragment extends BaseFragment implements OrganizationTreeListener, OrgSelectListener,
        GroupSelectListener, SelectionChangeListener {

    private static final String TAG = "ai";

    //同步模式最多可选人数
    private static int maxSyncCount = 500;

    /**
     * Read from the arguments in onCreate. It stays null when the fragment is opened without
     * user-select parameters, and then selectMode keeps its NO_SELECT default.
     */
    private UserSelectControlAction userSelectControlAction;

    /**
     * Top-level nodes from the last root load. refresh walks these objects to rebuild the adapter,
     * so the expand, loaded and selected flags live on the nodes and their descendants, not in the
     * adapter.
     */
    public List<ContactModel> rootModels = new ArrayList<>();

    private ListView searchResultView;

    private UserSelectActivity.SelectAction selectAction;

    private SelectContactHead selectContactHead;

    //同步操作的进度dialog
    private AtworkAlertDialog progressDialog;

    /**
     * Passed to setUseCache on every tree and employee request. It is null when no control action
     * was supplied.
     */
    private Boolean queryFlag;

    private TextView titleView;

    //同步确认按钮，点击后会弹框提示是否需要同步
    private Button syncOkButton;

    //同步失败的人员，同步结束后可查看
    private ArrayList<ShowListItem> failedItems = new ArrayList<>();

    //是否在列表中隐藏自己
    private boolean suggestiveHideMe;

    //用户选择模式
    private UserSelectActivity.SelectMode selectMode = UserSelectActivity.SelectMode.NO_SELECT;

    private SearchHeadView searchHeadView;

    ///通讯录导入同步模式,可以多选组织和人员,但是是否超过限制在进行对勾的时候即判断
    private boolean syncMode = false;

    //遍历tree表的同步监听器,当通讯录tree表选中改变时需要更新头部和搜索列表选中状态
    private List<SelectionChangeListener> syncListeners = new ArrayList<>();

    /**
     * Recursive employee lists fetched per organization in selectOrganization, so toggling the
     * same organization again reuses the list instead of repeating the request. HashMap lookup
     * depends on the Organization's equals and hashCode. commitSyncSelection walks the keys to
     * clear organization flags.
     */
    private Map<EmployeesTreeResponseJson.Organization, List<Employee>> orgEmployeesCache = new HashMap<>();

    private TextView mTvTitle;

    /**
     * The organization being shown. findViews reads its name and every load uses its code and id,
     * so it must be set before the view is created.
     */
    public Organization organization;

    private TextView searchMoreView;
    private ListView contactTreeView;
    private OrganizationTreeAdapter treeAdapter;
    private ContactListAdapter searchResultAdapter;

    /**
     * Replaced on each loadRootOrganizations call. toggleExpand and selectOrganization show and
     * dismiss whichever instance was created last.
     */
    private LoadingDialog2 loadingDialog;

    //选人页面预先选中的人员
    private List<String> preSelectedUserIds = new ArrayList<>();

    //当前已选中的人员
    private List<String> selectedUserIds = new ArrayList<>();
    //取消同步
    private boolean syncCancelled = false;
    /**
     * A Handler built with no Looper binds to the thread that constructs the fragment. Messages
     * posted from the sync worker thread are therefore handled there, where the dialog and views
     * can be updated.
     */
    private SyncHandler syncHandler = new SyncHandler(this);
    /**
     * Ids of employees whose read statuses were already requested while expanding. addModelToTree
     * requests statuses only for ids not yet in this list.
     */
    private List<String> expandUserIds = new ArrayList<>();

    //是否单选模式
    private boolean singleSelect;


    /**
     * Turns the worker thread's messages into UI updates: what 23 carries progress and what 24
     * carries completion. Holding the fragment weakly keeps a queued message from keeping it
     * alive; if the fragment is gone, the message is dropped.
     */
    public static class SyncHandler extends Handler {
        private WeakReference<OrganizationTreeFragment> organizationRef;

        public SyncHandler(OrganizationTreeFragment organizationTreeFragment) {
            this.organizationRef = new WeakReference(organizationTreeFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final OrganizationTreeFragment activity = organizationRef.get();
            if (null != activity) {
                switch (msg.what) {
                    case 23:
                        // arg1 is the number synced so far and arg2 is the total selected. For
                        // example, 3 of 12 gives 3*100/12 = 25, and integer division truncates.
                        // This message is only sent after at least one success, so arg2 is at
                        // least 1.
                        activity.progressDialog.setProgress(msg.arg1 * 100 / msg.arg2);
                        break;
                    case 24:
                        // Completion order: clear the organization flags and header selection,
                        // leave sync mode, then close the progress dialog. Closing the dialog sets
                        // syncCancelled through its dismiss listener, which has no effect because
                        // the worker has already finished.
                        activity.commitSyncSelection();
                        activity.exitSyncMode();
                        activity.progressDialog.dismiss();
                        AtworkAlertDialog resultDialog = new AtworkAlertDialog(activity.mActivity, AtworkAlertDialog.Type.SIMPLE);
                        // In this message arg1 is the success count and arg2 is the failure count,
                        // unlike the progress message, where arg2 is the total.
                        resultDialog.setContentText(activity.getResources().getString(R.string.sync_finish, "" + msg.arg1, "" + msg.arg2))
                                .setLeftButtonText(R.string.ok);
                        // With no failures there is nothing to review, so only the OK button
                        // remains. Otherwise the second button opens SyncContactFailedActivity
                        // with failedItems.
                        if (msg.arg2 == 0) {
                            resultDialog.hideBrightBtn();
                        } else {
                            resultDialog.setRightButtonText(R.string.sync_check_fail_record)
                                    .setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> activity.startActivity(SyncContactFailedActivity.getIntent(activity.mActivity, activity.failedItems)));
                        }
                        resultDialog.show();
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every argument is optional. Without user-select parameters the fields keep their
        // defaults: browse mode, the login user not hidden, and multi-select.
        if (getArguments() != null) {
            userSelectControlAction = getArguments().getParcelable("DATA_USER_SELECT_PARAMS");
            organization = getArguments().getParcelable(EmployeeTreeActivity.DATA_ORGANIZATION);
            if (null != userSelectControlAction) {
                selectMode = userSelectControlAction.getSelectMode();
                selectAction = userSelectControlAction.getSelectAction();
                suggestiveHideMe = userSelectControlAction.isSuggestiveHideMe();
                // Single-select applies exactly when the maximum is 1. A maximum of -1 is treated
                // as unlimited by isOverSelectLimit.
                singleSelect = 1 == userSelectControlAction.getMax();
                preselectedItems = userSelectControlAction.getSelectedContacts();
                queryFlag = userSelectControlAction.getQueryFlag();
            }
        }
    }

    /**
     * Contacts the caller had already selected. addModelToTree marks matching employees as
     * selected on each rebuild, and onItemUnselected removes an entry so it is not reselected
     * later.
     */
    private List<? extends ShowListItem> preselectedItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organization, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init creates the adapters and starts the root load. The mode-specific adapter setup and
        // the listeners below depend on it.
        init();

        // In SELECT mode the title bar is hidden, and the adapter is detached and reattached
        // around setSingleSelect so the list binds again with the new flag.
        if (UserSelectActivity.SelectMode.SELECT.equals(selectMode)) {
            view.findViewById(R.id.title_bar_contact_tree_layout).setVisibility(View.GONE);
            contactTreeView.setAdapter(null);
            treeAdapter.setSingleSelect(singleSelect);
            contactTreeView.setAdapter(treeAdapter);
        }

        // The click handlers depend on selectMode, so they are attached only after onCreate and
        // init have fixed it.
        registerListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume because the menu depends on domain settings, the
        // organization's auth limit and the user's admin status, all read in buildMenuItems.
        updateSearchMoreVisibility();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void findViews(View view) {
        // Runs before init. It reads organization.mName, starts the OK button grey, and builds the
        // single progress dialog that is reused for every sync.
        contactTreeView = (ListView) view.findViewById(R.id.contact_tree_view);
        searchResultView = (ListView) view.findViewById(R.id.lw_contact_search);
        titleView = (TextView) view.findViewById(R.id.tv_contact_title);
        searchMoreView = (TextView) view.findViewById(R.id.title_bar_contact_tree_search_more);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_contact_tree_title);
        mTvTitle.setText(organization.mName);
        selectContactHead = (SelectContactHead) view.findViewById(R.id.select_user_contact_head);
        selectContactHead.setSyncActionListener(this);
        syncOkButton = (Button) view.findViewById(R.id.async_contact_to_mobile_ok);
        syncOkButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        searchHeadView = new SearchHeadView(mActivity);
        searchHeadView.setHint(R.string.action_search);
        createSyncDialog();
    }

    /**
     * Builds the menu off the main thread. The "more" button is shown only outside sync mode and
     * only when the menu has at least one entry.
     */
    public void updateSearchMoreVisibility() {
        loadMenuItems(items -> {
            if(!syncMode && !CollectionUtil.isEmpty(items)){
                searchMoreView.setVisibility(View.VISIBLE);
            }
            else{
                searchMoreView.setVisibility(View.GONE);
            }
        });
    }

    //同步进度弹框，关闭时取消同步
    private void createSyncDialog() {
        // Maximum 100 matches the percentages that SyncHandler computes. Dismissing the dialog
        // sets syncCancelled, so the worker stops before its next contact.
        progressDialog = new AtworkAlertDialog(mActivity).setType(AtworkAlertDialog.Type.PROGRESS)
                .setProgressContent(getResources().getString(R.string.syncing_contact)).disableCancel().setMaxProgress(100);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                syncCancelled = true;
            }
        });
    }

    private void registerListener() {
        syncOkButton.setOnClickListener(v -> {
            // A sync cannot start with nothing chosen. Otherwise the user must confirm before
            // startSyncContacts runs.
            if (CollectionUtil.isEmpty(selectContactHead.getSelectedContact())) {
                ToastUtil.showToast(getResources().getString(R.string.select_user_zero));
                return;
            }
            new AtworkAlertDialog(mActivity, AtworkAlertDialog.Type.SIMPLE).setContent(R.string.ask_to_sync_contact_to_mobile)
                    .setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> startSyncContacts()).show();
        });
        searchMoreView.setOnClickListener(v -> {
            loadMenuItems(items -> {
                showMoreMenu(items);
            });
        });
        if (selectMode.equals(UserSelectActivity.SelectMode.SELECT)) {
            // Returning false hides the keyboard without consuming the touch, so list scrolling
            // and clicks still work.
            contactTreeView.setOnTouchListener((v, event) -> {
                KeyboardUtil.hideKeyboard(mActivity);
                return false;
            });
            contactTreeView.setOnItemClickListener((parent, view, position, id) -> {
                // Employee rows change the selection. Any other row expands or collapses through
                // toggleExpand, starting from a fresh first page.
                ContactModel contact = (ContactModel) parent.getItemAtPosition(position);
                if (contact.type() == ContactModel.ContactType.Employee) {
                    EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) contact;
                    if (mActivity instanceof UserSelectActivity) {
                        UserSelectActivity selectActivity = (UserSelectActivity) mActivity;
                        //单选的话，直接返回值
                        if (singleSelect) {
                            contact.select();
                            Employee e = employee.toEmployee();
                            selectContactHead.onItemSelected(e);
                            UserSelectActivity.SelectResultStore.setSelectedList(selectContactHead.getSelectedContact());
                            Intent data = new Intent();
                            mActivity.setResult(Activity.RESULT_OK, data);
                            mActivity.finish();
                            return;
                        }
                        // Only additions are limited. An already selected employee passes both
                        // checks, whether the limit is reached or the selection is locked.
                        if (!contact.selected && !selectActivity.canSelectMore()) {
                            toast(userSelectControlAction.getMaxLimitTip());
                            return;
                        }
                        if (!contact.selected && selectActivity.isSelectionLocked()) {
                            return;
                        }
                        contact.select();
                        selectActivity.addSelectedItem(employee.toEmployee());
                        refresh();
                    }
                } else {
                    toggleExpand(contact, false, new PageParams());
                }
            });
        } else if (selectMode.equals(UserSelectActivity.SelectMode.NO_SELECT)) {
            contactTreeView.setOnItemClickListener((parent, view, position, id) -> {
                ContactModel contact = (ContactModel) parent.getItemAtPosition(position);
                if (contact.type() == ContactModel.ContactType.Employee) {
                    // Outside sync mode, a tap opens the profile. In sync mode, a tap adds or
                    // removes the employee for syncing, and additions are refused at the 500 cap.
                    if (!syncMode) {
                        openEmployeeProfile((EmployeesTreeResponseJson.Employee) contact);
                    } else {
                        if (!contact.selected && !canSelectMore()) {
                            ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
                            return;
                        }
                        EmployeesTreeResponseJson.Employee employeePicked = (EmployeesTreeResponseJson.Employee) contact;
                        contact.select();
                        // onSelectionChanged passes the change to every sync listener, both the
                        // header and this fragment. The tree is then rebuilt and the OK button
                        // relabelled.
                        onSelectionChanged(employeePicked.toEmployee());
                        refresh();
                        updateOkButton();
                    }
                } else {
                    toggleExpand(contact, false, new PageParams());
                }
            });
            // Gaining focus opens ContactSearchFragment as a dialog scoped to this organization's
            // code, then clears focus from the search header.
            searchHeadView.getEditTextSearch().setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    return;
                }
                ContactSearchFragment searchFragment = new ContactSearchFragment();
                if (!searchFragment.isVisible()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data_org_code", organization.mOrgCode);
                    searchFragment.setArguments(bundle);
                    searchFragment.show(getFragmentManager(), "Contact_Search");
                    searchHeadView.clearFocus();
                }
            });
            selectContactHead.setSelectUserSearchListener(new SelectContactHead.SelectUserSearchListener() {
                @Override
                public void onSearchResult(List<? extends ShowListItem> showListItems, List<String> employeeIds, boolean synchronizing) {
                    // Results can arrive after the fragment is detached. The isAdded check skips
                    // view updates in that case.
                    if (isAdded()) {
                        //通知显示搜索结果.
                        contactTreeView.setVisibility(View.GONE);
                        searchResultView.setVisibility(View.VISIBLE);
                        //如果返回的结果中,还有已选中数据,需要选中状态
                        for (ShowListItem inputSL : selectContactHead.getSelectedContact()) {
                            for (ShowListItem sl : showListItems) {
                                if (inputSL.getId().equals(sl.getId())) {
                                    sl.select(true);
                                }
                            }
                        }
                        searchResultAdapter.clear();
                        searchResultAdapter.addAll(showListItems);
                        // Requests read statuses for the result users. The adapter redraws when
                        // they arrive.
                        loadSearchUserInfo(employeeIds);
                    }
                }

                @Override
                public void onItemRemoved(ShowListItem item) {
                    // getPosition returns -1 when the removed item is not among the current
                    // results. In that case nothing changes.
                    int idx = searchResultAdapter.getPosition(item);
                    if (-1 != idx) {
                        ShowListItem sl = (ShowListItem) searchResultAdapter.getItem(idx);
                        sl.select(false);
                        searchResultAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onSearchTextChanged(String s) {

                }

                //通知隐藏搜索结果
                @Override
                public void onSearchEnd() {
                    contactTreeView.setVisibility(View.VISIBLE);
                    searchResultView.setVisibility(View.GONE);
                }
            });

            // Touching the results hides the keyboard of the header's search field. Returning
            // false keeps the touch unconsumed.
            searchResultView.setOnTouchListener((v, event) -> {
                KeyboardUtil.hideKeyboard(mActivity, selectContactHead.searchEditText);
                return false;
            });

            searchResultView.setOnItemClickListener(((parent, view, position, id) -> {
                // Search result rows are Employee objects. As in the tree, only additions are
                // checked against the sync cap, and the search text is cleared after each pick.
                Employee employee = (Employee) parent.getItemAtPosition(position);
                if (!employee.selected && !canSelectMore()) {
                    ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
                    return;
                }
                employee.select();
                ((ContactListItemView) view).refreshItem(employee);
                onSelectionChanged(employee);
                selectContactHead.searchEditText.setText("");
            }));

            // In sync mode, back leaves sync mode and keeps the screen. Otherwise the activity
            // closes with a slide-out animation.
            getView().findViewById(R.id.title_bar_contact_tree_back).setOnClickListener(v -> {
                if (syncMode) {
                    KeyboardUtil.hideKeyboardSafely(new WeakReference<Activity>(mActivity));
                    exitSyncMode();
                } else {
                    mActivity.finish();
                    mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            });
        }
    }

    /**
     * The click callback passes the chosen label, which is compared with resource strings, so
     * actions are matched by text rather than by position. Sync asks for contact write permission,
     * then read permission, and enters sync mode only after both are granted.
     */
    private void showMoreMenu(List<String> items) {
        PopupDialogFragment popDialog = new PopupDialogFragment();
        popDialog.setOptions(items.toArray(new String[0]));
        popDialog.setItemClickListener(index -> {
            popDialog.dismiss();
            if (getResources().getString(R.string.sync_contact_to_mobile).equals(index)) {
                //first check to see if we have permission to write contacts
                PermissionManager.getInstance().requestPermissions(OrganizationTreeFragment.this, new String[]{"android.permission.WRITE_CONTACTS"}, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        //then check to see if we have permission to read contacts
                        PermissionManager.getInstance().requestPermissions(OrganizationTreeFragment.this, new String[]{"android.permission.READ_CONTACTS"}, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                enterSyncMode();
                            }

                            @Override
                            public void onDenied(String s) {
                                KeyboardUtil.showPermissionDeniedAlert(getContext(), s);
                            }
                        });
                    }

                    @Override
                    public void onDenied(String s) {
                        KeyboardUtil.showPermissionDeniedAlert(getContext(), s);
                    }
                });
            }
            // The admin check here repeats the rule in buildMenuItems. Organization owners get an
            // explanation dialog instead of the quit request.
            if (getResources().getString(R.string.exit_organization).equals(index)) {
                String loginUserId = LoginUserInfo.getInstance().getLoginUserId(getActivity());
                //组织所有者不允许退出, 弹窗提示
                if (loginUserId.equals(organization.mAdminId)) {
                    new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE).setContent(R.string.admin_not_allow_exit_org).hideBrightBtn().show();
                    return;
                }

                // After confirmation, the quit request runs. Success closes the screen, and
                // failure goes to ErrorHandleUtil.
                new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE).setContent(R.string.ask_exit_organization).setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> OrganizationManager.getInstance().quitOrganization(mActivity, organization.mOrgCode, new OrganizationManager.OrgOperationCallback() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        ErrorHandleUtil.handleError(errorCode, errorMsg);
                    }
                })).show();
            }
        });
        popDialog.show(getChildFragmentManager(), "show_more_employee_tree");
    }

    public void loadSearchUserInfo(List<String> employeeIds) {
        // Once statuses arrive, the search adapter redraws so each row can show its status.
        ReadStatusManager.getInstance().requestStatuses(getActivity(), employeeIds,
                statuses -> searchResultAdapter.notifyDataSetChanged());
    }

    @SuppressLint("StaticFieldLeak")
    private void loadMenuItems(final SuccessCallback<List<String>> callback) {
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return loadMenu(params);
            }

            @Override
            protected void onPostExecute(List<String> result) {
                deliverMenu(result);
            }

            protected List<String> loadMenu(Void... params) {
                // load menu to show.
                return buildMenuItems();
            }

            protected void deliverMenu(List<String> result) {
                callback.onSuccess(result);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @NonNull
    private List<String> buildMenuItems() {
        List<String> items = new ArrayList<>();

        items.add(getString(R.string.exit_organization));
        if (canSyncToMobile()) {
            items.add(getString(R.string.sync_contact_to_mobile));
        }

        if (LoginUserInfo.getInstance().getLoginUserId(getActivity()).equals(organization.mAdminId) || !DomainSettingsManager.getInstance().isExitOrgEnabled()) {
            items.remove(getString(R.string.exit_organization));
        }

        return items;
    }

    /**
     * Sync needs the domain contact-sync setting to equal 1. After that, it is allowed when the
     * organization has no auth limit, or when the login user's employee record in this
     * organization is marked senior. A missing employee record means no sync.
     */
    private boolean canSyncToMobile() {
        int chatNoAuth =  DomainSettingsManager.getInstance().getContactSyncSetting();
        if (chatNoAuth != 1) {
            return false;
        }
        //no auth limit in this organization, sync is allowed.
        if (!ChatPermissionManager.getInstance().isOrgAuthLimited(getActivity(), organization.mOrgCode)) {
            return true;
        }

        String userId = LoginUserInfo.getInstance().getLoginUserId(getActivity());
        //else we have to check senior status to ensure permission.
        Employee employee = EmployeeManager.getInstance().getEmployee(getActivity(), userId, organization.mOrgCode);

        if (employee != null && employee.senior) {
            return true;
        }
        return false;
    }

    /**
     * The label tracks the header's count. For example, 3 selected shows the numbered OK text in
     * black, and 0 shows the plain grey OK.
     */
    private void updateOkButton() {
        int selectedCount = selectContactHead.getSelectedContact().size();
        if (selectedCount > 0) {
            syncOkButton.setTextColor(getResources().getColor(R.color.common_item_black));
            syncOkButton.setText(getResources().getString(R.string.ok_with_num, "" + selectedCount));
        } else {
            syncOkButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            syncOkButton.setText(getResources().getString(R.string.ok));
        }
    }

    /**
     * 同步通讯录到手机
     */
    private void startSyncContacts() {
        // The flag is reset before the dialog shows, because dismissing the previous run's dialog
        // left it true.
        syncCancelled = false;
        progressDialog.show();
        progressDialog.setProgress(0);
        //通讯录同步工具
        final ContactSyncHelper syncHelper = new ContactSyncHelper(mActivity.getContentResolver());
        // The worker pauses 500 ms, then writes the header's current selection one contact at a
        // time. Progress is sent only after successes, so with 10 selected and 2 failures the bar
        // stops at 80 before completion.
        new Thread(() -> {
            try {
                Thread.currentThread();
                Thread.sleep(500L);
                int success = 0;
                failedItems.clear();
                List selectedItems = selectContactHead.getSelectedContact();
                for (final ShowListItem contact : (List<ShowListItem>) selectedItems) {
                    // Checked before each contact, so a contact already being written still
                    // finishes. Returning here skips the completion message.
                    if (syncCancelled) {
                        return;
                    }
                    //通过通讯录同步工具将人员数据同步到本地手机通讯录中；
                    if (syncHelper.syncContact(contact)) {
                        ++success;
                        Message msg = Message.obtain();
                        msg.what = 23;
                        msg.arg1 = success;
                        msg.arg2 = selectedItems.size();
                        syncHandler.sendMessage(msg);
                    } else {
                        failedItems.add(contact);
                    }
                }
                // Sent after the loop: arg1 is successes and arg2 is failures. The contacts
                // themselves are in failedItems.
                Message msg = Message.obtain();
                msg.arg1 = success;
                msg.arg2 = failedItems.size();
                msg.what = 24;
                syncHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Three cases. An expanded node collapses. A loaded but collapsed node expands from the
     * children it already has. Anything else is fetched. With refresh true, the first two cases
     * are skipped and the node is always fetched again, as loadMore needs for paging. For example,
     * the first tap loads, the second collapses, and the third expands without a request.
     */
    private void toggleExpand(ContactModel contact, boolean refresh, PageParams pageParams) {
        if (contact.expand && !refresh) {
            //already expanded, collapse.
            contact.expand = false;
            refresh();
        } else if (contact.loaded && !refresh) {
            //already loaded before. do not load again, expanded.
            contact.expand = true;
            refresh();
        } else {
            //load for the first time. display loading dialog.
            final String orgId = contact.id;
            final int level = contact.level;
            loadingDialog.show();
            // The request layer shows its own progress only outside NO_SELECT mode, and queryFlag
            // chooses whether the cache may answer.
            RequestOptions options = RequestOptions.create().setShowProgress(UserSelectActivity.SelectMode.NO_SELECT != selectMode).setUseCache(queryFlag);
            OrganizationManager.getInstance().loadEmployeesTree(AtworkApplication.baseContext, organization.mOrgCode, orgId, level, pageParams, options,
                    new com.selnotro.atwork.api.sdk.organization.OrgManager.OrgTreeCallback() {
                        @Override
                        public void onLoaded(List<EmployeesTreeResponseJson.Organization> result) {

                            // The tapped node is treated as an Organization. Its children and
                            // employees are replaced with those of the first returned node, which
                            // is the same department reloaded.
                            EmployeesTreeResponseJson.Organization organizationResult = (EmployeesTreeResponseJson.Organization) contact;

                            organizationResult.children = result.get(0).children;
                            for (EmployeesTreeResponseJson.Organization subSelect : organizationResult.children) {
                                // Newly loaded children and employees take the parent's selected
                                // flag, so members of an already selected department show as
                                // selected. parentModel lets loadMore reload this department from
                                // one of its employee rows.
                                subSelect.selected = contact.selected;
                            }
                            organizationResult.employees = result.get(0).employees;
                            for (EmployeesTreeResponseJson.Employee employee : organizationResult.employees) {
                                employee.selected = contact.selected;
                                employee.parentModel = contact;
                            }
                            //expand.
                            contact.expand = true;
                            contact.loaded = true;
                            refresh();
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void fail(int errorCode, String errorMsg) {
                            loadingDialog.dismiss();
                            // handleError returns false when it did not deal with the error
                            // itself. In that case a generic poor-network toast is shown.
                            if (!ErrorHandleUtil.handleError(errorCode, errorMsg)) {
                                ToastUtil.showFormattedToastById(R.string.network_not_good);
                            }
                        }
                    });
        }
    }

    private void openEmployeeProfile(EmployeesTreeResponseJson.Employee employee) {
        // Profiles open only in browse mode.
        if (!UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            return;
        }
        UserManager.getInstance().loadUserById(mActivity, employee.userId, employee.domainId, new com.selnotro.atwork.api.sdk.user.UserManager.UserCallback() {
            @Override
            public void onUserLoaded(@NonNull User userDetail) {
                // The user can arrive after the fragment is detached. In that case getActivity is
                // null and nothing is started.
                if (getActivity() != null) {
                    startActivity(PersonalInfoActivity.createIntent(getActivity(), userDetail));
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    private void init() {
        //默认是浏览模式
        if (null == selectMode) {
            selectMode = UserSelectActivity.SelectMode.NO_SELECT;
        }
        boolean bSelectMode = false;
        //选人模式读取预选中人员
        if (UserSelectActivity.SelectMode.SELECT.equals(selectMode)) {
            bSelectMode = true;
            if (mActivity instanceof UserSelectActivity) {
                preSelectedUserIds = ((UserSelectActivity) mActivity).getPreSelectedUserIds();
            }
        }
        // The search header exists only in browse mode. enterSyncMode removes it and exitSyncMode
        // adds it back.
        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            contactTreeView.addHeaderView(searchHeadView);
        }

        treeAdapter = new OrganizationTreeAdapter(mActivity, bSelectMode, organization, this, this);
        treeAdapter.setSuggestiveHideMe(suggestiveHideMe);
        searchResultAdapter = new ContactListAdapter(mActivity, true);
        contactTreeView.setAdapter(treeAdapter);
        searchResultView.setAdapter(searchResultAdapter);
        PageParams pageParams = new PageParams();

        // The root load is asynchronous. The adapter gets the page range now and again when the
        // results arrive.
        loadRootOrganizations(pageParams);
        treeAdapter.setCurrentRange(pageParams);

        // Long-click handling on the tree is bound unless the organization's auth type is "none".
        if (!"none".equalsIgnoreCase(ChatPermissionManager.getInstance().getOrgAuthType(organization.mOrgCode))) {
            PersonInfoBinder.bindLongClick(mActivity, contactTreeView, organization.mOrgCode);
        }
    }

    public void loadRootOrganizations(final PageParams pageParams) {
        // A new loading dialog is made on every call and becomes the one the other loaders use.
        // Roots are requested at level 0 with the organization's own id.
        loadingDialog = new LoadingDialog2(mActivity);
        loadingDialog.show();
        RequestOptions options = RequestOptions.create().setShowProgress(UserSelectActivity.SelectMode.NO_SELECT != selectMode).setUseCache(queryFlag);
        OrganizationManager.getInstance().loadEmployeesTree(AtworkApplication.baseContext, organization.mOrgCode, organization.mId, 0, pageParams, options,
                new com.selnotro.atwork.api.sdk.organization.OrgManager.OrgTreeCallback() {
                    @Override
                    public void onLoaded(List<EmployeesTreeResponseJson.Organization> result) {
                        // rootModels is replaced entirely, so expansion and loaded state from
                        // earlier roots is lost on reload or paging.
                        rootModels.clear();
                        treeAdapter.setCurrentRange(pageParams);
                        for (ContactModel o : result) {
                            rootModels.add(o);
                        }
                        refresh();
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        loadingDialog.dismiss();
                        if (!ErrorHandleUtil.handleError(errorCode, errorMsg)) {
                            ToastUtil.showFormattedToastById(R.string.network_not_good);
                        }
                    }
                });
    }

    public void clearTree(){
        // Empties only the adapter. rootModels is kept, so the next refresh rebuilds the same
        // tree.
        treeAdapter.clear();
    }

    public void setOrganization(Organization organization) {
        // Also written into the arguments so a recreated fragment restores the new organization.
        // The tree is not reloaded here.
        this.organization = organization;

        if(null != getArguments()) {
            getArguments().putParcelable(EmployeeTreeActivity.DATA_ORGANIZATION, this.organization);
        }

        if(null != treeAdapter) {
            treeAdapter.setOrganization(this.organization);
        }

    }

    public void refresh() {
        // Selected ids come from UserSelectActivity when that is the host, or from the header's
        // selection when the host is EmployeeTreeActivity. Otherwise the previous list is kept.
        if (mActivity instanceof UserSelectActivity) {
            selectedUserIds = ((UserSelectActivity) mActivity).getSelectedUserIds();
        } else if (mActivity instanceof EmployeeTreeActivity) {
            selectedUserIds = getSelectedContact();
        }
        // The adapter is cleared and rebuilt depth-first from every root, so the work grows with
        // the number of expanded nodes.
        if (treeAdapter != null) {
            treeAdapter.clear();
        }
        for (ContactModel contact : rootModels) {
            contact.top = true;
            addModelToTree(contact, true);
        }
    }

    /**
     * 如果是同步模式则返回同步对象集合
     */
    public List<String> getSelectedContact() {
       // Ids of everything the header currently holds. refresh uses this to mark selected
       // employees under EmployeeTreeActivity.
       List<String> dataList = new ArrayList<String>();
        for(ShowListItem item : selectContactHead.getSelectedContact()){
            dataList.add(item.getId());
        }
       return  dataList;
    }

    public void commitSyncSelection() {
        // Called when a sync finishes. Only organizations fetched through selectOrganization are
        // in the cache, so only their flags are cleared before every header item is sent to the
        // listeners as unselected.
        List<? extends ShowListItem> items = selectContactHead.getSelectedContact();
        for (EmployeesTreeResponseJson.Organization org : orgEmployeesCache.keySet()) {
            setOrganizationSelected(org, false);
        }
        notifySyncListeners(items, false);
    }



    private void addModelToTree(ContactModel contact, boolean top) {
        // An employee's selected flag is recomputed on every rebuild from the pre-selected and
        // selected id lists, so those lists decide the shown state. preselectedItems can only turn
        // the flag on.
        if (contact instanceof EmployeesTreeResponseJson.Employee) {

            EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) contact;
            contact.selected = preSelectedUserIds.contains(employee.userId) || selectedUserIds.contains(employee.userId);

            //选中状态则加载预选中行列表中是否包含，不包含选中状态不变，包含则需要置为选中
            if (!CollectionUtil.isEmpty(preselectedItems)) {
                for (ShowListItem listItem : preselectedItems) {
                    if (listItem.getId().equals(employee.userId)) {
                        contact.selected = true;
                        break;
                    }
                }
            }
            // When the login user is to be hidden, that user's row is skipped, but other employees
            // and all departments are always added.
            if (!suggestiveHideMe) {
                treeAdapter.add(contact);
            } else if (!employee.userId.equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                treeAdapter.add(contact);
            }
        } else {
            treeAdapter.add(contact);
        }
        //expand? show children.
        if (contact.expand) {
            List<String> requestUserIds = new ArrayList<>();
            for (ContactModel m : contact.subContactModel()) {
                m.top = top;
                addModelToTree(m, false);
                if (m instanceof EmployeesTreeResponseJson.Employee) {
                    EmployeesTreeResponseJson.Employee member = (EmployeesTreeResponseJson.Employee) m;
                    if (!expandUserIds.contains(member.userId)) {
                        requestUserIds.add(member.userId);
                    }
                }
            }
            // New ids go to the front of the list, and statuses are requested only for them. Each
            // response redraws the whole adapter.
            expandUserIds.addAll(0, requestUserIds);
            // 请求新展开人员的状态, 完成后刷新列表
            ReadStatusManager.getInstance().requestStatuses(mActivity, requestUserIds, statuses -> {
                if (null != treeAdapter) {
                    treeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Checks this department's employees against every item, then recurses into the child
     * departments once per item through the single-item overload. The result is the same as
     * matching every item at every level.
     */
    private void setEmployeesSelected(EmployeesTreeResponseJson.Organization org, List<? extends ShowListItem> selectedItems, boolean selected) {
        //local change init selection.
        for (EmployeesTreeResponseJson.Employee e : org.employees) {
            for (ShowListItem selectedItem : selectedItems) {
                if (e.userId.equals(selectedItem.getId())) {
                    e.selected = selected;
                }
            }
        }
        for (EmployeesTreeResponseJson.Organization c : org.children) {
            for (ShowListItem item : selectedItems) {
                setEmployeesSelected(c, item, selected);
            }
        }
    }

    /**
     * Walks the loaded subtree and sets the flag on every employee whose user id matches. The same
     * user can appear in several departments.
     */
    private void setEmployeesSelected(EmployeesTreeResponseJson.Organization org, ShowListItem item, boolean selected) {
        for (EmployeesTreeResponseJson.Employee e : org.employees) {
            if (item.getId().equals(e.userId)) {
                e.selected = selected;
            }
        }
        for (EmployeesTreeResponseJson.Organization c : org.children) {
            setEmployeesSelected(c, item, selected);
        }
    }

    @Override
    public void onItemSelected(final ShowListItem item) {
        // Every root is treated as an Organization, and the change is applied through its whole
        // loaded subtree before the list is rebuilt.
        for (ContactModel contact : rootModels) {
            EmployeesTreeResponseJson.Organization organization = (EmployeesTreeResponseJson.Organization)contact;
            setEmployeesSelected(organization, item, true);
        }
        refresh();
    }

    @Override
    public void onItemUnselected(ShowListItem item) {
        // Dropping the item from the caller's preselected list prevents addModelToTree from
        // selecting it again on this refresh.
        if (!CollectionUtil.isEmpty(preselectedItems)) {
            preselectedItems.remove(item);
        }
        for (ContactModel contact : rootModels) {
            EmployeesTreeResponseJson.Organization organization = (EmployeesTreeResponseJson.Organization)contact;
            setEmployeesSelected(organization, item, false);
        }
        refresh();
    }

    @Override
    public void onItemsSelected(List<? extends ShowListItem> items) {
        for (ContactModel contact : rootModels) {
            EmployeesTreeResponseJson.Organization organization = (EmployeesTreeResponseJson.Organization)contact;
            setEmployeesSelected(organization, items, true);
        }
        refresh();
    }

    @Override
    public void onItemsUnselected(List<? extends ShowListItem> items) {
        for (ContactModel contact : rootModels) {
            EmployeesTreeResponseJson.Organization organization = (EmployeesTreeResponseJson.Organization)contact;
            setEmployeesSelected(organization, items, false);
        }
        refresh();
    }

    /**
     * @param targetOrganization 选中或取消选中组织
     */
    @Override
    public void selectOrganization(final EmployeesTreeResponseJson.Organization targetOrganization, PageParams pageParams) {
        // Toggles the organization: if it is not selected, it becomes selected, otherwise it is
        // cleared. A cached list skips the request and the count checks below, but
        // applyOrganizationEmployees still checks each employee against the limits.
        if (orgEmployeesCache.containsKey(targetOrganization)) {
            applyOrganizationEmployees(targetOrganization, orgEmployeesCache.get(targetOrganization), !targetOrganization.isSelected(AtworkApplication.baseContext, suggestiveHideMe));
        } else {
            if (mActivity != null) {
                loadingDialog.show();
            }
            //check selection limit.
            //选中组织
            if (!targetOrganization.isSelected(AtworkApplication.baseContext, suggestiveHideMe)) {
                // The check uses allEmployeeCount, so a department that is too large is refused
                // without fetching anything. For example, with a maximum of 20, a department of 35
                // is refused.
                if (mActivity instanceof UserSelectActivity && isOverSelectLimit(targetOrganization)) {
                    toast(userSelectControlAction.getMaxLimitTip());
                    loadingDialog.dismiss();
                    return;
                }//同步模式
                else if (mActivity instanceof EmployeeTreeActivity && syncMode && isLargeOrganization(targetOrganization)) {
                    ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
                    loadingDialog.dismiss();
                    return;
                }

            }
            // When the host restricts selection, a department can be selected only if the
            // selection is not locked and the department holds at most one employee.
            if (mActivity instanceof UserSelectActivity && ((UserSelectActivity) mActivity).isSelectRestricted() && !targetOrganization.isSelected(AtworkApplication.baseContext, suggestiveHideMe)) {
                if (((UserSelectActivity) mActivity).isSelectionLocked() || 1 < targetOrganization.allEmployeeCount) {
                    loadingDialog.dismiss();
                    return;
                }
            }
            //选人模式时显示进度
            RequestOptions options = RequestOptions.create().setShowProgress(UserSelectActivity.SelectMode.NO_SELECT == selectMode ? false : true).setUseCache(queryFlag);
            //获取组织下的全部人员
            OrganizationManager.getInstance().loadRecursionEmployees(mActivity, organization.mOrgCode, targetOrganization.id, pageParams, options, new com.selnotro.atwork.api.sdk.organization.OrgManager.EmployeeListCallback() {
                @Override
                public void onLoaded(List<Employee> employees) {
                    // The direction is worked out when the response arrives. The list is cached
                    // even when applying it was refused because of a limit.
                    applyOrganizationEmployees(targetOrganization, employees, !targetOrganization.isSelected(AtworkApplication.baseContext, suggestiveHideMe));
                    orgEmployeesCache.put(targetOrganization, employees);
                    loadingDialog.dismiss();
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    if (!ErrorHandleUtil.handleError(errorCode, errorMsg)) {
                        ToastUtil.showFormattedToastById(R.string.network_not_good);
                    }
                }
            });
        }
    }

    /**
     * Removes the login user if hidden, then applies the change for the host. A refused addition
     * returns before any flags change. Clearing is never refused. If the host is neither a
     * UserSelectActivity nor an EmployeeTreeActivity in sync mode, nothing changes.
     */
    void applyOrganizationEmployees(EmployeesTreeResponseJson.Organization targetOrganization, List<Employee> employees, boolean selected) {
        // The list is changed in place. When the list is the cached one, the removal stays for
        // later toggles.
        removeSelfFromList(employees);

        if (mActivity instanceof UserSelectActivity) {
            UserSelectActivity activity = (UserSelectActivity) mActivity;
            if (selected && !activity.canSelectAllEmployees(employees)) {
                toast(userSelectControlAction.getMaxLimitTip());
                return;
            }
            setOrganizationSelected(targetOrganization, selected);
            activity.onEmployeesSelectChanged(employees, selected);
        }
        if (mActivity instanceof EmployeeTreeActivity && syncMode) {
            if (selected && !canSelectAll(employees)) {
                ToastUtil.showToast(mActivity.getResources().getString(R.string.sync_max_alert));
                return;
            }
            setOrganizationSelected(targetOrganization, selected);
            notifySyncListeners(employees, selected);
            updateOkButton();
        }
    }

    private boolean isOverSelectLimit(EmployeesTreeResponseJson.Organization targetOrganization) {
        // -1 means unlimited. With a maximum of 50, a department of 50 is allowed and one of 51 is
        // refused.
        int maxCount = userSelectControlAction.getMax();
        return -1 != maxCount && maxCount < targetOrganization.allEmployeeCount;
    }

    private boolean isLargeOrganization(EmployeesTreeResponseJson.Organization targetOrganization) {
        // True for departments of 501 or more employees, checked from allEmployeeCount before
        // their members are fetched.
        return 500 < targetOrganization.allEmployeeCount;
    }

    private void setOrganizationSelected(EmployeesTreeResponseJson.Organization target, boolean selected) {
        // Recurses only through children already loaded on this node. Departments not yet fetched
        // get the parent's flag when toggleExpand loads them.
        target.selected = selected;
        Iterator childIterator = target.children.iterator();
        while (childIterator.hasNext()) {
            EmployeesTreeResponseJson.Organization c = (EmployeesTreeResponseJson.Organization) childIterator.next();
            setOrganizationSelected(c, selected);
        }
    }

    private void removeSelfFromList(List<Employee> employees) {
        // Only the first entry for the login user is removed, and only when the user is to be
        // hidden.
        if (suggestiveHideMe) {
            Employee self = null;
            Iterator employeeIterator = employees.iterator();
            while (employeeIterator.hasNext()) {
                Employee target = (Employee) employeeIterator.next();
                if (User.isLoginUser(AtworkApplication.baseContext, target.userId)) {
                    self = target;
                    break;
                }
            }
            if (self != null) {
                employees.remove(self);
            }
        }
    }

    public boolean canSelectMore() {
        // Room for one more: with 499 selected, one more is allowed; with 500, it is refused.
        return selectContactHead.getSelectedNum() + 1 <= maxSyncCount;
    }

    public boolean canSelectAll(List<Employee> employees) {
        // Only employees not already in the header are counted. For example, with 495 selected and
        // a list of 10 where 3 are already chosen, the sixth new one would make 501, so the result
        // is false.
        int addCount = 0;
        Iterator employeeIterator = employees.iterator();
        while (employeeIterator.hasNext()) {
            Employee e = (Employee) employeeIterator.next();
            if (selectContactHead.containsContact(e)) {
                continue;
            }
            if (selectContactHead.getSelectedNum() + (++addCount) > maxSyncCount) {
                return false;
            }
        }
        return true;
    }


    public void enterSyncMode() {
        // The header and this fragment become the sync listeners, in that order, so the header
        // changes before the tree rebuilds. Header search is limited to employees of this
        // organization.
        syncMode = true;
        treeAdapter.setSelectedMode(true);
        contactTreeView.removeHeaderView(searchHeadView);
        mTvTitle.setText(getResources().getText(R.string.sync_contact_to_mobile));
        syncListeners.add(selectContactHead);
        syncListeners.add(this);
        selectContactHead.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        syncOkButton.setVisibility(View.VISIBLE);
        searchMoreView.setVisibility(View.GONE);
        updateOkButton();
        selectContactHead.setSearchModeAndOrgCodes(CollectionUtil.wrapAsList(organization.mOrgCode), CollectionUtil.wrapAsList("EMPLOYEE"));
    }

    public void exitSyncMode() {
        // Listeners are cleared so later selections stop reaching the header. The "more" button
        // comes back whenever the domain sync setting is 1.
        syncMode = false;
        treeAdapter.setSelectedMode(false);
        mTvTitle.setText(mActivity.getResources().getText(R.string.contact_tree_title));
        contactTreeView.addHeaderView(searchHeadView);
        syncListeners.clear();
        selectContactHead.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        syncOkButton.setVisibility(View.GONE);

        if(DomainSettingsManager.getInstance().getContactSyncSetting() == 1) {
            searchMoreView.setVisibility(View.VISIBLE);
        }
    }

    public void notifySyncListeners(List<? extends ShowListItem> items, boolean selected) {
        // Sends the same batch to every sync listener, as a selection or a clearing depending on
        // the flag.
        for (SelectionChangeListener listener : syncListeners) {
            if (selected) {
                listener.onItemsSelected(items);
            } else {
                listener.onItemsUnselected(items);
            }
        }
    }

    @Override
    public void onSelectionChanged(ShowListItem item) {
        // The direction follows the item's own isSelect flag. This fragment receives the change
        // through onItemSelected or onItemUnselected, which rebuild the tree.
        for (SelectionChangeListener listener : syncListeners) {
            if (item.isSelect()) {
                listener.onItemSelected(item);
            } else {
                listener.onItemUnselected(item);
            }
        }
        updateOkButton();
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the screen and returns false.
        finish();
        return false;
    }

    /**
     * 加载树结构data
     *
     * @param parentContact
     * @param pageParams
     */
    @Override
    public void loadMore(ContactModel parentContact, PageParams pageParams) {
        // A parent at level 1 pages the root list. For example, level 1 gives realLevel 0 and
        // reloads the roots with the new range. Deeper paging works only from an employee row with
        // a parentModel, which forces that department to reload. Any other row does nothing.
        int realLevel = parentContact.level - 1;
        if (realLevel == 0) {
            //refresh root only.
            loadRootOrganizations(pageParams);
        } else {
            if (parentContact instanceof EmployeesTreeResponseJson.Employee) {
                EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) parentContact;
                if (null != employee.parentModel) {
                    toggleExpand(employee.parentModel, true, pageParams);
                }
            }
        }
    }
}
