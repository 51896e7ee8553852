/*
 * Opens Reports and checks what Show builds. The checks cover a pie form, a list with shares,
 * bars, a signed total once a refund exists, and the alerts for empty or reversed periods.
 * periodChoicesSetTheirDates recomputes each period's From and To with Calendar and compares them
 * with the form's two date fields. pieSlicesFillTheCircle paints the pie into a Graphics that only
 * sums the fillArc angles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * Reports (home → Reports) on the 8 sample expenses: car 80, food 60, entertainment 40, travel 20.
 */
public class ReportTest extends ScreenSteps {

    /**
     * The timeout stops the test if a screen wait never returns.
     */
    @Test(timeout = 30000)
    public void reportShowsPieListAndBarsAndKeepsItsSettings() throws Exception {
        start();
        Form form = (Form) home("Reports");
        assertEquals("Reports", form.getTitle());
        Form pie = (Form) press("Show");
        Calendar now = Calendar.getInstance();
        assertEquals("Period " + now.get(Calendar.DATE) + "-" + new SimpleDateFormat("d/MM/yyyy").format(now.getTime()),
                pie.getTitle());
        // Each share is the group's part of the 200 total; for example, car is 80 / 200 = 40%.
        assertEquals(" 200.00 (100%)| 80.00 (40%) car| 60.00 (30%) food| 40.00 (20%) entertainment| 20.00 (10%) travel",
                texts(pie));
        assertEquals(form, press("Back"));

        choose(form, "View", 0);
        assertEquals("Total 200.00 (100%)|car 80.00 (40%)|food 60.00 (30%)|entertainment 40.00 (20%)|travel 20.00 (10%)",
                texts((Form) press("Show")));
        press("Back");
        choose(form, "Group by", 0);
        choose(form, "View", 1);
        assertEquals("Total 200.00 (100%)|.....", texts((Form) press("Show")));
        press("Back");

        choose(form, "Period", 3);
        press("Show");
        assertEquals("No data.", alertText());
        assertEquals(form, press("OK"));
        assertEquals("Momo Trial", press("Back").getTitle());
        // Byte 0 of record 10 holds the period chosen last, 3 here.
        byte[] saved = param(10);
        assertEquals(3, saved[0]);
        assertEquals(4, saved[21]);
        assertEquals(1, saved[25]);
    }

    @Test
    public void groupsSumSignedAmountsAndSortByName() throws Exception {
        start();
        Form entry = (Form) home("New");
        type(entry, "Amount", "-50");
        ((ChoiceGroup) item(entry, "Category")).setSelectedIndex(12, true);
        press("OK");
        Form form = (Form) home("Reports");
        choose(form, "View", 0);
        select(link(form, "+ Settings"));
        choose(form, "Sort by", 1);
        choose(form, "Order", 0);
        // A negative group turns the total into its positive and negative parts: 200 - 50 = 150.
        // Sort by 1 with Order 0 puts the rows in name order.
        assertEquals("Total( 200.00-50.00)= 150.00|car 80.00 (40%)|entertainment 40.00 (20%)|food 60.00 (30%)"
                + "|house-50.00 (100%)|travel 20.00 (10%)", texts((Form) press("Show")));
    }

    @Test
    public void periodChoicesSetTheirDates() {
        start();
        Form form = (Form) home("Reports");
        Calendar now = Calendar.getInstance();
        Calendar monday = (Calendar) now.clone();
        // (DAY_OF_WEEK + 5) % 7 counts days since Monday: Monday (2) gives 0 and Sunday (1) gives
        // 6.
        monday.add(Calendar.DATE, -((now.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar first = (Calendar) now.clone();
        first.set(Calendar.DATE, 1);
        Calendar previous = (Calendar) first.clone();
        previous.add(Calendar.MONTH, -1);
        String[] expected = {
            day(now, 0) + day(now, 0),
            day(now, -1) + day(now, -1),
            day(monday, 0) + day(monday, 6),
            day(monday, -7) + day(monday, -1),
            day(first, 0) + day(first, first.getActualMaximum(Calendar.DATE) - 1),
            day(previous, 0) + day(previous, previous.getActualMaximum(Calendar.DATE) - 1)
        };
        // Options 2 to 7 map in order onto expected, at index period - 2.
        for (int period = 2; period <= 7; period++) {
            choose(form, "Period", period);
            choose(form, "Period", 1);
            assertEquals("period " + period, expected[period - 2], day(date(form, 0)) + day(date(form, 1)));
        }
        // Date(0) falls in 1970, before any From date, so From is after To.
        date(form, 1).setDate(new Date(0));
        press("Show");
        assertEquals("From is after To.", alertText());
    }

    /** The pie's slices fill the circle for a large total; a period of a refund alone has none. */
    @Test
    public void pieSlicesFillTheCircle() throws Exception {
        start();
        type((Form) home("New"), "Amount", "40000");
        press("OK");
        Form entry = (Form) home("New");
        // A day back places the refund alone in period 3, which the second pie check uses.
        date(entry, 0).setDate(new Date(System.currentTimeMillis() - 86400000L));
        type(entry, "Amount", "-25");
        press("OK");
        Form form = (Form) home("Reports");
        int degrees = pieDegrees((Form) press("Show"));
        // Allows a few degrees lost to integer rounding of the slices.
        assertTrue(degrees + "", degrees > 355 && degrees <= 360);
        press("Back");
        choose(form, "Period", 3);
        assertEquals(0, pieDegrees((Form) press("Show")));
    }

    /** Paints the pie of a report form and returns the degrees of its slices. */
    private static int pieDegrees(Form pie) throws Exception {
        // An array, so the anonymous Graphics can add to it.
        final int[] degrees = new int[1];
        Graphics g = new Graphics() {
            public void fillArc(int x, int y, int w, int h, int start, int arc) {
                degrees[0] += arc;
            }
        };
        paint(pie.get(0), g, 100, 100);
        return degrees[0];
    }

    private static String day(Calendar c, int days) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DATE, days);
        // The trailing space keeps From and To apart when the two strings are joined.
        return new SimpleDateFormat("yyyy-MM-dd ").format(d.getTime());
    }

    private static String day(DateField field) {
        return new SimpleDateFormat("yyyy-MM-dd ").format(field.getDate());
    }

}
