/*
 * A Parcelable holder for a list of choices and the currently selected one. writeToParcel and the
 * creator must handle fields in the same order, the list first, then the selection.
 */
package com.selnotro.atwork.component

import android.os.Parcel
import android.os.Parcelable

class CommonPopSelectData(
        val itemList: MutableList<String> = mutableListOf(),
        var selectedItem: String? = null) : Parcelable {

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CommonPopSelectData> = CommonPopSelectDataCreator()
    }

    /**
     * Returns zero because no file descriptors are written.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeStringList(this.itemList)
        parcel.writeString(this.selectedItem)
    }

    class CommonPopSelectDataCreator : Parcelable.Creator<CommonPopSelectData> {
        override fun createFromParcel(parcel: Parcel): CommonPopSelectData {
            val res = CommonPopSelectData(
                    parcel.createStringArrayList() ?: mutableListOf(),
                    parcel.readString()
            )
            return res
        }

        override fun newArray(size: Int): Array<CommonPopSelectData?> {
            return arrayOfNulls(size)
        }
    }
}
