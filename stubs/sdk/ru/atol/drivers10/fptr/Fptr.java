// Stand-in for the ATOL fiscal printer driver 10 class ru.atol.drivers10.fptr.Fptr.
// Holds the settings and parameters it is given and forms TLV locally (utilFormTlv needs no device).
// There is no link to a device here, so open() fails with "no link" and every command that needs
// the device fails the same way, as the driver does without a printer.
package ru.atol.drivers10.fptr;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Fptr implements IFptr {

    public static final int ERROR_NO_LINK = 2;
    public static final int ERROR_INVALID_SETTINGS = 3;
    // Выходной параметр utilFormTlv
    private static final int PARAM_TLV = 65624;
    // Параметры с номером ниже этого - реквизиты ФФД (теги)
    private static final int FIRST_DRIVER_PARAM = 65536;

    private final Context context;
    private JSONObject settings = new JSONObject();
    private final Map<String, String> singleSettings = new HashMap<>();
    private final Map<Integer, Object> inParams = new TreeMap<>();
    private final Map<Integer, Object> outParams = new HashMap<>();
    private int errorCode = 0;
    private String errorDescription = "";

    public Fptr(Context context) {
        this.context = context;
    }

    private int ok() {
        errorCode = 0;
        errorDescription = "";
        return 0;
    }

    private int fail(int code, String description) {
        errorCode = code;
        errorDescription = description;
        return -1;
    }

    // Команда, которой нужно устройство
    private int deviceCommand() {
        inParams.clear();
        return fail(ERROR_NO_LINK, "Нет связи с ККТ");
    }

    @Override
    public int open() {
        return deviceCommand();
    }

    @Override
    public int close() {
        return ok();
    }

    @Override
    public int destroy() {
        inParams.clear();
        outParams.clear();
        return ok();
    }

    @Override
    public boolean isOpened() {
        // Always false in this stub, since open() never connects; in the ATOL driver, isOpened()
        // reports whether the connection made by open() to the fiscal register is currently open.
        return false;
    }

    @Override
    public String getSettings() {
        return settings.toString();
    }

    @Override
    public int setSettings(String value) {
        try {
            settings = new JSONObject(value);
            return ok();
        } catch (JSONException e) {
            return fail(ERROR_INVALID_SETTINGS, "Неверные настройки");
        }
    }

    @Override
    public String getSingleSetting(String key) {
        if (singleSettings.containsKey(key)) {
            return singleSettings.get(key);
        }
        return settings.optString(key, "");
    }

    @Override
    public void setSingleSetting(String key, String value) {
        singleSettings.put(key, value);
    }

    @Override
    public int applySingleSettings() {
        try {
            for (Map.Entry<String, String> entry : singleSettings.entrySet()) {
                settings.put(entry.getKey(), entry.getValue());
            }
            singleSettings.clear();
            return ok();
        } catch (JSONException e) {
            return fail(ERROR_INVALID_SETTINGS, "Неверные настройки");
        }
    }

    @Override
    public void setParam(int paramId, int value) {
        inParams.put(paramId, (long) value);
    }

    @Override
    public void setParam(int paramId, long value) {
        inParams.put(paramId, value);
    }

    @Override
    public void setParam(int paramId, double value) {
        inParams.put(paramId, value);
    }

    @Override
    public void setParam(int paramId, boolean value) {
        inParams.put(paramId, value);
    }

    @Override
    public void setParam(int paramId, String value) {
        inParams.put(paramId, value);
    }

    @Override
    public void setParam(int paramId, byte[] value) {
        inParams.put(paramId, value);
    }

    @Override
    public void setParam(int paramId, Date value) {
        inParams.put(paramId, value);
    }

    @Override
    public long getParamInt(int paramId) {
        Object value = outParams.get(paramId);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @Override
    public String getParamString(int paramId) {
        Object value = outParams.get(paramId);
        return value != null ? value.toString() : "";
    }

    @Override
    public double getParamDouble(int paramId) {
        Object value = outParams.get(paramId);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public boolean getParamBool(int paramId) {
        Object value = outParams.get(paramId);
        return value instanceof Boolean && (Boolean) value;
    }

    @Override
    public byte[] getParamByteArray(int paramId) {
        Object value = outParams.get(paramId);
        return value instanceof byte[] ? (byte[]) value : new byte[0];
    }

    @Override
    public Date getParamDateTime(int paramId) {
        Object value = outParams.get(paramId);
        return value instanceof Date ? (Date) value : null;
    }

    /**
     * Собирает переданные реквизиты (теги) в TLV: тег и длина по 2 байта little-endian, строки в
     * CP866, целые - 4 байта little-endian, массивы байт как есть. The result is the byte-array
     * output parameter 65624.
     */
    @Override
    public int utilFormTlv() {
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        Iterator<Map.Entry<Integer, Object>> it = inParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Object> entry = it.next();
            if (entry.getKey() >= FIRST_DRIVER_PARAM) {
                continue;
            }
            byte[] value = toTlvValue(entry.getValue());
            writeLe(tlv, entry.getKey(), 2);
            writeLe(tlv, value.length, 2);
            tlv.write(value, 0, value.length);
            it.remove();
        }
        outParams.put(PARAM_TLV, tlv.toByteArray());
        return ok();
    }

    private static byte[] toTlvValue(Object value) {
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        if (value instanceof Long) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeLe(out, (Long) value, 4);
            return out.toByteArray();
        }
        if (value instanceof Boolean) {
            return new byte[]{(byte) ((Boolean) value ? 1 : 0)};
        }
        return String.valueOf(value).getBytes(Charset.forName("cp866"));
    }

    private static void writeLe(ByteArrayOutputStream out, long value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((int) (value >> (8 * i)) & 0xFF);
        }
    }

    @Override
    public int openShift() {
        return deviceCommand();
    }

    @Override
    public int openReceipt() {
        return deviceCommand();
    }

    @Override
    public int closeReceipt() {
        return deviceCommand();
    }

    @Override
    public int cancelReceipt() {
        return deviceCommand();
    }

    @Override
    public int registration() {
        return deviceCommand();
    }

    @Override
    public int payment() {
        return deviceCommand();
    }

    @Override
    public int receiptTotal() {
        return deviceCommand();
    }

    @Override
    public int report() {
        return deviceCommand();
    }

    @Override
    public int queryData() {
        return deviceCommand();
    }

    @Override
    public int fnQueryData() {
        return deviceCommand();
    }

    @Override
    public int operatorLogin() {
        return deviceCommand();
    }

    @Override
    public int printText() {
        return deviceCommand();
    }

    @Override
    public int beginNonfiscalDocument() {
        return deviceCommand();
    }

    @Override
    public int endNonfiscalDocument() {
        return deviceCommand();
    }

    @Override
    public int cashIncome() {
        return deviceCommand();
    }

    @Override
    public int cashOutcome() {
        return deviceCommand();
    }

    @Override
    public int checkDocumentClosed() {
        return deviceCommand();
    }

    @Override
    public int continuePrint() {
        return deviceCommand();
    }

    @Override
    public int processJson() {
        return deviceCommand();
    }

    @Override
    public int beep() {
        return deviceCommand();
    }

    @Override
    public int errorCode() {
        return errorCode;
    }

    @Override
    public String errorDescription() {
        return errorDescription;
    }
}
