/*
 * Packs a SOAPResult and a DeliveryDetail into one Parcelable so that a reply can be handed
 * between Android components. The protected constructor and writeToParcel share one field order,
 * result then detail, and CREATOR is how the framework reaches that constructor. A null in either
 * field is written as null and read back as null.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.SOAPResult;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail;

public class SOAPResponseDeliveryDetail implements Parcelable {

    private SOAPResult mSOAPResult;
    private DeliveryDetail mDeliveryDetail;

    /**
     * Both fields start null here; they are filled through the setters.
     */
    public SOAPResponseDeliveryDetail() {

    }

    /**
     * A result-only response: mDeliveryDetail stays null until setDeliveryDetail is called.
     */
    public SOAPResponseDeliveryDetail(SOAPResult mSOAPResult) {
        setSOAPResult(mSOAPResult);
    }

    protected SOAPResponseDeliveryDetail(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        // DeliveryDetail comes from its own subpackage, and its class loader is passed so the
        // framework can find its CREATOR while reading.
        mDeliveryDetail = in.readParcelable(DeliveryDetail.class.getClassLoader());
    }

    public static final Creator<SOAPResponseDeliveryDetail> CREATOR = new Creator<SOAPResponseDeliveryDetail>() {
        @Override
        public SOAPResponseDeliveryDetail createFromParcel(Parcel in) {
            return new SOAPResponseDeliveryDetail(in);
        }

        @Override
        public SOAPResponseDeliveryDetail[] newArray(int size) {
            return new SOAPResponseDeliveryDetail[size];
        }
    };

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        this.mSOAPResult = SOAPResult;
    }

    public DeliveryDetail getDeliveryDetail() {
        return mDeliveryDetail;
    }

    public void setDeliveryDetail(DeliveryDetail deliveryDetail) {
        this.mDeliveryDetail = deliveryDetail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor above.
        dest.writeParcelable(mSOAPResult, flags);
        dest.writeParcelable(mDeliveryDetail, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
