/*
 * A search title row for the people linked to a bing, which also carries a BingWithContactSearch
 * and can be passed through a Parcel.
 */
package com.selnotro.atwork.modules.bing.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.modules.search.model.SearchTextTitleItem;

/**
 * 搜索信息查阅关联人员显示item(TITLE)
 */
public class SearchBingTextTitleItem extends SearchTextTitleItem {

    public BingWithContactSearch mContactSearch;

    public SearchBingTextTitleItem(String title) {
        super(title);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the parent's fields, then the contact search, then mText, then mChecked as one
        // byte; the Parcel constructor must read them back in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mContactSearch, flags);
        dest.writeString(this.mText);
        dest.writeByte(this.mChecked ? (byte) 1 : (byte) 0);
    }

    protected SearchBingTextTitleItem(Parcel in) {
        // Mirrors writeToParcel: the parcelable is read with its own class's loader, and any
        // nonzero byte means checked.
        super(in);
        this.mContactSearch = in.readParcelable(BingWithContactSearch.class.getClassLoader());
        this.mText = in.readString();
        this.mChecked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcelable rebuild single items and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<SearchBingTextTitleItem> CREATOR = new Parcelable.Creator<SearchBingTextTitleItem>() {
        @Override
        public SearchBingTextTitleItem createFromParcel(Parcel source) {
            return new SearchBingTextTitleItem(source);
        }

        @Override
        public SearchBingTextTitleItem[] newArray(int size) {
            return new SearchBingTextTitleItem[size];
        }
    };
}
