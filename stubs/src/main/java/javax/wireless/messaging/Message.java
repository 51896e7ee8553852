/*
 * Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.Message, which no registry
 * serves: just enough for the MIDlet to compile and for MicroEmulator to run its SMS payment.
 * It lives on the emulator's classpath, not in the MIDlet jar.
 */
package javax.wireless.messaging;

/**
 * A message sent through a MessageConnection.
 */
public interface Message {
}
