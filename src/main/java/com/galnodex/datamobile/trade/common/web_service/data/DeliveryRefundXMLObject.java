/*
 * Groups one refund header with its detail, payment and article lists, filled by Gson from the
 * JSON names in the annotations and moved between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the four fields in the same order, header first, then
 * details, payments and arts, or the lists are read from the wrong bytes.
 */
package com.galnodex.datamobile.trade.common.web_service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.galnodex.datamobile.trade.common.objects.Art;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail;

import java.util.List;

public class DeliveryRefundXMLObject implements Parcelable {

	public DeliveryRefundXMLObject() {}

	/**
	 * A list written as null is read back as null, and an empty list as an empty ArrayList, so
	 * callers must still null-check each list.
	 */
	protected DeliveryRefundXMLObject(Parcel in) {
		mDeliveryRefund = in.readParcelable(DeliveryRefund.class.getClassLoader());
		mDeliveryRefundDetails = in.createTypedArrayList(DeliveryRefundDetail.CREATOR);
		mDeliveryRefundPayments = in.createTypedArrayList(DeliveryRefundPayment.CREATOR);
		mDeliveryRefundArts = in.createTypedArrayList(Art.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel flags reach the header only; writeTypedList writes each element with flags 0.
		dest.writeParcelable(mDeliveryRefund, flags);
		dest.writeTypedList(mDeliveryRefundDetails);
		dest.writeTypedList(mDeliveryRefundPayments);
		dest.writeTypedList(mDeliveryRefundArts);
	}

	@Override
	public int describeContents() {return 0;}

	public static final Creator<DeliveryRefundXMLObject> CREATOR = new Creator<DeliveryRefundXMLObject>() {
		@Override
		public DeliveryRefundXMLObject createFromParcel(Parcel in) {return new DeliveryRefundXMLObject(in);}

		@Override
		public DeliveryRefundXMLObject[] newArray(int size) {return new DeliveryRefundXMLObject[size];}
	};

	DeliveryRefund mDeliveryRefund = null;

	@SerializedName("DeliveryRefundDetails")
	List<DeliveryRefundDetail> mDeliveryRefundDetails = null;

	@SerializedName("DeliveryRefundPayments")
	List<DeliveryRefundPayment> mDeliveryRefundPayments = null;

	@SerializedName("DeliveryRefundArts")
	List<Art> mDeliveryRefundArts = null;

	public DeliveryRefund getDeliveryRefund() {
		return mDeliveryRefund;
	}

	public void setDeliveryRefund(DeliveryRefund deliveryRefund) {
		this.mDeliveryRefund = deliveryRefund;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show up in this object and in
	 * the next parcel written from it.
	 */
	public List<DeliveryRefundDetail> getDeliveryRefundDetails() {
		return mDeliveryRefundDetails;
	}

	public void setDeliveryRefundDetails(List<DeliveryRefundDetail> deliveryRefundDetails) {
		this.mDeliveryRefundDetails = deliveryRefundDetails;
	}

	public List<DeliveryRefundPayment> getDeliveryRefundPayments() {
		return mDeliveryRefundPayments;
	}

	public void setDeliveryRefundPayments(List<DeliveryRefundPayment> deliveryRefundPayments) {
		this.mDeliveryRefundPayments = deliveryRefundPayments;
	}

	public List<Art> getDeliveryRefundArts() {
		return mDeliveryRefundArts;
	}

	public void setDeliveryRefundArts(List<Art> deliveryRefundArts) {
		this.mDeliveryRefundArts = deliveryRefundArts;
	}
}
