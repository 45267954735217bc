/*
 * Reads the D200 stream one byte at a time. Text between STX and ETX is collected as a Base64
 * frame, decoded and given to a D200FrameReceiver; the control symbol it returns is written back,
 * and any payload goes to the message handler with a last-frame flag. NAK bytes skip framing and
 * go straight to the handler. The write methods send bytes on the same stream.
 */
package ru.fenvavo.util.d200lib;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.fenvavo.util.d200lib.enums.D200SpecialSymbol;
import ru.fenvavo.util.d200lib.internal.D200FrameReceiver;
import ru.fenvavo.util.d200lib.internal.D200MessageHandler;
import ru.fenvavo.util.d200lib.internal.FrameReceivingResult;
import ru.fenvavo.util.d200lib.internal.impl.D200FrameReceiverImpl;

public class WorkingThread extends Thread {

	private final InputStream in;
	private final OutputStream out;
	private final D200MessageHandler messageHandler;
	private final D200FrameReceiver frameReceiver;

	public WorkingThread(InputStream in, OutputStream out, D200MessageHandler messageHandler) {
		frameReceiver = new D200FrameReceiverImpl();
		this.in = in;
		this.out = out;
		this.messageHandler = messageHandler;
	}

	@Override
	public void run() {
		// True between STX and ETX; bytes outside that range are dropped.
		boolean setReceivingMarkOn = false;
		StringBuilder builder = new StringBuilder();
		// Ends on interrupt, at end of stream, or on an IOException, such as when closeConnection()
		// closes the stream during a blocking read.
		while (!isInterrupted()) {
			try {
				int read = in.read();
				if (read == -1) {
					break;
				}
				byte b = (byte) read;
				// The cast is signed, so a read of 255 becomes -1 and that byte is ignored.
				if (-1 != b) {
					// An ETX with no STX before it falls through every branch and is dropped, as
					// are ACK, BEL and the new-protocol mark.
					if (b == D200SpecialSymbol.NAK.getCode()) {
						messageHandler.handle(b);
					} else if (b == D200SpecialSymbol.STX.getCode()) {
						setReceivingMarkOn = true;
					} else if (b == D200SpecialSymbol.ETX.getCode() && setReceivingMarkOn) {
						onDataReceived(builder.toString());
						builder = new StringBuilder();
						setReceivingMarkOn = false;
					} else if (b == D200SpecialSymbol.ACK.getCode()
							|| b == D200SpecialSymbol.BEL.getCode()
							|| b == D200SpecialSymbol.NEW_PROTOCOL_MARK.getCode()) {
						// control symbols are not part of the frame data
					} else if (setReceivingMarkOn) {
						// Frame content is Base64 text, which is ASCII, so each byte is taken as
						// one character.
						builder.append((char) b);
					}
				}
			} catch (IOException e) {
				break;
			}
		}
	}

	private void onDataReceived(String message) {
		byte[] rawData = Base64.decode(message, Base64.DEFAULT);
		FrameReceivingResult result = frameReceiver.receiveFrame(rawData);
		Log.i("D200", "Send control symbol - " + D200SpecialSymbol.getByCode(result.getDataToSendBack()).name());
		// The control symbol is written before the payload is handled, so the reply goes out
		// before the handler runs.
		write(result.getDataToSendBack());
		// When the receiver returns nothing to process, only the reply is sent.
		if (result.getDataToProcess() != null) {
			messageHandler.handle(result.getDataToProcess(), result.isLastFrameInMessage());
		}
	}

	public void write(byte[] data) {
		// Write errors are only printed; callers are not told.
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void write(byte data) {
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closeConnection() {
		// Each stream is closed on its own, so a failure closing the input still closes the
		// output.
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

}
