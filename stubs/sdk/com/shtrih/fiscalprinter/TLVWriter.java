// Stand-in for the Shtrih driver class com.shtrih.fiscalprinter.TLVWriter: builds FFD tag data
// (tag and length as 2 bytes little-endian, text in CP866).
package com.shtrih.fiscalprinter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class TLVWriter {

    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    public void add(int tag, String value) {
        byte[] data = value == null ? new byte[0] : value.getBytes(Charset.forName("cp866"));
        write(tag, 2);
        write(data.length, 2);
        stream.write(data, 0, data.length);
    }

    private void write(int value, int size) {
        for (int i = 0; i < size; i++) {
            stream.write((value >> (8 * i)) & 0xFF);
        }
    }

    public byte[] getBytes() {
        return stream.toByteArray();
    }
}
