/*
 * Success and error callbacks for enabling and disabling a demo database, with errors passed as
 * strings.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

public interface OnDemoDBSetterListener {
    void onDemoDBEnabledSuccess();
    void onDemoDBEnabledError(String error);
    void onDemoDBDisabledSuccess();
    void onDemoDBDisabledError(String error);
}
