/*
 * Holds the outcome of a SOAP call that returns a delivery refund: a SOAPResult and a
 * DeliveryRefund payload, either of which may be null. Callers fill it through the constructors
 * and setters. Android flattens it with writeToParcel and rebuilds it through CREATOR, which calls
 * the Parcel constructor.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.DeliveryRefund;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseDeliveryRefund implements Parcelable{

    private SOAPResult mSOAPResult;
    private DeliveryRefund mDeliveryRefund;

    public SOAPResponseDeliveryRefund() {
    }

    /**
     * Leaves the refund null, so an object parceled without a later setDeliveryRefund call reads
     * back with a null refund.
     */
    public SOAPResponseDeliveryRefund(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public DeliveryRefund getDeliveryRefund() {
        return mDeliveryRefund;
    }

    public void setDeliveryRefund(DeliveryRefund deliveryRefund) {
        mDeliveryRefund = deliveryRefund;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, result first and refund second;
     * swapping either side would hand one object's bytes to the other's reader.
     */
    protected SOAPResponseDeliveryRefund(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mDeliveryRefund = in.readParcelable(DeliveryRefund.class.getClassLoader());
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public, static and called
     * CREATOR.
     */
    public static final Creator<SOAPResponseDeliveryRefund> CREATOR = new Creator<SOAPResponseDeliveryRefund>() {
        @Override
        public SOAPResponseDeliveryRefund createFromParcel(Parcel in) {
            return new SOAPResponseDeliveryRefund(in);
        }

        @Override
        public SOAPResponseDeliveryRefund[] newArray(int size) {
            return new SOAPResponseDeliveryRefund[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSOAPResult, flags);
        parcel.writeParcelable(mDeliveryRefund, flags);
    }

}
