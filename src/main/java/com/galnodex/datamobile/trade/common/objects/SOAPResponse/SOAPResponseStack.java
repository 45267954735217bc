/*
 * Couples a SOAPResult with a Stack payload so the pair can be parceled as one object.
 * Construction sets the result and leaves the stack null until setStack. writeToParcel writes
 * result then stack, and CREATOR rebuilds the object through the Parcel constructor in that order.
 */
package com.galnodex.datamobile.trade.common.objects.SOAPResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.common.objects.SOAPResult;
import com.galnodex.datamobile.trade.common.objects.Stack;

public class SOAPResponseStack implements Parcelable{

    private SOAPResult mSOAPResult;
    private Stack mStack;

    public SOAPResponseStack() {
    }

    public SOAPResponseStack(SOAPResult mSOAPResult) {
        this.mSOAPResult = mSOAPResult;
    }

    /**
     * Android looks this field up by name during unparceling, so it must stay public, static and
     * called CREATOR.
     */
    public static final Creator<SOAPResponseStack> CREATOR = new Creator<SOAPResponseStack>() {
        @Override
        public SOAPResponseStack createFromParcel(Parcel in) {
            return new SOAPResponseStack(in);
        }

        @Override
        public SOAPResponseStack[] newArray(int size) {
            return new SOAPResponseStack[size];
        }
    };

    public SOAPResult getSOAPResult() {
        return mSOAPResult;
    }

    public void setSOAPResult(SOAPResult SOAPResult) {
        mSOAPResult = SOAPResult;
    }

    public Stack getStack() {
        return mStack;
    }

    public void setStack(Stack stack) {
        mStack = stack;
    }

    /**
     * Each nested read passes its own class's loader so Stack and SOAPResult resolve; the order
     * matches writeToParcel.
     */
    protected SOAPResponseStack(Parcel in) {
        mSOAPResult = in.readParcelable(SOAPResult.class.getClassLoader());
        mStack = in.readParcelable(Stack.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(mSOAPResult, flags);
        // A null stack is written as a null marker and comes back null.
        parcel.writeParcelable(mStack, flags);
    }
}
