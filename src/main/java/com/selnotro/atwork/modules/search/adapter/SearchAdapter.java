/*
 * Feeds one AdapterView list from five separate result groups kept in a fixed order: users,
 * discussions, apps, messages and a fifth group. Callers fill the groups through the set and add
 * methods, and each of those methods calls notifyDataSetChanged. The list reads rows back by a
 * flat position, which allItems maps onto the joined groups. Every row is a SearchListItemView
 * bound to its item and the current key, and it is built with the action held at the moment of
 * creation.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.search.component.SearchListItemView;
import com.selnotro.atwork.modules.search.model.SearchAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The search dialog's one list: users first, then discussions, apps, messages and bing items,
 * each row with the keyword highlighted.
 */
public class SearchAdapter extends BaseAdapter {

    private final Context mContext;
    private SearchAction mSearchAction;
    private String mKey;

    public final List<ShowListItem> users = new ArrayList<>();
    private final List<ShowListItem> discussions = new ArrayList<>();
    private final List<ShowListItem> apps = new ArrayList<>();
    private final List<ShowListItem> messages = new ArrayList<>();
    private final List<ShowListItem> bingItems = new ArrayList<>();

    public SearchAdapter(Context context, SearchAction searchAction) {
        mContext = context;
        mSearchAction = searchAction;
    }

    /**
     * Builds a new joined list on every call, so positions follow group order. With 2 users and 3
     * discussions, position 3 is the second discussion.
     */
    private List<ShowListItem> allItems() {
        List<ShowListItem> all = new ArrayList<>(users);
        all.addAll(discussions);
        all.addAll(apps);
        all.addAll(messages);
        all.addAll(bingItems);
        return all;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() minus one.
     */
    public ShowListItem getSearchItem(int position) {
        return allItems().get(position);
    }

    /**
     * Read only in getView, so rows show a new key when they are next bound.
     */
    public void setKey(String key) {
        mKey = key;
    }

    public void clearData() {
        users.clear();
        discussions.clear();
        apps.clear();
        messages.clear();
        bingItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the users with these, dropping any the list had.
     */
    public void setUsers(List<? extends ShowListItem> items, SearchAction searchAction) {
        mSearchAction = searchAction;
        users.clear();
        addUsers(items, searchAction);
    }

    /**
     * Adds the users whose id the list lacks.
     */
    public void addUsers(List<? extends ShowListItem> items, SearchAction searchAction) {
        // The action is kept for rows created after this call. Reused row views keep the action
        // they were built with.
        mSearchAction = searchAction;
        // Each incoming item is checked against users as that list grows, so duplicates inside one
        // batch are dropped too. With users [a, b] and items [b, c, c], only one c is added. An
        // item whose id is null never matches and is always added.
        for (ShowListItem item : items) {
            boolean known = false;
            for (ShowListItem user : users) {
                if (null != user.getId() && user.getId().equals(item.getId())) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                users.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void addDiscussions(List<? extends ShowListItem> items) {
        discussions.addAll(items);
        notifyDataSetChanged();
    }

    public void addApps(List<? extends ShowListItem> items) {
        apps.addAll(items);
        notifyDataSetChanged();
    }

    public void addMessages(List<? extends ShowListItem> items) {
        messages.addAll(items);
        notifyDataSetChanged();
    }

    public void addBingItems(List<? extends ShowListItem> items) {
        bingItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Must equal the size of allItems, which getView and getSearchItem index into.
        return users.size() + discussions.size() + apps.size() + messages.size() + bingItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getSearchItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself. It names a slot, not a result, and changes when a group
        // before it grows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is already a SearchListItemView. Otherwise it creates
        // one with the action held at this moment.
        SearchListItemView itemView = convertView instanceof SearchListItemView ? (SearchListItemView) convertView : new SearchListItemView(mContext, mSearchAction);
        itemView.bind(getSearchItem(position), mKey);
        return itemView;
    }
}
