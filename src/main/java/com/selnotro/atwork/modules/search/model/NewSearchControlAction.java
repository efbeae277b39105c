/*
 * Carries the search screen's settings between components as a Parcelable: the content kinds to
 * search, the tap action, a SelectToHandleAction and a flag that filters users. The setters return
 * this, so a caller can chain them while building one. writeToParcel and the Parcel constructor
 * use the same fixed field order, and each must stay in step with the other.
 */
package com.selnotro.atwork.modules.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.modules.group.module.SelectToHandleAction;

/**
 * What the search screen looks through, what a tap does, and whether users are filtered.
 */
public class NewSearchControlAction implements Parcelable {

    /**
     * Null until set. A null array and an empty array survive parcelling as different values.
     */
    private SearchContent[] searchContents;
    /**
     * Must not be null when written, because writeToParcel calls ordinal on it.
     */
    private SearchAction searchAction = SearchAction.DEFAULT;
    private SelectToHandleAction selectToHandleAction;
    private boolean filterUsers;

    public NewSearchControlAction() {
    }

    public SearchContent[] getSearchContents() {
        return searchContents;
    }

    /**
     * Because it takes varargs, a call with no arguments stores an empty array, not null.
     */
    public NewSearchControlAction setSearchContents(SearchContent... searchContents) {
        this.searchContents = searchContents;
        return this;
    }

    public SearchAction getSearchAction() {
        return searchAction;
    }

    public NewSearchControlAction setSearchAction(SearchAction searchAction) {
        this.searchAction = searchAction;
        return this;
    }

    public SelectToHandleAction getSelectToHandleAction() {
        return selectToHandleAction;
    }

    public NewSearchControlAction setSelectToHandleAction(SelectToHandleAction selectToHandleAction) {
        this.selectToHandleAction = selectToHandleAction;
        return this;
    }

    public boolean isFilterUsers() {
        return filterUsers;
    }

    public NewSearchControlAction setFilterUsers(boolean filterUsers) {
        this.filterUsers = filterUsers;
        return this;
    }

    protected NewSearchControlAction(Parcel in) {
        // A count of -1 marks a null array and leaves searchContents null. A count of 0 or more
        // rebuilds an array of that length.
        int count = in.readInt();
        if (0 <= count) {
            searchContents = new SearchContent[count];
            for (int i = 0; i < count; i++) {
                // Enums travel as ordinals, so reading depends on the constant order in
                // SearchContent. SEARCH_USER and SEARCH_APP are written as count 2, then 1 and 4,
                // and are read back the same way.
                searchContents[i] = SearchContent.values()[in.readInt()];
            }
        }
        searchAction = SearchAction.values()[in.readInt()];
        selectToHandleAction = (SelectToHandleAction) in.readSerializable();
        // Any value other than 1 reads as false.
        filterUsers = 1 == in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(null == searchContents ? -1 : searchContents.length);
        if (null != searchContents) {
            for (SearchContent content : searchContents) {
                dest.writeInt(content.ordinal());
            }
        }
        dest.writeInt(searchAction.ordinal());
        dest.writeSerializable(selectToHandleAction);
        dest.writeInt(filterUsers ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewSearchControlAction> CREATOR = new Creator<NewSearchControlAction>() {
        @Override
        public NewSearchControlAction createFromParcel(Parcel source) {
            return new NewSearchControlAction(source);
        }

        @Override
        public NewSearchControlAction[] newArray(int size) {
            return new NewSearchControlAction[size];
        }
    };
}
