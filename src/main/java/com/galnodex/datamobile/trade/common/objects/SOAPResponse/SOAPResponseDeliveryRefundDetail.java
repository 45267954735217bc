/*
 * Carries a SOAP call's SOAPResult together with a DeliveryRefundDetail so both can cross Android
 * component boundaries as one Parcelable. It is built empty and filled by the setters, or rebuilt
 * by CREATOR from a Parcel that writeToParcel produced.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.SOAPResult;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail;

public class SOAPResponseDeliveryRefundDetail implements Parcelable{

    private SOAPResult mSOAPResult;
    private DeliveryRefundDetail mDeliveryRefundDetail;

    public SOAPResponseDeliveryRefundDetail() {
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public DeliveryRefundDetail getDeliveryRefundDetail() {
        return mDeliveryRefundDetail;
    }

    public void setDeliveryRefundDetail(DeliveryRefundDetail deliveryRefundDetail) {
        mDeliveryRefundDetail = deliveryRefundDetail;
    }

    /**
     * The two readParcelable calls follow writeToParcel's order. Each passes its nested class's
     * own loader so that class's CREATOR can be found.
     */
    protected SOAPResponseDeliveryRefundDetail(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mDeliveryRefundDetail = in.readParcelable(DeliveryRefundDetail.class.getClassLoader());
    }

    public static final Creator<SOAPResponseDeliveryRefundDetail> CREATOR = new Creator<SOAPResponseDeliveryRefundDetail>() {
        @Override
        public SOAPResponseDeliveryRefundDetail createFromParcel(Parcel in) {
            return new SOAPResponseDeliveryRefundDetail(in);
        }

        @Override
        public SOAPResponseDeliveryRefundDetail[] newArray(int size) {
            // Returns a typed array of the requested length for Parcel array reads; its elements
            // start as null.
            return new SOAPResponseDeliveryRefundDetail[size];
        }
    };

    /**
     * writeParcelable stores the runtime class name before each object, and a null field is
     * written as a null marker that reads back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSOAPResult, flags);
        parcel.writeParcelable(mDeliveryRefundDetail, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
