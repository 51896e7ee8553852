/*
 * Adds a ninth expense dated 2020 to the eight samples, then works the Mark... list. It marks and
 * unmarks all rows, marks by the default period, inverts the marks and deletes after confirming.
 * The list, the app's total and dbMain are all checked at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class MarkTest extends ScreenSteps {

    /** Job 6: mark all, unmark all, by period, invert, nothing-marked alert, delete after confirm. */
    @Test
    public void marksByPeriodAndDeletesMarked() throws Exception {
        start();
        Form form = (Form) home("New");
        // The old date keeps this expense outside the period marked below, so it is the only row
        // left after Invert.
        date(form, 0).setDate(day(2020, 1, 1));
        ((TextField) item(form, "Amount")).setString("99");
        press("OK");
        home("Expenses");
        List marks = (List) press("Mark...");
        assertEquals("Delete marked", marks.getTitle());
        assertEquals(9, marks.size());
        press("Delete marked");
        assertEquals("Nothing selected.", alertText());
        press("OK");
        press("Mark all");
        assertEquals(9, marked(marks));
        press("Unmark all");
        assertEquals(0, marked(marks));

        press("By period...");
        press("Period");
        // The default period covers the 8 sample rows but not the 2020 one.
        assertEquals("Marked: 8", alertText());
        press("OK");
        assertEquals(8, marked(marks));
        press("Invert");
        assertEquals(1, marked(marks));
        assertTrue(marks.isSelected(8));

        press("Delete marked");
        assertEquals("Delete", current().getTitle());
        assertEquals("Marked: 1", alertText());
        marks = (List) press("Yes");
        assertEquals(8, marks.size());
        // Deleting the 99 entry leaves the samples' total of 200.
        assertEquals(200, total(), 0.001);
        assertEquals(8, ((List) press("Back")).size());
        assertEquals(8, store("dbMain").getNumRecords());
    }
}
