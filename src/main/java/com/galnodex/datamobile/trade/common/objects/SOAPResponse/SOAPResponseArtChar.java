/*
 * Holds the outcome of a call as a SOAPResult together with an ArtChar, and makes the pair
 * Parcelable. Fields are written result first and ArtChar second, and the protected constructor
 * reads them back in that order. A mismatch in order would hand the bytes of one object to the
 * other type's reader.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.ArtChar;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseArtChar implements Parcelable {

    private SOAPResult mSOAPResult;
    private ArtChar mArtChar;

    public SOAPResponseArtChar() {

    }

    /**
     * Leaves mArtChar null, so callers that read getArtChar on an error reply must expect null.
     */
    public SOAPResponseArtChar(SOAPResult mSOAPResult) {
        setSOAPResult(mSOAPResult);
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        this.mSOAPResult = SOAPResult;
    }

    public ArtChar getArtChar() {
        return mArtChar;
    }

    public void setArtChar(ArtChar artChar) {
        this.mArtChar = artChar;
    }

    protected SOAPResponseArtChar(Parcel in) {
        // The read order here mirrors writeToParcel below.
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mArtChar = in.readParcelable(ArtChar.class.getClassLoader());
    }

    public static final Creator<SOAPResponseArtChar> CREATOR = new Creator<SOAPResponseArtChar>() {
        @Override
        public SOAPResponseArtChar createFromParcel(Parcel in) {
            return new SOAPResponseArtChar(in);
        }

        @Override
        public SOAPResponseArtChar[] newArray(int size) {
            return new SOAPResponseArtChar[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mSOAPResult, flags);
        dest.writeParcelable(mArtChar, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
