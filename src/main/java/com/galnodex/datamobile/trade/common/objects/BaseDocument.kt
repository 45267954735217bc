/*
 * Holds one document's header data for Gson through the SerializedName keys and for Android
 * Parcels, and writes its fiscal fields to a local SQLite table. writeToParcel and readFromParcel
 * move a fixed subset of fields in one matching order. readFromParcel is open so a subclass can
 * read more, and the Parcel constructor calls it after the no-argument constructor has set
 * defaults. typeDoc gives the document type and can be overridden. The alias properties read and
 * write the same backing fields as the is- and upper-case properties.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.helpers.DMEnums
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB
import java.util.HashMap

/**
 * Класс обертка документа отгрузки
 */
open class BaseDocument() : Parcelable {
    /**
     * chequeExternalId, clientNotificationType, FPD, fiscalDocumentNumber and typePay are never
     * written to a Parcel, so a copy rebuilt from one keeps their defaults.
     */
    @SerializedName("ChequeExternalId")
    var chequeExternalId: String? = null
    @SerializedName("ClientNotificationType")
    var clientNotificationType: DMEnums.ClientNotificationType = DMEnums.ClientNotificationType.NOT
    var FPD: String = ""
    var fiscalDocumentNumber: String = ""

    /**
     * Local row key: updateAdditionalFiscalProperties matches it against the ID column, while
     * serverID is what goes under the JSON key ID.
     */
    var innerID: Int = 0
    @SerializedName("ID")
    var serverID: Int = 0
    @SerializedName("Date")
    var date: String? = null
    @SerializedName("DateFrom")
    var dateFrom: String? = null
    @SerializedName("DateTo")
    var dateTo: String? = null
    @SerializedName("Number")
    var number: String? = null
    @Expose
    @SerializedName("Barcode")
    var barcode: String? = null
    var chequeNumber = 0
    @SerializedName("Comment")
    var comment: String? = null
    @Expose
    @SerializedName("User")
    var user: User? = null
    @SerializedName("DeviceSN")
    var deviceSN: String? = null
    @SerializedName("Email")
    var email: String? = null
    @SerializedName("Phones")
    var phoneToNotification: String? = null
    @SerializedName("Address")
    var address: String? = null

    var isFixed = false
    @SerializedName("IsUpdated")
    var isUpdated = false
    var isCanceled = false
    var reasonCancel: String? = null
    @SerializedName("IsDeleted")
    var isDeleted = false
    @SerializedName("IsTaken")
    var isTaken = false
    @SerializedName("IsUnloaded")
    var isUnloaded = false

    var chequeDatePrint: String? = null
    var isCheckPrinted = false
    var KKMNumber: String? = null
    var KKMSessionNumber = 0

    @SerializedName("PayStatus")
    var payStatus: PayStatus? = null
    var isDetailsUpdated: Boolean = false

    @SerializedName("DocStatus")
    var docStatus: DocStatus? = null

    @SerializedName("DateFinish")
    var dateFinish: String? = null
    @SerializedName("FiscalTags")
    var fiscalTagsJson: String? = null

    @SerializedName("TypePay")
    var typePay: DMEnums.TypePay? = null

    // Other names callers use for the properties above (no fields of their own, so Gson and the
    // Parcel ignore them). The setters get their own JVM names, as setDeleted etc. are taken.
    var deleted: Boolean get() = isDeleted; @JvmName("setDeletedAlias") set(value) { isDeleted = value }
    var updated: Boolean get() = isUpdated; @JvmName("setUpdatedAlias") set(value) { isUpdated = value }
    var unloaded: Boolean get() = isUnloaded; @JvmName("setUnloadedAlias") set(value) { isUnloaded = value }
    var taken: Boolean get() = isTaken; @JvmName("setTakenAlias") set(value) { isTaken = value }
    var canceled: Boolean get() = isCanceled; @JvmName("setCanceledAlias") set(value) { isCanceled = value }
    var checkPrinted: Boolean get() = isCheckPrinted; @JvmName("setCheckPrintedAlias") set(value) { isCheckPrinted = value }
    var detailsUpdated: Boolean get() = isDetailsUpdated; @JvmName("setDetailsUpdatedAlias") set(value) { isDetailsUpdated = value }
    var fpd: String get() = FPD; set(value) { FPD = value }
    var kkmNumber: String? get() = KKMNumber; set(value) { KKMNumber = value }
    var kkmSessionNumber: Int get() = KKMSessionNumber; set(value) { KKMSessionNumber = value }
    /**
     * fiscalTagsJson already produces a JVM getter named getFiscalTagsJson, so this function takes
     * another JVM name to avoid the clash, while Kotlin callers still write getFiscalTagsJson().
     */
    @JvmName("getFiscalTagsJsonAlias") fun getFiscalTagsJson(): String? = fiscalTagsJson

    constructor(parcel: Parcel) : this() {
        readFromParcel(parcel)
    }

    /**
     * Reads must match writeToParcel field for field, since a Parcel carries no names; a subclass
     * override that adds fields has to keep its reads in the same order as its own writes.
     */
    open fun readFromParcel(parcel: Parcel) {
        innerID = parcel.readInt()
        serverID = parcel.readInt()
        date = parcel.readString()
        dateFrom = parcel.readString()
        dateTo = parcel.readString()
        number = parcel.readString()
        barcode = parcel.readString()
        comment = parcel.readString()
        deviceSN = parcel.readString()
        reasonCancel = parcel.readString()
        // writeParcelable stores a null user as a null marker and this read returns null for it,
        // so a missing user survives the round trip.
        user = parcel.readParcelable(User::class.java.classLoader)
        // Booleans travel as one byte each, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isFixed = parcel.readByte() != 0.toByte()
        isUpdated = parcel.readByte() != 0.toByte()
        isCanceled = parcel.readByte() != 0.toByte()
        isDeleted = parcel.readByte() != 0.toByte()
        isDetailsUpdated = parcel.readByte() != 0.toByte()
        email = parcel.readString()
        phoneToNotification = parcel.readString()
        address = parcel.readString()
        isUnloaded = parcel.readByte() != 0.toByte()
        isTaken = parcel.readByte() != 0.toByte()
        isCheckPrinted = parcel.readByte() != 0.toByte()
        KKMNumber = parcel.readString()
        KKMSessionNumber = parcel.readInt()
        chequeNumber = parcel.readInt()
        chequeDatePrint = parcel.readString()
        dateFinish = parcel.readString()
        fiscalTagsJson = parcel.readString()
        payStatus = parcel.readParcelable(PayStatus::class.java.classLoader)
        docStatus = parcel.readParcelable(DocStatus::class.java.classLoader)
    }

    /**
     * Writes in the exact sequence readFromParcel reads; inserting, moving or removing a field
     * here without the same change there shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(innerID)
        parcel.writeInt(serverID)
        parcel.writeString(date)
        parcel.writeString(dateFrom)
        parcel.writeString(dateTo)
        parcel.writeString(number)
        parcel.writeString(barcode)
        parcel.writeString(comment)
        parcel.writeString(deviceSN)
        parcel.writeString(reasonCancel)
        parcel.writeParcelable(user, flags)
        parcel.writeByte(if (isFixed) 1 else 0)
        parcel.writeByte(if (isUpdated) 1 else 0)
        parcel.writeByte(if (isCanceled) 1 else 0)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeByte(if (isDetailsUpdated) 1 else 0)
        parcel.writeString(email)
        parcel.writeString(phoneToNotification)
        parcel.writeString(address)
        parcel.writeByte(if (isUnloaded) 1 else 0)
        parcel.writeByte(if (isTaken) 1 else 0)
        parcel.writeByte(if (isCheckPrinted) 1 else 0)
        parcel.writeString(KKMNumber)
        parcel.writeInt(KKMSessionNumber)
        parcel.writeInt(chequeNumber)
        parcel.writeString(chequeDatePrint)
        parcel.writeString(dateFinish)
        parcel.writeString(fiscalTagsJson)
        parcel.writeParcelable(payStatus, flags)
        parcel.writeParcelable(docStatus, flags)
    }

    /**
     * Open so a subclass can report another type; the base class reports DELIVERY_REFUND.
     */
    open val typeDoc: DMEnums.DocType?
        get() = DMEnums.DocType.DELIVERY_REFUND

    /**
     * Обновить дополнительные данные о фискализации документа
     */
    fun updateAdditionalFiscalProperties(propertiesMap: HashMap<String, String>, table: String) {
        // Builds one UPDATE for the row whose ID equals innerID, taking the FD entry for
        // FiscalDocumentNumber and the FPD entry for FPD; a missing key writes SQL NULL. For
        // example {FD=12'3} gives FiscalDocumentNumber = '12''3', FPD = NULL. Only the table row
        // changes, and the fiscalDocumentNumber and FPD fields of this object keep their values.
        try {
            // Одинарные кавычки в значениях экранируются удвоением
            val query = "update $table\n" +
                    "set \n" +
                    "FiscalDocumentNumber = ${propertiesMap["FD"]?.let { "'${it.replace("'", "''")}'" } ?: "NULL"}," +
                    "FPD = ${propertiesMap["FPD"]?.let { "'${it.replace("'", "''")}'" } ?: "NULL"} \n" +
                    "where ID = '$innerID'"
            // Any exception from building or running the statement is only printed and not
            // rethrown, so the caller cannot tell whether the row changed.
            SQLiteDB.getInstance().execSQL(query)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Always builds a plain BaseDocument, so objects unmarshalled through this creator carry only
     * the base fields and typeDoc DELIVERY_REFUND.
     */
    companion object CREATOR : Parcelable.Creator<BaseDocument> {
        override fun createFromParcel(parcel: Parcel): BaseDocument {
            return BaseDocument(parcel)
        }

        override fun newArray(size: Int): Array<BaseDocument?> {
            return arrayOfNulls(size)
        }
    }
}
