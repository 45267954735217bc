// Stand-in for the JavaPOS control class jpos.FiscalPrinter (not in the javapos-contracts jar).
// Only the members the project's wrapper (common/devices/kkm/wrapper/strih/Shtrih) calls.
// There is no fiscal printer service or device behind it here: open() fails as it does when the
// device cannot be reached, the control stays closed, and every other call reports it is closed.
package jpos;

public class FiscalPrinter {

    private int state = JposConst.JPOS_S_CLOSED;
    private String logicalName;

    private void checkOpened() throws JposException {
        if (state == JposConst.JPOS_S_CLOSED) {
            throw new JposException(JposConst.JPOS_E_CLOSED, "Устройство не открыто");
        }
    }

    public void open(String logicalDeviceName) throws JposException {
        logicalName = logicalDeviceName;
        throw new JposException(JposConst.JPOS_E_NOHARDWARE,
                "Нет связи с фискальным принтером " + logicalDeviceName);
    }

    public void close() throws JposException {
        checkOpened();
        state = JposConst.JPOS_S_CLOSED;
    }

    public int getState() {
        return state;
    }

    public String getDeviceControlDescription() {
        return "JavaPOS FiscalPrinter control";
    }

    public void claim(int timeout) throws JposException {
        checkOpened();
    }

    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        checkOpened();
    }

    public void resetPrinter() throws JposException {
        checkOpened();
    }

    public void setFiscalReceiptType(int fiscalReceiptType) throws JposException {
        checkOpened();
    }

    public void beginFiscalReceipt(boolean printHeader) throws JposException {
        checkOpened();
    }

    public void endFiscalReceipt(boolean printHeader) throws JposException {
        checkOpened();
    }

    public void printRecItem(String description, long price, int quantity, int vatInfo, long unitPrice,
                             String unitName) throws JposException {
        checkOpened();
    }

    public void printRecTotal(long total, long payment, String description) throws JposException {
        checkOpened();
    }

    public void printNormal(int station, String data) throws JposException {
        checkOpened();
    }

    public void printXReport() throws JposException {
        checkOpened();
    }

    public void printZReport() throws JposException {
        checkOpened();
    }

    public void printDuplicateReceipt() throws JposException {
        checkOpened();
    }

    public void getData(int dataItem, int[] optArgs, String[] data) throws JposException {
        checkOpened();
    }

    public void directIO(int command, int[] data, Object object) throws JposException {
        checkOpened();
    }
}
