// Stand-in for the iBox payment SDK class ibox.pro.sdk.external.entities.TransactionItem (one transaction).
package ibox.pro.sdk.external.entities;

import java.util.Date;

import ibox.pro.sdk.external.PaymentController;

public class TransactionItem {
    private String id;
    private double amount;
    private Card card;
    private String cardholderName;
    private Date date;
    private PaymentController.PaymentInputType inputType;
    private String invoice;
    private String operation;
    private String terminalName;

    public TransactionItem(String id, double amount, Card card, String cardholderName, Date date,
                           PaymentController.PaymentInputType inputType, String invoice, String operation, String terminalName) {
        this.id = id;
        this.amount = amount;
        this.card = card;
        this.cardholderName = cardholderName;
        this.date = date;
        this.inputType = inputType;
        this.invoice = invoice;
        this.operation = operation;
        this.terminalName = terminalName;
    }

    public String getID() { return id; }
    public double getAmount() { return amount; }
    public Card getCard() { return card; }
    public String getCardholderName() { return cardholderName; }
    public Date getDate() { return date; }
    public PaymentController.PaymentInputType getInputType() { return inputType; }
    public String getInvoice() { return invoice; }
    public String getOperation() { return operation; }
    public String getTerminalName() { return terminalName; }
}
