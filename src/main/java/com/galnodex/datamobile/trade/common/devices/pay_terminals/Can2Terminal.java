/*
 * Drives a card reader through the payment SDK's PaymentController to take a card payment or a
 * refund for a document, then builds a text slip and reports the outcome to the terminal listener.
 * connectWithPay authenticates on a background thread and hands off to doPurchase, which fills
 * mPaymentContext, settles the acquirer and enables the controller with this object as its
 * listener. The INIT_SUCCESSFULLY reader event then calls startPay. onFinished writes the slip
 * into mSlipData and mPurchaseInformation, and either reports success at once or opens
 * AdjustDialog to send a receipt and signature first. onError and the reader failure events report
 * to the listener and end with disconnect.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation;
import com.galnodex.datamobile.trade.common.objects.SlipData;
import com.galnodex.datamobile.trade.interactors.PayTerminalsInteractor;

import ibox.pro.sdk.external.PaymentContext;
import ibox.pro.sdk.external.PaymentController;
import ibox.pro.sdk.external.PaymentControllerListener;
import ibox.pro.sdk.external.PaymentResultContext;
import ibox.pro.sdk.external.ReversePaymentContext;
import ibox.pro.sdk.external.entities.APIAuthResult;
import ibox.pro.sdk.external.entities.APIResult;
import ibox.pro.sdk.external.entities.TransactionItem;
import ibox.pro.sdk.external.ui.SignatureView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Acts as the PaymentControllerListener itself, so each SDK callback below arrives on this
 * instance once enable has registered it. Many of these callbacks are left empty or return fixed
 * answers.
 */
public class Can2Terminal extends BasePayTerminal implements PaymentControllerListener {
    /**
     * Merchant account details are copied from the auth result in connectWithPay. The bank, phone
     * and web values are printed at the top of each slip in onFinished.
     */
    public String BankName;
    public String ClientName;
    public String ClientLegalName;
    public String ClientPhone;
    public String ClientWeb;
    /**
     * Acquirer codes keyed by payment method, each inner map going from acquirer code to display
     * name. It stays null until auth succeeds, and while it is null doPurchase skips acquirer
     * selection and enables the controller directly.
     */
    public HashMap<PaymentController.PaymentMethod, Map<String, String>> AcquirersByMethods;

    /**
     * Only stored and returned by the serial-number accessors below; no payment step reads it.
     */
    private String mDeviceSN = "";
    /**
     * Used by AdjustTask to queue a photo sync entry after a delivery signature is saved.
     */
    private final PayTerminalsInteractor interactor = new PayTerminalsInteractor();
    /**
     * Shown after a completed payment when the client should get a receipt. It collects an email
     * or phone, depending on the notification type, plus an optional signature, and sends them for
     * the given transaction.
     */
    class AdjustDialog extends Dialog {
        private final String transactionID;
        private EditText edtEmail, edtPhone;
        private SignatureView swSignature;
        private Button btnSend;

        public AdjustDialog(Context context, String transactionID, boolean isReverse, String email, String phone) {
            super(context);

            this.transactionID = transactionID;

            WindowManager.LayoutParams lp = getWindow().getAttributes();

            lp.gravity = Gravity.CENTER_VERTICAL;

            setContentView(R.layout.can2_dialog_adjust);
            // Cancelling reports the same slip and purchase data as a successful send, so the
            // caller is not left waiting when the user skips the receipt.
            setOnCancelListener(dialogInterface -> {
                if (getOnPayTerminalListener() != null) {
                    getOnPayTerminalListener().onPayTerminalPurchaseSuccess(mSlipData, mPurchaseInformation);
                }
            });

            initControls();

            // Only the field that matches the notification type stays visible with its label; for
            // any other type both fields remain shown.
            if (getClientNotificationType() == DMEnums.ClientNotificationType.EMAIL) {
                if (!Utils.nullOrEmpty(email)) {
                    edtEmail.setText(email);
                }
                edtEmail.setVisibility(View.VISIBLE);
                edtPhone.setVisibility(View.GONE);
                this.findViewById(R.id.can2_adjust_dlg_lbl_phone).setVisibility(View.GONE);
            } else if (getClientNotificationType() == DMEnums.ClientNotificationType.SMS) {
                if (!Utils.nullOrEmpty(phone)) {
                    edtPhone.setText(phone);
                }
                edtPhone.setVisibility(View.VISIBLE);
                edtEmail.setVisibility(View.GONE);
                this.findViewById(R.id.can2_adjust_dlg_lbl_email).setVisibility(View.GONE);
            }

            // A send needs at least one of these: a non-blank email, a non-blank phone or a drawn
            // signature. Otherwise a toast asks for input and nothing is sent.
            btnSend.setOnClickListener(view -> {
                String currentEmail = edtEmail.getText().toString();
                String currentPhone = edtPhone.getText().toString();
                if (currentEmail.trim().length() > 0 || currentPhone.trim().length() > 0 || !swSignature.isEmpty()) {
                    // A tap is ignored without a message while the controller reports a payment in
                    // progress, so the adjust call cannot overlap a running transaction.
                    if (!PaymentController.getInstance().isPaymentInProgress()) {
                        // isReverse is passed as the task argument and decides in doInBackground
                        // whether adjust or adjustReverse is called.
                        new AdjustTask(currentEmail, currentPhone).execute(isReverse);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.can2_adjust_dlg_error, Toast.LENGTH_LONG).show();
                }
            });
        }

        private void initControls() {
            swSignature = this.findViewById(R.id.can2_adjust_dlg_sw_signature);
            edtEmail = this.findViewById(R.id.can2_adjust_dlg_edt_email);
            edtPhone = this.findViewById(R.id.can2_adjust_dlg_edt_phone);
            btnSend = this.findViewById(R.id.adjust_dlg_btn_send);
        }

        /**
         * Saves the signature to disk and sends the receipt details off the UI thread, with a
         * non-cancelable progress dialog shown while it runs. A null result means the work threw,
         * and onPostExecute reports that as no response.
         */
        private class AdjustTask extends AsyncTask<Boolean, Void, APIResult> {
            private final String email, phone;
            private final ProgressDialog progressDialog = new ProgressDialog(getContext());
            byte[] mImageByteArray;

            public AdjustTask(String email, String phone) {
                this.email = email;
                this.phone = phone;
            }

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage(getContext().getString(R.string.can2_adjust_dlg_progress));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The signature bitmap is read here, on the UI thread, before doInBackground
                // starts. An empty pad gives null, which skips saving the file and sends no image.
                mImageByteArray = swSignature.isEmpty() ? null : swSignature.getBitmapByteArray();
            }

            @Override
            protected void onCancelled() {
                progressDialog.dismiss();
            }

            @Override
            protected APIResult doInBackground(Boolean... args) {
                try {
                    boolean isReverse = args[0];
                    String path = "";
                    int docId = 0;
                    if (mImageByteArray != null) {

                        // Deliveries and delivery refunds file the signature under the server
                        // document ID and, outside the demo database, queue a TAKE_PHOTO
                        // sync-stack entry for it. Orders and order refunds use the inner ID and
                        // queue nothing.
                        switch (getDocType()) {
                            case DELIVERY:
                                path = Core.Companion.getFOLDER_DM_RESOURCES_PHOTOS_DELIVERY();
                                docId = getDocServerID();
                                if (!Settings.USE_DEMO_DB) {
                                    interactor.insertSyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.TAKE_PHOTO, "Signature2Can", docId);
                                }
                                break;
                            case DELIVERY_REFUND:
                                path = Core.Companion.getFOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND();
                                docId = getDocServerID();
                                if (!Settings.USE_DEMO_DB) {
                                    interactor.insertSyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.TAKE_PHOTO, "Signature2Can", docId);
                                }
                                break;
                            case ORDER:
                                path = Core.Companion.getFOLDER_DM_RESOURCES_PHOTOS_ORDER();
                                docId = getDocInnerID();
                                break;
                            case ORDER_REFUND:
                                path = Core.Companion.getFOLDER_DM_RESOURCES_PHOTOS_ORDER_REFUND();
                                docId = getDocInnerID();
                                break;
                        }

                        // For example, docId 42 yields the folder path/42 and the file
                        // path/42/Signature2Can.png, so a second signature for the same document
                        // overwrites the first.
                        String photoFolder = path + "/" + docId;
                        String mImagePath = path + "/" + docId + "/Signature2Can.png";

                        File photoDir = new File(photoFolder);
                        // mkdirs also creates any missing parent folders, so the file stream below
                        // can open.
                        if (!photoDir.exists()) {
                            photoDir.mkdirs();
                        }

                        // try-with-resources closes the stream even if the write fails; that
                        // exception is caught below like any other.
                        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mImagePath))) {
                            bos.write(mImageByteArray);
                            bos.flush();
                        }
                    }
                    // The same byte array is both saved and sent; it is null when no signature was
                    // drawn.
                    if (isReverse) {
                        return PaymentController.getInstance().adjustReverse(getContext(), transactionID, phone, email, mImageByteArray);
                    } else {
                        return PaymentController.getInstance().adjust(getContext(), transactionID, phone, email, mImageByteArray);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showDialog(Core.Companion.getContext(), e.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(APIResult apiResult) {
                progressDialog.dismiss();
                // Only a valid result closes the dialog, releases the reader and reports success.
                // An invalid result keeps the dialog open and shows the SDK error message, so the
                // user can correct the input and send again.
                if (apiResult != null) {
                    if (apiResult.isValid()) {
                        dismiss();
                        disconnect();
                        if (getOnPayTerminalListener() != null) {
                            getOnPayTerminalListener().onPayTerminalPurchaseSuccess(mSlipData, mPurchaseInformation);
                        }
                    } else {
                        Toast.makeText(getContext(), apiResult.getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.can2_error_no_response, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Set only by initialization, since setContext does nothing. The reader setup, payment calls,
     * toasts and dialogs all use it.
     */
    Context mContext;
    /**
     * Built by doPurchase and read by startPay when the reader reports it is ready, so doPurchase
     * must run before that event.
     */
    PaymentContext mPaymentContext;


    @Override
    public void setContext(Context context) {

    }

    /**
     * Must run before connectWithPay. It stores the context that later calls use and calls the
     * controller's onCreate, which disconnect later undoes with onDestroy.
     */
    @Override
    public void initialization(Context context) {
        try {
            mContext = context;
            PaymentController.getInstance().onCreate(context, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (getOnPayTerminalListener() != null) {
                getOnPayTerminalListener().onPayTerminalError(e.getMessage());
            }
        }
    }

    /**
     * Returns false at once, and the outcome arrives later through the listener. Auth is a
     * blocking network call, so setup, auth and the start of doPurchase all run on a new thread.
     */
    @Override
    public boolean connectWithPay() {
        new Thread(() -> {
            try {
                // Setup order is EMV mode, then reader type with the configured device MAC, then
                // credentials, all before auth.
                PaymentController.getInstance().setSingleStepEMV(true);
                PaymentController.ReaderType readerType = PaymentController.ReaderType.P17;
                PaymentController.getInstance().setReaderType(mContext, readerType, Settings.PAY_TERMINAL_DEVICE_MAC);
                PaymentController.getInstance().setCredentials(Settings.CAN2_LOGIN, Settings.CAN2_PASSWORD);
                APIAuthResult result = PaymentController.getInstance().auth(mContext);
                // A null auth result is reported as a failure to reach the terminal, and a
                // non-valid one as wrong sign-in data. Both are thrown so that the catch below
                // passes the message to the listener.
                if (result == null) {
                    throw new Exception(Utils.getResourcesString(R.string.can2_error_connect_to_terminal));
                } else if (!result.isValid()) {
                    throw new Exception(Utils.getResourcesString(R.string.can2_error_incorrect_sign_data));
                } else {
                    // Account details must be stored before doPurchase runs, because it reads
                    // AcquirersByMethods to choose the acquirer.
                    this.BankName = result.getAccount().getBankName();
                    this.ClientName = result.getAccount().getClientName();
                    this.ClientLegalName = result.getAccount().getClientLegalName();
                    this.ClientPhone = result.getAccount().getClientPhone();
                    this.ClientWeb = result.getAccount().getClientWeb();
                    this.AcquirersByMethods = result.getAccount().getAcquirersByMethods();
                    // The description is built from a resource mask filled with the document
                    // number title; email and phone are passed as null here.
                    doPurchase(this.getSum(), String.format(Utils.getResourcesString(R.string.can2_payment_by_doc_mask), this.getNumberTitle()), null, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getOnPayTerminalListener() != null) {
                    getOnPayTerminalListener().onPayTerminalError(e.getMessage());
                }
            }
        }).start();

        return false;
    }

    /**
     * Errors while shutting the controller down are only printed, and the return value is always
     * false.
     */
    @Override
    public boolean disconnect() {
        try {
            PaymentController.getInstance().disable();
            PaymentController.getInstance().onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns false, because the payment continues asynchronously once enable is called.
     * Only card payments in roubles are built here.
     */
    @Override
    public boolean doPurchase(double sum, String paymentDescription, String email, String phone) {

        try {
            mPaymentContext = new PaymentContext();

            mPaymentContext.setMethod(PaymentController.PaymentMethod.CARD);
            mPaymentContext.setAmount(sum);
            mPaymentContext.setDescription(paymentDescription);
            mPaymentContext.setCurrency(PaymentController.Currency.RUB);
            HashMap<PaymentController.PaymentMethod, Map<String, String>> acquirersByMethods = AcquirersByMethods;
            // With no map, no entry for CARD or an empty entry, no acquirer code is set. With one
            // entry its key is used directly. With several entries the user picks from their
            // display names.
            if (acquirersByMethods != null && acquirersByMethods.containsKey(mPaymentContext.getMethod())) {
                Map<String, String> acquirers = acquirersByMethods.get(mPaymentContext.getMethod());
                if (acquirers != null && acquirers.size() > 0) {
                    // The entries are copied into an array so that a dialog position can be mapped
                    // back to its key; the names in aqc are filled in the same order.
                    final Object[] acuirersArray = acquirers.entrySet().toArray();
                    if (acquirers.size() == 1) {
                        mPaymentContext.setAcquirerCode(((Map.Entry<String, String>) acuirersArray[0]).getKey());
                        enable();
                    } else {
                        CharSequence[] aqc = new CharSequence[acquirers.size()];
                        int index = 0;
                        for (Object item : acuirersArray) {
                            aqc[index] = ((Map.Entry<String, String>) item).getValue();
                            index++;
                        }

                        // doPurchase may be running on the thread started by connectWithPay, so
                        // the dialog is posted to the main looper. The first item is preselected,
                        // but nothing happens until the user taps an item, and only then does
                        // enable run.
                        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(mContext)
                                .setSingleChoiceItems(aqc, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mPaymentContext.setAcquirerCode(((Map.Entry<String, String>) acuirersArray[which]).getKey());
                                        dialog.dismiss();
                                        enable();
                                    }
                                })
                                .create().show());
                    }
                } else {
                    enable();
                }
            } else {
                enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (getOnPayTerminalListener() != null) {
                getOnPayTerminalListener().onPayTerminalError(e.getMessage());
            }
        }

        return false;
    }

    /**
     * Registers this object as the controller listener before enabling, so that reader events such
     * as INIT_SUCCESSFULLY reach onReaderEvent.
     */
    public void enable() {
        PaymentController.getInstance().setPaymentControllerListener(this);
        PaymentController.getInstance().enable();
    }

    /**
     * Called on INIT_SUCCESSFULLY. A PURCHASE type starts a payment with mPaymentContext. Every
     * other type sends a RETURN reversal of the full sum against the transaction given by
     * getNumberRRN.
     */
    public void startPay() {
        try {
            if (getTypePurchase() == DMEnums.TypePurchase.PURCHASE) {
                PaymentController.getInstance().startPayment(mContext, mPaymentContext);
            } else {
                String email = "";
                String phone = "";
                // Only the contact that matches the notification type goes on the reversal
                // receipt. The other contact is left as an empty string, and so is a null or empty
                // value.
                if (getClientNotificationType() == DMEnums.ClientNotificationType.EMAIL) {
                    if (!Utils.nullOrEmpty(mEmail)) {
                        email = mEmail;
                    }
                } else if (getClientNotificationType() == DMEnums.ClientNotificationType.SMS) {
                    if (!Utils.nullOrEmpty(mPhone)) {
                        phone = mPhone;
                    }
                }

                ReversePaymentContext reversePaymentContext = new ReversePaymentContext();
                reversePaymentContext.setTransactionID(getNumberRRN());
                reversePaymentContext.setAction(PaymentController.ReverseAction.RETURN);
                reversePaymentContext.setReturnAmount(getSum());
                reversePaymentContext.setCurrency(PaymentController.Currency.RUB);
                reversePaymentContext.setAuxData(null);
                reversePaymentContext.setReceiptPhone(phone);
                reversePaymentContext.setReceiptEmail(email);

                PaymentController.getInstance().reversePayment(mContext, reversePaymentContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (getOnPayTerminalListener() != null) {
                getOnPayTerminalListener().onPayTerminalError(e.getMessage());
            }
        }
    }

    public String getDeviceSN() {
        return mDeviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        mDeviceSN = deviceSN;
    }

    /**
     * START_INIT and CONNECTED share one status message. An init failure, a disconnect and a
     * cancellation each report an error and release the controller.
     */
    @Override
    public void onReaderEvent(PaymentController.ReaderEvent event, Map<String, String> map) {
        switch (event) {
            case START_INIT:
            case CONNECTED: {
                if (getOnPayTerminalListener() != null) {
                    getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.can2_reader_state_init));
                }
            }
            break;
            case INIT_SUCCESSFULLY: {
                try {
                    // The payment starts only after the reader reports a successful init. A
                    // failure here goes through onError with a null error, so the raw message is
                    // shown.
                    startPay();
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(null, e.getMessage(), 0);
                }
            }
            break;
            case WAITING_FOR_CARD: {
                if (getOnPayTerminalListener() != null) {
                    getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.can2_card_waiting));
                }
            }
            break;
            case LOW_BATTERY: {
                // Only a toast is shown; the payment carries on.
                Toast.makeText(mContext, R.string.can2_reader_low_battery, Toast.LENGTH_LONG).show();
            }
            break;
            case BAD_SWIPE: {
                if (getOnPayTerminalListener() != null) {
                    getOnPayTerminalListener().onPayTerminalError(Utils.getResourcesString(R.string.can2_reader_bad_swipe));
                }
            }
            break;
            case INIT_FAILED: {
                if (getOnPayTerminalListener() != null) {
                    getOnPayTerminalListener().onPayTerminalError(Utils.getResourcesString(R.string.can2_reader_state_init_error));
                }

                disconnect();
            }
            break;
            case DISCONNECTED: {
                if (getOnPayTerminalListener() != null) {
                    getOnPayTerminalListener().onPayTerminalError(Utils.getResourcesString(R.string.can2_reader_state_disconnected));
                }

                disconnect();
            }
            break;
            case PAYMENT_CANCELED: {
                if (getOnPayTerminalListener() != null) {
                    getOnPayTerminalListener().onPayTerminalError(Utils.getResourcesString(R.string.can2_payment_dlg_canceled));
                }

                disconnect();
            }
            break;
        }
    }

    @Override
    public void onBatteryState(double v) {

    }

    @Override
    public void onTransactionStarted(String s) {
        if (getOnPayTerminalListener() != null) {
            getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.can2_payment_dlg_started));
        }
    }

    /**
     * Always answers with index 0 of the offered list.
     */
    @Override
    public int onSelectApplication(List<String> list) {
        return 0;
    }

    @Override
    public void onVerifyMifareCard(boolean b) {

    }

    @Override
    public void onReadMifareCard(Hashtable<String, String> hashtable) {

    }

    @Override
    public void onWriteMifareCard(boolean b) {

    }

    @Override
    public void onFinishMifareCard(boolean b) {

    }

    @Override
    public void onSwitchedToCNP() {

    }

    @Override
    public void onAutoConfigFinished(boolean isConfigurationChanged, String configurationDetails, boolean onInit) {

    }

    @Override
    public void onAutoConfigUpdate(double progress) {

    }

    @Override
    public boolean onConfirmSchedule(List<Map.Entry<Date, Double>> dates, double amount) {
        return false;
    }

    @Override
    public boolean onCancellationTimeout() {
        return false;
    }

    @Override
    public boolean onScheduleCreationFailed(PaymentController.PaymentError paymentError, String s, int i) {
        return false;
    }

    @Override
    public void onOperateMifareCard(Hashtable<String, String> hashtable) {

    }

    @Override
    public void onReturnPowerOnNFCResult(boolean b) {

    }

    @Override
    public void onReturnPowerOffNFCResult(boolean b) {

    }

    @Override
    public void onReturnNFCApduResult(boolean b, String s, int i) {

    }

    /**
     * Returns null without choosing an input type.
     */
    @Override
    public PaymentController.PaymentInputType onSelectInputType(List<PaymentController.PaymentInputType> list) {
        return null;
    }

    @Override
    public void onPinRequest() {

    }

    @Override
    public void onPinEntered() {

    }

    @Override
    public void onTransferMifareData(String s) {

    }

    @Override
    public void onSearchMifareCard(Hashtable<String, String> hashtable) {

    }

    @Override
    public void openSettings(Activity activity) {

    }


    /**
     * Filled by onFinished and handed to the listener on success, whether directly, from
     * AdjustTask or from cancelling AdjustDialog. Both values are null until a result arrives.
     */
    SlipData mSlipData = null;
    PurchaseInformation mPurchaseInformation = null;

    // Pads between key and value so the value is right-aligned on the slip tape
    private void appendKeyValue(String key, String value) {
        // Worked example with tapeWidth 30: the key "Банк: " has 6 characters, so a 10-character
        // value gets one space for each i from 6 to 19. That makes 14 spaces and a 30-character
        // line. When key and value together already reach 30 characters, the loop does not run and
        // no space is added.
        slipBuilder.append("\n").append(key);
        for (int i = key.length(); i < tapeWidth - value.length(); i++) {
            slipBuilder.append(' ');
        }

        slipBuilder.append(value);
    }

    /**
     * appendKeyValue and onFinished append to this field, and onFinished copies its whole content
     * into the slip data.
     */
    StringBuilder slipBuilder = new StringBuilder();
    /**
     * Line width in characters, used to right-align values.
     */
    int tapeWidth = 30;

    @Override
    public void onFinished(PaymentResultContext paymentResultContext) {
        // With a null result no slip is built and the receipt dialog is not shown.
        if (paymentResultContext != null) {
            TransactionItem transactionItem = paymentResultContext.getTransactionItem();

            // Each asterisk in the masked PAN is replaced by " **** ", so 411111*1111 becomes
            // 411111 **** 1111. The same string goes to the slip and to both result objects.
            String pan = transactionItem.getCard().getPanMasked().replace("*", " **** ");

            appendKeyValue("Банк: ", this.BankName);
            appendKeyValue("Телефон: ", this.ClientPhone);
            appendKeyValue("Сайт: ", this.ClientWeb);

            appendKeyValue("Дата: ", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(transactionItem.getDate()));

            appendKeyValue("Терминал: ", transactionItem.getTerminalName());

            appendKeyValue("Чек: ", transactionItem.getInvoice());

            appendKeyValue("Карта: ", pan);

            // Each EMV tag returned with the result is printed as its own key and value line, in
            // the map's iteration order.
            if (paymentResultContext.getEmvData() != null) {
                for (Map.Entry<String, String> tag : paymentResultContext.getEmvData().entrySet()) {
                    appendKeyValue(tag.getKey() + ": ", tag.getValue());
                }
            }

            appendKeyValue("Владелец карты: ", transactionItem.getCardholderName());

            appendKeyValue("Операция: ", transactionItem.getOperation());

            appendKeyValue("Итого: ", String.valueOf(transactionItem.getAmount()));

            String id = String.valueOf(transactionItem.getID());
            // The ID is split onto a second line after its 23rd character, which needs an ID of at
            // least 23 characters. The value then has 24 or more characters counting the newline,
            // and the key "\n\nID: " has 6 counting its newlines, so no padding is added.
            appendKeyValue("\n\nID: ", id.substring(0, 23) + ("\n" + id.substring(23)));

            // A result that requires a signature gets a signature line. Otherwise a chip payment
            // is marked as confirmed by PIN, and any other input type gets neither.
            if (paymentResultContext.isRequiresSignature()) {
                slipBuilder.append("\n\n");
                slipBuilder.append("\nПОДПИСЬ ____________________");
            } else if (transactionItem.getInputType() == PaymentController.PaymentInputType.CHIP) {
                slipBuilder.append("\nПОДТВЕРЖДЕНО ВВОДОМ PIN");
            }

            slipBuilder.append("\n\n\n\n\n");

            mSlipData = new SlipData();
            mSlipData.setSum(String.valueOf(transactionItem.getAmount()));
            mSlipData.setTypeDevice(SlipData.TypePayDevice.CAN2);
            mSlipData.setData(slipBuilder.toString());
            mSlipData.setCardHolder(transactionItem.getCardholderName());
            mSlipData.setCardNumber(pan);
            mSlipData.setTransactionID(String.valueOf(transactionItem.getID()));

            mPurchaseInformation = new PurchaseInformation();
            // Spaces are removed from the cardholder name here, while the slip keeps the name as
            // returned.
            mPurchaseInformation.setCardHolder(transactionItem.getCardholderName().replace(" ", ""));
            mPurchaseInformation.setCardValue(pan);
            mPurchaseInformation.setTransactionID(String.valueOf(transactionItem.getID()));
        }

        // For any notification type other than NOT, success is reported only from AdjustDialog,
        // after a valid send or a cancel. The purchase type tells the dialog whether to use the
        // reverse adjust call.
        if (getClientNotificationType() != DMEnums.ClientNotificationType.NOT) {
            if (paymentResultContext != null) {
                AdjustDialog adjustDialog = new AdjustDialog(mContext, paymentResultContext.getTransactionItem().getID(), getTypePurchase() == DMEnums.TypePurchase.PURCHASE_REFUND, getEmail(), getPhone());
                adjustDialog.show();
            }
        } else {
            if (getOnPayTerminalListener() != null) {
                getOnPayTerminalListener().onPayTerminalPurchaseSuccess(mSlipData, mPurchaseInformation);
            }
        }
    }

    /**
     * Maps the SDK error to a readable message, reports it, and then releases the controller in
     * every case. A null error, as passed from onReaderEvent, uses the message itself;
     * String.valueOf turns a null message into "null".
     */
    @Override
    public void onError(PaymentController.PaymentError paymentError, String message, int i) {
        String info;

        if (paymentError == null) {
            info = String.valueOf(message);
        } else {
            switch (paymentError) {
                // Server errors show the server's own text. Each other listed error uses its fixed
                // resource string, and any unlisted error gets a generic EMV error text.
                case SERVER_ERROR:
                    info = message;
                    break;
                case CONNECTION_ERROR:
                    info = Utils.getResourcesString(R.string.can2_error_no_response);
                    break;
                case EMV_NOT_ALLOWED:
                    info = Utils.getResourcesString(R.string.can2_emv_not_allowed);
                    break;
                case NFC_NOT_ALLOWED:
                    info = Utils.getResourcesString(R.string.can2_nfc_not_allowed);
                    break;
                case EMV_CANCEL:
                    info = Utils.getResourcesString(R.string.can2_emv_transaction_canceled);
                    break;
                case EMV_DECLINED:
                    info = Utils.getResourcesString(R.string.can2_emv_transaction_declined);
                    break;
                case EMV_TERMINATED:
                    info = Utils.getResourcesString(R.string.can2_emv_ntansactino_terminated);
                    break;
                case EMV_CARD_ERROR:
                    info = Utils.getResourcesString(R.string.can2_emv_card_error);
                    break;
                case EMV_DEVICE_ERROR:
                    info = Utils.getResourcesString(R.string.can2_emv_reader_error);
                    break;
                case EMV_CARD_BLOCKED:
                    info = Utils.getResourcesString(R.string.can2_emv_card_blocked);
                    break;
                case EMV_CARD_NOT_SUPPORTED:
                    info = Utils.getResourcesString(R.string.can2_emv_card_not_supported);
                    break;
                case NO_SUCH_TRANSACTION:
                    info = Utils.getResourcesString(R.string.can2_error_no_such_transaction);
                    break;
                case TRANSACTION_NULL_OR_EMPTY:
                    info = Utils.getResourcesString(R.string.can2_error_tr_null_or_empty);
                    break;
                case INVALID_INPUT_TYPE:
                    info = Utils.getResourcesString(R.string.can2_error_invalid_input_type);
                    break;
                case INVALID_AMOUNT:
                    info = Utils.getResourcesString(R.string.can2_error_invalid_amount);
                    break;
                default:
                    info = Utils.getResourcesString(R.string.can2_emv_error);
            }
        }

        if (getOnPayTerminalListener() != null) {
            getOnPayTerminalListener().onPayTerminalError(info);
        }

        disconnect();
    }
}
