package com.selnotro.atwork.api.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope every api body shares: {"status": 0, "message": "..."}. Status 0 means the server
 * handled the request; any other value is an error code, with message describing it. Subclasses
 * add the "result" they carry.
 */
public class BasicResponseJSON implements Parcelable {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    public BasicResponseJSON() {
    }

    protected BasicResponseJSON(Parcel in) {
        this.status = in.readInt();
        this.message = in.readString();
    }

    /**
     * Whether the parsed body holds what its type needs. The envelope alone always does;
     * subclasses that fill fields by hand override this.
     */
    public boolean isLegal() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.message);
    }

    public static final Parcelable.Creator<BasicResponseJSON> CREATOR = new Parcelable.Creator<BasicResponseJSON>() {
        @Override
        public BasicResponseJSON createFromParcel(Parcel source) {
            return new BasicResponseJSON(source);
        }

        @Override
        public BasicResponseJSON[] newArray(int size) {
            return new BasicResponseJSON[size];
        }
    };
}
