/*
 * Base for payment terminals: holds the request state callers set before an operation, plus the
 * listener used for progress, errors and success. The operation methods are defaults that contact
 * no device. Most return true, and connectWithPay also sets the connectWithPay flag. Atol60F
 * overrides them, reads sum, numberTitle, typePurchase and numberRRN through the getters, and
 * reports through getOnPayTerminalListener.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals;

import android.app.Activity;
import android.content.Context;

import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.PAYException;
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnPayTerminalListener;
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation;

public class BasePayTerminal {
    /**
     * May be null; subclasses check it before every callback.
     */
    OnPayTerminalListener mOnPayTerminalListener;
    /**
     * Set by the default connectWithPay and by its setter; the Atol60F override of connectWithPay
     * does not touch it.
     */
    boolean connectWithPay;

    double mSum;
    double originalSum;
    String mNumberTitle;
    /**
     * Atol60F.doPay chooses purchase or refund from this; a null value runs neither.
     */
    DMEnums.TypePurchase typePurchase;
    /**
     * Sent as the reference number for refunds in Atol60F.
     */
    String mNumberRRN;
    PurchaseInformation mPurchaseInformation;
    String mEmail;
    String mPhone;
    /**
     * Defaults to NOT, so no notification type is chosen unless a caller sets one.
     */
    DMEnums.ClientNotificationType mClientNotificationType = DMEnums.ClientNotificationType.NOT;
    DMEnums.DocType mDocType;
    int mDocInnerID;
    int mDocServerID;

    /**
     * Default does nothing; subclasses create and prepare their drivers here.
     */
    public void initialization(Context context) throws PAYException {
    }

    public boolean connectWithPay() throws PAYException {
        connectWithPay = true;
        return true;
    }

    /**
     * Default reports success; Atol60F's override returns false.
     */
    public boolean disconnect() throws PAYException {
        return true;
    }

    /**
     * Default reports success without any authorization taking place.
     */
    public boolean doPurchase(double sum, String numberTitle, String barcode, String ean) throws PAYException {
        return true;
    }

    public boolean doPurchaseRefund(double sum, String numberTitle, String barcode, String ean) throws PAYException {
        return true;
    }

    public void printReport_CloseSession() throws PAYException {
    }

    public void printReport_JournalSession() throws PAYException {

    }

    public void writeSettings(String settings) throws PAYException {
    }

    public void openSettings(Activity context) throws PAYException {
    }

    /**
     * Package-private no-op; Atol60F overrides it to keep the context.
     */
    void setContext(Context context) {
    }

    public OnPayTerminalListener getOnPayTerminalListener() {
        return mOnPayTerminalListener;
    }

    public void setOnPayTerminalListener(OnPayTerminalListener onPayTerminalListener) {
        mOnPayTerminalListener = onPayTerminalListener;
    }

    public double getSum() {
        return mSum;
    }

    /**
     * Atol60F reads the sum on its worker thread when the payment runs, not when doPay is called,
     * so the sum must be set before doPay.
     */
    public void setSum(double sum) {
        this.mSum = sum;
    }

    public double getOriginalSum() {
        return originalSum;
    }

    public void setOriginalSum(double originalSum) {
        this.originalSum = originalSum;
    }

    public String getNumberTitle() {
        return mNumberTitle;
    }

    public void setNumberTitle(String numberTitle) {
        this.mNumberTitle = numberTitle;
    }

    public DMEnums.TypePurchase getTypePurchase() {
        return typePurchase;
    }

    public void setTypePurchase(DMEnums.TypePurchase typePurchase) {
        this.typePurchase = typePurchase;
    }

    public String getNumberRRN() {
        return mNumberRRN;
    }

    public void setNumberRRN(String numberRRN) {
        this.mNumberRRN = numberRRN;
    }

    public PurchaseInformation getPurchaseInformation() {
        return mPurchaseInformation;
    }

    public void setPurchaseInformation(PurchaseInformation purchaseInformation) {
        this.mPurchaseInformation = purchaseInformation;
    }

    public boolean isConnectWithPay() {
        return connectWithPay;
    }

    public void setConnectWithPay(boolean connectWithPay) {
        this.connectWithPay = connectWithPay;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    public DMEnums.ClientNotificationType getClientNotificationType() {
        return mClientNotificationType;
    }

    public void setClientNotificationType(DMEnums.ClientNotificationType clientNotificationType) {
        this.mClientNotificationType = clientNotificationType;
    }

    public DMEnums.DocType getDocType() {
        return mDocType;
    }

    public void setDocType(DMEnums.DocType docType) {
        this.mDocType = docType;
    }

    public int getDocInnerID() {
        return mDocInnerID;
    }

    public void setDocInnerID(int docInnerID) {
        this.mDocInnerID = docInnerID;
    }

    public int getDocServerID() {
        return mDocServerID;
    }

    public void setDocServerID(int docServerID) {
        this.mDocServerID = docServerID;
    }
}
