/*
 * Names where a new bing starts: a source type with an optional id and domain. It goes through a
 * Parcel as the type's name, then the id, then the domain.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.setting.SourceType;

/**
 * Where a new bing is written from: a discussion (its id and domain) or the user's own list.
 */
public class BingSourceInfo implements Parcelable {

    public SourceType mSourceType;

    public String mId;

    public String mDomainId;

    public BingSourceInfo(SourceType sourceType) {
        this.mSourceType = sourceType;
    }

    public BingSourceInfo(SourceType sourceType, String id, String domainId) {
        this(sourceType);
        this.mId = id;
        this.mDomainId = domainId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mSourceType must be set here. Its name, not its ordinal, is written, and CREATOR turns
        // it back with valueOf.
        dest.writeString(mSourceType.name());
        dest.writeString(mId);
        dest.writeString(mDomainId);
    }

    public static final Creator<BingSourceInfo> CREATOR = new Creator<BingSourceInfo>() {
        @Override
        public BingSourceInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads come out as type, id and
            // domain, the order writeToParcel used.
            return new BingSourceInfo(SourceType.valueOf(in.readString()), in.readString(), in.readString());
        }

        @Override
        public BingSourceInfo[] newArray(int size) {
            return new BingSourceInfo[size];
        }
    };
}
