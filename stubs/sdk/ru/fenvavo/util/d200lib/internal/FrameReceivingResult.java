// Stand-in for the D200 library class ru.fenvavo.util.d200lib.internal.FrameReceivingResult.
package ru.fenvavo.util.d200lib.internal;

public class FrameReceivingResult {
    private final byte dataToSendBack;
    private final byte[] dataToProcess;
    private final boolean lastFrameInMessage;

    public FrameReceivingResult(byte dataToSendBack, byte[] dataToProcess, boolean lastFrameInMessage) {
        this.dataToSendBack = dataToSendBack;
        this.dataToProcess = dataToProcess;
        this.lastFrameInMessage = lastFrameInMessage;
    }

    public byte getDataToSendBack() { return dataToSendBack; }
    public byte[] getDataToProcess() { return dataToProcess; }
    public boolean isLastFrameInMessage() { return lastFrameInMessage; }
}
