/*
 * Holds one reply as a SOAPResult plus a Category, and serialises both through Parcel. The fields
 * travel in a fixed order, result and then Category, both in writeToParcel and in the protected
 * constructor that CREATOR calls. Either field may be null, and it is restored as null on the
 * other side.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.Category;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseCategory implements Parcelable {

    private SOAPResult mSOAPResult;
    private Category mCategory;

    /**
     * Creates an empty response whose fields are set later through the setters.
     */
    public SOAPResponseCategory() {

    }

    /**
     * Leaves mCategory null; only the status is known at this point.
     */
    public SOAPResponseCategory(SOAPResult mSOAPResult) {
        setSOAPResult(mSOAPResult);
    }

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        this.mSOAPResult = SOAPResult;
    }

    public Category getCategory() {
        return mCategory;
    }

    public void setCategory(Category category) {
        this.mCategory = category;
    }

    protected SOAPResponseCategory(Parcel in) {
        // The order must match writeToParcel, or the result's bytes would be read as a Category.
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mCategory = in.readParcelable(Category.class.getClassLoader());
    }

    public static final Creator<SOAPResponseCategory> CREATOR = new Creator<SOAPResponseCategory>() {
        @Override
        public SOAPResponseCategory createFromParcel(Parcel in) {
            return new SOAPResponseCategory(in);
        }

        @Override
        public SOAPResponseCategory[] newArray(int size) {
            return new SOAPResponseCategory[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mSOAPResult, flags);
        dest.writeParcelable(mCategory, flags);
    }

    /**
     * Returns 0 because no field is marked as carrying a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
