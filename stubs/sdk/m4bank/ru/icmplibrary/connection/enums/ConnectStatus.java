// Stand-in for the ICMP library enum m4bank.ru.icmplibrary.connection.enums.ConnectStatus (values of the service's "state" broadcast).
package m4bank.ru.icmplibrary.connection.enums;

public enum ConnectStatus {
    CONNECTED, DISCONNECTED
}
