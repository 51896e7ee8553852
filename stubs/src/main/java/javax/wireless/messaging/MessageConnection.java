/*
 * Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.MessageConnection, which no
 * registry serves: just enough for the MIDlet to compile and for MicroEmulator to run its SMS
 * payment. It lives on the emulator's classpath, not in the MIDlet jar.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection that sends messages, as opened by Connector.open("sms://...").
 */
public interface MessageConnection extends Connection {

	/** Type of a text message, for newMessage. */
	String TEXT_MESSAGE = "text";

	/**
	 * Creates a message of the given type.
	 * @param type the message type, TEXT_MESSAGE
	 * @return a new message
	 */
	Message newMessage(String type);

	/**
	 * Sends a message.
	 * @param msg the message
	 * @throws IOException if it cannot be sent
	 */
	void send(Message msg) throws IOException;
}
