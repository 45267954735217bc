/*
 * Bundles the SOAPResult of a call with the OrderDetail it returned so Android can parcel them
 * together. Callers set the fields through the constructors and setters. CREATOR rebuilds a copy
 * through the Parcel constructor, which reads the fields in the order writeToParcel writes them.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.OrderDetail;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseOrderDetail implements Parcelable{

    private SOAPResult mSOAPResult;
    private OrderDetail mOrderDetail;

    public SOAPResponseOrderDetail() {
    }

    public SOAPResponseOrderDetail(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    /**
     * Reads result then detail, the same order writeToParcel uses; each read is given its class's
     * loader so the nested CREATOR can be resolved.
     */
    protected SOAPResponseOrderDetail(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mOrderDetail = in.readParcelable(OrderDetail.class.getClassLoader());
    }

    public static final Creator<SOAPResponseOrderDetail> CREATOR = new Creator<SOAPResponseOrderDetail>() {
        @Override
        public SOAPResponseOrderDetail createFromParcel(Parcel in) {
            return new SOAPResponseOrderDetail(in);
        }

        @Override
        public SOAPResponseOrderDetail[] newArray(int size) {
            return new SOAPResponseOrderDetail[size];
        }
    };

    /**
     * Any new field must be written here and read in the Parcel constructor at the same position,
     * or later fields shift.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSOAPResult, flags);
        parcel.writeParcelable(mOrderDetail, flags);
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public OrderDetail getOrderDetail() {
        return mOrderDetail;
    }

    public void setOrderDetail(OrderDetail orderDetail) {
        mOrderDetail = orderDetail;
    }

    /**
     * Zero, since neither field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
