/*
 * Pairs a SOAPResult with a DeliveryRefundPayment payload and makes the pair Parcelable. The
 * result-only constructor lets a caller report an outcome before any payment is set. writeToParcel
 * and the Parcel constructor must agree on field order, result then payment, for CREATOR to
 * rebuild the object.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseDeliveryRefundPayment implements Parcelable {

    private SOAPResult mSOAPResult;
    private DeliveryRefundPayment mDeliveryRefundPayment;

    public SOAPResponseDeliveryRefundPayment() {
        // Only runs Object's constructor, so both fields start null.
        super();
    }

    /**
     * Leaves the payment null until setDeliveryRefundPayment is called.
     */
    public SOAPResponseDeliveryRefundPayment(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public DeliveryRefundPayment getDeliveryRefundPayment() {
        return mDeliveryRefundPayment;
    }

    public void setDeliveryRefundPayment(DeliveryRefundPayment deliveryRefundPayment) {
        mDeliveryRefundPayment = deliveryRefundPayment;
    }

    protected SOAPResponseDeliveryRefundPayment(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        // Reads the payment after the result, matching writeToParcel.
        mDeliveryRefundPayment = in.readParcelable(DeliveryRefundPayment.class.getClassLoader());
    }

    public static final Creator<SOAPResponseDeliveryRefundPayment> CREATOR = new Creator<SOAPResponseDeliveryRefundPayment>() {
        @Override
        public SOAPResponseDeliveryRefundPayment createFromParcel(Parcel in) {
            return new SOAPResponseDeliveryRefundPayment(in);
        }

        @Override
        public SOAPResponseDeliveryRefundPayment[] newArray(int size) {
            return new SOAPResponseDeliveryRefundPayment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The caller's flags are passed on to each nested object, such as
        // PARCELABLE_WRITE_RETURN_VALUE, so it can act on them.
        parcel.writeParcelable(mSOAPResult, flags);
        parcel.writeParcelable(mDeliveryRefundPayment, flags);
    }

}
