/*
 * Holds an optional native ad format for each of four screen orientations; an orientation missing
 * from the JSON stays null. Unlike Design, each entry goes through writeParcelable, which records
 * a class name or a null marker. createFromParcel therefore uses readParcelable in the same
 * four-slot order: portrait, upside-down, landscape right, landscape left.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class NativeAdFormat(
        @SerializedName("portrait") val portrait: NativeAdFormatByOrientation? = null,
        @SerializedName("portraitUpsidedown") val portraitUpsideDown: NativeAdFormatByOrientation? = null,
        @SerializedName("landscapeRight") val landscapeRight: NativeAdFormatByOrientation? = null,
        @SerializedName("landscapeLeft") val landscapeLeft: NativeAdFormatByOrientation? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NativeAdFormat> = object : Parcelable.Creator<NativeAdFormat> {
            override fun createFromParcel(parcel: Parcel): NativeAdFormat {
                // This class's loader is passed so each recorded class name can be resolved; a
                // slot written as null comes back as null.
                return NativeAdFormat(
                    parcel.readParcelable(NativeAdFormat::class.java.classLoader),
                    parcel.readParcelable(NativeAdFormat::class.java.classLoader),
                    parcel.readParcelable(NativeAdFormat::class.java.classLoader),
                    parcel.readParcelable(NativeAdFormat::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<NativeAdFormat?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * writeParcelable accepts null, so absent orientations round-trip without extra flags.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(portrait, flags)
        dest.writeParcelable(portraitUpsideDown, flags)
        dest.writeParcelable(landscapeRight, flags)
        dest.writeParcelable(landscapeLeft, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
