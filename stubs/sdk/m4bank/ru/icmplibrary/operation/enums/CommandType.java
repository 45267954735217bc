// Stand-in for the ICMP library enum m4bank.ru.icmplibrary.operation.enums.CommandType.
package m4bank.ru.icmplibrary.operation.enums;

public enum CommandType {
    GET_INFO, TRANSACTION
}
