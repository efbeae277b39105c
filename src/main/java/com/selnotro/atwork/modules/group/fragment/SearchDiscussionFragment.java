/*
 * Runs a discussion search screen where the user types a keyword, sees matching discussions and
 * toggles their selection. Each text change goes to startSearch, which issues a fresh random token
 * and posts a SearchTask after 800 ms. The task runs only if its token is still current, then
 * calls the discussion search service, whose callback checks the token again before marking
 * selected results, refreshing the adapter and switching between the result list and the no-result
 * layout. The token and selectedDiscussionIds are shared between the listeners and the task. The
 * ids are seeded from the fragment arguments and then updated on every toggle.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.group.adaptar.DiscussionAdapter;
import com.selnotro.atwork.modules.group.helper.DiscussionSelectHelper;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class SearchDiscussionFragment extends BaseFragment {

    private EditText searchEditText;
    private ImageView clearSearchIv;
    private View backView;
    private RelativeLayout searchResultRl;
    private RecyclerView recyclerView;
    private LinearLayout noResultLayout;
    private Handler mHandler = new Handler();
    /**
     * Ids of every discussion currently selected, including ones passed in from the caller; search
     * results whose id is in this set are shown as selected.
     */
    private Set<String> selectedDiscussionIds = new HashSet<>();
    private DiscussionSelectControlAction selectControlAction;
    private SelectToHandleAction selectToHandleAction;
    /**
     * Stays 0 when no control action is passed. Without a select handler, (size + 1) > 0 then
     * blocks every new selection.
     */
    private int selectMax;
    private DiscussionAdapter discussionAdapter;
    /**
     * Id of the newest search; a task or service callback whose token differs from it is ignored,
     * and null ignores all of them.
     */
    private String currentSearchToken;
    private SearchTask searchTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_discussion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before registerListener, which calls setSelectListener on it.
        initResultList();
        registerListener();
        initData();
        setSearchHint();
    }

    private void initData() {
        if (getArguments() != null) {
            // The control action carries the earlier selection, an optional select handler and the
            // maximum count.
            this.selectControlAction = (DiscussionSelectControlAction) getArguments().getParcelable("DATA_DISCUSSION_SELECT_CONTROL_ACTION");
            if (selectControlAction != null) {
                List<String> previousSelectIds = selectControlAction.getSelectedDiscussionIds();
                if (previousSelectIds != null) {
                    selectedDiscussionIds.addAll(previousSelectIds);
                }
                selectToHandleAction = selectControlAction.getSelectToHandleAction();
                selectMax = selectControlAction.getMax();
            }
        }
    }

    private void initResultList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        discussionAdapter = new DiscussionAdapter(getActivity());
        recyclerView.setAdapter(discussionAdapter);
    }

    @Override
    protected void bindViews(View view) {
        backView = view.findViewById(R.id.title_bar_chat_search_back);
        searchEditText = (EditText) view.findViewById(R.id.title_bar_chat_search_key);
        clearSearchIv = (ImageView) view.findViewById(R.id.title_bar_chat_search_cancel);
        searchResultRl = (RelativeLayout) view.findViewById(R.id.rl_search_result);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_result);
        noResultLayout = (LinearLayout) view.findViewById(R.id.ll_no_result);
    }
    private void setSearchHint() {
        searchEditText.setHint(R.string.search_discussion);
    }
    private void registerListener() {
        backView.setOnClickListener(v -> onBackPressed());

        clearSearchIv.setOnClickListener(v -> {
            searchEditText.setText("");
            clearSearchResults();
        });

        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isEmpty(s.toString())) {
                    clearSearchIv.setVisibility(View.VISIBLE);
                } else {
                    clearSearchIv.setVisibility(View.GONE);
                }
                // Every edit searches, including clearing the text, which goes through the empty
                // branch in startSearch.
                startSearch(s.toString());
            }
        });

        // The callback's parameter is a Discussion. The limit is checked only when selecting, so
        // deselecting is always allowed.
        discussionAdapter.setSelectListener(user -> {
            if (!user.isSelect() && checkSelectLimit(user)){
                return;
            }

            user.select(!user.isSelect());
            if (user.isSelect()) {
                selectedDiscussionIds.add(user.getId());
                toast(R.string.add_successfully);
            } else {
                selectedDiscussionIds.remove(user.getId());
            }
            discussionAdapter.notifyDataSetChanged();
            // Passes the change to the activity's static hook so the selection there stays in step
            // with this fragment.
            SelectDiscussionListActivity.onDiscussionSelectChanged(user);
        });

        recyclerView.setOnTouchListener((v, event) -> {
            KeyboardUtil.hideKeyboard(getActivity(), searchEditText);
            // Returning false hides the keyboard but still lets the list handle the touch and
            // scroll.
            return false;
        });
    }

    private void clearSearchResults() {
        discussionAdapter.clearData();
        // An empty result keeps the result area visible and hides the no-result layout, so cleared
        // text never shows no results.
        searchResultRl.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.GONE);
    }

    private void startSearch(String searchKey) {
        // A new token is made before the empty check, so clearing the text also voids any pending
        // task. Typing "ab" and deleting it within 800 ms leaves the "ab" task to be skipped.
        currentSearchToken = UUID.randomUUID().toString();
        if (StringUtils.isEmpty(searchKey)) {
            clearSearchResults();
            return;
        }
        // delay the search so that fast typing only searches the latest keyword
        searchTask = new SearchTask(currentSearchToken, searchKey);
        // Typing "a", "ab" and "abc" quickly posts three tasks, but only the "abc" task still
        // holds the current token when it runs.
        mHandler.postDelayed(searchTask, 800);
    }
    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    public void onDestroyView() {
        // Drops posted tasks; nulling the token also makes a service callback that arrives later
        // match nothing.
        mHandler.removeCallbacksAndMessages(null);
        currentSearchToken = null;
        super.onDestroyView();
    }

    /**
     * Returns true when a new selection must be refused. A select handler, if present, decides
     * alone. Otherwise the count rule applies: with selectMax 9 and 9 ids selected, 10 > 9 blocks
     * the selection and shows the control action's max tip.
     */
    private boolean checkSelectLimit(Discussion discussion) {
        boolean isOverLimit;
        if (hasSelectHandler()) {
            isOverLimit = DiscussionSelectHelper.INSTANCE.isSelectForbidden(selectToHandleAction, discussion);
        } else {
            isOverLimit = (selectedDiscussionIds.size() + 1) > selectMax;
            if (isOverLimit && selectControlAction != null) {
                com.selnotro.atwork.utils.ToastUtil.showToast(selectControlAction.getMaxTip());
            }
        }

        return isOverLimit;
    }

    private boolean hasSelectHandler() {
        return selectToHandleAction != null;
    }

    public class SearchTask implements Runnable {
        private String requestId;
        private String keyword;

        public SearchTask(String token, String searchKey) {
            this.requestId = token;
            this.keyword = searchKey;
        }

        @Override
        public void run() {
            // skip searches that were replaced by a newer keyword
            if (requestId.equals(currentSearchToken)) {
                // Old results are cleared before the request so stale rows don't stay visible
                // while waiting.
                discussionAdapter.clearData();
                DiscussionAsyncNetService.getInstance().searchDiscussions(requestId, keyword, (token, discussions) -> {
                    // Checked again because the reply can arrive after a newer keyword has
                    // replaced this search.
                    if (token.equals(currentSearchToken)) {
                        markSelected(discussions);
                        updateAdapterList(discussions);
                        updateEmptyState(discussions);
                    }
                });
            }

        }

        /**
         * Only sets the flag for ids in the set; results whose id is absent keep whatever flag
         * they came with.
         */
        public void markSelected(List<Discussion> discussions) {
            for (Discussion discussion : discussions) {
                if (selectedDiscussionIds.contains(discussion.getId())) {
                    discussion.select(true);
                }
            }
        }

        public void updateAdapterList(List<Discussion> discussions) {
            discussionAdapter.refreshData(discussions);
        }

        private void updateEmptyState(List<Discussion> discussions) {
            // An empty result shows the no-result layout in place of the result area.
            if (CollectionUtil.isEmpty(discussions)) {
                noResultLayout.setVisibility(View.VISIBLE);
                searchResultRl.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.GONE);
                searchResultRl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Callback contract that is handed one Discussion.
     */
    public interface SelectListener {
        void onDiscussionSelected(Discussion discussion);
    }
}
