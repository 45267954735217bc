// Stand-in for the ICMP library base class m4bank.ru.icmplibrary.operation.strategy.CommandTask:
// runs handle() off the main thread and gets its result in onPostExecute.
package m4bank.ru.icmplibrary.operation.strategy;

import android.os.AsyncTask;

import com.ingenico.pclservice.PclService;

import m4bank.ru.icmplibrary.dto.TransactionInputData;
import m4bank.ru.icmplibrary.internal.operation.InternalIcmpOperationCallbackReceiver;
import m4bank.ru.icmplibrary.service.PclServiceReceiptCallbacks;

public abstract class CommandTask extends AsyncTask<Void, Void, Boolean> {
    protected PclService pclService;
    protected TransactionInputData transactionInputData;
    protected PclServiceReceiptCallbacks pclServiceReceiptCallbacks;
    protected InternalIcmpOperationCallbackReceiver internalIcmpOperationCallbackReceiver;

    public void setInternalIcmpOperationCallbackReceiver(InternalIcmpOperationCallbackReceiver receiver) {
        this.internalIcmpOperationCallbackReceiver = receiver;
    }

    public void setPclService(PclService pclService) {
        this.pclService = pclService;
    }

    public void setTransactionInputData(TransactionInputData transactionInputData) {
        this.transactionInputData = transactionInputData;
    }

    public void setPclServiceReceiptCallbacks(PclServiceReceiptCallbacks pclServiceReceiptCallbacks) {
        this.pclServiceReceiptCallbacks = pclServiceReceiptCallbacks;
    }

    protected abstract boolean handle();

    @Override
    protected Boolean doInBackground(Void... voids) {
        return handle();
    }
}
