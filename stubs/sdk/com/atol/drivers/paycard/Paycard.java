// Stand-in for the ATOL driver 8 class com.atol.drivers.paycard.Paycard (vendor driver, not served).
// It keeps the settings and parameters it is given; the pin pad it would talk to cannot be reached from
// here, so enabling the device fails with "no connection", and so does every card operation.
package com.atol.drivers.paycard;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Paycard implements IPaycard {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_CONNECTION = -1;
    public static final int RESULT_NOT_ENABLED = -3;

    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, String> pendingSettings = new LinkedHashMap<>();
    private Context context;
    private Object pinPadDevice;
    private boolean enabled;
    private int charLineLength;
    private int operationType;
    private int authorizationType;
    private double sum;
    private String referenceNumber;
    private int reportType;
    private String text = "";
    private int resultCode;
    private String resultDescription = "";
    private String badParamDescription = "";

    @Override
    public void create(Context context) {
        this.context = context;
    }

    @Override
    public void destroy() {
        enabled = false;
        pinPadDevice = null;
        context = null;
    }

    @Override
    public int put_DeviceEnabled(boolean enabled) {
        if (!enabled) {
            this.enabled = false;
            return ok();
        }
        this.enabled = false;
        return error(RESULT_NO_CONNECTION, "Нет связи с пин-падом");
    }

    @Override
    public int put_DeviceSingleSetting(String name, int value) {
        pendingSettings.put(name, String.valueOf(value));
        return ok();
    }

    @Override
    public int put_DeviceSingleSetting(String name, String value) {
        pendingSettings.put(name, value);
        return ok();
    }

    @Override
    public int ApplySingleSettings() {
        settings.putAll(pendingSettings);
        pendingSettings.clear();
        return ok();
    }

    /** The settings as the driver's XML text: one &lt;value name="..."&gt;...&lt;/value&gt; per setting. */
    @Override
    public String get_DeviceSettings() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings>");
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            xml.append("<value name=\"").append(setting.getKey()).append("\">")
                    .append(setting.getValue()).append("</value>");
        }
        return xml.append("</settings>").toString();
    }

    @Override
    public int put_PinPadDevice(Object pinPadDevice) {
        this.pinPadDevice = pinPadDevice;
        return ok();
    }

    @Override
    public int put_CharLineLength(int length) {
        this.charLineLength = length;
        return ok();
    }

    @Override
    public int put_OperationType(int operationType) {
        this.operationType = operationType;
        return ok();
    }

    @Override
    public int put_AuthorizationType(int authorizationType) {
        this.authorizationType = authorizationType;
        return ok();
    }

    @Override
    public int put_Sum(double sum) {
        this.sum = sum;
        return ok();
    }

    @Override
    public int put_ReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
        return ok();
    }

    @Override
    public int put_ReportType(int reportType) {
        this.reportType = reportType;
        return ok();
    }

    @Override
    public int PrepareAuthorization() {
        return deviceOperation();
    }

    @Override
    public int Authorization() {
        return deviceOperation();
    }

    @Override
    public int BeginReport() {
        return deviceOperation();
    }

    @Override
    public int EndReport() {
        return deviceOperation();
    }

    /** Text the last operation produced for printing; empty while none has run. */
    @Override
    public String get_Text() {
        return text;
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

    /**
     * Because put_DeviceEnabled never sets enabled to true, every card operation here clears
     * get_Text and returns RESULT_NOT_ENABLED (-3), whereas the real driver carries out the
     * operation on the pin pad.
     */
    private int deviceOperation() {
        text = "";
        if (!enabled) {
            return error(RESULT_NOT_ENABLED, "Устройство не включено");
        }
        return error(RESULT_NO_CONNECTION, "Нет связи с пин-падом");
    }

    private int ok() {
        resultCode = RESULT_OK;
        resultDescription = "Ошибок нет";
        badParamDescription = "";
        return RESULT_OK;
    }

    private int error(int code, String description) {
        resultCode = code;
        resultDescription = description;
        badParamDescription = "";
        return code;
    }
}
