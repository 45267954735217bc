// Stand-in for the ATOL fiscal printer driver 10 interface ru.atol.drivers10.fptr.IFptr (called members only).
package ru.atol.drivers10.fptr;

import java.util.Date;

public interface IFptr {
    int LIBFPTR_ALIGNMENT_LEFT = 0;
    int LIBFPTR_ALIGNMENT_CENTER = 1;

    int open();
    int close();
    int destroy();
    boolean isOpened();

    String getSettings();
    int setSettings(String settings);
    String getSingleSetting(String key);
    void setSingleSetting(String key, String value);
    int applySingleSettings();

    void setParam(int paramId, int value);
    void setParam(int paramId, long value);
    void setParam(int paramId, double value);
    void setParam(int paramId, boolean value);
    void setParam(int paramId, String value);
    void setParam(int paramId, byte[] value);
    void setParam(int paramId, Date value);

    long getParamInt(int paramId);
    String getParamString(int paramId);
    double getParamDouble(int paramId);
    boolean getParamBool(int paramId);
    byte[] getParamByteArray(int paramId);
    Date getParamDateTime(int paramId);

    int utilFormTlv();
    int openShift();
    int openReceipt();
    int closeReceipt();
    int cancelReceipt();
    int registration();
    int payment();
    int receiptTotal();
    int report();
    int queryData();
    int fnQueryData();
    int operatorLogin();
    int printText();
    int beginNonfiscalDocument();
    int endNonfiscalDocument();
    int cashIncome();
    int cashOutcome();
    int checkDocumentClosed();
    int continuePrint();
    int processJson();
    int beep();

    int errorCode();
    String errorDescription();
}
