/*
 * Common contract of the fiscal-register drivers, grouped into connection and settings, state
 * queries, shift and reports, cheques and cash. Most calls declare KKMException, so callers handle
 * device failures through one type. The exceptions are getShiftStatus, which declares the wider
 * Exception, and the four configuration flags, which declare none. The cheque methods take a
 * document and its detail rows but no payments, so a driver loads the payments itself, as Emulator
 * does through KKMInteractor.
 */
package com.galnodex.datamobile.trade.common.devices.kkm;

import android.app.Activity;
import android.content.Context;

import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.KKMException;
import com.galnodex.datamobile.trade.common.objects.Delivery;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund;
import com.galnodex.datamobile.trade.common.objects.Order;
import com.galnodex.datamobile.trade.common.objects.OrderDetail;
import com.galnodex.datamobile.trade.common.objects.OrderRefund;
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail;
import com.galnodex.datamobile.trade.common.objects.SlipData;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail;

import java.util.ArrayList;

/**
 * Фискальный регистратор (ККМ). Текущий выбирается в DM_KKM по настройкам,
 * работа с ним идёт через FiscalPrintService.
 */
public interface BaseKKM {

    //region Подключение и настройки
    void initialization(Context context) throws KKMException;

    /**
     * Emulator's version, like its initialization, only stores the context.
     */
    void setContext(Context context);

    boolean connect() throws KKMException;

    boolean disconnect() throws KKMException;

    boolean isConnected() throws KKMException;

    void writeSettings(String settings) throws KKMException;

    void openSettings(Activity activity) throws KKMException;

    boolean isKKMConfigured();

    boolean isCurrentKKTSet();

    boolean isNotificationRequired();

    boolean isCanPrintCheckCopy();
    //endregion

    //region Состояние
    DMEnums.ShiftState getShiftStatus() throws Exception;

    /**
     * Reports the shift as a boolean, while getShiftStatus above gives it as the ShiftState enum.
     */
    boolean isSessionOpened() throws KKMException;

    int getCurrentMode() throws KKMException;

    int getSessionNumber() throws KKMException;

    int getChequesQtyOnSession() throws KKMException;

    int getNotSentChequeQty() throws KKMException;

    String getDateSentLastCheque() throws KKMException;

    String getDeviceSN() throws KKMException;

    double getCashInCashBox() throws KKMException;

    int getBatteryLevel() throws KKMException;
    //endregion

    //region Смена и отчёты
    void openSession() throws KKMException;

    void reportX() throws KKMException;

    void reportZ() throws KKMException;

    void reportOFD() throws KKMException;

    void reportBalanceState() throws KKMException;
    //endregion

    //region Чеки
    void printDeliveryCheck(Delivery doc, ArrayList<DeliveryDetail> docDetails) throws KKMException;

    void printDeliveryRefundCheck(DeliveryRefund doc, ArrayList<DeliveryRefundDetail> docDetails) throws KKMException;

    void printOrderCheck(Order order, ArrayList<OrderDetail> details) throws KKMException;

    void printOrderRefundCheck(OrderRefund orderRefund, ArrayList<OrderRefundDetail> details) throws KKMException;

    void printCopyLastCheque() throws KKMException;

    /**
     * Takes a cheque number; Emulator accepts 1 up to the number of its last cheque.
     */
    void printCopyCheque(int number) throws KKMException;

    /**
     * Returns a success flag instead of only throwing; Emulator returns false for null slip data.
     */
    boolean printSlip(SlipData data) throws KKMException;
    //endregion

    //region Наличные
    boolean cashIncome(double sum) throws KKMException;

    /**
     * Sums are doubles here, while the Shtrih wrapper's cash commands take long kopecks, so a
     * driver built on that wrapper converts between them.
     */
    boolean cashOutcome(double sum) throws KKMException;
    //endregion
}
