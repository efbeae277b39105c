/*
 * Shows the history of voice meeting groups and lets the user start a new meeting or open a
 * search. The list is filled by a loader: loadData starts loader 0 with this fragment as
 * callbacks, onCreateLoader builds a VoipHistoryLoader, and onLoadFinished passes its result to
 * updateMeetingGroups, which refills the list the adapter already holds. A reload runs on every
 * onStart and whenever a local "action_refresh" broadcast arrives, which the static refresh method
 * sends. The receiver is registered in onCreate and removed in onDestroy. Starting a meeting opens
 * the contact picker with request code 1, and onActivityResult turns the picker's result into a
 * participant list for the mode selection screen.
 */
package com.selnotro.atwork.modules.voip.history;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.utils.ContactUtils;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.modules.search.fragment.SearchDialogFragment;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.adapter.VoipHistoryAdapter;
import com.selnotro.atwork.modules.voip.loader.VoipHistoryLoader;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示语音会议历史记录
 */
public class VoipHistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {


    /**
     * Passed to the contact picker as the from-tag of the action that starts a meeting.
     */
    private final static String TAG = "a";

    private TextView startConfButton;

    /*******************
     * Header
     *********************/
    private ImageView backImage;
    private TextView mTvTitle;
    private SearchHeadView searchView;


    /*******************
     * Body
     *********************/
    private RecyclerView historyList;
    /**
     * The adapter is given this exact list object in initData, so later updates must change it in
     * place rather than assign a new list.
     */
    private List<VoipMeetingGroup> meetingGroups;
    private VoipHistoryAdapter historyAdapter;


    /**
     * Reacts only to the refresh action by reloading the history; any other action is ignored.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_refresh".equals(intent.getAction())) {
                loadData();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered once per fragment instance with the application context, so refresh() reaches
        // it from anywhere in the process until onDestroy unregisters it.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("action_refresh");
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(refreshReceiver, iFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voip_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerListener();

        initTexts();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initData needs the activity for the layout manager and adapter, and it runs before
        // onStart, so the adapter exists before the first load finishes.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads every time the fragment becomes visible again, for example after coming back
        // from a meeting.
        loadData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so a refresh sent after this fragment is
        // destroyed no longer reaches it.
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(refreshReceiver);

    }

    private void loadData() {
        // initLoader reuses loader 0 if it already exists, and only calls onCreateLoader when it
        // does not; forceLoad then starts a fresh load either way, so every call rereads the
        // history.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the picker launched with request code 1, and only when the user confirmed;
        // a cancelled pick starts nothing.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            AtworkApplication.getLoginUser(new UserManager.UserCallback() {
                @Override
                public void onUserLoaded(@NonNull User loginUser) {

                    List<ShowListItem> showListItemList = UserSelectActivity.SelectResultStore.getSelectedList();

                    // The login user opens preselected in the picker, so its result holds her while
                    // she stays checked; she is appended only when it does not.
                    if (!ContactUtils.toUserIdList(showListItemList).contains(loginUser.mUserId)) {
                        showListItemList.add(loginUser);
                    }

                    // The selected list, now sure to contain the login user, becomes the
                    // participant list for choosing the meeting mode.
                    Intent intent = VoipSelectModeActivity.newIntent(getActivity(), (ArrayList<ShowListItem>) showListItemList);


                    startActivity(intent);
                }

                @Override
                public void fail(int errorCode, String errorMsg) {

                    // On failure no screen is opened, and the error goes to the shared handler.
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Looks up the header and body views that registerListener, initTexts and initData later use.
     */
    @Override
    protected void initViews(View view) {

        /****************** Header start   ********************/
        backImage = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        searchView = (SearchHeadView) view.findViewById(R.id.search_bar);
        startConfButton = (TextView) view.findViewById(R.id.tv_start_voip_conf);

        /****************** Header end   ********************/


        /****************** Body start   ********************/
        historyList = (RecyclerView) view.findViewById(R.id.rv_voip_history);
        /****************** Body end   ********************/


    }


    private void initTexts() {
        mTvTitle.setText(R.string.label_voip_meeting_chat_pop);
        searchView.setHint(R.string.voip_search_tip);

    }

    private void initData() {

        meetingGroups = new ArrayList<>();
        // Vertical and not reversed, so rows appear in the order the loader returns them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        historyAdapter = new VoipHistoryAdapter(getActivity(), meetingGroups);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);
    }

    private void registerListener() {
        backImage.setOnClickListener(v -> {
            finish();
        });

        startConfButton.setOnClickListener(v -> {
            // Two checks stop a new meeting: a system phone call in progress or a voice meeting
            // already running. Each check shows its own toast and returns before the login user is
            // fetched.
            if (KeyboardUtil.isInSystemCall()) {
                ToastUtil.showToastById(R.string.alert_is_handling_system_call);
                return;
            }

            if (DurationFormatter.isInCall()) {
                ToastUtil.showToastById(R.string.alert_is_handling_voip_meeting_click_voip);
                return;
            }

                // The picker opens with only the login user checked. Its result comes back through
                // onActivityResult under request code 1.
                final List<ShowListItem> selectedUsers = new ArrayList<>();
                AtworkApplication.getLoginUser(new UserManager.UserCallback() {
                    @Override
                    public void onUserLoaded(@NonNull User loginUser) {

                        selectedUsers.add(loginUser);

                        UserSelectControlAction action = new UserSelectControlAction();
                        action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
                        action.setSelectAction(UserSelectActivity.SelectAction.VOIP);
                        action.setSelectedContacts(selectedUsers);
                        action.setFromTag(TAG);

                        Intent intent = UserSelectActivity.createIntent(getActivity(), action);
                        startActivityForResult(intent, 1);

                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        ErrorHandleUtil.handleError(errorCode, errorMsg);
                    }
                });

        });


        // Focusing the search box opens a search dialog limited to users in voice mode. Clearing
        // the focus afterwards lets the next tap gain focus and open the dialog again.
        searchView.getEditTextSearch().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                SearchDialogFragment searchDialogFragment = new SearchDialogFragment();
                searchDialogFragment.setSearchAction(SearchAction.VOIP);
                searchDialogFragment.addSearchContent(SearchContent.SEARCH_USER);
                searchDialogFragment.show(getActivity().getSupportFragmentManager(), "SearchDialog");
                searchView.getEditTextSearch().clearFocus();
            }
        });


    }


    /**
     * Static, so any screen can ask for a reload without holding this fragment. With no receiver
     * registered, the broadcast reaches nothing.
     */
    public static void refresh() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("action_refresh"));
    }


    @Override
    protected boolean onBackPressed() {
        finish();

        return false;
    }


    @Override
    public Loader<List<VoipMeetingGroup>> onCreateLoader(int id, Bundle args) {
        // Called by initLoader only when no loader with id 0 exists yet.
        return new VoipHistoryLoader(getActivity());
    }

    /**
     * Clears and refills rather than replacing the list, so the adapter keeps its reference. For
     * example, with 3 rows shown and a result of 5 groups, the list ends with those 5 and
     * notifyDataSetChanged redraws every row.
     */
    public void updateMeetingGroups(Loader<List<VoipMeetingGroup>> loader, List<VoipMeetingGroup> data) {
        meetingGroups.clear();
        meetingGroups.addAll(data);

        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        // The fragment implements the raw LoaderCallbacks type, so data arrives as Object and is
        // cast to the list type the loader produces.
        this.updateMeetingGroups(loader, (List<VoipMeetingGroup>) data);

    }


    @Override
    public void onLoaderReset(Loader loader) {

    }
}
