/*
 * Drives an ATOL fiscal cash register through the IFptr driver. It covers connecting, running
 * reports, reading registers and the shift state, printing sale and refund receipts for deliveries
 * and orders, printing bank slips, and cash deposits and withdrawals. All methods share the single
 * fptr handle. initialization must run before connect, and connect returns false without it.
 * Nearly every driver call sets put_ properties, runs an action, and treats a negative return as
 * failure, which checkError turns into a KKMException. Each receipt method follows one order: set
 * the cashier, open the check, write header tags, register items, add payments, then close; on
 * failure it cancels the check and rethrows.
 */
package com.galnodex.datamobile.trade.common.devices.kkm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.atol.drivers.fptr.Fptr;
import com.atol.drivers.fptr.IFptr;
import com.atol.drivers.fptr.settings.SettingsActivity;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.extensions.CommonExtKt;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.Enums;
import com.galnodex.datamobile.trade.common.helpers.KKMException;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.objects.ArtChar;
import com.galnodex.datamobile.trade.common.objects.ArtFiscalTags;
import com.galnodex.datamobile.trade.common.objects.Delivery;
import com.galnodex.datamobile.trade.common.objects.DeliveryPayment;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefund;
import com.galnodex.datamobile.trade.common.objects.DeliveryRefundPayment;
import com.galnodex.datamobile.trade.common.objects.DocFiscalTags;
import com.galnodex.datamobile.trade.common.objects.Order;
import com.galnodex.datamobile.trade.common.objects.OrderComplexDetail;
import com.galnodex.datamobile.trade.common.objects.OrderDetail;
import com.galnodex.datamobile.trade.common.objects.OrderPayment;
import com.galnodex.datamobile.trade.common.objects.OrderRefund;
import com.galnodex.datamobile.trade.common.objects.OrderRefundDetail;
import com.galnodex.datamobile.trade.common.objects.OrderRefundPayment;
import com.galnodex.datamobile.trade.common.objects.SlipData;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryDetail;
import com.galnodex.datamobile.trade.common.objects.delivery_detail.DeliveryRefundDetail;
import com.galnodex.datamobile.trade.interactors.KKMInteractor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AtolF implements BaseKKM{

    /**
     * Loads the payment rows of each document and stores the check-printed flag once a receipt has
     * closed.
     */
    private KKMInteractor interactor = new KKMInteractor();

    /**
     * Controls the print flag in writeAttribute. NOT skips put_FiscalPropertyPrint entirely, so
     * the driver keeps whatever value it already had; TRUE and FALSE set it explicitly.
     */
    enum NeedFiscalPrintAttribute {
        NOT,
        TRUE,
        FALSE
    };

    /**
     * Selects the final call in writeAttribute: WRITE runs WriteFiscalProperty, and ADD runs
     * AddFiscalProperty, which is the form used between BeginFormFiscalProperty and
     * EndFormFiscalProperty.
     */
    enum TypeAddFiscalAttribute {
        ADD,
        WRITE
    };

    /**
     * Driver handle. It is null until initialization and again after destroy. Most other methods
     * dereference it without a null check, so they require an initialized instance.
     */
    IFptr fptr;
    Context mContext;
    /**
     * Serial number captured in connect and returned by getDeviceSN; it is null until the first
     * connect reaches GetStatus.
     */
    String mSerialNumber;

    /**
     * Creates the driver only when no handle exists, so repeated calls do nothing until destroy
     * clears it. Annulate runs right after create. Any exception is printed and rewrapped as a
     * KKMException that carries only its message.
     */
    @Override
    public void initialization(Context context) throws KKMException {
        try {
            if (fptr == null) {
                fptr = new Fptr();
                fptr.create(context);
                fptr.Annulate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new KKMException(String.format("%s", e.getMessage()));
        }
    }

    /**
     * Releases the driver and nulls the handle so that a later initialization builds a new one; a
     * second call does nothing.
     */
    public void destroy() throws KKMException {
        if (fptr != null) {
            fptr.destroy();
            fptr = null;
        }
    }

    /**
     * Returns false with no device I/O when initialization has not run. Otherwise it applies the
     * MAC and OfdPort settings, enables the device, reads its status to capture the serial number,
     * and persists the driver's current settings. Any driver failure surfaces as a KKMException
     * from checkError.
     */
    @Override
    public boolean connect() throws KKMException {
        if (fptr == null) {
            return false;
        }

        // When nothing has been saved yet, the driver's own settings string is stored first, so
        // the persisted value is never left empty after a connect.
        if (Utils.nullOrEmpty(Settings.KKM_ATOL_SETTINGS)) {
            Settings.KKM_ATOL_SETTINGS = fptr.get_DeviceSettings();
            Settings.writeATOLSettings();
        }

        writeConnectionSettings();
        // OfdPort is forced after the MAC address on every connect, so a stored setting cannot
        // override it.
        fptr.put_DeviceSingleSetting("OfdPort", "BLUETOOTH");
        fptr.ApplySingleSettings();

        writeCurrentDevice();

        // Enabling happens only when the device is not already enabled; a negative return makes
        // checkError throw, which skips the serial-number read.
        if (!fptr.get_DeviceEnabled()) {
            if (fptr.put_DeviceEnabled(true) < 0) {
                checkError();
            }
        }

        // The status result is not checked here; the serial number is read from whatever the
        // driver holds after this call.
        fptr.GetStatus();
        mSerialNumber =  fptr.get_SerialNumber();

        // Settings are saved again after enabling, so the stored string reflects the MAC and
        // OfdPort values applied above.
        Settings.KKM_ATOL_SETTINGS = fptr.get_DeviceSettings();
        Settings.writeATOLSettings();

        return true;
    }

    public void writeCurrentDevice() throws KKMException {
    }

    /**
     * Sends the MAC address from Settings.KKM_DEVICE_MAC as a single setting; fptr must already
     * exist.
     */
    public void writeConnectionSettings() throws KKMException {
        fptr.put_DeviceSingleSetting("MACAddress", Settings.KKM_DEVICE_MAC);
        fptr.ApplySingleSettings();
    }

    @Override
    public void writeSettings(String deviceDescription) throws KKMException {

    }

    /**
     * Any exception, including the NullPointerException raised when fptr is null, yields false. A
     * non-negative GetStatus counts as connected.
     */
    @Override
    public boolean isConnected() throws KKMException {
        try{
            return (fptr.GetStatus() >= 0);
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Returns true immediately when there is no handle. Otherwise it disables the device and then
     * destroys it in finally, so the handle is released even when checkError throws; that
     * exception still propagates to the caller.
     */
    @Override
    public boolean disconnect() throws KKMException {
        if (fptr == null) {
            return true;
        }

        try {
            if (fptr.put_DeviceEnabled(false) < 0) {
                checkError();
            }
        } finally {
            destroy();
        }

        return true;
    }

    /**
     * Starts the driver's settings screen for a result. The request code comes from Core, and the
     * result returns to the activity's onActivityResult under that code. Launch failures are
     * rewrapped as KKMException.
     */
    @Override
    public void openSettings(Activity activity) throws KKMException {
        try {
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.putExtra("ECR_DEVICE_SETTINGS", "");
            activity.startActivityForResult(intent, Core.Companion.getACTIVITY_FOR_RESULT_ATOL_KKM_SETTINGS());
        } catch (Exception e) {
            e.printStackTrace();
            throw new KKMException(String.format("%s", e.getMessage()));
        }
    }

/*############################################################################################################
############-----LOWEST LEVEL FUNCTIONS BEGIN-----------------------------------------############################
############################################################################################################*/
private void checkError() throws KKMException {
    // Reads the last driver result code. A non-negative code returns silently, so calling this
    // after a successful call has no effect. A negative code throws with the driver description;
    // for -6 the bad-parameter text is appended, as in "desc (param)".
    final int rc = fptr.get_ResultCode();
    if (rc < 0) {
        String rd = fptr.get_ResultDescription();
        String details = rc == -6 ? fptr.get_BadParamDescription() : null;
        if (details != null)
            throw new KKMException(String.format("%s (%s)", rd, details));
        else
            throw new KKMException(String.format("%s", rd));
    }
}

    /**
     * Sets the caption, wrap and alignment, then prints. Each step is checked, so the first
     * failing put_ throws before PrintString runs.
     */
    private void printText(String text, int align, int wrap) throws KKMException{

        if (fptr.put_Caption(text)  < 0) { checkError(); }

        if (fptr.put_TextWrap(wrap) < 0) { checkError(); }

        if (fptr.put_Alignment(align) < 0) { checkError(); }

        if (fptr.PrintString() < 0) { checkError(); }
    }

    /**
     * Null text is skipped silently, which is why null slip fields such as the client name print
     * nothing. Wrap mode 2 is the default.
     */
    private void printText(String text, int align) throws KKMException{
        if(text == null)
            return;
        printText(text, align, 2);
    }

    /**
     * Switches to mode 1 before setting the check type, because OpenCheck runs after SetMode in
     * this sequence.
     */
    private void openCheck(int typeCheck) throws KKMException {
        if (fptr.put_Mode(1) < 0) { checkError(); }

        if (fptr.SetMode() < 0) { checkError(); }

        if (fptr.put_CheckType(typeCheck) < 0) { checkError(); }

        if (fptr.OpenCheck() < 0) { checkError(); }
    }

    /**
     * Sets the close type and then closes. Every receipt method calls this with 0 after its
     * payments.
     */
    private void closeCheck(int closeType) throws KKMException {
        if (fptr.put_TypeClose(closeType) < 0) { checkError(); }

        if (fptr.CloseCheck() < 0) { checkError(); }
    }

    /**
     * Registers one receipt position. The position type comes from TAG_1212 when the item's fiscal
     * JSON parses and holds one; otherwise a service gets 4 and anything else gets 1. For example,
     * a service with no JSON gets 4. The payment type is 3 for PREPAY and 4 for every other
     * TypePay. Tax, sum, quantity, price, wrap and name are set next, then item attributes, and
     * finally Registration.
     */
    private void registrationFZ54(ArtChar artChar, DMEnums.TypePay typePay, double price, double quantity, double sum, int taxNumber) throws KKMException {

        ArtFiscalTags fiscalTags = null;

        // Only a KKMException is caught and rethrown with the same message; exceptions of other
        // types pass through unchanged.
        try{
            if(Utils.nullOrEmpty(artChar.getFiscalTagsJson())){
                if(artChar.getSubjectType() == DMEnums.SubjectType.SERVICE){
                    if (fptr.put_PositionType(4) < 0) { checkError(); }
                }else {
                    if (fptr.put_PositionType(1) < 0) { checkError(); }
                }

            }else{
                fiscalTags = ArtFiscalTags.Companion.readFromString(artChar.getFiscalTagsJson());

                if(fiscalTags == null || Utils.nullOrEmpty(fiscalTags.getTAG_1212())){
                    if(artChar.getSubjectType() == DMEnums.SubjectType.SERVICE){
                        if (fptr.put_PositionType(4) < 0) { checkError(); }
                    }else {
                        if (fptr.put_PositionType(1) < 0) { checkError(); }
                    }
                }else{
                    // TAG_1212 must hold an integer string, because Integer.parseInt runs on it
                    // directly.
                    if (fptr.put_PositionType(Integer.parseInt(fiscalTags.getTAG_1212())) < 0) { checkError(); }
                }
            }
        }catch (KKMException e){
            e.printStackTrace();
            throw new KKMException(String.format("%s", e.getMessage()));
        }

        if(typePay == DMEnums.TypePay.PREPAY){
            if (fptr.put_PositionPaymentType(3) < 0) { checkError(); }
        }else{
            if (fptr.put_PositionPaymentType(4) < 0) { checkError(); }
        }


        if (fptr.put_TaxNumber(taxNumber) < 0) { checkError(); }

        if (fptr.put_PositionSum(sum) < 0) { checkError(); }

        if (fptr.put_Quantity(quantity) < 0) { checkError(); }

        if (fptr.put_Price(price) < 0) { checkError(); }

        if (fptr.put_TextWrap(1) < 0) { checkError(); }

        if (fptr.put_Name(artChar.getName()) < 0) { checkError(); }

        // Item attributes are written after the name and before Registration, so they are sent
        // before the position is registered.
        if(fiscalTags != null){
            writeItemAttrs(fiscalTags);
        }


        if (fptr.Registration() < 0) { checkError(); }
    }

    /**
     * The sum is rounded to 2 places half-up from the shortest decimal form of the double, so 2.675
     * becomes 2.68. The discount, charge and cash methods pass their sums unrounded.
     */
    private void payment(double sum, int type) throws KKMException {
        // The rounded value goes into the same put_Summ property that discount, charge and cash
        // operations also set, so each caller must set it right before its own action.
        if (fptr.put_Summ(BigDecimal.valueOf(sum).setScale(2, RoundingMode.HALF_UP).doubleValue()) < 0) { checkError(); }

        if (fptr.put_TypeClose(type) < 0) { checkError(); }

        if (fptr.Payment() < 0) { checkError(); }
    }

    /**
     * Writes the cashier attribute and starts a new document, then runs report type 1 in mode 3.
     * openPrintCheck also calls this before retrying an open that failed with -3822.
     */
    @Override
    public void reportZ() throws KKMException {
        changeKKMUser();
        if (!newDocument()) return;

        if (fptr.put_Mode(3) < 0) { checkError(); }

        if (fptr.SetMode() < 0) { checkError(); }

        if (fptr.put_ReportType(1) < 0) { checkError(); }

        if (fptr.Report() < 0) { checkError(); }
    }

    /**
     * Same sequence as reportZ, but with mode 2 and report type 2.
     */
    @Override
    public void reportX() throws KKMException {
        changeKKMUser();

        if(!newDocument()) return;

        if (fptr.put_Mode(2) < 0) { checkError(); }

        if (fptr.SetMode() < 0) { checkError(); }

        if (fptr.put_ReportType(2) < 0) { checkError(); }

        if (fptr.Report() < 0) { checkError(); }
    }

    /**
     * Same sequence, with mode 0 and report type 45.
     */
    @Override
    public void reportOFD() throws KKMException {
        changeKKMUser();

        if(!newDocument()) return;

        if (fptr.put_Mode(0) < 0) { checkError(); }

        if (fptr.SetMode() < 0) { checkError(); }

        if (fptr.put_ReportType(45) < 0) { checkError(); }

        if (fptr.Report() < 0) { checkError(); }
    }

    /**
     * Writes the current cashier name from Core as attribute 1021 with WRITE and without touching
     * the print flag. A null name writes nothing. Any failure, including one from the driver, is
     * rewrapped as KKMException.
     */
    public void changeKKMUser() throws KKMException {
        try{
            String userName = Core.Companion.getCashierName();

            if(userName != null){
                writeAttribute(1021, userName, 5, NeedFiscalPrintAttribute.NOT, TypeAddFiscalAttribute.WRITE);
            }
        }catch (Exception e){
            e.printStackTrace();
            throw new KKMException(String.format("%s", e.getMessage()));
        }
    }

    public void changeUser(String password) throws KKMException {

    }

    /**
     * Writes the cashier, switches to mode 1 and opens the session, then calls setMode(0).
     */
    @Override
    public void openSession() throws KKMException {
        changeKKMUser();
        if(!setMode(1)) checkError();

        if (fptr.OpenSession() < 0) { checkError(); }

        if(setMode(0)) checkError();
    }

    /**
     * Unlike the other reports, this starts the new document before writing the cashier. It then
     * runs report type 42 in mode 2.
     */
    @Override
    public void reportBalanceState() throws KKMException {
        if (!newDocument()) return;
        changeKKMUser();

        if (fptr.put_Mode(2) < 0) { checkError(); }

        if (fptr.SetMode() < 0) { checkError(); }

        if (fptr.put_ReportType(42) < 0) { checkError(); }

        if (fptr.Report() < 0) { checkError(); }
    }

    /**
     * Switches to mode 2 and prints the footer.
     */
    private void printFooter() throws KKMException {
        if (fptr.put_Mode(2) < 0) { checkError(); }

        if (fptr.SetMode() < 0) { checkError(); }

        if (fptr.PrintFooter() < 0) { checkError(); }
    }

    /**
     * Prints a centred barcode without human-readable text. Type 4 gets height 0 and every other
     * type gets 50; the remaining properties are fixed values, with only the type, value and scale
     * coming from the caller.
     */
    private void printBarcode(int barcodeType, String barcodeValue, double scale) throws KKMException {

        if (fptr.put_Alignment(1) < 0)     { checkError(); }

        if (fptr.put_BarcodeType(barcodeType) < 0)     { checkError(); }

        if (fptr.put_Barcode(barcodeValue) < 0) { checkError(); }

        if(barcodeType == 4){
            if (fptr.put_Height(0) < 0)               { checkError(); }
        }else{
            if (fptr.put_Height(50) < 0)               { checkError(); }
        }

        if (fptr.put_BarcodePrintType(2) < 0)   { checkError(); }

        if (fptr.put_PrintBarcodeText(false) < 0)    { checkError(); }

        if (fptr.put_BarcodeControlCode(true) < 0)   { checkError(); }

        if (fptr.put_Scale(scale) < 0)           { checkError(); }

        if (fptr.put_BarcodeCorrection(0) < 0) { checkError(); }

        if (fptr.put_BarcodeColumns(3) < 0) { checkError(); }

        if (fptr.put_BarcodeRows(1) < 0) { checkError(); }

        if (fptr.put_BarcodeProportions(50) < 0) { checkError(); }

        if (fptr.put_BarcodeUseProportions(true) < 0) { checkError(); }

        if (fptr.put_BarcodePackingMode(0) < 0) { checkError(); }

        if (fptr.put_BarcodePixelProportions(300) < 0) { checkError(); }

        if (fptr.PrintBarcode() < 0)             { checkError(); }
    }

    /**
     * Applies a receipt discount. It differs from charge only in the final action, Discount
     * instead of Charge; the sum, type and destination properties are set identically.
     */
    private void discount(double sum, int type, int align) throws KKMException {
        if (fptr.put_Summ(sum) < 0) { checkError(); }

        if (fptr.put_DiscountType(type) < 0) { checkError(); }

        if (fptr.put_Destination(align) < 0) { checkError(); }

        if (fptr.Discount() < 0) { checkError(); }
    }

    private void charge(double sum, int type, int align) throws KKMException {
        if (fptr.put_Summ(sum) < 0) { checkError(); }

        if (fptr.put_DiscountType(type) < 0) { checkError(); }

        if (fptr.put_Destination(align) < 0) { checkError(); }

        if (fptr.Charge() < 0) { checkError(); }
    }

    /**
     * Maps the driver's session flag to OPENED when true and CLOSED otherwise.
     */
    @Override
    public DMEnums.ShiftState getShiftStatus() throws KKMException {

        if(fptr.get_SessionOpened()){
            return DMEnums.ShiftState.OPENED;
        }else {
            return DMEnums.ShiftState.CLOSED;
        }
    }

    @Override
    public boolean isSessionOpened() {
        return fptr.get_SessionOpened();
    }

    @Override
    public boolean isNotificationRequired() {
        return false;
    }

    /**
     * A negative mode calls checkError. That throws only when the driver's result code is also
     * negative; otherwise the negative mode is returned as is.
     */
    @Override
    public int getCurrentMode() throws KKMException {
        int currentMode = fptr.get_Mode();
        if (currentMode < 0) { checkError(); }

        return currentMode;
    }

    @Override
    public double getCashInCashBox() throws KKMException {
        // Register reads set the register number, call GetRegister, and then read the property
        // that holds the value, here Summ.
        if (fptr.put_RegisterNumber(10) < 0) { checkError(); } //Регистр 10 - Наличные в денежном ящике.

        if (fptr.GetRegister() < 0) { checkError(); }

        return fptr.get_Summ();
    }

    @Override
    public int getSessionNumber() throws KKMException {
        if (fptr.put_RegisterNumber(53) < 0) { checkError(); } //Регистр 53 - 53 Номер последней закрытой смены.

        // Check type 1 is set before reading register 53. The same query is shared with
        // getChequesQtyOnSession, which reads a different property.
        if (fptr.put_CheckType(1) < 0) { checkError(); }

        if (fptr.GetRegister() < 0) { checkError(); }

        // A negative session number goes through checkError, which throws only when the result
        // code is negative.
        int sessionNumber = fptr.get_Session();
        if (sessionNumber < 0) { checkError(); }

        return sessionNumber;
    }

    /**
     * Performs the same register query as getSessionNumber but returns CheckNumber instead of
     * Session.
     */
    @Override
    public int getChequesQtyOnSession() throws KKMException {

        if (fptr.put_RegisterNumber(53) < 0) { checkError(); } //Регистр 53 - 53 Номер последней закрытой смены.

        if (fptr.put_CheckType(1) < 0) { checkError(); }

        if (fptr.GetRegister() < 0) { checkError(); }

        return fptr.get_CheckNumber();
    }

    @Override
    public boolean isCanPrintCheckCopy() {
        return true;
    }

    /**
     * Returns the return code of GetRegister as a string, for example "0" on success, rather than
     * any register property. That code is not passed to checkError.
     */
    public String readRegister(int regNumber, int regType) throws KKMException {
        if (fptr.put_RegisterNumber(regNumber) < 0) { checkError(); }

        if (fptr.put_CheckType(regType) < 0) { checkError(); }

        return "" + fptr.GetRegister();
    }

    @Override
    public int getNotSentChequeQty() throws KKMException {
        // The count is read from the Count property after the register query.
        if (fptr.put_RegisterNumber(44) < 0) { checkError(); } //Регистр 44 - Количество неотправленных документов в ОФД.

        if (fptr.GetRegister() < 0) { checkError(); }

        return fptr.get_Count();
    }

    /**
     * Formats the register date as yyyy-MM-dd HH:mm:ss. If formatting throws, it falls back to the
     * Date's toString.
     */
    @Override
    public String getDateSentLastCheque() throws KKMException {
        if (fptr.put_RegisterNumber(45) < 0) { checkError(); } //Регистр 45 - Дата и время первого неотправленного документа в ОФД.

        if (fptr.GetRegister() < 0) { checkError(); }

        Date datetime = fptr.get_Date();

        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(datetime);
        }catch (Exception e){
            e.printStackTrace();
            return datetime.toString();
        }
    }

    @Override
    public String getDeviceSN() throws KKMException {
        // Cached value; it does not query the device.
        return mSerialNumber;
    }

/*############------LOWEST LEVEL FUNCTIONS END---------------------------------------------------######################
############################################################################################################*/

// ---------------------- USERS FUNCTIONS ----------------------- ///////////////////////////////////////////

    public boolean setMode(int modeId) throws KKMException {
        // Returns true on every normal return, and failures throw. A caller's false branch
        // therefore never runs.
        if (fptr.put_Mode(modeId) < 0) { checkError(); }

        if (fptr.SetMode() < 0) { checkError(); }

        return true;
    }

    /**
     * Sets the tag number, the print flag unless it is NOT, the value and the type, in that order,
     * then writes or adds the attribute. For example, writeAttribute(1021, name, 5, NOT, WRITE)
     * sets three properties and calls WriteFiscalProperty. The typeWriting argument must not be
     * null, or neither call runs and the method still returns true.
     */
    public boolean writeAttribute(int num, String value, int type, NeedFiscalPrintAttribute needFiscalPrint, TypeAddFiscalAttribute typeWriting) throws KKMException {
        if (fptr.put_FiscalPropertyNumber(num) < 0) { checkError(); }

        if (needFiscalPrint != NeedFiscalPrintAttribute.NOT)
            if (fptr.put_FiscalPropertyPrint( needFiscalPrint == NeedFiscalPrintAttribute.TRUE) < 0) { checkError(); }

        if (fptr.put_FiscalPropertyValue(value) < 0) { checkError(); }

        if (fptr.put_FiscalPropertyType(type) < 0) { checkError(); }

        if (typeWriting == TypeAddFiscalAttribute.WRITE){
            if (fptr.WriteFiscalProperty() < 0) { checkError(); }
        }else if (typeWriting == TypeAddFiscalAttribute.ADD){
            if (fptr.AddFiscalProperty() < 0) { checkError(); }
        }

        return true;
    }

    /**
     * Adds tag 1222 as a printed type-1 attribute. It then opens a composite property and adds
     * 1171 and 1225 from artFiscalTags when they are non-empty. artFiscalTags must not be null.
     */
    public boolean writeAttribute_1222(String value, ArtFiscalTags artFiscalTags) throws KKMException {
        if (fptr.put_FiscalPropertyNumber(1222) < 0) { checkError(); }

        if (fptr.put_FiscalPropertyPrint(true) < 0) { checkError(); }

        if (fptr.put_FiscalPropertyType(1) < 0) { checkError(); }

        if (fptr.put_FiscalPropertyValue(value) < 0) { checkError(); }

        if (fptr.AddFiscalProperty() < 0) { checkError(); }

        // BeginFormFiscalProperty runs after 1222 has been added. The ADD calls that follow fall
        // between Begin and End, and EndFormFiscalProperty closes the composite.
        if (fptr.BeginFormFiscalProperty() < 0) { checkError(); }

        if (!Utils.nullOrEmpty(artFiscalTags.getTAG_1171())) { writeAttribute(1171, artFiscalTags.getTAG_1171(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }

        if (!Utils.nullOrEmpty(artFiscalTags.getTAG_1225())) { writeAttribute(1225, artFiscalTags.getTAG_1225(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }

        if (fptr.EndFormFiscalProperty() < 0) { checkError(); }

        return true;
    }

    public boolean newDocument() throws KKMException {
        // Returns true on every normal return; failures throw.
        if (fptr.NewDocument() < 0) { checkError(); }
        return true;
    }

    @Override
    public void printCopyLastCheque() throws KKMException {
        // Reprints the last receipt with a single driver call and no mode switch.
        if (fptr.PrintLastCheckCopy() < 0) { checkError(); }
    }

    @Override
    public void printCopyCheque(int chequeNumber) throws KKMException {
        // Switches to mode 6, passes the receipt number through put_EKLZKPKNumber, and runs report
        // type 25. Only the Report result is checked.
        setMode(6);
        fptr.put_EKLZKPKNumber(chequeNumber);
        fptr.put_ReportType(25);
        if (fptr.Report() < 0) { checkError(); }
    }

    /**
     * Cancels any open check. Result codes -16 and -3801 are swallowed, and any other failure is
     * rethrown. openPrintCheck calls this before every open.
     */
    public void cancelCurrentCheck() throws KKMException {
        try{

            if (fptr.CancelCheck() < 0) { checkError(); }

        }catch (KKMException ex){
            // The code is read again after the exception, so it still reflects the failed
            // CancelCheck.
            int errorCode = fptr.get_ResultCode();

            if(errorCode == -16 || errorCode == -3801){
                // these result codes are not treated as errors
            }else{
                throw ex;
            }
        }

    }

    /**
     * Cancels whatever check is open, then opens a new one. If the open fails with -3822, it runs
     * reportZ and retries once; a second failure, or any other code, propagates.
     */
    public void openPrintCheck(int checkType) throws KKMException {
        cancelCurrentCheck();

        try{
            openCheck(checkType);
        }catch (KKMException ex){
            int errorCode = fptr.get_ResultCode();

            if(errorCode == -3822){
                reportZ();
                openCheck(checkType);
            }else{
                throw ex;
            }
        }
    }

    /**
     * For SMS the phone is normalised with toPhoneNumber; for EMAIL the address is written as is.
     * Both go to attribute 1008, and any other type writes nothing.
     */
    public void setUserNotification(DMEnums.ClientNotificationType type, String phone, String email) throws KKMException {
        if(type == DMEnums.ClientNotificationType.SMS){
            writeAttribute(1008, CommonExtKt.toPhoneNumber(phone), 5, NeedFiscalPrintAttribute.NOT, TypeAddFiscalAttribute.WRITE);
        }else if(type == DMEnums.ClientNotificationType.EMAIL){
            writeAttribute(1008, email, 5, NeedFiscalPrintAttribute.NOT, TypeAddFiscalAttribute.WRITE);
        }
    }

    public void setCashierName(String name) throws KKMException {
        writeAttribute(1021, name, 5, NeedFiscalPrintAttribute.NOT, TypeAddFiscalAttribute.WRITE);
    }

    /**
     * An empty or null place is written as "Не указано", so attribute 1187 always receives a
     * value.
     */
    public void setBillingPlace(String value) throws KKMException {
        writeAttribute(1187, (Utils.nullOrEmpty(value) ? "Не указано" : value), 5, NeedFiscalPrintAttribute.NOT, TypeAddFiscalAttribute.WRITE);
    }

    /**
     * Writes receipt-level tags from the document JSON. An empty string, or JSON that parses to
     * null, writes nothing.
     */
    public void writeHeadAttrs(String jsonFiscalAttr) throws KKMException {
        if(Utils.nullOrEmpty(jsonFiscalAttr)){
            return;
        }
        DocFiscalTags fiscalTags = DocFiscalTags.Companion.readFromString(jsonFiscalAttr);

        if(fiscalTags == null){
            return;
        }

        // 1057 is written with type 1 and 1171 with type 5, and each only when its value is
        // non-empty.
        if (!Utils.nullOrEmpty(fiscalTags.getTAG_1057())) { writeAttribute(1057, fiscalTags.getTAG_1057(), 1, NeedFiscalPrintAttribute.NOT, TypeAddFiscalAttribute.WRITE); }

        if (!Utils.nullOrEmpty(fiscalTags.getTAG_1171())) { writeAttribute(1171, fiscalTags.getTAG_1171(), 5, NeedFiscalPrintAttribute.NOT, TypeAddFiscalAttribute.WRITE);}
    }

    /**
     * Writes item-level tags for the position that registrationFZ54 is building. 1222 starts its
     * own composite through writeAttribute_1222. 1223 and 1224 are composites enabled by a flag,
     * and 1226 is added as a single attribute.
     */
    public void writeItemAttrs(ArtFiscalTags fiscalTags) throws KKMException {
        if (!Utils.nullOrEmpty(fiscalTags.getTAG_1222())) { writeAttribute_1222(fiscalTags.getTAG_1222(), fiscalTags); }

        // TAG_1223 acts only as a switch: the value "1" in any case opens the composite, and the
        // flag value itself is never written. Only the non-empty sub-tags are added.
        if (!Utils.nullOrEmpty(fiscalTags.getTAG_1223()) && fiscalTags.getTAG_1223().equalsIgnoreCase("1")) {
            if (fptr.put_FiscalPropertyNumber(1223) < 0) { checkError(); }

            // The results of Begin and End are not checked, unlike the surrounding calls.
            fptr.BeginFormFiscalProperty();

            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1075())) { writeAttribute(1075, fiscalTags.getTAG_1075(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }

            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1044())) { writeAttribute(1044, fiscalTags.getTAG_1044(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }

            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1073())) { writeAttribute(1073, fiscalTags.getTAG_1073(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }

            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1074())) { writeAttribute(1074, fiscalTags.getTAG_1074(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }

            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1026())) { writeAttribute(1026, fiscalTags.getTAG_1026(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }

            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1005())) { writeAttribute(1005, fiscalTags.getTAG_1005(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }

            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1016())) { writeAttribute(1016, fiscalTags.getTAG_1016(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }

            fptr.EndFormFiscalProperty();
        }

        // Works like the 1223 block: the value "1" enables a composite that holds 1171 and 1225
        // when they are present.
        if (!Utils.nullOrEmpty(fiscalTags.getTAG_1224()) && fiscalTags.getTAG_1224().equalsIgnoreCase("1")) {
            if (fptr.put_FiscalPropertyNumber(1224) < 0) { checkError(); }

            fptr.BeginFormFiscalProperty();

            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1171())) { writeAttribute(1171, fiscalTags.getTAG_1171(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }

            if (!Utils.nullOrEmpty(fiscalTags.getTAG_1225())) { writeAttribute(1225, fiscalTags.getTAG_1225(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }

            fptr.EndFormFiscalProperty();
        }

        if (!Utils.nullOrEmpty(fiscalTags.getTAG_1226())) { writeAttribute(1226, fiscalTags.getTAG_1226(), 5, NeedFiscalPrintAttribute.TRUE, TypeAddFiscalAttribute.ADD); }
    }

// ----------------------- USERS FUNCTIONS END --------------------\\\\\\\\\\\\\\\\\\\\\\\\\

    @Override
    public void printDeliveryCheck(Delivery doc, ArrayList<DeliveryDetail> docDetails) throws KKMException {
        // Any KKMException in the sequence cancels the open check and is rethrown with the same
        // message. If the cancel itself throws, that exception replaces the original one.
        try{
        changeKKMUser();

        openPrintCheck(1);

        // Header tags, notification, billing place and cashier are written after the check opens
        // and before any position is registered.
        writeHeadAttrs(doc.getFiscalTagsJson());

        if(Settings.SEND_USER_DATA_TO_KKM){
            setUserNotification(doc.getClientNotificationType(), doc.getPhoneToNotification(), doc.getEmail());
        }

        if(Settings.NEED_WRITE_PLACE_OF_BILLING){
            setBillingPlace(doc.getAddress());
        }

        setCashierName(Core.Companion.getCurrentUser().getName());

        for (DeliveryDetail detail : docDetails) {
            // Canceled lines are not registered at all.
            if (detail.isCanceled()) continue;

            // With AMOUNT, price is the list price minus the line's sale sum, for example 100 − 15
            // = 85. With PERCENT it is the discounted price. Any other setting leaves price at 0.
            double price = 0;
            if(Settings.TYPE_OF_SALE == Enums.TypeOfSale.AMOUNT){
                price = detail.getPrice() - detail.getSumOfSale();
            }else if(Settings.TYPE_OF_SALE == Enums.TypeOfSale.PERCENT){
                price = detail.getPriceWithDiscount();
            }

            registrationFZ54(detail.getArtChar(), doc.getTypePay(), price, detail.getQty(), detail.getSumWithDiscount().doubleValue(), getTax(detail.getNds()));
        }

        double sum = doc.getReceivedSum();
        double summToPay = doc.getSumToPay();

        // The prepaid amount is capped at the sum to pay; for example, a prepay of 500 against 300
        // due is paid as 300 under the prepay payment number.
        double prepay = doc.getPrepayedSum();
        if (prepay > 0){
            if(prepay > summToPay){
                prepay = summToPay;
            }

            payment(prepay, Settings.KKM_NUMBER_OF_PREPAY);
        }

        // For POSTPAY, whatever is still unpaid is recorded under the postpay number, for example
        // 1000 due − 600 received = 400. Nothing is recorded when the result is zero or negative.
        if(doc.getTypePay() == DMEnums.TypePay.POSTPAY){
            double change = summToPay - sum;
            if(change > 0){
                payment(change, Settings.KKM_NUMBER_OF_POSTPAY);
            }
        }

        // Only rows not marked as prepaid, with type 0 or 1 and a positive value, become payments;
        // prepaid rows are already covered by the prepay payment above.
        for (DeliveryPayment payment : interactor.getDeliveryPaymentFromDbAndCache(doc)) {
            double providedSum = payment.getValue();
            if(!payment.isPrepayed()){
                if((payment.getTypePay() == 0 || payment.getTypePay() == 1)){
                    if(providedSum > 0){
                        payment(providedSum, getAtolFTypePay(payment.getTypePay()));
                    }
                }
            }
        }

        // The printed flag is set and persisted only after closeCheck succeeds, so a failed close
        // leaves the document unmarked.
        closeCheck(0);

            doc.setCheckPrinted(true);
            interactor.updateDeliveryIsCheckPrinted(doc);

        }catch (KKMException e){
            cancelCurrentCheck();
            throw new KKMException(String.format("%s", e.getMessage()));
        }
    }

    @Override
    public void printDeliveryRefundCheck(DeliveryRefund doc, ArrayList<DeliveryRefundDetail> docDetails) throws KKMException {
        try{
        changeKKMUser();

        // For CARD refunds the checksum check is disabled before the check opens and restored on
        // both the success and the failure path.
        if(doc.getTypePay() == DMEnums.TypePay.CARD){
            fptr.put_EnableCheckSumm(false);
        }

        openPrintCheck(2);

        writeHeadAttrs(doc.getFiscalTagsJson());

        if(Settings.SEND_USER_DATA_TO_KKM){
            setUserNotification(doc.getClientNotificationType(), doc.getPhoneToNotification(), doc.getEmail());
        }

        if(Settings.NEED_WRITE_PLACE_OF_BILLING){
            setBillingPlace(doc.getAddress());
        }

        setCashierName(Core.Companion.getCurrentUser().getName());

        // Every refund line is registered at its discounted price, with no canceled-line filter.
        for (DeliveryRefundDetail detail : docDetails) {
            registrationFZ54(detail.getArtChar(), doc.getTypePay(), detail.getPriceWithDiscount(), detail.getQty(), detail.getSumWithDiscount().doubleValue(), getTax(detail.getNds()));
        }

        // Only positive payments of type 0 or 1 are sent.
        for (DeliveryRefundPayment payment : interactor.getDeliveryRefundPaymentsFromDbAndCache(doc)) {
            double providedSum = payment.getValue();

            if(providedSum > 0){
                if((payment.getTypePay() == 0
                        || payment.getTypePay() == 1)){
                    if(providedSum > 0){
                        payment(providedSum, getAtolFTypePay(payment.getTypePay()));
                    }
                }
            }
        }

        // The checksum check is restored only after the flag has been persisted, so a failure in
        // persistence skips that line.
        closeCheck(0);

            doc.setCheckPrinted(true);
            interactor.updateDeliveryRefundIsCheckPrinted(doc);


            if(doc.getTypePay() == DMEnums.TypePay.CARD){
                fptr.put_EnableCheckSumm(true);
            }
        }catch (KKMException e){
            if(doc.getTypePay() == DMEnums.TypePay.CARD){
                fptr.put_EnableCheckSumm(true);
            }
            cancelCurrentCheck();
            throw new KKMException(String.format("%s", e.getMessage()));
        }
    }

    @Override
    public void printOrderCheck(Order order, ArrayList<OrderDetail> orderDetails) throws KKMException {
        try{
        changeKKMUser();

        if(order.getTypePay() == DMEnums.TypePay.CARD){
            fptr.put_EnableCheckSumm(false);
        }

        openPrintCheck(1);

        writeHeadAttrs(order.getFiscalTagsJson());

        if(Settings.SEND_USER_DATA_TO_KKM){
            setUserNotification(order.getClientNotificationType(), order.getPhoneToNotification(), order.getEmail());
        }

        if(Settings.NEED_WRITE_PLACE_OF_BILLING){
            setBillingPlace(order.getAddress());
        }

        setCashierName(Core.Companion.getCurrentUser().getName());

        double discount = 0;

        // The buyer card percent, when present, reduces every line's price through
        // Utils.getSumOfSale.
        if(order.getBuyerCard() != null){
            discount = order.getBuyerCard().getPercent();
        }

        for (OrderDetail detail : orderDetails) {
            double price = detail.getPrice();

            if(discount > 0){
                price = detail.getPrice() - Utils.getSumOfSale(detail.getPrice(), discount);
            }

            // Lines whose price ends at zero or below are skipped, along with their complex
            // sub-items.
            if(price <=0) continue;

            // Tax comes from the item's own NDS, not from the order line, and the sum is taken
            // from getSumWithDiscount(0).
            registrationFZ54(detail.getArtChar(), order.getTypePay(), price, detail.getQty(), detail.getSumWithDiscount(0).doubleValue(), getTax(detail.getArtChar().getNds()));

            if(detail.getComplexDetails() != null){
                for (OrderComplexDetail complexDetail : detail.getComplexDetails()) {
                    // Complex sub-items are registered right after their parent line with price 0,
                    // sum 0 and tax number 0.
                    registrationFZ54(complexDetail.getComplexArtChar().getArtChar(), order.getTypePay(), 0, complexDetail.getQty(), 0, 0);
                }
            }
        }

        double sum = order.getReceivedSum();
        double summToPay = order.getSumToPay();

        // Orders have no prepay step. A POSTPAY shortfall, sum to pay minus received, becomes a
        // postpay payment when positive.
        if(order.getTypePay() == DMEnums.TypePay.POSTPAY){
            double change = summToPay - sum;
            if(change > 0){
                payment(change, Settings.KKM_NUMBER_OF_POSTPAY);
            }
        }

        // Only positive payments of type 0 or 1 are sent, each through getAtolFTypePay.
        for (OrderPayment payment : interactor.getOrderPaymentsFromDbAndCache(order)) {
            double providedSum = payment.getValue();
            if((payment.getTypePay() == 0 || payment.getTypePay() == 1)){
                if(providedSum > 0){
                    payment(providedSum, getAtolFTypePay(payment.getTypePay()));
                }
            }
        }

        closeCheck(0);

            order.setCheckPrinted(true);
            interactor.updateOrderIsCheckPrinted(order);

            if(order.getTypePay() == DMEnums.TypePay.CARD){
                fptr.put_EnableCheckSumm(true);
            }
        }catch (KKMException e){
            if(order.getTypePay() == DMEnums.TypePay.CARD){
                fptr.put_EnableCheckSumm(true);
            }
            cancelCurrentCheck();
            throw new KKMException(String.format("%s", e.getMessage()));
        }
    }

    @Override
    public void printOrderRefundCheck(OrderRefund refund, ArrayList<OrderRefundDetail> refundDetails) throws KKMException {
        try{
        changeKKMUser();

        if(refund.getTypePay() == DMEnums.TypePay.CARD){
            fptr.put_EnableCheckSumm(false);
        }

        openPrintCheck(2);

        writeHeadAttrs(refund.getFiscalTagsJson());

        if(Settings.SEND_USER_DATA_TO_KKM){
            setUserNotification(refund.getClientNotificationType(), refund.getPhoneToNotification(), refund.getEmail());
        }

        if(Settings.NEED_WRITE_PLACE_OF_BILLING){
            setBillingPlace(refund.getAddress());
        }

        setCashierName(Core.Companion.getCurrentUser().getName());

        double discount = 0;

        // The discount percent comes from the buyer card of the original order, when both the
        // order and the card exist.
        if(refund.getOrder() != null){
           if (refund.getOrder().getBuyerCard() != null){
               discount = refund.getOrder().getBuyerCard().getPercent();
           }
        }

        for (OrderRefundDetail detail : refundDetails) {
            double price = detail.getPrice();

            if(discount > 0){
                price = detail.getPrice() - Utils.getSumOfSale(detail.getPrice(), discount);
            }

            // Lines priced at zero or below after the discount are skipped.
            if(price <=0){
                continue;
            }

            registrationFZ54(detail.getArtChar(), refund.getTypePay(), price, detail.getQty(), detail.getSumWithDiscount().doubleValue(), getTax(detail.getArtChar().getNds()));
        }

        // Payments follow the same type 0 or 1 and positive-value filter as sales.
        for (OrderRefundPayment payment : interactor.getOrderRefundPaymentsFromDbAndCache(refund)) {
            double providedSum = payment.getValue();
            if((payment.getTypePay() == 0 || payment.getTypePay() == 1)){
                if(providedSum > 0){
                    payment(providedSum, getAtolFTypePay(payment.getTypePay()));
                }
            }
        }

        closeCheck(0);

            refund.setCheckPrinted(true);
            interactor.updateIsCheckPrinted(refund);

            if(refund.getTypePay() == DMEnums.TypePay.CARD){
                fptr.put_EnableCheckSumm(true);
            }
        }catch (KKMException e){
            if(refund.getTypePay() == DMEnums.TypePay.CARD){
                fptr.put_EnableCheckSumm(true);
            }
            cancelCurrentCheck();
            throw new KKMException(String.format("%s", e.getMessage()));
        }
    }

    /**
     * Maps NDS to a tax number: 0 to 1, 10 to 2, and 18 or 20 to 3; every other value gets 4. For
     * example, VALUE_20 gives 3. A null nds throws NullPointerException from the switch.
     */
    public int getTax(DMEnums.NDS nds) {
        switch (nds){

            case VALUE_0:
                return 1;

            case VALUE_10:
                return 2;

            case VALUE_18:
            case VALUE_20:

                return 3;

            default: return 4;
        }
    }

    /**
     * Maps application payment codes 0, 1, 5, 3 and 4 to the payment numbers configured in
     * Settings; any other code falls back to the cash number.
     */
    private int getAtolFTypePay(int typePay) {
        switch (typePay){
            case 0:{
                return Settings.KKM_NUMBER_OF_CASH_PAY;
            }
            case 1:{
                return Settings.KKM_NUMBER_OF_CARD_PAY;
            }
            case 5:{
                return Settings.KKM_NUMBER_OF_OTHER_FORM_PAY;
            }
            case 3:{
                return Settings.KKM_NUMBER_OF_PREPAY;
            }
            case 4:{
                return Settings.KKM_NUMBER_OF_POSTPAY;
            }
            default: return Settings.KKM_NUMBER_OF_CASH_PAY;
        }
    }

    // --------------------- PAYMENTS FUNCTIONS ---------------------- //////////////////////////////////////////////////

    @Override
    public boolean printSlip(SlipData data) throws KKMException {

        // PAYME slips are built line by line from fields. Separators and header lines are centred
        // (alignment 1) and details are left-aligned (alignment 0). The method returns true when
        // done.
        if(data.getTypeDevice() == SlipData.TypePayDevice.PAYME){

            printText("-----------------------------", 1);
            printText(data.getClientName(), 1);
            printText(data.getAddress(), 1);

            printText("-----------------------------", 1);
            // Bold is switched on and then off through AddTextField around the bank line only.
            if (fptr.put_FontBold(true) < 0) { checkError(); }
            if (fptr.AddTextField() < 0) { checkError(); }
            printText(data.getBank(), 1);
            if (fptr.put_FontBold(false) < 0) { checkError(); }
            if (fptr.AddTextField() < 0) { checkError(); }

            printText("-----------------------------", 1);
            // Fields concatenated with a label print the word "null" when they are null, because
            // Java string concatenation renders null that way. Fields passed alone are skipped by
            // printText instead.
            printText("ТЕРМИНАЛ: " + data.getTerminalSN(), 0);
            printText(data.getActionName(), 0);
            printText("СУММА: " + Utils.getCurencyWith2Symbols(data.getSum()) + " РУБ", 0);
            printText("КОМИССИЯ С ПОКУПАТЕЛЯ: " + Utils.getCurencyWith2Symbols(data.getComission()) + " РУБ", 0);
            printText("КАРТА: " + data.getCardType(), 0);
            printText(data.getCardNumber(), 0);
            printText("AID: " + data.getAid(), 0);
            printText("КОД ОТВЕТА: " + data.getCode(), 0);
            printText("КОД АВТОРИЗАЦИИ: " + data.getTransactionID(), 0);
            printText("НОМЕР ТРАНЗАКЦИИ: " + data.getTransactionNumber(), 0);
            printText("№ ССЫЛКИ RRN: " + data.getRrn(), 0);
            printText("ДАТА: " + data.getDateTime(), 0);
            printText("-----------------------------", 1);
            printText("ОПЕРАЦИЯ ОДОБРЕНА", 1);
            printText("-----------------------------", 1);

            // The two blank lines end the PAYME slip.
            printText(" ", 1);
            printText(" ", 1);
            return true;
        }

        // INGENICO and CAN2 slips arrive as ready text. Missing text returns false. Otherwise the
        // text is split on CRLF, lines starting with "~S" are skipped, and the rest print
        // left-aligned.
        if(data.getTypeDevice() == SlipData.TypePayDevice.INGENICO || data.getTypeDevice() == SlipData.TypePayDevice.CAN2){
            String slip = data.getData();
            if (slip == null)
                return false;
            //Разбиваем данные на массив, для последующей печати каждой строки отдельно.
            String[] printDoc = slip.split("\r\n");
            for (String aPrintDoc : printDoc) {
                //Печатаем каждую строку отдельно
                if (!aPrintDoc.startsWith("~S")) {
                    printText(aPrintDoc, 0);
                }
            }
            return true;
        }
        // Any other device type prints nothing and returns false.
        return false;
    }

    /**
     * Switches to mode 1, then deposits the sum as given; it returns true on every normal return.
     */
    @Override
    public boolean cashIncome(double sum) throws KKMException {
        if(!setMode(1)) checkError();

        if (fptr.put_Summ(sum) < 0) { checkError(); }

        if (fptr.CashIncome() < 0) { checkError(); }


        return true;
    }

    /**
     * Mirrors cashIncome but withdraws the sum.
     */
    @Override
    public boolean cashOutcome(double sum) throws KKMException {
        if(!setMode(1)) checkError();

        if (fptr.put_Summ(sum) < 0) { checkError(); }

        if (fptr.CashOutcome() < 0) { checkError(); }


        return true;
    }

    @Override
    public void setContext(Context context) {
        // Stores the context; the driver itself was created with the context passed to
        // initialization.
        this.mContext = context;
    }

    @Override
    public boolean isCurrentKKTSet() {
        // Considers a device chosen when Settings.KKM_DEVICE is non-empty.
        return !Utils.nullOrEmpty(Settings.KKM_DEVICE);
    }

    @Override
    public boolean isKKMConfigured() {
        return true;
    }

    @Override
    public int getBatteryLevel() throws KKMException {
        // Returns the constant 0 without querying the device.
        return 0;
    }
}
