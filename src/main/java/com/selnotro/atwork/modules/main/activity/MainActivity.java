package com.selnotro.atwork.modules.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksTab;
import com.selnotro.atwork.modules.app.fragment.AppFragment;
import com.selnotro.atwork.modules.behavior.manager.BehaviorManager;
import com.selnotro.atwork.modules.chat.fragment.SessionListFragment;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.modules.main.component.MainBottomBar;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen the user lands on after login: a row of tabs at the bottom, each showing its
 * fragment above it.
 */
public class MainActivity extends AtworkBaseActivity {

    private static final String TAG = "MainActivity";

    public static final String DATA_FROM_LOGIN = "DATA_FROM_LOGIN";

    public static final String DATA_RESTART = "DATA_RESTART";

    private static final String DATA_TAB_ID = "DATA_TAB_ID";

    public static final String TAB_APP = "App";

    public static final String TAB_CHAT = "Chat";

    public static final String TAB_CONTACT = "Contact";

    public static final String TAB_ME = "Me";

    /**
     * The tab shown when prepareRestart was called; the main screen started after it opens on
     * this tab again.
     */
    private static String sTabBeforeRestart;

    private static MainActivity sRunning;

    /** The fragment of the selected tab. */
    public Fragment selectedFragment;

    private String selectedTabId;

    private MainBottomBar bottomBar;

    private final List<BeeWorksTab> tabs = new ArrayList<>();

    private final List<TextView> tabViews = new ArrayList<>();

    /**
     * Brings the main screen back on top of the task, closing the screens above it.
     *
     * @param fromLogin whether the user comes straight from logging in
     */
    public static Intent createIntent(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(DATA_FROM_LOGIN, fromLogin);
        return intent;
    }

    /**
     * Starts the main screen anew.
     *
     * @param restart whether it replaces a main screen closed by prepareRestart, and so opens on
     *                the tab that one showed
     */
    public static Intent newIntent(Context context, boolean restart) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(DATA_RESTART, restart);
        return intent;
    }

    /**
     * Called before the main screen is started again to apply a new setting (the text size):
     * keeps the tab now shown, for the new main screen to open on.
     */
    public static void prepareRestart() {
        if (null != sRunning) {
            sTabBeforeRestart = sRunning.selectedTabId;
        }
    }

    private final com.selnotro.atwork.broadcast.NetworkBroadcastReceiver mNetworkReceiver =
            new com.selnotro.atwork.broadcast.NetworkBroadcastReceiver(new com.selnotro.atwork.listener.NetworkChangeHandler());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sRunning = this;
        bottomBar = findViewById(R.id.main_bottom_bar);

        tabs.add(new BeeWorksTab(TAB_APP, getString(R.string.item_app)));
        tabs.add(new BeeWorksTab(TAB_CONTACT, getString(R.string.item_contact)));
        tabs.add(new BeeWorksTab(TAB_CHAT, getString(R.string.item_chat)));
        tabs.add(new BeeWorksTab(TAB_ME, getString(R.string.item_me)));
        initTabViews();

        String tabId = tabs.get(0).id;
        if (null != savedInstanceState && null != savedInstanceState.getString(DATA_TAB_ID)) {
            tabId = savedInstanceState.getString(DATA_TAB_ID);
        } else if (getIntent().getBooleanExtra(DATA_RESTART, false) && null != sTabBeforeRestart) {
            tabId = sTabBeforeRestart;
        }
        sTabBeforeRestart = null;
        selectTab(tabId);
        // A change of network reconnects the IM socket.
        registerReceiver(mNetworkReceiver, new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // bings: the floating notice's service, then what came while the user was away
        com.selnotro.atwork.modules.bing.service.NewBingNoticeFloatPopService.init();
        com.selnotro.atwork.modules.bing.service.BingOfflineSyncManager.getInstance().syncOfflineMessages();
        com.selnotro.atwork.modules.bing.service.BingMessageSyncManager.getInstance().syncBingMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.selnotro.atwork.modules.apkverify.ApkVerifyChecker.INSTANCE.checkApkVerify(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DATA_TAB_ID, selectedTabId);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNetworkReceiver);
        if (sRunning == this) {
            sRunning = null;
        }
        super.onDestroy();
    }

    private void initTabViews() {
        for (BeeWorksTab tab : tabs) {
            TextView tabView = new TextView(this);
            tabView.setText(tab.name);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextColor(ContextCompat.getColorStateList(this, R.color.main_tab_text));
            tabView.setTag(tab.id);
            tabView.setOnClickListener(v -> {
                BehaviorManager.getInstance().logTabClick(tab);
                selectTab(tab.id);
            });
            bottomBar.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tabView);
        }
    }

    /**
     * Shows the tab's fragment, made on its first selection and kept (hidden) while other tabs are
     * shown.
     */
    public void selectTab(String tabId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment target = fragmentManager.findFragmentByTag(tabId);
        if (null == target) {
            target = createTabFragment(tabId);
            if (null == target) {
                return;
            }
            transaction.add(R.id.main_container, target, tabId);
        }
        for (BeeWorksTab tab : tabs) {
            Fragment fragment = fragmentManager.findFragmentByTag(tab.id);
            if (null != fragment && fragment != target) {
                transaction.hide(fragment);
                fragment.setUserVisibleHint(false);
            }
        }
        transaction.show(target);
        transaction.commitNow();
        // The tab pages load what they show when they become visible to the user.
        target.setUserVisibleHint(true);

        selectedFragment = target;
        selectedTabId = tabId;
        for (TextView tabView : tabViews) {
            tabView.setSelected(tabId.equals(tabView.getTag()));
        }
        bottomBar.show();
    }

    private Fragment createTabFragment(String tabId) {
        if (TAB_APP.equals(tabId)) {
            return new AppFragment();
        }
        if (TAB_CHAT.equals(tabId)) {
            return new SessionListFragment();
        }
        if (TAB_ME.equals(tabId)) {
            return new com.selnotro.atwork.modules.aboutme.fragment.MeFragment();
        }
        if (TAB_CONTACT.equals(tabId)) {
            ContactFragment contactFragment = new ContactFragment();
            contactFragment.setTabId(tabId);
            return contactFragment;
        }
        return null;
    }

    /**
     * Opens the search screen over the given kinds of content.
     */
    public void openSearch(SearchContent... contents) {
        startActivity(com.selnotro.atwork.modules.search.activity.NewSearchActivity.createIntent(this,
                new com.selnotro.atwork.modules.search.model.NewSearchControlAction().setSearchContents(contents)));
    }

    public MainBottomBar getBottomBar() {
        return bottomBar;
    }
}
