/*
 * Holds one Ad entry for each of the six native ad elements, filled by Gson from JSON keys of the
 * same names and passed across Parcel boundaries. writeToParcel writes each Ad inline, one after
 * another, with no class name, tag or null marker. CREATOR reads them back in that same order, so
 * the two sequences must always list the elements identically.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Design(
        @SerializedName("adAttribution") val adAttribution: Ad,
        @SerializedName("adIcon") val adIcon: Ad,
        @SerializedName("adTitle") val adTitle: Ad,
        @SerializedName("adBody") val adBody: Ad,
        @SerializedName("adMedia") val adMedia: Ad,
        @SerializedName("adButton") val adButton: Ad
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Design> {
            // Each Ad.CREATOR call consumes the next Ad's bytes; Kotlin evaluates the arguments
            // left to right, so this order must match writeToParcel.
            override fun createFromParcel(parcel: Parcel) = Design(
                    Ad.CREATOR.createFromParcel(parcel),
                    Ad.CREATOR.createFromParcel(parcel),
                    Ad.CREATOR.createFromParcel(parcel),
                    Ad.CREATOR.createFromParcel(parcel),
                    Ad.CREATOR.createFromParcel(parcel),
                    Ad.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<Design>(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Each Ad writes only its own content, which is why the read side calls Ad.CREATOR directly
     * rather than readParcelable.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        adAttribution.writeToParcel(dest, flags)
        adIcon.writeToParcel(dest, flags)
        adTitle.writeToParcel(dest, flags)
        adBody.writeToParcel(dest, flags)
        adMedia.writeToParcel(dest, flags)
        adButton.writeToParcel(dest, flags)
    }
}
