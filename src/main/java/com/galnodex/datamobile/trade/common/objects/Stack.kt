/*
 * Holds 14 Get flags and 14 Clear flags for kinds of data, plus a stored empty-data flag. Gson
 * maps the fields by their serialized names, and a second set of alias properties reads and writes
 * the same fields under other names. The Parcelable part carries all 29 values through a Parcel as
 * one byte each, so the parcel constructor and writeToParcel must keep the same field order.
 * isEmptyData computes its answer from the Get flags alone, while setEmptyData stores into
 * misEmptyData, so the two do not share state.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/*
    Флаги получения и очистки данных
 */
data class Stack(
    @SerializedName("GetArts")
    var isGetArts: Boolean = false,
    @SerializedName("GetBarcodes")
    var isGetBarcodes: Boolean = false,
    @SerializedName("GetCategories")
    var isGetCategories: Boolean = false,
    @SerializedName("GetDocStatuses")
    var isGetDocStatuses: Boolean = false,
    @SerializedName("GetPayStatuses")
    var isGetPayStatuses: Boolean = false,
    @SerializedName("GetPrices")
    var isGetPrices: Boolean = false,
    @SerializedName("GetProperties")
    var isGetProperties: Boolean = false,
    @SerializedName("GetPropertyValues")
    var isGetPropertyValues: Boolean = false,
    @SerializedName("GetShops")
    var isGetShops: Boolean = false,
    @SerializedName("GetPartners")
    var isGetPartners: Boolean = false,
    @SerializedName("GetUsers")
    var isGetUsers: Boolean = false,
    @SerializedName("GetDeliveryReasonsCancel")
    var isGetDeliveryReasonsCancel: Boolean = false,
    @SerializedName("GetImages")
    var isGetImages: Boolean = false,
    @SerializedName("GetComplexArtChars")
    var isGetComplexArtChars: Boolean = false,
    @SerializedName("ClearArts")
    var isClearArts: Boolean = false,
    @SerializedName("ClearBarcodes")
    var isClearBarcodes: Boolean = false,
    @SerializedName("ClearCategories")
    var isClearCategories: Boolean = false,
    @SerializedName("ClearDocStatuses")
    var isClearDocStatuses: Boolean = false,
    @SerializedName("ClearPayStatuses")
    var isClearPayStatuses: Boolean = false,
    @SerializedName("ClearPrices")
    var isClearPrices: Boolean = false,
    @SerializedName("ClearProperties")
    var isClearProperties: Boolean = false,
    @SerializedName("ClearPropertyValues")
    var isClearPropertyValues: Boolean = false,
    @SerializedName("ClearShops")
    var isClearShops: Boolean = false,
    @SerializedName("ClearPartners")
    var isClearPartners: Boolean = false,
    @SerializedName("ClearUsers")
    var isClearUsers: Boolean = false,
    @SerializedName("ClearDeliveryReasonsCancel")
    var isClearDeliveryReasonsCancel: Boolean = false,
    @SerializedName("ClearImages")
    var isClearImages: Boolean = false,
    @SerializedName("ClearComplexArtChars")
    var isClearComplexArtChars: Boolean = false,
    var misEmptyData: Boolean = false
) : Parcelable {

    // Names the SOAP stack parser uses for the flags (no fields of their own). The setters get
    // their own JVM names, as setGetArts etc. are taken by the properties above.
    var getArts: Boolean get() = isGetArts; @JvmName("setGetArtsAlias") set(value) { isGetArts = value }
    // Like every alias here, this has no backing field, so Gson, which works on fields, neither
    // writes nor reads it. Data class equals, hashCode and copy also ignore it, since it is
    // outside the primary constructor.
    var getBarcodes: Boolean get() = isGetBarcodes; @JvmName("setGetBarcodesAlias") set(value) { isGetBarcodes = value }
    var getCategories: Boolean get() = isGetCategories; @JvmName("setGetCategoriesAlias") set(value) { isGetCategories = value }
    var getComplexArtChars: Boolean get() = isGetComplexArtChars; @JvmName("setGetComplexArtCharsAlias") set(value) { isGetComplexArtChars = value }
    var getDeliveryReasonsCancel: Boolean get() = isGetDeliveryReasonsCancel; @JvmName("setGetDeliveryReasonsCancelAlias") set(value) { isGetDeliveryReasonsCancel = value }
    var getDocStatuses: Boolean get() = isGetDocStatuses; @JvmName("setGetDocStatusesAlias") set(value) { isGetDocStatuses = value }
    var getImages: Boolean get() = isGetImages; @JvmName("setGetImagesAlias") set(value) { isGetImages = value }
    var getPartners: Boolean get() = isGetPartners; @JvmName("setGetPartnersAlias") set(value) { isGetPartners = value }
    var getPayStatuses: Boolean get() = isGetPayStatuses; @JvmName("setGetPayStatusesAlias") set(value) { isGetPayStatuses = value }
    var getPrices: Boolean get() = isGetPrices; @JvmName("setGetPricesAlias") set(value) { isGetPrices = value }
    var getProperties: Boolean get() = isGetProperties; @JvmName("setGetPropertiesAlias") set(value) { isGetProperties = value }
    var getPropertyValues: Boolean get() = isGetPropertyValues; @JvmName("setGetPropertyValuesAlias") set(value) { isGetPropertyValues = value }
    var getShops: Boolean get() = isGetShops; @JvmName("setGetShopsAlias") set(value) { isGetShops = value }
    var getUsers: Boolean get() = isGetUsers; @JvmName("setGetUsersAlias") set(value) { isGetUsers = value }
    // The Clear aliases follow the same pattern: each forwards to the matching isClear property,
    // so setting clearArts and then reading isClearArts gives the same value.
    var clearArts: Boolean get() = isClearArts; @JvmName("setClearArtsAlias") set(value) { isClearArts = value }
    var clearBarcodes: Boolean get() = isClearBarcodes; @JvmName("setClearBarcodesAlias") set(value) { isClearBarcodes = value }
    var clearCategories: Boolean get() = isClearCategories; @JvmName("setClearCategoriesAlias") set(value) { isClearCategories = value }
    var clearComplexArtChars: Boolean get() = isClearComplexArtChars; @JvmName("setClearComplexArtCharsAlias") set(value) { isClearComplexArtChars = value }
    var clearDeliveryReasonsCancel: Boolean get() = isClearDeliveryReasonsCancel; @JvmName("setClearDeliveryReasonsCancelAlias") set(value) { isClearDeliveryReasonsCancel = value }
    var clearDocStatuses: Boolean get() = isClearDocStatuses; @JvmName("setClearDocStatusesAlias") set(value) { isClearDocStatuses = value }
    var clearImages: Boolean get() = isClearImages; @JvmName("setClearImagesAlias") set(value) { isClearImages = value }
    var clearPartners: Boolean get() = isClearPartners; @JvmName("setClearPartnersAlias") set(value) { isClearPartners = value }
    var clearPayStatuses: Boolean get() = isClearPayStatuses; @JvmName("setClearPayStatusesAlias") set(value) { isClearPayStatuses = value }
    var clearPrices: Boolean get() = isClearPrices; @JvmName("setClearPricesAlias") set(value) { isClearPrices = value }
    var clearProperties: Boolean get() = isClearProperties; @JvmName("setClearPropertiesAlias") set(value) { isClearProperties = value }
    var clearPropertyValues: Boolean get() = isClearPropertyValues; @JvmName("setClearPropertyValuesAlias") set(value) { isClearPropertyValues = value }
    var clearShops: Boolean get() = isClearShops; @JvmName("setClearShopsAlias") set(value) { isClearShops = value }
    var clearUsers: Boolean get() = isClearUsers; @JvmName("setClearUsersAlias") set(value) { isClearUsers = value }
    // Reading goes through isEmptyData, which looks only at the Get flags, while writing stores
    // into misEmptyData. So setting emptyData to true on a Stack with isGetPrices true still reads
    // back false. The setter is renamed because setEmptyData is already a declared function.
    var emptyData: Boolean get() = isEmptyData(); @JvmName("setEmptyDataAlias") set(value) { setEmptyData(value) }

    // Starts from this(), leaving every flag false, and then overwrites each one from the parcel
    // in the exact order writeToParcel wrote them; a field read out of order takes its neighbour's
    // value. Any non-zero byte counts as true.
    private constructor(parcel: Parcel) : this(){
        isGetArts = parcel.readByte() != 0.toByte()
        isGetBarcodes = parcel.readByte() != 0.toByte()
        isGetCategories = parcel.readByte() != 0.toByte()
        isGetDocStatuses = parcel.readByte() != 0.toByte()
        isGetPayStatuses = parcel.readByte() != 0.toByte()
        isGetPrices = parcel.readByte() != 0.toByte()
        isGetProperties = parcel.readByte() != 0.toByte()
        isGetPropertyValues = parcel.readByte() != 0.toByte()
        isGetShops = parcel.readByte() != 0.toByte()
        isGetPartners = parcel.readByte() != 0.toByte()
        isGetUsers = parcel.readByte() != 0.toByte()
        isGetDeliveryReasonsCancel = parcel.readByte() != 0.toByte()
        isGetImages = parcel.readByte() != 0.toByte()
        isGetComplexArtChars = parcel.readByte() != 0.toByte()
        // The 14 Clear flags come right after the 14 Get flags, at byte positions 15 to 28.
        isClearArts = parcel.readByte() != 0.toByte()
        isClearBarcodes = parcel.readByte() != 0.toByte()
        isClearCategories = parcel.readByte() != 0.toByte()
        isClearDocStatuses = parcel.readByte() != 0.toByte()
        isClearPayStatuses = parcel.readByte() != 0.toByte()
        isClearPrices = parcel.readByte() != 0.toByte()
        isClearProperties = parcel.readByte() != 0.toByte()
        isClearPropertyValues = parcel.readByte() != 0.toByte()
        isClearShops = parcel.readByte() != 0.toByte()
        isClearPartners = parcel.readByte() != 0.toByte()
        isClearUsers = parcel.readByte() != 0.toByte()
        isClearDeliveryReasonsCancel = parcel.readByte() != 0.toByte()
        isClearImages = parcel.readByte() != 0.toByte()
        isClearComplexArtChars = parcel.readByte() != 0.toByte()
        // The 29th and last byte restores the stored flag, not the value isEmptyData computes, so
        // the two can disagree after unparcelling.
        misEmptyData = parcel.readByte() != 0.toByte()
    }

    // Naming the companion CREATOR gives Stack the static CREATOR field that Android looks up when
    // it rebuilds a Parcelable from a Parcel.
    companion object CREATOR : Parcelable.Creator<Stack> {
        override fun createFromParcel(parcel: Parcel): Stack = Stack(parcel)
        /**
         * Returns an array of nulls of the requested size, for example three nulls for size 3; no
         * Stack objects are created here.
         */
        override fun newArray(size: Int): Array<Stack?> = arrayOfNulls(size)
    }

    // Writes one byte, 1 or 0, per flag, 29 bytes in all, in the order the parcel constructor
    // reads them. Adding a field means adding it at the same position in both methods, or every
    // later flag shifts by one. The flags argument is not used.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte((if (isGetArts) 1 else 0).toByte())
        dest.writeByte((if (isGetBarcodes) 1 else 0).toByte())
        dest.writeByte((if (isGetCategories) 1 else 0).toByte())
        dest.writeByte((if (isGetDocStatuses) 1 else 0).toByte())
        dest.writeByte((if (isGetPayStatuses) 1 else 0).toByte())
        dest.writeByte((if (isGetPrices) 1 else 0).toByte())
        dest.writeByte((if (isGetProperties) 1 else 0).toByte())
        dest.writeByte((if (isGetPropertyValues) 1 else 0).toByte())
        dest.writeByte((if (isGetShops) 1 else 0).toByte())
        dest.writeByte((if (isGetPartners) 1 else 0).toByte())
        dest.writeByte((if (isGetUsers) 1 else 0).toByte())
        dest.writeByte((if (isGetDeliveryReasonsCancel) 1 else 0).toByte())
        dest.writeByte((if (isGetImages) 1 else 0).toByte())
        dest.writeByte((if (isGetComplexArtChars) 1 else 0).toByte())
        // Same position rule as in the constructor: the Clear flags follow all the Get flags.
        dest.writeByte((if (isClearArts) 1 else 0).toByte())
        dest.writeByte((if (isClearBarcodes) 1 else 0).toByte())
        dest.writeByte((if (isClearCategories) 1 else 0).toByte())
        dest.writeByte((if (isClearDocStatuses) 1 else 0).toByte())
        dest.writeByte((if (isClearPayStatuses) 1 else 0).toByte())
        dest.writeByte((if (isClearPrices) 1 else 0).toByte())
        dest.writeByte((if (isClearProperties) 1 else 0).toByte())
        dest.writeByte((if (isClearPropertyValues) 1 else 0).toByte())
        dest.writeByte((if (isClearShops) 1 else 0).toByte())
        dest.writeByte((if (isClearPartners) 1 else 0).toByte())
        dest.writeByte((if (isClearUsers) 1 else 0).toByte())
        dest.writeByte((if (isClearDeliveryReasonsCancel) 1 else 0).toByte())
        dest.writeByte((if (isClearImages) 1 else 0).toByte())
        dest.writeByte((if (isClearComplexArtChars) 1 else 0).toByte())
        // Writes the stored misEmptyData, which can differ from what isEmptyData returns at this
        // moment.
        dest.writeByte((if (misEmptyData) 1 else 0).toByte())
    }


    // True only when all 14 Get flags are false; the Clear flags and misEmptyData play no part.
    // For example, a Stack with only isClearArts set returns true, and one with only isGetImages
    // set returns false. The non-short-circuit and evaluates every term, which for plain booleans
    // leaves the result unchanged.
    fun isEmptyData(): Boolean{
        return !isGetArts and !isGetBarcodes and !isGetCategories and !isGetDocStatuses and
                !isGetPayStatuses and !isGetPrices and !isGetProperties and !isGetPropertyValues and
                !isGetShops and !isGetPartners and !isGetUsers and !isGetDeliveryReasonsCancel and
                !isGetImages and !isGetComplexArtChars
    }



    // Only stores the value. isEmptyData does not read misEmptyData, so this call does not change
    // its result, though it does change equals, hashCode and the parcelled byte.
    fun setEmptyData(emptyData: Boolean) {
        this.misEmptyData = emptyData
    }


    // Zero, since the parcel holds only bytes and no file descriptors.
    override fun describeContents(): Int = 0
}
