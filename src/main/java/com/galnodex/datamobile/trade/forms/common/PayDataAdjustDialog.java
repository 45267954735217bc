/*
 * Dialog shown after a payment-terminal operation to send the customer's e-mail or phone and an
 * optional drawn signature for a transaction, then tell the terminal's listener the purchase
 * succeeded. The constructor shows only the contact field that matches the terminal's notification
 * type, prefilled from the given values. Send checks that something was entered and starts
 * AdjustTask. The task saves the signature as a PNG under a folder chosen by document type, queues
 * a sync record for delivery documents, and calls the payment controller's adjust or adjustReverse
 * with the transaction id. Cancelling the dialog also reports success, without sending anything.
 */
package com.galnodex.datamobile.trade.forms.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.devices.pay_terminals.BasePayTerminal;
import com.galnodex.datamobile.trade.common.exception.ExceptionModel;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.SQLiteDB;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.SlipData;
import com.galnodex.datamobile.trade.interactors.PayTerminalsInteractor;

import ibox.pro.sdk.external.PaymentController;
import ibox.pro.sdk.external.entities.APIResult;
import ibox.pro.sdk.external.ui.SignatureView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PayDataAdjustDialog extends Dialog {
    /**
     * Supplies the document type and ids, the notification type, the listener and the purchase
     * information. It is disconnected after a valid adjust.
     */
    BasePayTerminal mTerminal;
    private SlipData mSlipData;
    private SignatureView swSignature;
    private EditText edtEmail;
    private EditText edtPhone;
    private Button btnSend;
    /**
     * Identifies the transaction that the adjust or adjustReverse call refers to.
     */
    private final String transactionID;
    private final PayTerminalsInteractor interactor = new PayTerminalsInteractor();

    /**
     * isCancellation chooses adjustReverse over adjust when Send runs. email and phone only
     * prefill the fields, and the entered text is what is sent.
     */
    public PayDataAdjustDialog(final Context context, BasePayTerminal terminal, final String transactionID, final boolean isCancellation, final String email, final String phone, SlipData slipData) {
        super(context);
        mTerminal = terminal;
        this.transactionID = transactionID;
        this.mSlipData = slipData;

        getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL;
        setContentView(R.layout.can2_dialog_adjust);

        // Cancelling reports the same success callback, with the slip data, that a valid adjust
        // does, so the flow continues even when nothing is sent.
        setOnCancelListener(dialog -> {
            if (mTerminal.getOnPayTerminalListener() != null)
                mTerminal.getOnPayTerminalListener().onPayTerminalPurchaseSuccess(mSlipData, mTerminal.getPurchaseInformation());
        });

        // Must run after setContentView, because the view lookups need the inflated layout.
        initControls();

        // For any other notification type both fields and labels stay as the layout defines them.
        if (mTerminal.getClientNotificationType() == DMEnums.ClientNotificationType.EMAIL) {
            if (!Utils.nullOrEmpty(email))
                edtEmail.setText(email);
            edtEmail.setVisibility(View.VISIBLE);
            edtPhone.setVisibility(View.GONE);
            findViewById(R.id.can2_adjust_dlg_lbl_phone).setVisibility(View.GONE);

        } else if (mTerminal.getClientNotificationType() == DMEnums.ClientNotificationType.SMS) {
            if (!Utils.nullOrEmpty(phone))
                edtPhone.setText(phone);
            edtPhone.setVisibility(View.VISIBLE);
            edtEmail.setVisibility(View.GONE);
            findViewById(R.id.can2_adjust_dlg_lbl_email).setVisibility(View.GONE);
        }

        btnSend.setOnClickListener(view -> {
            String enteredEmail = edtEmail.getText().toString();
            String enteredPhone = edtPhone.getText().toString();
            // Any one of e-mail, phone or a drawn signature is enough, and whitespace-only text
            // counts as empty. The untrimmed text is what is passed on.
            if (enteredEmail.trim().length() > 0 || enteredPhone.trim().length() > 0 || !swSignature.isEmpty()) {
                // While the controller reports a payment in progress, the tap is ignored without
                // any message.
                if (!PaymentController.getInstance().isPaymentInProgress()) {
                    new AdjustTask(enteredEmail, enteredPhone).execute(isCancellation);
                }
            } else
                Toast.makeText(getContext(), R.string.can2_adjust_dlg_error, Toast.LENGTH_LONG).show();
        });

    }

    private void initControls() {
        swSignature = (SignatureView) findViewById(R.id.can2_adjust_dlg_sw_signature);
        edtEmail = (EditText) findViewById(R.id.can2_adjust_dlg_edt_email);
        edtPhone = (EditText) findViewById(R.id.can2_adjust_dlg_edt_phone);
        btnSend = (Button) findViewById(R.id.adjust_dlg_btn_send);
    }

    /**
     * The Boolean argument is the isCancellation flag. The result is the controller's APIResult,
     * or null on an exception.
     */
    private class AdjustTask extends AsyncTask<Boolean, Void, APIResult> {
        /**
         * Built when the task object is constructed, which happens on the UI thread in the click
         * handler.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getContext());
        private final String email;
        private final String phone;
        byte[] signatureImageByteArray;

        public AdjustTask(String email, String phone) {
            this.email = email;
            this.phone = phone;
        }

        protected void onPreExecute() {
            progressDialog.setMessage(getContext().getString(R.string.can2_adjust_dlg_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Read on the UI thread before the background step, so doInBackground never touches
            // the view. null means there is no signature to save or send.
            signatureImageByteArray = (swSignature.isEmpty() ? null : swSignature.getBitmapByteArray());
        }

        protected void onCancelled() {
            progressDialog.dismiss();
        }

        @Override
        protected APIResult doInBackground(Boolean... args) {
            APIResult result = null;
            try {
                String filePath = "";
                int docId = 0;
                // args[0] is the flag passed to execute by the Send handler.
                boolean isCancellation = args[0];
                if (signatureImageByteArray != null)
                {
                    // Deliveries and delivery refunds use the server document id and queue a
                    // TAKE_PHOTO sync entry, which is skipped on the demo database. Orders and
                    // order refunds use the inner id and queue nothing. Any other type leaves
                    // filePath empty and docId 0.
                    switch (mTerminal.getDocType())
                    {
                        case DELIVERY: {
                            filePath = Core.Companion.getFOLDER_DM_RESOURCES_PHOTOS_DELIVERY();
                            docId = mTerminal.getDocServerID();
                            if (!Settings.USE_DEMO_DB)
                                interactor.insertSyncStack(SQLiteDB.TABLE_Deliveries, DMEnums.SyncStackOperations.TAKE_PHOTO, "Signature2Can", docId);
                            break;
                        }
                        case DELIVERY_REFUND: {
                            filePath = Core.Companion.getFOLDER_DM_RESOURCES_PHOTOS_DELIVERY_REFUND();
                            docId = mTerminal.getDocServerID();
                            if (!Settings.USE_DEMO_DB)
                                interactor.insertSyncStack(SQLiteDB.TABLE_DeliveryRefunds, DMEnums.SyncStackOperations.TAKE_PHOTO, "Signature2Can", docId);
                            break;
                        }
                        case ORDER: {
                            filePath = Core.Companion.getFOLDER_DM_RESOURCES_PHOTOS_ORDER();
                            docId = mTerminal.getDocInnerID();
                            break;
                        }
                        case ORDER_REFUND: {
                            filePath = Core.Companion.getFOLDER_DM_RESOURCES_PHOTOS_ORDER_REFUND();
                            docId = mTerminal.getDocInnerID();
                            break;
                        }
                    }

                    try {
                        // Example: folder F and docId 42 give F/42/Signature2Can.png. The
                        // directory is created if missing, and an existing file is overwritten.
                        filePath = filePath+"/"+docId;
                        String fullFilePath = filePath + "/Signature2Can.png";
                        File dir = new File(filePath);
                        if (!dir.exists()) dir.mkdirs();
                        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fullFilePath))) {
                            bos.write(signatureImageByteArray);
                            bos.flush();
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failure to save the file is logged and shown, but the adjust call
                        // below still runs.
                        ex.printStackTrace();
                        ExceptionModel.Companion.logException(DMEnums.ExceptionSource.PAYMENT, ex);
                        Utils.showDialog(Core.Companion.getContext(), ex.getMessage());
                    }

                }

                // The signature bytes are sent to the controller whether or not saving the file
                // succeeded.
                if (isCancellation)
                    result = PaymentController.getInstance().adjustReverse(getContext(), transactionID, phone, email, signatureImageByteArray);
                else
                    result = PaymentController.getInstance().adjust(getContext(), transactionID, phone, email, signatureImageByteArray);

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception leaves result null, which onPostExecute reports as no response.
                ExceptionModel.Companion.logException(DMEnums.ExceptionSource.PAYMENT, e);
                Utils.showDialog(Core.Companion.getContext(), e.getMessage());
            }
            return result;
        }

        protected void onPostExecute(APIResult result) {
            // Runs on the UI thread. The progress dialog is dismissed in every outcome.
            progressDialog.dismiss();
            if (result != null) {
                if (result.isValid()) {
                    // Only a valid result closes this dialog. An invalid or missing one keeps it
                    // open so Send can be tapped again.
                    dismiss();
                    try {
                        // Errors from disconnect are only printed, so the listener is still
                        // notified afterwards.
                        mTerminal.disconnect();
                    }
                    catch (Exception oEx)
                    {oEx.printStackTrace();}
                    if (mTerminal.getOnPayTerminalListener() != null)
                        mTerminal.getOnPayTerminalListener().onPayTerminalPurchaseSuccess(mSlipData, mTerminal.getPurchaseInformation());
                } else {
                    // Shows the controller's own error text for an answer it marked invalid.
                    Toast.makeText(getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.can2_error_no_response, Toast.LENGTH_LONG).show();
            }
        }
    }
}
