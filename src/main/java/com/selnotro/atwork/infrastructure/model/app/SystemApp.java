/*
 * Extends App with a target_url field read by Gson, and keeps that field across Parcel round trips
 * by appending it after App's own parcelled data. writeToParcel calls the parent first, and the
 * Parcel constructor calls super(in) first, so targetUrl is always the last value. Both sides must
 * keep this order.
 */
package com.selnotro.atwork.infrastructure.model.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 系统 App
 * */
public class SystemApp extends App {

    @SerializedName("target_url")
    public String targetUrl;

    public static final Creator<SystemApp> CREATOR = new Creator<SystemApp>() {
        public SystemApp readSystemApp(Parcel source) {
            return new SystemApp(source);
        }
        public SystemApp[] newSystemAppArray(int size) {
            return new SystemApp[size];
        }

        @Override
        public SystemApp createFromParcel(Parcel source) {
            return readSystemApp(source);
        }

        @Override
        public SystemApp[] newArray(int size) {
            return newSystemAppArray(size);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.targetUrl);
    }

    public SystemApp() {
    }

    protected SystemApp(Parcel in) {
        // super(in) must consume exactly what App.writeToParcel wrote, or readString picks up the
        // wrong value.
        super(in);
        this.targetUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
