// Stand-in for the iBox payment SDK callback interface ibox.pro.sdk.external.PaymentControllerListener.
package ibox.pro.sdk.external;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public interface PaymentControllerListener {
    void onTransactionStarted(String transactionId);

    void onFinished(PaymentResultContext result);

    void onError(PaymentController.PaymentError error, String message, int extErrorCode);

    void onReaderEvent(PaymentController.ReaderEvent event, Map<String, String> params);

    int onSelectApplication(List<String> apps);

    boolean onConfirmSchedule(List<Map.Entry<Date, Double>> steps, double totalAmount);

    boolean onCancellationTimeout();

    boolean onScheduleCreationFailed(PaymentController.PaymentError error, String message, int extErrorCode);

    void onBatteryState(double percent);

    void onAutoConfigUpdate(double percent);

    void onAutoConfigFinished(boolean success, String config, boolean isDefault);

    void onSwitchedToCNP();

    void onPinRequest();

    void onPinEntered();

    void onReadMifareCard(Hashtable<String, String> data);

    void onWriteMifareCard(boolean success);

    void onVerifyMifareCard(boolean success);

    void onFinishMifareCard(boolean success);

    void onOperateMifareCard(Hashtable<String, String> data);

    void onSearchMifareCard(Hashtable<String, String> data);

    void onTransferMifareData(String data);

    void onReturnPowerOnNFCResult(boolean success);

    void onReturnPowerOffNFCResult(boolean success);

    void onReturnNFCApduResult(boolean success, String result, int answerSize);

    /** Only some listeners choose the input type; the others take the first allowed one. */
    default PaymentController.PaymentInputType onSelectInputType(List<PaymentController.PaymentInputType> allowedInputTypes) {
        return allowedInputTypes == null || allowedInputTypes.isEmpty() ? null : allowedInputTypes.get(0);
    }
}
