// Stand-in for the ICMP library enum m4bank.ru.icmplibrary.operation.enums.transaction.IcmpOperationType.
// The codes are this stand-in's own numbering (hex text), not taken from the terminal's protocol.
package m4bank.ru.icmplibrary.operation.enums.transaction;

public enum IcmpOperationType {
    PAYMENT("01"), REFUND("02"), REVERSAL("03"), REVERSAL_LAST("04"), RECONCILIATION("05"), ENTER_SERVICE_MENU("06");

    private final String code;

    IcmpOperationType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
