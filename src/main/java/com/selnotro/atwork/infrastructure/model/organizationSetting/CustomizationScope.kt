/*
 * Holds a scope type and a list of scope strings, mapped by Gson and passed as a Parcelable.
 * writeToParcel puts the type first and the list second, and CREATOR reads them in that order
 * through the two-argument constructor.
 */
package com.selnotro.atwork.infrastructure.model.organizationSetting

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 描述： 个性化细化到的范围
 */

class CustomizationScope() : Parcelable {

    @SerializedName("type")
    var type: String ?= null

    @SerializedName("scopes")
    var scopes: List<String> ?= null

    constructor(type: String?, scopes: List<String>?): this(){
        this.type = type
        this.scopes = scopes
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        // writeStringList accepts null, and createStringArrayList then returns null, so a missing
        // scopes list comes back as null, not as an empty list.
        dest.writeStringList(scopes)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomizationScope> {
            override fun createFromParcel(source: Parcel): CustomizationScope {
                return CustomizationScope(
                        source.readString(),
                        source.createStringArrayList())
            }

            override fun newArray(size: Int) = arrayOfNulls<CustomizationScope>(size)

        }
    }

}
