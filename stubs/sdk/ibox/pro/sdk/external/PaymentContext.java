// Stand-in for the iBox payment SDK class ibox.pro.sdk.external.PaymentContext (what a payment is for).
package ibox.pro.sdk.external;

public class PaymentContext {
    private PaymentController.PaymentMethod method;
    private double amount;
    private String description;
    private PaymentController.Currency currency;
    private String acquirerCode;

    public PaymentController.PaymentMethod getMethod() { return method; }
    public void setMethod(PaymentController.PaymentMethod method) { this.method = method; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public PaymentController.Currency getCurrency() { return currency; }
    public void setCurrency(PaymentController.Currency currency) { this.currency = currency; }
    public String getAcquirerCode() { return acquirerCode; }
    public void setAcquirerCode(String acquirerCode) { this.acquirerCode = acquirerCode; }
}
