/*
 * Creates card readers and tracks their connection state. It acts as each reader's connection
 * handler and forwards events to a ConnectionReader listener. activateReader(ReaderType) builds a
 * reader through SelectCardReaderManager; the reader then calls back onReaderConnected,
 * onReaderDisconnected or onReaderError, which update connectedDevice, register or unregister a
 * Bluetooth receiver and notify the listener. setConnectionReader must be called before any
 * callback arrives, because callbacks use the listener without a null check.
 */
package ru.fenvavo.connectionreaders.activate;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.List;

import ru.fenvavo.cardreaderlib.manager.CardReader;
import ru.fenvavo.cardreaderlib.manager.methods.output.CardReaderConnectionHandler;
import ru.fenvavo.connectionreaders.activate.enums.ReaderType;
import ru.fenvavo.connectionreaders.activate.handler.ConnectionReader;

public class ManagerStateReader implements CardReaderConnectionHandler {

	private Context context;
	private ConnectionReader connectionReader;
	private ReaderType readerType;

	/**
	 * Registered only in onReaderConnected, with a filter for ACL_DISCONNECTED; when the link
	 * drops it calls stopReader, so the reader is disconnected and no replacement is started.
	 */
	private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Log.d("123", "Device " + device.getName() + ", received " + action + " event.");
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED) ||
					action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				stopReader();
			}
		}
	};
	private CardReader cardReader = null;
	private boolean connectedDevice = false;
	/**
	 * Read by launchNewReader when a disconnect callback arrives: true means connect the reader
	 * created in the meantime, false means drop the reader and tell the listener.
	 */
	private boolean startNewReader = false;

	public ManagerStateReader(Context context, ConnectionReader connectionReader) {
		this(context);
		setConnectionReader(connectionReader);
	}

	public ManagerStateReader(Context context) {
		this.context = context;
	}

	public void setConnectionReader(ConnectionReader connectionReader) {
		this.connectionReader = connectionReader;
	}

	/**
	 * Adopts a reader built elsewhere; a device is selected only if that reader is not yet
	 * connected, and connect is not called here.
	 */
	public CardReader activateReader(CardReader cardReader, String selectedDevice) {
		this.cardReader = cardReader;
		if (!this.cardReader.isConnected()) {
			this.cardReader.selectedReader(selectedDevice);
		}
		return cardReader;
	}

	public CardReader activateReader(ReaderType readerType) {
		this.readerType = readerType;
		// Switching while connected: the old reader is told to disconnect and the new one is
		// created at once, but it is connected only later, when onReaderDisconnected sees
		// startNewReader set.
		if (cardReader != null && connectedDevice) {
			startNewReader = true;
			this.cardReader.disconnect();
			connectedDevice = false;
			initCardReader(readerType, context);
		} else {
			// No live connection, so the new reader is created and connected immediately.
			startNewReader = false;
			initCardReader(readerType, context);
			this.cardReader.connect();
		}
		return this.cardReader;
	}

	public void selectReaderFromList(String device) {
		this.cardReader.selectedReader(device);
	}

	/**
	 * Clearing startNewReader first makes the resulting disconnect callback null the reader and
	 * report disconnection rather than reconnect.
	 */
	public void stopReader() {
		this.startNewReader = false;
		if (cardReader != null) {
			cardReader.disconnect();
		}
	}

	public boolean getConnectedDevice() {
		return connectedDevice;
	}

	private void initCardReader(ReaderType readerType, Context context) {
		cardReader = new SelectCardReaderManager(readerType).create(context, this);
	}

	private void launchNewReader() {
		if (startNewReader) {
			cardReader.connect();
		} else {
			cardReader = null;
			connectionReader.onDisconnected(null);
		}
	}

	@Override
	public void onReaderConnected() {
		connectedDevice = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// The receiver is registered on each connect and unregistered in both disconnect
		// callbacks.
		context.registerReceiver(mBluetoothReceiver, filter);
		connectionReader.onConnected(cardReader);
	}

	@Override
	public void onReaderDisconnected() {
		connectedDevice = false;
		unregisterReceiver();
		launchNewReader();
	}

	@Override
	public void onReaderDisconnectedWithOutCallbacks() {
		unregisterReceiver();
		connectedDevice = false;
	}

	/**
	 * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered, for example a disconnect that arrives before any connect; that case is
	 * swallowed.
	 */
	private void unregisterReceiver() {
		try {
			context.unregisterReceiver(mBluetoothReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onReaderError() {
		// Only the flag changes here; the reader is kept and passed to the listener.
		connectedDevice = false;
		connectionReader.onConnectedError(cardReader);
	}

	@Override
	public void viewDeviceOfList(List<String> devices) {
		connectionReader.onDeviceList(devices);
	}


	public CardReader getCardReader() {
		return cardReader;
	}

	public void setCardReader(CardReader cardReader) {
		this.cardReader = cardReader;
	}

}
