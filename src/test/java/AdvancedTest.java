/*
 * Checks that the Advanced form writes its two settings to dbParam record 13, and that the entry
 * form's Account group follows them. The Account group is read before and after saving, and the
 * raw record bytes are compared. resume then restarts the app to show the form reloaded from the
 * stored record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import org.junit.Test;

/**
 * Tools → Advanced: background fill and pick-list level, stored in dbParam record 13 and followed
 * by the entry form's choice groups.
 */
public class AdvancedTest extends MomoHarness {

    /**
     * Opens a fresh entry form, takes its Account group and leaves with Back; the group object can
     * still be read after the form is left.
     */
    static ChoiceGroup newAccountGroup() {
        ChoiceGroup account = (ChoiceGroup) item((Form) home("New"), "Account");
        press("Back");
        return account;
    }

    @Test
    public void advancedSettingsAreStoredAndFollowedByTheEntryForm() throws Exception {
        start();
        ChoiceGroup account = newAccountGroup();
        assertEquals("Open", ((Command) get(account, Item.class, "defaultCommand")).getLabel());
        int rows = account.size();

        home("Tools");
        Form advanced = (Form) home("Advanced");
        ChoiceGroup fill = (ChoiceGroup) advanced.get(0);
        ChoiceGroup level = (ChoiceGroup) item(advanced, "Pick list");
        assertTrue(fill.isSelected(0));
        assertEquals("Command", level.getString(level.getSelectedIndex()));
        fill.setSelectedIndex(0, false);
        level.setSelectedIndex(2, true);
        assertEquals("Tools", press("Save").getTitle());
        // One byte per setting: 0 for the cleared fill box, and 2 for the third pick-list level.
        assertArrayEquals(new byte[] {0, 2}, TrialTest.store("dbParam").getRecord(13));
        press("Back");

        account = newAccountGroup();
        assertNull(get(account, Item.class, "defaultCommand"));
        // At level 2 the group gains one row, "<List>" at index 1, and loses its Open default
        // command.
        assertEquals(rows + 1, account.size());
        assertEquals("<List>", account.getString(1));

        resume();
        home("Tools");
        advanced = (Form) home("Advanced");
        assertFalse(((ChoiceGroup) advanced.get(0)).isSelected(0));
        assertEquals(2, ((ChoiceGroup) advanced.get(1)).getSelectedIndex());
    }
}
