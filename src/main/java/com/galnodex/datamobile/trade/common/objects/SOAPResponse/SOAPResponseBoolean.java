/*
 * Wraps a SOAPResult and a plain boolean answer in one Parcelable. writeToParcel stores the result
 * as a nested Parcelable and the flag as a single byte. The Parcel constructor reads these back in
 * the same order and turns the byte into a boolean again.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseBoolean implements Parcelable {

    private SOAPResult mSOAPResult;
    private boolean mResult;

    /**
     * Both constructors leave mResult false until setResult is called.
     */
    public SOAPResponseBoolean() {

    }

    public SOAPResponseBoolean(SOAPResult mSOAPResult) {
        setSOAPResult(mSOAPResult);
    }

    protected SOAPResponseBoolean(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        // Any nonzero byte is taken as true, so the 1 written below comes back as true and the 0
        // as false.
        mResult = in.readByte() != 0;
    }

    public static final Creator<SOAPResponseBoolean> CREATOR = new Creator<SOAPResponseBoolean>() {
        @Override
        public SOAPResponseBoolean createFromParcel(Parcel in) {
            return new SOAPResponseBoolean(in);
        }

        @Override
        public SOAPResponseBoolean[] newArray(int size) {
            return new SOAPResponseBoolean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mSOAPResult, flags);
        // Encodes the flag as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (mResult ? 1 : 0));
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        this.mSOAPResult = SOAPResult;
    }

    public boolean getResult() {
        return mResult;
    }

    public void setResult(boolean result) {
        mResult = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
