// Stand-in for the ICMP library callback m4bank.ru.icmplibrary.internal.connection.InternalIcmpConnectionCallbackReceiver.
package m4bank.ru.icmplibrary.internal.connection;

import java.util.List;

public interface InternalIcmpConnectionCallbackReceiver {
    void onConnected();

    void onDisconnected();

    void onDeviceList(List<String> devices);
}
