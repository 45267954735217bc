// Stand-in for the ATOL fiscal printer driver 8 class com.atol.drivers.fptr.Fptr.
// Keeps the properties and settings it is given; there is no link to a device here, so enabling the
// device and every command that needs the device fail with "no link", as a driver without a printer does.
package com.atol.drivers.fptr;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Each method that returns an int result code also stores it with a description, which
 * get_ResultCode and get_ResultDescription read back. ok() resets the code to 0 and clears the
 * description and the bad-parameter name; fail() sets the code and description but leaves the
 * bad-parameter name alone, so the settings setters fill in that name themselves just before they
 * fail with -6. Each put_ property setter only records its value in a map under the property name,
 * and destroy and Annulate empty that map. Device commands and put_DeviceEnabled(true) fail with
 * RESULT_NO_LINK, while get_DeviceEnabled and the getters after it return fixed values: false,
 * zero, an empty string or null.
 */
public class Fptr implements IFptr {

    public static final int RESULT_NO_LINK = -1;

    private Context context;
    private final Map<String, Object> properties = new HashMap<>();
    private JSONObject settings = new JSONObject();
    private int resultCode = 0;
    private String resultDescription = "";
    private String badParamDescription = "";

    private int ok() {
        resultCode = 0;
        resultDescription = "";
        badParamDescription = "";
        return 0;
    }

    private int fail(int code, String description) {
        resultCode = code;
        resultDescription = description;
        return code;
    }

    // Команда, которой нужно устройство
    private int deviceCommand() {
        return fail(RESULT_NO_LINK, "Нет связи с устройством");
    }

    private int put(String name, Object value) {
        properties.put(name, value);
        return ok();
    }

    @Override
    public int create(Context context) {
        this.context = context;
        return ok();
    }

    @Override
    public int destroy() {
        properties.clear();
        return ok();
    }

    @Override
    public int Annulate() {
        properties.clear();
        return ok();
    }

    @Override
    public int ApplySingleSettings() {
        return ok();
    }

    @Override
    public int put_DeviceEnabled(boolean value) {
        if (value) {
            return deviceCommand();
        }
        return ok();
    }

    @Override
    public int put_DeviceSettings(String value) {
        try {
            settings = (value == null || value.isEmpty()) ? new JSONObject() : new JSONObject(value);
            return ok();
        } catch (JSONException e) {
            badParamDescription = "DeviceSettings";
            return fail(-6, "Неверный параметр");
        }
    }

    @Override
    public int put_DeviceSingleSetting(String name, String value) {
        try {
            settings.put(name, value);
            return ok();
        } catch (JSONException e) {
            badParamDescription = name;
            return fail(-6, "Неверный параметр");
        }
    }

    @Override
    public int put_DeviceSingleSetting(String name, int value) {
        try {
            settings.put(name, value);
            return ok();
        } catch (JSONException e) {
            badParamDescription = name;
            return fail(-6, "Неверный параметр");
        }
    }

    @Override
    public int GetStatus() {
        return deviceCommand();
    }

    @Override
    public int SetMode() {
        return deviceCommand();
    }

    @Override
    public int OpenCheck() {
        return deviceCommand();
    }

    @Override
    public int CloseCheck() {
        return deviceCommand();
    }

    @Override
    public int CancelCheck() {
        return deviceCommand();
    }

    @Override
    public int Registration() {
        return deviceCommand();
    }

    @Override
    public int Payment() {
        return deviceCommand();
    }

    @Override
    public int Report() {
        return deviceCommand();
    }

    @Override
    public int OpenSession() {
        return deviceCommand();
    }

    @Override
    public int PrintString() {
        return deviceCommand();
    }

    @Override
    public int PrintFooter() {
        return deviceCommand();
    }

    @Override
    public int PrintBarcode() {
        return deviceCommand();
    }

    @Override
    public int PrintLastCheckCopy() {
        return deviceCommand();
    }

    @Override
    public int Discount() {
        return deviceCommand();
    }

    @Override
    public int Charge() {
        return deviceCommand();
    }

    @Override
    public int CashIncome() {
        return deviceCommand();
    }

    @Override
    public int CashOutcome() {
        return deviceCommand();
    }

    @Override
    public int GetRegister() {
        return deviceCommand();
    }

    @Override
    public int NewDocument() {
        return deviceCommand();
    }

    @Override
    public int AddTextField() {
        return deviceCommand();
    }

    @Override
    public int BeginFormFiscalProperty() {
        return deviceCommand();
    }

    @Override
    public int AddFiscalProperty() {
        return deviceCommand();
    }

    @Override
    public int EndFormFiscalProperty() {
        return deviceCommand();
    }

    @Override
    public int WriteFiscalProperty() {
        return deviceCommand();
    }

    @Override
    public int put_Mode(int value) {
        return put("Mode", value);
    }

    @Override
    public int put_CheckType(int value) {
        return put("CheckType", value);
    }

    @Override
    public int put_TypeClose(int value) {
        return put("TypeClose", value);
    }

    @Override
    public int put_PositionType(int value) {
        return put("PositionType", value);
    }

    @Override
    public int put_PositionPaymentType(int value) {
        return put("PositionPaymentType", value);
    }

    @Override
    public int put_TaxNumber(int value) {
        return put("TaxNumber", value);
    }

    @Override
    public int put_PositionSum(double value) {
        return put("PositionSum", value);
    }

    @Override
    public int put_Quantity(double value) {
        return put("Quantity", value);
    }

    @Override
    public int put_Price(double value) {
        return put("Price", value);
    }

    @Override
    public int put_Summ(double value) {
        return put("Summ", value);
    }

    @Override
    public int put_Name(String value) {
        return put("Name", value);
    }

    @Override
    public int put_Caption(String value) {
        return put("Caption", value);
    }

    @Override
    public int put_TextWrap(int value) {
        return put("TextWrap", value);
    }

    @Override
    public int put_Alignment(int value) {
        return put("Alignment", value);
    }

    @Override
    public int put_FontBold(boolean value) {
        return put("FontBold", value);
    }

    @Override
    public int put_ReportType(int value) {
        return put("ReportType", value);
    }

    @Override
    public int put_RegisterNumber(int value) {
        return put("RegisterNumber", value);
    }

    @Override
    public int put_Barcode(String value) {
        return put("Barcode", value);
    }

    @Override
    public int put_BarcodeType(int value) {
        return put("BarcodeType", value);
    }

    @Override
    public int put_Height(int value) {
        return put("Height", value);
    }

    @Override
    public int put_BarcodePrintType(int value) {
        return put("BarcodePrintType", value);
    }

    @Override
    public int put_PrintBarcodeText(boolean value) {
        return put("PrintBarcodeText", value);
    }

    @Override
    public int put_BarcodeControlCode(boolean value) {
        return put("BarcodeControlCode", value);
    }

    @Override
    public int put_Scale(double value) {
        return put("Scale", value);
    }

    @Override
    public int put_BarcodeCorrection(int value) {
        return put("BarcodeCorrection", value);
    }

    @Override
    public int put_BarcodeColumns(int value) {
        return put("BarcodeColumns", value);
    }

    @Override
    public int put_BarcodeRows(int value) {
        return put("BarcodeRows", value);
    }

    @Override
    public int put_BarcodeProportions(int value) {
        return put("BarcodeProportions", value);
    }

    @Override
    public int put_BarcodeUseProportions(boolean value) {
        return put("BarcodeUseProportions", value);
    }

    @Override
    public int put_BarcodePackingMode(int value) {
        return put("BarcodePackingMode", value);
    }

    @Override
    public int put_BarcodePixelProportions(int value) {
        return put("BarcodePixelProportions", value);
    }

    @Override
    public int put_DiscountType(int value) {
        return put("DiscountType", value);
    }

    @Override
    public int put_Destination(int value) {
        return put("Destination", value);
    }

    @Override
    public int put_EnableCheckSumm(boolean value) {
        return put("EnableCheckSumm", value);
    }

    @Override
    public int put_EKLZKPKNumber(int value) {
        return put("EKLZKPKNumber", value);
    }

    @Override
    public int put_FiscalPropertyNumber(int value) {
        return put("FiscalPropertyNumber", value);
    }

    @Override
    public int put_FiscalPropertyPrint(boolean value) {
        return put("FiscalPropertyPrint", value);
    }

    @Override
    public int put_FiscalPropertyType(int value) {
        return put("FiscalPropertyType", value);
    }

    @Override
    public int put_FiscalPropertyValue(String value) {
        return put("FiscalPropertyValue", value);
    }

    @Override
    public int get_ResultCode() {
        return resultCode;
    }

    @Override
    public String get_ResultDescription() {
        return resultDescription;
    }

    @Override
    public String get_BadParamDescription() {
        return badParamDescription;
    }

    @Override
    public String get_DeviceSettings() {
        return settings.toString();
    }

    // Без связи устройство не включается
    @Override
    public boolean get_DeviceEnabled() {
        return false;
    }

    // Values below are read from the device; with no link nothing has been read.
    @Override
    public String get_SerialNumber() {
        return "";
    }

    @Override
    public boolean get_SessionOpened() {
        return false;
    }

    @Override
    public int get_Mode() {
        return 0;
    }

    @Override
    public double get_Summ() {
        return 0;
    }

    @Override
    public int get_Session() {
        return 0;
    }

    @Override
    public int get_CheckNumber() {
        return 0;
    }

    @Override
    public int get_Count() {
        return 0;
    }

    @Override
    public Date get_Date() {
        return null;
    }

    @Override
    public int get_CharLineLength() {
        return 0;
    }

    @Override
    public Object get_PinPadDevice() {
        return null;
    }
}
