/*
 * Holds the SOAPResult and Order from an order SOAP call and makes them Parcelable as one object.
 * writeToParcel writes the result and then the order. The Parcel constructor, reached through
 * CREATOR, reads them back in that order.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.Order;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseOrder implements Parcelable{

    private SOAPResult mSOAPResult;
    private Order mOrder;

    public SOAPResponseOrder() {
    }

    /**
     * Leaves the order null; useful when the call yields only a result, and a null order survives
     * parceling as null.
     */
    public SOAPResponseOrder(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    /**
     * Field order here must mirror writeToParcel; adding a field means adding it at the same
     * position on both sides.
     */
    protected SOAPResponseOrder(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mOrder = in.readParcelable(Order.class.getClassLoader());
    }

    public static final Creator<SOAPResponseOrder> CREATOR = new Creator<SOAPResponseOrder>() {
        @Override
        public SOAPResponseOrder createFromParcel(Parcel in) {
            return new SOAPResponseOrder(in);
        }

        @Override
        public SOAPResponseOrder[] newArray(int size) {
            return new SOAPResponseOrder[size];
        }
    };

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public Order getOrder() {
        return mOrder;
    }

    public void setOrder(Order order) {
        mOrder = order;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSOAPResult, flags);
        // writeParcelable records each object's class name so readParcelable can pick the right
        // CREATOR, and it writes a null marker for a null field.
        parcel.writeParcelable(mOrder, flags);

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
