/*
 * A base fragment that shows a spinner wait dialog while a fiscal printer operation runs and hides
 * it when the print service reports an outcome. It registers itself as the FiscalPrintService
 * listener for its started lifetime. Progress callbacks are left empty, while success and error
 * callbacks dismiss the dialog; subclasses override any of them to add their own handling.
 */
package com.galnodex.datamobile.trade.common.elements;

import com.galnodex.datamobile.trade.common.elements.dialogs.DMNewWaitDialog;
import com.galnodex.datamobile.trade.common.exception.ExceptionModel;
import com.galnodex.datamobile.trade.common.helpers.DMEnums;
import com.galnodex.datamobile.trade.common.helpers.interfaces.OnFiscalPrintListener;
import com.galnodex.datamobile.trade.common.objects.ChequeData;
import com.galnodex.datamobile.trade.common.objects.KKMData;
import com.galnodex.datamobile.trade.common.objects.SlipData;
import com.galnodex.datamobile.trade.common.services.FiscalPrintService;

/**
 * Фрагмент, который обрабатывает взаимоотношется с фискальным принтером
 */
public class DMFiscalInteractionFragment extends DMBaseFragment implements OnFiscalPrintListener {
    /**
     * Holds the most recently shown dialog so it can be updated in place or dismissed; it stays
     * set after dismissal.
     */
    private DMNewWaitDialog waitDialog = null;

    protected void showWaitDialog(String message) {
        try {
            // When a dialog is already on screen only its message changes, so repeated calls
            // during one operation do not stack dialogs.
            if (waitDialog != null &&
                    waitDialog.getDialog() != null &&
                    waitDialog.getDialog().isShowing()) {
                waitDialog.updateDialogMessage(message);
            } else {
                if (waitDialog != null) {
                    // A dialog that exists but is no longer showing is dismissed before a new one
                    // replaces it.
                    waitDialog.dismiss();
                }
                waitDialog = DMNewWaitDialog.Companion.newInstanceSpinner(null, message, null);
                // Failures here, such as showing after the fragment's state was saved, are caught,
                // printed and logged rather than thrown to the caller.
                waitDialog.show(getFragmentManager(), "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ExceptionModel.Companion.logException(DMEnums.ExceptionSource.UNKNOWN, ex);
        }
    }

    protected void hideWaitDialog() {
        // Does nothing when no dialog has been created; the reference is kept after dismiss.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Callbacks reach this fragment only between onStart and onStop. onStop clears the
        // registration only while it is still this fragment's: the next screen may have started
        // and registered before this one stops.
        FiscalPrintService.Companion.setOnFiscalPrintListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (FiscalPrintService.Companion.getOnFiscalPrintListener() == this) {
            FiscalPrintService.Companion.setOnFiscalPrintListener(null);
        }
    }

    @Override
    public void onKKMGettingStatus() {
    }

    @Override
    public void onKKMConnecting() {
    }

    @Override
    public void onKKMConnected() {
        hideWaitDialog();
    }

    @Override
    public void onKKMDisconnected() {
    }

    @Override
    public void onKKMError(Exception ex) {
        // Errors hide the dialog without reporting the error; subclasses that need a message
        // override this.
        hideWaitDialog();
    }

    @Override
    public void onKKMCashIncoming() {
    }

    @Override
    public void onKKMCashIncomingSuccess() {
        hideWaitDialog();
    }

    @Override
    public void onKKMCashOutcoming() {
    }

    @Override
    public void onKKMCashOutcomingSuccess() {
        hideWaitDialog();
    }

    @Override
    public void onKKMChequePrinting() {
    }

    @Override
    public void onKKMChequeCopyPrinting() {}


    @Override
    public void onKKMSlipPrinting() {
    }

    @Override
    public void onKKMChequeCopyError(Exception ex, ChequeData chequeData) {
        hideWaitDialog();
    }

    @Override
    public void onKKMChequePrintingSuccess(ChequeData chequeData) {
        hideWaitDialog();
    }

    @Override
    public void onKKMSlipPrintingCancel(boolean isPrinted, SlipData slipData) {
        // Called whether or not the slip printed, and the dialog is hidden either way.
        hideWaitDialog();
    }

    @Override
    public void onKKMSessionOpenedSuccess() {
        hideWaitDialog();
    }

    @Override
    public void onKKMReportPrinteredSuccess() {
        hideWaitDialog();
    }

    @Override
    public void onKKMStatusWasGetSuccess(KKMData kkmData) {
        hideWaitDialog();
    }

    @Override
    public void onKKMStatusWasGetError(Exception ex) {
        hideWaitDialog();
    }
}
