// Stand-in for the ICMP library class m4bank.ru.icmplibrary.operation.strategy.GetTerminalInfoTask: asks the service for
// the terminal's state; a terminal that does not answer is reported as an error.
package m4bank.ru.icmplibrary.operation.strategy;

public class GetTerminalInfoTask extends CommandTask {
    @Override
    protected boolean handle() {
        byte[] status = new byte[1];
        return pclService != null && pclService.serverStatus(status);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!result && internalIcmpOperationCallbackReceiver != null) {
            internalIcmpOperationCallbackReceiver.onTransactionError();
        }
    }
}
