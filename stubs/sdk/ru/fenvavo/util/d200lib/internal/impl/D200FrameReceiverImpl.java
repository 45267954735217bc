// Stand-in for the D200 library class ru.fenvavo.util.d200lib.internal.impl.D200FrameReceiverImpl.
// Each decoded frame is a whole message here: it is acknowledged (ACK) and handed on; an empty frame gets NAK.
package ru.fenvavo.util.d200lib.internal.impl;

import ru.fenvavo.util.d200lib.enums.D200SpecialSymbol;
import ru.fenvavo.util.d200lib.internal.D200FrameReceiver;
import ru.fenvavo.util.d200lib.internal.FrameReceivingResult;

public class D200FrameReceiverImpl implements D200FrameReceiver {
    @Override
    public FrameReceivingResult receiveFrame(byte[] rawData) {
        if (rawData == null || rawData.length == 0) {
            return new FrameReceivingResult(D200SpecialSymbol.NAK.getCode(), null, false);
        }
        return new FrameReceivingResult(D200SpecialSymbol.ACK.getCode(), rawData, true);
    }
}
