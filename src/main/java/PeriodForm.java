/*
 * Drives a period selector on a form the caller supplies: a choice of eight periods plus two date
 * fields that hold the range. Choosing a preset fills the fields with computed day boundaries and
 * removes them from the form. Choosing the custom range (value 1) inserts the fields right after
 * the choice. The constructor registers a FormItemListener on the form and applies the current
 * selection once; setPeriod exposes the same step. validate checks the range, and static helpers
 * turn the fields into millisecond bounds and copy dates into byte buffers.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;

final class PeriodForm
{

    private Form form;

    private ChoiceGroup periodChoice;

    private DateField fromField;

    private DateField toField;

    private static byte[] getPeriodValues()
    {
        // Each value equals its index, so getSelectedPeriod and validate's direct use of the
        // selected index agree.
        return new byte[] {0, 1, 2, 3, 4, 5, 6, 7};
    }

    PeriodForm(Form form, ChoiceGroup periodChoice, DateField fromField, DateField toField)
    {
        this.form = form;
        this.periodChoice = periodChoice;
        this.fromField = fromField;
        this.toField = toField;

        form.setItemStateListener(new FormItemListener(this));

        applyPeriod(this.form, this.periodChoice, this.fromField, this.toField);

    }

    /**
     * Option order is text 119, then the custom from-to range, then texts 128 to 133. These match
     * applyPeriod's cases: today, yesterday, this week, last week, this month and last month.
     */
    static ChoiceGroup createPeriodChoice(byte selectedPeriod)
    {
        return UiFactory.createChoiceGroup(
            Localizer.getText120(),
            new String[]
            {
                Localizer.getText119(), Localizer.getFromToText(), Localizer.getText128(), Localizer.getText129(), Localizer.getText130(), Localizer.getText131(), Localizer.getText132(), Localizer.getText133()
            },
            getPeriodValues(),
            selectedPeriod);
    }

    static byte getSelectedPeriod(ChoiceGroup periodChoice)
    {
        return getPeriodValues()[periodChoice.getSelectedIndex()];
    }

    static long getStartMillis(DateField fromField)
    {
        Date date = fromField.getDate();
        // A null date yields 0, the epoch; any other date yields local midnight of that day.
        return date == null ? 0 : startOfDay(date).getTime();
    }

    static long getEndMillis(DateField toField)
    {
        Date date = toField.getDate();
        // The end is exclusive and one day past the chosen date's midnight, so it covers its whole
        // day. A null date gives 86400000, one day after the epoch.
        return date == null ? 86400000L : startOfDay(date).getTime() + 86400000L;
    }

    /**
     * data must have at least position + 8 bytes, or arraycopy throws. A null date leaves those
     * bytes unchanged.
     */
    static void writeDate(byte[] data, Date date, int position)
    {
        if(date != null)
        {
            System.arraycopy(UiFactory.dateToBytes(date), 0, data, position, 8);
        }
    }

    final int validate()
    {
        ChoiceGroup pchoice = periodChoice;
        int selectedPeriod = pchoice.getSelectedIndex();
        // Period 0 needs no dates, so it passes with no checks.
        if(selectedPeriod == 0)
        {
            return 0;
        }

        String errorText;
        errorText = null;
        if(fromField.getDate() == null)
        {
            Momo.focusItem(fromField);
            errorText = Localizer.getText158();
        }
        else
        {
            if(toField.getDate() == null)
            {
                Momo.focusItem(toField);
                errorText = Localizer.getText158();
            }
            else
            {
                // Compares the raw times, so equal dates pass and a one-day range is valid.
                if(fromField.getDate().getTime() > toField.getDate().getTime())
                {
                    Momo.focusItem(toField);
                    errorText = Localizer.getText159();
                }
            }
        }
        if(errorText != null)
        {
            Alert al = UiFactory.createAlert(errorText);

            Momo.showScreen(al);
            // -1 marks failure and cannot be confused with a valid period, since those run from 0
            // to 7. The alert is already shown and the offending field focused.
            return -1;
        }
        return selectedPeriod;
    }

    private static void applyPeriod(Form f, ChoiceGroup periodChoice, DateField from, DateField to)
    {
        byte period = getPeriodValues()[periodChoice.getSelectedIndex()];
        Date now = startOfDay(new Date());

        int i;
        switch(period)
        {
            case 0:
            break;
            case 1:
            // The custom range keeps any dates the user already entered and fills only empty
            // fields, using the current time.
            if(from.getDate() == null)
            {
                from.setDate(new Date());
            }
            if(to.getDate() == null)
            {
                to.setDate(new Date());
            }
            break;
            case 2:
            from.setDate(now);
            to.setDate(now);
            break;
            case 3:
            Date yesterday = addDays(now, -1);
            from.setDate(yesterday);
            to.setDate(yesterday);
            break;
            case 4:
            Date weekStart = startOfWeek(now);
            from.setDate(weekStart);
            // Runs from Monday to Sunday of the current week.
            to.setDate(addDays(weekStart, 6));
            break;
            case 5:
            Date wStart = startOfWeek(now);
            from.setDate(addDays(wStart, -7));
            to.setDate(addDays(wStart, -1));
            break;
            case 6:
            Date monthStart = startOfMonth(now);
            from.setDate(monthStart);
            to.setDate(endOfMonth(monthStart));
            break;
            case 7:
            Calendar util = Calendar.getInstance();
            util.setTime(now);
            Calendar wantedMonth = Calendar.getInstance();
            // January wraps to December of the previous year; any other month steps back one
            // within the same year.
            if(util.get(Calendar.MONTH) == Calendar.JANUARY)
            {
                wantedMonth.set(Calendar.YEAR, util.get(Calendar.YEAR) - 1);
                wantedMonth.set(Calendar.MONTH, Calendar.DECEMBER);
            }
            else
            {
                wantedMonth.set(Calendar.YEAR, util.get(Calendar.YEAR));
                wantedMonth.set(Calendar.MONTH, util.get(Calendar.MONTH) - 1);
            }
            wantedMonth.set(Calendar.DAY_OF_MONTH, 1);
            wantedMonth.set(Calendar.HOUR_OF_DAY, 0);
            wantedMonth.set(Calendar.MINUTE, 0);
            wantedMonth.set(Calendar.SECOND, 0);
            wantedMonth.set(Calendar.MILLISECOND, 0);
            Date tstt = wantedMonth.getTime();
            from.setDate(tstt);
            to.setDate(endOfMonth(tstt));
        }
        // The date fields are shown right after the period choice only for period 1.
        if(period == 1)
        {
            i = UiFactory.indexOfItem(f, periodChoice) + 1;
            // Inserts only when the slot after the choice does not already hold the from field, so
            // repeated calls never add the fields twice.
            if(f.size() <= i || !f.get(i).equals(from))
            {
                f.insert(i, from);
                f.insert(i + 1, to);
            }
        }
        else
        {
            // The to field is deleted before the from field so its removal cannot shift from's
            // index. With the choice at 0, from at 1 and to at 2, index 2 is removed first, then
            // index 1.
            i = UiFactory.indexOfItem(f, periodChoice) + 2;
            if(f.size() > i && f.get(i).equals(to))
            {
                f.delete(i);
            }
            i--;
            if(f.size() > i && f.get(i).equals(from))
            {
                f.delete(i);
            }
        }
    }

    private static Date startOfDay(Date now)
    {
        Calendar util = Calendar.getInstance();
        util.setTime(now);

        util.set(Calendar.HOUR_OF_DAY, 0);
        util.set(Calendar.MINUTE, 0);
        util.set(Calendar.SECOND, 0);
        util.set(Calendar.MILLISECOND, 0);

        return util.getTime();
    }

    private static Date startOfWeek(Date now)
    {
        Calendar util = Calendar.getInstance();
        util.setTime(now);

        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and MONDAY is 2. Tuesday gives -1 and
        // Saturday gives -5. Sunday gives 1, which becomes -6, so Sunday belongs to the week that
        // began the previous Monday.
        int diff = Calendar.MONDAY - util.get(Calendar.DAY_OF_WEEK);

        if(diff != 0)
        {
            if(diff == 1)
            {
                diff -= 7;
            }
            return addDays(now, diff);
        }
        // For a Monday, a copy of the date is returned.
        return new Date(now.getTime());
    }

    private static Date startOfMonth(Date now)
    {
        Calendar util = Calendar.getInstance();
        util.setTime(now);
        Calendar wantedMonth = Calendar.getInstance();
        wantedMonth.set(Calendar.YEAR, util.get(Calendar.YEAR));
        wantedMonth.set(Calendar.MONTH, util.get(Calendar.MONTH));
        wantedMonth.set(Calendar.DAY_OF_MONTH, 1);
        wantedMonth.set(Calendar.HOUR_OF_DAY, 0);
        wantedMonth.set(Calendar.MINUTE, 0);
        wantedMonth.set(Calendar.SECOND, 0);
        wantedMonth.set(Calendar.MILLISECOND, 0);
        return wantedMonth.getTime();
    }

    private static Date endOfMonth(Date someInMonth)
    {
        // Relies on the date being early in its month, and callers pass the 1st. The 1st plus 31
        // days lands between the 1st and the 4th of the next month: February 1 plus 31 days is
        // March 3 or 4. The start of that month minus one day is then February's last day.
        Date someInNextMonth = addDays(someInMonth, 31);
        Date startOfNextMonth = startOfMonth(someInNextMonth);
        return addDays(startOfNextMonth, -1);
    }

    private static Date addDays(Date date, int i)
    {
        // Steps are fixed 86400000 ms blocks, not calendar days.
        return new Date(date.getTime() + 86400000L * i);
    }

    /**
     * Example: a trial date two days before today gives 3 - 2 = 1, and a trial date of today gives
     * 3. From the fourth day on, the result goes negative.
     */
    static int daysLeft(Date trialDate)
    {
        // 3 days minus the whole days passed since trialDate.
        return (int)(3L - ((startOfDay(new Date()).getTime() - startOfDay(trialDate).getTime()) / 86400000L));
    }

    /**
     * These static accessors take the instance as an argument and hand other classes the form and
     * its items.
     */
    static ChoiceGroup getPeriodChoice(PeriodForm obj)
    {
        return obj.periodChoice;
    }

    static Form getForm(PeriodForm canvas)
    {
        return canvas.form;
    }

    static DateField getFromField(PeriodForm canvas)
    {
        return canvas.fromField;
    }

    static DateField getToField(PeriodForm canvas)
    {
        return canvas.toField;
    }

    /**
     * Runs the same step as the constructor, for callers outside this class.
     */
    static void setPeriod(Form f, ChoiceGroup periodChoice, DateField from, DateField to)
    {
        applyPeriod(f, periodChoice, from, to);
    }
}
