// Stand-in for the Ingenico PCL callback interface com.ingenico.pclservice.IPclServiceCallback
// (the terminal asks the phone to print or capture a signature).
package com.ingenico.pclservice;

import android.graphics.Bitmap;

public interface IPclServiceCallback {
    void shouldFeedPaper(int lines);

    void shouldCutPaper();

    void shouldPrintText(String textToPrint, byte sheet, byte mode, byte alignment, byte xIndent, byte yIndent, byte orientation);

    void shouldPrintRawText(byte[] textToPrint, byte sheet, byte fontSize, byte highlight, byte getConf, byte xIndent, byte yIndent, byte orientation);

    void shouldPrintImage(Bitmap bitmapToPrint, byte sheet);

    void shouldDoSignatureCapture(int sigCaptTimeout, int left, int top, int width, int height);

    void signatureTimeoutExceeded();

    void shouldAddSignature();

    int shouldStartReceipt(byte type);

    int shouldEndReceipt();
}
