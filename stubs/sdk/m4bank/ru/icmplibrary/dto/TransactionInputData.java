// Stand-in for the ICMP library class m4bank.ru.icmplibrary.dto.TransactionInputData (input of a card operation;
// the vendor library is only partly in the tree).
package m4bank.ru.icmplibrary.dto;

import m4bank.ru.icmplibrary.operation.enums.transaction.IcmpOperationType;

public class TransactionInputData {
    private String amount;
    private String currencyCode;
    private IcmpOperationType icmpOperationType;
    private String operationNumber;
    private String merchandId;

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
    public IcmpOperationType getIcmpOperationType() { return icmpOperationType; }
    public void setIcmpOperationType(IcmpOperationType icmpOperationType) { this.icmpOperationType = icmpOperationType; }
    public String getOperationNumber() { return operationNumber; }
    public void setOperationNumber(String operationNumber) { this.operationNumber = operationNumber; }
    public String getMerchandId() { return merchandId; }
    public void setMerchandId(String merchandId) { this.merchandId = merchandId; }
}
