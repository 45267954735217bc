// Stand-in for the iBox payment SDK exception ibox.pro.sdk.external.PaymentException.
package ibox.pro.sdk.external;

public class PaymentException extends RuntimeException {
    public PaymentException(String message) {
        super(message);
    }
}
