/*
 * Pairs a SOAPResult with an Art payload and carries both across Android components through a
 * Parcel. writeToParcel writes the result and then the Art. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so both methods must change together.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.Art;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseArt implements Parcelable {

    private SOAPResult mSOAPResult;
    private Art mArt;

    public SOAPResponseArt() {

    }

    /**
     * Sets only the result, so the Art stays null until setArt is called; this suits a reply that
     * has a status but nothing to return.
     */
    public SOAPResponseArt(SOAPResult mSOAPResult) {
        setSOAPResult(mSOAPResult);
    }

    protected SOAPResponseArt(Parcel in) {
        // Each read gets the class loader of its own type so that the nested Parcelable class can
        // be resolved, and a null written earlier comes back as null.
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mArt = in.readParcelable(Art.class.getClassLoader());
    }

    public static final Creator<SOAPResponseArt> CREATOR = new Creator<SOAPResponseArt>() {
        @Override
        public SOAPResponseArt createFromParcel(Parcel in) {
            return new SOAPResponseArt(in);
        }

        @Override
        public SOAPResponseArt[] newArray(int size) {
            return new SOAPResponseArt[size];
        }
    };

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        this.mSOAPResult = SOAPResult;
    }

    public Art getArt() {
        return mArt;
    }

    public void setArt(Art art) {
        this.mArt = art;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mSOAPResult, flags);
        dest.writeParcelable(mArt, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
