/*
 * Bundles a SOAPResult with a Barcode so that a reply can be passed through an Intent or a Bundle
 * as one Parcelable. writeToParcel emits the two objects in a fixed order, and CREATOR rebuilds
 * the instance through the protected Parcel constructor, which consumes them in that same order.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.Barcode;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseBarcode implements Parcelable {

    private SOAPResult mSOAPResult;
    private Barcode mBarcode;

    /**
     * The no-argument constructor leaves both fields null, and callers fill them through the
     * setters.
     */
    public SOAPResponseBarcode() {

    }

    /**
     * Stores the result only; the Barcode remains null.
     */
    public SOAPResponseBarcode(SOAPResult mSOAPResult) {
        setSOAPResult(mSOAPResult);
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        this.mSOAPResult = SOAPResult;
    }

    public Barcode getBarcode() {
        return mBarcode;
    }

    public void setBarcode(Barcode barcode) {
        this.mBarcode = barcode;
    }

    protected SOAPResponseBarcode(Parcel in) {
        // Reads the result before the Barcode, matching writeToParcel; each read uses the class
        // loader of its own type.
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mBarcode = in.readParcelable(Barcode.class.getClassLoader());
    }

    public static final Creator<SOAPResponseBarcode> CREATOR = new Creator<SOAPResponseBarcode>() {
        @Override
        public SOAPResponseBarcode createFromParcel(Parcel in) {
            return new SOAPResponseBarcode(in);
        }

        @Override
        public SOAPResponseBarcode[] newArray(int size) {
            return new SOAPResponseBarcode[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mSOAPResult, flags);
        dest.writeParcelable(mBarcode, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
