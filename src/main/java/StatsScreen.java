/*
 * Builds a report settings form and, on its calculate command, groups the controller's entries
 * into Tally objects, totals them and shows the result as a list, as pie slice items or as a bar
 * chart with a legend. All state lives in static fields shared by every instance: the constructor
 * loads saved settings, createForm builds the form until resetForm clears it, and commandAction
 * reads the form back into those fields before grouping. computeTotals must run before any result
 * form is built, because the percentages and chart scales read the totals it leaves behind. Back
 * on the settings form packs the current fields into a 26-byte record and returns to the previous
 * screen.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

final class StatsScreen implements CommandListener, ItemCommandListener
{
    /**
     * Controller whose entries are grouped on each calculation.
     */
    private static MainController store;
    /**
     * Period type read from typeChoice; saved at byte 0 of the settings record.
     */
    private static byte rangeMode;
    /**
     * Start of the chosen period; saved from byte 1 by writeDate, while toDate is saved from byte
     * 9.
     */
    private static Date fromDate;
    private static Date toDate;
    /**
     * Reference key handed to Entry.getRef to choose the category each entry is grouped by; saved
     * at byte 21.
     */
    private static byte groupMode;
    /**
     * 0 gives a text list, 1 gives PieSliceItem rows and 2 gives the bar form with a pie graph;
     * the constructor caps stored values above 2 at 2.
     */
    private static byte viewMode;
    /**
     * One of the values from getDimensionValues, passed to sortTallies as the sort key.
     */
    private static byte dimension;
    private static boolean descending;
    /**
     * Set by computeDateRange when entries point at more than one distinct non-null currency
     * record, compared by reference.
     */
    private static boolean multipleGroups = false;
    /**
     * Earliest and latest entry dates, or null when there are no entries; they title the report
     * when no period filter is used.
     */
    private static Date minDate;
    private static Date maxDate;
    /**
     * The totals below are filled by computeTotals; maxNegative and negativeTotal stay at or below
     * zero, and maxAbs is the larger magnitude of the two extremes.
     */
    private static double maxPositive = 0;
    private static double maxNegative = 0;
    private static double maxAbs = 0;
    private static double positiveTotal = 0;
    private static double negativeTotal = 0;
    /**
     * Screen shown again when the settings form's back command is used.
     */
    private static Displayable previous;
    private static Form form;
    private static PeriodForm formFields;
    private static ChoiceGroup typeChoice;
    private static DateField fromField;
    private static DateField toField;
    private static ChoiceGroup groupChoice;
    private static StringItem toggleItem;
    private static ChoiceGroup dimensionChoice;
    private static ChoiceGroup orderChoice;
    private static ChoiceGroup viewChoice;
    private static Command saveCommand;
    private static Command calcCommand;
    private static Command detailCommand;
    /**
     * Colours in 0xRRGGBB form, given to slices and legend squares by position through lookup.
     */
    private static int[] lookupTable = {0xff0000, 0x00a000, 0x0000ff, 0xffa000, 0xa000a0, 0x00a0a0, 0x808080, 0x804000};
    /**
     * Read once when the class loads, then returned by getCanvasWidth.
     */
    private final static int canvasWidth = AppSettings.getCanvasWidth();


    /**
     * Expands or collapses the dimension and order choices under the toggle link. When the toggle
     * is the form's last item the choices are hidden, so they are appended and the "+ " prefix
     * becomes "- "; otherwise both are deleted. substring(2) drops the two-character prefix.
     */
    public final void commandAction(Command cmd, Item item)
    {
        if (item == toggleItem)
        {
            Form form = StatsScreen.form;
            StringItem toggleItem = StatsScreen.toggleItem;
            int index = UiFactory.indexOfItem(form, toggleItem);
            if (index == form.size() - 1)
            {
                toggleItem.setText("- " + toggleItem.getText().substring(2));
                form.append(dimensionChoice);
                form.append(orderChoice);
            }
            else
            {
                toggleItem.setText("+ " + toggleItem.getText().substring(2));
                // Both deletions use index + 1 because deleting the first choice shifts the second
                // one down into that slot.
                form.delete(index + 1);
                form.delete(index + 1);
            }
        }
    }

    public final void commandAction(Command cmd, Displayable displayable)
    {
        try
        {
            // Back from the settings form: bytes not written below stay zero in the stored record.
            if (displayable == form && cmd == saveCommand)
            {
                byte[] data = new byte[26];
                data[0] = rangeMode;
                PeriodForm.writeDate(data, fromDate, 1);
                PeriodForm.writeDate(data, toDate, 9);
                data[21] = groupMode;
                data[23] = dimension;
                data[24] = UiFactory.booleanToByte(descending);
                data[25] = viewMode;
                AppSettings.setReportSettings(data);
                Momo.showScreen(previous);
            }
            else if (displayable == form && cmd == calcCommand)
            {
                // A negative result means the period input was rejected; 0 means no date filter,
                // so every entry is grouped.
                int periodIndex = formFields.validate();
                if (periodIndex < 0)
                {
                    return;
                }
                UiFactory.resetCache();
                rangeMode = PeriodForm.getSelectedPeriod(typeChoice);
                fromDate = fromField.getDate();
                toDate = toField.getDate();
                // The selected index maps through the same key array that filled groupChoice, so
                // the stored value is a reference key, not a position.
                groupMode = Entry.getReferenceKeys()[groupChoice.getSelectedIndex()];
                viewMode = (byte)viewChoice.getSelectedIndex();
                dimension = getDimensionValues()[dimensionChoice.getSelectedIndex()];
                descending = UiFactory.getSelectedState(orderChoice);
                Vector allEntries = store.getEntries();
                Vector tallies = new Vector();
                int count = allEntries.size();
                if (periodIndex == 0)
                {
                    for (int i = 0; i < count; i++)
                    {
                        addToGroups(tallies, (Entry)allEntries.elementAt(i), groupMode);
                    }
                }
                else
                {
                    long rangeStart = PeriodForm.getStartMillis(fromField);
                    long rangeEnd = PeriodForm.getEndMillis(toField);
                    for (int i = 0; i < count; i++)
                    {
                        Entry entry = (Entry)allEntries.elementAt(i);
                        long timestamp = entry.getDate().getTime();
                        // The range is half-open: an entry stamped exactly at rangeEnd is left
                        // out.
                        if (timestamp >= rangeStart && timestamp < rangeEnd)
                        {
                            addToGroups(tallies, entry, groupMode);
                        }
                    }
                }
                // Totals are reset and recomputed even when nothing matched, so stale values from
                // the previous report never remain.
                computeTotals(tallies);
                // No matching entries: an alert is shown over the settings form and no result is
                // built.
                if (tallies.size() == 0)
                {
                    Momo.showAlert(UiFactory.createAlert(Localizer.getText174()), form);
                    return;
                }
                byte[] licenseData = UiFactory.readRecord("dbParam", 3);
                String title = Localizer.getText120() + " ";
                if (periodIndex == 0)
                {
                    title += formatDateRange(minDate, maxDate);
                }
                else
                {
                    title += formatDateRange(fromField.getDate(), toField.getDate());
                }
                Form resultForm;
                // Views 0 and 1 share the item-list form; view 2 uses the bar form.
                if (viewMode < 2)
                {
                    resultForm = createResultForm(title, tallies);
                }
                else
                {
                    resultForm = createBarForm(title, tallies);
                }
                Momo.showScreen(resultForm);
                // without stored licence data, show a notice once 30 days have passed since the stored time
                if (!AppSettings.hasLength(licenseData, 12)
                    && System.currentTimeMillis()
                        > UiFactory.toMillis(UiFactory.readRecord(UiFactory.openStore("dbParam"), 2)) + 30L * 24 * 60 * 60 * 1000)
                {
                    // The alert replaces the result screen that was just shown.
                    Momo.showScreen(UiFactory.createAlert(buildText(new byte[]{}, 5)));
                }
            }
            else if (cmd == saveCommand)
            {
                Momo.showScreen(form);
                if (AppSettings.isShortTrialExpired())
                {
                    long currentTime = System.currentTimeMillis();
                    long expiryTime = UiFactory.toMillis(UiFactory.readRecord(UiFactory.openStore("dbParam"), 2));
                    // 30 days is 2,592,000,000 ms, more than int can hold, so the L suffix keeps
                    // the product in long arithmetic.
                    if (currentTime > expiryTime + 30L * 24 * 60 * 60 * 1000)
                    {
                        boolean invalid = false;
                        byte[] licenseData = UiFactory.readRecord("dbParam", 3);
                        if (AppSettings.hasLength(licenseData, 12))
                        {
                            // The int at offset 8 is written in decimal; the check passes only
                            // with exactly nine digits and none of the first eight equal to '0';
                            // the ninth digit is not checked.
                            byte[] digits = String.valueOf(UiFactory.intAt(licenseData, 8)).getBytes();
                            if (digits.length == 9)
                            {
                                for (int i = 0; i < 8; i++)
                                {
                                    if (digits[i] == '0')
                                    {
                                        invalid = true;
                                    }
                                }
                            }
                            else
                            {
                                invalid = true;
                            }
                        }
                        else
                        {
                            invalid = true;
                        }
                        if (invalid)
                        {
                            Momo.showScreen(UiFactory.createAlert(buildText(new byte[]{}, 8)));
                        }
                    }
                }
            }
        }
        catch (final Exception ex)
        {
            // Any failure in the three branches ends in an error alert over the settings form.
            Momo.showAlert(UiFactory.createErrorAlert(ex.getMessage()), form);
        }
    }

    /**
     * Reverses the bytes and adds (length - i) % factor to the byte taken from source index i.
     * Example: {10, 20, 30} with factor 2 gives 31, 20, 11.
     */
    private static String buildText(final byte[] characters, final int factor)
    {
        final int length = characters.length;
        final byte[] data = new byte[length];
        for (int i = length - 1; i >= 0; --i)
        {
            data[length - 1 - i] = (byte)(characters[i] + (length - i) % factor);
        }
        return new String(data);
    }

    /**
     * computeDateRange runs first so minDate and maxDate exist before any report is calculated.
     */
    StatsScreen(final MainController controller)
    {
        StatsScreen.store = controller;
        computeDateRange(controller);
        final byte[] data = AppSettings.getReportSettings();
        rangeMode = data[0];
        fromDate = UiFactory.readDate(data, 1);
        toDate = UiFactory.readDate(data, 9);
        groupMode = data[21];
        dimension = data[23];
        descending = UiFactory.byteToBoolean(data[24]);
        viewMode = data[25];
        if (viewMode > 2)
        {
            viewMode = 2;
        }
    }

    /**
     * One pass over all entries tracks the extreme dates and whether the non-null currency
     * references differ. The first non-null reference becomes the one compared against, and the
     * check stops once multipleGroups is true.
     */
    private static void computeDateRange(final MainController controller)
    {
        final Vector entries = controller.getEntries();
        final int count = entries.size();
        multipleGroups = false;
        if (count > 0)
        {
            Date prevDate = ((Entry)entries.elementAt(0)).getDate();
            minDate = prevDate;
            maxDate = prevDate;
            ContactRecord tag = ((Entry)entries.elementAt(0)).getCurrencyRef();
            for (int i = 1; i < count; i++)
            {
                final Entry entry = (Entry)entries.elementAt(i);
                final Date date = entry.getDate();
                // The else-if is enough here: minDate never exceeds maxDate, so a date can't beat
                // both.
                if (date.getTime() < minDate.getTime())
                {
                    minDate = date;
                }
                else if (date.getTime() > maxDate.getTime())
                {
                    maxDate = date;
                }
                final ContactRecord tagRef = entry.getCurrencyRef();
                if (tagRef != null && !multipleGroups)
                {
                    if (tag == null)
                    {
                        tag = tagRef;
                    }
                    else if (tagRef != tag)
                    {
                        multipleGroups = true;
                    }
                }
            }
        }
        else
        {
            maxDate = null;
            minDate = null;
        }
    }

    /**
     * Linear scan: the first tally that accepts the entry's category keeps it; otherwise a new
     * tally is started, so tallies keep the order in which their categories first appear.
     */
    private static void addToGroups(final Vector tallies, final Entry entry, final byte mode)
    {
        final ContactRecord category = entry.getRef(mode);
        for (int size = tallies.size(), i = 0; i < size; ++i)
        {
            final Tally tally = (Tally)tallies.elementAt(i);
            if (tally.addIfSameCategory(entry, category))
            {
                return;
            }
        }
        tallies.addElement(new Tally(entry, category));
    }

    /**
     * Splits tally totals by sign. Example: 50, -80, 20 give positiveTotal 70, negativeTotal -80,
     * maxPositive 50, maxNegative -80 and maxAbs 80. A zero total takes the negative branch but
     * changes nothing.
     */
    private static void computeTotals(final Vector tallies)
    {
        maxPositive = 0;
        maxNegative = 0;
        positiveTotal = 0;
        negativeTotal = 0;
        final Enumeration enumeration = tallies.elements();
        while (enumeration.hasMoreElements())
        {
            final Tally tally = (Tally)enumeration.nextElement();
            final double amount = tally.getTotal();
            if (amount > 0.0)
            {
                positiveTotal += amount;
                if (amount > maxPositive)
                {
                    maxPositive = amount;
                }
            }
            else
            {
                negativeTotal += amount;
                if (amount < maxNegative)
                {
                    maxNegative = amount;
                }
            }
        }
        maxAbs = maxPositive;
        if (-maxNegative > maxAbs)
        {
            maxAbs = -maxNegative;
        }
    }

    /**
     * Position in this array matches the label order in dimensionChoice, so a selected index maps
     * straight to a sort key.
     */
    private static byte[] getDimensionValues()
    {
        return new byte[]{9, 8};
    }

    /**
     * Builds the settings form only on the first call after a reset, but records the return screen
     * on every call. The toggle link must stay the last item, because the item commandAction
     * treats "toggle is last" as "extra choices hidden".
     */
    final Form createForm(final Displayable previousScreen)
    {
        previous = previousScreen;
        if (form == null)
        {
            saveCommand = UiFactory.createBackCommand(1);
            calcCommand = UiFactory.createCommand(Localizer.getText115(), 2);
            detailCommand = UiFactory.createOpenCommand(3);
            groupChoice = UiFactory.createChoiceGroup(Localizer.getText135(),
                    new String[]{Localizer.getText49(), Localizer.getText50(), Localizer.getText51(), Localizer.getText52()},
                    Entry.getReferenceKeys(), groupMode);
            toggleItem = UiFactory.createLink("+ " + Localizer.getText55(), detailCommand, this);
            dimensionChoice = UiFactory.createChoiceGroup(Localizer.getText98(),
                    new String[]{Localizer.getText47(), Localizer.getText63()}, getDimensionValues(), dimension);
            orderChoice = UiFactory.createToggleGroup(Localizer.getText99(), Localizer.getOptionTexts(), descending);
            viewChoice = UiFactory.createChoiceGroup(Localizer.getText136(),
                    new String[]{Localizer.getText137(), Localizer.getText138(), Localizer.getText139()}, viewMode);
            typeChoice = PeriodForm.createPeriodChoice(rangeMode);
            fromField = UiFactory.createDateField(Localizer.getText122(), fromDate);
            toField = UiFactory.createDateField(Localizer.getText123(), toDate);
            final Item[] items = {groupChoice, typeChoice, fromField, toField, viewChoice, toggleItem};
            final Form periodForm = UiFactory.createForm(Localizer.getText38(), items);
            StatsScreen.formFields = new PeriodForm(periodForm, typeChoice, fromField, toField);
            periodForm.addCommand(saveCommand);
            periodForm.addCommand(calcCommand);
            periodForm.setCommandListener(this);
            form = periodForm;
        }
        return form;
    }

    /**
     * Sorts the tallies and builds one item per tally after a leading total row. With both signs
     * present the total reads as the two formatted sums placed side by side in brackets, then "="
     * and the net sum; otherwise it is the net sum marked 100%.
     */
    private Form createResultForm(final String title, Vector tallies)
    {
        tallies = UiFactory.sortTallies(tallies, dimension, descending);
        final String totalStr;
        if (positiveTotal > 0 && negativeTotal < 0)
        {
            totalStr = "(" + Entry.formatAmount(positiveTotal) + Entry.formatAmount(negativeTotal) + ")="
                    + Entry.formatAmount(positiveTotal + negativeTotal);
        }
        else
        {
            totalStr = Entry.formatAmount(positiveTotal + negativeTotal) + " (100%)";
        }
        final Font smallFont = Font.getFont(0);
        // Four font heights, of which a third is passed as the pie row height: a 12-pixel font
        // gives 48 and then 16.
        final int h = smallFont.getHeight() << 2;
        final int h2 = h / 3;
        final int count = tallies.size();
        final Item[] items = new Item[count + 1];
        items[0] = UiFactory.createStringItem(Localizer.getText134(), totalStr);
        for (int i = 0; i < count; ++i)
        {
            final Tally tally = (Tally)tallies.elementAt(i);
            if (viewMode > 0)
            {
                items[i + 1] = new PieSliceItem(this, viewMode, h2, smallFont, tally, maxAbs, positiveTotal, negativeTotal);
            }
            else
            {
                final ContactRecord tag = tally.getCategory();
                // Entries without a category are shown as ".....".
                final String label = (tag != null) ? tag.getDottedName() : ".....";
                final double amount = tally.getAmount();
                // Positive amounts are a share of positiveTotal and negative ones of
                // negativeTotal, so both signs give a positive percentage.
                final String value = Entry.formatAmount(amount) + " (" + String.valueOf(percentOf(amount, positiveTotal, negativeTotal)) + "%)";
                items[i + 1] = UiFactory.createLabelledItem(label, value, detailCommand, this);
            }
        }
        final Form form = new Form(title, items);
        form.addCommand(saveCommand);
        form.setCommandListener(this);
        return form;
    }

    /**
     * A pie graph on top, then a colour square and text line for each positive tally. The graph is
     * sized by the smaller form dimension minus 20: a 240 by 320 form gives 220.
     */
    private Form createBarForm(final String title, final Vector allTallies)
    {
        final Vector tallies = UiFactory.sortTallies(allTallies, dimension, descending);
        final Form form = new Form(title);
        int barWidth = AppSettings.getFormHeight();
        if (barWidth > AppSettings.getFormWidth())
        {
            barWidth = AppSettings.getFormWidth();
        }
        barWidth -= 20;
        final String totalStr = Entry.formatAmount(positiveTotal) + " (100%)";
        form.append(new GraphItem(this, barWidth, totalStr, tallies));
        final int barHeight = Font.getDefaultFont().getHeight();
        final int count = allTallies.size();
        for (int i = 0; i < count; ++i)
        {
            final Tally tally = (Tally)tallies.elementAt(i);
            final double amount = tally.getAmount();
            if (amount > 0)
            {
                final Image barImage = Image.createImage(barHeight, barHeight);
                final Graphics graphics = barImage.getGraphics();
                // The colour comes from the position in the sorted list, the same index
                // drawPieChart uses, so legend squares match slices.
                graphics.setColor(lookup(i));
                graphics.fillRect(0, 0, barHeight, barHeight);
                form.append(new ImageItem(null, barImage, 17409, null));
                // Only positive tallies reach here, so the zero negative total passed in is never
                // used.
                final String value = Entry.formatAmount(amount) + " (" + String.valueOf(percentOf(amount, positiveTotal, 0.0)) + "%)";
                final StringItem label = new StringItem(null, value + " " + tally.getCategoryName());
                label.setLayout(16897);
                form.append(label);
            }
        }
        form.addCommand(saveCommand);
        form.setCommandListener(this);
        return form;
    }

    /**
     * Makes the next createForm call build the settings form again.
     */
    static void resetForm()
    {
        form = null;
    }

    /**
     * Wraps the index by repeated subtraction of the table length: with eight colours, index 10
     * becomes 2.
     */
    private static int lookup(int index)
    {
        final int lastIndex = lookupTable.length - 1;
        while (index > lastIndex)
        {
            index = index - lastIndex - 1;
        }
        return lookupTable[index];
    }

    /**
     * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH counts from zero, hence
     * the + 1. Days are not padded, months are padded to two digits, and repeated month or year
     * parts are dropped. Example with separator '.': day 3 to day 17 of month 3 in the same year
     * gives "3-17.03." followed by the year.
     */
    private static String formatDateRange(final Date from, final Date to)
    {
        final String separator = String.valueOf(Entry.dateSeparator);
        // The range dash is left out when the date separator is already '-'.
        final String rangeSep = (Entry.dateSeparator == '-') ? "" : "-";
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);
        final int fromYear = calendar.get(1);
        final int fromMonth = calendar.get(2) + 1;
        final int fromDay = calendar.get(5);
        calendar.setTime(to);
        final int toYear = calendar.get(1);
        final int toMonth = calendar.get(2) + 1;
        final int toDay = calendar.get(5);
        if (fromYear == toYear)
        {
            if (fromMonth == toMonth)
            {
                return "" + fromDay + rangeSep + toDay + ((fromMonth < 10) ? (separator + "0") : separator) + fromMonth + separator + fromYear;
            }
            return "" + fromDay + ((fromMonth < 10) ? (separator + "0") : separator) + fromMonth + rangeSep + toDay
                    + ((toMonth < 10) ? (separator + "0") : separator) + toMonth + separator + toYear;
        }
        return "" + fromDay + ((fromMonth < 10) ? (separator + "0") : separator) + fromMonth + separator + fromYear + rangeSep + toDay
                + ((toMonth < 10) ? (separator + "0") : separator) + toMonth + separator + toYear;
    }

    /**
     * Truncates toward zero and casts to byte, so results above 127 wrap. Example: amount 30 of
     * total 120 gives 25.
     */
    private static byte percentOf(final double amount, final double maxPositiveAmount, final double maxNegativeAmount)
    {
        if (amount == 0.0)
        {
            return 0;
        }
        if (amount > 0.0)
        {
            return (byte)(amount / maxPositiveAmount * 100.0);
        }
        return (byte)(amount / maxNegativeAmount * 100.0);
    }

    /**
     * Gives other classes access to the private percentOf; the screen argument is not used.
     */
    static byte percentFor(final StatsScreen screen, final double amount, final double maxPositiveAmount, final double maxNegativeAmount)
    {
        return percentOf(amount, maxPositiveAmount, maxNegativeAmount);
    }

    static int getCanvasWidth()
    {
        return canvasWidth;
    }

    /**
     * Draws slices counterclockwise from angle 0 in the colours of their list positions, labelling
     * each slice of at least 36 degrees (a tenth of the circle) with its percentage and an
     * optional category icon. Amounts are truncated to int before use, and non-positive ones are
     * skipped.
     */
    static void drawPieChart(final StatsScreen screen, final Graphics graphics, final int size, final Vector tallies)
    {
        if (AppSettings.isVisible())
        {
            graphics.setColor(Momo.getDisplay().getColor(0));
            graphics.fillRect(0, 0, size, size);
        }
        double total = 0;
        final int count = tallies.size();
        for (int i = 0; i < count; ++i)
        {
            final int amount = (int)((Tally)tallies.elementAt(i)).getAmount();
            if (amount > 0)
            {
                total += amount;
            }
        }
        // Degrees per unit of amount, equal to 360 / total: a total of 200 gives 1.8, so an amount
        // of 50 spans 90 degrees. A zero total gives infinity without failing, and no slice is
        // drawn then.
        final double scale = 360 * 100 / total / 100.0;
        int currentAngle = 0;
        final int arcSize = size - 8;
        final Font font = Font.getFont(0, 0, 8);
        final int labelWidth = font.stringWidth("00%");
        final int labelBoxWidth = labelWidth + labelWidth / 2;
        for (int i = 0; i < count; ++i)
        {
            final Tally tally = (Tally)tallies.elementAt(i);
            final int amount2 = (int)tally.getAmount();
            if (amount2 > 0)
            {
                graphics.setColor(lookup(i));
                // Truncating each angle can leave the slices a few degrees short of a full circle.
                final int sliceAngle = (int)(scale * amount2);
                graphics.fillArc(4, 4, arcSize, arcSize, currentAngle, sliceAngle);
                if (sliceAngle >= 36)
                {
                    final int halfSize = arcSize / 2;
                    final ContactRecord tag = tally.getCategory();
                    Image icon = null;
                    if (tag != null && tag.getChoice() > 0)
                    {
                        icon = EntryIcon.categoryIcon(tag.getChoice(), labelBoxWidth);
                    }
                    // Labels sit at 70% of the radius, on the slice's middle angle.
                    final int locusR = halfSize * 7 / 10;
                    final int locusA = sliceAngle / 2 + currentAngle;
                    final String percentStr = String.valueOf(percentOf(tally.getAmount(), StatsScreen.positiveTotal, 0.0)) + "%";
                    int textX;
                    int textY;
                    // Within each 90-degree quadrant, locusX and locusY are the two legs of the
                    // right triangle with hypotenuse locusR; the branches below map them to screen
                    // axes, where y grows downward.
                    final double locusX = locusR * Math.sin(Math.toRadians(locusA % 90));
                    final double locusY = Math.sqrt(locusR * locusR - locusX * locusX);
                    if (locusA < 90)
                    {
                        textX = (int)(halfSize + locusY);
                        textY = (int)(halfSize - locusX);
                    }
                    else if (locusA < 180)
                    {
                        textX = (int)(halfSize - locusX);
                        textY = (int)(halfSize - locusY);
                    }
                    else if (locusA < 270)
                    {
                        textX = (int)(halfSize - locusY);
                        textY = (int)(halfSize + locusX);
                    }
                    else
                    {
                        textX = (int)(halfSize + locusX);
                        textY = (int)(halfSize + locusY);
                    }
                    if (icon != null)
                    {
                        graphics.drawImage(icon, textX, textY, 3);
                    }
                    graphics.setColor(255, 255, 255);
                    graphics.setFont(font);
                    graphics.drawString(percentStr, textX, textY - font.getHeight() / 2, 17);
                }
                currentAngle += sliceAngle;
            }
        }
    }
}
