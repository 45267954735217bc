// Stand-in for the ATOL driver 8 interface com.atol.drivers.paycard.IPaycard (card-payment part of the driver).
// Int-returning members answer 0 on success and a negative result code on error; the error is then read
// with get_ResultCode / get_ResultDescription / get_BadParamDescription.
package com.atol.drivers.paycard;

import android.content.Context;

public interface IPaycard {
    void create(Context context);

    void destroy();

    int put_DeviceEnabled(boolean enabled);

    int put_DeviceSingleSetting(String name, int value);

    int put_DeviceSingleSetting(String name, String value);

    int ApplySingleSettings();

    String get_DeviceSettings();

    int put_PinPadDevice(Object pinPadDevice);

    int put_CharLineLength(int length);

    int put_OperationType(int operationType);

    int put_AuthorizationType(int authorizationType);

    int put_Sum(double sum);

    int put_ReferenceNumber(String referenceNumber);

    int put_ReportType(int reportType);

    int PrepareAuthorization();

    int Authorization();

    int BeginReport();

    int EndReport();

    String get_Text();

    int get_ResultCode();

    String get_ResultDescription();

    String get_BadParamDescription();
}
