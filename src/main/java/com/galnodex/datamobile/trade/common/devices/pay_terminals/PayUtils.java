/*
 * Runs one card payment or refund for a document on a pay terminal. The static doPay and doRefund
 * build an instance and call startPay. startPay copies the sums, the document identifiers and the
 * purchase details onto the terminal and registers this object as the terminal's listener. For
 * refunds on certain terminal types that have no transaction ID yet, startPay first resolves a
 * transaction: it loads the document's card payments in the background, then asks the user to
 * confirm one, pick one, or type an RRN or transaction ID, and every one of these paths calls
 * startPay again. Terminal callbacks update or close a wait dialog and are passed on to the
 * caller's listener.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals;

import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMInputTextDialog;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMListDialog;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewWaitDialog;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMYesNoDialog;
import com.galnodex.datamobile.trade.common.exception.ExceptionModel;
import com.galnodex.datamobile.trade.common.helpers.DMAsyncLoader;
import com.galnodex.datamobile.trade.common.helpers.DMAsyncTask;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.PAYException;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnPayTerminalListener;
import com.galnodex.datamobile.trade.common.objects.BaseDocument;
import com.galnodex.datamobile.trade.common.objects.BasePayment;
import com.galnodex.datamobile.trade.common.objects.Delivery;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund;
import com.galnodex.datamobile.trade.common.objects.Order;
import com.galnodex.datamobile.trade.common.objects.OrderRefund;
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation;
import com.galnodex.datamobile.trade.common.objects.SlipData;
import com.galnodex.datamobile.trade.interactors.PayTerminalsInteractor;
import com.galnodex.datamobile.trade.repositories.local.DeliveryLocalRepo;

import java.util.ArrayList;

public class PayUtils implements Parcelable, OnPayTerminalListener {

    /**
     * The interactor loads the payments and earlier refunds in GetOrderPaymentsOnCard; the
     * delivery repository recomputes a delivery's sum to pay for the original sum.
     */
    private final PayTerminalsInteractor interactor = new PayTerminalsInteractor();
    private final DeliveryLocalRepo deliveryLocalRepo = new DeliveryLocalRepo();

    /**
     * Set on every startPay call and reused when a refund dialog calls startPay again, so the same
     * terminal receives the updated transaction details.
     */
    private BasePayTerminal mPayTerminal;
    private DMBaseFragmentActivity mActivity;
    private BaseDocument mBaseDocument;
    private OnPayTerminalListener mOnPayTerminalListener;
    private DMEnums.TypePurchase mTypePurchase;
    private DMNewWaitDialog mWaitDialog;
    private double mSum;
    /**
     * Starts as the sum to pay of the source delivery or order, and is replaced by the value of
     * the payment the user confirms for a refund.
     */
    private double originalSum;
    /**
     * While this is null or empty, a refund on the listed terminal types goes through transaction
     * selection or manual entry before the terminal is contacted.
     */
    private String mTransactionID;
    private String mCardHolder;
    private String mCardValue;
    private String mNumberTitle;

    /**
     * Restoring goes through the parcel constructor, which fills only the sum, number title,
     * document, transaction ID and message; the activity, listener, terminal and purchase type
     * stay null.
     */
    public static final Creator<PayUtils> CREATOR = new Creator<PayUtils>() {
        @Override
        public PayUtils createFromParcel(Parcel in) {
            return new PayUtils(in);
        }

        @Override
        public PayUtils[] newArray(int size) {
            return new PayUtils[size];
        }
    };
    /**
     * Holds the latest status text so that showDialog opens the wait dialog with it.
     */
    private String mCurrentMessage;

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected PayUtils(Parcel in) {
        mSum = in.readDouble();
        mNumberTitle = in.readString();
        mBaseDocument = in.readParcelable(BaseDocument.class.getClassLoader());
        mTransactionID = in.readString();
        mCurrentMessage = in.readString();
    }

    /**
     * baseDocument must not be null, because the original sum is derived from it before it is
     * stored.
     */
    public PayUtils(DMBaseFragmentActivity activity,
                    BaseDocument baseDocument,
                    double sum,
                    String numberTitle,
                    DMEnums.TypePurchase typePurchase,
                    OnPayTerminalListener onPayTerminalListener) {

        setActivity(activity);
        setOnPayTerminalListener(onPayTerminalListener);
        setSum(sum);
        // For a delivery refund this recalculates the linked delivery's sum to pay through the
        // repository.
        setOriginalSum(getOriginalSumFromBaseDoc(baseDocument));
        setTypePurchase(typePurchase);
        setNumberTitle(numberTitle);
        setBaseDocument(baseDocument);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mSum);
        dest.writeString(mNumberTitle);
        dest.writeParcelable(mBaseDocument, flags);
        dest.writeString(mTransactionID);
        dest.writeString(mCurrentMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns as soon as the terminal has been started or a refund dialog is shown; the result
     * arrives later through the listener.
     */
    public static PayUtils doPay(DMBaseFragmentActivity activity,
                                 BaseDocument baseDocument,
                                 double sum,
                                 String numberTitle,
                                 OnPayTerminalListener onPayTerminalListener) throws Exception {

        PayUtils payUtils = new PayUtils(
                activity,
                baseDocument,
                sum,
                numberTitle,
                DMEnums.TypePurchase.PURCHASE,
                onPayTerminalListener);

        // Passing null makes startPay use the terminal currently configured in DM_PAY_TERMINAL.
        return payUtils.startPay(null);
    }

    public static PayUtils doRefund(DMBaseFragmentActivity activity,
                                    BaseDocument baseDocument,
                                    double sum,
                                    String numberTitle,
                                    OnPayTerminalListener onPayTerminalListener) throws Exception {

        PayUtils payUtils = new PayUtils(
                activity,
                baseDocument,
                sum,
                numberTitle,
                DMEnums.TypePurchase.PURCHASE_REFUND,
                onPayTerminalListener);

        return payUtils.startPay(null);
    }

    /**
     * If no terminal is available nothing is started and no callback fires. A PAYException is
     * reported through onPayTerminalError, while other exceptions reach the caller. Dialog
     * callbacks call this again with mPayTerminal, so every setter below runs again with the newly
     * chosen transaction and card details.
     */
    public PayUtils startPay(BasePayTerminal baseTerminal) throws Exception {
        try {
            if (baseTerminal == null)
                baseTerminal = DM_PAY_TERMINAL.getCurrentPayTerminal();

            mPayTerminal = baseTerminal;

            if (mPayTerminal != null) {
                mPayTerminal.setOnPayTerminalListener(this);
                mPayTerminal.setNumberTitle(getNumberTitle());
                mPayTerminal.setSum(getSum());
                mPayTerminal.setOriginalSum(getOriginalSum());
                // For a Tap2Go refund the RRN is not taken from the transaction ID here;
                // showDialogEnterRrnForPurchaseRefund sets it on that terminal itself.
                if (!(getTypePurchase() == DMEnums.TypePurchase.PURCHASE_REFUND && mPayTerminal instanceof Tap2GoTerminal))
                    mPayTerminal.setNumberRRN(getTransactionID());

                mPayTerminal.setTypePurchase(getTypePurchase());
                mPayTerminal.setClientNotificationType(getBaseDocument().getClientNotificationType());
                mPayTerminal.setEmail(getBaseDocument().getEmail());
                mPayTerminal.setPhone(getBaseDocument().getPhoneToNotification());
                mPayTerminal.setConnectWithPay(true);
                mPayTerminal.setDocInnerID(getBaseDocument().getInnerID());
                mPayTerminal.setDocServerID(getBaseDocument().getServerID());
                mPayTerminal.setDocType(getBaseDocument().getTypeDoc());

                // For a plain purchase the card holder, card value and transaction ID are still
                // null; they are filled only after a refund payment has been confirmed.
                PurchaseInformation purchaseInformation = new PurchaseInformation();
                purchaseInformation.setCardHolder(getCardHolder());
                purchaseInformation.setCardValue(getCardValue());
                purchaseInformation.setTransactionID(getTransactionID());
                mPayTerminal.setPurchaseInformation(purchaseInformation);

                //если возврат, то попытаемся получить транзакцию по заказу и если она одна, то сразу открываем диалог с подтверждением выбора
                //если их больше одной, то показываем список для выбора
                //если транзакции нет, то запрашиваем RRN или ID транзакции
                if ((getTypePurchase() == DMEnums.TypePurchase.PURCHASE_REFUND) &&
                        (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.ATOL60F
                                || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.CAN2
                                || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INPAS_PAX
                                || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_ON_PHONE
                                || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_2_GO)
                        && Utils.nullOrEmpty(mTransactionID)) {

                    // True only when the refund document links to its source delivery or order;
                    // any other document type leaves it false, which leads to manual entry.
                    boolean canGetDocPayments = false;

                    if (getBaseDocument().getTypeDoc() == DMEnums.DocType.DELIVERY_REFUND)
                        canGetDocPayments = ((DeliveryRefund) getBaseDocument()).getDelivery() != null;
                    else if (getBaseDocument().getTypeDoc() == DMEnums.DocType.ORDER_REFUND)
                        canGetDocPayments = ((OrderRefund) getBaseDocument()).getOrder() != null;

                    if (canGetDocPayments)
                        DMAsyncLoader.newInstance().startTask(new GetOrderPaymentsOnCard());
                    else
                        showDialogEnterRrnForPurchaseRefund(mPayTerminal);

                    // The payment continues from the loader's result or a dialog callback, so the
                    // terminal is not contacted yet.
                    return this;
                }

                doPayOnTerminal();
            }
        } catch (PAYException e) {
            e.printStackTrace();
            onPayTerminalError(e.getMessage());
        }

        return this;
    }

    /**
     * Except on INPAS_PAX, shows the wait dialog first. Atol60F pays directly with the activity,
     * while every other terminal is initialised and connected. Progress then comes back through
     * this class's listener methods.
     */
    private void doPayOnTerminal() throws Exception {

        // Set before showDialog, because showDialog reads mCurrentMessage for its text.
        mCurrentMessage = Utils.getResourcesString(R.string.res_state_pay_connecting);
        if (Settings.PAY_TERMINAL != DMEnums.TypePayTerminal.INPAS_PAX)
            showDialog();

        //atol - don't need connect to pay
        if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.ATOL60F) {
            ((Atol60F) mPayTerminal).doPay(mActivity);
        } else {
            mPayTerminal.initialization(mActivity);
            mPayTerminal.connectWithPay();
        }
    }

    public void showDialog() {
        // Not cancelable, so it closes only through hideWaitDialog on disconnect, error or
        // success.
        mWaitDialog = DMNewWaitDialog.Companion.newInstanceSpinner(null, mCurrentMessage, null);
        mWaitDialog.setCancelable(false);
        mWaitDialog.show(mActivity.getSupportFragmentManager(), "PayWaitDialog");
    }

    /**
     * Posts the dismiss to the UI thread, so terminal callbacks can call it from any thread. The
     * null check covers INPAS_PAX, where no dialog was ever shown.
     */
    private void hideWaitDialog() {
        try {
            mActivity.runOnUiThread(() -> {
                try {
                    if (mWaitDialog != null) {
                        mWaitDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is stored before the dialog update, so mCurrentMessage keeps it even if the
     * update throws; that exception is only printed.
     */
    private void setMessageDialog(final String message) {
        try {
            mActivity.runOnUiThread(() -> {
                try {
                    mCurrentMessage = message;
                    mWaitDialog.updateDialogMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionModel.Companion.logException(DMEnums.ExceptionSource.PAYMENT, e);
        }
    }

    /**
     * Builds one row per payment as "card value / holder / amount руб"; for example, a value of
     * 500.0 gives a row ending "500.0 руб". A row's position indexes straight back into payments.
     */
    public void showDialogChoiceOrderPayment(ArrayList<BasePayment> payments) {
        String values[] = new String[payments.size()];

        for (int i = 0; i < payments.size(); i++) {
            BasePayment payment = payments.get(i);

            values[i] = payment.getPurchaseInformation().getCardValue() + " / " +
                    payment.getPurchaseInformation().getCardHolder() + " / " +
                    payment.getValue() + " руб";
        }

        DMListDialog dialog = DMListDialog.Companion.newInstanceWithoutCloseOnClick(
                Utils.getResourcesString(R.string.res_dialog_choice_payment_transaction),
                values,
                0);

        // The list does not close on click; each selection opens its own confirmation dialog.
        dialog.setOnDialogListItemSelectedListener((value, position) -> showDialogCommitSelectedPayment(payments.get(position)));
        dialog.show(mActivity.getSupportFragmentManager(), "DialogChoiceOrderPayment");
    }

    public void showDialogCommitSelectedPayment(final BasePayment selectedPayment) {

        // On INPAS_PAX only the card value is shown; other terminals show the card value and the
        // holder.
        final String valuePhrase = Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INPAS_PAX
                ? selectedPayment.getPurchaseInformation().getCardValue()
                : selectedPayment.getPurchaseInformation().getCardValue() + " / " + selectedPayment.getPurchaseInformation().getCardHolder();

        DMYesNoDialog dialog = DMYesNoDialog.Companion.newInstance(
                null,
        String.format(Utils.getResourcesString(R.string.res_dialog_choice_payment_transaction_commit), valuePhrase)
        );

        dialog.setPositiveButtonClick(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Confirming takes the payment's value as the original sum and its transaction and
                // card details, then restarts startPay on the same terminal. With a non-empty
                // transaction ID the refund block is skipped; an empty one leads back into
                // selection.
                originalSum = selectedPayment.getValue();
                mTransactionID = selectedPayment.getPurchaseInformation().getTransactionID();
                mCardHolder = selectedPayment.getPurchaseInformation().getCardHolder();
                mCardValue = selectedPayment.getPurchaseInformation().getCardValue();
                try {
                    startPay(mPayTerminal);
                } catch (Exception e) {
                    e.printStackTrace();
                    onPayTerminalError(e.getMessage());
                }
            }
        });

        // Declining does nothing, so no listener callback follows and the payment simply stops.
        dialog.setNegativeButtonClick(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        dialog.show(mActivity.getSupportFragmentManager(), "DialogCommitSelectedPayment");
    }

    /**
     * The title asks for an RRN on ATOL60F and TAP_2_GO and for a transaction ID on the other
     * terminals.
     */
    public void showDialogEnterRrnForPurchaseRefund(BasePayTerminal baseTerminal) {
        try {
            String title = Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.ATOL60F
                            || Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_2_GO
                    ? Utils.getResourcesString(R.string.res_pay_terminal_enter_rrn)
                    : Utils.getResourcesString(R.string.res_pay_terminal_enter_transaction_id);

            DMInputTextDialog dialog = DMInputTextDialog.Companion.newInstance(null, title, "");
            dialog.setOnDialogInputTextListener((value, id) -> {
                // The typed text becomes the transaction ID; empty input sends startPay back into
                // the refund lookup.
                mTransactionID = value;

                try {
                    // Tap2Go receives the RRN here because startPay skips setNumberRRN for Tap2Go
                    // refunds.
                    if (baseTerminal instanceof Tap2GoTerminal) baseTerminal.setNumberRRN(mTransactionID);
                    startPay(baseTerminal);

                } catch (Exception e1) {
                    e1.printStackTrace();
                    onPayTerminalError(e1.getMessage());
                }
            });

            dialog.show(getActivity().getSupportFragmentManager(), "DialogEnterRRN");

        } catch (Exception e) {
            // A failure while creating or showing the dialog is only printed, so the flow stops
            // without a listener callback.
            e.printStackTrace();
        }
    }

    /**
     * Connecting changes nothing visible; the wait dialog stays until a result or disconnect.
     */
    @Override
    public void onPayTerminalConnected() {

    }

    @Override
    public void onPayTerminalDisconnected() {
        hideWaitDialog();
    }

    /**
     * The caller's listener is told first, then the wait dialog is closed.
     */
    @Override
    public void onPayTerminalError(String errorMessage) {
        if (getOnPayTerminalListener() != null)
            getOnPayTerminalListener().onPayTerminalError(errorMessage);

        hideWaitDialog();
    }

    @Override
    public void onPayTerminalPurchaseSuccess(SlipData slipData, PurchaseInformation purchaseInformation) {
        if (mOnPayTerminalListener != null)
            mOnPayTerminalListener.onPayTerminalPurchaseSuccess(slipData, purchaseInformation);
        hideWaitDialog();
    }

    @Override
    public void onPayTerminalStatusUpdated(String message) {
        setMessageDialog(message);
    }

    public DMBaseFragmentActivity getActivity() {
        return mActivity;
    }

    public void setActivity(DMBaseFragmentActivity mActivity) {
        this.mActivity = mActivity;
    }

    public OnPayTerminalListener getOnPayTerminalListener() {
        return mOnPayTerminalListener;
    }

    public void setOnPayTerminalListener(OnPayTerminalListener payTerminalListener) {
        this.mOnPayTerminalListener = payTerminalListener;
    }

    public BasePayTerminal getPayTerminal() {
        return mPayTerminal;
    }

    public void setPayTerminal(BasePayTerminal payTerminal) {
        this.mPayTerminal = payTerminal;
    }

    public double getSum() {
        return mSum;
    }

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

    public void setNumberTitle(String mNumberTitle) {
        this.mNumberTitle = mNumberTitle;
    }

    public DMEnums.TypePurchase getTypePurchase() {
        return mTypePurchase;
    }

    public void setTypePurchase(DMEnums.TypePurchase typePurchase) {
        this.mTypePurchase = typePurchase;
    }

    public String getTransactionID() {
        return mTransactionID;
    }

    public void setTransactionID(String transactionID) {
        this.mTransactionID = transactionID;
    }

    public String getCardHolder() {
        return mCardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.mCardHolder = cardHolder;
    }

    public String getCardValue() {
        return mCardValue;
    }

    public void setCardValue(String cardValue) {
        this.mCardValue = cardValue;
    }

    public BaseDocument getBaseDocument() {
        return mBaseDocument;
    }

    public void setBaseDocument(BaseDocument baseDocument) {
        this.mBaseDocument = baseDocument;
    }


    /**
     * A delivery refund recalculates the delivery's sum to pay using Settings.TYPE_OF_SALE before
     * reading it. An order refund reads the order's stored sum to pay. Any other type, or a
     * missing source document, gives 0.
     */
    private double getOriginalSumFromBaseDoc(BaseDocument baseDoc) {
        if (baseDoc.getTypeDoc() == DMEnums.DocType.DELIVERY_REFUND) {
            Delivery delivery = ((DeliveryRefund) baseDoc).getDelivery();
            if (delivery != null) {
                deliveryLocalRepo.calculateSumToPay(delivery, Settings.TYPE_OF_SALE);
                return delivery.getSumToPay();
            }

        }
        else if (baseDoc.getTypeDoc() == DMEnums.DocType.ORDER_REFUND) {
            Order order = ((OrderRefund) baseDoc).getOrder();
            if (order != null)
                return order.getSumToPay();
        }

        return 0;
    }

    /**
     * The constructor shows a wait dialog, doInBackground loads the payments that can still be
     * refunded, and onPostExecute chooses the next dialog from their number.
     */
    public class GetOrderPaymentsOnCard extends DMAsyncTask<ArrayList<BasePayment>> {

        public GetOrderPaymentsOnCard() {
            super(getActivity());
            showWaitProgressDialog(DMWaitDialog.Companion.newInstanceSpinner(
                    null,
                    Utils.getResourcesString(R.string.res_state_getting_order_payments),
                    null
            ), "GetOrderPaymentsOnCard");
        }

        @Override
        protected ArrayList<BasePayment> doInBackground(Object... params) {
            try {
                // For a delivery refund, earlier refunds are looked up by the refund's inner ID
                // and source payments by the delivery's server ID.
                if (getBaseDocument().getTypeDoc() == DMEnums.DocType.DELIVERY_REFUND) {
                    // Получаем оплаты возврата
                    ArrayList<BasePayment> refundPayments =
                            interactor.getDeliveryRefundPaidListForRefund(((DeliveryRefund) getBaseDocument()).getInnerID());
                    // Получаем оплаты на основании которых возвращаем
                    ArrayList<BasePayment> deliveryPayments =
                            interactor.getDeliveryPaidListForRefund(((DeliveryRefund) getBaseDocument()).getDelivery().getServerID());
                    // The working list is a copy, so removing entries does not disturb the loop
                    // over deliveryPayments.
                    ArrayList<BasePayment> payments = new ArrayList<>(deliveryPayments);
                    // Filtering runs only when there are at least two source payments. For
                    // example, payments of 500 and 300 plus one 300 refund with the same card
                    // leave only the 500 payment, which then goes straight to confirmation.
                    if (deliveryPayments.size() > 1 && refundPayments.size() >= 1) {
                        // Из результирующего списка оплат удаляем уже сделанные возвраты
                        for (BasePayment refund : refundPayments) {
                            // The break makes each refund remove at most one payment, so two
                            // identical payments with one matching refund leave one of them.
                            for (BasePayment payment : deliveryPayments) {
                                if (comparePayments(payment, refund)) {
                                    payments.remove(payment);
                                    break;
                                }
                            }
                        }
                    }
                    return payments;
                }
                else {
                    // Получаем оплаты возврата
                    ArrayList<BasePayment> refundPayments =
                            interactor.getOrderRefundPaidListForRefund(((OrderRefund) getBaseDocument()).getInnerID());
                    // Получаем оплаты на основании которых возвращаем
                    ArrayList<BasePayment> orderPayments =
                            interactor.getOrderPaidListForRefund(((OrderRefund) getBaseDocument()).getOrder().getInnerID());
                    // Unlike the delivery branch, the source payments here are looked up by the
                    // order's inner ID.
                    ArrayList<BasePayment> payments = new ArrayList<>(orderPayments);
                    if (orderPayments.size() > 1 && refundPayments.size() >= 1) {
                        // Из результирующего списка оплат удаляем уже сделанные возвраты
                        for (BasePayment refund : refundPayments) {
                            for (BasePayment payment : orderPayments) {
                                if (comparePayments(payment, refund)) {
                                    payments.remove(payment);
                                    break;
                                }
                            }
                        }
                    }
                    return payments;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showError(Utils.getResourcesString(R.string.res_error), e.getMessage());
            }
            // Reached after an exception, when an error message has been shown; the null result
            // sends onPostExecute to manual transaction entry.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BasePayment> payments) {
            super.onPostExecute(payments);
            try {
                // Null or empty leads to manual entry, exactly one payment to a direct
                // confirmation, and several to the selection list.
                if ((payments != null) && (payments.size() > 0)) {
                    if (payments.size() == 1)
                        showDialogCommitSelectedPayment(payments.get(0));
                    else
                        showDialogChoiceOrderPayment(payments);
                }
                else {
                    showDialogEnterRrnForPurchaseRefund(mPayTerminal);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** Сравнение оплат */
        private boolean comparePayments(BasePayment payment, BasePayment refund) {
            if ((payment.getValue() == refund.getValue())
                    && payment.getPurchaseInformation() != null
                    && refund.getPurchaseInformation() != null
                    && payment.getPurchaseInformation().getCardValue().equals(refund.getPurchaseInformation().getCardValue())) {
                // Для PAX держатель карты не сравнивается
                BasePayTerminal payTerminal = DM_PAY_TERMINAL.getCurrentPayTerminal();
                if (payTerminal instanceof PaxPayTerminal) return true;
                else {
                    return payment.getPurchaseInformation().getCardHolder().equals(refund.getPurchaseInformation().getCardHolder());
                }
            }
            return false;
        }
    }
}
