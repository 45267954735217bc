package com.galnodex.datamobile.trade.common.devices.pay_terminals;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.PurchaseInformation;
import com.galnodex.datamobile.trade.common.objects.SlipData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Emulated card terminal: it reaches no device and approves every purchase and refund for the sum
 * asked. The listener gets the slip text and the purchase information as from a real terminal,
 * on the main thread after the call has returned (so the caller's wait dialog is shown first).
 */
public class Emulator extends BasePayTerminal {
    /** Masked number of the emulated card. */
    static final String CARD_NUMBER = "**** **** **** 0000";
    static final String CARD_HOLDER = "EMULATOR";

    private static int transactionCounter = 0;
    private static long lastRrn = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void initialization(Context context) {
    }

    /**
     * Connects at once and runs the operation set by setTypePurchase with getSum().
     */
    @Override
    public boolean connectWithPay() {
        if (getOnPayTerminalListener() != null)
            getOnPayTerminalListener().onPayTerminalConnected();

        if (getTypePurchase() == DMEnums.TypePurchase.PURCHASE_REFUND)
            doPurchaseRefund(getSum(), getNumberTitle(), null, null);
        else
            doPurchase(getSum(), getNumberTitle(), null, null);
        return true;
    }

    @Override
    public boolean doPurchase(double sum, String title, String param1, String param2) {
        approve(sum, false);
        return true;
    }

    /**
     * The refund names the original operation by getNumberRRN(), or by the transaction ID of the
     * purchase information when no RRN is set.
     */
    @Override
    public boolean doPurchaseRefund(double sum, String title, String param1, String param2) {
        approve(sum, true);
        return true;
    }

    @Override
    public boolean disconnect() {
        return true;
    }

    @Override
    public void setContext(Context context) {
    }

    @Override
    public void openSettings(Activity context) {
    }

    private void approve(double sum, boolean refund) {
        final String originalOperation = refund ? getOriginalOperation() : null;
        mHandler.post(() -> {
            if (getOnPayTerminalListener() == null) return;
            getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.res_state_pay_wait_card));

            int number = nextTransactionNumber();
            Date now = new Date();
            String rrn = nextRrn(now);
            String authCode = String.format(Locale.US, "%06d", number % 1000000);
            String dateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(now);
            String amount = String.format(Locale.US, "%.2f", sum);
            String actionName = refund ? "ВОЗВРАТ" : "ОПЛАТА";

            StringBuilder slip = new StringBuilder();
            slip.append("ЭМУЛЯТОР ТЕРМИНАЛА\r\n");
            slip.append(actionName).append("\r\n");
            slip.append("СУММА: ").append(amount).append(" РУБ\r\n");
            slip.append("КАРТА: ").append(CARD_NUMBER).append("\r\n");
            slip.append("КОД АВТОРИЗАЦИИ: ").append(authCode).append("\r\n");
            slip.append("НОМЕР ОПЕРАЦИИ: ").append(number).append("\r\n");
            slip.append("RRN: ").append(rrn).append("\r\n");
            if (refund)
                slip.append("ИСХОДНАЯ ОПЕРАЦИЯ: ").append(originalOperation == null ? "" : originalOperation).append("\r\n");
            slip.append("ДАТА: ").append(dateTime).append("\r\n");
            slip.append("ОДОБРЕНО\r\n");

            SlipData slipData = new SlipData();
            // The slip is ready terminal text, printed line by line like an Ingenico slip.
            slipData.setTypeDevice(SlipData.TypePayDevice.INGENICO);
            slipData.setData(slip.toString());
            slipData.setBank("Эмулятор");
            slipData.setActionName(actionName);
            slipData.setSum(String.valueOf(sum));
            slipData.setCardNumber(CARD_NUMBER);
            slipData.setCardHolder(CARD_HOLDER);
            slipData.setRrn(rrn);
            slipData.setCode(authCode);
            slipData.setTransactionNumber(String.valueOf(number));
            slipData.setTransactionID(rrn);
            slipData.setDateTime(dateTime);
            slipData.setMessageSuccess("ОДОБРЕНО");

            PurchaseInformation purchaseInformation = new PurchaseInformation();
            purchaseInformation.setCardValue(CARD_NUMBER);
            purchaseInformation.setCardHolder(CARD_HOLDER);
            // A later refund gets this back as its RRN (PayUtils passes the transaction ID on).
            purchaseInformation.setTransactionID(rrn);

            getOnPayTerminalListener().onPayTerminalPurchaseSuccess(slipData, purchaseInformation);
        });
    }

    private String getOriginalOperation() {
        if (!Utils.nullOrEmpty(getNumberRRN()))
            return getNumberRRN();
        return getPurchaseInformation() == null ? null : getPurchaseInformation().getTransactionID();
    }

    private static synchronized int nextTransactionNumber() {
        return ++transactionCounter;
    }

    /**
     * 12 digits from the date and time (yyMMddHHmmss); a second operation within the same second
     * takes the next number, so every RRN is unique.
     */
    private static synchronized String nextRrn(Date now) {
        long rrn = Long.parseLong(new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(now));
        if (rrn <= lastRrn)
            rrn = lastRrn + 1;
        lastRrn = rrn;
        return String.valueOf(rrn);
    }
}
