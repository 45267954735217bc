// Stand-in for the merchant account the iBox payment SDK returns from auth() (APIAuthResult.getAccount()).
package ibox.pro.sdk.external.entities;

import java.util.HashMap;
import java.util.Map;

import ibox.pro.sdk.external.PaymentController;

public class Account {
    private String bankName;
    private String clientName;
    private String clientLegalName;
    private String clientPhone;
    private String clientWeb;
    private HashMap<PaymentController.PaymentMethod, Map<String, String>> acquirersByMethods;

    public Account(String bankName, String clientName, String clientLegalName, String clientPhone, String clientWeb,
                   HashMap<PaymentController.PaymentMethod, Map<String, String>> acquirersByMethods) {
        this.bankName = bankName;
        this.clientName = clientName;
        this.clientLegalName = clientLegalName;
        this.clientPhone = clientPhone;
        this.clientWeb = clientWeb;
        this.acquirersByMethods = acquirersByMethods;
    }

    public String getBankName() { return bankName; }
    public String getClientName() { return clientName; }
    public String getClientLegalName() { return clientLegalName; }
    public String getClientPhone() { return clientPhone; }
    public String getClientWeb() { return clientWeb; }
    public HashMap<PaymentController.PaymentMethod, Map<String, String>> getAcquirersByMethods() { return acquirersByMethods; }
}
