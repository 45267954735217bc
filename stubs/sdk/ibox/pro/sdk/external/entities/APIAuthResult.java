// Stand-in for the iBox payment SDK class ibox.pro.sdk.external.entities.APIAuthResult (answer to auth()).
package ibox.pro.sdk.external.entities;

public class APIAuthResult extends APIResult {
    private final Account account;

    public APIAuthResult(boolean valid, String errorMessage, Account account) {
        super(valid, errorMessage);
        this.account = account;
    }

    public Account getAccount() { return account; }
}
