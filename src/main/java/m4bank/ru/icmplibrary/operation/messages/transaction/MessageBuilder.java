/*
 * Builds the byte payload of a terminal request for a chosen operation type. getMessageData puts a
 * request-type element first. Depending on the type, it then adds a reference-transaction element
 * and a merchant-id element, both taken from the TransactionInputData given at construction. It
 * wraps them all in one REQUEST package element and turns the package's hex text into bytes. The
 * add helpers append to the list they receive and return it, so the order of their calls fixes the
 * order of the fields in the message. Between calls the builder keeps only the input data and the
 * parser.
 */
package m4bank.ru.icmplibrary.operation.messages.transaction;

import java.util.ArrayList;
import java.util.List;

import m4bank.ru.icmplibrary.dto.TransactionInputData;
import m4bank.ru.icmplibrary.operation.ParserMessageByte;
import m4bank.ru.icmplibrary.operation.emv.tlv.HexUtil;
import m4bank.ru.icmplibrary.operation.enums.transaction.IcmpOperationType;
import m4bank.ru.icmplibrary.operation.enums.transaction.IcmpTransactionTag;
import m4bank.ru.icmplibrary.operation.messages.transaction.packages.BaseMessageElement;
import m4bank.ru.icmplibrary.operation.messages.transaction.packages.PackageElement;
import m4bank.ru.icmplibrary.operation.messages.transaction.packages.PrimitiveElement;

public class MessageBuilder {
    private ParserMessageByte parserMessageByte = new ParserMessageByte();

    /**
     * May be null; the add helpers then add nothing, so refund and reversal messages carry only
     * the request type.
     */
    private TransactionInputData transactionInputData;

    public MessageBuilder(TransactionInputData transactionInputData) {
        this.transactionInputData = transactionInputData;
    }

    /**
     * Returns null when the type is null or has no case below, since messageHex is then never set;
     * otherwise it returns the bytes of the whole REQUEST package.
     */
    public byte[] getMessageData(IcmpOperationType icmpOperationType) {
        byte[] data = null;
        String messageHex = null;

        if (icmpOperationType != null) {

            switch (icmpOperationType) {
                case PAYMENT: {
                    List<BaseMessageElement> baseMessageElements = new ArrayList<>();
                    // The request type always goes first; a payment then gets only the merchant id
                    // and no reference to an earlier transaction.
                    baseMessageElements.add(new PrimitiveElement(IcmpTransactionTag.REQUEST_TYPE.getCodeTag(), IcmpOperationType.PAYMENT.getCode()));
                    baseMessageElements = addMerchantId(baseMessageElements);
                    PackageElement packageElement = new PackageElement(baseMessageElements, IcmpTransactionTag.REQUEST.getCodeTag());
                    messageHex = packageElement.getData();
                    break;
                }
                case REFUND: {
                    List<BaseMessageElement> baseMessageElements = new ArrayList<>();
                    baseMessageElements.add(new PrimitiveElement(IcmpTransactionTag.REQUEST_TYPE.getCodeTag(), IcmpOperationType.REFUND.getCode()));
                    // Refund and reversal name the earlier transaction before the merchant id;
                    // swapping these two calls swaps the two fields in the output.
                    baseMessageElements = addTransactionNumber(baseMessageElements);
                    baseMessageElements = addMerchantId(baseMessageElements);
                    PackageElement packageElement = new PackageElement(baseMessageElements, IcmpTransactionTag.REQUEST.getCodeTag());
                    messageHex = packageElement.getData();
                    break;
                }
                case REVERSAL: {
                    List<BaseMessageElement> baseMessageElements = new ArrayList<>();
                    baseMessageElements.add(new PrimitiveElement(IcmpTransactionTag.REQUEST_TYPE.getCodeTag(), IcmpOperationType.REVERSAL.getCode()));
                    baseMessageElements = addTransactionNumber(baseMessageElements);
                    baseMessageElements = addMerchantId(baseMessageElements);
                    PackageElement packageElement = new PackageElement(baseMessageElements, IcmpTransactionTag.REQUEST.getCodeTag());
                    messageHex = packageElement.getData();
                    break;
                }
                // Reversal of the last operation, reconciliation and the service menu send nothing
                // but the request type, so they ignore the input data entirely.
                case REVERSAL_LAST: {
                    List<BaseMessageElement> baseMessageElements = new ArrayList<>();
                    baseMessageElements.add(new PrimitiveElement(IcmpTransactionTag.REQUEST_TYPE.getCodeTag(), IcmpOperationType.REVERSAL_LAST.getCode()));
                    PackageElement packageElement = new PackageElement(baseMessageElements, IcmpTransactionTag.REQUEST.getCodeTag());
                    messageHex = packageElement.getData();
                    break;
                }
                case RECONCILIATION: {
                    List<BaseMessageElement> baseMessageElements = new ArrayList<>();
                    baseMessageElements.add(new PrimitiveElement(IcmpTransactionTag.REQUEST_TYPE.getCodeTag(), IcmpOperationType.RECONCILIATION.getCode()));
                    PackageElement packageElement = new PackageElement(baseMessageElements, IcmpTransactionTag.REQUEST.getCodeTag());
                    messageHex = packageElement.getData();
                    break;
                }
                case ENTER_SERVICE_MENU: {
                    List<BaseMessageElement> baseMessageElements = new ArrayList<>();
                    baseMessageElements.add(new PrimitiveElement(IcmpTransactionTag.REQUEST_TYPE.getCodeTag(), IcmpOperationType.ENTER_SERVICE_MENU.getCode()));
                    PackageElement packageElement = new PackageElement(baseMessageElements, IcmpTransactionTag.REQUEST.getCodeTag());
                    messageHex = packageElement.getData();
                    break;
                }
            }
        }
        // Leaves data null when no package text was built, so callers get null rather than an
        // empty array.
        if (messageHex != null && !messageHex.isEmpty()) {
            data = parserMessageByte.convertHexStringToByteArray(messageHex);
        }

        return data;
    }

    /**
     * Adds the merchant id as its string bytes in the platform default charset, in HexUtil's hex
     * form, under REQUEST_MERCHANT_ID; when the input data or its id is null the list comes back
     * unchanged.
     */
    private List<BaseMessageElement> addMerchantId(List<BaseMessageElement> baseMessageElements) {

        if (transactionInputData != null && transactionInputData.getMerchandId() != null) {
            String merchantIdHex = HexUtil.toHexString(transactionInputData.getMerchandId().getBytes());
            PrimitiveElement primitiveMerchantId = new PrimitiveElement(IcmpTransactionTag.REQUEST_MERCHANT_ID.getCodeTag(), merchantIdHex);
            baseMessageElements.add(primitiveMerchantId);
        }
        return baseMessageElements;
    }

    /**
     * Same pattern as addMerchantId, but the operation number goes under REFERENCE_TRANSACTION; a
     * null number leaves the message without any reference tag.
     */
    private List<BaseMessageElement> addTransactionNumber(List<BaseMessageElement> baseMessageElements) {

        if (transactionInputData != null && transactionInputData.getOperationNumber() != null) {
            String operationNumberHex = HexUtil.toHexString(transactionInputData.getOperationNumber().getBytes());
            PrimitiveElement primitiveOperationNumber = new PrimitiveElement(IcmpTransactionTag.REFERENCE_TRANSACTION.getCodeTag(), operationNumberHex);
            baseMessageElements.add(primitiveOperationNumber);
        }
        return baseMessageElements;
    }
}
