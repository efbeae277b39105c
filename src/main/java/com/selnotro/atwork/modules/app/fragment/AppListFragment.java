/*
 * Shows the current organisation's service apps in a vertical list under a title bar with a back
 * button. initViews looks up the views. onViewCreated then sets the title, attaches an adapter
 * over an initially empty list and wires the back button. onStart starts loader 0, whose
 * AppListLoader builds the list off the main thread, and onLoadFinished passes the result to the
 * adapter through showApps. Both a back press and the back button call finish.
 */
package com.selnotro.atwork.modules.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.modules.app.adapter.AppRecyclerAdapter;
import com.selnotro.atwork.modules.app.loader.AppListLoader;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    private static final String TAG = "o";

    private RecyclerView appList;

    private AppRecyclerAdapter adapter;

    /**
     * The adapter is built over this empty list; loaded results reach the adapter through setApps
     * and are never added to this field.
     */
    private List<App> apps = new ArrayList<>();

    private ImageView backButton;

    private View titleBar;
    private TextView mTvTitle;
    private View mVFakeStatusBar;

    @Override
    protected boolean onBackPressed() {

        finish();
        return false;
    }

    @Override
    protected View getCustomTitleBar() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_list, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mTvTitle and the other views are assigned in initViews, so that must already have run or
        // this line throws a NullPointerException.
        mTvTitle.setText(R.string.my_service_app);
        initRecyclerView();
        registerListener();


    }

    @Override
    public void onStart() {
        super.onStart();
        // AppListLoader does not override onStartLoading, so initLoader alone delivers nothing and
        // forceLoad is what starts loadInBackground. Because this runs on every onStart, the list
        // is reloaded each time the fragment starts.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    protected void initViews(View rootView) {

        mVFakeStatusBar = rootView.findViewById(R.id.v_fake_statusbar);
        appList = (RecyclerView) rootView.findViewById(R.id.rw_app);
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        titleBar = rootView.findViewById(R.id.layout_app_title);
        // The title TextView is looked up inside the title bar layout, not the whole root view.
        mTvTitle = (TextView) titleBar.findViewById(R.id.title_bar_common_title);

    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        appList.setLayoutManager(linearLayoutManager);
        adapter = new AppRecyclerAdapter(getActivity(), apps);
        appList.setAdapter(adapter);

    }

    private void registerListener() {
        backButton.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public Loader<List<App>> onCreateLoader(int i, Bundle bundle) {
        return new AppListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The callbacks use raw types, so the result arrives as Object and is cast to the
        // List<App> that AppListLoader returns.
        showApps(loader, (List<App>) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void showApps(Loader<List<App>> loader, List<App> appList) {
        adapter.setApps(appList);

    }

}
