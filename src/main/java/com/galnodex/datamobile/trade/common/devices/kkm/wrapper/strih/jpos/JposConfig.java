/*
 * Keeps JavaPOS fiscal printer settings for each logical device name and rewrites jpos.xml in the
 * app's files folder from all of them. Each configure call stores its parameters in the shared
 * static map, then rebuilds the whole file from every stored entry. The file gets one JposEntry
 * per distinct logical name, with category FiscalPrinter and each parameter as a String prop. The
 * method is synchronized, so concurrent calls cannot interleave the map update with the file
 * write.
 */
package com.galnodex.datamobile.trade.common.devices.kkm.wrapper.strih.jpos;

import android.content.Context;

import com.galnodex.datamobile.trade.common.devices.kkm.wrapper.strih.utils.SysUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Настройка JavaPOS: записывает в jpos.xml (папка файлов приложения) устройство с логическим
 * именем и его параметрами (порт, протокол, таймауты).
 */
public class JposConfig {

    public static final String FILE_NAME = "jpos.xml";

    /**
     * Shared by every call and kept for the life of the process; nothing in this class removes
     * entries. HashMap order is unspecified, so the order of entries in the file is not fixed.
     */
    private static final Map<String, Map<String, String>> entries = new HashMap<>();

    public static synchronized void configure(String logicalName, Context context, Map<String, String> parameters) throws Exception {
        // A repeated logical name replaces its earlier parameters. The caller's map is copied, so
        // changing it afterwards does not alter the stored entry.
        entries.put(logicalName, new HashMap<>(parameters));

        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<JposEntries>\n");
        for (Map.Entry<String, Map<String, String>> entry : entries.entrySet()) {
            xml.append("  <JposEntry logicalName=\"").append(escape(entry.getKey())).append("\">\n");
            xml.append("    <jpos category=\"FiscalPrinter\"/>\n");
            for (Map.Entry<String, String> prop : entry.getValue().entrySet()) {
                xml.append("    <prop name=\"").append(escape(prop.getKey()))
                        .append("\" type=\"String\" value=\"").append(escape(prop.getValue())).append("\"/>\n");
            }
            xml.append("  </JposEntry>\n");
        }
        xml.append("</JposEntries>\n");

        File file = new File(SysUtils.getFilesPath(), FILE_NAME);
        // The file is overwritten each time and written as UTF-8 to match the declaration. A write
        // failure propagates after the map has already been updated.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(xml.toString());
        }
    }

    private static String escape(String value) {
        if (value == null) return "";
        // Ampersand is replaced first so the later entities are not escaped again. For example,
        // a&"b becomes a&amp;&quot;b.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
