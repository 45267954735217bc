// Stand-in for the iBox payment SDK class ibox.pro.sdk.external.PaymentController (vendor SDK, not served).
// No acquirer cloud and no card reader can be reached from here: auth() and the server calls answer null
// (no connection), enable() reports INIT_FAILED to the listener, and a payment started anyway ends in
// onError(CONNECTION_ERROR).
package ibox.pro.sdk.external;

import android.content.Context;

import java.util.Collections;

import ibox.pro.sdk.external.entities.APIAuthResult;
import ibox.pro.sdk.external.entities.APIResult;
import ibox.pro.sdk.external.entities.APITransactionsResult;

public class PaymentController {

    public enum ReaderType { P17, SOFTPOS }

    public enum PaymentMethod { CARD }

    public enum Currency { RUB }

    public enum ReverseAction { RETURN }

    public enum PaymentInputType { CHIP, NFC }

    public enum PaymentError {
        CONNECTION_ERROR, EMV_CANCEL, EMV_CARD_BLOCKED, EMV_CARD_ERROR, EMV_CARD_NOT_SUPPORTED, EMV_DECLINED,
        EMV_DEVICE_ERROR, EMV_NOT_ALLOWED, EMV_TERMINATED, EXT_APP_FAILED, INVALID_AMOUNT, INVALID_INPUT_TYPE,
        NFC_NOT_ALLOWED, NO_SUCH_TRANSACTION, SERVER_ERROR, TRANSACTION_NULL_OR_EMPTY
    }

    public enum ReaderEvent {
        BAD_SWIPE, CARD_INFO_RECEIVED, CARD_TIMEOUT, CONNECTED, DISCONNECTED, INIT_FAILED, INIT_SUCCESSFULLY,
        LOW_BATTERY, PAYMENT_CANCELED, PIN_TIMEOUT, START_INIT, WAITING_FOR_CARD
    }

    private static final PaymentController INSTANCE = new PaymentController();

    private Context context;
    private PaymentControllerListener listener;
    private ReaderType readerType;
    private String readerAddress;
    private String login;
    private String password;
    private boolean singleStepEMV;
    private boolean enabled;
    private boolean readerReady;
    private volatile boolean paymentInProgress;

    public static PaymentController getInstance() {
        return INSTANCE;
    }

    public void onCreate(Context context, Object state) {
        this.context = context;
    }

    public void onDestroy() {
        context = null;
        readerReady = false;
    }

    public void initPaymentSession() {
        readerReady = false;
        paymentInProgress = false;
    }

    public void setCredentials(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public void setPaymentControllerListener(PaymentControllerListener listener) {
        this.listener = listener;
    }

    public void setReaderType(Context context, ReaderType readerType, String address) {
        this.context = context;
        this.readerType = readerType;
        this.readerAddress = address;
    }

    public void setSingleStepEMV(boolean singleStepEMV) {
        this.singleStepEMV = singleStepEMV;
    }

    public boolean isPaymentInProgress() {
        return paymentInProgress;
    }

    /** The reader is looked for; none answers here, so the listener hears START_INIT and then INIT_FAILED. */
    public void enable() {
        enabled = true;
        readerReady = false;
        PaymentControllerListener l = listener;
        if (l != null) {
            l.onReaderEvent(ReaderEvent.START_INIT, Collections.<String, String>emptyMap());
            l.onReaderEvent(ReaderEvent.INIT_FAILED, Collections.<String, String>emptyMap());
        }
    }

    public void disable() {
        enabled = false;
        readerReady = false;
        paymentInProgress = false;
    }

    /** The account is checked at the acquirer's server, which cannot be reached: null, as for no answer. */
    public APIAuthResult auth(Context context) {
        return null;
    }

    public void startPayment(Context context, PaymentContext paymentContext) {
        failNotConnected();
    }

    public void reversePayment(Context context, ReversePaymentContext reversePaymentContext) {
        failNotConnected();
    }

    /** Receipt data goes to the acquirer's server, which cannot be reached: null, as for no answer. */
    public APIResult adjust(Context context, String transactionId, String phone, String email, byte[] signature) {
        return null;
    }

    public APIResult adjustReverse(Context context, String transactionId, String phone, String email, byte[] signature) {
        return null;
    }

    /** Looked up at the acquirer's server, which cannot be reached: null, as for no answer. */
    public APITransactionsResult getTransactionByRRN(Context context, String rrn) {
        return null;
    }

    private void failNotConnected() {
        paymentInProgress = false;
        PaymentControllerListener l = listener;
        if (l != null) {
            l.onError(PaymentError.CONNECTION_ERROR, "Card reader is not connected", 0);
        }
    }
}
