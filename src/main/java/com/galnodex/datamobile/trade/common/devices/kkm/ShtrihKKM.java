/*
 * Drives a Shtrih fiscal printer through the Shtrih wrapper around a JavaPOS FiscalPrinter, behind
 * the app's BaseKKM interface. One shared instance builds the wrapper at construction, and connect
 * must then configure, open, claim and enable the device before anything else works. Each print
 * method follows the same path. It runs prepare, opens a fiscal receipt and writes the
 * document-level tags. Then it prints every item with its tags, barcodes, price in hundredths and
 * quantity in thousandths, sends one total per payment kind and closes the receipt. Finally it
 * checks the paper and marks the document printed through KKMInteractor. The printIsBreaked field
 * carries a paper-out from checkPaperInDevice to the next print call for the same document, and
 * the reports, cash operations and shift calls reuse prepare.
 */
package com.galnodex.datamobile.trade.common.devices.kkm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.devices.kkm.wrapper.strih.Shtrih;
import com.galnodex.datamobile.trade.common.devices.kkm.wrapper.strih.jpos.JposConfig;
import com.galnodex.datamobile.trade.common.devices.kkm.wrapper.strih.utils.SysUtils;
import com.galnodex.datamobile.trade.common.exception.ExceptionModel;
import com.galnodex.datamobile.trade.common.extensions.CommonExtKt;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.KKMException;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.ArtChar;
import com.galnodex.datamobile.trade.common.objects.ArtFiscalTags;
import com.galnodex.datamobile.trade.common.objects.BaseDocument;
import com.galnodex.datamobile.trade.common.objects.Delivery;
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment;
import com.galnodex.datamobile.trade.common.objects.DocFiscalTags;
import com.galnodex.datamobile.trade.common.objects.Order;
import com.galnodex.datamobile.trade.common.objects.OrderDetail;
import com.galnodex.datamobile.trade.common.objects.OrderPayment;
import com.galnodex.datamobile.trade.common.objects.OrderRefund;
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail;
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment;
import com.galnodex.datamobile.trade.common.objects.SlipData;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail;
import com.galnodex.datamobile.trade.interactors.KKMInteractor;
import com.galnodex.datamobile.trade.repositories.local.DeliveryDetailBarcodesLocalRepo;
import com.galnodex.datamobile.trade.repositories.local.OrderDetailsBarcodeLocalRepo;
import com.shtrih.fiscalprinter.DeviceException;
import com.shtrih.fiscalprinter.TLVWriter;
import com.shtrih.fiscalprinter.command.LongPrinterStatus;
import com.shtrih.jpos.fiscalprinter.JposExceptionHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpos.FiscalPrinter;
import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Класс реализует специфические возможности ККМ в штрих
 */

public class ShtrihKKM implements BaseKKM {


    /**
     * Used by the print methods to load each document's payments and to store the printed flag
     * once a receipt has been closed.
     */
    private KKMInteractor interactor = new KKMInteractor();

    /**
     * Filled only by connect from the FPTR_GD_PRINTER_ID data item and returned by getDeviceSN, so
     * it is null until a connect succeeds.
     */
    String mSerialNumber;

    /**
     * Lazily created by getInstance, so every caller shares one printer wrapper and one
     * printIsBreaked value.
     */
    private static ShtrihKKM INSTANCE;

    /**
     * Created in initialization and used for every device call in this class; it is not opened
     * until connect runs.
     */
    protected Shtrih printer;
    public DMEnums.TypePay typePay = DMEnums.TypePay.CASH;
    Context mContext;





    /**
     * The first call runs the private constructor, which builds the wrapper but does not connect;
     * callers still have to call connect before printing or reading status.
     */
    public static ShtrihKKM getInstance(){
        if(null == INSTANCE) {
            INSTANCE = new ShtrihKKM();
        }
        return INSTANCE;
    }


    //=========================================================================================
    /**
     * Инициализация ККМ
     */
    private ShtrihKKM() {
        // A KKMException from initialization is only printed here, so getInstance still returns an
        // instance even when the wrapper could not be built.
        try {
            initialization(Core.Companion.getContext());
        } catch (KKMException e) {
            e.printStackTrace();
        }
    }


    /**
     * Set only by checkPaperInDevice, after a receipt has already been closed on the device, to the
     * document of that receipt. The next print call for that same document (same type and inner ID)
     * that gets through prepare() marks it as printed, clears the field and returns without
     * printing it again. Other documents print as usual.
     */
    BaseDocument printIsBreaked = null;

    //=========================================================================================
    /**
     * Установка ККМ в нужный режим
     * @throws Exception
     */
    private void prepare(Shtrih printer) throws JposException, Exception{
        // Checks run in a fixed order: paper first, then an unfinished fiscal document, and only
        // when both pass is the printer reset, so a failed check leaves the device state
        // untouched.
        LongPrinterStatus longPrinterStatus = printer.readLongPrinterStatus();

        if (longPrinterStatus.getSubmode() == 1 || longPrinterStatus.getSubmode() == 2) { // бумаги нет
            // The DeviceException is turned into a JposException through JposExceptionHandler, so
            // callers catch it like any other device error and turn it into a KKMException.
            throw JposExceptionHandler.getJposException(new DeviceException(107, "Отсутствует бумага"));
        }


        // Any document already open on the device blocks the new operation; the print methods
        // cancel their own receipt on failure, so this trips when a receipt was left open some
        // other way.
        if(checkIsDocOpened()){
            throw new Exception("В принтере есть незавершенный документ");
        }

        // Runs only after both checks pass, so each receipt, report or cash operation starts from
        // a reset printer.
        printer.resetPrinter();

    }



    //=========================================================================================
    /**
     * Проверяет открыт документ или нет
     * @return true - документ открыт
     * @throws JposException
     */
    public boolean checkIsDocOpened() throws JposException {
        // A document type value of 0 from the fiscal storage status means no document is open; any
        // other value counts as open.
        return printer.fsReadStatus().getDocType().getValue() != 0;
    }






    //============================================≠=====================================
    /**
     * Проверка наличия бумаги в ККМ
     * @throws JposException
     */
    private void checkPaperInDevice(BaseDocument doc) throws JposException{
        // Called by the print methods right after endFiscalReceipt, and by printDeliveryCheck only
        // when the receipt goes to paper; it uses the same two out-of-paper submodes as prepare.
        LongPrinterStatus longPrinterStatus = printer.readLongPrinterStatus();

        // Runs after endFiscalReceipt, when the receipt is already closed on the device. The
        // exception only stops the caller from marking the document printed, and it leaves
        // printIsBreaked set to that document.
        if (longPrinterStatus.getSubmode() == 1 || longPrinterStatus.getSubmode() == 2) {
            printIsBreaked = doc;
            throw new JposException(117, "Кончилась бумага.");
        }
    }

    /** True when printIsBreaked is this same document: same type and inner ID. */
    private boolean isPrintBreakedFor(BaseDocument doc) {
        // Because getClass is compared, an Order and an OrderRefund with the same inner ID do not
        // match; the flag is consumed only by the print method for the same kind of document.
        return printIsBreaked != null && printIsBreaked.getClass() == doc.getClass() && printIsBreaked.getInnerID() == doc.getInnerID();
    }



    //=========================================================================================
    /**
     * Инициализация ККМ при старте
     */
    @Override
    public void initialization(Context context) throws KKMException {
        try {
            // Wraps a new JavaPOS FiscalPrinter; the device stays closed here, and connect
            // configures and opens it later.
            this.printer = new Shtrih(new FiscalPrinter(), "");
            SysUtils.setFilesPath();
        } catch (Exception e) {
            e.printStackTrace();
            // The message goes through exceptionMessageConverter, so the known connection-refused
            // text reaches callers as the localized resource string.
            throw new KKMException(String.format("%s", exceptionMessageConverter(e.getMessage())));
        }
    }





    //=========================================================================================
    /**
     * Подключение к ККМ. Производит все необходимые настройки
     * @return true - подключение прошло без ошибок
     * @throws KKMException
     */
    @Override
    public boolean connect() throws KKMException {
        try {
            // 1 - устройство закрыто
            if (printer.getState() != JposConst.JPOS_S_CLOSED) printer.close();

            // Connection settings for the ShtrihFptr logical device; the connection-refused
            // message that exceptionMessageConverter matches contains this same port and the 3000
            // ms timeout, so changing them changes which message is translated.
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("portName", "127.0.0.1:12345");
            parameters.put("portType", "2");
            parameters.put("protocolType", "0");
            parameters.put("fastConnect", "0");
            parameters.put("capScocUpdateFirmware", "0");
            parameters.put("byteTimeout", "3000");

            // The configuration is written under the logical name ShtrihFptr, and open below must
            // use the same name to pick it up.
            JposConfig.configure("ShtrihFptr", Core.Companion.getContext(), parameters);


            // JavaPOS requires this order: open the logical device, claim it (here with a 3000 ms
            // timeout), then enable it before any output or data calls.
            printer.open("ShtrihFptr");

            printer.getDeviceControlDescription();
            printer.claim(3000);
            printer.setDeviceEnabled(true);

            // getData returns its result through a one-element String array, so the serial number
            // is read back from index 0.
            String[] serialNumber = new String[1];
            printer.getData(FiscalPrinterConst.FPTR_GD_PRINTER_ID, null, serialNumber);

            mSerialNumber = serialNumber[0];

            // Success is the only way out of the try; every failure becomes a KKMException, so
            // this method never returns false.
            return true;
        } catch (Exception e) {
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }
    }





    //=========================================================================================
    /**
     * Проверка подключена ККМ или нет
     * @return true - подключена или false - устройство не подключено
     */
    @Override
    public boolean isConnected() throws KKMException {
        // Every JavaPOS state other than closed counts as connected, including idle, busy and
        // error.
        return printer.getState() != JposConst.JPOS_S_CLOSED;
    }



    //=========================================================================================
    /**
     * Отключение устройства. Закрывает порт.
     * @return true - закрытие происходит успешно
     * @throws KKMException
     */
    @Override
    public boolean disconnect() throws KKMException {
        // A failing close is reported as false rather than as an exception, unlike connect.
        try {
            if (printer.getState() != JposConst.JPOS_S_CLOSED) printer.close();
        } catch (JposException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    //=========================================================================================
    @Override
    public void printCopyLastCheque() throws KKMException {
        try {
            // prepare runs first, so a missing paper roll or an open document stops the duplicate;
            // the error is shown in a snackbar and rethrown.
            prepare(printer);

            printer.printDuplicateReceipt();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showSnackbar(exceptionMessageConverter(e.getMessage()));
            throw new KKMException(exceptionMessageConverter(e.getMessage())); //ошибка печати копии чека
        }
    }


    @Override
    public void printCopyCheque(int checkNumber) throws KKMException {
        try {
            prepare(printer);

            // Prints the journal document with the number the caller passes, after the same
            // prepare checks as the duplicate receipt.
            printer.printJournalDocNumber(checkNumber);

            // Adds four line breaks, each followed by a single space, after the printed copy.
            printer.printText("\n" + " " + "\n" + " " + "\n" + " " + "\n" + " ");
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showSnackbar(exceptionMessageConverter(e.getMessage()));
            throw new KKMException(exceptionMessageConverter(e.getMessage())); //ошибка печати копии чека
        }
    }

    //=========================================================================================

    @Override
    public void printOrderCheck(Order order, ArrayList<OrderDetail> details) throws KKMException {
        // Set right after beginFiscalReceipt and cleared right after endFiscalReceipt, so the
        // catch cancels only a receipt this call opened and did not close.
        boolean receiptOpened = false;

        try {

            // prepare runs before the paper-out flag is consumed, so a still-empty paper roll or
            // an open document throws even when this order is only being marked printed.
            prepare(printer);

            // Consumes a flag left by a paper-out after this order's own earlier receipt. This
            // order is marked printed and nothing is sent to the device.
            if (isPrintBreakedFor(order)) {
                // Recovery path: the earlier receipt for this order was already closed on the
                // device, so it is only marked printed and nothing is sent to the printer.
                order.setCheckPrinted(true);
                interactor.updateOrderIsCheckPrinted(order);
                printIsBreaked = null;
                return;
            }


            // The receipt type must be set before beginFiscalReceipt opens the receipt.
            printer.setFiscalReceiptType(FiscalPrinterConst.FPTR_RT_SALES);
            printer.beginFiscalReceipt(true);
            receiptOpened = true;


            // Client contact, billing place and organization tags are written after the receipt
            // opens and before any item, so they belong to the receipt as a whole.
            if(Settings.SEND_USER_DATA_TO_KKM){
                setUserNotification(order.getClientNotificationType(), order.getPhoneToNotification(),order.getEmail());
            }


            if(Settings.NEED_WRITE_PLACE_OF_BILLING) {
                setBillingPlace(order.getAddress());
            }


            if(!Utils.nullOrEmpty(order.getFiscalTagsJson())) {
                setTagsForOrganizations(order.getFiscalTagsJson());
            }


            // The discount percent comes from the buyer card; with no card it stays 0, and the
            // loop then uses a zero discount for every line.
            double percentOfSale = 0;
            if(order.getBuyerCard() != null){
                percentOfSale = order.getBuyerCard().getPercent();
            }


            //вывод позиций
            for(OrderDetail detail : details) {

                double sumOfSale = 0;
                if(percentOfSale > 0){
                    // Utils.getSumOfSale derives the discount amount from the unit price and the
                    // percent, and the detail's getPriceWithDiscount and getSumWithDiscount below
                    // subtract it.
                    sumOfSale = Utils.getSumOfSale(detail.getPrice(), percentOfSale);
                }

                //Если сумма с учетом скидки становится меньше 0 позицию не выводим
                if ((detail.getPrice() - sumOfSale) < 0) {
                    continue;
                }


                // Throwing here aborts the whole receipt: the catch cancels the open receipt, so
                // none of the earlier lines are kept either.
                if (detail.getComplexDetails() != null && detail.getComplexDetails().size() > 0) {
                    throw new Exception("Устройство не поддерживает работу с комплексными товарами");
                }

                // The payment method tag 1214 from the order's fiscal tags is set again before
                // every item, so each position gets it.
                setTagsForPaymentMethod(order.getFiscalTagsJson());


                // Raw barcodes stored for this order line; printRecItem writes each one as an
                // operation tag before printing the item.
                List<String> barcodes = new OrderDetailsBarcodeLocalRepo().getRawBarcodesByOrderDetailsId(detail.getInnerID());

                // The NDS comes from the article here, while the refund methods pass the NDS
                // stored on the detail.
                printRecItem(
                        detail.getQty(),
                        detail.getPriceWithDiscount(sumOfSale),
                        detail.getSumWithDiscount(sumOfSale),
                        detail.getArtChar(),
                        detail.getArtChar().getNds(),
                        order.getTypePay(),
                        barcodes);

            }




            //печать оплат
            List<OrderPayment> orderPayments = interactor.getOrderPaymentsFromDbAndCache(order);
            // Converted to hundredths by LocalUtils.getPriceValue, for example 1234.50 becomes
            // 123450, the same unit as the payment parts below.
            long totalPrice = LocalUtils.getPriceValue(order.getSumToPay());
            long cashValue = 0;
            long cardValue = 0;
            long postPayValue = 0;


            // Payments of zero or less are skipped; type codes 0, 1 and 4 add to cash, card and
            // postpay, and any other code adds to nothing.
            for (OrderPayment orderPayment : orderPayments) {
                if (orderPayment.getValue() > 0) {
                    long paymentPriceValue = LocalUtils.getPriceValue(orderPayment.getValue());

                    if (orderPayment.getTypePay() == 0) {    //наличными
                        cashValue += paymentPriceValue;
                    }

                    if (orderPayment.getTypePay() == 1) {    //безналом
                        cardValue += paymentPriceValue;
                    }

                    if (orderPayment.getTypePay() == 4) {
                        postPayValue += paymentPriceValue;
                    }

                }
            }


            //безналом
            if (cardValue > 0) {
                // Tenders go to the device in a fixed order of card, then postpay, then cash, each
                // with the full receipt total and its own part, and a kind with a zero sum is not
                // sent.
                printer.printRecTotal(totalPrice, cardValue, getShtrihTypePay(DMEnums.TypePay.CARD));
            }

            //постоплата
            if (postPayValue > 0) {
                printer.printRecTotal(totalPrice, postPayValue, getShtrihTypePay(DMEnums.TypePay.POSTPAY));
            }

            //наличными
            if (cashValue > 0) {
                printer.printRecTotal(totalPrice, cashValue, getShtrihTypePay(DMEnums.TypePay.CASH));
            }


            // receiptOpened is cleared right after closing, so a paper-out thrown by
            // checkPaperInDevice does not try to cancel a receipt that is already closed.
            printer.endFiscalReceipt(false);
            receiptOpened = false;
            // If the paper ran out, this throws: the order is not marked printed, printIsBreaked
            // holds it, and the next printOrderCheck call for it only sets the printed flag.
            checkPaperInDevice(order);

            order.setCheckPrinted(true);
            interactor.updateOrderIsCheckPrinted(order);

        } catch (Exception e) {
            e.printStackTrace();
            if (receiptOpened) cancelOpenReceipt();
            // Logs the method name of the top stack frame together with the message before
            // rethrowing as a KKMException.
            ExceptionModel.Companion.logException(DMEnums.ExceptionSource.KKM, exceptionMessageConverter("Method: " + e.getStackTrace()[0].getMethodName() + "\n" + e.getMessage()));
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }

    }



    //=========================================================================================
    @Override
    public void printOrderRefundCheck(OrderRefund orderRefund, ArrayList<OrderRefundDetail> details) throws KKMException {
        // Same flow as printOrderCheck, with a refund receipt type and the refund's own payments
        // and printed flag.
        boolean receiptOpened = false;

        try {

            prepare(printer);

            // Recovery path for a refund whose receipt was closed before the paper ran out: it is
            // only marked printed.
            if (isPrintBreakedFor(orderRefund)) {
                orderRefund.setCheckPrinted(true);
                interactor.updateIsCheckPrinted(orderRefund);
                printIsBreaked = null;
                return;
            }


            // Refund receipt type, set before beginFiscalReceipt opens the receipt.
            printer.setFiscalReceiptType(FiscalPrinterConst.FPTR_RT_REFUND);
            printer.beginFiscalReceipt(true);
            receiptOpened = true;


            if(Settings.SEND_USER_DATA_TO_KKM){
                setUserNotification(orderRefund.getClientNotificationType(), orderRefund.getPhoneToNotification(),orderRefund.getEmail());
            }


            if(Settings.NEED_WRITE_PLACE_OF_BILLING) {
                setBillingPlace(orderRefund.getAddress());
            }


            if(!Utils.nullOrEmpty(orderRefund.getFiscalTagsJson())) {
                setTagsForOrganizations(orderRefund.getFiscalTagsJson());
            }


            // The discount percent comes from the buyer card of the refund's original order; it
            // stays 0 when there is no order or no card.
            double percentOfSale = 0;

            if(orderRefund.getOrder() != null) {
                if(orderRefund.getOrder().getBuyerCard() != null)
                    percentOfSale = orderRefund.getOrder().getBuyerCard().getPercent();
            }


            //вывод позиций
            for(OrderRefundDetail detail : details) {

                double sumOfSale = 0;
                if(percentOfSale > 0){
                    sumOfSale = Utils.getSumOfSale(detail.getPrice(), percentOfSale);
                }


                //Если сумма с учетом скидки становится меньше 0 позицию не выводим
                if ((detail.getPrice() - sumOfSale) < 0) {
                    continue;
                }

                setTagsForPaymentMethod(orderRefund.getFiscalTagsJson());



                List<String> barcodes = new OrderDetailsBarcodeLocalRepo().getRawBarcodesByOrderDetailsId(detail.getInnerID());

                // NDS is taken from the refund detail itself, not from its article.
                printRecItem(
                        detail.getQty(),
                        detail.getPriceWithDiscount(sumOfSale),
                        detail.getSumWithDiscount(sumOfSale),
                        detail.getArtChar(),
                        detail.getNds(),
                        orderRefund.getTypePay(),
                        barcodes);


            }


            List<OrderRefundPayment> orderRefundPayments = interactor.getOrderRefundPaymentsFromDbAndCache(orderRefund);

            //печать оплат
            long totalPrice = LocalUtils.getPriceValue(orderRefund.getSumToRefund());
            // Refund payments are summed with the same type codes as order payments: 0 cash, 1
            // card, 4 postpay.
            long cashValue = 0;
            long cardValue = 0;
            long postPayValue = 0;


            for (OrderRefundPayment orderRefundPayment : orderRefundPayments) {
                if (orderRefundPayment.getValue() > 0) {
                    long paymentPriceValue = LocalUtils.getPriceValue(orderRefundPayment.getValue());

                    if (orderRefundPayment.getTypePay() == 0) {    //наличными
                        cashValue += paymentPriceValue;
                    }

                    if (orderRefundPayment.getTypePay() == 1) {    //безналом
                        cardValue += paymentPriceValue;
                    }

                    if (orderRefundPayment.getTypePay() == 4) {
                        postPayValue += paymentPriceValue;
                    }

                }
            }



            //безналом
            if (cardValue > 0) {
                // Same tender order as for orders: card, postpay, cash, each with the refund total
                // as the first argument.
                printer.printRecTotal(totalPrice, cardValue, getShtrihTypePay(DMEnums.TypePay.CARD));

            }

            //постоплата
            if (postPayValue > 0) {
                printer.printRecTotal(totalPrice, postPayValue, getShtrihTypePay(DMEnums.TypePay.POSTPAY));
            }

            //наличными
            if (cashValue > 0) {
                printer.printRecTotal(totalPrice, cashValue, getShtrihTypePay(DMEnums.TypePay.CASH));
            }


            printer.endFiscalReceipt(false);
            receiptOpened = false;
            // A paper-out after closing leaves printIsBreaked set to this refund and skips the
            // printed flag.
            checkPaperInDevice(orderRefund);

            orderRefund.setCheckPrinted(true);
            interactor.updateIsCheckPrinted(orderRefund);

        } catch (Exception e) {
            e.printStackTrace();
            if (receiptOpened) cancelOpenReceipt();
            ExceptionModel.Companion.logException(DMEnums.ExceptionSource.KKM, exceptionMessageConverter("Method: " + e.getStackTrace()[0].getMethodName() + "\n" + e.getMessage()));
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }


    }

    //=========================================================================================
    @Override
    public void printDeliveryCheck(Delivery delivery, ArrayList<DeliveryDetail> details) throws KKMException {
        // Unlike orders, delivery receipts set the cashier name, write header tags, skip canceled
        // lines and send a prepayment tender.
        boolean receiptOpened = false;


        try{
            prepare(printer);

            // Recovery path for a delivery whose receipt was closed before the paper ran out.
            if (isPrintBreakedFor(delivery)) {
                delivery.setCheckPrinted(true);
                interactor.updateDeliveryIsCheckPrinted(delivery);
                printIsBreaked = null;
                return;
            }


            //устанавливаем пользователя для ккм
            changeKKMUser();


            printer.setFiscalReceiptType(FiscalPrinterConst.FPTR_RT_SALES);
            printer.beginFiscalReceipt(true);
            receiptOpened = true;
            // Header tags 1057 and 1171 are written right after the receipt opens, before the
            // other document tags.
            writeHeaderTags(delivery.getFiscalTagsJson());

            // For deliveries without a paper cheque, the device table setting is switched before
            // the items; it is switched back after closing or in the catch.
            if (!delivery.isPrintCheque()) {
                setPrintChequeOnPaper(false);
            }




            if(Settings.SEND_USER_DATA_TO_KKM){
                setUserNotification(delivery.getClientNotificationType(), delivery.getPhoneToNotification(),delivery.getEmail());
            }

            if(Settings.NEED_WRITE_PLACE_OF_BILLING) {
                setBillingPlace(delivery.getAddress());
            }


            if(!Utils.nullOrEmpty(delivery.getFiscalTagsJson())) {
                setTagsForOrganizations(delivery.getFiscalTagsJson());
            }


            //вывод позиций
            for(DeliveryDetail detail : details) {
                // Canceled lines are not printed, and their tags and barcodes are not written
                // either.
                if (detail.isCanceled()) continue;


                setTagsForPaymentMethod(delivery.getFiscalTagsJson());
                // Customs declaration tags from the line's own fiscal tags, written per line next
                // to the payment method tag.
                setTagsForGTD(detail.getFiscalTags());

                List<String> barcodes = new DeliveryDetailBarcodesLocalRepo().getFullBarcodesByDetailRowId(detail.getInnerID());

                long price = detail.getSumWithDiscount().multiply(new BigDecimal(100)).longValue();

                // Delivery lines pass BigDecimal price and sum values from the detail, with no
                // buyer-card discount applied.
                printRecItem(
                        detail.getQty(),
                        detail.getPriceWithDiscountSum(),
                        detail.getSumWithDiscount(),
                        detail.getArtChar(),
                        detail.getNds(),
                        delivery.getTypePay(),
                        barcodes);
            }


            //Печать оплат
            long receivedSum = LocalUtils.getPriceValue(delivery.getReceivedSum());
            // Receipt total in hundredths, used as the first argument of every printRecTotal
            // below.
            long totalPrice = LocalUtils.getPriceValue(delivery.getSumToPay());
            long prepayedSum = LocalUtils.getPriceValue(delivery.getPrepayedSum());


            // A positive prepayment is capped at the total before it is sent as the PREPAY tender,
            // for example total 10000 and prepaid 12000 sends 10000.
            if (prepayedSum > 0) {
                if (prepayedSum > totalPrice) {
                    prepayedSum = totalPrice;
                }
                printer.printRecTotal(totalPrice, prepayedSum, Shtrih.ShtrihTypeOfPay.PREPAY.getValue());
            }


            List<DeliveryPayment> deliveryPayments = interactor.getDeliveryPaymentFromDbAndCache(delivery);

            // Same total as above, computed again before the per-kind tenders.
            totalPrice = LocalUtils.getPriceValue(delivery.getSumToPay());
            long cashValue = 0;
            long cardValue = 0;
            long postPayValue = 0;


            // Cash and card payments flagged as prepaid are skipped because the PREPAY tender
            // already holds them; postpay payments are counted whether or not they are flagged.
            for (DeliveryPayment deliveryPayment : deliveryPayments) {

                if (deliveryPayment.getValue() > 0) {

                    long paymentPriceValue = LocalUtils.getPriceValue(deliveryPayment.getValue());

                    //если сумма была внесена предоплатой, то ее не считаем
                    if (!deliveryPayment.isPrepayed() && deliveryPayment.getTypePay() == 0) {    //наличными
                        cashValue += paymentPriceValue;
                    }

                    if (!deliveryPayment.isPrepayed() && deliveryPayment.getTypePay() == 1) {    //безналом
                        cardValue += paymentPriceValue;
                    }

                    if (deliveryPayment.getTypePay() == 4) {
                        postPayValue += paymentPriceValue;
                    }
                }
            }


            //безналом
            if (cardValue > 0) {
                printer.printRecTotal(totalPrice, cardValue, getShtrihTypePay(DMEnums.TypePay.CARD));
            }

            //постоплата
            if (postPayValue > 0) {
                printer.printRecTotal(totalPrice, postPayValue, getShtrihTypePay(DMEnums.TypePay.POSTPAY));
            }

            //наличными
            if (cashValue > 0) {
                printer.printRecTotal(totalPrice, cashValue, getShtrihTypePay(DMEnums.TypePay.CASH));
            }

            printer.endFiscalReceipt(false);
            receiptOpened = false;
            // The paper check runs only for paper cheques; otherwise the printing setting is
            // switched back instead, and a paper-out cannot leave printIsBreaked set.
            if(delivery.isPrintCheque()) {
                checkPaperInDevice(delivery);
            } else {
                setPrintChequeOnPaper(true);
            }

            delivery.setCheckPrinted(true);
            interactor.updateDeliveryIsCheckPrinted(delivery);



        } catch (Exception e) {
            e.printStackTrace();
            if (receiptOpened) cancelOpenReceipt();
            // Restores paper printing after a failure too; a failure of that restore is only
            // printed, so the original error is the one rethrown.
            if (!delivery.isPrintCheque()) {
                try {
                    setPrintChequeOnPaper(true);
                } catch (JposException restoreException) {
                    restoreException.printStackTrace();
                }
            }
            ExceptionModel.Companion.logException(DMEnums.ExceptionSource.KKM, exceptionMessageConverter("Method: " + e.getStackTrace()[0].getMethodName() + "\n" + e.getMessage()));
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }
    }

    //=========================================================================================
    @Override
    public void printDeliveryRefundCheck(DeliveryRefund deliveryRefund, ArrayList<DeliveryRefundDetail> details) throws KKMException {
        // Same flow as printOrderRefundCheck, but the lines carry BigDecimal prices and customs
        // tags and there is no buyer-card discount.
        boolean receiptOpened = false;

        try {
            prepare(printer);

            // Recovery path for a delivery refund whose receipt was closed before the paper ran
            // out.
            if (isPrintBreakedFor(deliveryRefund)) {
                deliveryRefund.setCheckPrinted(true);
                interactor.updateDeliveryRefundIsCheckPrinted(deliveryRefund);
                printIsBreaked = null;
                return;
            }

            printer.setFiscalReceiptType(FiscalPrinterConst.FPTR_RT_REFUND);
            printer.beginFiscalReceipt(true);
            receiptOpened = true;


            if(Settings.SEND_USER_DATA_TO_KKM){
                setUserNotification(deliveryRefund.getClientNotificationType(),deliveryRefund.getPhoneToNotification(), deliveryRefund.getEmail());
            }

            if(Settings.NEED_WRITE_PLACE_OF_BILLING) {
                setBillingPlace(deliveryRefund.getAddress());
            }


            if(!Utils.nullOrEmpty(deliveryRefund.getFiscalTagsJson())) {
                setTagsForOrganizations(deliveryRefund.getFiscalTagsJson());
            }


            //вывод позиций
            for(DeliveryRefundDetail detail : details) {

                // Every detail is printed; there is no canceled-line skip here, unlike
                // printDeliveryCheck.
                setTagsForPaymentMethod(deliveryRefund.getFiscalTagsJson());
                setTagsForGTD(detail.getFiscalTags());

                // Full barcodes for the delivery line, looked up by the detail's inner ID.
                List<String> barcodes = new DeliveryDetailBarcodesLocalRepo().getFullBarcodesByDetailRowId(detail.getInnerID());

                printRecItem(
                        detail.getQty(),
                        detail.getPriceWithDiscountSum(),
                        detail.getSumWithDiscount(),
                        detail.getArtChar(),
                        detail.getNds(),
                        deliveryRefund.getTypePay(),
                        barcodes);
            }



            // Refund payments: no prepaid exclusion and no PREPAY tender, only the cash, card and
            // postpay sums.
            List<DeliveryRefundPayment> payments = interactor.getDeliveryRefundPaymentsFromDbAndCache(deliveryRefund);


            //печать оплат
            long totalPrice = LocalUtils.getPriceValue(deliveryRefund.getSumToRefund());
            long cashValue = 0;
            long cardValue = 0;
            long postPayValue = 0;


            for (DeliveryRefundPayment payment : payments) {
                if (payment.getValue() > 0) {

                    long paymentPriceValue = LocalUtils.getPriceValue(payment.getValue());

                    if (payment.getTypePay() == 0) {    //наличными
                        cashValue += paymentPriceValue;
                    }

                    if (payment.getTypePay() == 1) {    //безналом
                        cardValue += paymentPriceValue;
                    }

                    if (payment.getTypePay() == 4) {
                        postPayValue += paymentPriceValue;
                    }
                }
            }


            //безналом
            if (cardValue > 0) {
                printer.printRecTotal(totalPrice, cardValue, getShtrihTypePay(DMEnums.TypePay.CARD));

            }



            //постоплата
            if (postPayValue > 0) {
                printer.printRecTotal(totalPrice, postPayValue, getShtrihTypePay(DMEnums.TypePay.POSTPAY));
            }

            //наличными
            if (cashValue > 0) {
                printer.printRecTotal(totalPrice, cashValue, getShtrihTypePay(DMEnums.TypePay.CASH));
            }





            printer.endFiscalReceipt(false);
            receiptOpened = false;
            // A paper-out after closing leaves printIsBreaked set to this delivery refund and
            // skips the printed flag.
            checkPaperInDevice(deliveryRefund);

            deliveryRefund.setCheckPrinted(true);
            interactor.updateDeliveryRefundIsCheckPrinted(deliveryRefund);


        } catch (Exception e) {
            e.printStackTrace();
            if (receiptOpened) cancelOpenReceipt();
            ExceptionModel.Companion.logException(DMEnums.ExceptionSource.KKM, exceptionMessageConverter("Method: " + e.getStackTrace()[0].getMethodName() + "\n" + e.getMessage()));
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }
    }


    /**
     * Writes "0" when onPaper is true and "2" otherwise into the same table field;
     * printDeliveryCheck switches to "2" and back to "0" around a receipt.
     */
    private void setPrintChequeOnPaper(boolean onPaper) throws JposException{
        printer.writeTable(3, 1, 18, onPaper ? "0" : "2");
    }


    // Методы по работе с ККМ-----------------------------------------------------

    private String getShtrihTypePay(DMEnums.TypePay typePay){
        // PREPAY, MIX, OTHER_FORM and any other value fall back to the cash payment type.
        switch (typePay){
            case CASH:
                return Shtrih.ShtrihTypeOfPay.CASH.getValue();
            case CARD:
                return Shtrih.ShtrihTypeOfPay.CARD.getValue();
            case POSTPAY:
                return Shtrih.ShtrihTypeOfPay.POSTPAY.getValue();
            default:
                return Shtrih.ShtrihTypeOfPay.CASH.getValue();
        }
    }



    /**
     * Cancels the receipt a failed print left open, so the device is not stuck in it; a failed
     * cancel is only printed.
     */
    private void cancelOpenReceipt() {
        try {
            printer.fsCancelDocument();
        } catch (Exception cancelException) {
            cancelException.printStackTrace();
        }
    }

    //=========================================================================================
    /**
     * Завершает формирование транзакции на кассовом аппарате
     * @throws KKMException
     */
    private void endFiscalDocument() throws KKMException, JposException {
        try {

            printer.endFiscalDocument();

        } catch (JposException e) {

            // при ошибке 114 документ в ФН отменяется
            if (e.getErrorCode() == 114) {
                printer.fsCancelDocument();
            }

            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }

    }


    //=========================================================================================
    //ОБЩИЕ МЕТОДЫ ПЕЧАТИ


    //=========================================================================================
    /**
     * Печать суммы оплат, с постоянным значением
     */
    private void printRecTotal(long discountValue, String typePay) throws JposException {
        if (discountValue <= 0) return;
        printer.printRecTotal(discountValue, discountValue, typePay);
    }



    //=========================================================================================
    /**
     * Вернет формат оплаты в виде строки
     */
    private String getTypeDetailsPay(DMEnums.TypePay typePay, int systemTypePay){
        // для предоплаты используется переданное значение
        if (typePay != DMEnums.TypePay.PREPAY) {
            if (typePay == DMEnums.TypePay.MIX || typePay == DMEnums.TypePay.CASH || typePay == DMEnums.TypePay.CARD) {
                systemTypePay = (systemTypePay == 0) ? 0 : Settings.KKM_NUMBER_OF_CARD_PAY;
            } else if (typePay == DMEnums.TypePay.POSTPAY) {
                systemTypePay = Settings.KKM_NUMBER_OF_POSTPAY;
            } else if (typePay == DMEnums.TypePay.OTHER_FORM) {
                systemTypePay = Settings.KKM_NUMBER_OF_OTHER_FORM_PAY;
            } else {
                systemTypePay = 0;
            }
        }

        switch (systemTypePay) {
            case 0:
                return Shtrih.ShtrihTypeOfPay.CASH.getValue();
            case 1:
                return Shtrih.ShtrihTypeOfPay.CARD.getValue();
            case 2:
                return Shtrih.ShtrihTypeOfPay.PREPAY.getValue();
            case 3:
                return Shtrih.ShtrihTypeOfPay.POSTPAY.getValue();
            default:
                return Shtrih.ShtrihTypeOfPay.CASH.getValue();
        }
    }


    //печать одной позиции чека
    private void printRecItem(double countPositions, BigDecimal priceWhole, BigDecimal sum, ArtChar artChar, DMEnums.NDS nds, DMEnums.TypePay typePay, List<String> barcodes) throws Exception {

        // Price in hundredths, for example 12.34 becomes 1234; the item price passed to the device
        // uses this unit.
        long price = priceWhole.multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).longValue();

        // Quantity in thousandths, for example 2.25 becomes 2250; intValue drops any fraction left
        // after scaling.
        int quantity = new BigDecimal(countPositions).multiply(new BigDecimal(1000)).setScale(2, RoundingMode.HALF_UP).intValue();
        // Line total in hundredths, for example 25.50 becomes 2550; longValue drops anything past
        // the second decimal.
        long total = sum.multiply(new BigDecimal(100)).longValue();

        // Item attributes and barcodes are written before printer.printRecItem, so they go with
        // this position and not the next one.
        setAttrs(artChar, typePay);

        for (int i = 0; i < barcodes.size(); i++) {
            // Each barcode is written as operation tag 1162, using String.getBytes() with the
            // platform default charset.
            printer.fsWriteOperationTag(1162, barcodes.get(i).getBytes());
        }

        // getTax throws a KKMException for an NDS value missing from ndsMap, which aborts and
        // cancels the whole receipt; the last argument is an empty unit name.
        printer.printRecItem(artChar.getName(), total, quantity, getTax(nds), price, "");
    }




    //=========================================================================================
    /**
     * Установка признака предмета расчета ( 1212 )
     * @throws Exception
     */
    private void setTag1212(ArtChar artChars) throws Exception {
        // Tag 1212 has two sources: a value in the article's fiscal tags wins, otherwise the
        // article subject type is looked up in itemSubjectMap, and when neither applies nothing is
        // set.
        boolean isLastTag1212Wrote = false;

        // значение из фискальных тегов товара имеет приоритет над типом предмета расчета
        if(!Utils.nullOrEmpty(artChars.getFiscalTagsJson())) {
            ArtFiscalTags itemFiscalTags = ArtFiscalTags.Companion.readFromString(artChars.getFiscalTagsJson());

            if (itemFiscalTags != null && !Utils.nullOrEmpty(itemFiscalTags.getTAG_1212())) {
                // Integer.parseInt throws NumberFormatException for a non-numeric value, which
                // ends the whole print call through its catch.
                printer.setParameter(19, Integer.parseInt(itemFiscalTags.getTAG_1212()));
                isLastTag1212Wrote = true;
            }
        }


        // Used only when the fiscal tags gave no 1212 value and the subject type has an entry in
        // the map.
        if (printer.itemSubjectMap.containsKey(artChars.getSubjectType()) && !isLastTag1212Wrote) {
            printer.setParameter(19, printer.itemSubjectMap.get(artChars.getSubjectType()));
        }
    }





    //=========================================================================================
    /**
     * Установка признака предмета расчета и атрибутов позиции из фискальных тегов товара
     * @throws Exception
     */
    private void setAttrs(ArtChar artChars, DMEnums.TypePay typePay) throws Exception {
        //----------------------Установка признака предмета расчета -------------------------------------------------------------------
        setTag1212(artChars);

        //------------------------------ Запись атрибутов позиции ------------------

        if (!Utils.nullOrEmpty(artChars.getFiscalTagsJson())) {
            // The article's fiscal tags JSON is parsed again here, separately from setTag1212; an
            // unparseable value writes no item attributes.
            ArtFiscalTags itemFiscalTags = ArtFiscalTags.Companion.readFromString(artChars.getFiscalTagsJson());
            if (itemFiscalTags != null) {
                writeItemAttrs(itemFiscalTags);
            }
        }
    }




    //=========================================================================================
    /**
     * Проверяет, что строка является числом
     */
    private boolean checkTagValue(String tagValue){
        // Used for tags that must be numeric, such as 1222 and 1223, and is false for null or
        // empty strings.
        return !Utils.nullOrEmpty(tagValue) && NumberUtils.isNumber(tagValue);
    }




    //=========================================================================================
    /**
     * Установка тегов для организации  (1227, 1228)
     */
    private void setTagsForOrganizations(String fiscalTagsJson) throws Exception{
        if(!Utils.nullOrEmpty(fiscalTagsJson)) {
            TLVWriter writer = new TLVWriter();
            ArtFiscalTags itemFiscalTags = ArtFiscalTags.Companion.readFromString(fiscalTagsJson);

            if (itemFiscalTags != null && !Utils.nullOrEmpty(itemFiscalTags.getTAG_1227())) {
                // Tags 1227 and 1228 are written with fsWriteTag on the receipt, once per document
                // rather than per item.
                printer.fsWriteTag(1227, itemFiscalTags.getTAG_1227());
            }

            if (itemFiscalTags != null && !Utils.nullOrEmpty(itemFiscalTags.getTAG_1228())) {
                printer.fsWriteTag(1228, itemFiscalTags.getTAG_1228());
            }
        }
    }




    //=========================================================================================
    /**
     * Установка тегов ГТД (1230, 1231)
     */
    private void setTagsForGTD(String fiscalTagsJson) throws Exception{
        if(!Utils.nullOrEmpty(fiscalTagsJson)) {
            ArtFiscalTags itemFiscalTags = ArtFiscalTags.Companion.readFromString(fiscalTagsJson);

            if (itemFiscalTags != null) {

                // A fresh TLVWriter for each tag, so each fsWriteOperationTLV call carries only
                // one of 1230 and 1231.
                TLVWriter writer = new TLVWriter();

                if (!Utils.nullOrEmpty(itemFiscalTags.getTAG_1230())) {
                    writer.add(1230, itemFiscalTags.getTAG_1230());
                    printer.fsWriteOperationTLV(writer.getBytes());
                }


                writer = new TLVWriter();

                if (!Utils.nullOrEmpty(itemFiscalTags.getTAG_1231())) {
                    writer.add(1231, itemFiscalTags.getTAG_1231());
                    printer.fsWriteOperationTLV(writer.getBytes());
                }

            }
        }
    }




    //=========================================================================================
    /**
     * Метод записи настроек в позиции. 1222, 1223...
     * @param fiscalTags
     * @throws KKMException
     * @throws Exception
     */
    private void writeItemAttrs(ArtFiscalTags fiscalTags) throws KKMException, Exception {


        // 1222 is written as a number only when checkTagValue accepts it, with 1 as the third
        // argument.
        if(checkTagValue(fiscalTags.getTAG_1222()))
            printer.fsWriteOperationTag(1222, Long.parseLong(fiscalTags.getTAG_1222()), 1);



        // The 1223 block is written only when the 1223 tag equals "1"; its nested tags are
        // gathered into one TLV buffer, and an empty buffer writes nothing.
        if(checkTagValue(fiscalTags.getTAG_1223()) && fiscalTags.getTAG_1223().equalsIgnoreCase("1")){

            TLVWriter writer = new TLVWriter();

            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1075())) writer.add(1075, fiscalTags.getTAG_1075());
            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1044())) writer.add(1044, fiscalTags.getTAG_1044());
            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1073())) writer.add(1073, fiscalTags.getTAG_1073());
            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1074())) writer.add(1074, fiscalTags.getTAG_1074());
            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1026())) writer.add(1026, fiscalTags.getTAG_1026());// наименование оператора перевода
            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1005())) writer.add(1005, fiscalTags.getTAG_1005());// адрес оператора перевода
            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1016())) writer.add(1016, fiscalTags.getTAG_1016());// ИНН оператора перевода
            byte [] data = writer.getBytes();


            if (data.length > 0) {
                printer.fsWriteOperationTag(1223, data);
            }
        }


        // Same pattern for 1224: written only when the 1224 tag equals "1", holding 1171 and 1044
        // when present, and skipped when both are empty.
        if(!Utils.nullOrEmpty(fiscalTags.getTAG_1224()) && fiscalTags.getTAG_1224().equalsIgnoreCase("1")){

            TLVWriter writer = new TLVWriter();

            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1171())) writer.add(1171, fiscalTags.getTAG_1171()); // тел поставщика
            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1044())) writer.add(1044, fiscalTags.getTAG_1044());
            byte [] data = writer.getBytes();

            if (data.length > 0) {
                printer.fsWriteOperationTag(1224, data);
            }
        }


        // 1225 and 1226 are plain string operation tags written whenever they are present.
        if(!Utils.nullOrEmpty(fiscalTags.getTAG_1225())){
            printer.fsWriteOperationTag(1225, fiscalTags.getTAG_1225());// имя поставщика
        }


        if(!Utils.nullOrEmpty(fiscalTags.getTAG_1226())){
            printer.fsWriteOperationTag(1226, fiscalTags.getTAG_1226());// инн поставщика
        }



    }






    //=========================================================================================
    /**
     * Установка тэга способа расчета (1214)
     */
    private void setTagsForPaymentMethod(String fiscalTagsJson) throws Exception{

        if(!Utils.nullOrEmpty(fiscalTagsJson)){
            ArtFiscalTags itemFiscalTags = ArtFiscalTags.Companion.readFromString(fiscalTagsJson);

            if (itemFiscalTags != null && !Utils.nullOrEmpty(itemFiscalTags.getTAG_1214())) {
                // The 1214 value is parsed as an int and passed as parameter 18; a non-numeric
                // value throws and aborts the receipt.
                printer.setParameter(18, Integer.parseInt(itemFiscalTags.getTAG_1214()));
            }
        }
    }




    //=========================================================================================
    /**
     * Изменение пользователя в ККМ
     */
    public void changeKKMUser() {
        // Errors are swallowed, so callers such as the print methods and reports go on with
        // whatever cashier name the device already has.
        try {
            String cashier = Core.Companion.getCashierName();

            // A null name writes nothing; otherwise the name is written with the "КАССИР " prefix.
            if (cashier != null)
                printer.writeCashierName("КАССИР " + cashier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    //=========================================================================================
    /**
     * Передача контакта клиента для уведомления (1008)
     */
    public void setUserNotification(DMEnums.ClientNotificationType clientNotificationType, String phone, String email) throws Exception{

        // SMS sends the phone number after CommonExtKt.toPhoneNumber and EMAIL sends the address
        // as given, both as tag 1008; any other notification type writes nothing.
        if(clientNotificationType == DMEnums.ClientNotificationType.SMS) {
            String phoneNumberValue = CommonExtKt.toPhoneNumber(phone);
            printer.fsWriteTag(1008, phoneNumberValue); // phone number
        } else if(clientNotificationType == DMEnums.ClientNotificationType.EMAIL) {
            printer.fsWriteTag(1008, email); // email address
        }
    }



    //=========================================================================================
    /*
     * Записывает данные в заголовок документа
     * Назначение параметров:
     * 1171 - Телефон поставщика
     * 1057 - Признак агента
     */
    private void writeHeaderTags(String fiscalTagsJson) throws Exception {
        // Reads DocFiscalTags rather than ArtFiscalTags and returns without writing anything when
        // the JSON is empty or cannot be parsed.
        if ( Utils.nullOrEmpty(fiscalTagsJson)) return;

        DocFiscalTags docFiscalTags = DocFiscalTags.Companion.readFromString(fiscalTagsJson);
        if(docFiscalTags == null) return;

        if ( !Utils.nullOrEmpty(docFiscalTags.getTAG_1057())) printer.fsWriteTag(1057, docFiscalTags.getTAG_1057());
        if ( !Utils.nullOrEmpty(docFiscalTags.getTAG_1171())) printer.fsWriteTag(1171, docFiscalTags.getTAG_1171());
    }


    private void setBillingPlace(String addressPartner) throws Exception{
    }

    //печать слипа
    @Override
    public boolean printSlip(SlipData slipData) throws KKMException {
        boolean result = false;

        try {
            prepare(printer);
        } catch (Exception e) {
            e.printStackTrace();
            throw new KKMException(String.format("%s", exceptionMessageConverter(e.getMessage())));
        }

        return result;
    }


    //=========================================================================================
    /**
     * Внесение средств в кассу
     * @param sum
     * @return
     * @throws KKMException
     */
    @Override
    public boolean cashIncome(double sum) throws KKMException {
        // Sums are converted to hundredths with rounding, for example 150.25 becomes 15025, after
        // the usual prepare checks.
        boolean result = false;
        try {
            prepare(printer);
            printer.cashIncome((int) Math.round(sum * 100));

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showSnackbar(exceptionMessageConverter(e.getMessage()));
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }
        return result;
    }

    //=========================================================================================
    /**
     * Выведение средств из кассы
     * @param sum
     * @return
     * @throws KKMException
     */
    @Override
    public boolean cashOutcome(double sum) throws KKMException {
        // Same conversion and prepare step as cashIncome, but for taking cash out.
        boolean result = false;
        try {

            prepare(printer);
            printer.cashOutcome((int) Math.round(sum * 100));

            result = true;

        } catch (Exception e) {
            e.printStackTrace();
            Utils.showSnackbar(exceptionMessageConverter(e.getMessage()));
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }
        return result;
    }

    //=========================================================================================
    /**
     * Z-отчет
     * @throws KKMException
     */
    @Override
    public void reportZ() throws KKMException {
        // If the shift is already closed the user sees an error and the method returns without
        // throwing.
        changeKKMUser();

        try {
            if (getShiftStatus() == DMEnums.ShiftState.CLOSED) {
                Utils.showError(Utils.getResourcesString(R.string.res_kkm_session_already_closed));
                return;
            }

            prepare(printer);


            // An X report is printed before the Z report; reportX runs prepare and changeKKMUser
            // again, and any failure there stops the shift close.
            reportX();


            // Closing the shift must start with fsStartDayClose before printZReport.
            printer.fsStartDayClose();
            printer.printZReport();

        } catch (Exception e) {
            e.printStackTrace();
            Utils.showError(exceptionMessageConverter(e.getMessage()));
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }
    }

    //=========================================================================================
    /**
     * Печать OFD-оттчета
     *
     * @throws KKMException
     */


    @Override
    public void reportOFD() throws KKMException {

    }

    //=========================================================================================
    /**
     * X-отчет
     * @throws KKMException
     */
    @Override
    public void reportX() throws KKMException {
        changeKKMUser();

        try {
            prepare(printer);
            // Prints the X report after the cashier name is set and the prepare checks pass.
            printer.printXReport();
        } catch (Exception e) {
            e.printStackTrace();
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }
    }

    //=========================================================================================
    /**
     * Отчет о расчетах
     *
     * @throws KKMException
     */
    @Override
    public void reportBalanceState() throws KKMException {
        try {
            changeKKMUser();

            prepare(printer);

            // The calculation report is started and then printed, in that order.
            printer.fsStartCalcReport();
            printer.fsPrintCalcReport();
        } catch (Exception e) {
            e.printStackTrace();
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }
    }


    //=========================================================================================
    /**
     * Произведет открытие смены
     * @throws KKMException
     */
    @Override
    public void openSession() throws KKMException {
        try {
            changeKKMUser();
            prepare(printer);

            // Opening the shift follows the same start-then-perform order as closing:
            // fsStartDayOpen, then openFiscalDay.
            printer.fsStartDayOpen();
            printer.openFiscalDay();

        } catch (Exception e) {
            // The user gets a generic message, while the thrown KKMException carries the converted
            // device message.
            Utils.showError("Ошибка открытия смены");

            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }
    }

    //=========================================================================================
    /**
     * Метод возвращает значение состояния смены
     * @return состояние смены
     */
    @Override
    public DMEnums.ShiftState getShiftStatus() throws KKMException, JposException {

        // Day status values 1, 2 and 3 map to CLOSED, OPENED and EXPIRE; any other value gives
        // UNKNOWN.
        int day = printer.readDayStatus();


        switch (day) {
            case 1:// 1 - смена закрыта
                return DMEnums.ShiftState.CLOSED;

            case 2: // 2 -смена открыта <24 часов
                return DMEnums.ShiftState.OPENED;

            case 3://  3 - смена открыта  >24 часов
                return DMEnums.ShiftState.EXPIRE;
        }
        return DMEnums.ShiftState.UNKNOWN;
    }


    //=========================================================================================
    /**
     * Метод возвращает состояние устройства
     * @return возвращает номер режима
     */
    @Override
    public int getCurrentMode() throws KKMException {
        // Returns the JavaPOS device state of the wrapper, the same value isConnected compares
        // with the closed state.
        return printer.getState();
    }




    //=========================================================================================
    /**
     * Произведет запрос на проверку статуса чеков
     *
     * @return возвращает кол-во неотправленных чеков
     */
    @Override// неотправленные чеки
    public int getNotSentChequeQty() throws KKMException {
        int qtyNoSentCheques = 0;

        try {
            // A failed read is rethrown as a KKMException.
            qtyNoSentCheques = Integer.parseInt(printer.getDataByCommandId(2));


        } catch (JposException e) {
            e.printStackTrace();
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }

        return qtyNoSentCheques;
    }




    //=========================================================================================
    /**
     * Произведет запрос на проверку заряда батареи
     */
    @Override
    public int getBatteryLevel() throws KKMException {
        // Reads the battery of the Android device running the app, not the printer.
        int batteryLevelInPrc = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) Core.Companion.getContext().getSystemService(Context.BATTERY_SERVICE);
            // On API 21 and later the capacity comes from BatteryManager, with 50 when the service
            // is unavailable.
            batteryLevelInPrc = bm != null ? bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 50;
        } else {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = Core.Companion.getContext().registerReceiver(null, iFilter);
            int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

            // On older versions it is level divided by scale from the sticky battery intent, for
            // example 45 of 100 gives 45.
            batteryLevelInPrc = (int) (((double) level / (double) scale) * 100);
        }

        return batteryLevelInPrc;
    }


    //====================================================================================================================
    /**
     * Запрос на получение даты печати последнего (предыдущего) чека
     * @throws KKMException
     */
    @Override
    public String getDateSentLastCheque() throws KKMException {

        String result = null;

        try {
            // The raw string from the device is the result unless the format call below succeeds;
            // a failure there is only printed.
            String data = printer.getDataByCommandId(10);
            result = data;

            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                result = simpleDateFormat.format(data);
            } catch (Exception e) {
                e.printStackTrace();
            }




        } catch (Exception e) {
            e.printStackTrace();
            throw new KKMException(exceptionMessageConverter(e.getMessage()));
        }

        return result;
    }

    //=========================================================================================
    /**
     * Вернет номер смены (Получение номера смены)
     *
     * @throws KKMException
     */
    @Override
    public int getSessionNumber() throws KKMException {
        int sessionNum = 0;
        try {
            // The shift number comes from the long printer status; a read failure returns 0
            // instead of throwing.
            LongPrinterStatus longPrinterStatus = printer.readLongPrinterStatus();
            sessionNum = longPrinterStatus.getCurrentShiftNumber();
        } catch (JposException e) {
            e.printStackTrace();
        }

        return sessionNum;
    }


    //=========================================================================================
    /**
     * Вернет наличность в кассе
     *
     * @throws KKMException
     */
    @Override
    public double getCashInCashBox() throws KKMException {
        try {
            // 1 - наличные
            String sum = printer.getDailyTotal(1);
            return Double.parseDouble(sum);
        } catch (JposException e) {
            e.printStackTrace();
            return 0;
        }
    }

    //=========================================================================================
    /**
     * Получение количества чеков. Totals
     *
     * @throws KKMException
     */
    @Override
    public int getChequesQtyOnSession() throws KKMException {
        int res = 0;

        try {
            // The receipt number is cast to int, and a read failure returns 0.
            res = (int) printer.getReceiptNumber();
        } catch (JposException e) {
            e.printStackTrace();
        }

        return res;
    }




    //=========================================================================================
    /**
     * Получение заводского номера устройства
     */
    @Override
    public String getDeviceSN() throws KKMException {
        // Returns the value connect stored, with no call to the device.
        return mSerialNumber;
    }


    //=========================================================================================
    /**
     * Вернет статус сессии. Открыта или закрыта
     *
     * @throws KKMException
     */
    @Override
    public boolean isSessionOpened() throws KKMException {
        boolean result = false;
        int printerStatus = 0;
        try {
            // Status 2 and 3 count as an open shift; 1, any other value and a read failure all
            // give false.
            printerStatus = printer.readDayStatus();

            switch (printerStatus) {
                case 1: // 1 - смена закрыта
                    result = false;
                    break;
                case 2: // 2 -смена открыта <24 часов
                    result = true;
                    break;
                case 3: //  3 - смена открыта  >24 часов
                    result = true;
                    break;
            }

            return result;

        } catch (JposException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }



    public int getDayStatus() throws Exception {
        // Returns the raw day status without mapping it to a ShiftState.
        return printer.readDayStatus();
    }




    /**
     * Only one exact message text is replaced, by the localized connection error; null stays null
     * and any other text is returned unchanged.
     */
    private String exceptionMessageConverter(String message) throws KKMException {
        if (message == null) {
            return null;
        }

        switch (message) {
            case "failed to connect to /127.0.0.1 (port 12345) after 3000ms: isConnected failed: ECONNREFUSED (Connection refused)":
                return Utils.getResourcesString(R.string.res_pax_error_failed_to_connect);

            default:
                return message;
        }
    }

    @Override
    public void setContext(Context context) {
        // Stores the context; the methods above get theirs from Core.Companion.getContext().
        this.mContext = context;
    }


    /**
     * Maps the app's NDS value through the wrapper's ndsMap; a value missing from the map throws a
     * KKMException.
     */
    public int getTax(DMEnums.NDS nds) throws KKMException {
        Integer value = printer.ndsMap.get(nds);

        if (value == null) {
            throw new KKMException("Неизвестный параметр ндс");
        }

        return printer.ndsMap.get(nds);
    }


    @Override
    public void openSettings(Activity activity) throws KKMException {

    }

    @Override
    public void writeSettings(String jsonConfig) throws KKMException {

    }

    @Override
    public boolean isNotificationRequired() {
        return false;
    }

    @Override
    public boolean isKKMConfigured() {
        return true;
    }

    @Override
    public boolean isCanPrintCheckCopy() {
        return true;
    }

    @Override
    public boolean isCurrentKKTSet() {
        return true;
    }




    /**
     * Converts money from double to hundredths: new BigDecimal(99.99) is slightly below 99.99,
     * times 100 gives about 9998.9999, and setScale(2, HALF_UP) rounds that to 9999.00, so
     * longValue returns 9999.
     */
    private static class LocalUtils {

        private static long getPriceValue(double price) {
            return new BigDecimal(price).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).longValue();
        }

    }

}
