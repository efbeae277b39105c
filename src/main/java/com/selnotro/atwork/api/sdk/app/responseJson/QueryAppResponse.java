/*
 * Wraps a single App returned by an app query: Gson fills the result field from the result key,
 * and the Parcel code writes the base response fields, then the App, and reads them back in that
 * same order.
 */
package com.selnotro.atwork.api.sdk.app.responseJson;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.google.gson.annotations.SerializedName;

public class QueryAppResponse extends BasicResponseJSON {

    @SerializedName("result")
    public App result;

    public QueryAppResponse() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.result, flags);
    }

    protected QueryAppResponse(Parcel in) {
        super(in);
        // App's class loader is passed so the Parcel can locate App's CREATOR when rebuilding the
        // result.
        this.result = in.readParcelable(App.class.getClassLoader());
    }

    public static final Parcelable.Creator<QueryAppResponse> CREATOR = new Parcelable.Creator<QueryAppResponse>() {
        @Override
        public QueryAppResponse createFromParcel(Parcel source) {
            return new QueryAppResponse(source);
        }

        @Override
        public QueryAppResponse[] newArray(int size) {
            return new QueryAppResponse[size];
        }
    };
}
