/*
 * Holds one image as a Base64 string with a numeric ID, name and extension, mapped to JSON keys by
 * Gson and passed between Android components as a Parcelable. CREATOR rebuilds an instance through
 * the private Parcel constructor, which must read the four fields in the exact order writeToParcel
 * writes them.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Обьект изображения
 */
open class Image(
    @SerializedName("ImageBase64") var imageBase64: String? = null,
    @SerializedName("ArtChar_ID") var artCharServerID: Int = 0,
    @SerializedName("Name") var name: String? = null,
    @SerializedName("Extension") var extension: String? = null
) : Parcelable {
    /**
     * Reordering these reads without also changing writeToParcel would shift every later value
     * into the wrong field.
     */
    private constructor(parcel: Parcel) : this() {
        imageBase64 = parcel.readString()
        artCharServerID = parcel.readInt()
        name = parcel.readString()
        extension = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imageBase64)
        parcel.writeInt(artCharServerID)
        parcel.writeString(name)
        parcel.writeString(extension)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            return Image(parcel)
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
