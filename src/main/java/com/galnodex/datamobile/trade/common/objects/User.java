/*
 * Holds one user record that Gson fills from the server's JSON keys and that Android's Parcel
 * machinery copies between screens or processes. The Parcel constructor and writeToParcel copy
 * every field, the local id included, and form one protocol that must stay in step field by field.
 * The getters and setters add no checks, so a null name, password or barcode passes straight
 * through.
 */
package com.galnodex.datamobile.trade.common.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Пользователь устройства (таблица Users). Gson maps the server keys ID, Name, Password, Barcode,
 * IsAdmin, IsSeller, IsDelivery, CanChangePrice, IsDeleted and IsUpdated; id is the local row id.
 * Plain getters and setters, so Kotlin callers may use either user.isAdmin or user.isAdmin().
 */
public class User implements Parcelable {

	/**
	 * Local row id, kept apart from serverID, which holds the server's ID key.
	 */
	private int id;

	@SerializedName("ID")
	private int serverID;

	@SerializedName("Name")
	private String name;

	@SerializedName("Password")
	private String password;

	@SerializedName("Barcode")
	private String barcode;

	@SerializedName("IsAdmin")
	private boolean isAdmin;

	@SerializedName("IsSeller")
	private boolean isSeller;

	@SerializedName("IsDelivery")
	private boolean isDelivery;

	@SerializedName("CanChangePrice")
	private boolean isCanChangePrice;

	@SerializedName("IsDeleted")
	private boolean isDeleted;

	@SerializedName("IsUpdated")
	private boolean isUpdated;

	public User() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	protected User(Parcel in) {
		// Any change in order or type here shifts every later read, so a new field must go in at
		// the same position in writeToParcel.
		id = in.readInt();
		serverID = in.readInt();
		name = in.readString();
		password = in.readString();
		barcode = in.readString();
		// Each boolean travels as one byte, and any nonzero byte reads back as true, which matches
		// the 1 or 0 written below.
		isAdmin = in.readByte() != 0;
		isSeller = in.readByte() != 0;
		isDelivery = in.readByte() != 0;
		isCanChangePrice = in.readByte() != 0;
		isDeleted = in.readByte() != 0;
		isUpdated = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(serverID);
		// writeString accepts null and readString returns it as null, so unset strings survive the
		// round trip.
		dest.writeString(name);
		dest.writeString(password);
		dest.writeString(barcode);
		dest.writeByte((byte) (isAdmin ? 1 : 0));
		dest.writeByte((byte) (isSeller ? 1 : 0));
		dest.writeByte((byte) (isDelivery ? 1 : 0));
		dest.writeByte((byte) (isCanChangePrice ? 1 : 0));
		dest.writeByte((byte) (isDeleted ? 1 : 0));
		dest.writeByte((byte) (isUpdated ? 1 : 0));
	}

	@Override
	public int describeContents() {
		// 0 because no field is a file descriptor.
		return 0;
	}

	/**
	 * Parcelable requires this static CREATOR, which Android uses to rebuild a User, or an array
	 * of them, from a Parcel.
	 */
	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean admin) {
		isAdmin = admin;
	}

	public boolean isSeller() {
		return isSeller;
	}

	public void setSeller(boolean seller) {
		isSeller = seller;
	}

	public boolean isDelivery() {
		return isDelivery;
	}

	public void setDelivery(boolean delivery) {
		isDelivery = delivery;
	}

	public boolean isCanChangePrice() {
		return isCanChangePrice;
	}

	public void setCanChangePrice(boolean canChangePrice) {
		isCanChangePrice = canChangePrice;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean deleted) {
		isDeleted = deleted;
	}

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean updated) {
		isUpdated = updated;
	}
}
