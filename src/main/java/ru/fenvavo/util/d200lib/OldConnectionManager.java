/*
 * Manages the Bluetooth link to a D200 device. connect starts a thread that, under connectionLock,
 * opens an insecure RFCOMM socket on channel 1 through reflection, starts a WorkingThread on the
 * socket's streams and reports the outcome to the external receiver. disconnect interrupts a
 * connect still in progress and closes the socket on a separate thread. The volatile fields are
 * shared between the caller and these threads.
 */
package ru.fenvavo.util.d200lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class OldConnectionManager implements ConnectionManager {

	/**
	 * Exceptions carrying exactly this message are reported as an interrupted connect instead of a
	 * connection error.
	 */
	private static final String CONNECTION_INTERRUPTION_EXCEPTION_MESSAGE = "Operation Cancelled";
	
	/**
	 * Serialises connect threads: a second thread waits here and then does nothing if the first
	 * one connected.
	 */
	private final Object connectionLock = new Object();
	private final Object connectionThreadInterruptionLock = new Object();
	private final ExternalD200CallbackReceiver externalD200CallbackReceiver;
	private final D200Controller controller;

	private volatile boolean connected;
	private volatile Thread workingThread;
	private volatile BluetoothSocket btSocket;
	private volatile Thread connectionThread;

	public OldConnectionManager(D200Controller controller,
								ExternalD200CallbackReceiver externalD200CallbackReceiver) {
		this.externalD200CallbackReceiver = externalD200CallbackReceiver;
		this.controller = controller;
	}

	@Override
	public void connect(final BluetoothDevice device) {

		connectionThread = new Thread() {
			@Override
			public void run() {

				synchronized (connectionLock) {

					if (!connected) {
						BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
						// Discovery is cancelled before connecting, as the Android Bluetooth
						// guidance advises, since a running discovery slows connection attempts.
						adapter.cancelDiscovery();

						try {
							// disconnect() interrupts this thread to abort a pending connection
							if (!isInterrupted()) {
								Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});
								btSocket = (BluetoothSocket) m.invoke(device, 1);
								btSocket.connect();
							}
							// Checked again after the blocking connect: a disconnect during
							// connect closes the socket and reports an interruption instead of a
							// connection.
							if (!isInterrupted()) {
								connected = true;
								InputStream inputStream = btSocket.getInputStream();
								OutputStream outputStream = btSocket.getOutputStream();
								workingThread = new WorkingThread(inputStream, outputStream, controller.getMessageHandler());
								workingThread.start();
								externalD200CallbackReceiver.onConnected();
							} else {
								closeSocketQuietly();
								externalD200CallbackReceiver.onConnectionProcessInterrupted();
							}
						} catch (Exception e) {
							closeSocketQuietly();
							if (!CONNECTION_INTERRUPTION_EXCEPTION_MESSAGE.equals(e.getMessage())) {
								e.printStackTrace();
								externalD200CallbackReceiver.onConnectionError(e.getMessage());
							} else {
								externalD200CallbackReceiver.onConnectionProcessInterrupted();
							}
						} finally {
							// Clearing the field lets a later disconnect treat the link as
							// established and report onDisconnected.
							connectionThread = null;
						}

					}

				}
			}
		};
		connectionThread.start();

	}

	@Override
	public void disconnect() {
		// When a connect is still pending, the connect thread reports the interruption itself, so
		// onDisconnected is skipped.
		boolean abortConnection = false;
		if (connectionThread != null) {
			connectionThread.interrupt();
			abortConnection = true;
		}
		if (btSocket != null) {
			final boolean finalAbortConnection = abortConnection;
			// The close runs on its own thread, so disconnect returns at once.
			Thread disconnectThread = new Thread() {
				@Override
				public void run() {
						try {
							// Closing a BluetoothSocket makes a blocked read on its stream throw
							// IOException, which ends the WorkingThread loop.
							btSocket.close();
							btSocket = null;
							connected = false;
							if (!finalAbortConnection) {
								externalD200CallbackReceiver.onDisconnected();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			};
			disconnectThread.start();
		}
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	private void closeSocketQuietly() {
		// Reading the field once into a local keeps a concurrent disconnect that sets it to null
		// from causing a NullPointerException between the check and the close.
		BluetoothSocket socket = btSocket;
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
