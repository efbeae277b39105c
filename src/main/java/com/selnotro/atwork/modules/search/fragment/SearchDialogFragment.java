/*
 * Full-screen search dialog that runs a keyword query against several sources and merges the
 * results into one list. The caller chooses the sources with addSearchContent and the mode with
 * setSearchAction, both before the dialog is shown. Each edit of the input produces a new searchId
 * and posts a SearchRunnable after 800 ms; that runnable, and every async callback it starts,
 * checks the id against the fragment's current one, so only the latest keyword reaches the
 * adapter. resultStatusMap records each source as pending (null), with results (true) or empty
 * (false), and updateResultState switches between the list and the no-result views from it.
 */
package com.selnotro.atwork.modules.search.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.ContactSyncManager;
import com.selnotro.atwork.data.cache.DiscussionCacheManager;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.ReadStatusManager;
import com.selnotro.atwork.manager.model.RequestOptions;
import com.selnotro.atwork.modules.app.manager.AppSearchManager;
import com.selnotro.atwork.modules.chat.async.BingAsyncStore;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.send.BurnMessageHelper;
import com.selnotro.atwork.modules.search.adapter.SearchAdapter;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.search.util.SearchItemHandler;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.theme.manager.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 主搜索
 */
public class SearchDialogFragment extends BaseDialogFragment {

    /**
     * Host context saved in onAttach; message search passes it to ChatAsyncStore.
     */
    private Context mContext;

    /**
     * Sources the runnable queries; filled by addSearchContent, and also read by updateHint, so
     * additions after onViewCreated do not change the hint.
     */
    public List<SearchContent> searchContents = new ArrayList<>();

    /**
     * One entry per added source: null while its search is pending, true if it returned items,
     * false if it returned none.
     */
    private Map<SearchContent, Boolean> resultStatusMap = new HashMap<>();

    private SearchAdapter searchAdapter;

    private ListView listView;
    private EditText searchInput;
    private View backButton;
    private ImageView noResultImage;
    private TextView noResultText;
    private ImageView clearButton;
    private LinearLayout rootLayout;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it; used
     * only for the delayed search.
     */
    private Handler mHandler = new Handler();

    /**
     * Latest posted task, kept so onDestroy can remove it; earlier tasks are not kept and are
     * filtered by their id instead.
     */
    private SearchRunnable searchTask;

    /**
     * Set by each search so the first touch on the list hides the keyboard once, then cleared.
     */
    private boolean keyboardPending;

    /**
     * onResume shows the keyboard while this is true; the toast-input broadcast sets it false to
     * skip one resume, after which it is set back to true.
     */
    private boolean skipResume = true;

    /**
     * Id of the newest search; every callback compares against this field, not the runnable's
     * copy.
     */
    private String searchId;

    private SearchAction searchAction;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-window light theme without a title bar; the translucent background is applied later
        // in onViewCreated.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rv = inflater.inflate(R.layout.fragment_search, container, false);
        rootLayout = rv.findViewById(R.id.ll_root);
        listView = rv.findViewById(R.id.search_list_view);
        searchInput = (EditText) rv.findViewById(R.id.title_bar_chat_search_key);
        backButton = (View) rv.findViewById(R.id.title_bar_chat_search_back);
        noResultText = rv.findViewById(R.id.tv_no_result);
        noResultImage = rv.findViewById(R.id.img_no_result);

        clearButton = rv.findViewById(R.id.title_bar_chat_search_cancel);
        listView.setDivider(null);
        ThemeManager.getInstance().applyTheme(((ViewGroup) rv));
        return rv;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners only reach searchAdapter when they fire, so registering them before the
        // adapter is created below is fine.
        registerListener();
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);
        registerBroadcast();
        // initData must run before updateHint and the adapter constructor, since both read
        // searchAction.
        initData();
        updateHint();
        searchAdapter = new SearchAdapter(getActivity(), searchAction);
        listView.setAdapter(searchAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // True unless the broadcast receiver cleared it since the last resume; the flag is
        // restored at once so only one resume is skipped.
        if(skipResume) {
            showKeyboard();
        }
        skipResume = true;
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard when the dialog loses the foreground, as long as the fragment is
        // still attached.
        super.onPause();
        if(isAdded()) {
            KeyboardUtil.hideKeyboard(getActivity(), searchInput);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerBroadcast in onViewCreated, so the receiver lives exactly as long as
        // the view.
        unregisterBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only the most recently posted task; older tasks may still run but return early
        // because their id is stale.
        mHandler.removeCallbacks(searchTask);
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // The isAdded check stops a second show of the same instance; super.show commits a
        // fragment transaction, which can throw IllegalStateException after the host has saved its
        // state, in which case the dialog is not shown and the trace is printed.
        try {
            if(!isAdded()) {
                super.show(manager, tag);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the action from arguments and falls back to SearchAction.DEFAULT when there are no
     * arguments or the key is absent.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if(null != bundle) {
            searchAction = (SearchAction) bundle.getSerializable("DATA_SEARCH_ACTION");
        }

        if(null == searchAction) {
            searchAction = SearchAction.DEFAULT;
        }
    }

    /**
     * Replaces the whole arguments bundle; the value only takes effect if set before onViewCreated
     * calls initData.
     */
    public void setSearchAction(SearchAction searchAction) {
        Bundle arg = new Bundle();
        arg.putSerializable("DATA_SEARCH_ACTION", searchAction);
        setArguments(arg);
    }

    /**
     * Uses the local broadcast manager of the application context, so only in-process senders of
     * this action reach the receiver.
     */
    private void registerBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(broadcastReceiver,
                new IntentFilter("action_handle_toast_input"));
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(broadcastReceiver);
    }

    private void registerListener() {

        // Returning false leaves the touch to the list, so scrolling and item clicks still work
        // after the keyboard is hidden.
        listView.setOnTouchListener((View v, MotionEvent event) -> {
            if (keyboardPending) {
                KeyboardUtil.hideKeyboard(getActivity(), searchInput);
                keyboardPending = false;
            }
            return false;
        });

        // Item lookup goes through the adapter position; the same searchAction that built the
        // adapter decides how the click is handled.
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            SearchItemHandler.handleItemClick(getActivity(), searchAdapter.getSearchItem(position), searchAction, null);
        });
        // setText("") also fires the text watcher, which runs search("") and resets the result
        // views and the search id.
        clearButton.setOnClickListener(v -> {
            searchInput.setText("");
            searchAdapter.clearData();
        });
        backButton.setOnClickListener(v -> closeSearch());

        //根据配置决定点击空白区域时是否关闭搜索
        rootLayout.setOnClickListener(v -> {
            // Taps on the root layout outside the child views close the dialog only when the
            // config flag is on.
            if(AppConfig2.closeSearchOnBlankClick) {
                closeSearch();
            }
        });
        // Shows the clear button only when the field gains focus with text already in it; losing
        // focus always hides it.
        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && !StringUtils.isEmpty(searchInput.getText().toString())) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        });
        // Every text change, including the clear button's empty text, goes through search, so each
        // keystroke starts a new debounced search.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }

                search(s.toString());
            }
        });
    }

    /**
     * Any broadcast with the toast-input action makes the next onResume skip showing the keyboard.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            skipResume = false;
        }
    };

    private void showKeyboard() {
        searchInput.setFocusable(true);
        // Delayed 100 ms on the decor view; the isAdded check covers the fragment being detached
        // during the delay, when getActivity would be null.
        getActivity().getWindow().getDecorView().postDelayed(() -> {
            if(isAdded()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    searchInput.requestFocus();
                    imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 100);
    }

    /**
     * Hides the keyboard before dismiss, while the input view is still attached.
     */
    private void closeSearch() {
        KeyboardUtil.hideKeyboard(getActivity(), searchInput);
        dismiss();
    }

    private void search(String key) {
        // A fresh id per keystroke makes every earlier pending task and in-flight callback stale;
        // for example typing "a" then "b" within 800 ms leaves the "a" task to run and return at
        // once.
        searchId = UUID.randomUUID().toString();

        keyboardPending = true;
        // Clears all source states so outcomes from the previous keyword cannot hold back or
        // trigger the no-result view.
        resetResultStatus();

        // 输入框内容被清空
        if (StringUtils.isEmpty(key)) {
            // Empty input clears the list at once and posts no task; the list is shown again and
            // both no-result views are hidden.
            searchAdapter.clearData();
            noResultText.setVisibility(View.GONE);
            noResultImage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            return;
        }

        // The runnable captures this id and keyword; earlier tasks are not removed and are dropped
        // by the id check in run.
        searchTask = new SearchRunnable(searchId, key);
        rootLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        mHandler.postDelayed(searchTask, 800);
    }

    /**
     * Registers the source as pending in resultStatusMap; a duplicate add appends to the list
     * again but keeps one map key, and run only tests contains.
     */
    public void addSearchContent(SearchContent content) {
        searchContents.add(content);
        resultStatusMap.put(content, null);
    }

    /**
     * Evaluated once from searchContents and searchAction; the checks are ordered, so VOIP wins
     * over the others and app or message search keeps the layout's own hint.
     */
    private void updateHint() {
        // voip 搜索
        if (SearchAction.VOIP.equals(searchAction)) {
            searchInput.setHint(R.string.voip_search_tip);
            return;
        }

        // 包含应用或消息搜索时保持默认提示
        if (searchContents.contains(SearchContent.SEARCH_APP) ||
                searchContents.contains(SearchContent.SEARCH_MESSAGES)) {
            // With neither user nor discussion search and none of the above, the layout's default
            // hint also stays.
            return;
        }

        // 联系人及群组搜索
        if (searchContents.contains(SearchContent.SEARCH_USER) &&
                searchContents.contains(SearchContent.SEARCH_DISCUSSION)) {
            searchInput.setHint(R.string.search_contact_group);
            return;
        }

        // 联系人搜索
        if (searchContents.contains(SearchContent.SEARCH_USER)) {
            searchInput.setHint(R.string.search_contact);
            return;
        }
    }

    /**
     * Keeps every key and sets each value to null, so all sources count as pending until they
     * report again.
     */
    private void resetResultStatus() {
        for (Map.Entry<SearchContent, Boolean> entry : resultStatusMap.entrySet()) {
            entry.setValue(null);
        }
    }

    // 仅当所有搜索都已完成且均无结果时返回 true, 未完成(null)的搜索视为尚有结果
    private boolean hasNoResults() {
        // Any pending or positive source makes the result false; with sources A=false, B=null it
        // returns false, and only A=false, B=false gives true.
        boolean noResults = true;
        for (Boolean value : resultStatusMap.values()) {
            if (value == null || true == value) {
                noResults = false;
            }
        }

        return noResults;
    }

    /**
     * Records this source's outcome, then updates the views from it; callers pass a cumulative
     * list where a source reports in several callbacks.
     */
    private <V> void updateResultState(SearchContent searchContent , List<V> datas) {
        resultStatusMap.put(searchContent, !CollectionUtil.isEmpty(datas));

        // 检查所有搜索结果是否为空, 显示无结果, 否则显示结果列表
        if (CollectionUtil.isEmpty(datas) && hasNoResults()) {
            // Shown only when this source came back empty and every other source is also finished
            // and empty.
            noResultText.setVisibility(View.VISIBLE);
            noResultImage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else if (!CollectionUtil.isEmpty(datas)) {
            // Any non-empty source shows the list; an empty result while others are pending or
            // positive leaves the views as they are.
            noResultText.setVisibility(View.GONE);
            noResultImage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Debounced unit of work for one keyword; its searchId field shadows the fragment's, so checks
     * that must see the newest search name SearchDialogFragment.this explicitly.
     */
    public class SearchRunnable implements Runnable {
        private String searchId;
        private String keyword;

        public SearchRunnable(String searchId, String keyword) {
            this.searchId = searchId;
            this.keyword = keyword;
        }

        /**
         * Runs on the handler's looper after the 800 ms delay; starts every selected source, whose
         * callbacks can return in any order and each append to the adapter.
         */
        @Override
        public void run() {
            // 过期的搜索结果 忽略掉
            if (!searchId.equals(SearchDialogFragment.this.searchId)){
                return;
            }

            // The adapter is cleared only when a search actually runs, so the previous results
            // stay visible during the delay.
            searchAdapter.clearData();
            searchAdapter.setKey(keyword);

            // User search is a chain: local employees first, then optional remote users, then read
            // statuses, so its state is reported at the end of that chain.
            if( searchContents.contains(SearchContent.SEARCH_USER)) {
                searchEmployees();
            }

            if (searchContents.contains(SearchContent.SEARCH_DISCUSSION)) {
                // The lambda's searchId parameter is the id the cache echoes back; results are
                // dropped unless it still equals the fragment's current id.
                DiscussionCacheManager.getInstance().searchDiscussions(searchId, keyword, (searchId, dataList) -> {
                    if (searchId.equals(SearchDialogFragment.this.searchId)) {
                        searchAdapter.addDiscussions(dataList);

                        updateResultState(SearchContent.SEARCH_DISCUSSION, dataList);
                    }
                });
            }
            if (searchContents.contains(SearchContent.SEARCH_APP)) {
                AppSearchManager.getInstance().searchApps(searchId, keyword, (searchId, dataList) -> {
                    if (searchId.equals(SearchDialogFragment.this.searchId)) {
                        searchAdapter.addApps(dataList);

                        updateResultState(SearchContent.SEARCH_APP, dataList);
                    }
                });
            }

            // Message search runs once per session; totalSearchItems collects hits across
            // sessions, so sessions A with 2 hits and B with 0 leave SEARCH_MESSAGES true.
            if (searchContents.contains(SearchContent.SEARCH_MESSAGES)) {
                List<Session> sessions = BurnMessageHelper.getAllSessions();
                List<ShowListItem> totalSearchItems = new ArrayList<>();
                // Each callback builds items tied to its own session, and the id check only
                // decides whether they reach the adapter.
                for(Session session : sessions) {
                    ChatAsyncStore.getInstance().searchMessages(mContext, searchId, keyword, session.identifier,
                            (searchId, chatPostMessageList) -> {
                                List<ShowListItem> searchMessageItems = new ArrayList<>();
                                for (ChatPostMessage chatPostMessage : chatPostMessageList) {
                                    SearchMessageItem searchMessageItem = new SearchMessageItem();
                                    searchMessageItem.session = session;
                                    searchMessageItem.content = chatPostMessage.getSearchAbleString();
                                    searchMessageItem.msgId = chatPostMessage.deliveryId;
                                    searchMessageItems.add(searchMessageItem);
                                }
                                if (searchId.equals(SearchDialogFragment.this.searchId)) {
                                    searchAdapter.addMessages(searchMessageItems);

                                    // Adds to the shared list before reporting, so the state
                                    // reflects all sessions seen so far rather than the last
                                    // callback alone.
                                    totalSearchItems.addAll(searchMessageItems);
                                    updateResultState(SearchContent.SEARCH_MESSAGES, totalSearchItems);
                                }
                            });
                }
            }

            // Bing results are collected the same way, so a later empty callback does not reset a
            // source that already had items.
            if (searchContents.contains(SearchContent.SEARCH_BING)) {
                List<Object> totalSearchItems = new ArrayList<>();
                BingAsyncStore.getInstance().loadSearchItems(mContext, searchId, keyword, ((searchId, dataList) -> {
                    if (searchId.equals(SearchDialogFragment.this.searchId)) {
                        searchAdapter.addBingItems(dataList);

                        totalSearchItems.addAll(dataList);
                        updateResultState(SearchContent.SEARCH_BING, totalSearchItems);
                    }
                }));
            }
        }

        /**
         * existenceUserIds carries employee ids from the fallback query so their read statuses are
         * requested along with the remote users; it is null after a normal local search.
         */
        public void searchRemoteUsers(@Nullable List<String> existenceUserIds) {

            // 不支持远程搜索
            if(!DomainSettingsManager.getInstance().isContactSearchRemoteEnabled()) {
                updateResultState(SearchContent.SEARCH_USER, searchAdapter.users);
                return;
            }

            // Passes the runnable's own id, which the manager echoes back to the callback for the
            // stale check below.
            ContactSyncManager.getInstance().searchUsers(searchId, keyword, 1, (searchId, dataList) -> {

                    // 结果过期 忽略
                    if (!SearchDialogFragment.this.searchId.equals(searchId)) {
                        return;
                    }

                    // Copies the users into a ShowListItem list to match the adapter's parameter
                    // type.
                    List<ShowListItem> apiSearchList = new ArrayList<>();
                    apiSearchList.addAll(dataList);

                    searchAdapter.setUsers(apiSearchList, searchAction);
                    // Passes the adapter's user list, so local employee hits count toward the
                    // result state. When remote search is off, SEARCH_USER is recorded before
                    // the early return above instead.
                    updateResultState(SearchContent.SEARCH_USER, searchAdapter.users);

                    // Runs after the adapter has the remote users, so the refresh after the status
                    // request covers them.
                    loadUserInfo(existenceUserIds, dataList);
            });
        }

        /**
         * Progress UI is turned off; success adds local employees and moves to remote search,
         * failure falls back to queryEmployees unless ErrorHandleUtil reports the error as
         * handled.
         */
        public void searchEmployees() {
            RequestOptions options = RequestOptions.create().setShowProgress(false);
            EmployeeManager.getInstance().searchEmployees(AtworkApplication.baseContext, searchId, keyword,
                    options, new EmployeeManager.EmployeeListCallback() {

                        @Override
                        public void fail(int errorCode, String errorMsg) {
                            // When handleError returns true no fallback runs, so remote search and
                            // the SEARCH_USER state update are skipped for this keyword.
                            if (!ErrorHandleUtil.handleError(errorCode, errorMsg)) {
                                retryEmployeeSearch();
                            }
                        }

                        @Override
                        public void onEmployeesLoaded(String searchId, List<Employee> employees) {
                            // Stale results are dropped before they touch the adapter, so a slow
                            // reply for an old keyword never mixes into the current list.
                            if (!SearchDialogFragment.this.searchId.equals(searchId)) {
                                return;
                            }
                            List<ShowListItem> datas = new ArrayList<>();
                            datas.addAll(employees);
                            searchAdapter.addUsers(datas, searchAction);

                            // null here because no extra ids need statuses after a normal local
                            // search.
                            searchRemoteUsers(null);
                        }

                        // Fallback query using the runnable's id; its results go the same way as a
                        // normal local search, except their ids are passed on for status loading.
                        public void retryEmployeeSearch() {
                            EmployeeManager.getInstance().queryEmployees(AtworkApplication.baseContext, SearchRunnable.this.searchId, keyword,
                                    new EmployeeManager.SimpleEmployeeListCallback() {

                                        @Override
                                        public void onEmployeesLoaded(String searchId, List<Employee> employees) {
                                            if (!SearchDialogFragment.this.searchId.equals(searchId)) {
                                                return;
                                            }
                                            List<ShowListItem> datas = new ArrayList<>();
                                            datas.addAll(employees);
                                            searchAdapter.addUsers(datas, searchAction);

                                            // Employee ids from the fallback are passed on so
                                            // loadUserInfo requests their read statuses together
                                            // with the remote users.
                                            searchRemoteUsers(Employee.toUserIdList(employees));
                                        }
                                    });
                        }
                    });
        }
    }


    /**
     * Requests read statuses for the remote users plus any extra ids, then refreshes the adapter
     * so rows can show them.
     */
    public void loadUserInfo(@Nullable List<String> existenceUserIds, List<User> dataList) {
        // Nothing is requested when the remote list is null or empty, even if existenceUserIds
        // holds ids.
        if(CollectionUtil.isEmpty(dataList)) {
            return;
        }

        // Remote user ids come first, followed by any extra ids; duplicates are not removed.
        List<String> userIdList = new ArrayList<>();
        userIdList.addAll(User.toUserIdList(dataList));

        if(!CollectionUtil.isEmpty(existenceUserIds)) {
            userIdList.addAll(existenceUserIds);
        }
        // The callback ignores its params and only redraws the list; the adapter is expected to
        // read the statuses while binding rows.
        ReadStatusManager.getInstance().requestStatuses(getActivity(), userIdList, params -> {
            searchAdapter.notifyDataSetChanged();
        });
    }
}
