// Stand-in for the PayMe SDK class ru.payme.PMCore.PMEngine (vendor SDK, not served).
// The PayMe cloud and the card reader cannot be reached from here: login and purchase end in
// Events.errorOccured, and there is no slip to fetch.
package ru.payme.PMCore;

import android.content.Context;

import ru.payme.PMCore.Network.Rest.Models.Responses.SlipResponse;

public class PMEngine {

    public enum PMStatus {
        ReaderConnecting, ReaderConnectionSuccess, ProcessingData, SignatureRequired, PaymentSuccess, PaymentFailed
    }

    /** Receives every engine event; set by the app after init. */
    public static PMEngineEvents Events;

    private static String appId;
    private static String language;
    private static String readerSn;

    public static void init(Object context, String appId, String language) {
        PMEngine.appId = appId;
        PMEngine.language = language;
    }

    /** The login is checked at the PayMe server, which cannot be reached. */
    public static void login(String login, String password) {
        error(-1, "No connection to the PayMe server");
    }

    /** Serial number of the connected reader; null while none is connected. */
    public static String getReaderSn() {
        return readerSn;
    }

    public static void purchase(Context context, PMStartPurchaseModel model) {
        error(-2, "Card reader " + (model == null ? "" : model.device) + " is not connected");
    }

    /** Slips are kept at the PayMe server, which cannot be reached: null. */
    public static SlipResponse getSlipCheque(String transId) {
        return null;
    }

    public static void continuePurchase(PMSignatureView signatureView) {
        error(-3, "No purchase waits for a signature");
    }

    private static void error(int code, String message) {
        PMEngineEvents events = Events;
        if (events != null) {
            events.errorOccured(code, message);
        }
    }
}
