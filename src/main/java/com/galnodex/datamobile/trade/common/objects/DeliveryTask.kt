/*
 * Delivery task documents built on BaseDocument, with Gson serialized names for JSON and Android
 * Parcelable support. The outer DeliveryTask carries the full task fields and a hand-written
 * equals/hashCode over its constructor fields. The nested DeliveryTask_2 holds a smaller field set
 * and parcels itself. It calls the base writeToParcel first, then writes description, phones,
 * manager, priority and clientName in a fixed order that its private Parcel constructor reads in
 * the same sequence. Its phonesList property reads and writes the private mPhones list directly,
 * so both names refer to one list.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galnodex.datamobile.trade.common.helpers.DMEnums

data class DeliveryTask(
    @SerializedName(value = "Description")   var description: String? = null,
    @Suppress("PropertyName") var mPhones:   ArrayList<String>? = arrayListOf(),
    @SerializedName(value = "Manager")       var manager: String? = null,
    @Expose @SerializedName(value = "DateStart")   var dateStart: String? = null,
    @SerializedName(value = "Priority")      var priority: Int = 0,
    @SerializedName(value = "ClientName")    var clientName: String? = null,
    @SerializedName(value = "StartedAt")     var startedAt: Long = 0,
    ) : BaseDocument(), Parcelable {

    /**
     * Not a constructor property, so equals, hashCode and the generated copy and toString all
     * ignore it.
     */
    var phonesList: List<String>? = null

    /**
     * Compares the seven constructor fields one by one, so two tasks that differ only in
     * phonesList count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeliveryTask) return false

        if (description != other.description) return false
        if (mPhones != other.mPhones) return false
        if (manager != other.manager) return false
        if (dateStart != other.dateStart) return false
        if (priority != other.priority) return false
        if (clientName != other.clientName) return false
        if (startedAt != other.startedAt) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier chain over the same fields as equals, with null fields counting
     * as 0, so equal objects always get equal hashes; startedAt enters through Long.hashCode.
     */
    override fun hashCode(): Int {
        var result = description?.hashCode() ?: 0
        result = 31 * result + (mPhones?.hashCode() ?: 0)
        result = 31 * result + (manager?.hashCode() ?: 0)
        result = 31 * result + (dateStart?.hashCode() ?: 0)
        result = 31 * result + priority
        result = 31 * result + (clientName?.hashCode() ?: 0)
        result = 31 * result + startedAt.hashCode()
        return result
    }

    /**
     * Smaller variant without dateStart and startedAt that implements its own parceling instead of
     * relying on the outer class.
     */
    data class DeliveryTask_2(
        var description: String? = null,
        @Suppress("PropertyName") private var mPhones: ArrayList<String>? = arrayListOf(),
        var manager: String? = null,
        var priority: Int = 0,
        var clientName: String? = null,
    ) : BaseDocument(), Parcelable {

        @Volatile
        @SerializedName(value = "Phones")
        var phones: String = ""

        /**
         * The getter hands back the same list instance as mPhones, so editing the returned list
         * changes this object's phones.
         */
        var phonesList: ArrayList<String>?
            get() = mPhones
            set(value) {
                mPhones = value
            }

        override val typeDoc get() = DMEnums.DocType.DELIVERY_TASK

        /**
         * createStringArrayList gives null when a null list was written, which leaves mPhones
         * null.
         */
        private constructor(parcel: Parcel) : this() {
            description = parcel.readString()
            mPhones = parcel.createStringArrayList()
            manager = parcel.readString()
            priority = parcel.readInt()
            clientName = parcel.readString()
        }

        /**
         * The field order here must match the Parcel constructor, because reordering one write
         * would shift every later field on read.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(description)
            dest.writeStringList(mPhones)
            dest.writeString(manager)
            dest.writeInt(priority)
            dest.writeString(clientName)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DeliveryTask_2) return false

            if (description != other.description) return false
            if (mPhones != other.mPhones) return false
            if (manager != other.manager) return false
            if (priority != other.priority) return false
            if (clientName != other.clientName) return false

            return true
        }

        override fun hashCode(): Int {
            var result = description?.hashCode() ?: 0
            result = 31 * result + (mPhones?.hashCode() ?: 0)
            result = 31 * result + (manager?.hashCode() ?: 0)
            result = 31 * result + priority
            result = 31 * result + (clientName?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "DeliveryTask(description=$description, mPhones=$mPhones, manager=$manager, priority=$priority, clientName=$clientName)"
        }

        /**
         * Android looks up a Parcelable.Creator named CREATOR to rebuild instances and arrays from
         * a parcel.
         */
        companion object CREATOR : Parcelable.Creator<DeliveryTask_2> {
            override fun createFromParcel(parcel: Parcel): DeliveryTask_2 {
                return DeliveryTask_2(parcel)
            }

            override fun newArray(size: Int): Array<DeliveryTask_2?> {
                return arrayOfNulls(size)
            }
        }

    }
}
