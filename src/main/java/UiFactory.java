import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers shared by every screen: record stores and the byte layout of their records,
 * sorting, and the commands, forms, items and alerts the screens are built from.
 */
final class UiFactory {

    /** Open record stores by name, kept until resetCache closes them. */
    private static Hashtable stores = new Hashtable();

    /**
     * Opens a record store, creating it when missing. The store stays open in the cache, so later
     * calls with the same name return the same instance.
     * @param name Record store name.
     * @return The open store, or null if it can't be opened.
     */
    static RecordStore openStore(String name) {
        RecordStore rs = (RecordStore) stores.get(name);
        if (rs == null) {
            try {
                rs = RecordStore.openRecordStore(name, true);
                stores.put(name, rs);
            } catch (Exception e) {
                return null;
            }
        }
        return rs;
    }

    /**
     * Closes a store opened by openStore and drops it from the cache.
     * @param rs Store to close.
     */
    static void closeStore(RecordStore rs) {
        try {
            stores.remove(rs.getName());
            rs.closeRecordStore();
        } catch (Exception e) {
            // already closed
        }
    }

    /**
     * Closes every cached store, which writes them through and frees their memory.
     */
    static void resetCache() {
        Enumeration e = stores.elements();
        while (e.hasMoreElements()) {
            try {
                ((RecordStore) e.nextElement()).closeRecordStore();
            } catch (Exception ex) {
                // already closed
            }
        }
        stores.clear();
    }

    /**
     * Deletes a whole record store.
     * @param name Record store name.
     */
    static void deleteStore(String name) {
        resetCache();
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // nothing to delete
        }
    }

    /**
     * Adds empty records until the store holds count records, so ids 1 to count exist.
     * @param rs Record store.
     * @param count Number of records wanted.
     */
    static void ensureRecordCount(RecordStore rs, int count) {
        try {
            for (int i = rs.getNumRecords(); i < count; i++) {
                rs.addRecord(null, 0, 0);
            }
        } catch (Exception e) {
            // the store stays as it is
        }
    }

    /**
     * Returns the number of records in a store.
     * @param name Record store name.
     * @return Number of records, 0 if the store can't be read.
     */
    static int recordCount(String name) {
        try {
            return openStore(name).getNumRecords();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads a record.
     * @param rs Record store.
     * @param id Record id.
     * @return Record data, or null for an empty or missing record.
     */
    static byte[] readRecord(RecordStore rs, int id) {
        try {
            return rs.getRecord(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads a record of the named store.
     * @param name Record store name.
     * @param id Record id.
     * @return Record data, or null for an empty or missing record.
     */
    static byte[] readRecord(String name, int id) {
        return readRecord(openStore(name), id);
    }

    /**
     * Reads a record as a UTF-8 string.
     * @param rs Record store.
     * @param id Record id.
     * @return The text, or null for an empty or missing record.
     */
    static String readString(RecordStore rs, int id) {
        byte[] data = readRecord(rs, id);
        return data == null ? null : decode(data);
    }

    /**
     * Reads a record of the named store as a UTF-8 string.
     * @param name Record store name.
     * @param id Record id.
     * @return The text, or null for an empty or missing record.
     */
    static String readStringRecord(String name, int id) {
        return readString(openStore(name), id);
    }

    /**
     * Replaces the data of a record.
     * @param rs Record store.
     * @param id Record id.
     * @param data New data, null for an empty record.
     */
    static void setRecord(RecordStore rs, int id, byte[] data) {
        try {
            rs.setRecord(id, data, 0, data == null ? 0 : data.length);
        } catch (Exception e) {
            // the record keeps its old data
        }
    }

    /**
     * Replaces the data of a record of the named store.
     * @param name Record store name.
     * @param id Record id.
     * @param data New data, null for an empty record.
     * @return The data written.
     */
    static byte[] writeRecord(String name, int id, byte[] data) {
        setRecord(openStore(name), id, data);
        return data;
    }

    /**
     * Replaces a record of the named store with a UTF-8 string.
     * @param name Record store name.
     * @param id Record id.
     * @param text New text, null for an empty record.
     * @return The text written.
     */
    static String writeStringRecord(String name, int id, String text) {
        writeRecord(name, id, encode(text));
        return text;
    }

    /**
     * Adds a record to the named store.
     * @param name Record store name.
     * @param data Record data.
     * @return Id of the new record, 0 if it could not be added.
     */
    static int addRecord(String name, byte[] data) {
        try {
            return openStore(name).addRecord(data, 0, data.length);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Adds a UTF-8 string record to the named store.
     * @param name Record store name.
     * @param text Record text.
     * @return Id of the new record, 0 if it could not be added.
     */
    static int addRecord(String name, String text) {
        return addRecord(name, encode(text));
    }

    /**
     * Deletes a record of the named store.
     * @param name Record store name.
     * @param id Record id.
     */
    static void deleteRecord(String name, int id) {
        try {
            openStore(name).deleteRecord(id);
        } catch (Exception e) {
            // already deleted
        }
    }

    /**
     * Loads every expense of the store, sorted as the list settings say.
     * @param owner Controller the expenses belong to.
     * @param name Record store name.
     * @param rs The open store.
     * @return Vector of Entry objects.
     */
    static Vector loadEntries(MainController owner, String name, RecordStore rs) {
        Vector entries = new Vector();
        try {
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                insertEntry(entries, new Entry(owner, id, rs.getRecord(id)));
            }
            re.destroy();
        } catch (Exception e) {
            // keep what was loaded
        }
        return entries;
    }

    /**
     * Returns the expenses in a new vector, sorted as the list settings say.
     * @param entries Entry objects.
     * @return Sorted vector.
     */
    static Vector sortEntries(Vector entries) {
        Vector sorted = new Vector(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            insertEntry(sorted, (Entry) entries.elementAt(i));
        }
        return sorted;
    }

    /**
     * Inserts an expense by the stored sort field, in reverse order when that is enabled.
     */
    private static void insertEntry(Vector entries, Entry entry) {
        if (AppSettings.isDescending()) {
            insertSortedReverse(entries, entry, AppSettings.getSortField());
        } else {
            insertSorted(entries, entry, AppSettings.getSortField());
        }
    }

    /**
     * Inserts an expense before the first one that is greater by the given field.
     * @return Position of the inserted expense.
     */
    static int insertSorted(Vector entries, Entry entry, byte field) {
        int i = 0;
        while (i < entries.size() && !((Entry) entries.elementAt(i)).isGreaterThan(entry, field)) {
            i++;
        }
        entries.insertElementAt(entry, i);
        return i;
    }

    /**
     * Inserts an expense before the first one that it is greater than by the given field.
     * @return Position of the inserted expense.
     */
    static int insertSortedReverse(Vector entries, Entry entry, byte field) {
        int i = 0;
        while (i < entries.size() && !entry.isGreaterThan((Entry) entries.elementAt(i), field)) {
            i++;
        }
        entries.insertElementAt(entry, i);
        return i;
    }

    /**
     * Inserts a contact after all contacts whose name sorts before or equal to it.
     * @return Position of the inserted contact.
     */
    static int insertSorted(Vector records, ContactRecord record) {
        int i = 0;
        while (i < records.size() && compareRecords((ContactRecord) records.elementAt(i), record) <= 0) {
            i++;
        }
        records.insertElementAt(record, i);
        return i;
    }

    /**
     * Compares two contacts by name, ignoring case. No contact sorts first.
     * @return Negative, zero or positive as a sorts before, with or after b.
     */
    static int compareRecords(ContactRecord a, ContactRecord b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.getDottedName().toLowerCase().compareTo(b.getDottedName().toLowerCase());
    }

    /**
     * Compares two amounts.
     * @return -1, 0 or 1 as a is smaller than, equal to or larger than b.
     */
    static int compareAmounts(double a, double b) {
        return a > b ? 1 : (a == b ? 0 : -1);
    }

    /**
     * Orders the category sums by the chosen dimension, in reverse when the flag is set. Every sum
     * is kept.
     * @param tallies Tally objects.
     * @param dimension 8 for category first, 9 for amount first.
     * @param reverse Reverse order flag.
     * @return New vector with the same sums in order.
     */
    static Vector sortTallies(Vector tallies, byte dimension, boolean reverse) {
        Vector sorted = new Vector(tallies.size());
        for (int n = 0; n < tallies.size(); n++) {
            Tally tally = (Tally) tallies.elementAt(n);
            int i = 0;
            while (i < sorted.size() && (reverse
                    ? !tally.isAfter((Tally) sorted.elementAt(i), dimension)
                    : !((Tally) sorted.elementAt(i)).isAfter(tally, dimension))) {
                i++;
            }
            sorted.insertElementAt(tally, i);
        }
        return sorted;
    }

    /**
     * Fills the browser's table with every contact of its store, reading each anew so names
     * follow the current translations.
     * @param name Record store name.
     * @param browser Browser the contacts belong to.
     * @param table Contacts by Integer id.
     */
    static void loadAll(String name, EntryBrowser browser, Hashtable table) {
        try {
            RecordStore rs = openStore(name);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                ContactRecord c = (ContactRecord) table.get(new Integer(id));
                if (c == null) {
                    table.put(new Integer(id), new ContactRecord(browser, id, readString(rs, id)));
                } else {
                    c.parseRecord(readString(rs, id));
                }
            }
            re.destroy();
        } catch (Exception e) {
            // keep what was loaded
        }
    }

    /**
     * Reads each contact already in the table anew from its store, which fills contacts known so
     * far only by id.
     * @param name Record store name.
     * @param table Contacts by Integer id.
     */
    static void reloadAll(String name, Hashtable table) {
        RecordStore rs = openStore(name);
        Enumeration e = table.elements();
        while (e.hasMoreElements()) {
            ContactRecord c = (ContactRecord) e.nextElement();
            c.parseRecord(readString(rs, c.getRecordId()));
        }
    }

    /**
     * Attaches the stored description texts to the expenses that have one.
     * @param name Description store name.
     * @param entries Entry objects.
     */
    static void loadDescriptions(String name, Vector entries) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = (Entry) entries.elementAt(i);
            if (entry.getDescriptionId() > 0) {
                entry.setDescription(readStringRecord(name, entry.getDescriptionId()));
            }
        }
    }

    /**
     * Returns the value stored under a key in an expense record, where values are separated by
     * key bytes below 10 and the first value has key 0.
     */
    private static String fieldValue(byte[] data, int key) {
        int start = 0;
        int current = 0;
        for (int i = 0; i <= data.length; i++) {
            if (i == data.length || data[i] < 10) {
                if (current == key && start < i) {
                    return new String(data, start, i - start);
                }
                if (i < data.length) {
                    current = data[i];
                }
                start = i + 1;
            }
        }
        return null;
    }

    /**
     * Checks whether any expense refers to a contact.
     * @param name Expense store name.
     * @param key Field key of the contact's kind.
     * @param id Contact record id.
     * @return True if an expense uses the contact.
     */
    static boolean isInUse(String name, byte key, int id) {
        try {
            RecordStore rs = openStore(name);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            String value = String.valueOf(id);
            boolean used = false;
            while (!used && re.hasNextElement()) {
                used = value.equals(fieldValue(re.nextRecord(), key));
            }
            re.destroy();
            return used;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sums the amounts of every expense in a store.
     * @param name Expense store name.
     * @return The total.
     */
    static double computeTotal(String name) {
        double total = 0.0;
        try {
            RecordEnumeration re = openStore(name).enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                String value = fieldValue(re.nextRecord(), 9);
                if (value != null) {
                    total += Double.parseDouble(value);
                }
            }
            re.destroy();
        } catch (Exception e) {
            // sum of what was read
        }
        return total;
    }

    /**
     * Deletes the expenses marked in a list, with their descriptions. Row i of the list is
     * element i of entries, and both lose the deleted rows.
     * @param name Expense store name.
     * @param list Multiple choice list.
     * @param entries Entry objects.
     */
    static void deleteSelectedRecords(String name, List list, Vector entries) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.isSelected(i)) {
                Entry entry = (Entry) entries.elementAt(i);
                deleteRecord(name, entry.getRecordId());
                if (entry.getDescriptionId() > 0) {
                    deleteRecord("dbDesc", entry.getDescriptionId());
                }
                entries.removeElementAt(i);
                list.delete(i);
            }
        }
    }

    /**
     * Returns the labels of contacts for a list.
     * @param records ContactRecord objects.
     * @return Their labels.
     */
    static String[] entryNames(Vector records) {
        String[] names = new String[records.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = records.elementAt(i).toString();
        }
        return names;
    }

    /**
     * Turns a string into UTF-8 bytes.
     */
    private static byte[] encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return text.getBytes("UTF-8");
        } catch (Exception e) {
            return text.getBytes();
        }
    }

    /**
     * Turns UTF-8 bytes into a string.
     */
    static String decode(byte[] data) {
        return decodeRange(data, 0, data.length);
    }

    /**
     * Turns the UTF-8 bytes from start up to end, exclusive, into a string.
     */
    static String decodeRange(byte[] data, int start, int end) {
        try {
            return new String(data, start, end - start, "UTF-8");
        } catch (Exception e) {
            return new String(data, start, end - start);
        }
    }

    /**
     * Returns 8 bytes of a long, highest byte first.
     */
    private static byte[] longToBytes(long value) {
        byte[] data = new byte[8];
        for (int i = 7; i >= 0; i--) {
            data[i] = (byte) value;
            value >>>= 8;
        }
        return data;
    }

    /**
     * Reads a long from 8 bytes at offset, highest byte first.
     */
    private static long longAt(byte[] data, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }

    /**
     * Returns a date as 8 bytes.
     */
    static byte[] dateToBytes(Date date) {
        return longToBytes(date.getTime());
    }

    /**
     * Reads a date from 8 bytes at offset.
     */
    static Date dateAt(byte[] data, int offset) {
        return new Date(longAt(data, offset));
    }

    /**
     * Reads a date from the first 8 bytes.
     */
    static Date bytesToDate(byte[] data) {
        return dateAt(data, 0);
    }

    /**
     * Reads the time in milliseconds from the first 8 bytes.
     */
    static long toMillis(byte[] data) {
        return longAt(data, 0);
    }

    /**
     * Reads a date written by PeriodForm.writeDate; all zero bytes mean no date.
     * @return The date or null.
     */
    static Date readDate(byte[] data, int offset) {
        long time = longAt(data, offset);
        return time == 0 ? null : new Date(time);
    }

    /**
     * Returns an int as 4 bytes, highest byte first.
     */
    static byte[] intToBytes(int value) {
        return copyRange(longToBytes(value), 4, 4);
    }

    /**
     * Reads an int from 4 bytes at offset.
     */
    static int intAt(byte[] data, int offset) {
        return (data[offset] << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    /**
     * Reads an int from the first 4 bytes.
     */
    static int bytesToInt(byte[] data) {
        return intAt(data, 0);
    }

    /**
     * Returns a double as 8 bytes.
     */
    static byte[] doubleToBytes(double value) {
        return longToBytes(Double.doubleToLongBits(value));
    }

    /**
     * Reads a double from the first 8 bytes.
     */
    static double bytesToDouble(byte[] data) {
        return Double.longBitsToDouble(longAt(data, 0));
    }

    /**
     * Returns 1 for true and 0 for false.
     */
    static byte booleanToByte(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    /**
     * Returns true for any byte but 0.
     */
    static boolean byteToBoolean(byte value) {
        return value != 0;
    }

    /**
     * Copies length bytes from offset into a new array.
     */
    static byte[] copyRange(byte[] data, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return part;
    }

    /**
     * Checks two arrays for equal content; two nulls are equal.
     */
    static boolean sameBytes(byte[] a, byte[] b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = a.length - 1; i >= 0; i--) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks two strings for equal content; two nulls are equal.
     */
    static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Returns the text trimmed, or null if nothing is left.
     */
    static String trimToNull(String text) {
        if (text == null || (text = text.trim()).length() == 0) {
            return null;
        }
        return text;
    }

    /**
     * Keeps only the digits of a text.
     * @return The digits, or null if there are none.
     */
    static String extractDigits(String text) {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }
        return trimToNull(digits.toString());
    }

    /**
     * Replaces every occurrence of a part of a text.
     */
    static String replaceAll(String text, String part, String replacement) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int index;
        while ((index = text.indexOf(part, start)) >= 0) {
            result.append(text.substring(start, index)).append(replacement);
            start = index + part.length();
        }
        return result.append(text.substring(start)).toString();
    }

    /**
     * Formats an amount as plain decimal text, without a trailing ".0".
     */
    static String formatDecimal(double value) {
        String text = Double.toString(value);
        if (text.endsWith(".0")) {
            return text.substring(0, text.length() - 2);
        }
        return text;
    }

    /**
     * Finds a text in an array.
     * @return Its index, or -1.
     */
    static int indexOf(String[] texts, String text) {
        for (int i = 0; i < texts.length; i++) {
            if (texts[i].equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first character of a text field.
     */
    static char firstChar(TextField field) {
        return field.getString().charAt(0);
    }

    /**
     * Returns a Back command. It leaves the current screen, or goes up one level.
     * @param priority Command priority.
     */
    static Command createBackCommand(int priority) {
        return new Command(Localizer.getText71(), Command.BACK, priority);
    }

    /**
     * Returns an OK command that accepts the current screen.
     * @param priority Command priority.
     */
    static Command createOkCommand(int priority) {
        return new Command(Localizer.getText73(), Command.OK, priority);
    }

    /**
     * Returns a Save command that stores the current form.
     * @param priority Command priority.
     */
    static Command createSaveCommand(int priority) {
        return new Command(Localizer.getText74(), Command.OK, priority);
    }

    /**
     * Returns the Yes command of a question alert, the one that goes on with the action.
     * @param priority Command priority.
     */
    static Command createYesCommand(int priority) {
        return new Command(Localizer.getText75(), Command.OK, priority);
    }

    /**
     * Returns the No command of a question alert, the one that leaves things as they are.
     * @param priority Command priority.
     */
    static Command createNoCommand(int priority) {
        return new Command(Localizer.getText76(), Command.CANCEL, priority);
    }

    /**
     * Returns an Edit command that opens the selected row for changes.
     * @param priority Command priority.
     */
    static Command createEditCommand(int priority) {
        return new Command(Localizer.getText77(), Command.ITEM, priority);
    }

    /**
     * Returns a New command. Its label is the word Momo shows in the new expense title.
     * @param priority Command priority.
     */
    static Command createNewCommand(int priority) {
        return new Command(Localizer.getText78(), Command.SCREEN, priority);
    }

    /**
     * Returns a Copy command that opens a new record made from the selected row.
     * @param priority Command priority.
     */
    static Command createCopyCommand(int priority) {
        return new Command(Localizer.getText79(), Command.ITEM, priority);
    }

    /**
     * Returns a Delete command for the selected row.
     * @param priority Command priority.
     */
    static Command createDeleteCommand(int priority) {
        return new Command(Localizer.getText80(), Command.ITEM, priority);
    }

    /**
     * Returns the item command that moves a form item one place up.
     * @param priority Command priority.
     */
    static Command createMoveUpCommand(int priority) {
        return new Command(Localizer.getText60(), Command.ITEM, priority);
    }

    /**
     * Returns the item command that moves a form item one place down.
     * @param priority Command priority.
     */
    static Command createMoveDownCommand(int priority) {
        return new Command(Localizer.getText62(), Command.ITEM, priority);
    }

    /**
     * Returns an Open command for items and rows: links, menu items, option texts and the
     * select action of a list.
     * @param priority Command priority.
     */
    static Command createOpenCommand(int priority) {
        return new Command(Localizer.getText89(), Command.ITEM, priority);
    }

    /**
     * Returns a screen command with the given label.
     * @param label Command label.
     * @param priority Command priority.
     */
    static Command createCommand(String label, int priority) {
        return new Command(label, Command.SCREEN, priority);
    }

    /**
     * Returns an item command with the given label.
     * @param label Command label.
     * @param priority Command priority.
     */
    static Command createItemCommand(String label, int priority) {
        return new Command(label, Command.ITEM, priority);
    }

    /**
     * Returns a form title followed by the label of the command that opened the form, like
     * "Expense (New)".
     */
    static String commandTitle(String title, Command command) {
        return title + " (" + command.getLabel() + ")";
    }

    /**
     * Returns an empty form.
     */
    static Form createForm(String title) {
        return new Form(title);
    }

    /**
     * Returns a form holding the given items in order.
     */
    static Form createForm(String title, Item[] items) {
        Form form = new Form(title);
        for (int i = 0; i < items.length; i++) {
            form.append(items[i]);
        }
        return form;
    }

    /**
     * Returns an implicit list. Null labels give an empty list, and icons may be null.
     */
    static List createList(String title, String[] labels, Image[] icons) {
        if (labels == null) {
            return new List(title, Choice.IMPLICIT);
        }
        return new List(title, Choice.IMPLICIT, labels, icons);
    }

    /**
     * Returns an exclusive choice group with the first option selected. Icons may be null.
     */
    static ChoiceGroup createExclusiveGroup(String label, String[] options, Image[] icons) {
        return new ChoiceGroup(label, Choice.EXCLUSIVE, options, icons);
    }

    /**
     * Returns a popup choice group with the first option selected. Icons may be null.
     */
    static ChoiceGroup createPopup(String label, String[] options, Image[] icons) {
        return new ChoiceGroup(label, Choice.POPUP, options, icons);
    }

    /**
     * Returns an empty multiple choice group; the caller appends the options.
     */
    static ChoiceGroup createMultipleChoiceGroup(String label) {
        return new ChoiceGroup(label, Choice.MULTIPLE);
    }

    /**
     * Returns a single check box showing label, checked when state is true. getSelectedState
     * reads it back.
     */
    static ChoiceGroup createChoiceGroup(String label, boolean state) {
        ChoiceGroup group = createMultipleChoiceGroup(null);
        group.append(label, null);
        group.setSelectedIndex(0, state);
        return group;
    }

    /**
     * Returns an exclusive choice group with the option at index selected.
     */
    static ChoiceGroup createChoiceGroup(String label, String[] options, int index) {
        ChoiceGroup group = createExclusiveGroup(label, options, null);
        group.setSelectedIndex(index, true);
        return group;
    }

    /**
     * Returns an exclusive choice group whose options stand for the values in keys, in the same
     * order, with the option of value selected.
     */
    static ChoiceGroup createChoiceGroup(String label, String[] options, byte[] keys, byte value) {
        ChoiceGroup group = createExclusiveGroup(label, options, null);
        selectValue(group, keys, value);
        return group;
    }

    /**
     * Returns an exclusive group of two options that stand for false and true, with the option
     * of state selected. getSelectedState reads it back.
     */
    static ChoiceGroup createToggleGroup(String label, String[] options, boolean state) {
        return createChoiceGroup(label, options, state ? 1 : 0);
    }

    /**
     * Selects the option whose key equals value. Nothing changes when no key matches.
     */
    static void selectValue(ChoiceGroup group, byte[] keys, byte value) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == value) {
                group.setSelectedIndex(i, true);
                return;
            }
        }
    }

    /**
     * Sets the selected state of one option of a choice group.
     */
    static void setSelected(ChoiceGroup group, int index, boolean state) {
        group.setSelectedIndex(index, state);
    }

    /**
     * Reads a check box (one option: checked) or a toggle group (two options: the second one
     * selected) as a boolean.
     */
    static boolean getSelectedState(ChoiceGroup group) {
        if (group.size() == 1) {
            return group.isSelected(0);
        }
        return group.getSelectedIndex() == 1;
    }

    /**
     * Returns true when every choice group of the form has its first option selected, which
     * means "hidden" or "none": such a selection would show no field at all. All items of the
     * form must be choice groups.
     */
    static boolean hasInvalidSelection(Form form) {
        for (int i = form.size() - 1; i >= 0; i--) {
            if (((ChoiceGroup) form.get(i)).getSelectedIndex() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when a shown choice group of the entry form now selects another record than
     * ref. A null group (field hidden) never counts as changed.
     */
    static boolean isSelectionChanged(EntryBrowser store, ChoiceGroup group, ContactRecord ref) {
        return group != null && store.getSelectedEntry(group) != ref;
    }

    /**
     * Returns the selected row of a list, or -1 when the list is empty.
     */
    static int getSelectedIndex(List list) {
        return list.getSelectedIndex();
    }

    /**
     * Returns a text field for any text.
     * @param label Field label.
     * @param text Initial text, or null.
     * @param maxSize Maximum number of characters.
     */
    static TextField createTextField(String label, String text, int maxSize) {
        return new TextField(label, text, maxSize, TextField.ANY);
    }

    /**
     * Returns the name field of the payment form, filled with the stored name.
     */
    static TextField createNameField(String text) {
        return createTextField(Localizer.getText63(), text, 50);
    }

    /**
     * Returns an empty numeric field for the activation code.
     */
    static TextField createInputField(String label) {
        return new TextField(label, null, 9, TextField.NUMERIC);
    }

    /**
     * Returns a one character field holding c.
     */
    static TextField makeCharField(String label, char c) {
        return new TextField(label, String.valueOf(c), 1, TextField.ANY);
    }

    /**
     * Returns a decimal field for an amount. A zero amount leaves the field empty.
     */
    static TextField createAmountField(String label, double amount) {
        TextField field = new TextField(label, null, 12, TextField.DECIMAL);
        if (amount != 0.0) {
            field.setString(formatDecimal(amount));
        }
        return field;
    }

    /**
     * Reads the amount of a decimal field. An empty field reads as 0.
     */
    static double readAmount(TextField field) {
        String text = trimToNull(field.getString());
        if (text == null) {
            return 0.0;
        }
        return Double.parseDouble(text);
    }

    /**
     * Returns true when a shown text field holds another text than text, ignoring surrounding
     * spaces. An empty field equals null. A null field (hidden) never counts as changed.
     */
    static boolean isTextChanged(TextField field, String text) {
        if (field == null) {
            return false;
        }
        String now = trimToNull(field.getString());
        if (now == null) {
            return text != null;
        }
        return !now.equals(text);
    }

    /**
     * Returns a date field in DATE mode showing date.
     */
    static DateField createDateField(String label, Date date) {
        return createDateField(label, date, DateField.DATE);
    }

    /**
     * Returns a date field in the given input mode (DateField.DATE or DATE_TIME) showing date.
     */
    static DateField createDateField(String label, Date date, int mode) {
        DateField field = new DateField(label, mode);
        field.setDate(date);
        return field;
    }

    /**
     * Returns the date of a date field, or fallback when the field holds no date.
     */
    static Date readDate(DateField field, Date fallback) {
        Date date = field.getDate();
        if (date == null) {
            return fallback;
        }
        return date;
    }

    /**
     * Returns a plain text item.
     * @param label Item label, or null.
     * @param text Item text.
     */
    static StringItem createStringItem(String label, String text) {
        return new StringItem(label, text);
    }

    /**
     * Returns a text item with a label that reports command to listener.
     */
    static StringItem createLabelledItem(String label, String text, Command command, ItemCommandListener listener) {
        StringItem item = createStringItem(label, text);
        item.setDefaultCommand(command);
        item.setItemCommandListener(listener);
        return item;
    }

    /**
     * Returns a hyperlink showing text. The caller adds its command.
     */
    static StringItem createLink(String text) {
        return new StringItem(null, text, Item.HYPERLINK);
    }

    /**
     * Returns a hyperlink with a label and no text yet; the caller sets the text later, as the
     * file browser does with the chosen folder. A null command adds none.
     */
    static StringItem createLink(String label, Command command) {
        StringItem link = new StringItem(label, null, Item.HYPERLINK);
        if (command != null) {
            link.setDefaultCommand(command);
        }
        return link;
    }

    /**
     * Returns a hyperlink showing text that reports command to listener.
     */
    static StringItem createLink(String text, Command command, ItemCommandListener listener) {
        StringItem link = createLink(text);
        link.setDefaultCommand(command);
        link.setItemCommandListener(listener);
        return link;
    }

    /**
     * Returns an empty space of the given minimum size.
     */
    static Spacer createSpacer(int width, int height) {
        return new Spacer(width, height);
    }

    /**
     * Returns the image /name.png centered in an image item, or null when the image is missing.
     */
    static ImageItem loadLogo(String name) {
        try {
            Image image = Image.createImage("/" + name + ".png");
            return new ImageItem(null, image, Item.LAYOUT_CENTER, name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the position of item in form, or -1 when the form does not hold it.
     */
    static byte indexOfItem(Form form, Item item) {
        for (int i = form.size() - 1; i >= 0; i--) {
            if (form.get(i) == item) {
                return (byte) i;
            }
        }
        return -1;
    }

    /**
     * Moves item one place up in form. The first item stays where it is. The item keeps its
     * move commands (upCommand, downCommand) wherever it goes.
     */
    static void moveItemUp(Form form, Item item, Command upCommand, Command downCommand) {
        int index = indexOfItem(form, item);
        if (index > 0) {
            form.delete(index);
            form.insert(index - 1, item);
        }
    }

    /**
     * Moves item one place down in form. The last item stays where it is. The item keeps its
     * move commands (upCommand, downCommand) wherever it goes.
     */
    static void moveItemDown(Form form, Item item, Command upCommand, Command downCommand) {
        int index = indexOfItem(form, item);
        if (index >= 0 && index < form.size() - 1) {
            form.delete(index);
            form.insert(index + 1, item);
        }
    }

    /**
     * Returns an alert that shows text until the user dismisses it.
     */
    static Alert createAlert(String text) {
        Alert alert = new Alert(null, text, null, null);
        alert.setTimeout(Alert.FOREVER);
        return alert;
    }

    /**
     * Returns an information alert that closes after the default timeout.
     */
    static Alert createInfoAlert(String text) {
        return new Alert(null, text, null, AlertType.INFO);
    }

    /**
     * Returns an error alert that shows text until the user dismisses it.
     */
    static Alert createErrorAlert(String text) {
        Alert alert = createAlert(text);
        alert.setType(AlertType.ERROR);
        return alert;
    }

    /**
     * Returns a question alert with two commands reported to listener. It stays until one of the
     * commands is chosen.
     * @param listener Listener of both commands.
     * @param text The question.
     * @param first Command that leaves things as they are (No).
     * @param second Command that goes on (Yes).
     */
    static Alert createConfirmAlert(CommandListener listener, String text, Command first, Command second) {
        Alert alert = createAlert(text);
        alert.setType(AlertType.CONFIRMATION);
        alert.addCommand(first);
        alert.addCommand(second);
        alert.setCommandListener(listener);
        return alert;
    }

    /**
     * Returns a question alert titled with the Delete label that asks whether the row shown as
     * text is to be deleted.
     */
    static Alert createDeleteAlert(CommandListener listener, String text, Command first, Command second) {
        Alert alert = createConfirmAlert(listener, text, first, second);
        alert.setTitle(Localizer.getText80());
        return alert;
    }

    /**
     * Returns a delete question for the count marked rows.
     */
    static Alert createDeleteCountAlert(CommandListener listener, int count, Command first, Command second) {
        return createDeleteAlert(listener, Localizer.getText87() + ": " + count, first, second);
    }

    /**
     * Asks the phone to open url, for example in its browser. A refused request shows an error
     * alert.
     */
    static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            Momo.showScreen(createErrorAlert(e.getMessage()));
        }
    }
}
