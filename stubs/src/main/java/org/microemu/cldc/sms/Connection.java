/*
 * Stand-in for the phone's SMS: MicroEmulator's handler for "sms://" URLs (Connector.open maps the
 * scheme "sms" to this class, as it maps "socket" to org.microemu.cldc.socket.Connection).
 * Nothing is sent: each message is appended as one line (address, then text) to the file named
 * by the system property "sms.log" (default: sms.log in the working directory) and printed to
 * System.out. It lives on the emulator's classpath, not in the MIDlet jar.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Opens an sms:// connection whose messages land in the SMS log.
 */
public class Connection implements ClosedConnection, MessageConnection {

	/** The URL this connection was opened with, such as sms://+123:5000. */
	private String address;

	/**
	 * Opens a message connection to the given URL.
	 * @param name the URL, such as sms://+123:5000
	 * @return the message connection
	 */
	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	/**
	 * Creates a text message.
	 * @param type TEXT_MESSAGE
	 * @return a new text message
	 */
	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Unsupported message type: " + type);
		}
		return new Text();
	}

	/**
	 * Writes the message to the SMS log and to System.out.
	 * @param msg a message from newMessage
	 */
	public void send(Message msg) throws IOException {
		String line = address + "\t" + String.valueOf(((Text) msg).text).replace("\n", "\\n");
		Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.log", "sms.log"), true), "UTF-8");
		try {
			out.write(line + System.getProperty("line.separator"));
		} finally {
			out.close();
		}
		System.out.println("SMS " + line);
	}

	/**
	 * Closes the connection; there is nothing to release.
	 */
	public void close() {
	}

	/**
	 * A text message that keeps its payload for send.
	 */
	static class Text implements TextMessage {
		private String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
