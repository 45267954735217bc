// Stand-in for the ICMP library class m4bank.ru.icmplibrary.dto.TransactionResultData (result of a card operation).
package m4bank.ru.icmplibrary.dto;

public class TransactionResultData {
    private final byte[] answer;
    private final boolean signatureRequested;
    private final String receipt;

    private TransactionResultData(Builder builder) {
        this.answer = builder.answer;
        this.signatureRequested = builder.signatureRequested;
        this.receipt = builder.receipt;
    }

    public byte[] getAnswer() { return answer; }
    public boolean isSignatureRequested() { return signatureRequested; }
    public String getReceipt() { return receipt; }

    public static class Builder {
        private byte[] answer;
        private boolean signatureRequested;
        private String receipt;

        public Builder answer(byte[] answer) { this.answer = answer; return this; }
        public Builder signatureRequested(boolean signatureRequested) { this.signatureRequested = signatureRequested; return this; }
        public Builder receipt(String receipt) { this.receipt = receipt; return this; }
        public TransactionResultData build() { return new TransactionResultData(this); }
    }
}
