/*
 * Runs payments through the PayMe SDK engine. It is event driven, so the calls must come in this
 * order. initialization registers the event handler, and connectWithPay then logs in with the
 * credentials in Settings. A login with a non-empty token reads the reader serial and starts
 * doPurchase. The engine's status events become listener status texts. A signature request opens
 * PayMeSignature. A payment success fetches the slip cheque, maps it through Gson into
 * DMSlipCheque, and passes SlipData and PurchaseInformation to the listener.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation;
import com.galnodex.datamobile.trade.common.objects.SlipData;

import ru.payme.PMCore.Devices.Readers.Readers;
import ru.payme.PMCore.Network.Rest.Models.AuthType;
import ru.payme.PMCore.Network.Rest.Models.CardType;
import ru.payme.PMCore.Network.Rest.Models.Responses.LoginResponse;
import ru.payme.PMCore.Network.Rest.Models.Responses.PurchaseResult;
import ru.payme.PMCore.Network.Rest.Models.Responses.SlipResponse;
import ru.payme.PMCore.PMEngine;
import ru.payme.PMCore.PMEngineEvents;
import ru.payme.PMCore.PMStartPurchaseModel;

public class PayMe extends BasePayTerminal {
    /**
     * Filled after login from PMEngine.getReaderSn. It stays empty if that call throws, and the
     * purchase still starts.
     */
    private String mDeviceSN = "";

    @Override
    public void initialization(Context context) {
        try {
            PMEngine.init(null, "dm_trade", "ru");
            // Events is a static field of PMEngine, so the handler is shared by the whole engine.
            // Each later initialization replaces the handler set by an earlier PayMe object.
            PMEngine.Events = new PMEngineEvents() {
                @Override
                public void loginSuccess(LoginResponse loginResponse) {
                    // An empty token starts no purchase and gives the listener no message.
                    if (!loginResponse.access_token.equals("")) {
                        try {
                            setDeviceSN(PMEngine.getReaderSn());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The title sent to the engine is "Продажа по " followed by the number
                        // title.
                        doPurchase(getSum(),
                                "Продажа по " + getNumberTitle(),
                                null,
                                null);
                    }
                }

                @Override
                public void errorOccured(int errcode, String msg) {
                    if (getOnPayTerminalListener() != null) {
                        getOnPayTerminalListener().onPayTerminalError(msg);
                    }
                }

                @Override
                public void paymentStatusUpdated(PMEngine.PMStatus pmStatus, Object obj) {
                    // The purchase waits until the user signs in PayMeSignature, which is started
                    // from the activity current at that moment.
                    if (pmStatus == PMEngine.PMStatus.SignatureRequired) {
                        Intent intent = new Intent(Core.Companion.getCurrentActivity(), PayMeSignature.class);
                        Core.Companion.getCurrentActivity().startActivity(intent);
                    } else if (pmStatus == PMEngine.PMStatus.PaymentSuccess) {
                        PurchaseResult purchaseResult = (PurchaseResult) obj;
                        // The slip is fetched by the transaction ID of the result. Only a returned
                        // slip with code 0 leads to the success callback.
                        SlipResponse sc = PMEngine.getSlipCheque(purchaseResult.trans_id);
                        if (sc != null && sc.code == 0) {
                            SlipData slipData = new SlipData();
                            // Round-trips the SDK cheque through JSON so its fields land in
                            // DMSlipCheque by matching names. Fields missing from the JSON stay
                            // null or 0.
                            String jData = (new Gson().toJson(sc.cheque));
                            DMSlipCheque slipCheque =
                                    new Gson().fromJson(jData, DMSlipCheque.class);
                            slipData.setBank("Pay-Me");
                            slipData.setActionName(slipCheque.actionName);
                            slipData.setClientName(slipCheque.clientName);
                            slipData.setAddress(slipCheque.address);
                            slipData.setDateTime(slipCheque.date);
                            slipData.setTransactionNumber(slipCheque.id);
                            // Replaces the action name taken from the cheque just above, so the
                            // slip always shows "ОПЛАТА".
                            slipData.setActionName("ОПЛАТА");
                            // The "" + concatenation turns each value into text. A null String
                            // field such as aid becomes the text "null".
                            slipData.setComission("" + Utils.getCurencyWith2Symbols(slipCheque.commission));
                            slipData.setSum("" + Utils.getCurencyWith2Symbols(slipCheque.amount));
                            slipData.setCardType("" + slipCheque.applicationName);
                            slipData.setCardNumber("" + slipCheque.card);
                            slipData.setAid("" + slipCheque.aid);
                            slipData.setTransactionID("" + slipCheque.approvalNumber);
                            slipData.setCode("" + purchaseResult.response_code);
                            slipData.setRrn(slipCheque.rrn);
                            slipData.setTerminalSN(slipCheque.terminal);
                            slipData.setTypeDevice(SlipData.TypePayDevice.PAYME);

                            PurchaseInformation purchaseInformation = new PurchaseInformation();
                            purchaseInformation.setCardHolder(slipCheque.cardholder);
                            purchaseInformation.setCardValue(slipCheque.card);
                            // Unlike the slip, whose transaction ID is the approval number, the
                            // purchase information keeps the RRN as its transaction ID.
                            purchaseInformation.setTransactionID(slipCheque.rrn);

                            if (getOnPayTerminalListener() != null) {
                                getOnPayTerminalListener().onPayTerminalPurchaseSuccess(slipData, purchaseInformation);
                            }
                        }
                    }
                    // Runs for every status, including after the success branch. PaymentSuccess
                    // falls into the else branch, where the switch has no case for it, so nothing
                    // more is sent.
                    if (pmStatus == PMEngine.PMStatus.PaymentFailed) {
                        if (getOnPayTerminalListener() != null) {
                            PurchaseResult purchaseResult = (PurchaseResult) obj;
                            getOnPayTerminalListener().onPayTerminalError(purchaseResult.message);
                        }
                    } else {
                        if (getOnPayTerminalListener() != null) {
                            // Only the three statuses below send a status text. All others are
                            // ignored here.
                            switch (pmStatus) {
                                case ReaderConnecting:
                                    getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.res_state_pay_connecting));
                                    break;
                                case ReaderConnectionSuccess:
                                    getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.res_state_pay_wait_card));
                                    break;
                                case ProcessingData:
                                    getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.res_state_pay_processing));
                                    break;
                            }
                        }
                    }
                }
            };
        } catch (Exception ex) {
            // Failure to set up the engine is reported to the listener rather than thrown.
            ex.printStackTrace();
            if (getOnPayTerminalListener() != null) {
                getOnPayTerminalListener().onPayTerminalError(ex.getMessage());
            }
        }
    }

    /**
     * Only logs in. The purchase itself starts later from the loginSuccess event. Exceptions go to
     * the listener, and the result is always false.
     */
    @Override
    public boolean connectWithPay() {
        try {
            String login = Settings.PAY_ME_LOGIN;
            String password = Settings.PAY_ME_PASSWORD;
            PMEngine.login(login, password);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (getOnPayTerminalListener() != null) {
                getOnPayTerminalListener().onPayTerminalError(ex.getMessage());
            }
        }
        return false;
    }

    @Override
    public boolean doPurchase(double sum, String title, String param1, String param2) {
        try {
            PMStartPurchaseModel model = new PMStartPurchaseModel();
            model.amount = sum;
            model.describe = title;
            model.device = Settings.PAY_TERMINAL_DEVICE;
            model.readerModel = Readers.Vi218;
            PMEngine.purchase(Core.Companion.getContext(), model);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (getOnPayTerminalListener() != null) {
                getOnPayTerminalListener().onPayTerminalError(ex.getMessage());
            }
        }
        return false;
    }

    public String getDeviceSN() {
        return mDeviceSN;
    }

    public void setDeviceSN(String mDeviceSN) {
        this.mDeviceSN = mDeviceSN;
    }

    @Override
    public boolean disconnect() {
        return false;
    }

    @Override
    public void setContext(Context context) {
    }

    @Override
    public void openSettings(Activity context) {
    }

    /**
     * Gson target for the slip cheque. Field names must match the cheque's JSON keys, or the
     * values stay null or 0.
     */
    public static class DMSlipCheque {
        public String address;
        public String actionName;
        public String clientName;
        public String card;
        public String cardholder;
        public String approvalNumber;
        public String date;
        public String rrn;
        public String id;
        public String aid;
        public String terminal;
        public float amount;
        public float commission;
        public String applicationName;
        public CardType cardType;
        public AuthType authType;
        public String description;
        public String operatorName;
        public String appVersion;
    }
}
