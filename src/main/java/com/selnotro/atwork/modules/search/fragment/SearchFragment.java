/*
 * Runs a keyword search over several kinds of content (users, discussions, apps, chat messages,
 * Bing items) and shows the results in a tabbed pager, with one tab per entry in searchContents.
 * Text edits, the IME search action, the search label and tab changes all go through doSearch. It
 * stamps a fresh searchId and posts a SearchTask that runs 800 ms later. The task and every async
 * callback it starts act only while their id still equals searchId. Results then go through
 * publishResults into the adapter, and onResultsLoaded records a per-content state in pageStates
 * and batches adapter refreshes into one every 300 ms.
 */
package com.selnotro.atwork.modules.search.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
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
import com.selnotro.atwork.data.search.DiscussionCacheManager;
import com.selnotro.atwork.data.search.ContactSyncManager;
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
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.search.adapter.SearchPagerAdapter;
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

public class SearchFragment extends BaseFragment {

    private EditText searchInput;
    private SearchContent[] searchContents;
    private ImageView cancelButton;
    private SelectToHandleAction selectAction;
    private View resultLayout;
    private View noResultView;
    private RecyclerView welcomeList;
    /**
     * When true, dedupeList also strips the signed-in user from user results; set from the control
     * action's isFilterMe flag.
     */
    private boolean excludeSelf = false;
    private SearchWelcomeAdapter welcomeAdapter;
    private SearchPagerAdapter resultAdapter;
    private ViewPager resultPager;
    private RelativeLayout welcomeLayout;
    /**
     * Last task posted by doSearch; earlier tasks are not removed from the handler but turn into
     * no-ops because their id no longer matches searchId.
     */
    private SearchTask searchTask;
    /**
     * Guards onResultsLoaded so that at most one delayed refresh is pending at a time.
     */
    private boolean refreshScheduled = false;
    private TextView searchLabel;
    private TabLayout tabLayout;
    private SearchAction searchAction = SearchAction.DEFAULT;
    /**
     * Random UUID of the latest search; every task and callback compares its own id against this
     * to drop stale results.
     */
    private String searchId;
    private boolean searchPending;
    /**
     * Index into searchContents of the selected tab; starts at 0 and follows onPageSelected.
     */
    private int currentPage = 0;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment; used for the 800 ms debounce.
     */
    private Handler mHandler = new Handler();
    private View backButton;
    /**
     * Per-content result state: null means not known yet or a search is in flight, true means the
     * last finished search found items, false means it found none.
     */
    private Map<SearchContent, Boolean> pageStates = new HashMap<>();
    private NewSearchControlAction controlAction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        initData();
        // registerListener runs before initData fills searchContents and before initViews creates
        // the adapters, so the listeners must not be fired until this method returns.
        initViews();
    }

    /**
     * Builds the welcome chip list with a flow layout and the result pager; the tab layout takes
     * its tabs from the pager adapter, so setupWithViewPager must come after setAdapter and before
     * setupTabViews.
     */
    private void initViews() {
        welcomeAdapter = new SearchWelcomeAdapter(getActivity(), searchContents);
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);
        welcomeList.setLayoutManager(layoutManager);
        welcomeList.setAdapter(welcomeAdapter);

        resultAdapter = new SearchPagerAdapter(getActivity());
        resultAdapter.setSearchContents(searchContents);
        resultAdapter.setSearchAction(searchAction);
        resultAdapter.setSelectToHandleAction(selectAction);
        // Lets result pages close the soft keyboard, for example when the user scrolls a list.
        resultAdapter.setHideKeyboardListener(() -> KeyboardUtil.hideKeyboard(getActivity(), searchInput));

        resultPager.setAdapter(resultAdapter);
        tabLayout.setupWithViewPager(resultPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Unselected tabs use the grey color and the selected tab uses black, matching the colors
        // the tab listener sets on the custom views.
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.common_text_color_999), ContextCompat.getColor(getContext(), R.color.common_item_black));
        setupTabViews();
    }

    @Override
    protected void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.title_bar_chat_search_back);
        searchInput = (EditText) rootView.findViewById(R.id.title_bar_chat_search_key);
        cancelButton = (ImageView) rootView.findViewById(R.id.title_bar_chat_search_cancel);
        searchLabel = (TextView) rootView.findViewById(R.id.title_ba_search_label);
        welcomeList = (RecyclerView) rootView.findViewById(R.id.rv_welcome_list);
        welcomeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_welcome);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout_search);
        resultPager = (ViewPager) rootView.findViewById(R.id.vp_search_result);
        noResultView = rootView.findViewById(R.id.ll_no_result);
        resultLayout = rootView.findViewById(R.id.rl_search_result);
    }

    /**
     * Reads the optional control action from the arguments; with no arguments or no action,
     * searchContents, selectAction and the other fields keep their defaults.
     */
    private void initData() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            controlAction = bundle.getParcelable("DATA_NEW_SEARCH_CONTROL_ACTION");

            if (controlAction != null) {
                SearchContent[] contents = controlAction.getSearchContents();

                if (contents != null) {
                    // Copies into an ArrayList because Arrays.asList is fixed-size and cannot
                    // remove or add. Example: [USER, DEVICE, APP] becomes [USER, APP, ALL]; remove
                    // drops only the first DEVICE entry, and ALL is always appended as the last
                    // tab.
                    List<SearchContent> contentList = new ArrayList<>(Arrays.asList(contents));
                    contentList.remove(SearchContent.SEARCH_DEVICE);
                    contentList.add(SearchContent.SEARCH_ALL);
                    this.searchContents = contentList.toArray(new SearchContent[0]);
                }
                this.searchAction = controlAction.getSearchAction();
                this.selectAction = controlAction.getSelectToHandleAction();
                this.excludeSelf = controlAction.isFilterMe();
            }
        }

        // When the search was opened to pick something, the hosting search activity is tagged so
        // that its finish chain can close with the selection flow.
        if (this.selectAction != null && getActivity() instanceof NewSearchActivity) {
            ((NewSearchActivity) getActivity()).setFinishChainTag("TAG_HANDLE_SELECT_TO_ACTION");
        }
    }

    /**
     * Replaces each tab's default view with the adapter's custom view and re-selects the tab at
     * currentPage, which is 0 on first setup.
     */
    private void setupTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(resultAdapter.getTabView(getActivity(), i));
                if (currentPage == i) {
                    tab.select();
                }
            }
        }
    }

    private void registerListener() {
        backButton.setOnClickListener(v -> onBackPressed());
        resultPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Changing tabs starts a new search for the newly selected content with whatever
                // text is already typed.
                doSearch(searchInput.getText().toString());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without a custom view are skipped, since the color change targets the
                // tv_custom text inside it.
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.tv_custom)).setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.tv_custom)).setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color_999));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.tv_custom)).setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }
        });
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The cancel button and search label follow whether the box has text, whether or
                // not a search then runs.
                if (!StringUtils.isEmpty(s.toString())) {
                    cancelButton.setVisibility(View.VISIBLE);
                    showSearchLabel();
                } else {
                    cancelButton.setVisibility(View.GONE);
                    hideSearchLabel();
                }
                // Non-empty text only searches while typing if search-on-text-change is
                // configured; otherwise the user must press the IME search key or the label.
                if (!canSearch(s.toString())) {
                    return;
                }
                doSearch(s.toString());
            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtil.hideKeyboard(getActivity(), searchInput);
                doSearch(searchInput.getText().toString());
                return true;
            }
            return false;
        });
        searchLabel.setOnClickListener(v -> {
            KeyboardUtil.hideKeyboard(getActivity(), searchInput);
            doSearch(searchInput.getText().toString());
        });
        cancelButton.setOnClickListener(v -> {
            // Setting empty text fires afterTextChanged, whose doSearch("") invalidates any
            // pending task before resetSearch clears the pages and brings back the welcome view.
            searchInput.setText("");
            resetSearch();
        });
    }

    /**
     * Empty keys always pass, so clearing the box always reaches doSearch and cancels pending
     * work; a non-empty key passes only when search-on-text-change is enabled.
     */
    private boolean canSearch(String key) {
        if (StringUtils.isEmpty(key)) {
            return true;
        } else if (AppConfig2.INSTANCE.isSearchOnTextChange()) {
            return true;
        } else return false;
    }

    /**
     * 隐藏搜索
     */
    private void hideSearchLabel() {
        searchLabel.setVisibility(View.GONE);
    }

    /**
     * 显示搜索
     */
    private void showSearchLabel() {
        // The label only appears when the config allows a search button, so hiding it is
        // unconditional but showing it is not.
        if (AppConfig2.INSTANCE.isSearchButtonShown()) {
            searchLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean onBackPressed() {
        KeyboardUtil.hideKeyboard(getActivity(), searchInput);
        finish();
        return false;
    }

    private SearchContent currentContent() {
        // Throws if currentPage is outside searchContents, so searchContents must be set and match
        // the tab count before any search runs.
        return this.searchContents[this.currentPage];
    }

    private void doSearch(String key) {
        // A new id on every call, including empty keys, makes every earlier task and in-flight
        // callback stale.
        this.searchId = UUID.randomUUID().toString();

        searchPending = true;

        // Marks the current page as unknown before the empty-key return, so clearing the text also
        // resets that page's state.
        this.pageStates.put(currentContent(), null);
        if (StringUtils.isEmpty(key)) {
            return;
        }
        // delayed, so that only the latest search id still matches when the task runs
        this.searchTask = new SearchTask(this.searchId, key, currentContent());
        mHandler.postDelayed(this.searchTask, 800L);
    }

    private void resetSearch() {
        // Keeps the map keys but nulls their states, then drops adapter data and returns to the
        // welcome view on the first tab.
        clearPageStates();
        resultAdapter.clearData();
        welcomeLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        resultPager.setCurrentItem(0);
    }

    /**
     * Writes the deduplicated items back into the same list so that callers holding the reference
     * see the result, then optionally removes the current user.
     */
    private void dedupeList(List<ShowListItem> items) {
        List<ShowListItem> userInfos = ContactUtils.removeDuplicates(items);
        items.clear();
        items.addAll(userInfos);
        if (!excludeSelf) {
            return;
        }
        removeCurrentUsers(items);
    }

    private void removeCurrentUsers(List<ShowListItem> items) {
        // Matches are collected first and removed afterwards, since removing inside the for-each
        // loop would throw ConcurrentModificationException.
        List<ShowListItem> removeItems = new ArrayList<>();

        for (ShowListItem item : items) {
            if (User.isCurrentUser(AtworkApplication.baseContext, item.getId())) {
                removeItems.add(item);
            }
        }

        if (!CollectionUtil.isEmpty(removeItems)) {
            items.removeAll(removeItems);
        }
    }

    private void clearPageStates() {
        for (Map.Entry<SearchContent, Boolean> entry: this.pageStates.entrySet()) {
            entry.setValue(null);
        }
    }

    /**
     * Only a finished search records a state: true when items is non-empty, false otherwise. Calls
     * that arrive while a refresh is pending update pageStates and return; the single refresh 300
     * ms later shows all data published in that window, since publishResults stores results in the
     * adapter before calling here.
     */
    private <V>void onResultsLoaded(SearchContent content, List<V> items, boolean done) {
        if (done) {
            this.pageStates.put(content, !CollectionUtil.isEmpty(items));
        }

        if (this.refreshScheduled) {
            return;
        }
        this.refreshScheduled = true;

        resultPager.postDelayed(() -> {
            refreshResults();
            showResults();

            // Cleared only after the refresh ran, so the next result opens a new 300 ms window.
            refreshScheduled = false;
        }, 300L);
    }

    private void showResults() {
        noResultView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        welcomeLayout.setVisibility(View.GONE);
    }

    private void refreshResults() {
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to the user result list from the adapter those incoming users whose id is not in it
     * yet, comparing every pair. Example: local ids [a, b] and incoming [b, c] give [a, b, c].
     * Incoming items are not checked against each other, so two new items with the same id are
     * both added.
     */
    public void mergeUsers(List<ShowListItem> users) {
        List<ShowListItem> tempUsers = new ArrayList<>();
        List<ShowListItem> localUsers = resultAdapter.getSearchResults(SearchContent.SEARCH_USER);

        for (ShowListItem user: users) {
            boolean exists = false;
            for (ShowListItem localUser: localUsers) {
                if (user.getId().equals(localUser.getId())) {
                    exists = true;

                    break;
                }
            }

            if (!exists) {
                tempUsers.add(user);
            }
        }
        localUsers.addAll(tempUsers);
        // Reads the user results again from the adapter and reports them as finished for the user
        // page.
        List<ShowListItem> rs = resultAdapter.getSearchResults(SearchContent.SEARCH_USER);

        onResultsLoaded(SearchContent.SEARCH_USER, rs, true);
    }

    /**
     * Returns at once for a null or empty user list; otherwise requests read statuses for the user
     * ids plus any extra ids and refreshes the pages when the statuses arrive.
     */
    public void createDiscussion(@Nullable List<String> emailList, List<User> users) {
        if (CollectionUtil.isEmpty(users)) {
            return;
        }

        List<String> userIds = new ArrayList<>();
        userIds.addAll(User.toUserIdList(users));
        if (!CollectionUtil.isEmpty(emailList)) {
            userIds.addAll(emailList);
        }

        ReadStatusManager.getInstance().requestStatuses(getActivity(), userIds, statuses -> {
            refreshResults();
        });
    }

    /**
     * One debounced search for a keyword and a content kind; every callback it starts compares its
     * request id with the fragment's current searchId before touching the adapter.
     */
    public class SearchTask implements Runnable {
        private String requestId;
        private String keyword;
        private SearchContent contentType;

        public SearchTask(String requestId, String keyword, SearchContent contentType) {
            this.requestId = requestId;
            this.keyword = keyword;
            this.contentType = contentType;
        }

        @Override
        public void run() {
            // A newer doSearch has replaced this task's id, so it does nothing.
            if (!requestId.equals(searchId)) {
                return;
            }
            resultAdapter.setSearchContent(contentType);
            resultAdapter.setKey(keyword);

            // User search has three routes: local employees first, remote user search started with
            // no known ids, or a direct network employee search started from an empty local list
            // (0 is at most 20, so it always runs).
            if (isSearching(SearchContent.SEARCH_USER)) {
                if (AppConfig2.INSTANCE.isLocalEmployeeSearchFirst()) {
                    searchEmployees();
                } else if (DomainSettingsManager.getInstance().isRemoteUserSearchEnabled()) {
                    searchUsersRemote(new ArrayList<>());
                } else {
                    searchUsersIfFew(new ArrayList<>());
                }
            }

            if (isSearching(SearchContent.SEARCH_DISCUSSION)) {
                // Discussions and apps each report a single finished batch for this request.
                DiscussionCacheManager.getInstance().searchDiscussions(requestId, keyword, (id, items) -> {
                    if (id.equals(searchId)) {
                        publishResults(SearchContent.SEARCH_DISCUSSION, items, true);
                    }
                });
            }

            if (isSearching(SearchContent.SEARCH_APP)) {
                AppSearchManager.getInstance().searchApps(requestId, keyword, (id, items) -> {
                    if (id.equals(searchId)) {
                        publishResults(SearchContent.SEARCH_APP, items, true);
                    }
                });
            }

            if (isSearching(SearchContent.SEARCH_MESSAGES)) {
                List<Session> sessionList =  BurnMessageHelper.getSessions();
                // Shared by all per-session callbacks, so results pile up across sessions; each
                // matching callback republishes the whole list. Example: two sessions with 3 and 2
                // hits publish 3 items, then 5.
                List<SearchMessageItem> list = new ArrayList<>();

                for (Session session : sessionList) {
                    ChatAsyncStore.getInstance().loadTypedMessages(AtworkApplication.baseContext, requestId, keyword, session.identifier, (id, messages) -> {

                        // The message items are built before the id check, but stale ones are
                        // never added to the shared list.
                        List<SearchMessageItem> subList = new ArrayList<>();

                        for (ChatPostMessage msg : messages) {
                            SearchMessageItem searchMessageItem = new SearchMessageItem();
                            searchMessageItem.session = session;
                            searchMessageItem.content = msg.getSearchAbleString();
                            searchMessageItem.msgId = msg.deliveryId;
                            subList.add(searchMessageItem);
                        }

                        if (id.equals(searchId)) {
                            list.addAll(subList);

                            publishResults(SearchContent.SEARCH_MESSAGES, list, true);
                        }
                    });
                }
            }

            if (isSearching(SearchContent.SEARCH_BING)) {
                // Collects the Bing items for this request before they are published as finished.
                List<ShowListItem> rs = new ArrayList<>();
                BingAsyncStore.getInstance().loadSearchItems(AtworkApplication.baseContext, requestId, keyword, (id, items) -> {
                    if (id.equals(searchId)) {
                        rs.addAll(items);
                        publishResults(SearchContent.SEARCH_BING, rs, true);
                    }
                });
            }
        }

        /**
         * Does nothing unless remote user search is enabled for the domain. On a current response
         * it merges the users into the user page, runs the network employee search when the merged
         * list is still small, and passes the users and ids to createDiscussion.
         */
        public void searchUsersRemote(@Nullable List<String> emailList) {
            if (!DomainSettingsManager.getInstance().isRemoteUserSearchEnabled()) {
                return;
            }

            ContactSyncManager.getInstance().searchUsers(requestId, keyword, 1, (id, users) -> {
                if (!id.equals(searchId)) {
                    return;
                }
                List<ShowListItem> rs = new ArrayList<>();
                rs.addAll(users);
                mergeUsers(rs);
                // Reads the merged list back from the adapter so that the size check counts local
                // and remote users together.
                List<ShowListItem> mergedItems = resultAdapter.getSearchResults(SearchContent.SEARCH_USER);

                searchUsersIfFew(mergedItems);

                createDiscussion(emailList, users);
            });
        }

        /**
         * Runs the employee search with no progress dialog, enabled only when remote employee
         * search is configured. On success it puts the given local items first, adds the network
         * employees, deduplicates and publishes the user page as finished.
         */
        public void searchUsersNetwork(List<ShowListItem> localItems) {
            RequestOptions options = RequestOptions.create().setShowProgress(false).setEnabled(AppConfig2.INSTANCE.isRemoteEmployeeSearchEnabled());
            EmployeeManager.getInstance().searchEmployees(AtworkApplication.baseContext, requestId, keyword, options, new EmployeeManager.EmployeeListCallback() {
                @Override
                public void onEmployeesLoaded(String requestId, List<Employee> employees) {
                    // This callback parameter hides the task's requestId field, so the check uses
                    // the id the response carries.
                    if (!requestId.equals(searchId)) {
                        return;
                    }
                    List<ShowListItem> rs = new ArrayList<>();
                    rs.addAll(localItems);
                    rs.addAll(employees);
                    dedupeList(rs);
                    publishResults(SearchContent.SEARCH_USER, rs, true);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Errors that ErrorHandleUtil handles stop here; otherwise a network toast
                    // shows only when there are no local results to fall back on.
                    if (ErrorHandleUtil.handleError(errorCode, errorMsg)) {
                        return;
                    }
                    if (CollectionUtil.isEmpty(localItems)) {
                        toast(R.string.network_not_avaluable);
                    }
                }
            });
        }

        /**
         * Queries employees, then publishes them at once. The page is marked finished only when
         * remote user search is off, because otherwise a remote merge follows; that merge receives
         * the employee ids.
         */
        public void searchEmployees() {
            EmployeeManager.getInstance().queryEmployees(AtworkApplication.baseContext, requestId, keyword, new EmployeeManager.SimpleEmployeeListCallback() {
                @Override
                public void onEmployeesLoaded(String requestId, List<Employee> employees) {
                    if (!requestId.equals(searchId)) {
                        return;
                    }
                    List<ShowListItem> rs = new ArrayList<>();
                    rs.addAll(employees);
                    dedupeList(rs);
                    // The done flag is the inverse of the remote setting, so when remote search is
                    // on the user page state stays null until mergeUsers reports.
                    publishResults(SearchContent.SEARCH_USER, rs, !DomainSettingsManager.getInstance().isRemoteUserSearchEnabled());

                    if (!DomainSettingsManager.getInstance().isRemoteUserSearchEnabled()) {
                        searchUsersIfFew(rs);
                    } else {
                        searchUsersRemote(Employee.toUserIdList(employees));
                    }
                }
            });
        }

        public boolean isSearching(SearchContent target) {
            // A SEARCH_ALL task matches every target, so it starts every kind of search at once.
            return target == contentType || SearchContent.SEARCH_ALL == contentType;
        }

        /**
         * The adapter is updated first so that the delayed refresh in onResultsLoaded shows these
         * items.
         */
        public void publishResults(SearchContent content, List<? extends ShowListItem> items, boolean done) {
            resultAdapter.setSearchResults(content, items);
            onResultsLoaded(content, items, done);
        }

        private void searchUsersIfFew(List<ShowListItem> localUsers) {
            // The network search runs for 20 or fewer local results and is skipped from 21 upward,
            // leaving a larger local list as the final user result.
            if (localUsers.size() <= 20) {
                searchUsersNetwork(localUsers);
            }
        }
    }
}
