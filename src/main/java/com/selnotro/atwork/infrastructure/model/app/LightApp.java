/*
 * Adds a light app's endpoint map, offline flag and bundle id to the App fields, and extends App's
 * parcel form by appending these three after the superclass data.
 */
package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * 轻应用: a web app opened at its endpoint for the platform ("MOBILE" ...), optionally from an
 * offline package.
 */
public class LightApp extends App {

    @SerializedName("endpoints")
    public Map<String, String> mEndpoints;

    @SerializedName("offline")
    public boolean mOffline;

    /** The app's bundle (a zip of its pages), fetched by LightAppDownloader. */
    @SerializedName("bundle_id")
    public String mBundleId;

    public LightApp() {
    }

    public boolean isOfflineApp() {
        return mOffline;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first so that the Parcel constructor can pass the same stream
        // to super(in) before it reads these three in this order.
        super.writeToParcel(dest, flags);
        dest.writeMap(this.mEndpoints);
        dest.writeByte(this.mOffline ? (byte) 1 : (byte) 0);
        dest.writeString(this.mBundleId);
    }

    protected LightApp(Parcel in) {
        super(in);
        // A new map is created before reading, so mEndpoints is never null after unparcelling.
        this.mEndpoints = new HashMap<>();
        in.readMap(this.mEndpoints, String.class.getClassLoader());
        this.mOffline = in.readByte() != 0;
        this.mBundleId = in.readString();
    }

    public static final Creator<LightApp> CREATOR = new Creator<LightApp>() {
        @Override
        public LightApp createFromParcel(Parcel source) {
            return new LightApp(source);
        }

        @Override
        public LightApp[] newArray(int size) {
            return new LightApp[size];
        }
    };
}
