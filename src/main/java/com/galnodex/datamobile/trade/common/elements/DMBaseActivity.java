/*
 * Base for user-facing activities. Each resume switches the shared trade mode to USER.
 * showWaitProgressDialog remembers a wait dialog and routes its positive button through this
 * activity.
 */
package com.galnodex.datamobile.trade.common.elements;

import android.content.DialogInterface;

import com.galnodex.datamobile.trade.common.Core;
import com.galnodex.datamobile.trade.common.elements.dialogs.DMWaitDialog;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;

public class DMBaseActivity extends DMBaseFragmentActivity {
    private DMWaitDialog mDialog;
    private String mDialogTag;
    private DialogInterface.OnClickListener mDialogListener;
    private boolean mShowWaitProgressDialog = false;

    @Override
    public void onResume() {
        super.onResume();
        Core.Companion.setCurrentMode(DMEnums.TradeMode.USER);
    }

    public void showWaitProgressDialog(DMWaitDialog dialog, String tag) {
        mShowWaitProgressDialog = true;
        mDialog = dialog;
        // The listener reads mDialogListener at click time, so a listener assigned after this call
        // still receives the click; while the field is null the click is dropped.
        dialog.setOnPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mDialogListener != null) {
                    mDialogListener.onClick(dialog, which);
                }
            }
        });
    }

}
