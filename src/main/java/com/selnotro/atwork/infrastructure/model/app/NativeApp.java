package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * 原生 App: an installable app opened by its package name; mDownloadState 1 while downloading.
 */
public class NativeApp extends App {

    @SerializedName("package_name")
    public String mPackageName;

    public transient int mDownloadState;

    /** Where the apk is downloaded from when the app is not installed. */
    @SerializedName("download_url")
    public String mDownloadUrl;

    public static final Creator<NativeApp> CREATOR = new Creator<NativeApp>() {
        @Override
        public NativeApp createFromParcel(Parcel source) {
            return new NativeApp(source);
        }

        @Override
        public NativeApp[] newArray(int size) {
            return new NativeApp[size];
        }
    };

    public NativeApp() {
    }

    protected NativeApp(Parcel in) {
        super(in);
        this.mPackageName = in.readString();
        this.mDownloadUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mPackageName);
        dest.writeString(this.mDownloadUrl);
    }
}
