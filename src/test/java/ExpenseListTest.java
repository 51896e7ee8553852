/*
 * Drives the expense list: opening, editing, copying, adding and deleting rows, the List settings
 * and Columns forms, sorting, and the running total. Row texts are compared with the first five
 * characters of each row dropped, which is the date part while dates are shown. sortBy applies a
 * sort through the Settings form and returns the re-sorted list. Totals are checked as a number,
 * as the bracketed home text, and as the double that Exit stores in dbParam 5.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ExpenseListTest extends ScreenSteps {

    /**
     * Newest first. The eight sample amounts add up to 200.00.
     */
    private static final String SAMPLES = "21.33 food|10.00 travel|27.22 entertainment|20.00 car"
            + "|10.00 travel|12.78 entertainment|60.00 car|38.67 food";

    /** Job 3: newest first; open and save a change, copy, new, delete after confirm, home. */
    @Test
    public void listOpensSavesCopiesAddsAndDeletes() {
        start();
        List list = (List) home("Expenses");
        assertEquals(SAMPLES, rows(list, 5));
        list.setSelectedIndex(1, true);
        Form form = (Form) press("SELECT");
        assertEquals("Expense (Edit)", form.getTitle());
        ((TextField) item(form, "Amount")).setString("15");
        press("Back");
        // Back on a changed form asks first. No keeps the change on the form, and OK then saves
        // it: 200 - 10 + 15 = 205.
        assertEquals("Discard changes?", alertText());
        press("No");
        assertEquals("15.00 travel", rows((List) press("OK"), 5).split("\\|")[1]);
        assertEquals(205, total(), 0.001);

        list.setSelectedIndex(7, true);
        form = (Form) press("Copy");
        assertEquals("Expense (Copy)", form.getTitle());
        assertEquals("38.67", ((TextField) item(form, "Amount")).getString());
        press("OK");
        assertEquals(9, list.size());
        // The copy is saved as a ninth row, and the list keeps it selected.
        assertEquals("38.67 food", list.getString(list.getSelectedIndex()).substring(5).trim());

        form = (Form) press("New");
        assertEquals("Expense (New)", form.getTitle());
        ((TextField) item(form, "Amount")).setString("3");
        press("OK");
        // A new expense is the newest, so it lands at row 0.
        assertEquals("3.00", list.getString(0).substring(5).trim());

        list.setSelectedIndex(0, true);
        press("Delete");
        // Delete shows a confirmation screen titled Delete; the first No keeps the row.
        assertEquals("Delete", current().getTitle());
        press("No");
        press("Delete");
        press("Yes");
        assertEquals(9, list.size());
        // 205 after the edit, plus 38.67 for the copy, gives 243.67. The 3.00 row added and then
        // deleted leaves it unchanged.
        assertEquals(243.67, total(), 0.001);
        assertEquals("Momo Trial", press("Back").getTitle());
    }

    /** Job 5: sort field and order, the Columns form and its empty check; stored in dbParam 7. */
    @Test
    public void listSettingsAndColumnsAreAppliedAndStored() throws Exception {
        start();
        home("Expenses");
        Form settings = (Form) press("Settings");
        assertEquals("List settings", settings.getTitle());
        choose(settings, "Sort by", "Amount");
        choose(settings, "Order", "Ascending");
        Form columns = (Form) select(link(settings, "Columns"));
        for (int i = 0; i < columns.size(); i++) {
            ((ChoiceGroup) columns.get(i)).setSelectedIndex(0, true);
        }
        press("OK");
        assertEquals("Nothing selected.", alertText());
        press("OK");
        press("Back");
        columns = (Form) select(link(settings, "Columns"));
        itemCommand(item(columns, "Amount"), "Move up");
        choose(columns, "Date", "Hide");
        press("OK");
        List list = (List) press("OK");
        // Sorted ascending by amount, and with Date hidden no prefix is cut (rows(list, 0)). The
        // two 10.00 rows tie.
        assertEquals("10.00 travel|10.00 travel|12.78 entertainment|20.00 car|21.33 food|27.22 entertainment"
                + "|38.67 food|60.00 car", rows(list, 0));
        assertArrayEquals(new byte[] {9, 0, 9, '1', 2, '0', 5, '3', 6, '3', 4, '3', 7, '3', 8, '1', 0, '0', 1, '0'},
                param(7));
    }

    /** Sorting by the chosen field in both orders, for the loaded list and for an added expense. */
    @Test
    public void sortsByChosenFieldInBothOrders() {
        start();
        home("Expenses");
        List list = sortBy("Amount", "Descending");
        assertEquals("60.00 car|38.67 food|27.22 entertainment|21.33 food|20.00 car|12.78 entertainment"
                + "|10.00 travel|10.00 travel", rows(list, 5));
        list = sortBy("Category", "Ascending");
        assertEquals("60.00 car|20.00 car|12.78 entertainment|27.22 entertainment|38.67 food|21.33 food"
                + "|10.00 travel|10.00 travel", rows(list, 5));
        Form form = (Form) press("New");
        ((TextField) item(form, "Amount")).setString("15");
        choose(form, "Category", "food");
        press("OK");
        // Sorted by category, the new food row lands at index 6, after the two existing food rows
        // and before travel.
        assertEquals("15.00 food", list.getString(6).substring(5).trim());
    }

    /** The total follows add, edit and delete, on the home entry too, and is stored on Exit. */
    @Test
    public void totalFollowsChangesAndIsSavedOnExit() throws Exception {
        start();
        assertEquals("( 200.00)", homeTotal());
        Form form = (Form) home("New");
        ((TextField) item(form, "Amount")).setString("5.5");
        press("OK");
        assertEquals("( 205.50)", homeTotal());
        List list = (List) home("Expenses");
        // SELECT opens row 0, the 5.50 expense just added. Changing it to 8 gives 205.50 - 5.50 +
        // 8 = 208.
        form = (Form) press("SELECT");
        ((TextField) item(form, "Amount")).setString("8");
        press("OK");
        assertEquals(208, total(), 0.001);
        // With the new row first, row 3 is 27.22 entertainment: 208 - 27.22 = 180.78.
        list.setSelectedIndex(3, true);
        press("Delete");
        press("Yes");
        assertEquals(180.78, total(), 0.001);
        press("Back");
        assertEquals("( 180.78)", homeTotal());
        press("Exit");
        // Exit stores the same total, read back as a double from dbParam 5.
        assertEquals(180.78, paramDouble(5), 0.001);
    }

    /**
     * Works from the list screen. Settings opens the form, and OK closes it and returns the list
     * in its new order.
     */
    private static List sortBy(String field, String order) {
        Form settings = (Form) press("Settings");
        choose(settings, "Sort by", field);
        choose(settings, "Order", order);
        return (List) press("OK");
    }
}
