// Stand-in for the ICMP library enum m4bank.ru.icmplibrary.operation.enums.transaction.IcmpTransactionTag.
// The tags are this stand-in's own numbering (hex text), not taken from the terminal's protocol.
package m4bank.ru.icmplibrary.operation.enums.transaction;

public enum IcmpTransactionTag {
    REQUEST("a0"), REQUEST_TYPE("01"), REQUEST_MERCHANT_ID("02"), REFERENCE_TRANSACTION("03");

    private final String codeTag;

    IcmpTransactionTag(String codeTag) {
        this.codeTag = codeTag;
    }

    public String getCodeTag() {
        return codeTag;
    }
}
