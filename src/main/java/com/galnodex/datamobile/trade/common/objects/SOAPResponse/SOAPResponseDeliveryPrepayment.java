/*
 * Packages a SOAPResult with a DeliveryPrepayment so that a reply travels as one Parcelable. The
 * protected Parcel constructor, called through CREATOR, reads the result and then the prepayment.
 * writeToParcel writes them in that same sequence. The accessors just store and return the
 * references.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.DeliveryPrepayment;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseDeliveryPrepayment implements Parcelable {

    private SOAPResult mSOAPResult;
    private DeliveryPrepayment mDeliveryPrepayment;

    /**
     * Leaves both fields null; fill them with the setters before parcelling if they are needed.
     */
    public SOAPResponseDeliveryPrepayment() {

    }

    /**
     * Writes the field directly rather than calling the setter, which gives the same result; the
     * prepayment stays null.
     */
    public SOAPResponseDeliveryPrepayment(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    protected SOAPResponseDeliveryPrepayment(Parcel in) {
        // Read order mirrors writeToParcel; a field written as null comes back null.
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mDeliveryPrepayment = in.readParcelable(DeliveryPrepayment.class.getClassLoader());
    }

    public static final Creator<SOAPResponseDeliveryPrepayment> CREATOR = new Creator<SOAPResponseDeliveryPrepayment>() {
        @Override
        public SOAPResponseDeliveryPrepayment createFromParcel(Parcel in) {
            return new SOAPResponseDeliveryPrepayment(in);
        }

        @Override
        public SOAPResponseDeliveryPrepayment[] newArray(int size) {
            return new SOAPResponseDeliveryPrepayment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, result before prepayment, is the contract the Parcel constructor depends
        // on.
        dest.writeParcelable(mSOAPResult, flags);
        dest.writeParcelable(mDeliveryPrepayment, flags);
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        this.mSOAPResult = SOAPResult;
    }

    public DeliveryPrepayment getDeliveryPrepayment() {
        return mDeliveryPrepayment;
    }

    public void setDeliveryPrepayment(DeliveryPrepayment deliveryPrepayment) {
        this.mDeliveryPrepayment = deliveryPrepayment;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
