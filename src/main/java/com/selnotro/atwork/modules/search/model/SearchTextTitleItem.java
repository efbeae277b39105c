/*
 * A title row among search results that travels as a Parcelable and acts as a ShowListItem. Its
 * id, title and participant title are all its text, and it has no domain, avatar or status. The
 * Parcel constructor reads the text and the two flags in the order writeToParcel writes them.
 * select changes mChecked, while isTooMuch is set directly on the field.
 */
package com.selnotro.atwork.modules.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A group title among search results ("Contacts", "Group chats" ...); isTooMuch marks the notice
 * row shown after too many users.
 */
public class SearchTextTitleItem implements ShowListItem, Parcelable {

    public String mText;

    public boolean mChecked;

    public boolean isTooMuch;

    public SearchTextTitleItem(String title) {
        this.mText = title;
    }

    protected SearchTextTitleItem(Parcel in) {
        this.mText = in.readString();
        // Each boolean is one byte, 1 for true and 0 for false. Any nonzero byte reads as true.
        this.mChecked = in.readByte() != 0;
        this.isTooMuch = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mText);
        dest.writeByte(this.mChecked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTooMuch ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchTextTitleItem> CREATOR = new Creator<SearchTextTitleItem>() {
        @Override
        public SearchTextTitleItem createFromParcel(Parcel source) {
            return new SearchTextTitleItem(source);
        }

        @Override
        public SearchTextTitleItem[] newArray(int size) {
            return new SearchTextTitleItem[size];
        }
    };

    @Override
    public String getId() {
        // Any matching by id, such as the check in SearchAdapter.addUsers, treats two titles with
        // equal text as one.
        return mText;
    }

    @Override
    public String getDomainId() {
        return null;
    }

    @Override
    public String getTitle() {
        return mText;
    }

    @Override
    public String getParticipantTitle() {
        return mText;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public void select(boolean selected) {
        mChecked = selected;
    }
}
