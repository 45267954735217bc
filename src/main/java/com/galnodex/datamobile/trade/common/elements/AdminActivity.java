/*
 * Switches the shared trade mode to ADMIN each time an activity built on this resumes, and ignores
 * GPS provider changes.
 */
package com.galnodex.datamobile.trade.common.elements;

import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;

/**
 * Base activity for all Admin Activitys.
 */
public class AdminActivity extends DMBaseFragmentActivity {

    @Override
    public void onResume() {
        super.onResume();
        Core.Companion.setCurrentMode(DMEnums.TradeMode.ADMIN);
    }

    @Override
    public void onGPSProviderEnabled() {

    }

    @Override
    public void onGPSProviderDisabled() {

    }
}
