/*
 * Checks that Tools → List saves its icon size, wrap and font choices to dbParam record 6 and
 * applies them to the expense list. It also checks that the list's Help form edits the same
 * settings and redraws the list on Save. Selections are set directly on the choice groups without
 * notifying listeners, and are read back only after Save.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * List display (Tools → List, and the expense list's Help): icon size, text wrap and font.
 */
public class ListDisplayTest extends ScreenSteps {

    @Test
    public void displaySettingsAreStoredAndRedrawTheLists() throws Exception {
        start();
        home("Tools");
        Form form = (Form) home("List");
        assertEquals("List", form.getTitle());
        ((ChoiceGroup) item(form, "Icon size")).setSelectedIndex(8, true);
        ((ChoiceGroup) item(form, "Text wrap")).setSelectedIndex(2, true);
        Form font = (Form) select(link(form, "Font"));
        assertEquals("Font", font.getTitle());
        ((ChoiceGroup) item(font, "Style")).setSelectedIndex(0, true);
        assertEquals(form, press("OK"));
        assertEquals("Tools", press("Save").getTitle());
        // Icon size option 8 is stored as 16 and wrap option 2 as 2.
        assertArrayEquals(new byte[] {16, 2, 0, 0, 1, 0, 0}, param(6));

        press("Back");
        List list = (List) home("Expenses");
        // Wrap option 2 gives TEXT_WRAP_OFF, while option 1 in Help gives TEXT_WRAP_ON.
        assertEquals(Choice.TEXT_WRAP_OFF, list.getFitPolicy());
        assertTrue(list.getFont(0).isBold());

        Form help = (Form) press("Help");
        assertEquals("List", help.getTitle());
        ((ChoiceGroup) item(help, "Text wrap")).setSelectedIndex(1, true);
        List redrawn = (List) press("Save");
        assertEquals(Choice.TEXT_WRAP_ON, redrawn.getFitPolicy());
        // Save from Help shows a new list holding the same rows.
        assertEquals(list.size(), redrawn.size());
    }
}
