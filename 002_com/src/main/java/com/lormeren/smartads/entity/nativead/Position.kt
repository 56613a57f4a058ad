/*
 * Carries an x and y coordinate pair as optional strings, read from the JSON keys x and y, and
 * parcels them as two strings with x first, then y.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Position(
    @SerializedName("x")
    val x: String? = null,
    @SerializedName("y")
    val y: String? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Position> {
        override fun createFromParcel(parcel: Parcel): Position {
            // Parcel strings may be null, so a missing coordinate comes back as null.
            return Position(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Position?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(x)
        dest.writeString(y)
    }

}
