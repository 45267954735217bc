/*
 * Wraps an int-valued SOAP answer with its SOAPResult for passing in a Parcel. The result object
 * is written first and the int second, and the Parcel constructor, reached through CREATOR, reads
 * them in the same order.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseInt implements Parcelable {

    private SOAPResult mSOAPResult;
    /**
     * Primitive int, 0 by default, so after parceling an unset value and a real zero cannot be
     * told apart.
     */
    private int mResult;

    public SOAPResponseInt() {
    }

    public SOAPResponseInt(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    protected SOAPResponseInt(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        // Read after the SOAPResult, matching writeToParcel; reading the int first would misalign
        // the parcel.
        mResult = in.readInt();
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSOAPResult, flags);
        parcel.writeInt(mResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when rebuilding the object, so its name and modifiers must
     * stay as they are.
     */
    public static final Creator<SOAPResponseInt> CREATOR = new Creator<SOAPResponseInt>() {
        @Override
        public SOAPResponseInt createFromParcel(Parcel in) {
            return new SOAPResponseInt(in);
        }

        @Override
        public SOAPResponseInt[] newArray(int size) {
            return new SOAPResponseInt[size];
        }
    };

}
