/*
 * Implements the PCL service callbacks for printing and signature. Most of them only log.
 * shouldPrintRawText keeps the last raw text as the receipt, and shouldDoSignatureCapture records
 * that a signature was requested and answers the service at once. setPclService must be called
 * before a signature request, since that callback uses the service.
 */
package m4bank.ru.icmplibrary.service;

import android.graphics.Bitmap;
import android.util.Log;

import com.ingenico.pclservice.IPclServiceCallback;
import com.ingenico.pclservice.PclService;

import java.nio.charset.Charset;

public class PclServiceReceiptCallbacks implements IPclServiceCallback {
    private String TAG = "PCL_operation";
    private PclService pclService=null;
    protected String receipt = null;
    private boolean sign = false;

    public PclServiceReceiptCallbacks() {
    }

    public String getReceipt() {
        return receipt;
    }

    public void setPclService(PclService pclService) {
        this.pclService = pclService;
    }

    public boolean isSign() {
        return sign;
    }

    //PclService callbacks
    @Override
    public void shouldFeedPaper(int line) {
        Log.d(TAG, "shouldFeedPaper");
    }

    @Override
    public void shouldCutPaper() {
        Log.d(TAG, "shouldCutPaper");
    }

    @Override
    public void shouldPrintText(String textToPrint, byte sheet, byte mode, byte alignment, byte xIndent, byte yIndent, byte orientation) {
        Log.d(TAG, "shouldPrintText");
    }

    @Override
    public void shouldPrintRawText(byte[] textToPrint, byte sheet, byte fontSize, byte highlight, byte getConf, byte xIndent, byte yIndent, byte orientation) {
        // Decodes with the platform default charset and replaces any earlier text, so getReceipt
        // returns only the latest raw print.
        receipt = new String(textToPrint, Charset.defaultCharset());
    }

    @Override
    public void shouldPrintImage(Bitmap bitmapToPrint, byte sheet) {
        Log.d(TAG, "shouldPrintImage");
    }

    @Override
    public void shouldDoSignatureCapture(int sigCaptTimeout, int left, int top, int width, int height) {
        Log.d(TAG, "shouldDoSignatureCapture");
        // Nothing here resets the flag, so it stays true for the life of this object.
        sign = true;
        // Submits without an image; if setPclService was never called, pclService is null here and
        // this throws NullPointerException.
        pclService.submitSignatureWithImage(null);
    }

    @Override
    public void signatureTimeoutExceeded() {
        Log.d(TAG, "signatureTimeoutExceeded");
    }

    @Override
    public void shouldAddSignature() {
        Log.d(TAG, "shouldAddSignature");
    }

    @Override
    public int shouldStartReceipt(byte unused) {
        Log.d(TAG, "shouldStartReceipt");
        return 0;
    }

    @Override
    public int shouldEndReceipt() {
        Log.d(TAG, "shouldEndReceipt");
        return 0;
    }
}
