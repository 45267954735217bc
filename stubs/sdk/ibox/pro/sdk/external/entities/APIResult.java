// Stand-in for the iBox payment SDK class ibox.pro.sdk.external.entities.APIResult (answer of the acquirer's server).
package ibox.pro.sdk.external.entities;

public class APIResult {
    private final boolean valid;
    private final String errorMessage;

    public APIResult(boolean valid, String errorMessage) {
        this.valid = valid;
        this.errorMessage = errorMessage;
    }

    public boolean isValid() { return valid; }
    public String getErrorMessage() { return errorMessage; }
}
