/*
 * Builds and runs the CSV export screen. getForm creates the form once in static fields, with a
 * file browser for the target folder and name, a period filter, and a pair of separator fields
 * that can be shown or hidden. The export command validates the separators, stores them with the
 * period in settings, picks the entries inside the period and passes them to exportCsv. exportCsv
 * writes a header and one CRLF-terminated line per entry and returns how many data lines it wrote.
 * The constructor loads the saved period and separators that getForm uses as initial field values.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

final class ExportForm implements CommandListener, ItemCommandListener {

    /**
     * Source of the entries to export and of the midlet used for the settings dump.
     */
    private final MainController database;

    /**
     * Settings and screen objects are static, so every instance shares one form and one set of
     * saved values.
     */
    private static byte periodType;
    private static Date fromDate;
    private static Date toDate;
    private static char keyChar;
    private static char valueChar;

    private static Command backCommand;
    private static Command exportCommand;
    private static Command browseCommand;
    private static Command toggleCommand;

    private static Displayable previousScreen;
    private static Form form;
    private static FileBrowser fileBrowser;
    private static StringItem folderItem;
    private static TextField fileNameField;
    private static PeriodForm periodFilter;
    private static ChoiceGroup periodChoice;
    private static DateField fromDateField;
    private static DateField toDateField;
    private static StringItem separatorsToggle;
    private static TextField keyCharField;
    private static TextField valueCharField;


    /**
     * Handles the folder link and the separators toggle; a null command resets the browser to the
     * default name MomoExport with the .csv extension.
     */
    public final void commandAction(Command cmd, Item item) {
        if (cmd == browseCommand) {
            List list = fileBrowser.open(form);
            Momo.showScreen(list);
        } else if (cmd == null) {
            fileBrowser.setPath(null, "MomoExport", ".csv");
        }
        if (item != separatorsToggle) {
            return;
        }
        Form frm = form;
        StringItem toggle = separatorsToggle;
        // The separator fields are hidden exactly when the toggle is the form's last item.
        int pos = UiFactory.indexOfItem(frm, toggle);
        int last = frm.size() - 1;
        if (pos == last) {
            // substring(2) drops the two-character "+ " or "- " prefix before the new one is set.
            toggle.setText("- " + toggle.getText().substring(2));
            frm.append(keyCharField);
            frm.append(valueCharField);
            return;
        }
        // The two fields sit right after the toggle; deleting the same position twice removes
        // both, because the second one shifts into that slot.
        pos++;
        toggle.setText("+ " + toggle.getText().substring(2));
        frm.delete(pos);
        frm.delete(pos);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == backCommand) {
            Momo.showScreen(previousScreen);
            return;
        }
        if (cmd != exportCommand) {
            return;
        }
        // When dbMain holds more than 200 records, export continues only if dbParam records 2 and
        // 3 have lengths 23 and 12; otherwise an alert is shown and nothing is written.
        if (UiFactory.recordCount("dbMain") > 200) {
            byte[] bytes = UiFactory.readRecord("dbParam", 2);
            byte[] bytes2 = UiFactory.readRecord("dbParam", 3);
            if (!AppSettings.hasLength(bytes, 23) || !AppSettings.hasLength(bytes2, 12)) {
                // decode the obfuscated message text
                byte[] data = {41, 44, 33, 108, 96, 112, 112, 103, 102, 101, 106, 25, 95, 110, 93, 98, 106, 79};
                byte[] buf = new byte[data.length];
                for (int i = data.length - 1; i >= 0; i--) {
                    buf[(data.length - 1) - i] = (byte) (data[i] + (data.length - i) % 9);
                }
                Momo.showScreen(UiFactory.createAlert(new String(buf)));
                return;
            }
        }
        // Both separators must be present and different, or the exported lines could not be split
        // back into columns.
        if (keyCharField.size() == 0 || valueCharField.size() == 0) {
            Momo.showScreen(UiFactory.createAlert(Localizer.getText156()));
            return;
        }
        if (keyCharField.getString().charAt(0) == valueCharField.getString().charAt(0)) {
            Momo.showScreen(UiFactory.createAlert(Localizer.getText150()));
            return;
        }
        periodType = PeriodForm.getSelectedPeriod(periodChoice);
        fromDate = fromDateField.getDate();
        toDate = toDateField.getDate();
        keyChar = UiFactory.firstChar(keyCharField);
        valueChar = UiFactory.firstChar(valueCharField);
        // Settings layout of 20 bytes: byte 0 is the period type, bytes 1-8 and 9-16 hold the from
        // and to dates, and bytes 17 and 18 hold the key and value characters. The constructor
        // reads the same offsets.
        byte[] td = new byte[20];
        td[0] = periodType;
        PeriodForm.writeDate(td, fromDate, 1);
        PeriodForm.writeDate(td, toDate, 9);
        td[17] = (byte) keyChar;
        td[18] = (byte) valueChar;
        // Settings and the export path are stored before the file name and period are checked, so
        // they persist even if the export stops below.
        AppSettings.setSeparators(td);
        AppSettings.setExportPath(fileBrowser.getFullPath());
        String fileName = fileBrowser.validateFileName();
        if (fileName == null) {
            return;
        }
        // A negative result stops the export; 0 makes selectLines export every entry without
        // filtering by date.
        int validate = periodFilter.validate();
        if (validate < 0) {
            return;
        }
        UiFactory.resetCache();
        int exportCsv = 0;
        // The special file name "params" exports the settings info list as key/value lines without
        // a header, instead of the entries.
        if (fileNameField.getString().equals("params")) {
            Vector list = AppSettings.getInfoList(database.getMidlet());
            char separator = keyChar;
            Vector vector = list;
            String[] v = new String[list.size()];
            vector.copyInto(v);
            exportCsv = exportCsv(fileName, null, joinPairs(v, separator));
        } else {
            String[] selected = selectLines(database, validate, keyChar, valueChar);
            if (selected == null) {
                Momo.showAlert(UiFactory.createAlert(Localizer.getText176()), form);
                return;
            }
            char separator2 = keyChar;
            String[] lines = selected;
            // The header holds nine localized column titles joined with the key character, each
            // passed through Entry.replaceSeparator with that character.
            exportCsv = exportCsv(fileName, Entry.replaceSeparator(Localizer.getText44(), separator2) + separator2 + Entry.replaceSeparator(Localizer.getText45(), separator2) + separator2 + Entry.replaceSeparator(Localizer.getText46(), separator2) + separator2 + Entry.replaceSeparator(Localizer.getText47(), separator2) + separator2 + Entry.replaceSeparator(Localizer.getText49(), separator2) + separator2 + Entry.replaceSeparator(Localizer.getText50(), separator2) + separator2 + Entry.replaceSeparator(Localizer.getText51(), separator2) + separator2 + Entry.replaceSeparator(Localizer.getText52(), separator2) + separator2 + Entry.replaceSeparator(Localizer.getText53(), separator2), lines);
        }
        // Nothing is reported for 0 (a header-only file) or -1 (an error already shown by
        // exportCsv).
        if (exportCsv > 0) {
            Momo.showAlert(UiFactory.createAlert(Localizer.getText172() + "\n(" + exportCsv + ") " + fileName + ".csv"), form);
        }
    }

    ExportForm(MainController controller) {
        database = controller;
        byte[] separators = AppSettings.getSeparators();
        periodType = separators[0];
        fromDate = UiFactory.readDate(separators, 1);
        toDate = UiFactory.readDate(separators, 9);
        keyChar = (char) separators[17];
        valueChar = (char) separators[18];
    }

    /**
     * Records where Back returns to on every call; the items and commands are built only on the
     * first call.
     */
    final Form getForm(Displayable displayable) {
        previousScreen = displayable;
        if (form == null) {
            ExportForm self = this;
            backCommand = UiFactory.createBackCommand(1);
            exportCommand = UiFactory.createCommand(Localizer.getText40(), 2);
            browseCommand = UiFactory.createCommand(Localizer.getText140(), 3);
            folderItem = UiFactory.createLink(Localizer.getText141(), (Command) null);
            folderItem.setDefaultCommand(browseCommand);
            folderItem.setItemCommandListener(self);
            fileNameField = UiFactory.createTextField(Localizer.getText142(), (String) null, 50);
            fileBrowser = new FileBrowser(folderItem, fileNameField);
            fileBrowser.setPath(AppSettings.getExportPath(), "MomoExport", ".csv");
            periodChoice = PeriodForm.createPeriodChoice(periodType);
            fromDateField = UiFactory.createDateField(Localizer.getText122(), fromDate);
            toDateField = UiFactory.createDateField(Localizer.getText123(), toDate);
            toggleCommand = UiFactory.createOpenCommand(9);
            separatorsToggle = UiFactory.createLink(new StringBuffer().append("+ ").append(Localizer.getText147()).toString(), toggleCommand, self);
            keyCharField = UiFactory.makeCharField(Localizer.getText149(), keyChar);
            valueCharField = UiFactory.makeCharField(Localizer.getText148(), valueChar);
            // separatorsToggle must stay the last item for the show/hide check by position to
            // work.
            Item[] items = {folderItem, fileNameField, periodChoice, fromDateField, toDateField, separatorsToggle};
            Form frm = UiFactory.createForm(Localizer.getText40(), items);
            periodFilter = new PeriodForm(frm, periodChoice, fromDateField, toDateField);
            frm.addCommand(backCommand);
            frm.addCommand(exportCommand);
            frm.setCommandListener(self);
            form = frm;
        }
        return form;
    }

    /**
     * Returns the number of data lines written, excluding the header, or -1 after showing an
     * alert. FileConnection.create fails with an IOException when the file already exists, so an
     * existing name ends in the I/O alert.
     */
    private static int exportCsv(String part, String header, String[] lines) {
        FileConnection open = null;
        try {
            open = FileBrowser.openConnection(part + ".csv", 2);
            open.create();
            OutputStream os = open.openOutputStream();
            PrintStream ps = new PrintStream(os);
            int count = 0;
            if (header != null) {
                // Every line, the header included, ends with CR LF.
                ps.print(header + '\r' + '\n');
            }
            if (lines != null) {
                int i = 0;
                for (int length = lines.length; i < length; ) {
                    ps.print(lines[i] + '\r' + '\n');
                    count++;
                    i++;
                }
            }
            ps.close();
            os.close();
            open.close();
            return count;
        } catch (SecurityException se) {
            Momo.showAlert(UiFactory.createAlert(Localizer.getText19()), form);
            return -1;
        } catch (IOException ioe) {
            Momo.showAlert(UiFactory.createAlert(Localizer.getText18()), form);
            return -1;
        } catch (Exception e) {
            Momo.showAlert(UiFactory.createErrorAlert(e.getMessage()), form);
            return -1;
        } finally {
            try {
                open.close();
            } catch (Exception ignored) {
                // not opened, or closed above
            }
        }
    }

    // joins consecutive key/value pairs into single lines
    private static String[] joinPairs(String[] items, char separator) {
        // Items must come in key/value pairs. Example: ["a","1","b","2"] with ';' gives
        // ["a;1","b;2"].
        int length = items.length;
        String[] v = new String[length / 2];
        for (int i = 0; i < length; i += 2) {
            v[i / 2] = items[i] + separator + items[i + 1];
        }
        return v;
    }

    /**
     * Returns null when there are no entries or none fall inside the period; the period start is
     * inclusive and the end exclusive.
     */
    private static String[] selectLines(MainController controller, int validate, char source, char target) {
        Vector list = controller.getEntries();
        int size = list.size();
        if (size == 0) {
            return null;
        }
        if (validate == 0) {
            return toLines(list, source, target);
        }
        Vector list2 = new Vector(size);
        long startMillis = PeriodForm.getStartMillis(fromDateField);
        long endMillis = PeriodForm.getEndMillis(toDateField);
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry) list.elementAt(i);
            long time = entry.getDate().getTime();
            if (time >= startMillis && time < endMillis) {
                list2.addElement(entry);
            }
        }
        return toLines(list2, source, target);
    }

    /**
     * Returns null for an empty vector, so an empty period reaches the caller as null rather than
     * as an empty array.
     */
    private static String[] toLines(Vector entries, char source, char target) {
        int size = entries.size();
        if (size == 0) {
            return null;
        }
        String[] s = new String[size];
        for (int i = 0; i < size; i++) {
            s[i] = ((Entry) entries.elementAt(i)).toDelimited(source, target);
        }
        return s;
    }
}
