package com.selnotro.atwork.modules.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.search.listener.SearchRefreshListener;
import com.selnotro.atwork.modules.search.util.SearchItemHandler;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Pager of search results. Page 0 is always the SEARCH_ALL page, followed by one page per category
 * passed to initTabs. contentTabs fixes page order, and resultsByContent holds each category's
 * result list.
 */
public class SearchResultPagerAdapter extends PagerAdapter {

    private Context mContext;
    protected LinkedHashMap<SearchContent, List<ShowListItem>> resultsByContent = new LinkedHashMap<>();
    protected List<SearchContent> contentTabs = new ArrayList<>();
    private String searchKey;
    private SearchRefreshListener searchListener;
    private SearchAction searchAction = SearchAction.DEFAULT;
    private SelectToHandleAction selectToHandleAction;

    public SearchResultPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Call this once, before the pager is attached. SEARCH_ALL is put at position 0, ahead of the
     * given tabs. A second call appends again. getCount uses the map, which cannot hold a key
     * twice, so a repeated content would make contentTabs longer than the page count.
     */
    public void initTabs(SearchContent[] tabs) {
        contentTabs.add(SearchContent.SEARCH_ALL);
        resultsByContent.put(SearchContent.SEARCH_ALL, new ArrayList<>());

        for (SearchContent content : tabs) {
            contentTabs.add(content);
            resultsByContent.put(content, new ArrayList<>());
        }
    }

    /**
     * The content must have been registered by initTabs, because the map has no entry for any
     * other key.
     */
    public void clearResults(SearchContent content) {
        resultsByContent.get(content).clear();
        notifyDataSetChanged();
    }

    public void clearData() {
        for (List<ShowListItem> results : resultsByContent.values()) {
            results.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents of the existing list rather than the list itself, so the map keeps the
     * same instance. This method does not notify the pager; the caller must call
     * notifyDataSetChanged for pages to show the new results.
     */
    public void setResults(SearchContent content, List<? extends ShowListItem> results) {
        List<ShowListItem> items = resultsByContent.get(content);
        items.clear();
        items.addAll(results);
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_pager_search_result, null);
        if (itemView.getParent() == null) {
            container.addView(itemView);
        }

        RecyclerView rvList = itemView.findViewById(R.id.rv_item_pager_search_result);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        // Builds a new RecyclerView adapter for each page. For the all page the items are a
        // freshly merged list. For other pages they are the live list held in the map.
        SearchResultAdapter adapter = new SearchResultAdapter(mContext, getPageItems(position));
        adapter.setKey(searchKey);
        adapter.setSearchAction(searchAction);

        // A click is handled only when the adapter was created with an Activity context; with any
        // other context it is ignored.
        adapter.setItemClickListener((position1, item) -> {
            if (mContext instanceof Activity) {
                SearchItemHandler.handleItemClick((Activity) mContext, item, searchAction, selectToHandleAction);
            }
        });
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(adapter);
        // Any touch on the result list fires the refresh callback. Returning false leaves the
        // touch unconsumed, so scrolling and clicks still work.
        rvList.setOnTouchListener((v, event) -> {
            if (null != searchListener) {
                searchListener.onSearchRefresh();
            }
            return false;
        });
        return itemView;

    }

    /**
     * 该表页数
     */
    @Override
    public int getCount() {
        // Counts the SEARCH_ALL page too, so it is one more than the number of tabs passed to
        // initTabs.
        return resultsByContent.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The object returned by instantiateItem is the page view itself.
        return view == o;
    }

    /**
     * Remove a page for the given position.  The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by
     *                  {@link #instantiateItem(ViewGroup, int)}.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A failure while removing the page is printed and swallowed, so paging carries on.
        try {
            container.removeView((View) object);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Title of the tab at the given position.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return SearchItemHandler.getSearchContentTitle(contentTabs.get(position));
    }

    /**
     * SEARCH_ALL returns a new merged list on every call. Every other position returns the map's
     * own list.
     */
    public List<ShowListItem> getPageItems(int position) {
        SearchContent content = contentTabs.get(position);
        if (SearchContent.SEARCH_ALL == content) {
            return buildAllItems();
        }
        return resultsByContent.get(content);
    }

    /**
     * Always POSITION_NONE, so every page is rebuilt on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setKey(String key) {
        this.searchKey = key;
    }

    /**
     * The position must be a valid index into contentTabs. The title text is always drawn in the
     * grey 999 color.
     */
    public View createTabView(final Context context, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_tab, null);
        TextView text = (TextView) layout.findViewById(R.id.tv_custom);
        text.setText(getPageTitle(position));
        text.setTextColor(ContextCompat.getColor(context, R.color.common_text_color_999));
        return layout;
    }

    // Results of every category for the "all" tab, each non-empty group under its title
    public List<ShowListItem> buildAllItems() {
        List<ShowListItem> results = new ArrayList<>();
        List<ShowListItem> users = resultsByContent.get(SearchContent.SEARCH_USER);
        if (!CollectionUtil.isEmpty(users)) {
            results.add(buildUserTitle());
            results.addAll(users);
        }
        // With more than 20 users, a notice row follows them. For example, 21 users give a title,
        // 21 user rows, then the notice.
        if (users != null && users.size() > 20) {
            results.add(buildTooMuchTitle());
        }
        List<ShowListItem> devices = resultsByContent.get(SearchContent.SEARCH_DEVICE);
        if (!CollectionUtil.isEmpty(devices)) {
            results.add(buildDeviceTitle());
            results.addAll(devices);
        }
        List<ShowListItem> discussions = resultsByContent.get(SearchContent.SEARCH_DISCUSSION);
        if (!CollectionUtil.isEmpty(discussions)) {
            results.add(buildGroupTitle());
            results.addAll(discussions);
        }
        List<ShowListItem> apps = resultsByContent.get(SearchContent.SEARCH_APP);
        if (!CollectionUtil.isEmpty(apps)) {
            results.add(buildAppTitle());
            results.addAll(apps);
        }
        List<ShowListItem> messages = resultsByContent.get(SearchContent.SEARCH_MESSAGES);
        if (!CollectionUtil.isEmpty(messages)) {
            results.add(buildChatTitle());
            results.addAll(messages);
        }
        List<ShowListItem> bings = resultsByContent.get(SearchContent.SEARCH_BING);
        if (!CollectionUtil.isEmpty(bings)) {
            results.add(buildBingTitle());
            results.addAll(bings);
        }
        return results;
    }

    public void setSearchListener(SearchRefreshListener listener) {
        this.searchListener = listener;
    }

    public void setSearchAction(final SearchAction searchAction) {
        this.searchAction = searchAction;
    }

    public void setSelectToHandleAction(SelectToHandleAction selectToHandleAction) {
        this.selectToHandleAction = selectToHandleAction;
    }

    public List<ShowListItem> getResults(SearchContent content) {
        return resultsByContent.get(content);
    }

    /**
     * isTooMuch marks this title as the notice row rather than a group header.
     */
    public SearchTextTitleItem buildTooMuchTitle() {
        SearchTextTitleItem searchTitleItem = new SearchTextTitleItem(mContext.getResources().getString(R.string.search_user_too_much));
        searchTitleItem.isTooMuch= true;
        return searchTitleItem;
    }

    public SearchTextTitleItem buildUserTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_user));
    }

    public SearchTextTitleItem buildDeviceTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.device));
    }

    public SearchTextTitleItem buildGroupTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_group));
    }

    public SearchTextTitleItem buildAppTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_app));
    }

    public SearchTextTitleItem buildChatTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_chat));
    }

    public SearchTextTitleItem buildBingTitle() {
        return new SearchTextTitleItem(mContext.getResources().getString(R.string.search_title_bing));
    }
}
