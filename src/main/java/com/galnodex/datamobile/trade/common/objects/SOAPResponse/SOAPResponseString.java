/*
 * Wraps a String SOAP answer with its SOAPResult so both travel in one Parcel. writeToParcel
 * writes the result object and then the string. The Parcel constructor, reached through CREATOR,
 * reads them back in that order.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseString implements Parcelable{

    private SOAPResult mSOAPResult;
    /**
     * May be null; writeString and readString carry null through, so an unset result reads back as
     * null.
     */
    private String mResult;

    public SOAPResponseString() {
    }

    public SOAPResponseString(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    protected SOAPResponseString(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        // readString must follow readParcelable, mirroring writeToParcel, or the string would be
        // read from the result's bytes.
        mResult = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSOAPResult, flags);
        parcel.writeString(mResult);
    }

    /**
     * Android finds this field by name when rebuilding the object, so it must keep its name and
     * modifiers.
     */
    public static final Creator<SOAPResponseString> CREATOR = new Creator<SOAPResponseString>() {
        @Override
        public SOAPResponseString createFromParcel(Parcel in) {
            return new SOAPResponseString(in);
        }

        @Override
        public SOAPResponseString[] newArray(int size) {
            return new SOAPResponseString[size];
        }
    };
}
