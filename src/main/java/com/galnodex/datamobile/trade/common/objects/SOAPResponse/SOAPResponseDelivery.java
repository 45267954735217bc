/*
 * Combines a SOAPResult and a Delivery into one Parcelable reply object. A Parcel is filled by
 * writeToParcel with the result and then the delivery. CREATOR turns a Parcel back into an
 * instance through the protected constructor, which reads the same two entries in the same order.
 * Getters and setters only store and return references; they do not copy.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.Delivery;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseDelivery implements Parcelable {
    private SOAPResult mSOAPResult;
    private Delivery mDelivery;

    public SOAPResponseDelivery() {

    }

    /**
     * Only the result is set; mDelivery stays null until setDelivery.
     */
    public SOAPResponseDelivery(SOAPResult mSOAPResult) {
        setSOAPResult(mSOAPResult);
    }

    protected SOAPResponseDelivery(Parcel in) {
        // Reads the two nested objects in the same order as writeToParcel, each with the class
        // loader of its own type.
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mDelivery = in.readParcelable(Delivery.class.getClassLoader());
    }

    public static final Creator<SOAPResponseDelivery> CREATOR = new Creator<SOAPResponseDelivery>() {
        @Override
        public SOAPResponseDelivery createFromParcel(Parcel in) {
            return new SOAPResponseDelivery(in);
        }

        @Override
        public SOAPResponseDelivery[] newArray(int size) {
            return new SOAPResponseDelivery[size];
        }
    };

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        this.mSOAPResult = SOAPResult;
    }

    public Delivery getDelivery() {
        return mDelivery;
    }

    public void setDelivery(Delivery delivery) {
        this.mDelivery = delivery;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the result before the Delivery, so any new field must be appended in the same
        // position in the Parcel constructor.
        dest.writeParcelable(mSOAPResult, flags);
        dest.writeParcelable(mDelivery, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
