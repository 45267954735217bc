/*
 * Holds a variant record of an article, keyed by serverID and linked to its article by
 * artServerID; Gson maps it from JSON and it travels between components as a Parcelable. Image
 * paths come from disk under a folder named by serverID. The images property scans that folder for
 * png, jpg and jpeg files once and caches the result, while getMainImage scans for a main file on
 * every call. Parcel writing and reading follow one fixed field order. Equality and hashing depend
 * on serverID alone, so two instances with the same ID but different fields compare equal.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.Core
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.Utils
import com.galnodex.datamobile.trade.repositories.local.PropertyLocalRepo
import java.io.File

data class ArtChar(
    @SerializedName("ID")
    var serverID: Int = 0,

    @SerializedName("Name")
    var name: String? = null,

    @SerializedName("ArtID")
    var artServerID: Int = 0,

    var price: Price? = null,

    var availableCount: Double = 0.0,

    var hasComplexArts: Boolean = false,

    @SerializedName("NDS")
    var nds: DMEnums.NDS = DMEnums.NDS.VALUE_NO,

    @SerializedName("SubjectType")
    var subjectType: DMEnums.SubjectType? = null,

    @SerializedName("FiscalTags")
    var fiscalTagsJson: String? = null,

    @SerializedName("Unit_Name")
    var unitName: String? = null,

    @SerializedName("Coef")
    var coef: Double? = 1.0,

    @SerializedName("IsDeleted")
    var isDeleted: Boolean = false,

    @SerializedName("IsUpdated")
    var isUpdated: Boolean = false,

    var properties: MutableList<Property> = mutableListOf(),

    var selectableValues: ArrayList<PropertyValue> = arrayListOf(),

    private var mImages: MutableList<String>? = null,

    var complexServerID: Int = 0
) : Parcelable {

    // Java-bean forms FragmentArtsWithCategories uses.
    @JvmName("getServerIDAlias") fun getServerID(): Int = serverID
    @JvmName("getArtServerIDAlias") fun getArtServerID(): Int = artServerID

    // Image paths are loaded lazily from the article's picture folder
    var images: MutableList<String>
        get() {
            // A null mImages means the images are not loaded yet. An empty list means the folder
            // was already scanned and nothing was found, so that folder is not scanned again.
            if (mImages == null) {
                mImages = mutableListOf()
                try {
                    val imgFolder = "${Core.FOLDER_DM_RESOURCES_PICTURES_ARTS}/$serverID/"
                    if (Utils.isFolderExist(imgFolder)) {
                        val imgFiles =
                            File(imgFolder).listFiles { file ->
                                val ext = Utils.getFileExtension(file.path)
                                // Only these exact extension strings pass the filter, and every
                                // other file in the folder is skipped.
                                return@listFiles ext == "png" || ext == "jpg" || ext == "jpeg"
                            }

                        // If listFiles returns null, iterating it throws. The catch below then
                        // leaves the list empty, and that empty list stays cached.
                        for (img in imgFiles) {
                            mImages!!.add(img.path)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            return mImages!!
        }
        set(images) {
            mImages = images
        }

    /**
     * Fields are read in the same order writeToParcel writes them, so a new field must go at the
     * same position in both methods.
     */
    private constructor(parcel: Parcel) : this() {
        serverID = parcel.readInt()
        name = parcel.readString()
        artServerID = parcel.readInt()
        price = parcel.readParcelable(Price::class.java.classLoader)
        availableCount = parcel.readDouble()
        hasComplexArts = parcel.readByte() != 0.toByte()
        // NDS travels as a Double through ndsToInt and doubleToNDS, so both conversions must
        // stay inverse.
        nds = DMEnums.NDS.doubleToNDS(parcel.readDouble())
        subjectType = parcel.readSerializable() as DMEnums.SubjectType?
        fiscalTagsJson = parcel.readString()
        unitName = parcel.readString()
        // coef is sent with writeValue so that a null survives the round trip, which the primitive
        // reads above cannot do.
        coef = parcel.readValue(Double::class.java.classLoader) as Double?
        isDeleted = parcel.readByte() != 0.toByte()
        isUpdated = parcel.readByte() != 0.toByte()
        properties = parcel.createTypedArrayList(Property)!!
        selectableValues = parcel.createTypedArrayList(PropertyValue)!!
        // This restores the cached list exactly as it was sent, so a parcelled copy does not
        // rescan the folder. A list that was never loaded arrives as null and loads lazily later.
        mImages = parcel.createStringArrayList()
        complexServerID = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(serverID)
        parcel.writeString(name)
        parcel.writeInt(artServerID)
        parcel.writeParcelable(price, flags)
        parcel.writeDouble(availableCount)
        parcel.writeByte(if (hasComplexArts) 1 else 0)
        parcel.writeDouble(DMEnums.NDS.ndsToInt(nds).toDouble())
        parcel.writeSerializable(subjectType)
        parcel.writeString(fiscalTagsJson)
        parcel.writeString(unitName)
        parcel.writeValue(coef)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeByte(if (isUpdated) 1 else 0)
        parcel.writeTypedList(properties)
        parcel.writeTypedList(selectableValues)
        parcel.writeStringList(mImages)
        parcel.writeInt(complexServerID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ArtChar> {
        override fun createFromParcel(parcel: Parcel): ArtChar {
            return ArtChar(parcel)
        }

        override fun newArray(size: Int): Array<ArtChar?> {
            return arrayOfNulls(size)
        }
    }

    /** Property form of getMainImage(), as most callers read it. */
    val mainImage: String? @JvmName("mainImage") get() = getMainImage()

    // Повертає шлях до головного зображення
    fun getMainImage(): String? {
        // Returns the path of the first match in listFiles order, so if both main.png and main.jpg
        // exist, that order decides which one wins. The result is null when the folder is missing
        // or holds no main file.
        var result: String? = null
        try {
            val ffNames =
                File("${Core.FOLDER_DM_RESOURCES_PICTURES_ARTS}/${serverID}/")
                    .listFiles { pathname ->
                        pathname?.name == "main.png" || pathname?.name == "main.jpg" || pathname?.name == "main.jpeg"
                    }

            if (ffNames != null && ffNames.isNotEmpty()) {
                result = ffNames[0].path
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    fun fillProperties() {
        // Replaces the properties list with a new one from PropertyLocalRepo for this instance, so
        // any entries added to the old list are lost.
        properties = PropertyLocalRepo().getTitleProperties(this)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is ArtChar -> false
            else -> serverID == other.serverID
        }
    }

    /**
     * The hash uses only serverID, matching equals. For example, serverID 5 gives 31*1+5 = 36.
     */
    override fun hashCode(): Int {
        var result = 1
        result = 31 * result + serverID
        return result
    }
}
