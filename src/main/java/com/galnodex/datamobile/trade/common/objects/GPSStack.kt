/*
 * Records one GPS fix (date, latitude, longitude, user), with optional links to a delivery,
 * delivery refund, delivery task, order or order refund. Gson serializes it to JSON under the
 * SerializedName keys, and Android passes it between components as a Parcelable. Each companion
 * factory fills the fix, the user and at most one document link, so the other IDs stay at 0. The
 * parcel constructor reads the ten fields in exactly the order writeToParcel writes them.
 */
package com.galnodex.datamobile.trade.common.objects

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, with 0 for the IDs and 0.0 for the coordinates. That lets
 * GPSStack() create an empty record for the factories to fill. As a data class, equals, hashCode
 * and copy cover all ten properties.
 */
data class GPSStack(
    var rowID: Int = 0,

    @SerializedName("Date")
    var date: String? = null,
    @SerializedName("Latitude")
    var latitude: Double = 0.0,
    @SerializedName("Longitude")
    var longitude: Double = 0.0,
    @SerializedName("User_ID")
    var userServerID: Int = 0,

    @SerializedName("Delivery_ID")
    var deliveryID: Int = 0,
    @SerializedName("DeliveryRefund_ID")
    var deliveryRefundID: Int = 0,
    @SerializedName("DeliveryTask_ID")
    var deliveryTaskID: Int = 0,
    @SerializedName("Order_ID")
    var orderID: Int = 0,
    @SerializedName("OrderRefund_ID")
    var orderRefundID: Int = 0

) : Parcelable {

    /**
     * Arguments are evaluated left to right. The reads therefore follow the parameter order:
     * rowID, date, latitude, longitude, userServerID, then the five document IDs. Reordering the
     * parameters without changing writeToParcel would put values into the wrong fields.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()) {
    }

    /**
     * This order must match the parameter order that the parcel constructor reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(rowID)
        dest.writeString(date)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeInt(userServerID)
        dest.writeInt(deliveryID)
        dest.writeInt(deliveryRefundID)
        dest.writeInt(deliveryTaskID)
        dest.writeInt(orderID)
        dest.writeInt(orderRefundID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GPSStack> {
        override fun createFromParcel(parcel: Parcel): GPSStack {
            return GPSStack(parcel)
        }

        override fun newArray(size: Int): Array<GPSStack?> {
            return arrayOfNulls(size)
        }


        /**
         * A plain fix with no document link, so all five document IDs stay 0.
         */
        fun newInstanse(
            date: String,
            latitude: Double,
            longitude: Double,
            userServerID: Int
        ): GPSStack {
            return GPSStack().apply {
                this.date = date
                this.latitude = latitude
                this.longitude = longitude
                this.userServerID = userServerID
            }
        }


        /**
         * Takes differently named parameters, but docParentServerID goes into deliveryID and
         * empServerID into userServerID.
         */
        fun newInstanseDelivery(
            gpsDate: String,
            lat: Double,
            lon: Double,
            empServerID: Int ,
            docParentServerID: Int
        ): GPSStack {
            return GPSStack().apply {
                this.date = gpsDate
                this.latitude = lat
                this.longitude = lon
                this.userServerID = empServerID
                this.deliveryID = docParentServerID
            }
        }
        /**
         * Same as newInstanse, plus deliveryRefundID.
         */
        fun newInstanseDeliveryRefund(
            date: String,
            latitude: Double,
            longitude: Double,
            userServerID: Int ,
            deliveryRefund_ID: Int
        ): GPSStack {
            return GPSStack().apply {
                this.date = date
                this.latitude = latitude
                this.longitude = longitude
                this.userServerID = userServerID
                this.deliveryRefundID = deliveryRefund_ID
            }
        }
        /**
         * Same as newInstanse, plus deliveryTaskID.
         */
        fun newInstanseDeliveryTask(
            date: String,
            latitude: Double,
            longitude: Double,
            userServerID: Int ,
            deliveryTask_ID: Int
        ): GPSStack {
            return GPSStack().apply {
                this.date = date
                this.latitude = latitude
                this.longitude = longitude
                this.userServerID = userServerID
                this.deliveryTaskID = deliveryTask_ID
            }
        }
        /**
         * Same as newInstanse, plus orderID.
         */
        fun newInstanseOrder(
            date: String,
            latitude: Double,
            longitude: Double,
            userServerID: Int ,
            order_ID: Int,
        ): GPSStack {
            return GPSStack().apply {
                this.date = date
                this.latitude = latitude
                this.longitude = longitude
                this.userServerID = userServerID
                this.orderID = order_ID
            }
        }

        /**
         * Same as newInstanse, plus orderRefundID.
         */
        fun newInstanseOrderRefund(
            date: String,
            latitude: Double,
            longitude: Double,
            userServerID: Int ,
            orderRefund_ID: Int
        ): GPSStack {
            return GPSStack().apply {
                this.date = date
                this.latitude = latitude
                this.longitude = longitude
                this.userServerID = userServerID
                this.orderRefundID = orderRefund_ID
            }
        }
    }
}
