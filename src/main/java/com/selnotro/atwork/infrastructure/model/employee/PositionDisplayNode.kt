/*
 * Carries a position node's id, name, path and type as Gson-mapped strings and passes it between
 * Android components as a Parcelable. writeToParcel writes the four fields in constructor order,
 * and CREATOR reads them back in that same order, so the two must change together. A null string
 * read from the parcel becomes an empty string.
 */
package com.selnotro.atwork.infrastructure.model.employee

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PositionDisplayNode(
    @Expose @SerializedName("id")
    var id: String = "",

    @Expose @SerializedName("name")
    var name: String = "",

    @Expose @SerializedName("path")
    var path: String = "",

    @Expose @SerializedName("type")
    var type: String = ""
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(path)
        dest.writeString(type)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<PositionDisplayNode> {
            override fun createFromParcel(source: Parcel): PositionDisplayNode {
                // Reads are positional: the first string read becomes id, then name, path and
                // type, matching the write order above.
                return PositionDisplayNode(
                    source.readString() ?: "",
                    source.readString() ?: "",
                    source.readString() ?: "",
                    source.readString() ?: ""
                )
            }

            override fun newArray(size: Int): Array<PositionDisplayNode?> {
                return arrayOfNulls(size)
            }
        }
    }
}
