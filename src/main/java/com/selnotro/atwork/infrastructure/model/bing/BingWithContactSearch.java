package com.selnotro.atwork.infrastructure.model.bing;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A contact found by a bing search, with how many of their bing messages there are.
 */
public class BingWithContactSearch implements Parcelable {

    public ShowListItem item;

    public int mCount;

    public BingWithContactSearch() {
    }

    protected BingWithContactSearch(Parcel in) {
        item = (ShowListItem) in.readParcelable(BingWithContactSearch.class.getClassLoader());
        mCount = in.readInt();
    }

    /** The contact goes along when it is Parcelable (users and employees are). */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(item instanceof Parcelable ? (Parcelable) item : null, flags);
        dest.writeInt(mCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BingWithContactSearch> CREATOR = new Creator<BingWithContactSearch>() {
        @Override
        public BingWithContactSearch createFromParcel(Parcel in) {
            return new BingWithContactSearch(in);
        }

        @Override
        public BingWithContactSearch[] newArray(int size) {
            return new BingWithContactSearch[size];
        }
    };
}
