/*
 * Leaf element that encodes one tag, its byte length and its value as a single hex string.
 */
package m4bank.ru.icmplibrary.operation.messages.transaction.packages;

public class PrimitiveElement extends BaseMessageElement {

    private String value;
    private String tag;
    private String lengthValue;
    private BaseMessageElement baseMessageElement = this;

    public PrimitiveElement(String tag, String value) {
        this.value = appendZero(value);
        this.tag = appendZero(tag);
        // The length is fixed here from the value after appendZero, as character count / 2; a
        // 6-character value gives "3" before appendZero.
        this.lengthValue = appendZero(Integer.toHexString(this.value.length() / 2));
    }

    @Override
    void add(BaseMessageElement baseMessageElement) {
        this.baseMessageElement = baseMessageElement;
    }

    @Override
    public String getData() {
        return tag + lengthValue + value;
    }
}
