/*
 * Describes an incremental app update from the server: full App records for entries newly added or
 * changed in the admin and access lists, plain string entries for removed ones, and the shortcut
 * list. Gson fills the fields from the JSON keys, and the Parcelable code carries the response
 * between Android components. The base fields are written before the nested Result, and each
 * reader consumes values in the order its writer produced them.
 */
package com.selnotro.atwork.api.sdk.app.responseJson;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppListItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckAppUpdateResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Result result;

    public static class Result implements Parcelable {

        @SerializedName("new_admin_list")
        public List<App> newAdminList;

        @SerializedName("new_access_list")
        public List<App> newAccessList;

        /**
         * Deleted entries arrive as strings rather than App objects, so they are parcelled with
         * writeStringList instead of writeTypedList.
         */
        @SerializedName("deleted_admin_list")
        public List<String> deletedAdminList;

        @SerializedName("deleted_access_list")
        public List<String> deletedAccessList;

        @SerializedName("updated_admin_list")
        public List<App> updatedAdminList;

        @SerializedName("updated_access_list")
        public List<App> updatedAccessList;

        @SerializedName("shortcut_list")
        public List<AppListItem> shortcutList;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The seven lists are written as deleted (access, admin), new (access, admin), updated
            // (access, admin), then shortcuts. The Parcel constructor mirrors this sequence
            // exactly, and swapping two entries of the same type would quietly exchange their
            // contents rather than fail.
            dest.writeStringList(this.deletedAccessList);
            dest.writeStringList(this.deletedAdminList);
            dest.writeTypedList(this.newAccessList);
            dest.writeTypedList(this.newAdminList);
            dest.writeTypedList(this.updatedAccessList);
            dest.writeTypedList(this.updatedAdminList);
            dest.writeList(this.shortcutList);
        }

        public Result() {
        }

        protected Result(Parcel in) {
            this.deletedAccessList = in.createStringArrayList();
            this.deletedAdminList = in.createStringArrayList();
            this.newAccessList = in.createTypedArrayList(App.CREATOR);
            this.newAdminList = in.createTypedArrayList(App.CREATOR);
            this.updatedAccessList = in.createTypedArrayList(App.CREATOR);
            this.updatedAdminList = in.createTypedArrayList(App.CREATOR);
            // Unlike AppListResponseJson, this reads the shortcuts with readArrayList, which
            // builds and returns its own list instead of filling a pre-made one.
            this.shortcutList = in.readArrayList(AppListItem.class.getClassLoader());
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
        super.writeToParcel(dest, flags);
        // Written after the base fields so that super(in) followed by readParcelable in the Parcel
        // constructor lines up.
        dest.writeParcelable(this.result, flags);
    }

    public CheckAppUpdateResponseJson() {
    }

    protected CheckAppUpdateResponseJson(Parcel in) {
        super(in);
        this.result = in.readParcelable(Result.class.getClassLoader());
    }

    public static final Parcelable.Creator<CheckAppUpdateResponseJson> CREATOR = new Parcelable.Creator<CheckAppUpdateResponseJson>() {
        @Override
        public CheckAppUpdateResponseJson createFromParcel(Parcel source) {
            return new CheckAppUpdateResponseJson(source);
        }

        @Override
        public CheckAppUpdateResponseJson[] newArray(int size) {
            return new CheckAppUpdateResponseJson[size];
        }
    };
}
