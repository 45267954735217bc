/*
 * Drives a scanner on a serial port. Connecting opens the SerialPort with fixed arguments, powers
 * the scanner on and keeps its input stream. Each onStartScan sets the shared scan flag and starts
 * a four-second CountDownTimer and a ReadThread. The ReadThread turns the trigger on and reads
 * until data arrives, an error occurs or the flag clears. The first non-empty read stops the timer
 * and trigger and posts the text to the UI thread, where sendBarcode hands it to the callback.
 */
package com.galnodex.datamobile.trade.common.devices.terminals;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import com.example.scandemo.SerialPort;
import com.galnodex.datamobile.trade.R;
import com.galnodex.datamobile.trade.common.helpers.Utils;
import com.galnodex.datamobile.trade.common.helpers.interfaces.ScanInterface;
import com.galnodex.datamobile.trade.common.objects.BarcodeArgs;

import java.io.InputStream;

public class Cruiser extends BaseScanner {

    Context context;
    ScanInterface mScanInterface;
    private SerialPort mSerialPort;
    private InputStream mInputStream;
    ReadThread mReadThread;
    String barcode;
    /**
     * Shared by the UI thread, the timer and ReadThread. It is volatile so the read loop sees the
     * timer or cancelScanBad clearing it.
     */
    volatile boolean scan = false;
    CountDownTimer cdt;

    public Cruiser(Context con, ScanInterface scanInterface) {
        this.context = con;
        this.mScanInterface = scanInterface;
    }

    public boolean connectToScanner() {
        try {
            mSerialPort = new SerialPort(0, 9600, 0);
            mSerialPort.scaner_poweron();
            mInputStream = mSerialPort.getInputStream();
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_connect_error), "" + ex);
            return false;
        }
        return true;
    }

    public void onStartScan() {
        try {
            scan = true;
            // 4000 ms in total with a 1000 ms tick. If no data arrives within four seconds,
            // onFinish ends the loop and releases the trigger.
            cdt = new CountDownTimer(4000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    scan = false;
                    mSerialPort.scaner_trigoff();
                }
            };
            cdt.start();
            // Started after cdt is assigned, because the thread may call cdt.cancel() as soon as
            // it reads data.
            mReadThread = new ReadThread();
            mReadThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + ex);
        }
    }

    public void onStopScan() {

    }

    public void closeScanner() {
        try {
            scan = false;
            mSerialPort.scaner_poweroff();
            mSerialPort.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendBarcode(BarcodeArgs ba) {
        try {
            if (ba != null) {
                mScanInterface.onBarcodeScanned(ba);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + ex);
        }
    }

    /**
     * Called by the reader thread on a missing stream or a read error. It stops the timer, ends
     * the loop and releases the trigger.
     */
    public void cancelScanBad() {
        try {
            cdt.cancel();
            scan = false;
            mSerialPort.scaner_trigoff();
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showError(Utils.getResourcesString(R.string.res_scanner_error), "" + ex);
        }
    }

    public void openSettings() {

    }

    /**
     * Only swaps the references and does not reopen the port. Here the context is used only to
     * reach the UI thread for delivery.
     */
    public void setContext(Context con) {
        this.context = con;
    }

    public void setContext(Context con, ScanInterface scanInterface) {
        this.context = con;
        this.mScanInterface = scanInterface;
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            mSerialPort.scaner_trigon();

            while (scan) {
                System.out.println(scan);
                try {
                    // One read takes at most 512 bytes. Only the bytes of the first non-empty read
                    // become the barcode.
                    byte[] buffer = new byte[512];
                    if (mInputStream == null) {
                        cancelScanBad();
                        return;
                    }
                    // Blocks until bytes arrive, so the scan flag is rechecked only after a read
                    // returns.
                    int size = mInputStream.read(buffer);
                    if (size > 0) {
                        final StringBuffer data_buffer = new StringBuffer();
                        data_buffer.append(new String(buffer, 0, size, "UTF-8"));
                        if (data_buffer.length() != 0) {
                            scan = false;
                            cdt.cancel();
                            mSerialPort.scaner_trigoff();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendBarcode(new BarcodeArgs(data_buffer.toString()));
                                }
                            });
                            break;
                        }
                    }
                } catch (
                        Exception ex) {
                    cancelScanBad();
                    ex.printStackTrace();
                    break;
                }
            }
        }
    }

}
