/*
 * Software fiscal register returned by DM_KKM for the EMULATOR type. Its single instance keeps
 * counters in fields. connect and disconnect flip a flag that every report, cheque and cash
 * operation checks first. openSession and reportZ open and close a numbered shift. Each printed
 * cheque goes through registerCheque, which counts it and adds or removes the cash part of its
 * payments; the document is then flagged and saved as printed through KKMInteractor. Copies and
 * cash-out are checked against these counters, so the order of calls matters as it would on a
 * device.
 */
package com.galnodex.datamobile.trade.common.devices.kkm;

import android.app.Activity;
import android.content.Context;

import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.KKMException;
import com.galnodex.datamobile.trade.common.objects.BasePayment;
import com.galnodex.datamobile.trade.common.objects.Delivery;
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund;
import com.galnodex.datamobile.trade.common.objects.Order;
import com.galnodex.datamobile.trade.common.objects.OrderDetail;
import com.galnodex.datamobile.trade.common.objects.OrderRefund;
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail;
import com.galnodex.datamobile.trade.common.objects.SlipData;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail;
import com.galnodex.datamobile.trade.interactors.KKMInteractor;

import java.util.ArrayList;
import java.util.List;

/**
 * Эмулятор ККМ. Does no device work, but keeps the state a fiscal register keeps: connection,
 * shift open or closed and its number, cheques on the shift, the last cheque for a copy and the
 * cash in the drawer. Cheques mark their documents as printed, like a real register.
 * One instance per process, so the state lives as long as the app.
 */
public class Emulator implements BaseKKM {

    private static final String DEVICE_SN = "EMULATOR";

    /**
     * Created on the first getInstance call and never replaced, so the state survives DM_KKM
     * switching to another type and back.
     */
    private static Emulator INSTANCE;

    private final KKMInteractor interactor = new KKMInteractor();

    Context mContext;

    private boolean connected = false;
    private boolean sessionOpened = false;
    // Номер текущей (последней) смены
    private int sessionNumber = 0;
    /**
     * Reset by each openSession, not by reportZ.
     */
    private int chequesQtyOnSession = 0;
    // Сквозной номер последнего пробитого чека, 0 - чеков ещё не было
    private int lastChequeNumber = 0;
    /**
     * Changed by cheques and by cashIncome and cashOutcome; it starts at 0 in each process.
     */
    private double cashInCashBox = 0;

    public static Emulator getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Emulator();
        }
        return INSTANCE;
    }

    private Emulator() {
    }

    //region Подключение и настройки
    @Override
    public void initialization(Context context) {
        mContext = context;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public boolean connect() {
        // Only sets the flag; with no device, connecting never fails.
        connected = true;
        return true;
    }

    @Override
    public boolean disconnect() {
        // Shift and cash state are kept, so a later connect finds the shift still open.
        connected = false;
        return true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * There are no settings to store or show, so both calls do nothing.
     */
    @Override
    public void writeSettings(String settings) {
    }

    @Override
    public void openSettings(Activity activity) {
    }

    @Override
    public boolean isKKMConfigured() {
        return true;
    }

    @Override
    public boolean isCurrentKKTSet() {
        return true;
    }

    @Override
    public boolean isNotificationRequired() {
        return false;
    }

    @Override
    public boolean isCanPrintCheckCopy() {
        return true;
    }

    /**
     * Every report, cheque and cash operation calls this guard first, so without connect they all
     * fail with the same message.
     */
    private void checkConnected() throws KKMException {
        if (!connected) {
            throw new KKMException("Нет связи с ККМ");
        }
    }

    /**
     * Only reportZ and registerCheque require an open shift. Reports X, OFD and balance, copies,
     * slips and cash moves work with the shift closed.
     */
    private void checkSessionOpened() throws KKMException {
        if (!sessionOpened) {
            throw new KKMException("Смена закрыта");
        }
    }
    //endregion

    //region Состояние
    @Override
    public DMEnums.ShiftState getShiftStatus() {
        return sessionOpened ? DMEnums.ShiftState.OPENED : DMEnums.ShiftState.CLOSED;
    }

    @Override
    public boolean isSessionOpened() {
        return sessionOpened;
    }

    @Override
    public int getCurrentMode() {
        // Always 0.
        return 0;
    }

    @Override
    public int getSessionNumber() {
        return sessionNumber;
    }

    @Override
    public int getChequesQtyOnSession() {
        return chequesQtyOnSession;
    }

    /**
     * The emulator has no OFD, so nothing is ever waiting to be sent.
     */
    @Override
    public int getNotSentChequeQty() {
        return 0;
    }

    @Override
    public String getDateSentLastCheque() {
        // Empty, since no cheque is ever sent.
        return "";
    }

    @Override
    public String getDeviceSN() {
        return DEVICE_SN;
    }

    @Override
    public double getCashInCashBox() {
        return cashInCashBox;
    }

    @Override
    public int getBatteryLevel() {
        return 100;
    }
    //endregion

    //region Смена и отчёты
    @Override
    public void openSession() throws KKMException {
        checkConnected();
        if (sessionOpened) {
            throw new KKMException("Смена уже открыта");
        }
        // Example: after two shifts sessionNumber is 2; this open makes it 3 and clears the cheque
        // count.
        sessionNumber++;
        chequesQtyOnSession = 0;
        sessionOpened = true;
    }

    /**
     * Z-отчёт закрывает смену.
     */
    @Override
    public void reportZ() throws KKMException {
        checkConnected();
        checkSessionOpened();
        // Only the flag changes: sessionNumber and chequesQtyOnSession keep the closed shift's
        // values until the next openSession.
        sessionOpened = false;
    }

    @Override
    public void reportX() throws KKMException {
        // Needs a connection but not an open shift; nothing is recorded.
        checkConnected();
    }

    @Override
    public void reportOFD() throws KKMException {
        checkConnected();
    }

    @Override
    public void reportBalanceState() throws KKMException {
        checkConnected();
    }
    //endregion

    //region Чеки
    /**
     * Counts the cheque on the open shift and moves the cash part of the payments through the
     * drawer: in for a sale, out for a refund.
     */
    private void registerCheque(List<? extends BasePayment> payments, boolean isRefund) throws KKMException {
        checkConnected();
        checkSessionOpened();

        // Example: a cash payment of 500 not prepaid, a card payment (type 1) of 300 and a cash
        // payment of 200 already prepaid give cash 500. A sale adds 500 to the drawer and a refund
        // removes 500.
        double cash = 0;
        for (BasePayment payment : payments) {
            // Предоплата уже прошла ранее, наличными считаем только тип 0
            if (payment.getTypePay() == 0 && !payment.isPrepayed() && payment.getValue() > 0) {
                cash += payment.getValue();
            }
        }
        // A refund is taken out without the balance check that cashOutcome makes.
        cashInCashBox += isRefund ? -cash : cash;

        chequesQtyOnSession++;
        // Counts across shifts, unlike chequesQtyOnSession, so copies by number stay valid after a
        // Z-report.
        lastChequeNumber++;
    }

    @Override
    public void printDeliveryCheck(Delivery doc, ArrayList<DeliveryDetail> docDetails) throws KKMException {
        // registerCheque throws before the flag is set, so a failed cheque leaves the document
        // unmarked both in memory and in the database.
        List<DeliveryPayment> payments = interactor.getDeliveryPaymentFromDbAndCache(doc);
        registerCheque(payments, false);
        doc.setCheckPrinted(true);
        interactor.updateDeliveryIsCheckPrinted(doc);
    }

    @Override
    public void printDeliveryRefundCheck(DeliveryRefund doc, ArrayList<DeliveryRefundDetail> docDetails) throws KKMException {
        registerCheque(interactor.getDeliveryRefundPaymentsFromDbAndCache(doc), true);
        doc.setCheckPrinted(true);
        interactor.updateDeliveryRefundIsCheckPrinted(doc);
    }

    @Override
    public void printOrderCheck(Order order, ArrayList<OrderDetail> details) throws KKMException {
        registerCheque(interactor.getOrderPaymentsFromDbAndCache(order), false);
        order.setCheckPrinted(true);
        interactor.updateOrderIsCheckPrinted(order);
    }

    @Override
    public void printOrderRefundCheck(OrderRefund orderRefund, ArrayList<OrderRefundDetail> details) throws KKMException {
        registerCheque(interactor.getOrderRefundPaymentsFromDbAndCache(orderRefund), true);
        orderRefund.setCheckPrinted(true);
        interactor.updateIsCheckPrinted(orderRefund);
    }

    @Override
    public void printCopyLastCheque() throws KKMException {
        checkConnected();
        // Depends only on whether any cheque was ever registered, not on the open shift.
        if (lastChequeNumber == 0) {
            throw new KKMException("Нет чека для печати копии");
        }
    }

    @Override
    public void printCopyCheque(int number) throws KKMException {
        checkConnected();
        // Example: after three cheques, numbers 1 to 3 pass, and 0 or 4 throw.
        if (number <= 0 || number > lastChequeNumber) {
            throw new KKMException("Документ с номером " + number + " не найден");
        }
    }

    @Override
    public boolean printSlip(SlipData data) throws KKMException {
        checkConnected();
        // Prints nothing; the result only tells whether slip data was given.
        return data != null;
    }
    //endregion

    //region Наличные
    @Override
    public boolean cashIncome(double sum) throws KKMException {
        checkConnected();
        // Adds the sum without a shift check or a sign check.
        cashInCashBox += sum;
        return true;
    }

    @Override
    public boolean cashOutcome(double sum) throws KKMException {
        checkConnected();
        // Example: with 1000 in the drawer, 1500 throws and leaves it at 1000, while 1000 empties
        // it to 0.
        if (sum > cashInCashBox) {
            throw new KKMException("Недостаточно наличных в денежном ящике");
        }
        cashInCashBox -= sum;
        return true;
    }
    //endregion
}
