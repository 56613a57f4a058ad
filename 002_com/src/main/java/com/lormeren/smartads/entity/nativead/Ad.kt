/*
 * Position and size of one native ad element. writeToParcel writes both inline, position first,
 * with a flag before each telling whether it is there; CREATOR reads them back in that order.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Ad(
    @SerializedName("size") val size: Size? = null,
    @SerializedName("position") val position: Position? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Ad> {
            override fun createFromParcel(parcel: Parcel): Ad {
                val position = if (parcel.readInt() == 1) Position.CREATOR.createFromParcel(parcel) else null
                val size = if (parcel.readInt() == 1) Size.CREATOR.createFromParcel(parcel) else null
                return Ad(size, position)
            }

            override fun newArray(size: Int) = arrayOfNulls<Ad>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (position != null) 1 else 0)
        position?.writeToParcel(dest, flags)
        dest.writeInt(if (size != null) 1 else 0)
        size?.writeToParcel(dest, flags)
    }
}
