/*
 * Holds a SOAPResult and an OrderRefund from a refund-related call and lets them cross Android
 * process or component boundaries as one Parcelable. Fields are set by the constructors and
 * setters. writeToParcel writes them in a fixed order that the Parcel constructor, used by
 * CREATOR, reads back unchanged.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.OrderRefund;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseOrderRefund implements Parcelable{

    private SOAPResult mSOAPResult;
    private OrderRefund mOrderRefund;

    public SOAPResponseOrderRefund() {
    }

    /**
     * Leaves the refund null, which parcels and unparcels as null.
     */
    public SOAPResponseOrderRefund(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }


    /**
     * Reads result first and refund second, mirroring writeToParcel.
     */
    protected SOAPResponseOrderRefund(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mOrderRefund = in.readParcelable(OrderRefund.class.getClassLoader());
    }

    public static final Creator<SOAPResponseOrderRefund> CREATOR = new Creator<SOAPResponseOrderRefund>() {
        @Override
        public SOAPResponseOrderRefund createFromParcel(Parcel in) {
            return new SOAPResponseOrderRefund(in);
        }

        @Override
        public SOAPResponseOrderRefund[] newArray(int size) {
            return new SOAPResponseOrderRefund[size];
        }
    };

    /**
     * The write order here is the contract for the Parcel constructor; reordering one side alone
     * corrupts both fields on read.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSOAPResult, flags);
        parcel.writeParcelable(mOrderRefund, flags);
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public OrderRefund getOrderRefund() {
        return mOrderRefund;
    }

    public void setOrderRefund(OrderRefund orderRefund) {
        mOrderRefund = orderRefund;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
