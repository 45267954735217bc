/*
 * Couples a SOAPResult with a GUIDResponse for a SOAP call that returns an identifier, making both
 * Parcelable together. Values come in through the constructors or setters and go out through
 * writeToParcel. CREATOR brings them back by calling the Parcel constructor, which reads them in
 * the order they were written.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.GUIDResponse;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseGUID implements Parcelable{

    private SOAPResult mSOAPResult;
    private GUIDResponse mGUIDResponse;

    public SOAPResponseGUID() {
    }

    public SOAPResponseGUID(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public GUIDResponse getGUIDResponse() {
        return mGUIDResponse;
    }

    public void setGUIDResponse(GUIDResponse GUIDResponse) {
        mGUIDResponse = GUIDResponse;
    }

    /**
     * Each nested read uses that class's loader so its CREATOR resolves; fields written as null
     * come back null.
     */
    protected SOAPResponseGUID(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mGUIDResponse = in.readParcelable(GUIDResponse.class.getClassLoader());
    }

    /**
     * Must stay public, static and named CREATOR, because Android looks it up by that name when
     * unparceling.
     */
    public static final Creator<SOAPResponseGUID> CREATOR = new Creator<SOAPResponseGUID>() {
        @Override
        public SOAPResponseGUID createFromParcel(Parcel in) {
            return new SOAPResponseGUID(in);
        }

        @Override
        public SOAPResponseGUID[] newArray(int size) {
            return new SOAPResponseGUID[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSOAPResult, flags);
        parcel.writeParcelable(mGUIDResponse, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
