/*
 * Drives start-up through its trial rules by editing the phone's stored records between starts,
 * then reading which screen appears. Helpers overwrite dbParam records, pad dbMain with expenses
 * and read the current title or days-left label. Each test calls start() first, then alternates
 * store edits with resume() and checks the screen that follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The trial rules of start-up, reached by writing the dbParam records as the phone stores them
 * (layout in AppSettings' javadoc) and starting again.
 */
public class TrialTest extends ScreenSteps {

    static void setParam(int id, byte[] data) throws Exception {
        store("dbParam").setRecord(id, data, 0, data.length);
    }

    /** Adds copies of the first expense until dbMain holds count records. */
    static void expenses(int count) throws Exception {
        RecordStore rs = store("dbMain");
        byte[] r = rs.getRecord(1);
        // Adds nothing when dbMain already holds count or more records.
        while (rs.getNumRecords() < count) {
            rs.addRecord(r, 0, r.length);
        }
    }

    /** Record 2 (install date and serial) with the install date moved back by days. */
    static byte[] installedDaysAgo(int days) throws Exception {
        byte[] r = store("dbParam").getRecord(2);
        // wrap shares r's array, so putLong overwrites its first eight bytes big-endian. The L
        // suffix keeps the product a long: days=2 subtracts 172800000 ms, and negative days dates
        // the install in the future.
        ByteBuffer.wrap(r).putLong(System.currentTimeMillis() - days * 86400000L);
        return r;
    }

    static String title() {
        return current().getTitle();
    }

    /** Label of the days-left line of the reminder screen. */
    static String reminderLine() {
        return ((Form) current()).get(0).getLabel().trim();
    }

    @Test
    public void trialStatesChooseTheStartScreen() throws Exception {
        start();
        assertEquals(5, store("dbAccount").getNumRecords());
        assertEquals(17, store("dbCategory").getNumRecords());
        assertEquals(4, store("dbWho").getNumRecords());
        assertEquals(8, store("dbPlace").getNumRecords());
        assertEquals("Days left: 3", get(item((Form) current(), "Activate"), app("IconTextItem"), "subtitle"));
        // Nine expenses still open the main screen; the tenth, added below, brings up the reminder
        // instead.
        expenses(9);
        resume();
        assertEquals("Momo Trial", title());
        expenses(10);
        resume();
        assertEquals("Trial", title());
        assertEquals("Days left: 3", reminderLine());
        press("Start");
        assertEquals("Momo Trial", title());

        // Two days ago leaves one of the three days. Three days ago or a future date, tried below,
        // opens Activate.
        setParam(2, installedDaysAgo(2));
        resume();
        assertEquals("Days left: 1", reminderLine());
        press("Activate");
        assertEquals("Activate", title());
        assertEquals("Code", ((Form) current()).get(0).getLabel());

        setParam(2, installedDaysAgo(3));
        resume();
        assertEquals("Activate", title());

        setParam(2, installedDaysAgo(-1));
        resume();
        assertEquals("Activate", title());
    }

    @Test
    public void startsAreCountedDownToThePaymentForm() throws Exception {
        start();
        expenses(10);
        // Record 3 holds a big-endian int start counter, which the resume below lowers by one.
        assertEquals(30, ByteBuffer.wrap(store("dbParam").getRecord(3)).getInt());
        resume();
        assertEquals(29, ByteBuffer.wrap(store("dbParam").getRecord(3)).getInt());
        // With the counter at 1, this start still shows the reminder; the next opens Activate and
        // leaves the counter negative.
        setParam(3, new byte[] {0, 0, 0, 1});
        resume();
        assertEquals("Trial", title());
        assertEquals("Days left: 3", reminderLine());
        resume();
        assertEquals("Activate", title());
        assertTrue(ByteBuffer.wrap(store("dbParam").getRecord(3)).getInt() < 0);
    }
}
