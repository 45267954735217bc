// Stand-in for the Cruiser scanner serial port com.example.scandemo.SerialPort (vendor code, not served).
// No serial scanner is attached: while the trigger is on, the input stream gives the bytes of a scan
// handed in with deliverScan(text); with the trigger off a read answers 0 bytes.
package com.example.scandemo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SerialPort {
    private static volatile SerialPort current;

    private final LinkedBlockingQueue<byte[]> scans = new LinkedBlockingQueue<>();
    private final InputStream inputStream = new ScanInputStream();
    private volatile boolean powered;
    private volatile boolean triggered;

    public SerialPort(int port, int baudRate, int flags) {
        current = this;
    }

    /** Hands a scan to the port while its trigger is on; false otherwise. */
    public static boolean deliverScan(String text) {
        SerialPort port = current;
        if (port == null || !port.powered || !port.triggered) return false;
        return port.scans.offer(text.getBytes(StandardCharsets.UTF_8));
    }

    public void scaner_poweron() {
        powered = true;
    }

    public void scaner_trigon() {
        triggered = powered;
    }

    public void scaner_trigoff() {
        triggered = false;
    }

    public void scaner_poweroff() {
        powered = false;
        triggered = false;
    }

    /** Releases the port: no scan reaches it any more. */
    public void close() {
        if (current == this) current = null;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    private class ScanInputStream extends InputStream {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            try {
                while (triggered) {
                    byte[] scan = scans.poll(100, TimeUnit.MILLISECONDS);
                    if (scan != null) {
                        int n = Math.min(length, scan.length);
                        System.arraycopy(scan, 0, buffer, offset, n);
                        return n;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 0;
        }
    }
}
