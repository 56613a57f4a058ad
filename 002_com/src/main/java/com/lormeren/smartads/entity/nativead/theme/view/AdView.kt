/*
 * Styling of one native ad area: colours, border and corner radii, read by Gson from the keys of
 * the same names, and parcelled as strings in declaration order.
 */
package com.lormeren.smartads.entity.nativead.theme.view

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every field may be null; writeString and readString carry null through a parcel, so a missing
 * value stays missing after a round trip.
 */
data class AdView(
    @SerializedName("backgroundColor") val backgroundColor: String? = null,
    @SerializedName("borderColor") val borderColor: String? = null,
    @SerializedName("borderWidth") val borderWidth: String? = null,
    @SerializedName("cornerRadius") val cornerRadius: String? = null,
    @SerializedName("cornerRadiusLeftTop") val cornerRadiusLeftTop: String? = null,
    @SerializedName("cornerRadiusRightTop") val cornerRadiusRightTop: String? = null,
    @SerializedName("cornerRadiusLeftBottom") val cornerRadiusLeftBottom: String? = null,
    @SerializedName("cornerRadiusRightBottom") val cornerRadiusRightBottom: String? = null
) : Parcelable {

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable lookup
     * expects.
     */
    companion object CREATOR : Parcelable.Creator<AdView> {
        /**
         * The eight reads fill the constructor parameters in order and must match the write order
         * below; a new field goes at the same position in both.
         */
        override fun createFromParcel(parcel: Parcel): AdView = AdView(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<AdView?> = arrayOfNulls(size)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * This order is what createFromParcel reads back; swapping two lines would swap those values
     * after a round trip, e.g. the border colour returning as the background colour.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(backgroundColor)
        dest.writeString(borderColor)
        dest.writeString(borderWidth)
        dest.writeString(cornerRadius)
        dest.writeString(cornerRadiusLeftTop)
        dest.writeString(cornerRadiusRightTop)
        dest.writeString(cornerRadiusLeftBottom)
        dest.writeString(cornerRadiusRightBottom)
    }
}
