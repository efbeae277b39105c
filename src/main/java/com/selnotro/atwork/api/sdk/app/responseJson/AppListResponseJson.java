/*
 * Holds the app list returned by the server: Gson fills the result field and its three lists from
 * the JSON keys, and the Parcelable code lets the whole response be passed between Android
 * components. The outer object writes the base response fields first and then the nested Result,
 * and each Parcel constructor reads them back in that same order. A Parcel carries no field names,
 * so any field added on one side must be added at the same position on the other.
 */
package com.selnotro.atwork.api.sdk.app.responseJson;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppListResponseJson extends BasicResponseJSON {

    /**
     * Stays null when the JSON has no result key, and comes back null after unparcelling if it was
     * null when written.
     */
    @SerializedName("result")
    public Result result = null;

    public static class Result implements Parcelable {

        @SerializedName("admin_list")
        public List<App> adminList;
        @SerializedName("access_list")
        public List<App> accessList;
        @SerializedName("shortcut_list")
        public List<AppListItem> shortcutList;


        public Result() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is access, admin, then shortcut; the Parcel constructor below must read
            // in exactly this order, or values land in the wrong fields.
            dest.writeTypedList(this.accessList);
            dest.writeTypedList(this.adminList);
            dest.writeList(this.shortcutList);
        }

        protected Result(Parcel in) {
            this.accessList = in.createTypedArrayList(App.CREATOR);
            this.adminList = in.createTypedArrayList(App.CREATOR);
            // The list is created here because readList fills an existing list, so after
            // unparcelling this field is never null.
            this.shortcutList = new ArrayList<>();
            in.readList(this.shortcutList, AppListItem.class.getClassLoader());
        }

        public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel source) {
                return new Result(source);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so they line up with super(in) in the Parcel constructor, which
        // runs before the result is read.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.result, flags);
    }

    public AppListResponseJson() {
    }

    protected AppListResponseJson(Parcel in) {
        super(in);
        this.result = in.readParcelable(Result.class.getClassLoader());
    }

    public static final Parcelable.Creator<AppListResponseJson> CREATOR = new Parcelable.Creator<AppListResponseJson>() {
        @Override
        public AppListResponseJson createFromParcel(Parcel source) {
            return new AppListResponseJson(source);
        }

        @Override
        public AppListResponseJson[] newArray(int size) {
            return new AppListResponseJson[size];
        }
    };
}
