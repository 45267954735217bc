/*
 * Thin wrapper over a JavaPOS FiscalPrinter for Shtrih registers, holding the printer and a
 * password. Standard calls pass straight through to the printer unchanged. The Shtrih commands
 * pass a command code to directIO together with an int array and an object. The reader methods
 * return what the printer writes back into those arrays, while the writer methods encode tags,
 * table cells or sums into the arguments. The two public maps give the values the constructor sets
 * per item type and per VAT rate.
 */
package com.galnodex.datamobile.trade.common.devices.kkm.wrapper.strih;

import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.shtrih.fiscalprinter.TLVWriter;
import com.shtrih.fiscalprinter.command.LongPrinterStatus;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import jpos.FiscalPrinter;
import jpos.FiscalPrinterConst;
import jpos.JposException;

/**
 * Обёртка над JavaPOS-принтером Штрих. Стандартные операции идут прямо в FiscalPrinter,
 * команды Штрих (теги ФН, таблицы, состояние) - через directIO.
 */
public class Shtrih {

    /**
     * Описание оплаты для printRecTotal: номер вида оплаты в ККМ.
     */
    public enum ShtrihTypeOfPay {
        /**
         * getValue gives the number as a string, the form printRecTotal's description argument
         * takes.
         */
        CASH("0"),
        CARD("1"),
        PREPAY("2"),
        POSTPAY("3");

        private final String value;

        ShtrihTypeOfPay(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Тип документа, открытого в ФН; 0 - документ не открыт.
     */
    public static class FsDocType {
        /**
         * Raw code from fsReadStatus, kept without interpretation.
         */
        private final int value;

        public FsDocType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Holds only the document type; fsReadStatus fills nothing else.
     */
    public static class FsStatus {
        private final FsDocType docType;

        public FsStatus(FsDocType docType) {
            this.docType = docType;
        }

        public FsDocType getDocType() {
            return docType;
        }
    }

    //region Команды directIO
    private static final int DIO_READ_LONG_STATUS = 1;
    /**
     * Each code below is sent by exactly one method of this class.
     */
    private static final int DIO_READ_DAY_STATUS = 2;
    private static final int DIO_FS_READ_STATUS = 3;
    private static final int DIO_FS_WRITE_TAG = 4;
    private static final int DIO_FS_WRITE_OPERATION_TLV = 5;
    private static final int DIO_SET_PARAMETER = 6;
    private static final int DIO_WRITE_TABLE = 7;
    private static final int DIO_CASH_IN = 8;
    private static final int DIO_CASH_OUT = 9;
    private static final int DIO_PRINT_JOURNAL_DOC = 10;
    private static final int DIO_OPEN_DAY = 11;
    private static final int DIO_FS_START_DAY_OPEN = 12;
    private static final int DIO_FS_START_DAY_CLOSE = 13;
    private static final int DIO_FS_START_CALC_REPORT = 14;
    private static final int DIO_FS_PRINT_CALC_REPORT = 15;
    private static final int DIO_FS_CANCEL_DOCUMENT = 16;
    private static final int DIO_END_FISCAL_DOCUMENT = 17;
    private static final int DIO_READ_DATA = 18;
    //endregion

    // Номера таблицы и поля с именем кассира
    private static final int TABLE_CASHIERS = 2;
    /**
     * Used only by writeCashierName, which writes row CASHIER_ROW of this table.
     */
    private static final int FIELD_CASHIER_NAME = 2;
    private static final int CASHIER_ROW = 30;

    private final FiscalPrinter printer;
    /**
     * Sent as the object argument of the commands from openFiscalDay to endFiscalDocument; nothing
     * else reads it.
     */
    private final String password;

    // Признак предмета расчета (тег 1212) по типу товара
    public final Map<DMEnums.SubjectType, Integer> itemSubjectMap = new HashMap<>();
    // Номер налоговой группы ККМ по ставке НДС
    public final Map<DMEnums.NDS, Integer> ndsMap = new HashMap<>();

    public Shtrih(FiscalPrinter printer, String password) {
        this.printer = printer;
        this.password = password;

        // The maps are public and mutable, so callers may add entries; a type or rate not put here
        // gives null from get.
        itemSubjectMap.put(DMEnums.SubjectType.ART, 1);
        itemSubjectMap.put(DMEnums.SubjectType.SERVICE, 4);

        ndsMap.put(DMEnums.NDS.VALUE_20, 1);
        // Two VAT rates share tax group 1, so a line at either rate goes into the same group.
        ndsMap.put(DMEnums.NDS.VALUE_18, 1);
        ndsMap.put(DMEnums.NDS.VALUE_10, 2);
        ndsMap.put(DMEnums.NDS.VALUE_0, 3);
        ndsMap.put(DMEnums.NDS.VALUE_NO, 4);
    }

    //region Стандартные операции JavaPOS
    public void open(String logicalName) throws JposException {
        // JavaPOS order: open, then claim, then setDeviceEnabled(true) before any printing; close
        // releases the device.
        printer.open(logicalName);
    }

    public void claim(int timeout) throws JposException {
        printer.claim(timeout);
    }

    public void close() throws JposException {
        printer.close();
    }

    public void setDeviceEnabled(boolean enabled) throws JposException {
        printer.setDeviceEnabled(enabled);
    }

    public int getState() {
        return printer.getState();
    }

    public String getDeviceControlDescription() throws JposException {
        return printer.getDeviceControlDescription();
    }

    public void resetPrinter() throws JposException {
        printer.resetPrinter();
    }

    public void setFiscalReceiptType(int type) throws JposException {
        printer.setFiscalReceiptType(type);
    }

    public void beginFiscalReceipt(boolean printHeader) throws JposException {
        printer.beginFiscalReceipt(printHeader);
    }

    public void endFiscalReceipt(boolean printHeader) throws JposException {
        printer.endFiscalReceipt(printHeader);
    }

    public void printRecItem(String description, long price, int quantity, int vatInfo, long unitPrice,
                             String unitName) throws JposException {
        printer.printRecItem(description, price, quantity, vatInfo, unitPrice, unitName);
    }

    public void printRecTotal(long total, long payment, String description) throws JposException {
        printer.printRecTotal(total, payment, description);
    }

    public void printText(String text) throws JposException {
        // Non-fiscal text on the receipt station.
        printer.printNormal(FiscalPrinterConst.FPTR_S_RECEIPT, text);
    }

    public void printXReport() throws JposException {
        printer.printXReport();
    }

    public void printZReport() throws JposException {
        printer.printZReport();
    }

    /**
     * Reprints the last receipt through JavaPOS, unlike printJournalDocNumber, which picks a
     * document by number.
     */
    public void printDuplicateReceipt() throws JposException {
        printer.printDuplicateReceipt();
    }

    public void getData(int dataItem, int[] optArgs, String[] data) throws JposException {
        printer.getData(dataItem, optArgs, data);
    }

    public String getDailyTotal(int optArgs) throws JposException {
        String[] data = new String[1];
        // optArgs goes in as a one-element array, and the printer writes the total as text into
        // data[0].
        printer.getData(FiscalPrinterConst.FPTR_GD_DAILY_TOTAL, new int[]{optArgs}, data);
        return data[0];
    }

    public long getReceiptNumber() throws JposException {
        String[] data = new String[1];
        printer.getData(FiscalPrinterConst.FPTR_GD_RECEIPT_NUMBER, null, data);
        // A null or non-numeric reply makes Long.parseLong throw NumberFormatException, which is
        // not a JposException.
        return Long.parseLong(data[0]);
    }
    //endregion

    //region Команды Штрих
    public LongPrinterStatus readLongPrinterStatus() throws JposException {
        int[] data = new int[2];
        // The printer fills both ints, which become the LongPrinterStatus.
        printer.directIO(DIO_READ_LONG_STATUS, data, null);
        return new LongPrinterStatus(data[0], data[1]);
    }

    /**
     * 1 - смена закрыта, 2 - открыта меньше 24 часов, 3 - открыта больше 24 часов.
     */
    public int readDayStatus() throws JposException {
        int[] data = new int[1];
        printer.directIO(DIO_READ_DAY_STATUS, data, null);
        return data[0];
    }

    public FsStatus fsReadStatus() throws JposException {
        int[] data = new int[1];
        printer.directIO(DIO_FS_READ_STATUS, data, null);
        return new FsStatus(new FsDocType(data[0]));
    }

    /**
     * Данные ККМ по номеру запроса (например 2 - кол-во неотправленных документов,
     * 10 - дата первого неотправленного документа).
     */
    public String getDataByCommandId(int commandId) throws JposException {
        String[] data = new String[1];
        // The request number goes in the int array, and the answer comes back as text in data[0].
        printer.directIO(DIO_READ_DATA, new int[]{commandId}, data);
        return data[0];
    }

    // Реквизит документа
    public void fsWriteTag(int tag, String value) throws JposException {
        // TLVWriter encodes the tag and value, and the bytes go as the object argument; the
        // operation tags below are encoded by hand instead.
        TLVWriter writer = new TLVWriter();
        writer.add(tag, value);
        printer.directIO(DIO_FS_WRITE_TAG, null, writer.getBytes());
    }

    // Реквизиты операции (позиции чека)
    public void fsWriteOperationTLV(byte[] tlv) throws JposException {
        printer.directIO(DIO_FS_WRITE_OPERATION_TLV, null, tlv);
    }

    public void fsWriteOperationTag(int tag, String value) throws JposException {
        // Text is encoded in cp866; a null value becomes an empty value, so the tag is still
        // written, with length 0.
        fsWriteOperationTag(tag, value == null ? new byte[0] : value.getBytes(Charset.forName("cp866")));
    }

    public void fsWriteOperationTag(int tag, byte[] value) throws JposException {
        // Layout: the tag in two bytes, low byte first, then the length in two bytes, low byte
        // first, then the value. Example: tag 1212 with the one byte 0x01 gives BC 04 01 00 01.
        byte[] tlv = new byte[value.length + 4];
        tlv[0] = (byte) (tag & 0xFF);
        tlv[1] = (byte) ((tag >> 8) & 0xFF);
        tlv[2] = (byte) (value.length & 0xFF);
        tlv[3] = (byte) ((value.length >> 8) & 0xFF);
        System.arraycopy(value, 0, tlv, 4, value.length);
        fsWriteOperationTLV(tlv);
    }

    // Целое значение реквизита длиной size байт (little-endian)
    public void fsWriteOperationTag(int tag, long value, int size) throws JposException {
        // Writes the lowest size bytes of value, low byte first; value 0x1234 with size 4 gives 34
        // 12 00 00, and bytes above size are dropped.
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) ((value >> (8 * i)) & 0xFF);
        }
        fsWriteOperationTag(tag, data);
    }

    public void setParameter(int parameterId, int value) throws JposException {
        // Parameter id and value travel together in the int array.
        printer.directIO(DIO_SET_PARAMETER, new int[]{parameterId, value}, null);
    }

    public void writeTable(int table, int row, int field, String value) throws JposException {
        // The int array holds table, row and field in that order; the string is the object
        // argument.
        printer.directIO(DIO_WRITE_TABLE, new int[]{table, row, field}, value);
    }

    public void writeCashierName(String name) throws JposException {
        // The row is fixed, so every call overwrites the same cashier entry.
        writeTable(TABLE_CASHIERS, CASHIER_ROW, FIELD_CASHIER_NAME, name);
    }

    // Суммы в копейках
    public void cashIncome(long sum) throws JposException {
        // The long sum is passed boxed as the object argument.
        printer.directIO(DIO_CASH_IN, null, sum);
    }

    public void cashOutcome(long sum) throws JposException {
        printer.directIO(DIO_CASH_OUT, null, sum);
    }

    public void printJournalDocNumber(int docNumber) throws JposException {
        // The document number travels in the int array.
        printer.directIO(DIO_PRINT_JOURNAL_DOC, new int[]{docNumber}, null);
    }

    public void openFiscalDay() throws JposException {
        // From here on, each command sends only the password as its object argument and reads
        // nothing back.
        printer.directIO(DIO_OPEN_DAY, null, password);
    }

    public void fsStartDayOpen() throws JposException {
        printer.directIO(DIO_FS_START_DAY_OPEN, null, password);
    }

    public void fsStartDayClose() throws JposException {
        printer.directIO(DIO_FS_START_DAY_CLOSE, null, password);
    }

    public void fsStartCalcReport() throws JposException {
        printer.directIO(DIO_FS_START_CALC_REPORT, null, password);
    }

    public void fsPrintCalcReport() throws JposException {
        printer.directIO(DIO_FS_PRINT_CALC_REPORT, null, password);
    }

    public void fsCancelDocument() throws JposException {
        printer.directIO(DIO_FS_CANCEL_DOCUMENT, null, password);
    }

    public void endFiscalDocument() throws JposException {
        printer.directIO(DIO_END_FISCAL_DOCUMENT, null, password);
    }
    //endregion
}
