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
import com.selnotro.atwork.modules.app.fragment.AppListFragment;
import com.selnotro.atwork.modules.behavior.manager.BehaviorManager;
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

    public static final String TAB_CONTACT = "Contact";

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sRunning = this;
        bottomBar = findViewById(R.id.main_bottom_bar);

        tabs.add(new BeeWorksTab(TAB_APP, getString(R.string.item_app)));
        tabs.add(new BeeWorksTab(TAB_CONTACT, getString(R.string.item_contact)));
        initTabViews();

        String tabId = tabs.get(0).id;
        if (null != savedInstanceState && null != savedInstanceState.getString(DATA_TAB_ID)) {
            tabId = savedInstanceState.getString(DATA_TAB_ID);
        } else if (getIntent().getBooleanExtra(DATA_RESTART, false) && null != sTabBeforeRestart) {
            tabId = sTabBeforeRestart;
        }
        sTabBeforeRestart = null;
        selectTab(tabId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DATA_TAB_ID, selectedTabId);
    }

    @Override
    protected void onDestroy() {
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
            return new AppListFragment();
        }
        if (TAB_CONTACT.equals(tabId)) {
            ContactFragment contactFragment = new ContactFragment();
            contactFragment.setTabId(tabId);
            return contactFragment;
        }
        return null;
    }

    /**
     * Opens the search over the given kinds of content. The search screen joins with the search
     * issue; until then the request is only logged.
     */
    public void openSearch(SearchContent... contents) {
        Logger.info(TAG, "search asked for " + Arrays.toString(contents) + "; the search screen is not in the app yet");
    }

    public MainBottomBar getBottomBar() {
        return bottomBar;
    }
}
