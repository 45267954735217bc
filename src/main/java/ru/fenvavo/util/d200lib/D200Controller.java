/*
 * Entry point of the D200 library. It wires together the connection manager, message queue and
 * consumer, message preparer, response router and message handler, and runs commands through a
 * single Invoker. init must be called after construction and before the other methods, because it
 * creates everything they use. The connection manager gets this controller and takes the message
 * handler from it for the thread that reads the socket.
 */
package ru.fenvavo.util.d200lib;

import android.bluetooth.BluetoothDevice;

import ru.fenvavo.util.d200lib.command.Command;
import ru.fenvavo.util.d200lib.command.GetInformationCommand;
import ru.fenvavo.util.d200lib.command.Invoker;
import ru.fenvavo.util.d200lib.command.StartTransactionCommand;
import ru.fenvavo.util.d200lib.dto.TransactionInputData;
import ru.fenvavo.util.d200lib.internal.D200MessageHandler;
import ru.fenvavo.util.d200lib.internal.InternalD200CallbackReceiver;
import ru.fenvavo.util.d200lib.internal.ReceiptHolder;
import ru.fenvavo.util.d200lib.internal.impl.CommandResponseRouter;
import ru.fenvavo.util.d200lib.internal.impl.D200MessageHandlerImpl;
import ru.fenvavo.util.d200lib.internal.impl.InternalD200CallbackReceiverImpl;
import ru.fenvavo.util.d200lib.messaging.MessageConsumer;
import ru.fenvavo.util.d200lib.messaging.MessagePreparer;
import ru.fenvavo.util.d200lib.messaging.MessageQueue;
import ru.fenvavo.util.d200lib.messaging.QueueStateObserver;
import ru.fenvavo.util.d200lib.messaging.impl.MessageConsumerImpl;
import ru.fenvavo.util.d200lib.messaging.impl.MessageQueueImpl;

public class D200Controller {

	private CommandResponseRouter commandResponseRouter;
	/**
	 * Shared with the internal callback receiver built in init; while its executing mark is set,
	 * executeCommand ignores new commands.
	 */
	private final Invoker invoker = new Invoker();
	private InternalD200CallbackReceiver internalD200CallbackReceiver;
	private ExternalD200CallbackReceiver externalD200CallbackReceiver;
	private ConnectionManager connectionManager;
	private MessageConsumer<String> messageConsumer;
	private MessagePreparer messagePreparer;
	private D200MessageHandler messageHandler;

	public D200Controller(ExternalD200CallbackReceiver externalD200CallbackReceiver) {
		// A null receiver is rejected here because init passes it to both the internal receiver
		// and the connection manager.
		if (externalD200CallbackReceiver == null) {
			throw new IllegalArgumentException("External callback receiver required!");
		}
		this.externalD200CallbackReceiver = externalD200CallbackReceiver;
	}

	/**
	 * Must follow init, since it forwards the receiver to the internal receiver that init creates.
	 */
	public void setExternalD200CallbackReceiver(ExternalD200CallbackReceiver externalD200CallbackReceiver) {
		this.externalD200CallbackReceiver = externalD200CallbackReceiver;
		this.internalD200CallbackReceiver.setExternalCallbackReceiver(externalD200CallbackReceiver);
	}

	/**
	 * Each call replaces all components. The queue is linked to the consumer both ways, as
	 * observer and as source, and the preparer writes into that same queue. One ReceiptHolder is
	 * shared by the router and the handler.
	 */
	public void init() {
		this.internalD200CallbackReceiver = new InternalD200CallbackReceiverImpl(invoker, externalD200CallbackReceiver);
		this.connectionManager = new ConnectionManagerImpl(this, externalD200CallbackReceiver);

		messageConsumer = new MessageConsumerImpl();
		MessageQueue<String> messageQueue = new MessageQueueImpl();
		messageQueue.subscribeObserver((QueueStateObserver) messageConsumer);
		messageConsumer.setMessageQueue(messageQueue);
		messagePreparer = new MessagePreparer(messageQueue);

		final ReceiptHolder receiptHolder = new ReceiptHolder();
		commandResponseRouter = new CommandResponseRouter(internalD200CallbackReceiver, receiptHolder);
		messageHandler = new D200MessageHandlerImpl(messagePreparer, messageConsumer, commandResponseRouter, receiptHolder);
	}

	/**
	 * The connection manager uses this to give the message handler to the WorkingThread it starts.
	 */
	D200MessageHandler getMessageHandler() {
		return messageHandler;
	}

	void onWorkingThreadCreated(WorkingThread workingThread) {
		// Passes the connection's WorkingThread, which owns the socket streams, to the message
		// consumer.
		messageConsumer.setWorkingThread(workingThread);
	}

	public void connect(BluetoothDevice device) {
		connectionManager.connect(device);
	}

	public void disconnect() {
		connectionManager.disconnect();
	}

	public void getInformation() {
		executeCommand(new GetInformationCommand(messagePreparer, commandResponseRouter));
	}

	public void makeTransaction(TransactionInputData inputData) {
		executeCommand(new StartTransactionCommand(inputData, messagePreparer, commandResponseRouter));
	}

	public void clearExecutionMark() {
		// Without this, a mark left set makes every later getInformation or makeTransaction call
		// do nothing.
		invoker.executionCompleted();
	}

	private void executeCommand(Command command) {
		// Commands are dropped silently when there is no connection or another command is still
		// running; no callback reports it.
		if (connectionManager.isConnected() && !invoker.isExecuting()) {
			invoker.execute(command);
		}
	}

}
