/*
 * Runs card payments and refunds through two driver objects: fptr, which prints, and paycard,
 * which authorizes. doPay starts a worker thread that creates the drivers (initialization),
 * configures and enables them (doConnect), then runs doPurchase or doPurchaseRefund depending on
 * typePurchase. Each of these authorizes on paycard and then prints paycard's text on fptr
 * (printSlip). A finally block always calls disconnect, which destroys both drivers and nulls the
 * fields, so every payment starts from fresh drivers. Every driver call returning a negative value
 * goes to checkError, which throws PAYException with the driver's own description; doPay passes
 * these to the listener.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.atol.drivers.fptr.Fptr;
import com.atol.drivers.fptr.IFptr;
import com.atol.drivers.paycard.IPaycard;
import com.atol.drivers.paycard.Paycard;
import com.atol.drivers.paycard.settings.SettingsActivity;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.PAYException;
import com.galnodex.datamobile.trade.common.helpers.Utils;

public class Atol60F extends BasePayTerminal {
    //uses AtolLibs
    Thread mThread;
    private IFptr fptr;
    private IPaycard paycard;
    Context mContext;

    /**
     * Returns as soon as the thread starts, so failures reach the caller only through
     * onPayTerminalError, never as thrown exceptions. A typePurchase other than PURCHASE or
     * PURCHASE_REFUND still connects and disconnects, with no operation in between.
     */
    public void doPay(Context context) throws Exception {
        // Connect, run the operation and disconnect on a background thread
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getOnPayTerminalListener() != null)
                        getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.res_state_pay_connecting));

                    // initialization reports its own errors instead of throwing and can leave a
                    // driver null; doConnect then throws on the null driver, so the payment stops
                    // before any authorization.
                    initialization(context);
                    connectWithPay();

                    if (typePurchase == DMEnums.TypePurchase.PURCHASE) {
                        doPurchase(getSum(), getNumberTitle(), null, null);
                    } else if (typePurchase == DMEnums.TypePurchase.PURCHASE_REFUND) {
                        doPurchaseRefund(getSum(), getNumberTitle(), null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getOnPayTerminalListener() != null)
                        getOnPayTerminalListener().onPayTerminalError(e.getMessage());
                } finally {
                    // Runs after success and failure alike, so both drivers are destroyed and the
                    // next doPay has initialization build new ones.
                    try {
                        disconnect();
                        mThread.interrupt();
                        mThread = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getOnPayTerminalListener() != null)
                            getOnPayTerminalListener().onPayTerminalError(e.getMessage());
                    }
                }
            }
        });
        mThread.start();
    }

    @Override
    public void initialization(Context context) {
        try {
            setContext(context);
            // Device exemplars
            if (fptr == null) {
                fptr = new Fptr();


                fptr.create(context);
                // Interrupts current operation
                fptr.Annulate();
            }
            if (paycard == null) {
                paycard = new Paycard();
                paycard.create(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (getOnPayTerminalListener() != null)
                getOnPayTerminalListener().onPayTerminalError(e.getMessage());
        }
    }

    @Override
    public boolean connectWithPay() throws PAYException {
        doConnect();
        return true;
    }

    public void doConnect() throws PAYException {
        if (getOnPayTerminalListener() != null)
            getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.res_state_pay_connecting));

        // Without both drivers the method throws before any setting or enable is attempted.
        if (fptr == null || paycard == null) {
            throw new PAYException(Utils.getResourcesString(R.string.can2_error_connect_to_terminal));
        }

        // Model, port and MAC address are each applied right after being put, in this order,
        // before the stored settings are loaded below.
        fptr.put_DeviceSingleSetting("Model", 75);
        fptr.ApplySingleSettings();

        // Set communication port equal to Bluetooth
        fptr.put_DeviceSingleSetting("Port", "BLUETOOTH");
        fptr.ApplySingleSettings();

        String macKKMDevice = Settings.PAY_TERMINAL_DEVICE_MAC;

        // Apply setting
        fptr.put_DeviceSingleSetting("MACAddress", macKKMDevice);
        fptr.ApplySingleSettings();

        // Reads the saved paycard settings text and applies ModemMode before the protocol is set.
        setModemMode(Settings.PAY_ATOL_SETTINGS);

        paycard.put_DeviceSingleSetting("Protocol", 9);

        paycard.ApplySingleSettings();

        // On first use, with nothing saved, the driver's current settings are captured and saved,
        // so the put below reapplies them; later runs load the saved copy.
        if (Utils.nullOrEmpty(Settings.KKM_ATOL_SETTINGS)) {
            Settings.KKM_ATOL_SETTINGS = fptr.get_DeviceSettings();
            Settings.writeATOLSettings();
        }


        if (fptr.put_DeviceSettings(Settings.KKM_ATOL_SETTINGS) < 0) {
            checkError(fptr);
        }

        if (paycard == null) {
            return;
        }


        // paycard's settings after configuration are copied back into PAY_ATOL_SETTINGS and saved.
        Settings.PAY_ATOL_SETTINGS = paycard.get_DeviceSettings();
        Settings.writeATOLSettings();

        //Связываем пин пад с ККМ
        paycard.put_PinPadDevice(fptr.get_PinPadDevice());


        // fptr is enabled first, then paycard, then the fptr status is queried; the first negative
        // result throws, and the later steps are skipped.
        if (fptr.put_DeviceEnabled(true) < 0) {
            checkError(fptr);
        }

        if (paycard.put_DeviceEnabled(true) < 0) {
            checkError(paycard);
        }

        if (fptr.GetStatus() < 0) {
            checkError(fptr);
        }
    }

    /**
     * Looks for the literal marker "ModemMode"> (12 characters) and reads a 15-character window
     * from its start, meaning the marker plus the next 3 characters. A window holding "0" wins
     * over "1"; for example "ModemMode">1</ holds only "1", so mode 1 is applied. If the marker is
     * missing nothing changes. settings must be non-null, and substring throws
     * StringIndexOutOfBoundsException when fewer than 15 characters remain from the marker.
     */
    private void setModemMode(String settings) {
        String string = "\"ModemMode\">";
        int numberIndex = settings.indexOf(string);
        if (numberIndex == -1) return;

        if (settings.substring(numberIndex, numberIndex + 15).contains("0")) {
            putModemMode(0);
        } else if (settings.substring(numberIndex, numberIndex + 15).contains("1")) {
            putModemMode(1);
        }
    }

    /**
     * Applied immediately so the Protocol setting that follows in doConnect is put on top of it.
     */
    private void putModemMode(int value) {
        paycard.put_DeviceSingleSetting("ModemMode", value);
        paycard.ApplySingleSettings();
    }

    @Override
    public boolean disconnect() {
        try {
            if (fptr != null) fptr.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (paycard != null) paycard.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fptr = null;
        paycard = null;

        return false;
    }

    @Override
    public void printReport_CloseSession() throws PAYException {
        if (paycard.put_ReportType(0) < 0) {
            checkError(paycard);
        }

        if (paycard.put_CharLineLength(fptr.get_CharLineLength()) < 0) {
            checkError(paycard);
        }

        if (paycard.BeginReport() < 0) {
            checkError(paycard);
        }

        if (paycard.EndReport() < 0) {
            checkError(paycard);
        }

        if (fptr.put_Caption(paycard.get_Text()) < 0) {
            checkError(fptr);
        }

        if (fptr.put_TextWrap(2) < 0) {
            checkError(fptr);
        }

        if (fptr.put_Alignment(0) < 0) {
            checkError(fptr);
        }

        if (fptr.PrintString() < 0) {
            checkError(fptr);
        }

        if (fptr.put_Mode(2) < 0) {
            checkError(fptr);
        }

        if (fptr.SetMode() < 0) {
            checkError(fptr);
        }

        if (fptr.PrintFooter() < 0) {
            checkError(fptr);
        }
    }

    @Override
    public void printReport_JournalSession() throws PAYException {
        if (paycard.put_ReportType(1) < 0) {
            checkError(paycard);
        }

        if (paycard.put_CharLineLength(fptr.get_CharLineLength()) < 0) {
            checkError(paycard);
        }

        if (paycard.BeginReport() < 0) {
            checkError(paycard);
        }

        if (paycard.EndReport() < 0) {
            checkError(paycard);
        }

        if (fptr.put_Caption(paycard.get_Text()) < 0) {
            checkError(fptr);
        }

        if (fptr.put_TextWrap(2) < 0) {
            checkError(fptr);
        }

        if (fptr.put_Alignment(0) < 0) {
            checkError(fptr);
        }

        if (fptr.PrintString() < 0) {
            checkError(fptr);
        }

        if (fptr.put_Mode(2) < 0) {
            checkError(fptr);
        }

        if (fptr.SetMode() < 0) {
            checkError(fptr);
        }

        if (fptr.PrintFooter() < 0) {
            checkError(fptr);
        }
    }

    @Override
    public boolean doPurchase(double sum, String numberTitle, String barcode, String ean) throws PAYException {
        if (getOnPayTerminalListener() != null)
            getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.res_state_pay_wait_card));

        // Set authorization type
        if (paycard.put_AuthorizationType(2) < 0) {
            checkError(paycard);
        }

        // Set PAYMENT operation
        if (paycard.put_OperationType(0) < 0) {
            checkError(paycard);
        }

        // Set sum
        if (paycard.put_Sum(sum) < 0) {
            checkError(paycard);
        }

        // Set character count in text document line
        if (paycard.put_CharLineLength(fptr.get_CharLineLength()) < 0) {
            checkError(paycard);
        }

        // PrepareAuthorization must come after all parameters are put and before Authorization.
        if (paycard.PrepareAuthorization() < 0) checkError(paycard);

        // Run transaction
        if (paycard.Authorization() < 0) {
            checkError(paycard);
        }

        printSlip();

        if (getOnPayTerminalListener() != null)
            getOnPayTerminalListener().onPayTerminalPurchaseSuccess(null, null);

        return true;
    }


    @Override
    public boolean doPurchaseRefund(double sum, String numberTitle, String barcode, String ean) throws PAYException {
        if (getOnPayTerminalListener() != null)
            getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.res_state_pay_wait_card));

        // Set authorization type
        if (paycard.put_AuthorizationType(2) < 0) {
            checkError(paycard);
        }

        // Set refund operation
        if (paycard.put_OperationType(2) < 0) {
            checkError(paycard);
        }

        // getNumberRRN must be set by the caller beforehand.
        if (paycard.put_ReferenceNumber(getNumberRRN()) < 0) {
            checkError(paycard);
        }

        // Set sum
        if (paycard.put_Sum(sum) < 0) {
            checkError(paycard);
        }

        // Set character count in text document line
        if (paycard.put_CharLineLength(fptr.get_CharLineLength()) < 0) {
            checkError(paycard);
        }

        if (paycard.PrepareAuthorization() < 0) checkError(paycard);

        // Run transaction
        if (paycard.Authorization() < 0) {
            checkError(paycard);
        }

        printSlip();

        if (getOnPayTerminalListener() != null)
            getOnPayTerminalListener().onPayTerminalPurchaseSuccess(null, null);

        return true;
    }

    /**
     * Prints paycard's current text, which is whatever the last authorization produced, as the
     * fptr caption. Mode 2 is set before PrintFooter, and the first failing step throws.
     */
    public void printSlip() throws PAYException {
        if (getOnPayTerminalListener() != null)
            getOnPayTerminalListener().onPayTerminalStatusUpdated(Utils.getResourcesString(R.string.res_state_printslip));

        if (fptr.put_Caption(paycard.get_Text()) < 0) {
            checkError(fptr);
        }

        if (fptr.put_TextWrap(2) < 0) {
            checkError(fptr);
        }

        if (fptr.put_Alignment(0) < 0) {
            checkError(fptr);
        }

        if (fptr.PrintString() < 0) {
            checkError(fptr);
        }

        if (fptr.put_Mode(2) < 0) {
            checkError(fptr);
        }

        if (fptr.SetMode() < 0) {
            checkError(fptr);
        }

        if (fptr.PrintFooter() < 0) {
            checkError(fptr);
        }
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * A non-negative result code returns silently. Otherwise the thrown message is the result
     * description, and only for code -6 the bad-parameter text is appended in parentheses, e.g.
     * description "A" with parameter "B" becomes "A (B)".
     */
    private void checkError(IFptr fptr) throws PAYException {
        int resultCode = fptr.get_ResultCode();
        if (resultCode >= 0) return;

        String resultDescription = fptr.get_ResultDescription();
        String badParamDescription = null;
        if (resultCode == -6)
            badParamDescription = fptr.get_BadParamDescription();

        if (badParamDescription != null) {
            throw new PAYException(String.format("%s (%s)", resultDescription, badParamDescription));
        } else {
            throw new PAYException(String.format("%s", resultDescription));
        }
    }

    /**
     * Same mapping as the fptr variant, applied to paycard's result fields.
     */
    private void checkError(IPaycard paycard) throws PAYException {
        int resultCode = paycard.get_ResultCode();
        if (resultCode >= 0) return;

        String resultDescription = paycard.get_ResultDescription();
        String badParamDescription = null;
        if (resultCode == -6)
            badParamDescription = paycard.get_BadParamDescription();

        if (badParamDescription != null) {
            throw new PAYException(String.format("%s (%s)", resultDescription, badParamDescription));
        } else {
            throw new PAYException(String.format("%s", resultDescription));
        }
    }

    @Override
    public void writeSettings(String settings) throws PAYException {
        Settings.PAY_ATOL_SETTINGS = settings;
        Settings.writeATOLSettings();
        disconnect();
        initialization(Core.Companion.getContext());
        this.connectWithPay();
    }


    @Override
    public void openSettings(Activity context) {
        try {
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.putExtra("PAYCARD_DEVICE_SETTINGS", Settings.PAY_ATOL_SETTINGS);

            context.startActivityForResult(intent, Core.Companion.getACTIVITY_FOR_RESULT_ATOL_PAY_SETTINGS());
        } catch (Exception e) {
            e.printStackTrace();
            if (getOnPayTerminalListener() != null)
                getOnPayTerminalListener().onPayTerminalError(e.getMessage());
        }
    }
}
