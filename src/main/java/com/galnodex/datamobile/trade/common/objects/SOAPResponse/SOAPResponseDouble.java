/*
 * Wraps a double-valued SOAP answer with its SOAPResult so both can travel in one Parcel.
 * writeToParcel writes the result object and then the raw double. The Parcel constructor, reached
 * through CREATOR, reads them back in that order.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseDouble implements Parcelable{

    private SOAPResult mSOAPResult;
    /**
     * Primitive, so it is 0.0 until setResult is called and cannot express absence; an object
     * parceled with no value set reads back as 0.0.
     */
    private double mResult;

    public SOAPResponseDouble() {
    }

    public SOAPResponseDouble(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    protected SOAPResponseDouble(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        // readDouble must follow readParcelable, mirroring the write order, or the bytes would be
        // misread.
        mResult = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSOAPResult , flags);
        parcel.writeDouble(mResult);
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public double getResult() {
        return mResult;
    }

    public void setResult(double result) {
        mResult = result;
    }

    public static final Creator<SOAPResponseDouble> CREATOR = new Creator<SOAPResponseDouble>() {
        @Override
        public SOAPResponseDouble createFromParcel(Parcel in) {
            return new SOAPResponseDouble(in);
        }

        @Override
        public SOAPResponseDouble[] newArray(int size) {
            return new SOAPResponseDouble[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
