// Stand-in for the D200 library interface ru.fenvavo.util.d200lib.internal.D200FrameReceiver.
package ru.fenvavo.util.d200lib.internal;

public interface D200FrameReceiver {
    FrameReceivingResult receiveFrame(byte[] rawData);
}
