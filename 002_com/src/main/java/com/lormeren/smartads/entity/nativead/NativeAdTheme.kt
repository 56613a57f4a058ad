/*
 * Holds the styling for every part of a native ad, with seven AdView entries for the background,
 * attribution, icon, title, body, image and button areas and four AdTextView entries for the
 * attribution, title, body and button text, each read by Gson from the JSON key of the same name.
 * writeToParcel has each part write itself in declaration order, and CREATOR rebuilds the theme by
 * reading the parts back in that same order.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable
import com.lormeren.smartads.entity.nativead.theme.text.AdTextView
import com.lormeren.smartads.entity.nativead.theme.view.AdView
import com.google.gson.annotations.SerializedName

data class NativeAdTheme (
    @SerializedName("backgroundView")
    val backgroundView: AdView,
    @SerializedName("adAttributionView")
    val adAttributionView: AdView,
    @SerializedName("adIconView")
    val adIconView: AdView,
    @SerializedName("adTitleView")
    val adTitleView: AdView,
    @SerializedName("adBodyView")
    val adBodyView: AdView,
    @SerializedName("adImageView")
    val adImageView: AdView,
    @SerializedName("adButtonView")
    val adButtonView: AdView,
    @SerializedName("adAttributionText")
    val adAttributionText: AdTextView,
    @SerializedName("adTitleText")
    val adTitleText: AdTextView,
    @SerializedName("adBodyText")
    val adBodyText: AdTextView,
    @SerializedName("adButtonText")
    val adButtonText: AdTextView
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<NativeAdTheme> {
        override fun createFromParcel(parcel: Parcel): NativeAdTheme {
            // Each call takes the next part from the parcel, so the argument order decides which
            // constructor parameter gets it: the first seven reads fill the view slots and the
            // last four fill the text slots, mirroring writeToParcel.
            return NativeAdTheme(
                AdView.createFromParcel(parcel),
                AdView.createFromParcel(parcel),
                AdView.createFromParcel(parcel),
                AdView.createFromParcel(parcel),
                AdView.createFromParcel(parcel),
                AdView.createFromParcel(parcel),
                AdView.createFromParcel(parcel),
                AdTextView.createFromParcel(parcel),
                AdTextView.createFromParcel(parcel),
                AdTextView.createFromParcel(parcel),
                AdTextView.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<NativeAdTheme?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The parcel holds no tags or separators between parts, so reordering, adding or removing a
     * line here without the same change in createFromParcel shifts every later read onto the wrong
     * part.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        backgroundView.writeToParcel(dest, flags)
        adAttributionView.writeToParcel(dest, flags)
        adIconView.writeToParcel(dest, flags)
        adTitleView.writeToParcel(dest, flags)
        adBodyView.writeToParcel(dest, flags)
        adImageView.writeToParcel(dest, flags)
        adButtonView.writeToParcel(dest, flags)
        adAttributionText.writeToParcel(dest, flags)
        adTitleText.writeToParcel(dest, flags)
        adBodyText.writeToParcel(dest, flags)
        adButtonText.writeToParcel(dest, flags)
    }

}
