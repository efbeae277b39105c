/*
 * Runs a debounced, multi-source search screen: typed or submitted keys create a fresh search id
 * and, unless empty, post a SearchTask that fans out to user, discussion, app, message, web and
 * device-file searches. Each asynchronous callback compares its id against currentSearchId, so
 * results of superseded searches are dropped. Results go to the pager adapter through
 * onResultsReceived, and updateResults batches redraws and chooses between the welcome, no-result
 * and result layouts from the per-content states in resultStates. User results are built in
 * stages: local employees, remote users, then a further employee search, merged by id.
 */
package com.selnotro.atwork.modules.search.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.data.cache.DiscussionCacheManager;
import com.selnotro.atwork.manager.ContactSyncManager;
import com.selnotro.atwork.component.recyclerview.layoutManager.FlowLayoutManager;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ContactUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.ReadStatusManager;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.model.RequestOptions;
import com.selnotro.atwork.modules.app.manager.AppSearchManager;
import com.selnotro.atwork.modules.chat.async.BingAsyncStore;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.send.BurnMessageHelper;
import com.selnotro.atwork.modules.file.manager.FileManager;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.search.adapter.SearchResultPagerAdapter;
import com.selnotro.atwork.modules.search.adapter.SearchWelcomeAdapter;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.model.NewSearchControlAction;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SearchFragment2 extends BaseFragment {
    private View backButton;
    private ImageView cancelButton;
    private TextView searchLabel;
    private RecyclerView welcomeList;
    private RelativeLayout welcomeLayout;
    private EditText keyInput;
    private TabLayout tabLayout;
    private ViewPager resultPager;
    private View noResultView;
    private View resultLayout;
    private NewSearchControlAction controlAction;
    /**
     * Last task posted by performSearch; earlier tasks stay queued but return early once their id
     * no longer matches currentSearchId.
     */
    private SearchTask pendingTask;
    /**
     * Content types to search, from the control action; used for the welcome list, the result tabs
     * and the isContentSearched checks in SearchTask.run.
     */
    private SearchContent[] searchContents;
    private SearchAction searchAction = SearchAction.DEFAULT;
    private SelectToHandleAction selectAction;
    /**
     * When true, dedupeAndFilter also removes the logged-in user from user results.
     */
    private boolean needsUserFilter = false;
    private SearchWelcomeAdapter welcomeAdapter;
    private SearchResultPagerAdapter resultAdapter;
    /**
     * Index of the selected result page, kept by the pager listener and used by setupTabs to
     * select the matching tab.
     */
    private int currentPage = 0;
    /**
     * Handler created on the thread that builds the fragment; it delays SearchTask runs by 800 ms
     * so rapid typing posts several tasks but only the newest id does any work.
     */
    private Handler mHandler = new Handler();
    /**
     * Id of the newest search; every task and callback compares its own id against this to decide
     * whether its data is still wanted.
     */
    private String currentSearchId;
    private boolean hasPendingSearch;

    /*
     * to save whether result of search type has result.
     */
    private Map<SearchContent, Boolean> resultStates = new HashMap<>();
    /**
     * True while a 300 ms redraw is already scheduled, so later results within that window only
     * update resultStates and the adapter, and share the one redraw.
     */
    private boolean updatePending = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_new, container, false);
    }

    /**
     * Listeners are wired first, then arguments are read, then views are set up, since setupViews
     * needs searchContents, searchAction and selectAction from initData; all three expect the
     * fields bound in bindViews.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        initData();
        setupViews();
    }

    /**
     * Builds the welcome chips and the tabbed result pager from the same searchContents array, so
     * both show the same content types in the same order.
     */
    private void setupViews() {
        welcomeAdapter = new SearchWelcomeAdapter(getActivity(), searchContents);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        flowLayoutManager.setAutoMeasureEnabled(true);
        welcomeList.setLayoutManager(flowLayoutManager);
        welcomeList.setAdapter(welcomeAdapter);

        resultAdapter = new SearchResultPagerAdapter(getActivity());
        resultAdapter.initTabs(searchContents);
        resultAdapter.setSearchAction(searchAction);
        resultAdapter.setSelectToHandleAction(selectAction);
        // The adapter calls this listener to hide the soft keyboard.
        resultAdapter.setSearchListener(() -> KeyboardUtil.hideKeyboard(getActivity(), keyInput));
        resultPager.setAdapter(resultAdapter);
        // Creates one tab per adapter page; setupTabs then replaces each tab's default view with
        // the adapter's custom view.
        tabLayout.setupWithViewPager(resultPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.common_text_color_999), ContextCompat.getColor(getContext(), R.color.common_item_black));
        setupTabs();
    }

    @Override
    protected void bindViews(View view) {
        backButton = view.findViewById(R.id.title_bar_chat_search_back);
        keyInput = (EditText) view.findViewById(R.id.title_bar_chat_search_key);
        cancelButton = (ImageView) view.findViewById(R.id.title_bar_chat_search_cancel);
        searchLabel = (TextView) view.findViewById(R.id.title_ba_search_label);
        welcomeList = (RecyclerView) view.findViewById(R.id.rv_welcome_list);
        welcomeLayout = (RelativeLayout) view.findViewById(R.id.rl_search_welcome);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout_search);
        resultPager = (ViewPager) view.findViewById(R.id.vp_search_result);
        noResultView = view.findViewById(R.id.ll_no_result);
        resultLayout = view.findViewById(R.id.rl_search_result);
    }

    /**
     * Reads the parcelable control action from the arguments; if the arguments or the action are
     * absent, the fields keep their defaults (DEFAULT action, no select action, no user filter)
     * and searchContents stays null.
     */
    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            controlAction = (NewSearchControlAction) args.getParcelable("DATA_NEW_SEARCH_CONTROL_ACTION");
            if (controlAction != null) {
                searchContents = controlAction.getSearchContents();
                searchAction = controlAction.getSearchAction();
                selectAction = controlAction.getSelectToHandleAction();
                needsUserFilter = controlAction.isFilterUsers();
            }
        }
        // With a select action, the hosting NewSearchActivity is given a finish-chain tag; other
        // host activities are left unchanged.
        if (selectAction != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof NewSearchActivity) {
                ((NewSearchActivity) activity).setFinishChainTag("TAG_HANDLE_SELECT_TO_ACTION");
            }
        }
    }

    /**
     * Gives each tab the adapter's custom view for that index and selects the tab whose index
     * equals currentPage, which is 0 on first setup.
     */
    private void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = resultAdapter.createTabView(getActivity(), i);
                tab.setCustomView(tabView);
                if (currentPage == i) {
                    tab.select();
                }
            }
        }
    }

    /**
     * The tab listener below expects each custom tab view to contain a TextView with id tv_custom;
     * selected and reselected tabs turn black, unselected tabs turn grey.
     */
    private void registerListener() {
        backButton.setOnClickListener(v -> onBackPressed());
        resultPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView txt = tab.getCustomView().findViewById(R.id.tv_custom);
                    txt.setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView txt = tab.getCustomView().findViewById(R.id.tv_custom);
                    txt.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color_999));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView txt = tab.getCustomView().findViewById(R.id.tv_custom);
                    txt.setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }
        });
        // After every edit, the cancel icon and search label follow whether text is present, and a
        // search runs only if isSearchAllowed accepts the text.
        keyInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                if (!StringUtils.isEmpty(s.toString())) {
                    cancelButton.setVisibility(View.VISIBLE);
                    showSearchLabel();
                } else {
                    cancelButton.setVisibility(View.GONE);
                    hideSearchLabel();
                }

                // With search-while-typing off, non-empty text does not search here; the keyboard
                // search action or the search label then starts it.
                if (!isSearchAllowed(s.toString())) {
                    return;
                }

                performSearch(s.toString());
            }
        });
        // Returns true only for the search action so the editor treats it as handled; other
        // actions fall through to default handling.
        keyInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtil.hideKeyboard(getActivity(), keyInput);
                performSearch(keyInput.getText().toString());
                return true;
            }
            return false;
        });
        searchLabel.setOnClickListener(v -> {
            KeyboardUtil.hideKeyboard(getActivity(), keyInput);
            performSearch(keyInput.getText().toString());
        });
        // Clearing the text also fires the text watcher, which for empty text calls performSearch
        // and resets; resetResults is then called once more directly.
        cancelButton.setOnClickListener(v -> {
            keyInput.setText("");
            resetResults();
        });
    }


    /**
     * Empty text is always allowed so that clearing the field leads performSearch to reset the
     * screen; e.g. "" returns true, "abc" returns true only when search-while-typing is enabled.
     */
    private boolean isSearchAllowed(String content) {
        if (StringUtils.isEmpty(content)) {
            return true;
        }
        if (AppConfig2.settings.isSearchWhileTyping()) {
            return true;
        }
        return false;
    }

    private void hideSearchLabel() {
        searchLabel.setVisibility(View.GONE);
    }

    /**
     * The label is shown only when the show-search-button setting is on; hideSearchLabel hides it
     * regardless of that setting.
     */
    private void showSearchLabel() {
        if (AppConfig2.settings.isShowSearchButton()) {
            searchLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean onBackPressed() {
        KeyboardUtil.hideKeyboard(getActivity(), keyInput);
        finish();
        return false;
    }

    /**
     * Each call first makes a new id, which invalidates any queued task and any pending callback
     * of earlier searches, then sets every known result state to null.
     */
    private void performSearch(String key) {
        currentSearchId = UUID.randomUUID().toString();
        hasPendingSearch = true;
        clearResultStates();
        // Empty key: the welcome layout returns at once and no task is posted; since the id has
        // already changed, late results of the previous key are dropped.
        if (StringUtils.isEmpty(key)) {
            resetResults();
            return;
        }
        pendingTask = new SearchTask(currentSearchId, key);
        // Debounce: typing "a", "ab", "abc" within 800 ms posts three tasks, but only the one
        // holding the last id passes the check in run.
        mHandler.postDelayed(pendingTask, 800);
    }

    /**
     * Shows the welcome layout, hides both result views, empties the adapter and moves the pager
     * to the first page.
     */
    private void resetResults() {
        resultAdapter.clearData();
        welcomeLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        resultPager.setCurrentItem(0);
    }

    /**
     * Works in place: the list is cleared and refilled with the de-duplicated items, so the
     * caller's list reference keeps the result that is later handed to onResultsReceived.
     */
    private void dedupeAndFilter(List<ShowListItem> resultList) {
        List<ShowListItem> deduped = ContactUtils.removeDuplicates(resultList);
        resultList.clear();
        resultList.addAll(deduped);
        if (!needsUserFilter) {
            return;
        }
        removeDisallowedItems(resultList);
    }

    /**
     * Collects matches first and removes them after the loop, as removing inside the for-each
     * would break iteration.
     */
    private void removeDisallowedItems(List<ShowListItem> result) {
        List<ShowListItem> disallowedItems = new ArrayList<>();
        for (ShowListItem item : result) {
            if (User.isLoginUser(AtworkApplication.baseContext, item.getId())) {
                disallowedItems.add(item);
            }
        }
        if (!CollectionUtil.isEmpty(disallowedItems)) {
            result.removeAll(disallowedItems);
        }
    }

    /**
     * Values are set to null rather than the map being cleared, so each content type already seen
     * stays in the map as pending.
     */
    private void clearResultStates() {
        for (Map.Entry<SearchContent, Boolean> resultState : resultStates.entrySet()) {
            resultState.setValue(null);
        }
    }

    /**
     * A null state counts as pending, so the screen does not claim no results while any source is
     * awaited; e.g. {USER=false, APP=null} gives false and {USER=false, APP=false} gives true; an
     * empty map also gives true.
     */
    private boolean allResultsEmpty() {
        for (Boolean hasResult : resultStates.values()) {
            if (hasResult == null || true == hasResult) {
                return false;
            }
        }
        return true;
    }

    public boolean isContentSearched(SearchContent searchContent) {
        return Arrays.asList(searchContents).contains(searchContent);
    }

    /**
     * Every source's results go through here: the adapter stores the list for its content type,
     * then the states and the delayed redraw are updated.
     */
    public void onResultsReceived(SearchContent searchContent, List<? extends ShowListItem> list, boolean refreshNow) {
        resultAdapter.setResults(searchContent, list);
        updateResults(searchContent, list, refreshNow);
    }

    /**
     * resultStates is changed only when refreshNow is true; with false, the adapter still holds
     * the data, but the state stays null and counts as pending.
     */
    private <V> void updateResults(SearchContent searchContent, List<V> resultList, boolean refreshNow) {
        if (refreshNow) {
            resultStates.put(searchContent, !CollectionUtil.isEmpty(resultList));
        }
        if (updatePending) {
            return;
        }
        updatePending = true;
        // Redraws after 300 ms on the pager's message queue; notifyResultChanged runs before the
        // visibility check, and the flag is reset last so results arriving during the wait need no
        // second post.
        resultPager.postDelayed(() -> {
            notifyResultChanged();
            refreshResultVisibility();
            updatePending = false;
        }, 300);
    }

    private void refreshResultVisibility() {
        if (allResultsEmpty()) {
            noResultView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            welcomeLayout.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            welcomeLayout.setVisibility(View.GONE);
        }
    }

    private void notifyResultChanged() {
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Appends only items whose id is not already among the adapter's user results; e.g. stored ids
     * {1,2} and incoming {2,3} add only 3. The list is compared item by item, so the cost grows
     * with the product of both sizes.
     */
    public void mergeUserResults(List<ShowListItem> resultList) {
        List<ShowListItem> toAppendList = new ArrayList<>();
        List<ShowListItem> userResult = resultAdapter.getResults(SearchContent.SEARCH_USER);
        for (ShowListItem localUser : resultList) {
            boolean contains = false;
            for (ShowListItem resultUser : userResult) {
                if (localUser.getId().equals(resultUser.getId())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                toAppendList.add(localUser);
            }
        }
        // Adds to the list returned by getResults, then reads getResults again to record the user
        // state and schedule a redraw with refreshNow true.
        userResult.addAll(toAppendList);
        updateResults(SearchContent.SEARCH_USER, resultAdapter.getResults(SearchContent.SEARCH_USER), true);
    }

    /**
     * Does nothing when users is empty; otherwise requests statuses for those users' ids plus any
     * given result ids, and redraws the results when the statuses arrive.
     */
    public void loadUserAvatars(@Nullable List<String> resultUserIds, List<User> users) {
        if (!CollectionUtil.isEmpty(users)) {
            List<String> userIds = new ArrayList<>();
            userIds.addAll(User.toUserIdList(users));
            if (!CollectionUtil.isEmpty(resultUserIds)) {
                userIds.addAll(resultUserIds);
            }
            ReadStatusManager.getInstance().requestStatuses(getActivity(), userIds, loadedUserIds -> notifyResultChanged());
        }
    }

    /**
     * Holds the id and keyword of one search; all methods below pass the same id to the search
     * services so callbacks can be matched against currentSearchId.
     */
    public class SearchTask implements Runnable {
        private String searchId;
        private String keyword;

        public SearchTask(String searchId, String key) {
            super();
            this.searchId = searchId;
            this.keyword = key;
        }

        /**
         * Each enabled content type starts its own asynchronous search; content types not in
         * searchContents are skipped and keep no state for this search.
         */
        @Override
        public void run() {
            if (!searchId.equals(currentSearchId)) {
                return;
            }
            // Clears old results before the new key is set, so data from the previous keyword is
            // not shown under the new tabs.
            resultAdapter.clearData();
            resultAdapter.setKey(keyword);
            // User search picks one of three paths: local employees first, remote users first, or
            // straight to the employee search via showUserResults with an empty local list.
            if (isContentSearched(SearchContent.SEARCH_USER)) {
                if (AppConfig2.settings.isSearchEmployeeFirst()) {
                    searchAllEmployees();
                } else if (DomainSettingsManager.getInstance().isContactSearchRemoteEnabled()) {
                    searchRemoteUsers(new ArrayList<>());
                } else {
                    showUserResults(new ArrayList<>());
                }
            }
            if (isContentSearched(SearchContent.SEARCH_DISCUSSION)) {
                DiscussionCacheManager.getInstance().searchDiscussions(searchId, keyword, (callbackId, discussionResult) -> {
                    if (callbackId.equals(currentSearchId)) {
                        onResultsReceived(SearchContent.SEARCH_DISCUSSION, discussionResult, true);
                    }
                });
            }
            if (isContentSearched(SearchContent.SEARCH_APP)) {
                AppSearchManager.getInstance().searchApps(searchId, keyword, (callbackId, appResult) -> {
                    if (callbackId.equals(currentSearchId)) {
                        onResultsReceived(SearchContent.SEARCH_APP, appResult, true);
                    }
                });
            }
            // One message search is started per session; every matching callback adds to the
            // shared resultList and republishes the whole growing list, so the message tab fills
            // in session by session.
            if (isContentSearched(SearchContent.SEARCH_MESSAGES)) {
                List<Session> sessionList = BurnMessageHelper.getAllSessions();
                // Shared by all session callbacks of this task, so it gathers results across
                // sessions until a newer search replaces the task.
                final List<ShowListItem> resultList = new ArrayList<>();
                for (final Session session : sessionList) {
                    ChatAsyncStore.getInstance().searchMessages(AtworkApplication.baseContext, searchId, keyword, session.identifier, (callbackId, postMessages) -> {
                        List<ShowListItem> items = new ArrayList<>();

                        for (ChatPostMessage postMessage : postMessages) {
                            SearchMessageItem searchMessageItem = new SearchMessageItem();
                            searchMessageItem.session = session;
                            searchMessageItem.content = postMessage.getSearchAbleString();
                            searchMessageItem.msgId = postMessage.deliveryId;
                            items.add(searchMessageItem);
                        }
                        // Items are built before the id check, but only callbacks for the current
                        // search add them to the list.
                        if (callbackId.equals(currentSearchId)) {
                            resultList.addAll(items);
                            onResultsReceived(SearchContent.SEARCH_MESSAGES, resultList, true);
                        }
                    });
                }
            }
            if (isContentSearched(SearchContent.SEARCH_BING)) {
                final List<ShowListItem> bingResult = new ArrayList<>();
                BingAsyncStore.getInstance().loadSearchItems(AtworkApplication.baseContext, searchId, keyword, (BingAsyncStore.SearchCallback) (callbackId, beans) -> {
                    if (callbackId.equals(currentSearchId)) {
                        bingResult.addAll(beans);
                        onResultsReceived(SearchContent.SEARCH_BING, bingResult, true);
                    }
                });
            }
            if (isContentSearched(SearchContent.SEARCH_DEVICE)) {
                // Files come back one per callback; each accepted file is appended and the whole
                // list is republished.
                final List<ShowListItem> deviceResult = new ArrayList<>();
                FileManager.instance.searchFiles(searchId, keyword, (callbackId, file) -> {
                    // A null file is ignored. Each non-null file is added to the files found so far.
                    if (file == null) {
                        return;
                    }
                    if (callbackId.equals(currentSearchId)) {
                        deviceResult.add(file);
                        onResultsReceived(SearchContent.SEARCH_DEVICE, deviceResult, true);
                    }
                });
            }
        }

        /**
         * Stops when remote contact search is disabled, so no remote users are merged and
         * showUserResults is not reached from here.
         */
        public void searchRemoteUsers(@Nullable List<String> resultUserIds) {
            if (!DomainSettingsManager.getInstance().isContactSearchRemoteEnabled()) {
                return;
            }
            // Remote users are merged into the stored user results by id, then the full merged
            // list goes to showUserResults, and statuses are requested for the remote users plus
            // the given ids.
            ContactSyncManager.getInstance().searchUsers(searchId, keyword, 1, (callbackId, searchUsers) -> {
                if (!callbackId.equals(currentSearchId)) {
                    return;
                }
                List<ShowListItem> toAddItems = new ArrayList<>();
                toAddItems.addAll(searchUsers);
                mergeUserResults(toAddItems);
                showUserResults(resultAdapter.getResults(SearchContent.SEARCH_USER));
                loadUserAvatars(resultUserIds, searchUsers);
            });
        }

        /**
         * Runs the employee search with the remote part turned on or off by the
         * employee-remote-search setting; on success the local users and returned employees are
         * combined, de-duplicated and, if needed, filtered.
         */
        public void searchEmployees(final List<ShowListItem> localUsers) {
            RequestOptions options = RequestOptions.create()
                    .setShowProgress(false)
                    .setEnabled(AppConfig2.settings.isEmployeeRemoteSearch());
            EmployeeManager.getInstance().searchEmployees(AtworkApplication.baseContext, searchId, keyword, options, new EmployeeManager.EmployeeListCallback() {
                @Override
                public void fail(int errorCode, String errorMsg) {
                    // Errors not handled by ErrorHandleUtil show a network toast only when there
                    // are no local users to show; with some local users the failure is silent.
                    if (!ErrorHandleUtil.handleError(errorCode, errorMsg)) {
                        if (CollectionUtil.isEmpty(localUsers)) {
                            toast(R.string.network_not_avaluable);
                        }
                    }
                }

                @Override
                public void onEmployeesLoaded(String searchId, List<Employee> employees) {
                    if (!searchId.equals(currentSearchId)) {
                        return;
                    }
                    List<ShowListItem> resultList = new ArrayList<>();
                    resultList.addAll(localUsers);
                    resultList.addAll(employees);
                    // Feeds the fragment's state directly; e.g. two local users and three
                    // employees with one shared id give four items, or three if one of them is the
                    // logged-in user and filtering is on.
                    dedupeAndFilter(resultList);
                    onResultsReceived(SearchContent.SEARCH_USER, resultList, true);
                }
            });
        }

        /**
         * Employee-first path: the local employee query is published; when remote contact search
         * is off it then goes to showUserResults, otherwise to searchRemoteUsers with the found
         * employees' user ids.
         */
        public void searchAllEmployees() {
            EmployeeManager.getInstance().queryEmployees(AtworkApplication.baseContext, searchId, keyword, new EmployeeManager.SimpleEmployeeListCallback() {
                @Override
                public void onEmployeesLoaded(String searchId, List<Employee> employees) {
                    if (!searchId.equals(currentSearchId)) {
                        return;
                    }
                    List<ShowListItem> resultList = new ArrayList<>();
                    resultList.addAll(employees);
                    dedupeAndFilter(resultList);
                    // With remote search on, refreshNow is false, so the user state stays pending
                    // until the merged remote results arrive with refreshNow true.
                    onResultsReceived(SearchContent.SEARCH_USER, resultList, !DomainSettingsManager.getInstance().isContactSearchRemoteEnabled());
                    if (!DomainSettingsManager.getInstance().isContactSearchRemoteEnabled()) {
                        showUserResults(resultList);
                    } else {
                        searchRemoteUsers(Employee.toUserIdList(employees));
                    }
                }
            });
        }

        // employees are only searched when there are at most 20 users so far
        private void showUserResults(List<ShowListItem> localUsers) {
            // A list of 21 or more stops the chain here, leaving whatever is already published;
            // with 20 or fewer, e.g. 3, the employee search runs with those 3 as local users.
            if (localUsers.size() > 20) {
                return;
            }
            searchEmployees(localUsers);
        }
    }
}
