/*
 * Checks what Exit writes to dbParam, and that a resume taken from a submenu brings back a working
 * home screen. Record 5 is read as a big-endian double total, and record 9 as a 20-byte block that
 * changes with the chosen entries.
 */
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * Home → Exit saves the total and the chosen entries to dbParam; a host pause and resume keeps
 * the home screen and its menus working.
 */
public class ExitTest extends MomoHarness {

    @Test
    public void exitSavesTotalAndSelections() throws Exception {
        start();
        Form entry = (Form) home("New");
        ((TextField) item(entry, "Amount")).setString("5");
        ChoiceGroup account = (ChoiceGroup) item(entry, "Account");
        // Matches rows by suffix rather than by index. If several rows end in cash, the last one
        // stays selected.
        for (int i = 0; i < account.size(); i++) {
            if (account.getString(i).endsWith("cash")) {
                account.setSelectedIndex(i, true);
            }
        }
        press("OK");
        assertEquals("Momo Trial", current().getTitle());
        press("Exit");
        byte[] total = TrialTest.store("dbParam").getRecord(5);
        // The 200.00 of the samples plus the 5 saved here gives 205.
        assertEquals(205.0, ByteBuffer.wrap(total).getDouble(), 0.001);
        byte[] selected = TrialTest.store("dbParam").getRecord(9);
        assertEquals(20, selected.length);
        // After cash is chosen, the int at byte offset 4 of record 9 reads 1.
        assertEquals(1, ByteBuffer.wrap(selected).getInt(4));
        assertEquals("org.microemu.app.launcher.Launcher", midlet().getClass().getName());
    }

    @Test
    public void pauseKeepsHomeAndMenusWorking() throws Exception {
        start();
        // Saved as Exit saves it: dbParam 5 holds 200.00.
        call(null, app("AppSettings"), "saveSettings");
        Form entry = (Form) home("New");
        ((TextField) item(entry, "Amount")).setString("7.25");
        press("OK");
        home("Tools");
        resume();
        assertEquals("Momo Trial", current().getTitle());
        // 200.00 saved plus the 7.25 expense gives the bracketed 207.25 after resume.
        assertEquals("( 207.25)", ScreenSteps.homeTotal());
        home("Tools");
        assertEquals("Momo Trial", press("Back").getTitle());
    }
}
