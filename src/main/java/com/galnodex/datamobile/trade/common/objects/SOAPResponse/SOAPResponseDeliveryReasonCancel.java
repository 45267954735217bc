/*
 * Pairs a SOAPResult with a DeliveryReasonCancel and moves both through Parcel as one object.
 * writeToParcel writes the result first and the cancel reason second. The protected constructor
 * reads them in the same order when CREATOR rebuilds an instance. Either field may be null on both
 * sides of the trip.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.DeliveryReasonCancel;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseDeliveryReasonCancel implements Parcelable {

    private SOAPResult mSOAPResult;
    private DeliveryReasonCancel mDeliveryReasonCancel;

    /**
     * Creates a response with both fields null, to be filled through the setters.
     */
    public SOAPResponseDeliveryReasonCancel() {
    }

    /**
     * Sets the result by direct assignment and leaves mDeliveryReasonCancel null, so readers of
     * getDeliveryReasonCancel must allow for null.
     */
    public SOAPResponseDeliveryReasonCancel(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    protected SOAPResponseDeliveryReasonCancel(Parcel in) {
        // The DeliveryReasonCancel class loader lets readParcelable find that type's CREATOR; the
        // read order must match writeToParcel.
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mDeliveryReasonCancel = in.readParcelable(DeliveryReasonCancel.class.getClassLoader());
    }

    public static final Creator<SOAPResponseDeliveryReasonCancel> CREATOR = new Creator<SOAPResponseDeliveryReasonCancel>() {
        @Override
        public SOAPResponseDeliveryReasonCancel createFromParcel(Parcel in) {
            return new SOAPResponseDeliveryReasonCancel(in);
        }

        @Override
        public SOAPResponseDeliveryReasonCancel[] newArray(int size) {
            return new SOAPResponseDeliveryReasonCancel[size];
        }
    };

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        this.mSOAPResult = SOAPResult;
    }

    public DeliveryReasonCancel getDeliveryReasonCancel() {
        return mDeliveryReasonCancel;
    }

    public void setDeliveryReasonCancel(DeliveryReasonCancel deliveryReasonCancel) {
        this.mDeliveryReasonCancel = deliveryReasonCancel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the result first, which is the order the Parcel constructor expects when reading.
        dest.writeParcelable(mSOAPResult, flags);
        dest.writeParcelable(mDeliveryReasonCancel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
