package com.selnotro.atwork.modules.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.manager.model.AppFilter;
import com.selnotro.atwork.modules.app.adapter.AppGroupAdapter;
import com.selnotro.atwork.modules.app.listener.AppRemoveListener;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.velbevan.db.service.dao.AppDao;
import com.velbevan.executor.ExecutorProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app center tab: the current organization's apps in a grid under their group's title. A
 * long press enters edit mode, where apps can be removed; a title tap leaves it. Other parts of
 * the app ask it to reload through local broadcasts.
 */
public class AppFragment extends BaseFragment implements AppRemoveListener {

    public static final String ACTION_REFRESH_APP_LIST = "ACTION_REFRESH_APP_LIST";

    public static final String ACTION_CLEAR_APP_CACHE = "ACTION_CLEAR_APP_CACHE";

    /**
     * The app center's list, whose order the sort screen saves.
     */
    public static final AppFilter APP_ORDER = new AppFilter("app_center", Integer.MAX_VALUE);

    private AppGroupAdapter mAdapter;

    private final Map<String, NativeApp> mUninstallingApps = new HashMap<>();

    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadApps();
        }
    };

    /**
     * Asks a shown app center to load its list again.
     */
    public static void refreshAppList() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext)
                .sendBroadcast(new Intent(ACTION_REFRESH_APP_LIST));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app, container, false);
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.title_bar_common_title)).setText(R.string.item_app);
        view.findViewById(R.id.title_bar_common_back).setVisibility(View.GONE);
        TextView meetings = view.findViewById(R.id.title_bar_common_right_text);
        meetings.setText(R.string.label_voip_meeting_chat_pop);
        meetings.setVisibility(View.VISIBLE);
        meetings.setOnClickListener(v -> startActivity(VoipHistoryActivity.createIntent(getActivity())));
        mAdapter = new AppGroupAdapter(getActivity());
        mAdapter.setAppRemoveListener(this);
        ((ListView) view.findViewById(R.id.lv_app_groups)).setAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadApps();
        // a cleared app cache (an org switch) loads the list again too
        IntentFilter filter = new IntentFilter(ACTION_REFRESH_APP_LIST);
        filter.addAction(ACTION_CLEAR_APP_CACHE);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRefreshReceiver);
        super.onDestroyView();
    }

    /**
     * The current org's apps, service accounts left out, in the order the user saved on the sort
     * screen (then the clicked ones, then the rest). Blocking.
     */
    public static List<App> queryApps(Context context) {
        List<App> apps = new ArrayList<>();
        for (App app : AppDao.getInstance().getAccessApps(AppSettings.getInstance().getCurrentOrgCode(context))) {
            if (!app.isServiceApp()) {
                apps.add(app);
            }
        }
        return AppManager.getInstance().sortApps(context, APP_ORDER, apps);
    }

    /**
     * The org's apps as one group.
     */
    private void loadApps() {
        Context context = getActivity().getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        ExecutorProvider.getExecutor().execute(() -> {
            List<App> apps = queryApps(context);
            main.post(() -> {
                AppGroup title = new AppGroup(getStrings(R.string.item_app), 0);
                title.expanded = true;
                List<AppGroup> groups = new ArrayList<>();
                groups.add(title);
                groups.add(new AppGroup(title.title, apps, 1));
                mAdapter.setItems(groups);
            });
        });
    }

    @Override
    public void onAppRemoved(AppGroup appGroup, App app) {
        appGroup.apps.remove(app);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEditModeChanged(boolean editMode) {
        mAdapter.setEditMode(editMode);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public Map<String, NativeApp> getUninstallingApps() {
        return mUninstallingApps;
    }
}
