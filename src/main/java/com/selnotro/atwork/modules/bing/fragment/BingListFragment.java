/*
 * Shows a list of bing rooms under three top tabs (all, new, starred). The all and starred tabs
 * also have a send/receive second filter, and the choice is kept separately for each tab in a map.
 * Tab clicks, popup choices and a local "refresh totally" broadcast all lead to loadRooms, which
 * asks BingRoomManager for rooms matching the current pair of filters and refills the shared rooms
 * list the adapter shows. Paging is on only for the unfiltered view. When the adapter asks for
 * more, older messages are fetched from BingMessageSyncManager using the last room's delivery time
 * as the cursor.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.listener.OnItemClickListener;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.activity.NewBingActivity;
import com.selnotro.atwork.modules.bing.adapter.BingListAdapter;
import com.selnotro.atwork.modules.bing.component.SendOrReceiveFilterPopup;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.bing.model.BingSecondFilter;
import com.selnotro.atwork.modules.bing.model.BingTopFilter;
import com.selnotro.atwork.modules.bing.service.BingMessageSyncManager;
import com.selnotro.atwork.modules.bing.util.BingMessageUtil;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BingListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private ImageView startButton;

    private ImageView searchButton;

    private BingListAdapter adapter;

    /**
     * Backs the adapter, and is indexed by click positions and the load-more cursor. Its contents
     * are replaced in place, so every holder keeps the same list object.
     */
    private List<BingRoom> rooms = new ArrayList<>();

    /**
     * Second filter for each top tab, so switching tabs restores the send/receive choice last made
     * on that tab.
     */
    private HashMap<BingTopFilter, BingSecondFilter> secondFilterMap = new HashMap<>();

    /**
     * Starts as ALL and is switched to NEW by initData when the arguments ask for unread bings.
     */
    private BingTopFilter topFilter = BingTopFilter.ALL;

    /**
     * Set to false once isLoadMoreEnd reports that paging has reached the end.
     */
    private boolean canLoadMore = true;

    private LoadingDialog2 loadingDialog;

    private SwipeRefreshLayout swipeLayout;

    private RecyclerView recyclerView;

    private TextView selectAllTab;

    private TextView selectNewTab;

    private TextView selectStarTab;

    private RelativeLayout filterLayout;

    private ImageView titleBarBack;

    private TextView mTvTitle;

    private View mVFakeStatusBar;

    private View maskLayer;

    private TextView filterText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than with the view, so the receiver spans the whole fragment
        // lifetime; it is paired with unregisterBroadcast in onDestroy.
        registerBroadcast();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bing_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners and the title bar are set up before initData, and all three rely on the view
        // fields already being bound by initViews.
        registerListener();
        setupTitleBar();
        initData();
        BingMessageUtil.showWatermark(getActivity(), maskLayer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
    }

    @Override
    protected void initViews(View view) {
        swipeLayout = view.findViewById(R.id.swipeLayout);
        titleBarBack = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        mVFakeStatusBar = view.findViewById(R.id.v_fake_statusbar);
        startButton = view.findViewById(R.id.iv_bing_start);
        searchButton = view.findViewById(R.id.iv_bing_search);
        selectAllTab = view.findViewById(R.id.tv_select_all);
        selectNewTab = view.findViewById(R.id.tv_select_new_bing);
        selectStarTab = view.findViewById(R.id.tv_select_star);
        filterLayout = view.findViewById(R.id.rl_filter);
        recyclerView = view.findViewById(R.id.rv_bing_list);
        filterText = view.findViewById(R.id.tv_filter);
        maskLayer = view.findViewById(R.id.v_mask_layer);

        // Created once and reused by every loadRooms call.
        loadingDialog = new LoadingDialog2(getActivity());
    }

    private void initData() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When this argument is true the list opens on the NEW tab instead of ALL.
            if (bundle.getBoolean("DATA_BING_HAS_UNREAD")) {
                topFilter = BingTopFilter.NEW;
            }
        }

        // Seeds the starting tab's second filter as ALL, so the first loadRooms gets a value and
        // isFilterDefault sees ALL for the ALL tab.
        secondFilterMap.put(topFilter, BingSecondFilter.ALL);
        // The adapter must exist before updateLoadMoreState and loadRooms use it.
        initAdapter();
        updateLoadMoreState();
        loadRooms(false);

        // The select methods only restyle the tabs and touch the filter map; they do not load, so
        // the load is started separately above.
        if (BingTopFilter.NEW == topFilter) {
            selectNew();
        } else if (BingTopFilter.STAR == topFilter) {
            selectStar();
        } else if (BingTopFilter.ALL == topFilter) {
            selectAll();
        }
    }


    private void initAdapter() {
        adapter = new BingListAdapter(getActivity(), rooms);
        adapter.setOnLoadMoreListener(this, recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked position indexes rooms directly to find the bing id for the detail
                // screen.
                BingRoom room = rooms.get(position);
                Intent intent = BingDetailActivity.createIntent(getActivity(), room.mBingId);
                startActivity(intent);
            }
        });
    }

    private void loadRooms(final boolean scrollToTop) {

        //init or first loading
        if (!BingRoomManager.getInstance().hasBingRooms()) {
            // The dialog appears only while the manager has no rooms yet, so later reloads run
            // without it; dismiss in the callback runs either way.
            loadingDialog.show();
        }

        BingRoomManager.getInstance().loadFilteredRooms(getActivity(), topFilter, secondFilterMap.get(topFilter), bingRooms -> {
            // Clearing and refilling, rather than assigning a new list, keeps the list object the
            // adapter and click listener already hold.
            rooms.clear();
            rooms.addAll(bingRooms);
            adapter.sortAndSetData(rooms);
            // Turns paging off when the result does not fill a page, so a short list never
            // triggers a load-more request.
            adapter.disableLoadMoreIfNotFullPage();
            notifyAdapter();
            // Passed as true after a popup filter change, so the new result is shown from its
            // first row.
            if (scrollToTop) {
                recyclerView.scrollToPosition(0);
            }
            loadingDialog.dismiss();
        });
    }


    private void updateLoadMoreState() {
        // load more is only enabled when both the top and the second filter are ALL
        if (isFilterDefault()) {
            adapter.setEnableLoadMore(false);
        } else {
            adapter.setEnableLoadMore(true);
        }

    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }


    private void setupTitleBar() {
        mTvTitle.setText(R.string.message_bing);
        // Pull-to-refresh is disabled, and onRefresh has an empty body.
        swipeLayout.setEnabled(false);
        swipeLayout.setOnRefreshListener(this);
    }

    private void registerListener() {

        startButton.setOnClickListener(v -> {
            BingSourceInfo bingSourceInfo = new BingSourceInfo(SourceType.USER);
            Intent intent = NewBingActivity.createIntent(getActivity(), bingSourceInfo, null);
            startActivity(intent);
        });

        searchButton.setOnClickListener(v -> {
            BingSearchFragment fragment = new BingSearchFragment();
            fragment.show(getChildFragmentManager(), "bingSearch");
        });

        titleBarBack.setOnClickListener(v -> onBackPressed());

        // Each tab click first updates topFilter and the styling, then recomputes paging, then
        // reloads. The order matters because both later steps read topFilter.
        selectAllTab.setOnClickListener(v -> {
            selectAll();
            updateLoadMoreState();
            loadRooms(false);

        });

        selectNewTab.setOnClickListener(v -> {
            selectNew();
            updateLoadMoreState();
            loadRooms(false);

        });

        selectStarTab.setOnClickListener(v -> {
            selectStar();
            updateLoadMoreState();
            loadRooms(false);
        });

        filterLayout.setOnClickListener(v -> {
            SendOrReceiveFilterPopup popup = new SendOrReceiveFilterPopup(getActivity());
            popup.setFilterMode(secondFilterMap.get(topFilter));
            // Popup positions map 0 to ALL, 1 to SEND and 2 to RECEIVE; any other position keeps
            // the ALL default.
            popup.setPopItemOnClickListener((key, pos) -> {
                BingSecondFilter bingSecondFilter = BingSecondFilter.ALL;
                if (pos == 0) {
                    bingSecondFilter = BingSecondFilter.ALL;
                } else if (1 == pos) {
                    bingSecondFilter = BingSecondFilter.SEND;
                } else if (2 == pos) {
                    bingSecondFilter = BingSecondFilter.RECEIVE;
                }

                // Stored only under the current tab. For example, choosing position 1 on STAR sets
                // STAR to SEND, while switching back to ALL still shows ALL's own choice.
                secondFilterMap.put(topFilter, bingSecondFilter);
                updateFilterText(bingSecondFilter);
                updateLoadMoreState();

                // Repeats the tab-click order: paging state is recomputed before the reload runs.
                loadRooms(true);
            });
            popup.toggleAtAnchor(filterLayout);
        });

    }

    /**
     * Decides whether a fetch brought nothing new. With no messages it is the end. With exactly
     * one message whose delivery time equals the cursor (for example cursor 5000 and a message at
     * 5000), that message is the row already at the bottom, so it is also the end. One message at
     * another time, or two or more, means more remain.
     */
    private boolean isLoadMoreEnd(long minimumDeliverTime, BingMessageSyncManager.BingSyncResult bingSyncResult) {
        int loadedItemSize = bingSyncResult.bingPostMessages.size();
        if (loadedItemSize == 0) {
            return true;
        } else if (1 == loadedItemSize) {
            // detect if all load more message already in the room list
            // which means the latest item in page 2 is the last item in page 1

            for (BingPostMessage item : bingSyncResult.bingPostMessages.values()) {
                if (minimumDeliverTime == item.deliveryTime) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns false only when the top tab is ALL and its second filter is ALL or missing; every
     * other pair returns true. For example, STAR with ALL returns true, so updateLoadMoreState
     * disables paging.
     */
    private boolean isFilterDefault() {
        if (BingTopFilter.ALL == topFilter) {
            BingSecondFilter bingSecondFilter = secondFilterMap.get(topFilter);
            if (bingSecondFilter == null || BingSecondFilter.ALL == bingSecondFilter) {
                return false;
            }
        }

        return true;
    }


    private void selectStar() {
        topFilter = BingTopFilter.STAR;
        // A resource id of 0 clears the background; only the chosen tab gets the highlight
        // drawable and white text.
        selectAllTab.setBackgroundResource(0);
        selectNewTab.setBackgroundResource(0);
        selectStarTab.setBackgroundResource(R.drawable.shape_bing_list_select_bar_item_bg);
        selectAllTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        selectNewTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        selectStarTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        filterLayout.setVisibility(View.VISIBLE);

        // Seeds a missing STAR entry with ALL so the filter text and the popup have a value to
        // show.
        BingSecondFilter bingSecondFilter = secondFilterMap.get(BingTopFilter.STAR);
        if (bingSecondFilter == null) {
            bingSecondFilter = BingSecondFilter.ALL;
            secondFilterMap.put(BingTopFilter.STAR, bingSecondFilter);
        }
        updateFilterText(bingSecondFilter);
    }

    private void selectNew() {
        topFilter = BingTopFilter.NEW;
        selectAllTab.setBackgroundResource(0);
        selectNewTab.setBackgroundResource(R.drawable.shape_bing_list_select_bar_item_bg);
        selectStarTab.setBackgroundResource(0);

        selectAllTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        selectNewTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        selectStarTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));

        // NEW has no send/receive filter, so the filter row is hidden and the map is left
        // untouched.
        filterLayout.setVisibility(View.GONE);
    }


    private void selectAll() {
        topFilter = BingTopFilter.ALL;
        selectAllTab.setBackgroundResource(R.drawable.shape_bing_list_select_bar_item_bg);
        selectNewTab.setBackgroundResource(0);
        selectStarTab.setBackgroundResource(0);

        selectAllTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        selectNewTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        selectStarTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));

        filterLayout.setVisibility(View.VISIBLE);

        BingSecondFilter bingSecondFilter = secondFilterMap.get(BingTopFilter.ALL);
        if (bingSecondFilter == null) {
            bingSecondFilter = BingSecondFilter.ALL;
            secondFilterMap.put(BingTopFilter.ALL, bingSecondFilter);
        }
        updateFilterText(bingSecondFilter);
    }

    private void updateFilterText(BingSecondFilter bingSecondFilter) {
        // A filter outside these three cases leaves the current text unchanged.
        if (BingSecondFilter.ALL == bingSecondFilter) {
            filterText.setText(R.string.all);
        } else if (BingSecondFilter.SEND == bingSecondFilter) {
            filterText.setText(R.string.from_sending);
        } else if (BingSecondFilter.RECEIVE == bingSecondFilter) {
            filterText.setText(R.string.from_receiving);
        }
    }

    @Override
    public void onRefresh() {

    }


    protected View getExtraView() {
        return null;
    }


    private void registerBroadcast() {
        final IntentFilter intentFilter = new IntentFilter();
        // These are plain action strings sent through LocalBroadcastManager, so only broadcasts
        // sent within this app's process reach the receiver.
        intentFilter.addAction("ACTION_REFRESH_UI_ADAPTER");
        intentFilter.addAction("ACTION_REFRESH_UI_TOTALLY");
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(refreshReceiver);
    }

    /**
     * ADAPTER only redraws the data already held. TOTALLY reloads from the manager with the
     * current filters and keeps the scroll position.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_REFRESH_UI_ADAPTER".equals(action)) {
                notifyAdapter();
            } else if ("ACTION_REFRESH_UI_TOTALLY".equals(action)) {
                loadRooms(false);
            }
        }
    };


    @Override
    protected boolean onBackPressed() {
        // Closes the hosting screen directly, and the false return value is handed back to the
        // caller.
        finish();
        return false;
    }

    @Override
    public void onLoadMoreRequested() {

        // Uses the last room's delivery time as the paging cursor, so it expects rooms to hold at
        // least one entry.
        final long minimumDeliverTime = rooms.get(rooms.size() - 1).mDeliveryTime;
        BingMessageSyncManager.getInstance().fetchBingMessages(minimumDeliverTime, bingSyncResult ->

        {
            if (!bingSyncResult.success) {
                // A failed fetch leaves paging enabled and lets the adapter show its failed-load
                // state so the user can retry.
                adapter.loadMoreFail();

            } else {
                if (isLoadMoreEnd(minimumDeliverTime, bingSyncResult)) {
                    // At the end the adapter shows its end state and paging is switched off, so no
                    // further requests fire until updateLoadMoreState turns it on again.
                    adapter.loadMoreEnd(true);
                    adapter.setEnableLoadMore(false);
                    LogUtil.e("load more bing   -> " + bingSyncResult.bingPostMessages.size());
                    canLoadMore = false;

                } else {
                    // Otherwise the adapter is told this page finished, and it can request the
                    // next one.
                    adapter.loadMoreComplete();
                }
            }
        });
    }
}
