// Stand-in for the D200 library class ru.fenvavo.util.d200lib.internal.ReceiptHolder (collects the receipt text of an operation).
package ru.fenvavo.util.d200lib.internal;

public class ReceiptHolder {
    private final StringBuilder receipt = new StringBuilder();

    public synchronized void append(String text) {
        receipt.append(text);
    }

    public synchronized String take() {
        String text = receipt.toString();
        receipt.setLength(0);
        return text;
    }
}
