/*
 * Composite element that concatenates the encoded text of its children and prefixes it with its
 * own tag and byte length.
 */
package m4bank.ru.icmplibrary.operation.messages.transaction.packages;

import java.util.ArrayList;
import java.util.List;

public class PackageElement extends BaseMessageElement {

    private List<BaseMessageElement> arrayPackageElement;
    private String tag;
    private String lengthValue;

    public PackageElement() {
        this.arrayPackageElement = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, so elements added to that list later still appear in
     * getData.
     */
    public PackageElement(List<BaseMessageElement> data, String tag) {
        this.arrayPackageElement = data;
        this.tag = appendZero(tag);
    }

    @Override
    void add(BaseMessageElement baseMessageElement) {
        arrayPackageElement.add(baseMessageElement);
    }

    /**
     * Length is counted in bytes at two hex characters each: children totalling 10 characters give
     * 10 / 2 = 5, written as Integer.toHexString(5) = "5" before appendZero. An empty or null
     * child list returns "" with no tag or length.
     */
    @Override
    public String getData() {
        String data = "";
        if (arrayPackageElement != null && !arrayPackageElement.isEmpty()) {

            for (BaseMessageElement baseMessageElement : arrayPackageElement) {
                data += baseMessageElement.getData();
            }

            if (data != null && !data.isEmpty()) {
                lengthValue = appendZero(Integer.toHexString(data.length() / 2));
                data = tag + lengthValue + data;
            }
        }
        return data;
    }
}
