/*
 * Shows the organizations with join applications in a list, and reloads it whenever a local
 * broadcast with action refresh_org_apply arrives. The receiver registered with the view starts or
 * forces loader 0, an ApplyingOrgLoader. The loader's result arrives in onLoadFinished and
 * replaces the adapter's list in place. onActivityCreated sets up the title, list and listeners
 * before posting the first refresh and asking OrgApplyManager to load applies. Tapping a row opens
 * that organization's applying page in a web view, while OrgApplyManager handles the item on a
 * separate thread.
 */
package com.selnotro.atwork.modules.organization.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.manager.OrgApplyManager;
import com.selnotro.atwork.manager.model.SortableContent;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.organization.adapter.ApplyingOrgAdapter;
import com.selnotro.atwork.modules.organization.loader.ApplyingOrgLoader;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplyingOrgFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    public ImageView titleBackButton;
    public ListView listView;
    private View titleBar;
    private List<SortableContent> applyingOrgs;
    private ApplyingOrgAdapter adapter;
    private BroadcastReceiver refreshReceiver;
    private TextView mTvTitle;
    /**
     * Guards the clear, refill and sort of applyingOrgs in updateApplyingList.
     */
    private Object sLock = new Object();

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader's untyped result is cast to a List; ApplyingOrgLoader returns a list of
        // SortableContent.
        updateApplyingList(loader, (List) data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_org_applying, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered here and unregistered in onDestroyView, so refresh broadcasts
        // are only handled while the view exists.
        registerRefreshReceiver();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        // initData must run before any load finishes, since updateApplyingList writes into the
        // list and adapter it creates.
        initData();
        registerListener();
        refresh();
        // the orgs the user administers are synced first, then the list loads again
        OrgApplyManager.getInstance().loadOrgApplies(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterRefreshReceiver();
    }

    /**
     * This method is static so any code can trigger a reload. It only posts the broadcast, and
     * nothing happens unless a receiver is registered.
     */
    public static void refresh() {
        Context context = AtworkApplication.baseContext;
        Intent intent = new Intent("refresh_org_apply");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits actions to refresh_org_apply; this check compares the
                // action again, ignoring case.
                if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equalsIgnoreCase("refresh_org_apply")) {

                    Loader applyingOrgLoader = getLoaderManager().getLoader(0);
                    //当存在 loader 的情况下, 强制刷新数据
                    if (applyingOrgLoader != null) {
                        getLoaderManager().getLoader(0).forceLoad();
                    } else {
                        // When there is no loader yet, initLoader creates one through
                        // onCreateLoader. forceLoad is still needed because ApplyingOrgLoader does
                        // not start loading on its own.
                        Loader objectLoader = getLoaderManager().initLoader(0, null, ApplyingOrgFragment.this);
                        objectLoader.forceLoad();
                    }

                }
            }
        };

        IntentFilter refreshOrgFilter = new IntentFilter("refresh_org_apply");
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(refreshReceiver, refreshOrgFilter);
    }

    private void initData() {
        applyingOrgs = new ArrayList<>();
        adapter = new ApplyingOrgAdapter(getActivity(), applyingOrgs);

        // The adapter shares applyingOrgs, so later updates to that list are what the rows show.
        listView.setAdapter(adapter);
    }

    @Override
    protected void findViews(View view) {
        listView = (ListView) view.findViewById(R.id.lw_applying_org);
        titleBackButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        titleBar = view.findViewById(R.id.applying_org_title);
        mTvTitle = (TextView)view.findViewById(R.id.title_bar_common_title);
    }

    private void initTitle() {
        mTvTitle.setText(getResources().getString(R.string.org_applying));
    }

    private void registerListener() {
        titleBackButton.setOnClickListener((x) -> finish());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SortableContent applyingOrgItem = applyingOrgs.get(position);
            // The applying page URL is a format string filled with the tapped organization's code
            // and the app's domain id, in that order.
            String uri = String.format(ApiEndpoints.getInstance().getOrgApplyingUrl(), applyingOrgItem.mOrgCode, AppConfig2.DOMAIN_ID);
            WebViewControlAction action = WebViewControlAction.newAction().setUrl(uri).setNeedShare(false);
            Intent intent = WebViewActivity.getIntent(getActivity(), action);


            // handleOrgRemoved runs on its own thread and is not waited for, so the web page opens
            // straight away.
            new Thread(() -> OrgApplyManager.getInstance().handleOrgRemoved(mActivity, applyingOrgItem)).start();
            startActivity(intent);

        });

    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    public Loader<List<SortableContent>> onCreateLoader(int id, Bundle args) {
        return new ApplyingOrgLoader(getActivity());
    }

    public void updateApplyingList(Loader<List<SortableContent>> loader, List<SortableContent> data) {
        synchronized (sLock) {
            // The contents are replaced rather than the list object, which keeps the adapter bound
            // to the same list; sorting uses SortableContent's own ordering.
            applyingOrgs.clear();
            applyingOrgs.addAll(data);
            Collections.sort(applyingOrgs);
            adapter.notifyDataSetChanged();
        }
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(refreshReceiver);
    }
}
