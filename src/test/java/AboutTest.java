/*
 * Drives the About, Help and Tools → Update screens and checks what they show and where their
 * commands lead. A static listener copies each message the headless phone reports into MESSAGES,
 * and assertOpened polls that shared vector to confirm a URL request. Each test starts the app,
 * walks the menus by label, and asserts titles, item texts, alerts and record-store contents.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * About, Help and the Tools items that only inform: Update for an unregistered user.
 */
public class AboutTest extends MomoHarness {

    /** Messages of the headless phone, where it reports the addresses a MIDlet asks it to open. */
    static final Vector MESSAGES = new Vector();

    static {
        // Registered once when the class loads, so all tests in the class share one listener and
        // one vector. Only the message text is kept; level, title and throwable are dropped.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                MESSAGES.addElement(text);
            }
        });
    }

    /** Waits for the phone to be asked to open url. */
    static void assertOpened(String url) {
        String text = "MIDlet requests that the device handle the following URL: " + url;
        // The request can be reported after press returns, so this polls up to 50 short sleeps. It
        // stops as soon as the exact text is present.
        for (int i = 0; i < 50 && !MESSAGES.contains(text); i++) {
            sleep(20);
        }
        // The vector's contents are the failure message, so a failing run lists every text that
        // did arrive.
        assertTrue(MESSAGES.toString(), MESSAGES.contains(text));
    }

    /**
     * Reads the text beside a label; a labelled item that is not a StringItem fails here with
     * ClassCastException.
     */
    static String text(Form form, String label) {
        return ((StringItem) item(form, label)).getText();
    }

    @Test
    public void aboutShowsInfoActivatesOpensWebsiteAndResets() throws Exception {
        start();
        Form about = (Form) home("About");
        assertEquals("About", about.getTitle());
        assertEquals("Momo", text(about, "Name"));
        assertEquals("1.0.0", text(about, "Version"));
        // Only the length of the device ID, 15 characters, is fixed by the test.
        assertEquals(15, text(about, "Device ID").length());

        Form info = (Form) press("Refresh");
        assertEquals("Expense recorder", text(info, "Description"));
        // The info text includes the record count of dbParam, here 13.
        assertTrue(text(info, "dbParam").contains("recs:13"));
        assertEquals(about, press("Back"));

        press("Website");
        assertOpened("http://www.app-site.example");

        // Activate opens its own screen; About is reached again from home before Default is tried.
        assertEquals("Activate", press("Activate").getTitle());
        press("Back");
        home("About");

        press("Default");
        assertEquals("Restore default settings?\nThe program will close.", alertText());
        assertEquals(about, press("No"));
        press("Default");
        press("Yes");
        // Yes closes the program, so the launcher becomes the current MIDlet again.
        assertEquals("org.microemu.app.launcher.Launcher", midlet().getClass().getName());
        // Opening with true creates the store if it is absent, so the count reads 0 whether the
        // records were deleted or the store was removed.
        assertEquals(0, RecordStore.openRecordStore("dbParam", true).getNumRecords());
    }

    @Test
    public void helpShowsTheHelpResource() {
        start();
        Form help = (Form) home("Help");
        assertEquals("Help", help.getTitle());
        // Help labels end with a space and a newline, so the exact label string is compared.
        assertEquals("New \n", help.get(0).getLabel());
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Enter the date, amount,"));
        assertEquals("Activation \n", help.get(help.size() - 1).getLabel());
        assertEquals("Momo Trial", press("Back").getTitle());
    }

    @Test
    public void updateInformsAnUnregisteredUser() {
        start();
        home("Tools");
        home("Update");
        assertEquals("Updates are for registered users.", alertText());
    }
}
