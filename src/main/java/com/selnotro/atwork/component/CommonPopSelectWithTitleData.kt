/*
 * A Parcelable holder for a list of choices, the selected choice and a title. It is written and
 * read in a fixed order: list, selection, title.
 */
package com.selnotro.atwork.component

import android.os.Parcel
import android.os.Parcelable

class CommonPopSelectWithTitleData(
        val itemList: MutableList<String> = mutableListOf(),
        var selectedItem: String? = null,
        var title: String? = null) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CommonPopSelectWithTitleData> = CommonPopSelectWithTitleDataCreator()
    }

    /**
     * Returns zero because the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeStringList(this.itemList)
        parcel.writeString(this.selectedItem)
        parcel.writeString(this.title)
    }

    class CommonPopSelectWithTitleDataCreator : Parcelable.Creator<CommonPopSelectWithTitleData> {
        override fun createFromParcel(parcel: Parcel): CommonPopSelectWithTitleData {
            val res = CommonPopSelectWithTitleData(
                    parcel.createStringArrayList() ?: mutableListOf(),
                    parcel.readString(),
                    parcel.readString()
            )
            return res
        }

        override fun newArray(size: Int): Array<CommonPopSelectWithTitleData?> {
            return arrayOfNulls(size)
        }
    }
}
