// Stand-in for the Mindeo/Hyatta device manager com.hyatta.hdms.HDMSManager (vendor SDK, not served).
package com.hyatta.hdms;

import com.hyatta.hdms.scanner.ScanManager;

public class HDMSManager {

    public enum MODULE_TYPE { SCANNER }

    private static final HDMSManager INSTANCE = new HDMSManager();

    private ScanManager scanManager;

    public static HDMSManager getInstance() {
        return INSTANCE;
    }

    public synchronized Object getModuleManager(MODULE_TYPE type) {
        if (type == MODULE_TYPE.SCANNER) {
            if (scanManager == null) scanManager = new ScanManager();
            return scanManager;
        }
        return null;
    }
}
