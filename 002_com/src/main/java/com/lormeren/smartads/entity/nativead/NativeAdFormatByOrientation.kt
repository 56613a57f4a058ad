/*
 * Groups the position, size and design of a native ad for one orientation. The properties are
 * open, so a subclass may override them. writeToParcel writes each part inline without headers,
 * and CREATOR reads them back in the same order.
 */
package com.lormeren.smartads.entity.nativead

import android.os.Parcel
import android.os.Parcelable

open class NativeAdFormatByOrientation(
        open val position: Position,
        open val size: Size,
        open val design: Design
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        position.writeToParcel(dest, flags)
        size.writeToParcel(dest, flags)
        design.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NativeAdFormatByOrientation> = object : Parcelable.Creator<NativeAdFormatByOrientation> {
            // Consumes Position, Size, then Design from the parcel, mirroring writeToParcel;
            // reordering either side misaligns every later field.
            override fun createFromParcel(parcel: Parcel): NativeAdFormatByOrientation {
                return NativeAdFormatByOrientation(
                    Position.CREATOR.createFromParcel(parcel),
                    Size.CREATOR.createFromParcel(parcel),
                    Design.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<NativeAdFormatByOrientation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
