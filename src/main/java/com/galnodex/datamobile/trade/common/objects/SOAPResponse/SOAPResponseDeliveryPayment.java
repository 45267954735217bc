/*
 * Holds a SOAPResult and a DeliveryPayment as one Parcelable response. writeToParcel writes the
 * result and then the payment. CREATOR calls the protected constructor, which reads them back in
 * that order. Changing the order in one place without the other would make the reader parse one
 * object's bytes as the other type.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.DeliveryPayment;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseDeliveryPayment implements Parcelable {

    private SOAPResult mSOAPResult;
    private DeliveryPayment mDeliveryPayment;

    public SOAPResponseDeliveryPayment() {

    }

    /**
     * Assigns the field directly instead of going through setSOAPResult, with the same effect;
     * mDeliveryPayment is left null.
     */
    public SOAPResponseDeliveryPayment(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    protected SOAPResponseDeliveryPayment(Parcel in) {
        // Each readParcelable uses the class loader of the type it expects, so that nested type's
        // CREATOR can be found.
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mDeliveryPayment = in.readParcelable(DeliveryPayment.class.getClassLoader());
    }

    public static final Creator<SOAPResponseDeliveryPayment> CREATOR = new Creator<SOAPResponseDeliveryPayment>() {
        @Override
        public SOAPResponseDeliveryPayment createFromParcel(Parcel in) {
            return new SOAPResponseDeliveryPayment(in);
        }

        @Override
        public SOAPResponseDeliveryPayment[] newArray(int size) {
            return new SOAPResponseDeliveryPayment[size];
        }
    };

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        this.mSOAPResult = SOAPResult;
    }

    public DeliveryPayment getDeliveryPayment() {
        return mDeliveryPayment;
    }

    public void setDeliveryPayment(DeliveryPayment deliveryPayment) {
        this.mDeliveryPayment = deliveryPayment;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The result is written first, matching the read order in the Parcel constructor.
        dest.writeParcelable(mSOAPResult, flags);
        dest.writeParcelable(mDeliveryPayment, flags);
    }

    /**
     * 0 means that no content is flagged as a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
