/*
 * Couples a SOAPResult with a BuyerCard and lets the pair move between Android components as a
 * Parcelable. CREATOR hands each incoming Parcel to the protected constructor, which reads the
 * result and then the card. writeToParcel writes them in the same order, so adding a field means
 * adding it to both methods at the same position.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.BuyerCard;
import com.galnodex.datamobile.trade.common.objects.SOAPResult;

public class SOAPResponseBuyerCard implements Parcelable {

    private SOAPResult mSOAPResult;
    private BuyerCard mBuyerCard;

    public SOAPResponseBuyerCard() {

    }

    /**
     * Sets the result and leaves mBuyerCard null, so getBuyerCard returns null on this path until
     * setBuyerCard runs.
     */
    public SOAPResponseBuyerCard(SOAPResult mSOAPResult) {
        setSOAPResult(mSOAPResult);
    }

    protected SOAPResponseBuyerCard(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        // The BuyerCard class loader is needed so that readParcelable can find that type's
        // CREATOR.
        mBuyerCard = in.readParcelable(BuyerCard.class.getClassLoader());
    }

    public static final Creator<SOAPResponseBuyerCard> CREATOR = new Creator<SOAPResponseBuyerCard>() {
        @Override
        public SOAPResponseBuyerCard createFromParcel(Parcel in) {
            return new SOAPResponseBuyerCard(in);
        }

        @Override
        public SOAPResponseBuyerCard[] newArray(int size) {
            return new SOAPResponseBuyerCard[size];
        }
    };

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        this.mSOAPResult = SOAPResult;
    }

    public BuyerCard getBuyerCard() {
        return mBuyerCard;
    }

    public void setBuyerCard(BuyerCard buyerCard) {
        this.mBuyerCard = buyerCard;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The result goes first, which is the order the Parcel constructor expects.
        dest.writeParcelable(mSOAPResult, flags);
        dest.writeParcelable(mBuyerCard, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
