package com.galnodex.datamobile.trade.common.devices.pay_terminals;

import android.app.Activity;
import android.content.Context;

/**
 * Does no device work. Connect and disconnect report true, and a purchase always returns false
 * without charging.
 */
public class Emulator extends BasePayTerminal {

    @Override
    public void initialization(Context context) {
    }

    @Override
    public boolean connectWithPay() {
        return true;
    }

    @Override
    public boolean doPurchase(double sum, String title, String param1, String param2) {
        return false;
    }

    @Override
    public boolean disconnect() {
        return true;
    }

    @Override
    public void setContext(Context context) {
    }

    @Override
    public void openSettings(Activity context) {
    }
}
