/*
 * Extends Image with a position and a total count, mapped to JSON and parcelled like its parent.
 * writeToParcel lets Image write its four fields first and then appends the two counters, so the
 * Parcel constructor reads them back in that same sequence.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Обьект изображения
 */
data class ImageInQueue(
    @SerializedName("ImageIndex") var imageIndex: Int = 0,
    @SerializedName("ImagesCount") var imagesCount: Int = 0
) : Image() {
    /**
     * Runs the all-default constructor and then fills every field. As a data class, its equals,
     * hashCode and copy cover only imageIndex and imagesCount, not the inherited image fields.
     */
    private constructor(parcel: Parcel) : this() {
        // Base fields come first, in the order Image.writeToParcel writes them
        imageBase64 = parcel.readString()
        artCharServerID = parcel.readInt()
        name = parcel.readString()
        extension = parcel.readString()
        imageIndex = parcel.readInt()
        imagesCount = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel,flags)
        parcel.writeInt(imageIndex)
        parcel.writeInt(imagesCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageInQueue> {
        override fun createFromParcel(parcel: Parcel): ImageInQueue {
            return ImageInQueue(parcel)
        }

        override fun newArray(size: Int): Array<ImageInQueue?> {
            return arrayOfNulls(size)
        }
    }
}
