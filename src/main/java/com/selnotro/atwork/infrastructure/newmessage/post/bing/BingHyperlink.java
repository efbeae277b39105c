/*
 * Holds one link shown under a bing: its address, title, summary and cover address. Gson reads it
 * from JSON, and Android passes it between components as a Parcelable. As a BingPart, its title is
 * the title and its summary is the content.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 必应消息的链接
 */
public class BingHyperlink extends BingPart implements Parcelable {

    @Expose
    @SerializedName("url")
    public String mUrl;

    @Expose
    @SerializedName("title")
    public String mTitle;

    @Expose
    @SerializedName("summary")
    public String mSummary;

    @Expose
    @SerializedName("cover_url")
    public String mCoverUrl;

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getContent() {
        return mSummary;
    }

    public BingHyperlink() {
    }

    /**
     * Reads the four strings in the order writeToParcel writes them (url, title, summary, cover
     * url); changing one order without the other shifts every field.
     */
    protected BingHyperlink(Parcel in) {
        mUrl = in.readString();
        mTitle = in.readString();
        mSummary = in.readString();
        mCoverUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeString(mSummary);
        dest.writeString(mCoverUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds links from a parcel through the protected constructor; Android looks this field up
     * by the name CREATOR.
     */
    public static final Creator<BingHyperlink> CREATOR = new Creator<BingHyperlink>() {
        @Override
        public BingHyperlink createFromParcel(Parcel in) {
            return new BingHyperlink(in);
        }

        @Override
        public BingHyperlink[] newArray(int size) {
            return new BingHyperlink[size];
        }
    };
}
