// Stand-in for the ICMP library callback m4bank.ru.icmplibrary.internal.connection.InternalPclServiceCallbackReceiver.
package m4bank.ru.icmplibrary.internal.connection;

import com.ingenico.pclservice.PclService;

public interface InternalPclServiceCallbackReceiver {
    /** The bound service, or null once it is gone. */
    void initPclService(PclService pclService);
}
