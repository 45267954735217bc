/*
 * Holds one SOAPResult and carries it between Android components as a Parcelable, so the parcel
 * holds only that nested object.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseVoid implements Parcelable {

    private SOAPResult mSOAPResult;

	public SOAPResponseVoid(){}

	public SOAPResponseVoid(SOAPResult mSOAPResult) {
		this.mSOAPResult = mSOAPResult;
	}

	protected SOAPResponseVoid(Parcel in) {
		// Must read back exactly what writeToParcel writes; SOAPResult's class loader is passed so
		// the nested Parcelable class can be resolved when unparcelling.
		mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
	}

	public SOAPResult getSOAPResult() {
		return mSOAPResult;
	}

	public void setSOAPResult(SOAPResult SOAPResult) {
		this.mSOAPResult = SOAPResult;
	}

    @Override
    public int describeContents() {return 0;}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null result is written as a null marker and comes back as null.
		dest.writeParcelable(mSOAPResult,flags);
	}

	public static final Creator<SOAPResponseVoid> CREATOR = new Creator<SOAPResponseVoid>() {
		@Override
		public SOAPResponseVoid createFromParcel(Parcel in) {return new SOAPResponseVoid(in);}

		@Override
		public SOAPResponseVoid[] newArray(int size) { return new SOAPResponseVoid[size];}
	};

}
