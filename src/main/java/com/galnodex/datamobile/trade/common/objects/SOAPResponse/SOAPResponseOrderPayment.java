/*
 * Pairs a SOAPResult with an OrderPayment so the two pass through a Parcel as a single object. The
 * public constructors start the payment as null, and the setters fill it. writeToParcel writes
 * result then payment, and the Parcel constructor used by CREATOR reads them in that order.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.OrderPayment;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseOrderPayment implements Parcelable{

    private SOAPResult mSOAPResult;
    private OrderPayment mOrderPayment;

    public SOAPResponseOrderPayment() {
    }

    public SOAPResponseOrderPayment(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    /**
     * CREATOR can sit above the Parcel constructor it calls, since Java resolves the constructor
     * regardless of where it is declared.
     */
    public static final Creator<SOAPResponseOrderPayment> CREATOR = new Creator<SOAPResponseOrderPayment>() {
        @Override
        public SOAPResponseOrderPayment createFromParcel(Parcel in) {
            return new SOAPResponseOrderPayment(in);
        }

        @Override
        public SOAPResponseOrderPayment[] newArray(int size) {
            return new SOAPResponseOrderPayment[size];
        }
    };

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public OrderPayment getOrderPayment() {
        return mOrderPayment;
    }

    public void setOrderPayment(OrderPayment orderPayment) {
        mOrderPayment = orderPayment;
    }

    /**
     * The read order, result then payment, must match writeToParcel; a null written for either
     * field reads back as null.
     */
    protected SOAPResponseOrderPayment(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mOrderPayment = in.readParcelable(OrderPayment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSOAPResult, flags);
        // Passes the caller's flags to the nested payment so it can react to them.
        parcel.writeParcelable(mOrderPayment, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
