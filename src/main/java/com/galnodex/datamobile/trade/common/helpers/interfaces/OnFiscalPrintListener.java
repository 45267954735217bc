/*
 * Callbacks for fiscal printer progress: connection, status query, session and report, cash in and
 * out, cheque and cheque copy, and slip printing. Most steps come as a started event followed by a
 * success or error event. Only onKKMChequeCopyPrinting has a default body, so an implementer must
 * provide every other method.
 */
package com.galnodex.datamobile.trade.common.helpers.interfaces;

import com.galnodex.datamobile.trade.common.objects.ChequeData;
import com.galnodex.datamobile.trade.common.objects.KKMData;
import com.galnodex.datamobile.trade.common.objects.SlipData;

/**
 * Состояние фискального принтера (ККМ): события, которые FiscalPrintService передаёт
 * текущему слушателю.
 */
public interface OnFiscalPrintListener {
    void onKKMConnecting();
    void onKKMConnected();
    void onKKMDisconnected();
    void onKKMError(Exception e);

    void onKKMGettingStatus();
    void onKKMStatusWasGetSuccess(KKMData data);
    void onKKMStatusWasGetError(Exception e);

    void onKKMSessionOpenedSuccess();
    void onKKMReportPrinteredSuccess();

    void onKKMCashIncoming();
    void onKKMCashIncomingSuccess();
    void onKKMCashOutcoming();
    void onKKMCashOutcomingSuccess();

    void onKKMChequePrinting();
    void onKKMChequePrintingSuccess(ChequeData chequeData);
    // Не каждому экрану нужна печать копии чека
    default void onKKMChequeCopyPrinting() {}
    /**
     * The cheque data arrives together with the exception, so the handler still knows which cheque
     * the failed copy belonged to.
     */
    void onKKMChequeCopyError(Exception e, ChequeData chequeData);

    void onKKMSlipPrinting();
    /**
     * A single callback covers both outcomes: the boolean gives the result, alongside the slip
     * data.
     */
    void onKKMSlipPrintingCancel(boolean isSuccess, SlipData slipData);
}
