/*
 * Covers the expense entry form: field order, item commands, amount checks, saving to dbMain,
 * reading a saved expense back, and the Settings link that hides, shows and reorders fields. Tests
 * change state through screen steps or direct store writes, then call resume so the app reloads
 * from its record stores. Amount rules are tested from both sides: values that raise an alert and
 * keep the form, and the largest value accepted.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ExpenseFormTest extends ScreenSteps {

    /** Job 2: home → New, item commands, amount alerts, save, and the "<List>" row (level 2). */
    @Test
    public void newExpenseIsCheckedSavedAndOpensPickList() throws Exception {
        start();
        // Writes the two Advanced bytes straight into record 13 before resume. The second byte, 2,
        // picks the level that adds the "<List>" row to the entry form's choice groups.
        store("dbParam").setRecord(13, new byte[] {1, 2}, 0, 2);
        resume();
        Form form = (Form) home("New");
        assertEquals("Expense (New)", form.getTitle());
        assertEquals("Date,Amount,Account,Category,Who,Place,Description,Settings", names(form));
        TextField amount = (TextField) item(form, "Amount");
        // The dot command turns an empty amount into 0. and adds at most one dot: after 12 it
        // gives 12., and a second press changes nothing.
        itemCommand(amount, ".");
        assertEquals("0.", amount.getString());
        amount.setString("12");
        itemCommand(amount, ".");
        itemCommand(amount, ".");
        assertEquals("12.", amount.getString());
        DateField date = date(form, 0);
        date.setDate(day(2020, 3, 15));
        // Now replaces a past date with today, which is checked by day of year.
        itemCommand(date, "Now");
        Calendar c = Calendar.getInstance();
        c.setTime(date.getDate());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));

        amount.setString("12.345");
        press("OK");
        assertEquals("Max. 2 decimals.", alertText());
        press("OK");
        // 12345678 has eight digits before the point, one over the limit of seven.
        amount.setString("12345678");
        press("OK");
        assertEquals("Amount too large.\nMax. 7 digits before the point.", alertText());
        press("OK");
        amount.setString("12.5");
        choose(form, "Category", "taxi");
        ((TextField) item(form, "Description")).setString("bus");
        assertEquals("Momo Trial", press("OK").getTitle());
        List list = (List) home("Expenses");
        assertEquals(9, list.size());
        // The new expense is the newest, so it sorts first. Its row ends with the amount, category
        // and description.
        assertTrue(list.getString(0), list.getString(0).endsWith(" 12.50 taxi bus"));

        press("Back");
        form = (Form) home("New");
        ChoiceGroup place = choose(form, "Place", "<List>");
        // Choosing "<List>" takes effect only once the form is told of the change; the Place pick
        // list then becomes current.
        changed(form, place);
        settle();
        List pick = (List) current();
        assertEquals("Place", pick.getTitle());
        assertEquals("(+) home", pick.getString(0));
    }

    /**
     * Amount limits: seven digits before the point (a minus sign not counted), two after it; an
     * amount that does not read as a number keeps the form with an error.
     */
    @Test
    public void amountLimitsCountDigitsNotSign() throws Exception {
        start();
        Form form = (Form) home("New");
        TextField amount = (TextField) item(form, "Amount");
        // The minus sign is not counted, so eight digits still fail.
        amount.setString("-12345678");
        press("OK");
        assertEquals("Amount too large.\nMax. 7 digits before the point.", alertText());
        press("OK");
        // Seven digits pass the integer check, so the three decimals are what is refused.
        amount.setString("-1234567.891");
        press("OK");
        assertEquals("Max. 2 decimals.", alertText());
        press("OK");
        // A bare minus does not read as a number and gives an ERROR alert. OK returns to the same
        // form, and dbMain keeps its 8 records.
        amount.setString("-");
        press("OK");
        assertEquals(AlertType.ERROR, ((Alert) current()).getType());
        assertSame(form, press("OK"));
        assertEquals(8, store("dbMain").getNumRecords());
        amount.setString("-1234567.89");
        assertEquals("Momo Trial", press("OK").getTitle());
        // The largest accepted negative amount: 200 - 1234567.89 = -1234367.89 becomes the new
        // total.
        assertEquals(200 - 1234567.89, total(), 0.001);
    }

    /** A saved expense reads back with all its fields after a new start on the same stores. */
    @Test
    public void savedExpenseReadsBackAfterRestart() {
        start();
        home("Expenses");
        press("Back");
        resume();
        Form form = (Form) home("New");
        date(form, 0).setDate(day(2020, 3, 5));
        ((TextField) item(form, "Amount")).setString("1234.56");
        choose(form, "Account", "cash");
        choose(form, "Category", "taxi");
        choose(form, "Who", "me");
        choose(form, "Place", "shop");
        ((TextField) item(form, "Description")).setString("to the station");
        press("OK");
        resume();
        List list = (List) home("Expenses");
        assertEquals(9, list.size());
        // Row 8 is the last. It shows day/month, the whole part of the amount, then the category,
        // who, account and place names, and the description.
        assertEquals(" 5/03   1234 taxi me cash shop to the station", list.getString(8));
        list.setSelectedIndex(8, true);
        form = (Form) press("SELECT");
        Calendar c = Calendar.getInstance();
        c.setTime(date(form, 0).getDate());
        // Calendar months count from zero, so March reads as 2.
        assertEquals("2020-2-5", c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH));
        assertEquals("1234.56", ((TextField) item(form, "Amount")).getString());
        assertEquals("cash|taxi|me|shop", picked(form, "Account") + "|" + picked(form, "Category") + "|"
                + picked(form, "Who") + "|" + picked(form, "Place"));
        assertEquals("to the station", ((TextField) item(form, "Description")).getString());
    }

    /** Job 4: the form's settings link shows, hides and orders fields; stored in dbParam 8. */
    @Test
    public void formLayoutIsAppliedAndStored() throws Exception {
        start();
        Form form = (Form) home("New");
        Form settings = (Form) select(link(form, "Settings"));
        assertEquals("Settings", settings.getTitle());
        // Index 0 in each group is the choice that makes OK refuse with an alert.
        for (int i = 0; i < settings.size(); i++) {
            ((ChoiceGroup) settings.get(i)).setSelectedIndex(0, true);
        }
        press("OK");
        assertEquals("Nothing selected.", alertText());
        press("OK");
        press("Back");
        // The settings form is opened again from the link rather than reused after the refusal.
        settings = (Form) select(link(form, "Settings"));
        itemCommand(item(settings, "Place"), "Move up");
        itemCommand(item(settings, "Date"), "Move down");
        choose(settings, "Date", "Date+time");
        choose(settings, "Description", "Hide");
        assertSame(form, press("OK"));
        // Place moved up now sits before Who, Date moved down now sits after Amount, and
        // Description is hidden.
        assertEquals("Amount,Date,Account,Category,Place,Who,Settings", names(form));
        assertEquals(DateField.DATE_TIME, date(form, 0).getInputMode());
        // Seven byte pairs in display order, each a field number followed by a state character.
        // Date carries '2' for Date+time, and the hidden Description carries '0'.
        assertArrayEquals(new byte[] {9, '1', 2, '2', 4, '1', 5, '1', 7, '1', 6, '1', 8, '0'}, param(8));
        resume();
        form = (Form) home("New");
        settings = (Form) select(link(form, "Settings"));
        choose(settings, "Description", "Show");
        press("OK");
        // Showing Description again puts it after Who, and the stored order of the other fields is
        // kept.
        assertEquals("Amount,Date,Account,Category,Place,Who,Description,Settings", names(form));
    }

    private static String picked(Form form, String label) {
        ChoiceGroup g = (ChoiceGroup) item(form, label);
        return g.getString(g.getSelectedIndex());
    }
}
