/*
 * Maps a terminal name chosen in settings to a terminal type, and builds the terminal object for
 * the type now stored in Settings.PAY_TERMINAL. Callers turn a stored name into a type with
 * getTypePayTerminal, and later call getCurrentPayTerminal to get a device object to work with.
 */
package com.galnodex.datamobile.trade.common.devices.pay_terminals;

import com.galnodex.datamobile.trade.common.Settings;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;

public class DM_PAY_TERMINAL {


    /**
     * Names must match exactly, including the Russian ones. An unknown name returns null. Both PAX
     * names map to INPAS_PAX. A null typeName throws NullPointerException, because a Java switch
     * on a String dereferences it.
     */
    public static DMEnums.TypePayTerminal getTypePayTerminal(String typeName) {
        switch (typeName) {
            case "Нет":
                return DMEnums.TypePayTerminal.NONE;
            case "2Can":
                return DMEnums.TypePayTerminal.CAN2;
            case "Атол 60Ф":
                return DMEnums.TypePayTerminal.ATOL60F;
            case "PayMe":
                return DMEnums.TypePayTerminal.PAYME;
            case "Tap-on-Phone(Сбербанк)":
                return DMEnums.TypePayTerminal.TAP_ON_PHONE;
            case "Tap2Go":
                return DMEnums.TypePayTerminal.TAP_2_GO;
            case "PAX A77":
            case "PAX A930 (POSCENTER BANK-Ф)":
                return DMEnums.TypePayTerminal.INPAS_PAX;
            case "PAX D200":
                return DMEnums.TypePayTerminal.PAX_D200;
            case "Ingenico ICMP":
                return DMEnums.TypePayTerminal.INGENICO_ICMP;
            case "Эмулятор":
                return DMEnums.TypePayTerminal.EMULATOR;
            default:
                return null;
        }
    }

    // Текущий выбранный платежный терминал
    public static BasePayTerminal getCurrentPayTerminal() {
        // Each call builds a new object, so no state carries over between calls. PAX_D200 and
        // INGENICO_ICMP both give MPOS, which reads Settings.PAY_TERMINAL again to pick the
        // reader. NONE, a null setting and any unlisted type all return null.
        if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.NONE) {
            return null;
        } else if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.PAYME) {
            return new PayMe();
        } else if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.PAX_D200) {
            return new MPOS();
        } else if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INGENICO_ICMP) {
            return new MPOS();
        } else if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.ATOL60F) {
            return new Atol60F();
        } else if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.CAN2) {
            return new Can2Terminal();
        } else if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.INPAS_PAX) {
            return new PaxPayTerminal();
        } else if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_ON_PHONE) {
            return new TapOnPayTerminal();
        } else if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.TAP_2_GO) {
            return new Tap2GoTerminal();
        } else if (Settings.PAY_TERMINAL == DMEnums.TypePayTerminal.EMULATOR) {
            return new Emulator();
        } else {
            return null;
        }
    }
}
