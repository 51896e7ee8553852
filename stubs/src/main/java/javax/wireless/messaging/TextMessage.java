/*
 * Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.TextMessage, which no registry
 * serves: just enough for the MIDlet to compile and for MicroEmulator to run its SMS payment.
 * It lives on the emulator's classpath, not in the MIDlet jar.
 */
package javax.wireless.messaging;

/**
 * A message whose payload is text.
 */
public interface TextMessage extends Message {

	/**
	 * Sets the text of this message.
	 * @param data the text
	 */
	void setPayloadText(String data);
}
