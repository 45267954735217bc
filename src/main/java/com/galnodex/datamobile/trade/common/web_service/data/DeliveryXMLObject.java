/*
 * Bundles one delivery header with its detail, payment, detail-barcode and article lists, mapped
 * by Gson from the annotated JSON names and passed through a Parcel. Any field added here must go
 * into both writeToParcel and the Parcel constructor at the same position, since the five values
 * are written and read purely by order.
 */
package com.galnodex.datamobile.trade.common.web_service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.galnodex.datamobile.trade.common.objects.Art;
import com.galnodex.datamobile.trade.common.objects.Delivery;
import com.galnodex.datamobile.trade.common.objects.DeliveryDetailsBarcode;
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail;

import java.util.List;

public class DeliveryXMLObject implements Parcelable {

	public DeliveryXMLObject() {}

	/**
	 * Reads header, details, payments, barcodes and arts in that order; a list that was null when
	 * written stays null, while an empty one becomes an empty ArrayList.
	 */
	protected DeliveryXMLObject(Parcel in) {
		mDelivery = in.readParcelable(Delivery.class.getClassLoader());
		mDeliveryDetails = in.createTypedArrayList(DeliveryDetail.CREATOR);
		mDeliveryPayments = in.createTypedArrayList(DeliveryPayment.CREATOR);
		mDeliveryDetailBarcodes = in.createTypedArrayList(DeliveryDetailsBarcode.CREATOR);
		mDeliveryArts = in.createTypedArrayList(Art.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The header alone receives the caller's flags; the four lists are written element by
		// element with flags 0.
		dest.writeParcelable(mDelivery, flags);
		dest.writeTypedList(mDeliveryDetails);
		dest.writeTypedList(mDeliveryPayments);
		dest.writeTypedList(mDeliveryDetailBarcodes);
		dest.writeTypedList(mDeliveryArts);
	}

	@Override
	public int describeContents() {return 0;}

	public static final Creator<DeliveryXMLObject> CREATOR = new Creator<DeliveryXMLObject>() {
		@Override
		public DeliveryXMLObject createFromParcel(Parcel in) {return new DeliveryXMLObject(in);}

		@Override
		public DeliveryXMLObject[] newArray(int size) {return new DeliveryXMLObject[size];}
	};

	/**
	 * Every field starts null, and a list stays null after Gson parsing when its JSON key is
	 * absent.
	 */
	Delivery mDelivery = null;

	@SerializedName("DeliveryDetails")
	List<DeliveryDetail> mDeliveryDetails = null;

	@SerializedName("DeliveryPayments")
	List<DeliveryPayment> mDeliveryPayments = null;

	@SerializedName("DeliveryDetailBarcodes")
	List<DeliveryDetailsBarcode> mDeliveryDetailBarcodes = null;

	@SerializedName("DeliveryArts")
	List<Art> mDeliveryArts = null;

	public Delivery getDelivery() {
		return mDelivery;
	}

	public void setDelivery(Delivery delivery) {
		this.mDelivery = delivery;
	}

	public List<DeliveryDetail> getDeliveryDetails() {
		return mDeliveryDetails;
	}

	public void setDeliveryDetails(List<DeliveryDetail> deliveryDetails) {
		this.mDeliveryDetails = deliveryDetails;
	}

	public List<DeliveryPayment> getDeliveryPayments() {
		return mDeliveryPayments;
	}

	public void setDeliveryPayments(List<DeliveryPayment> deliveryPayments) {
		this.mDeliveryPayments = deliveryPayments;
	}

	/**
	 * Hands out the live list, not a copy, so edits by the caller change this object.
	 */
	public List<DeliveryDetailsBarcode> getDeliveryDetailBarcodes() {
		return mDeliveryDetailBarcodes;
	}

	public void setDeliveryDetailBarcodes(List<DeliveryDetailsBarcode> deliveryDetailBarcodes) {
		this.mDeliveryDetailBarcodes = deliveryDetailBarcodes;
	}

	public List<Art> getDeliveryArts() {
		return mDeliveryArts;
	}

	public void setDeliveryArts(List<Art> deliveryArts) {
		this.mDeliveryArts = deliveryArts;
	}

}
