// Stand-in for the ICMP library base class m4bank.ru.icmplibrary.operation.messages.transaction.packages.BaseMessageElement
// (one tag-length-value element of a request, as hex text).
package m4bank.ru.icmplibrary.operation.messages.transaction.packages;

public abstract class BaseMessageElement {
    abstract void add(BaseMessageElement baseMessageElement);

    public abstract String getData();

    /** Hex text padded with a leading zero to whole bytes: "a" becomes "0a". */
    protected String appendZero(String hex) {
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }
}
