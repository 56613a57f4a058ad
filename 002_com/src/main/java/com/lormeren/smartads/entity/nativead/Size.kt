/*
 * Carries a width and height as required strings, read from the JSON keys width and height, and
 * parcels them with width first, then height.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Size(
    @SerializedName("width")
    val width: String,
    @SerializedName("height")
    val height: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Size> {
        override fun createFromParcel(parcel: Parcel): Size {
            // The !! makes a null string in the parcel throw an exception instead of building a
            // Size whose non-null fields hold null.
            return Size(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Size?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(width)
        dest.writeString(height)
    }

}
