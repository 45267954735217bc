/*
 * Wraps either a document or a date as a single list entry. The document constructor tags the
 * entry ITEM and derives its DocType from the document's runtime class, while the date constructor
 * tags it HEADER. Getters and setters expose each part, and isChecked carries a per-entry
 * selection flag.
 */
package com.galnodex.datamobile.trade.common.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.helpers.DMEnums;

import java.util.Date;

public class DocItem <Result> implements Parcelable {

    DMEnums.DocType mDocType;
    DMEnums.TypeListItem mTypeListItem;
    /**
     * Public and mutable; every new entry starts unchecked.
     */
    public boolean isChecked = false;

    Result mDoc;
    Date mDate;

    public DocItem() {
    }

    protected DocItem(Parcel in) {
    }

    public DocItem(Result doc) {
        mDoc = doc;

        // The instanceof tests run in order and stop at the first match. A null doc, or a doc of
        // none of these five classes, leaves mDocType null.
        setTypeListItem(DMEnums.TypeListItem.ITEM);
        if(mDoc instanceof Delivery) {
            setDocType(DMEnums.DocType.DELIVERY);
        }
        else if(mDoc instanceof DeliveryRefund) {
            setDocType(DMEnums.DocType.DELIVERY_REFUND);
        }
        else if(mDoc instanceof DeliveryTask) {
            setDocType(DMEnums.DocType.DELIVERY_TASK);
        }
        else if(mDoc instanceof Order) {
            setDocType(DMEnums.DocType.ORDER);
        }
        else if(mDoc instanceof OrderRefund) {
            setDocType(DMEnums.DocType.ORDER_REFUND);
        }
    }

    /**
     * A header entry holds no document, so mDoc and mDocType stay null.
     */
    public DocItem(Date date) {
        mDate = date;
        setTypeListItem(DMEnums.TypeListItem.HEADER);
    }

    public DMEnums.DocType getDocType() {
        return mDocType;
    }

    public void setDocType(DMEnums.DocType docType) {
        mDocType = docType;
    }

    public DMEnums.TypeListItem getTypeListItem() {
        return mTypeListItem;
    }

    public void setTypeListItem(DMEnums.TypeListItem typeListItem) {
        mTypeListItem = typeListItem;
    }

    public Result getDoc() {
        return mDoc;
    }

    public void setDoc(Result doc) {
        mDoc = doc;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Android uses this static CREATOR to rebuild entries from a Parcel; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<DocItem> CREATOR = new Creator<DocItem>() {
        @Override
        public DocItem createFromParcel(Parcel in) {
            return new DocItem(in);
        }

        @Override
        public DocItem[] newArray(int size) {
            return new DocItem[size];
        }
    };
}
