/*
 * Styling of one native ad text: font, size, colour, alignment and minimum scale, read by Gson
 * from the keys of the same names, and parcelled as strings in declaration order.
 */
package com.lormeren.smartads.entity.nativead.theme.text

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AdTextView(
    @SerializedName("fontName") val fontName: String? = null,
    @SerializedName("fontSize") val fontSize: String? = null,
    @SerializedName("fontColor") val fontColor: String? = null,
    @SerializedName("textAlignment") val textAlignment: String? = null,
    @SerializedName("minimumScaleFactor") val minimumScaleFactor: String? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<AdTextView> {
        override fun createFromParcel(parcel: Parcel): AdTextView = AdTextView(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString())

        override fun newArray(size: Int): Array<AdTextView?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fontName)
        dest.writeString(fontSize)
        dest.writeString(fontColor)
        dest.writeString(textAlignment)
        dest.writeString(minimumScaleFactor)
    }
}
