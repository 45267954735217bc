/*
 * Holds one change record for a table row: table name, an operation from
 * DMEnums.SyncStackOperations, key ID, field name, user server ID, timestamp and row ID, each with
 * a getter and setter. The public string constants supply field names, grouped by document type.
 * The class is Parcelable: writeToParcel writes the seven values, and CREATOR rebuilds an instance
 * through the protected Parcel constructor, which reads them back in the same order.
 */
package com.galnodex.datamobile.trade.common.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.helpers.DMEnums;

public class SyncStack implements Parcelable {

	/**
	 * Field name for an external cheque ID; it is declared outside the per-document groups below.
	 */
	public static String FIELD_DOC_CHEQUE_EXTERNAL_ID = "ChequeExternalId";

	// Delivery
	public static String FIELD_DELIVERY_TYPE_PAY = "TypePay";
	public static String FIELD_DELIVERY_ADDRESS  = "Address";
	public static String FIELD_DELIVERY_PHONE = "Phone";
	public static String FIELD_DELIVERY_EMAIL = "Email";
	public static String FIELD_DELIVERY_CHEQUE_DATA = "ChequeData";
	public static String FIELD_DELIVERY_CLIENT_NOTIFICATION_TYPE = "ClientNotificationType";
	public static String FIELD_DELIVERY_COMMENT = "Comment";
	public static String FIELD_DELIVERY_PAY_STATUS = "PayStatus";
	public static String FIELD_DELIVERY_DOC_STATUS = "DocStatus";
	public static String FIELD_DELIVERY_IS_CANCELED = "IsCanceled";
	public static String FIELD_DELIVERY_CHANGE_OWNER = "ChangeOwner";

	// DeliveryRefund
	public static String FIELD_DELIVERY_REFUND_TYPE_PAY = "TypePay";
	public static String FIELD_DELIVERY_REFUND_ADDRESS = "Address";
	public static String FIELD_DELIVERY_REFUND_EMAIL = "Email";
	public static String FIELD_DELIVERY_REFUND_CHEQUE_DATA = "ChequeData";
	public static String FIELD_DELIVERY_REFUND_CLIENT_NOTIFICATION_TYPE = "ClientNotificationType";
	public static String FIELD_DELIVERY_REFUND_COMMENT = "Comment";
	public static String FIELD_DELIVERY_REFUND_PAY_STATUS = "PayStatus";
	public static String FIELD_DELIVERY_REFUND_DOC_STATUS = "DocStatus";
	public static String FIELD_DELIVERY_REFUND_IS_CANCELED = "IsCanceled";
	public static String FIELD_DELIVERY_REFUND_CHANGE_OWNER = "ChangeOwner";

	// DeliveryTask
	public static String FIELD_DELIVERY_TASK_DOC_STATUS = "DocStatus";
	public static String FIELD_DELIVERY_TASK_IS_CANCELED = "IsCanceled";
	public static String FIELD_DELIVERY_TASK_CHANGE_OWNER = "ChangeOwner";
	public static String FIELD_DELIVERY_TASK_COMMENT = "Comment";

	// Order
	public static String FIELD_ORDER_PARTNER = "Partner";
	public static String FIELD_ORDER_BUYER_CARD = "BuyerCard";
	public static String FIELD_ORDER_TYPE_PAY = "TypePay";
	public static String FIELD_ORDER_ADDRESS = "Address";
	public static String FIELD_ORDER_PHONE = "Phone";
	public static String FIELD_ORDER_EMAIL = "Email";
	public static String FIELD_ORDER_CHEQUE_DATA = "ChequeData";
	public static String FIELD_ORDER_CLIENT_NOTIFICATION_TYPE = "ClientNotificationType";
	public static String FIELD_ORDER_COMMENT = "Comment";
	public static String FIELD_ORDER_PAY_STATUS = "PayStatus";
	public static String FIELD_ORDER_DOC_STATUS = "DocStatus";

	// OrderRefund
	public static String FIELD_ORDER_REFUND_PARTNER = "Partner";
	public static String FIELD_ORDER_REFUND_TYPE_PAY = "TypePay";
	public static String FIELD_ORDER_REFUND_ADDRESS = "Address";
	public static String FIELD_ORDER_REFUND_PHONE = "Phone";
	public static String FIELD_ORDER_REFUND_EMAIL = "Email";
	public static String FIELD_ORDER_REFUND_CHEQUE_DATA = "ChequeData";
	public static String FIELD_ORDER_REFUND_CLIENT_NOTIFICATION_TYPE = "ClientNotificationType";
	public static String FIELD_ORDER_REFUND_COMMENT = "Comment";
	public static String FIELD_ORDER_REFUND_PAY_STATUS = "PayStatus";
	public static String FIELD_ORDER_REFUND_DOC_STATUS = "DocStatus";

	/**
	 * Neither field constructor sets this; it stays 0 until setRowID or a Parcel read assigns it.
	 */
	private int mRowID;
	private String mTableName;
	private DMEnums.SyncStackOperations mOperation;
	private int mKey_ID;
	private String mField;
	private int mUserServerID;
	/**
	 * The five-argument constructor leaves this at 0; only the six-argument constructor,
	 * setTimestamp and the Parcel constructor fill it.
	 */
	private long timestamp;

	public SyncStack() {
	}

	/**
	 * Copies each argument into its field; mRowID is left at 0.
	 */
	public SyncStack(String tableName, DMEnums.SyncStackOperations action, String field, int key_id, int userServerID, long timestamp) {
		mTableName = tableName;
		mOperation = action;
		mField = field;
		mUserServerID = userServerID;
		mKey_ID = key_id;
		this.timestamp = timestamp;
	}

	/**
	 * Reads must follow the exact order of writeToParcel: row ID, table, field, key, timestamp,
	 * user server ID, operation. Reordering either side shifts every later value.
	 */
	protected SyncStack(Parcel in) {
		mRowID = in.readInt();
		mTableName = in.readString();
		mField = in.readString();
		mKey_ID = in.readInt();
		timestamp = in.readLong();
		mUserServerID = in.readInt();
		// Enums are Serializable, so readSerializable returns the constant that writeSerializable
		// stored, and a null operation comes back as null. The cast throws ClassCastException if
		// the stream holds another type at this position.
		mOperation = (DMEnums.SyncStackOperations) in.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mRowID);
		dest.writeString(mTableName);
		dest.writeString(mField);
		dest.writeInt(mKey_ID);
		dest.writeLong(timestamp);
		dest.writeInt(mUserServerID);
		dest.writeSerializable(mOperation);
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	/**
	 * Android looks up this static field to rebuild instances from a Parcel; newArray supplies
	 * typed arrays for parceled lists.
	 */
	public static final Creator<SyncStack> CREATOR = new Creator<SyncStack>() {
		@Override
		public SyncStack createFromParcel(Parcel in) {
			return new SyncStack(in);
		}

		@Override
		public SyncStack[] newArray(int size) {
			return new SyncStack[size];
		}
	};

	/**
	 * Same as the six-argument constructor but leaves timestamp at 0; set it afterwards with
	 * setTimestamp if a time is needed.
	 */
	public SyncStack(String tableName, DMEnums.SyncStackOperations action, String field, int key_id, int userServerID) {
		mTableName = tableName;
		mOperation = action;
		mField = field;
		mKey_ID = key_id;
		mUserServerID = userServerID;
	}

	public int getRowID() {
		return mRowID;
	}

	public void setRowID(int rowID) {
		mRowID = rowID;
	}

	public String getTableName() {
		return mTableName;
	}

	public void setTableName(String tableName) {
		mTableName = tableName;
	}

	public DMEnums.SyncStackOperations getOperation() {
		return mOperation;
	}

	public void setOperation(DMEnums.SyncStackOperations operation) {
		mOperation = operation;
	}

	public int getKey_ID() {
		return mKey_ID;
	}

	public void setKey_ID(int key_ID) {
		mKey_ID = key_ID;
	}

	public String getField() {
		return mField;
	}

	public void setField(String field) {
		mField = field;
	}

	public int getUserServerID() {
		return mUserServerID;
	}

	public void setUserServerID(int userServerID) {
		mUserServerID = userServerID;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
