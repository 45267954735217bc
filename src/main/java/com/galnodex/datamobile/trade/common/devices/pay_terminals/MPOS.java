/*
 * Connects the app's pay-terminal interface to an external card-reader library for PAX D200 and
 * Ingenico ICMP readers. The library calls back in this order. First, initialization activates a
 * reader of the configured type. Next, onDeviceList picks the device whose entry starts with the
 * configured MAC. Then onConnected runs a reconciliation and/or a purchase, as the flags ask.
 * doPurchase starts the card read with this object as the response handler, so the result arrives
 * in onTransactionWithHostCompleted. That method hands a slip and purchase data to the listener.
 * Failures at each step go to the listener's onPayTerminalError.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals;

import android.app.Activity;
import android.content.Context;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.PAYException;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation;
import com.galnodex.datamobile.trade.common.objects.SlipData;

import java.util.List;

import ru.fenvavo.cardreaderlib.data.TransactionComponents;
import ru.fenvavo.cardreaderlib.enums.TransactionType;
import ru.fenvavo.cardreaderlib.manager.CardReader;
import ru.fenvavo.cardreaderlib.manager.methods.output.BaseStatusTransactionHandler;
import ru.fenvavo.cardreaderlib.manager.methods.output.CardReaderResponseExternalHandler;
import ru.fenvavo.cardreaderlib.readers.host.TransactionCompletionData;
import ru.fenvavo.connectionreaders.activate.ManagerStateReader;
import ru.fenvavo.connectionreaders.activate.enums.ReaderType;
import ru.fenvavo.connectionreaders.activate.handler.ConnectionReader;

public class MPOS extends BasePayTerminal implements ConnectionReader, CardReaderResponseExternalHandler {

    /**
     * Set by initialization from Settings.PAY_TERMINAL: D200 for PAX D200, ICMP_UPOS for Ingenico
     * ICMP.
     */
    private ReaderType readerType = null;
    private ManagerStateReader managerStateReader;
    /**
     * The reader returned by activateReader. onConnected and doPurchase use this field, not the
     * reader passed to the callbacks.
     */
    private CardReader cardReader;
    /**
     * Read in onConnected. Only setWithReconciliation sets it; doReconciliation sets it to true.
     */
    private boolean isWithReconciliation;
    private CardReaderResponseExternalHandler mReconciliationHandler;

    @Override
    public void initialization(Context context) throws PAYException {
        managerStateReader = new ManagerStateReader(context, this);
        if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.PAX_D200) {
            readerType = ReaderType.D200;
        } else if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INGENICO_ICMP) {
            readerType = ReaderType.ICMP_UPOS;
        } else {
            throw new PAYException("Неизвестное устройство!", "");
        }
        cardReader = managerStateReader.activateReader(readerType);
    }

    /**
     * The flag and handler must be set before initialization, because the connection callbacks
     * that read them can only follow the activation started there.
     */
    public void doReconciliation(Context context, CardReaderResponseExternalHandler responseHandler) throws PAYException {
        setWithReconciliation(true);
        mReconciliationHandler = responseHandler;
        initialization(context);
    }

    /**
     * When both flags are set, the reconciliation is started first and the purchase right after
     * it. A PAYException from either is reported through its getDetails text.
     */
    @Override
    public void onConnected(CardReader cardReader) {
        try {
            if (isWithReconciliation()){
                this.cardReader.reconciliation(mReconciliationHandler);
            }
            if (isConnectWithPay()) {
                doPurchase(getSum(), getNumberTitle(), null, null);
            }
        } catch (PAYException ex) {
            ex.printStackTrace();
            if (getOnPayTerminalListener() != null) {
                getOnPayTerminalListener().onPayTerminalError(ex.getDetails());
            }
        }
    }

    @Override
    public void onDisconnected(CardReader cardReader) {
        if (getOnPayTerminalListener() != null) {
            getOnPayTerminalListener().onPayTerminalDisconnected();
        }
    }

    @Override
    public void onConnectedError(CardReader cardReader) {
        if (getOnPayTerminalListener() != null) {
            getOnPayTerminalListener().onPayTerminalError("Не удалось подключиться к устройству!");
        }
    }

    /**
     * A null list is ignored with no message. The connecting status is sent before the list is
     * searched, even when no entry matches.
     */
    @Override
    public void onDeviceList(List<String> list) {
        if (list == null) {
            return;
        }
        try {
            if (getOnPayTerminalListener() != null) {
                getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.res_state_pay_connecting));
            }
            // Подключаемся к первому устройству с настроенным MAC-адресом
            for (String device : list) {
                // Picks the first entry starting with the configured MAC. For example, with the
                // MAC set to "00:11", an entry "00:11 PAX" is selected and the loop stops. If no
                // entry matches, no device is selected and no error is sent.
                if (!device.startsWith(Settings.PAY_TERMINAL_DEVICE_MAC)) {
                    continue;
                }
                managerStateReader.selectReaderFromList(device);
                break;
            }
        } catch (Exception err) {
            err.printStackTrace();
            if (getOnPayTerminalListener() != null) {
                getOnPayTerminalListener().onPayTerminalError(err.getMessage());
            }
        }
    }

    @Override
    public void setContext(Context context) {
    }

    @Override
    public void openSettings(Activity context) throws PAYException {
    }

    /**
     * Starts nothing. For this terminal, payment begins from onConnected once the reader reports a
     * connection.
     */
    @Override
    public boolean connectWithPay() throws PAYException {
        return false;
    }

    /**
     * Returns false even when stopReader succeeds. Any exception becomes a PAYException carrying
     * the original message as details.
     */
    @Override
    public boolean disconnect() throws PAYException {
        try {
            managerStateReader.stopReader();
            return false;
        } catch (Exception ex) {
            throw new PAYException("Не удалось отключиться от устройства", ex.getMessage());
        }
    }

    /**
     * PURCHASE maps to PAYMENT. Every other purchase type, refund included, maps to REFUND. The
     * amount comes from the mSum field inside getTransactionComponents. Any exception while
     * building or starting the read becomes a PAYException. The result is always false; the
     * outcome arrives later through the callbacks.
     */
    @Override
    public boolean doPurchase(double sum, String title, String param1, String param2) throws PAYException {
        try {
            TransactionType transactionType = getTypePurchase() == DMEnums.TypePurchase.PURCHASE ?
                    TransactionType.PAYMENT : TransactionType.REFUND;

            final TransactionComponents components = getTransactionComponents(transactionType);
            cardReader.readCard(
                    components,
                    this,
                    new BaseStatusTransactionHandler() {
                        @Override
                        public void unsupportedMethod() {
                            if (getOnPayTerminalListener() != null) {
                                getOnPayTerminalListener().onPayTerminalError("Не удалось получить оплату! Посмотрите на дисплей пинпада!");
                            }
                        }
                    });
        } catch (Exception ex) {
            throw new PAYException("Не удалось провести оплату", ex.getMessage());
        }
        return false;
    }

    /**
     * A null receipt counts as a failed payment. Otherwise the raw receipt is stored as an
     * Ingenico-type slip with the current sum. The transaction number from the reader becomes the
     * transaction ID for a later operation. An exception while reading the data is reported with
     * its message after a line break.
     */
    @Override
    public void onTransactionWithHostCompleted(TransactionCompletionData transactionCompletionData) {
        try {
            if (getOnPayTerminalListener() != null) {
                if (transactionCompletionData.getReceipt() == null) {
                    getOnPayTerminalListener().onPayTerminalError("Не удалось получить оплату! Посмотрите на дисплей пинпада!");
                } else {
                    SlipData slipData = new SlipData();
                    slipData.setTypeDevice(SlipData.TypePayDevice.INGENICO);
                    slipData.setData(transactionCompletionData.getReceipt());
                    slipData.setSum(String.valueOf(getSum()));

                    PurchaseInformation purchaseInformation = new PurchaseInformation();
                    purchaseInformation.setCardValue(transactionCompletionData.getMaskedCardNumber());
                    purchaseInformation.setCardHolder(transactionCompletionData.getRrn());
                    purchaseInformation.setTransactionID(transactionCompletionData.getTransactionNumber());

                    getOnPayTerminalListener().onPayTerminalPurchaseSuccess(slipData, purchaseInformation);
                }
            }
        } catch (Exception ex) {
            if (getOnPayTerminalListener() != null) {
                getOnPayTerminalListener().onPayTerminalError("Не удалось прочитать оплату!\n" + ex.getMessage());
            }
        }
    }

    /**
     * Gives the same message as the status handler passed to readCard, so both paths look alike to
     * the user.
     */
    @Override
    public void unsupportedMethod() {
        if (getOnPayTerminalListener() != null) {
            getOnPayTerminalListener().onPayTerminalError("Не удалось получить оплату! Посмотрите на дисплей пинпада!");
        }
    }

    /**
     * Sends the waiting-for-card status before the read is started. The amount is the string from
     * Utils.getRubsInCops for mSum, with a currency exponent of 2. Currency and country code take
     * the same constant, and the merchant ID comes from Settings.
     */
    private TransactionComponents getTransactionComponents(TransactionType transactionType) {
        String strSum = Utils.getRubsInCops(this.mSum);
        getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.res_state_pay_wait_card));

        TransactionComponents components = new TransactionComponents();
        final String CURRENCY = "643";
        components.setCurrency(CURRENCY);
        components.setCountryCode(CURRENCY);
        components.setCurrencyExponent("2");
        components.setAmount(strSum);
        components.setTransactionType(transactionType);
        components.setMerchantId(Settings.MPOS_MERCHANT_ID);
        return components;
    }

    public boolean isWithReconciliation() {
        return isWithReconciliation;
    }

    public void setWithReconciliation(boolean withReconciliation) {
        isWithReconciliation = withReconciliation;
    }
}
