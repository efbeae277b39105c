/*
 * Hosts the "me" tab's list: MeFunctionsAdapter supplies the rows, and onItemClick maps each row
 * type to the screen or action it opens. reload hands the sorted app groups to the adapter,
 * rebuilds its rows, makes sure the login user's employee record is cached and binds the header's
 * avatar and name. A local broadcast receiver, registered in onViewCreated and removed in
 * onDestroyView, runs reload on ACTION_REFRESH_ME or a light-app notice refresh, and the static
 * refresh and setVpnConnecting send that broadcast from anywhere. A successful result from the
 * settings screen closes the host activity.
 */
package com.selnotro.atwork.modules.aboutme.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.aboutatwork.activity.AboutActivity;
import com.selnotro.atwork.modules.aboutme.activity.MyAccountActivity;
import com.selnotro.atwork.modules.aboutme.adapter.MeFunctionsAdapter;
import com.selnotro.atwork.modules.aboutme.model.AboutMeItem;
import com.selnotro.atwork.modules.contact.avatar.AvatarDisplayHelper;
import com.selnotro.atwork.modules.setting.activity.EmailSettingActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.velbevan.cache.EmployeeCache;
import com.velbevan.executor.ExecutorProvider;

/**
 * The "me" tab: the rows of MeFunctionsAdapter, each opening the screen it names. Other parts of
 * the app ask it to reload through a local broadcast.
 */
public class MeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Action of the reload broadcast; both the receiver's filter and refresh use it.
     */
    public static final String ACTION_REFRESH_ME = "ACTION_REFRESH_ME";

    private static final String TAG = "MeFragment";

    /** The settings screen, which answers RESULT_OK after a logout. */
    private static final int REQUEST_SETTING = 1;

    private ListView mListView;

    private MeFunctionsAdapter mAdapter;

    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so reload can touch the adapter
            // and views directly.
            reload();
        }
    };

    /**
     * A VPN start or stop is under way; the VPN switch shows it.
     */
    public static boolean sVpnConnecting = false;

    /**
     * Static so code holding no reference to the fragment can set the flag; the broadcast then
     * lets a shown tab redraw. With no tab shown the broadcast has no receiver and only the flag
     * changes.
     */
    public static void setVpnConnecting(boolean connecting) {
        sVpnConnecting = connecting;
        refresh();
    }

    /**
     * Asks a shown "me" tab to show the current user and org data again.
     */
    public static void refresh() {
        // Uses the application's base context so it works without any activity at hand.
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext)
                .sendBroadcast(new Intent(ACTION_REFRESH_ME));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.title_bar_common_title)).setText(R.string.item_me);
        view.findViewById(R.id.title_bar_common_back).setVisibility(View.GONE);
        mListView = view.findViewById(R.id.me_function_list);
        view.findViewById(R.id.me_account_header).setOnClickListener(v -> startActivity(MyAccountActivity.getIntent(getActivity())));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new MeFunctionsAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // VPN listeners are added here and removed in onDestroyView, so each view lifetime
        // registers them once.
        mAdapter.registerVpnListeners();
        // The first reload runs before the receiver is registered, so the rows are filled even if
        // no broadcast ever comes.
        reload();
        IntentFilter filter = new IntentFilter(ACTION_REFRESH_ME);
        // New light-app notices change the rows' badges.
        filter.addAction(com.selnotro.atwork.modules.main.notice.LightNoticeManager.REFRESH_NOTICE_ACTION);
        // Registered on the activity's context and removed in onDestroyView, so no reload reaches
        // an adapter whose view is gone.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed before the VPN listeners, so no reload can run against an
        // adapter whose listeners are already gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
        mAdapter.unregisterVpnListeners();
        super.onDestroyView();
    }

    private void reload() {
        // The groups are handed over before reloadItems so the rebuilt rows use the current app
        // groups.
        mAdapter.setAppGroups(AppManager.getInstance().getSortedAppGroups());
        mAdapter.reloadItems();
        loadLoginEmployee();
        bindLoginUser();
    }

    /**
     * The header row: the login user's avatar and name.
     */
    private void bindLoginUser() {
        AtworkApplication.getLoginUser(new com.selnotro.atwork.api.sdk.user.UserManager.UserCallback() {
            @Override
            public void onUserLoaded(@NonNull User user) {
                // The user may arrive after the view is destroyed, so a null view skips the
                // binding.
                View view = getView();
                if (null != view) {
                    AvatarDisplayHelper.setItemAvatar(view.findViewById(R.id.me_account_avatar), view.findViewById(R.id.me_account_name), user, true, false);
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // Load failures go to the shared error handler; the header keeps whatever it
                // showed.
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * The mail rows need the login user's employee record of the current org in EmployeeCache,
     * which its lookup fills; the rows are built again once it is there.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadLoginEmployee() {
        // The org code is read once and captured, so the cache check and the background lookup use
        // the same org even if the current org changes meanwhile.
        String orgCode = AppSettings.getInstance().getCurrentOrgCode(getActivity());
        // Example: with the record of user u1 in org1 already cached, nothing is started;
        // otherwise each reload starts one background lookup until it is cached.
        if (null != EmployeeCache.getInstance().getEmployee(LoginUserInfo.getInstance().getLoginUserId(getActivity()), orgCode)) {
            return;
        }
        new AsyncTask<Void, Void, Employee>() {
            @Override
            protected Employee doInBackground(Void... params) {
                // Blocking lookup, run on the shared executor to keep it off the main thread.
                return AtworkApplication.getLoginUserEmpSync(orgCode);
            }

            @Override
            protected void onPostExecute(Employee employee) {
                // A null record means it could not be loaded and the rows stay as they are;
                // isAdded skips a fragment detached while the lookup ran.
                if (null != employee && isAdded()) {
                    mAdapter.reloadItems();
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AboutMeItem item = mAdapter.getAboutMeItem(position);
        switch (item.type) {
            case SETTING:
                // Started for a result so onActivityResult can react to a logout.
                startActivityForResult(SettingActivity.getIntent(getActivity()), REQUEST_SETTING);
                break;
            case ABOUT:
                startActivity(AboutActivity.getIntent(getActivity()));
                break;
            case MAIL_SETTING:
                EmailSettingActivity.start(getActivity());
                break;
            case CONTACT:
                // Only MainActivity has the contact tab; in any other host the tap does nothing.
                if (getActivity() instanceof com.selnotro.atwork.modules.main.activity.MainActivity) {
                    ((com.selnotro.atwork.modules.main.activity.MainActivity) getActivity()).selectTab(com.selnotro.atwork.modules.main.activity.MainActivity.TAB_CONTACT);
                }
                break;
            case SHORTCUT:
                openShortcut(((com.selnotro.atwork.modules.aboutme.model.ShortcutItem) item).appListItem.appId);
                break;
            case MAIL:
                // The mail component is set up before each use, so opening mail works even when it
                // was never opened before.
                com.selnotro.atwork.utils.K9MailHelper.initK9Mail(getActivity());
                com.selnotro.atwork.utils.K9MailHelper.openEmail(getActivity(), false);
                break;
            case CALENDAR:
                // the mail account's calendar; with no account yet, mail's own start sets one up
                com.selnotro.atwork.utils.K9MailHelper.initK9Mail(getActivity());
                com.melletix.k9.Account account = com.melletix.k9.Preferences.getPreferences(getActivity()).getDefaultAccount();
                if (null == account) {
                    com.selnotro.atwork.utils.K9MailHelper.openEmail(getActivity(), false);
                } else {
                    com.melletix.k9.activity.CalendarList.actionShow(getActivity(), account);
                }
                break;
            case WALLET:
                startActivity(com.selnotro.atwork.modules.wallet.activity.MyWalletActivity.newIntent(getActivity()));
                break;
            case DROPBOX:
                // The login user's personal disk: source type User, the user's id as source id and
                // the app's domain id, titled with the my_dropbox string.
                startActivity(com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity.createIntent(getActivity(),
                        com.selnotro.atwork.infrastructure.model.Dropbox.SourceType.User,
                        com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserId(getActivity()),
                        com.selnotro.atwork.infrastructure.support.AppConfig2.DOMAIN_ID, getString(R.string.my_dropbox), null,
                        null, null, null, false, false));
                break;
            case VPN_SETTING:
                startActivity(com.selnotro.atwork.modules.vpn.activity.VpnListActivity.getIntent(getActivity()));
                break;
            default:
                // The circle row has no screen in the app.
                Logger.info(TAG, "row " + item.type + " has no screen in the app yet");
                break;
        }
    }

    /**
     * A shortcut opens its app as the app grid does.
     */
    private void openShortcut(String appId) {
        // The app is loaded by id asynchronously; opening it waits for the callback.
        AppManager.getInstance().loadAppAsync(getActivity(), appId, com.selnotro.atwork.infrastructure.support.AppConfig2.DOMAIN_ID, new AppManager.AppCallback() {
            @Override
            public void onAppLoaded(App app) {
                // The fragment may be detached by the time the app loads, so a null activity skips
                // opening it.
                if (null != getActivity()) {
                    com.selnotro.atwork.utils.ContactActions.openApp(getActivity(), app);
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                com.selnotro.atwork.utils.ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_SETTING with RESULT_OK acts; backing out of settings gives another result
        // and leaves the tab open.
        super.onActivityResult(requestCode, resultCode, data);
        // After a logout from the settings only the login screen stays.
        if (REQUEST_SETTING == requestCode && Activity.RESULT_OK == resultCode && null != getActivity()) {
            getActivity().finish();
        }
    }
}
