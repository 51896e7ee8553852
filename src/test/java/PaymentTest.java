/*
 * Opens the Activate form and checks two paths: refused codes and payment by SMS. activate() sets
 * the code, reads the alert and then puts the form back itself, waiting until the alert is gone,
 * so several codes can be tried in a row. The SMS test sets the SMSC system property before start
 * and clears it in finally. It then reads the single line the emulator logs for the sent message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Activation and payment: the code entry of the payment form and its SMS option.
 */
public class PaymentTest extends ScreenSteps {

    /** Returns the string item showing text. */
    static StringItem textItem(Form form, String text) {
        // Matches on the exact text, since these link-like string items are found by what they
        // show.
        for (int i = 0; i < form.size(); i++) {
            Item it = form.get(i);
            if (it instanceof StringItem && text.equals(((StringItem) it).getText())) {
                return (StringItem) it;
            }
        }
        throw new AssertionError("no text " + text + " on " + form.getTitle());
    }

    /** Enters a code, presses Activate and returns the alert text; the alert is then dismissed. */
    static String activate(Form pay, String code) {
        ((TextField) pay.get(0)).setString(code);
        press("Activate");
        String text = alertText();
        // Making the form current dismisses the alert without any command; waitUntilNot then waits
        // until the display has switched.
        Display.getDisplay(midlet()).setCurrent(pay);
        waitUntilNot(Alert.class.getName());
        return text;
    }

    @Test
    public void wrongOrEmptyCodeIsRefused() throws Exception {
        start();
        Form pay = (Form) home("Activate");
        assertEquals("Activate", pay.getTitle());
        assertEquals("Invalid code", activate(pay, ""));
        assertEquals("Invalid code", activate(pay, "123456789"));
        // Record 3 of dbParam is still 4 bytes long after the refused codes.
        assertEquals(4, store("dbParam").getRecord(3).length);
        press("Back");
        assertEquals("Momo Trial", current().getTitle());
        home("Tools");
        home("Update");
        assertEquals("Updates are for registered users.", alertText());
    }

    @Test
    public void smsOptionSendsThroughThePhone() throws Exception {
        // The log path can be set by a system property; deleting the log first lets the one-line
        // check count only this send.
        File log = new File(System.getProperty("sms.log", "sms.log"));
        log.delete();
        System.setProperty("wireless.messaging.sms.smsc", "+1012345678");
        try {
            start();
            sendSms(log);
        } finally {
            // Cleared even when the test fails, so the property does not reach later tests in the
            // JVM.
            System.clearProperty("wireless.messaging.sms.smsc");
        }
    }

    private static void sendSms(File log) throws Exception {
        Form pay = (Form) home("Activate");
        assertTrue(((StringItem) pay.get(1)).getText().startsWith("Enter your activation code above"));
        Form sms = (Form) select(textItem(pay, "Pay by SMS"));
        assertEquals("SMS", sms.getTitle());
        assertEquals("Send one SMS to get your activation code.\nThe code comes back by SMS.\n",
                ((StringItem) sms.get(0)).getText());
        select(textItem(sms, "Send"));
        assertEquals("Sent", alertText());
        List lines = Files.readAllLines(log.toPath());
        assertEquals(1, lines.size());
        // The message goes to port 5000 of a number other than the SMSC set above; the doubled
        // backslash matches a literal backslash followed by n in the log.
        assertTrue((String) lines.get(0), ((String) lines.get(0)).startsWith("sms://+10000000000:5000\tMOMO \\n"));
    }
}
