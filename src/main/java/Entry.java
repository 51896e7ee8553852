import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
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

final class Entry implements CommandListener, ItemCommandListener {

    private MainController store;

    private int recordId;
    private double amount;
    private long createTime;
    private long modifyTime;
    private Date date;

    private ContactRecord currencyRef;
    private ContactRecord accountRef;
    private ContactRecord categoryRef;
    private ContactRecord whoRef;
    private ContactRecord placeRef;
    private int descriptionId;

    private String description;

    static char dateSeparator;

    private static Momo momo;
    private static Entry current;
    private static Form mainForm;

    private static DateField dateField;
    private static TextField amountField;
    private static ChoiceGroup currencyGroup;
    private static ChoiceGroup accountGroup;
    private static ChoiceGroup categoryGroup;
    private static ChoiceGroup whoGroup;
    private static ChoiceGroup placeGroup;
    private static TextField descriptionField;
    private static StringItem headerItem;

    private static Command backCommand;
    private static Command saveCommand;
    private static Command noCommand;
    private static Command yesCommand;
    private static Command settingsCommand;
    private static Command dateCommand;
    private static Command decimalCommand;
    private static Command selectCommand;

    private static Form settingsForm;
    private static ChoiceGroup dateLayout;
    private static ChoiceGroup amountLayout;
    private static ChoiceGroup currencyLayout;
    private static ChoiceGroup accountLayout;
    private static ChoiceGroup categoryLayout;
    private static ChoiceGroup whoLayout;
    private static ChoiceGroup placeLayout;
    private static ChoiceGroup descriptionLayout;
    private static Command discardCommand;
    private static Command applySettingsCommand;
    private static Command moveUpCommand;
    private static Command moveDownCommand;

    public final void commandAction(Command c, Item item) {
        if (c == settingsCommand) {
            if (settingsForm == null) {
                byte[] table2 = AppSettings.getFormLayout();
                int max = table2.length;
                discardCommand = UiFactory.createBackCommand(1);
                applySettingsCommand = UiFactory.createOkCommand(2);
                moveUpCommand = UiFactory.createMoveUpCommand(3);
                moveDownCommand = UiFactory.createMoveDownCommand(4);
                String[] dateOptions = new String[]{Localizer.getText116(), Localizer.getText46(), Localizer.getText117()};
                String[] showOptions = new String[]{Localizer.getText116(), Localizer.getText115()};
                dateLayout = this.createChoiceGroup(Localizer.getText46(), dateOptions);
                amountLayout = this.createChoiceGroup(Localizer.getText47(), showOptions);
                currencyLayout = this.createChoiceGroup(Localizer.getText48(), showOptions);
                accountLayout = this.createChoiceGroup(Localizer.getText49(), showOptions);
                categoryLayout = this.createChoiceGroup(Localizer.getText50(), showOptions);
                whoLayout = this.createChoiceGroup(Localizer.getText51(), showOptions);
                placeLayout = this.createChoiceGroup(Localizer.getText52(), showOptions);
                descriptionLayout = this.createChoiceGroup(Localizer.getText53(), showOptions);
                ChoiceGroup[] available = new ChoiceGroup[max / 2];
                for (int i = 0; i < max; i += 2) {
                    ChoiceGroup g;
                    switch (table2[i]) {
                        case 2: {
                            g = dateLayout;
                            break;
                        }
                        case 9: {
                            g = amountLayout;
                            break;
                        }
                        case 3: {
                            g = currencyLayout;
                            break;
                        }
                        case 4: {
                            g = accountLayout;
                            break;
                        }
                        case 5: {
                            g = categoryLayout;
                            break;
                        }
                        case 6: {
                            g = whoLayout;
                            break;
                        }
                        case 7: {
                            g = placeLayout;
                            break;
                        }
                        case 8: {
                            g = descriptionLayout;
                            break;
                        }
                        default: {
                            g = null;
                        }
                    }
                    g.setSelectedIndex(table2[i + 1] - 48, true);
                    available[i / 2] = g;
                }
                settingsForm = UiFactory.createForm(Localizer.getText55(), available);
                settingsForm.addCommand(discardCommand);
                settingsForm.addCommand(applySettingsCommand);
                settingsForm.setCommandListener(this);
            }
            Momo.showScreen(settingsForm);
        } else if (c == moveUpCommand) {
            UiFactory.moveItemUp(settingsForm, item, moveUpCommand, moveDownCommand);
            Momo.focusItem(item);
        } else if (c == moveDownCommand) {
            UiFactory.moveItemDown(settingsForm, item, moveUpCommand, moveDownCommand);
            Momo.focusItem(item);
        } else if (c == dateCommand) {
            Date now = new Date();
            dateField.setDate(now);
        } else if (c == selectCommand) {
            EntryBrowser store = Entry.findSelector(current, item);
            if (store == null) {
                return;
            }
            ContactRecord ref = store.getSelectedEntry((ChoiceGroup)item);
            Entry.applyChoice(current, store, ref);
        } else if (c == decimalCommand) {
            String old = UiFactory.trimToNull(amountField.getString());
            if (old == null) {
                amountField.setString("0.");
                return;
            }
            if (old.indexOf(46) >= 0 || old.indexOf(44) >= 0) {
                return;
            }
            if (old.length() >= 10) {
                return;
            }
            amountField.setString(old + '.');
        }
    }

    public final void commandAction(Command c, Displayable d) {
        try {
            String des;
            byte[] record;
            if (d == mainForm && c == saveCommand) {
                if (current.recordId == 0 || current.isModified()) {
                    // more than two digits after the decimal point
                    boolean tooManyDecimals = false;
                    if (amountField != null) {
                        String text = UiFactory.trimToNull(amountField.getString());
                        int len;
                        int dot;
                        if (text != null && (len = text.length()) > 3 && (dot = text.indexOf(46)) >= 0 && len - dot > 3) {
                            tooManyDecimals = true;
                        }
                    }
                    if (tooManyDecimals) {
                        Alert alert = UiFactory.createErrorAlert(Localizer.getText162());
                        Momo.showScreen(alert);
                        return;
                    }
                    // more than seven digits before the decimal point
                    boolean decimalTooLarge = false;
                    if (amountField != null) {
                        String text = UiFactory.trimToNull(amountField.getString());
                        if (text != null) {
                            int len = text.indexOf(46);
                            if (len < 0) {
                                len = text.length();
                            }
                            if (text.charAt(0) == '-') {
                                --len;
                            }
                            decimalTooLarge = len > 7;
                        }
                    }
                    if (decimalTooLarge) {
                        Alert alert = UiFactory.createErrorAlert(Localizer.getText163() + "\n" + Localizer.getText164());
                        Momo.showScreen(alert);
                        return;
                    }
                    Entry e = current;
                    try {
                        if (dateField != null) {
                            e.date = UiFactory.readDate(dateField, e.date);
                        }
                        if (amountField != null) {
                            e.amount = UiFactory.readAmount(amountField);
                        }
                        if (accountGroup != null) {
                            e.accountRef = e.store.getAccountStore().getSelectedEntry(accountGroup);
                        }
                        if (categoryGroup != null) {
                            e.categoryRef = e.store.getCategoryStore().getSelectedEntry(categoryGroup);
                        }
                        if (whoGroup != null) {
                            e.whoRef = e.store.getWhoStore().getSelectedEntry(whoGroup);
                        }
                        if (placeGroup != null) {
                            e.placeRef = e.store.getPlaceStore().getSelectedEntry(placeGroup);
                        }
                        if (descriptionField != null) {
                            e.description = UiFactory.trimToNull(descriptionField.getString());
                            if (e.descriptionId == 0) {
                                if (e.description != null) {
                                    e.descriptionId = UiFactory.addRecord("dbDesc", e.description);
                                }
                            } else if (e.description == null) {
                                UiFactory.deleteRecord("dbDesc", e.descriptionId);
                                e.descriptionId = 0;
                            } else {
                                UiFactory.writeStringRecord("dbDesc", e.descriptionId, e.description);
                            }
                        }
                        if (e.recordId == 0) {
                            record = e.serialize();
                            e.recordId = UiFactory.addRecord("dbMain", record);
                            try {
                                e.store.addEntry(e);
                            } catch (Exception ignored) {}
                        } else {
                            record = e.serialize();
                            UiFactory.writeRecord("dbMain", e.recordId, record);
                            e.store.removeEntry(e);
                        }
                        if (dateField != null) {
                            AppSettings.setLastDate(e.date);
                        }
                        if (accountGroup != null) {
                            e.store.getAccountStore().setSelected(e.accountRef);
                        }
                        if (whoGroup != null) {
                            e.store.getWhoStore().setSelected(e.whoRef);
                        }
                    } catch (Exception error) {
                        // the form stays, so nothing looks saved that was not
                        Momo.showScreen(UiFactory.createErrorAlert(error.getMessage()));
                        return;
                    }
                }
            } else if (d == mainForm && c == backCommand) {
                if (current.isModified()) {
                    Alert alert = UiFactory.createConfirmAlert(this, Localizer.getText160(), noCommand, yesCommand);
                    Momo.showScreen(alert);
                    return;
                }
            } else if (c != yesCommand) {
                if (c == noCommand) {
                    Momo.showScreen(mainForm);
                    return;
                }
                if (d == settingsForm && c == applySettingsCommand) {
                    if (UiFactory.hasInvalidSelection(settingsForm)) {
                        Alert alert = UiFactory.createErrorAlert(Localizer.getText156());
                        Momo.showScreen(alert);
                        return;
                    }
                    record = Entry.encodeSelections(settingsForm);
                    this.applyFormState(mainForm, record);
                    AppSettings.saveFormLayout(record);
                    AppSettings.saveLayout(store);
                    Momo.showScreen(mainForm);
                    return;
                }
                if (d == settingsForm && c == discardCommand) {
                    settingsForm = null;
                    Momo.showScreen(mainForm);
                    return;
                }
            }
            if (momo == null) {
                store.showMainList();
            } else {
                momo.showHome();
            }
            // after more than 50 records and 30 days past the stored time, an encoded message is shown unless a code is stored
            if (c == saveCommand && UiFactory.recordCount("dbMain") > 50) {
                long now = System.currentTimeMillis();
                long registered = UiFactory.toMillis(UiFactory.readRecord(UiFactory.openStore("dbParam"), 2));
                if (now > registered + 2592000000L) {
                    byte[] data = UiFactory.readRecord("dbParam", 3);
                    int code = 0;
                    if (data.length == 12) {
                        code = UiFactory.intAt(data, 8);
                    }
                    if (code < 100000000) {
                        byte[] bytes = new byte[]{41, 51, 39, 114, 99, 115, 115, 103, 102, 101, 112, 31, 101, 113, 96, 101, 106, 79};
                        des = Entry.reverseShift(bytes);
                        Alert alert = UiFactory.createInfoAlert(des);
                        Momo.showScreen(alert);
                    }
                }
            }
            return;
        }
        catch (Exception e) {
            Alert alert = UiFactory.createErrorAlert(e.getMessage());
            Momo.showScreen(alert);
            return;
        }
    }

    // reverses the bytes and adds a position dependent offset
    private static String reverseShift(byte[] bytes) {
        int len = bytes.length;
        byte[] result = new byte[len];
        int i = len - 1;
        while (i >= 0) {
            result[len - 1 - i] = (byte)(bytes[i] + (len - i) % 3);
            --i;
        }
        return new String(result);
    }

    Entry(MainController store, boolean multi) {
        this.store = store;
        this.recordId = 0;
        byte[] table2 = AppSettings.getFormLayout();
        if (Entry.hasFlag(table2, (byte) 2)) {
            this.date = AppSettings.getAdjustedDate();
        }
        if (Entry.hasFlag(table2, (byte) 4)) {
            this.accountRef = store.getAccountStore().getSelected();
        }
        if (Entry.hasFlag(table2, (byte) 6)) {
            this.whoRef = store.getWhoStore().getSelected();
        }
    }

    Entry(MainController store, int recordId, byte[] data) {
        this.store = store;
        this.recordId = recordId;
        this.parseRecord(data);
    }

    Entry(Entry other) {
        this.store = other.store;
        this.recordId = 0;
        byte[] table2 = AppSettings.getFormLayout();
        if (Entry.hasFlag(table2, (byte) 2)) {
            this.date = other.date;
        }
        if (Entry.hasFlag(table2, (byte) 9)) {
            this.amount = other.amount;
        }
        if (Entry.hasFlag(table2, (byte) 3)) {
            this.currencyRef = other.currencyRef;
        }
        if (Entry.hasFlag(table2, (byte) 4)) {
            this.accountRef = other.accountRef;
        }
        if (Entry.hasFlag(table2, (byte) 5)) {
            this.categoryRef = other.categoryRef;
        }
        if (Entry.hasFlag(table2, (byte) 6)) {
            this.whoRef = other.whoRef;
        }
        if (Entry.hasFlag(table2, (byte) 7)) {
            this.placeRef = other.placeRef;
        }
        if (Entry.hasFlag(table2, (byte) 8)) {
            this.description = other.getDescription();
        }
    }

    Entry(MainController store, double amount, ContactRecord category, ContactRecord currency) {
        this.store = store;
        this.amount = amount;
        this.categoryRef = category;
        this.accountRef = null;
        byte[] data = this.serialize();
        this.recordId = UiFactory.addRecord("dbMain", data);
    }

    final int getRecordId() {
        return this.recordId;
    }

    final Date getDate() {
        return this.date;
    }

    final double getAmount() {
        return this.amount;
    }

    final ContactRecord getCurrencyRef() {
        return this.currencyRef;
    }

    final ContactRecord getCategoryRef() {
        return this.categoryRef;
    }

    final int getDescriptionId() {
        return this.descriptionId;
    }

    final void setDescription(String value) {
        this.description = value;
    }

    private String getDescription() {
        if (this.description == null) {
            if (this.descriptionId == 0) {
                return null;
            }
            this.description = UiFactory.readStringRecord("dbDesc", this.descriptionId);
        }
        return this.description;
    }

    // record layout: values separated by key bytes below 10, the first value has key 0
    private void parseRecord(byte[] data) {
        if (data == null) {
            return;
        }
        int total = data.length;
        if (total < 3) {
            return;
        }
        int start2 = 0;
        byte i = 0;
        for (int end = start2; end < total; ++end) {
            if (data[end] >= 10) continue;
            if (start2 < end) {
                this.applyField(i, new String(data, start2, end - start2));
            }
            i = data[end];
            start2 = end + 1;
        }
        if (start2 < total) {
            this.applyField(i, new String(data, start2, total - start2));
        }
        if (this.date == null) {
            this.date = new Date(this.createTime);
        }
    }

    private void applyField(byte key, String value) {
        switch (key) {
            case 0: {
                this.createTime = Long.parseLong(value);
                this.modifyTime = this.createTime;
                break;
            }
            case 1: {
                this.modifyTime = Long.parseLong(value);
                break;
            }
            case 2: {
                this.date = new Date(Long.parseLong(value));
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                this.accountRef = this.store.getAccountStore().getEntry(Integer.parseInt(value));
                break;
            }
            case 5: {
                this.categoryRef = this.store.getCategoryStore().getEntry(Integer.parseInt(value));
                break;
            }
            case 6: {
                this.whoRef = this.store.getWhoStore().getEntry(Integer.parseInt(value));
                break;
            }
            case 7: {
                this.placeRef = this.store.getPlaceStore().getEntry(Integer.parseInt(value));
                break;
            }
            case 8: {
                this.descriptionId = Integer.parseInt(value);
                break;
            }
            case 9: {
                this.amount = Double.parseDouble(value);
            }
        }
    }

    private byte[] serialize() {
        this.modifyTime = System.currentTimeMillis();
        if (this.recordId == 0) {
            this.createTime = this.modifyTime;
        }
        if (this.date == null) {
            this.date = new Date(this.createTime);
        }
        String data = String.valueOf(this.createTime);
        if (this.modifyTime != this.createTime) {
            data = data + '\u0001' + String.valueOf(this.modifyTime);
        }
        if (this.date.getTime() != this.createTime) {
            Date d = this.date;
            data = data + '\u0002' + (d == null ? null : String.valueOf(d.getTime()));
        }
        if (this.currencyRef != null) {
            data = data + '\u0003' + String.valueOf(this.currencyRef.getRecordId());
        }
        if (this.accountRef != null) {
            data = data + '\u0004' + String.valueOf(this.accountRef.getRecordId());
        }
        if (this.categoryRef != null) {
            data = data + '\u0005' + String.valueOf(this.categoryRef.getRecordId());
        }
        if (this.whoRef != null) {
            data = data + '\u0006' + String.valueOf(this.whoRef.getRecordId());
        }
        if (this.placeRef != null) {
            data = data + '\u0007' + String.valueOf(this.placeRef.getRecordId());
        }
        if (this.descriptionId > 0) {
            data = data + '\b' + String.valueOf(this.descriptionId);
        }
        if (this.amount != 0.0) {
            data = data + '\t' + UiFactory.formatDecimal(this.amount);
        }
        return data.getBytes();
    }

    public final String toString() {
        byte[] table1 = AppSettings.getColumns();
        return this.formatFields(table1);
    }

    final String formatFields(byte[] config) {
        String result = null;
        int total = config.length;
        int i = 0;
        for (int end = i; end < total; end += 2) {
            if (config[end + 1] <= 48) continue;
            String value = null;
            switch (config[end]) {
                case 0: {
                    value = Entry.formatTimePart(this.createTime, config[end + 1]);
                    break;
                }
                case 1: {
                    value = Entry.formatTimePart(this.modifyTime, config[end + 1]);
                    break;
                }
                case 2: {
                    String s;
                    Date date = this.date;
                    byte b = config[end + 1];
                    Date d = date;
                    if (date != null) {
                        if (b == 49) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(d);
                            int i2 = cal.get(5);
                            s = String.valueOf(i2);
                            if (i2 < 10) {
                                s = " " + s;
                            }
                        } else if (b == 50) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(d);
                            int mo = cal.get(2) + 1;
                            int day = cal.get(5);
                            String str = String.valueOf(day);
                            if (day < 10) {
                                str = " " + str;
                            }
                            s = str + Entry.dateSeparator;
                            s = mo < 10 ? s + "0" + String.valueOf(mo) : s + String.valueOf(mo);
                        } else if (b == 51) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(d);
                            int mo = cal.get(2) + 1;
                            int day = cal.get(5);
                            s = String.valueOf(mo);
                            if (mo < 10) {
                                s = " " + s;
                            }
                            s = s + Entry.dateSeparator;
                            s = day < 10 ? s + "0" + String.valueOf(day) : s + String.valueOf(day);
                        } else {
                            s = null;
                        }
                    } else {
                        s = null;
                    }
                    value = s;
                    break;
                }
                case 3: {
                    value = Entry.refLabel(this.currencyRef, config[end + 1]);
                    break;
                }
                case 4: {
                    value = Entry.refLabel(this.accountRef, config[end + 1]);
                    break;
                }
                case 5: {
                    value = Entry.refLabel(this.categoryRef, config[end + 1]);
                    break;
                }
                case 6: {
                    value = Entry.refLabel(this.whoRef, config[end + 1]);
                    break;
                }
                case 7: {
                    value = Entry.refLabel(this.placeRef, config[end + 1]);
                    break;
                }
                case 8: {
                    value = this.getDescription();
                    break;
                }
                case 9: {
                    String s;
                    double amt = this.amount;
                    if (amt > 0.0) {
                        if (amt < 10.0) {
                            s = "  " + String.valueOf(amt);
                            if (s.length() == 5) {
                                s = s + "0";
                            }
                        } else if (amt < 100.0) {
                            s = " " + String.valueOf(amt);
                            if (s.length() == 5) {
                                s = s + "0";
                            }
                        } else if (amt < 1000.0) {
                            s = String.valueOf(amt);
                            if (s.length() == 5) {
                                s = s + "0";
                            }
                        } else if (amt < 10000.0) {
                            s = "  " + String.valueOf((int)amt);
                        } else {
                            s = amt < 100000.0 ? " " + String.valueOf((int)amt) : String.valueOf((int)amt);
                        }
                    } else if (amt < 0.0) {
                        if (amt > -10.0) {
                            s = " " + String.valueOf(amt);
                            if (s.length() == 5) {
                                s = s + "0";
                            }
                        } else if (amt > -100.0) {
                            s = String.valueOf(amt);
                            if (s.length() == 5) {
                                s = s + "0";
                            }
                        } else if (amt > -1000.0) {
                            s = "  " + String.valueOf((int)amt);
                        } else {
                            s = amt > -10000.0 ? " " + String.valueOf((int)amt) : String.valueOf((int)amt);
                        }
                    } else {
                        s = "  0.00";
                    }
                    value = s;
                    break;
                }
            }
            if (value == null) continue;
            result = result == null ? value : result + " " + value;
        }
        if (result == null) {
            return ".....";
        }
        return result;
    }

    private static String refLabel(ContactRecord ref, byte mode) {
        if (ref == null) {
            return null;
        }
        if (mode == 49) {
            return ref.getFirstName();
        }
        if (mode == 50) {
            return ref.getLastName();
        }
        if (mode == 51) {
            return ref.getDottedName();
        }
        if (mode == 52) {
            return ref.getPhone();
        }
        return null;
    }

    private static String formatTimePart(long time, byte fmt) {
        String s;
        if (fmt == 49) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            int i = calendar.get(5);
            s = String.valueOf(i);
            if (i < 10) {
                s = " " + s;
            }
        } else if (fmt == 50) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            int mo = calendar.get(2) + 1;
            int day = calendar.get(5);
            s = String.valueOf(day);
            if (day < 10) {
                s = " " + s;
            }
            s = s + Entry.dateSeparator;
            s = mo < 10 ? s + "0" + String.valueOf(mo) : s + String.valueOf(mo);
        } else if (fmt == 51) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            int mo = calendar.get(2) + 1;
            int day = calendar.get(5);
            s = String.valueOf(mo);
            if (mo < 10) {
                s = " " + s;
            }
            s = s + Entry.dateSeparator;
            s = day < 10 ? s + "0" + String.valueOf(day) : s + String.valueOf(day);
        } else {
            s = null;
        }
        return s;
    }

    static String formatAmount(double value) {
        String partStr;
        int idx;
        String s;
        if (value >= 1.0E7 || value <= -1.0E7) {
            // large values are built from the leading digits and the remainder below 10 000 000
            int integer = (int)value / 10000000;
            double fraction = value - integer * 10000000;
            if (fraction < 0.0) {
                fraction = -fraction;
            }
            partStr = Double.toString((double)(int)((fraction + 0.005) * 100.0) / 100.0);
            idx = partStr.indexOf(46);
            int len = 6 - idx;
            while (len >= 0) {
                partStr = "0" + partStr;
                --len;
            }
            s = String.valueOf(integer) + partStr;
        } else {
            s = Double.toString(value);
        }
        if (s.charAt(0) != '-') {
            s = " " + s;
        }
        if ((idx = s.indexOf(46)) == s.length() - 2) {
            s = s + "0";
        } else if (idx < s.length() - 3) {
            s = s.substring(0, idx + 3);
        }
        while (idx > 4) {
            s = s.substring(0, idx -= 3) + " " + s.substring(idx);
        }
        return s;
    }

    final boolean isGreaterThan(Entry other, byte field) {
        int result = 0;
        switch (field) {
            case 1: {
                long myTime = this.modifyTime;
                long theirTime = other.modifyTime;
                result = myTime > theirTime ? 1 : (myTime == theirTime ? 0 : -1);
                break;
            }
            case 2: {
                Date myDate = this.date;
                Date theirDate = other.date;
                if (myDate == null) {
                    result = theirDate == null ? 0 : -1;
                    break;
                }
                if (theirDate == null) {
                    result = 1;
                    break;
                }
                result = myDate.getTime() > theirDate.getTime() ? 1 : (myDate.getTime() == theirDate.getTime() ? 0 : -1);
                break;
            }
            case 3: {
                result = UiFactory.compareRecords(this.currencyRef, other.currencyRef);
                break;
            }
            case 4: {
                result = UiFactory.compareRecords(this.accountRef, other.accountRef);
                break;
            }
            case 5: {
                result = UiFactory.compareRecords(this.categoryRef, other.categoryRef);
                break;
            }
            case 6: {
                result = UiFactory.compareRecords(this.whoRef, other.whoRef);
                break;
            }
            case 7: {
                result = UiFactory.compareRecords(this.placeRef, other.placeRef);
                break;
            }
            case 8: {
                String myDesc = this.getDescription();
                String theirDesc = other.getDescription();
                result = myDesc == null ? (theirDesc == null ? 0 : -1) : (theirDesc == null ? 1 : myDesc.toLowerCase().compareTo(theirDesc.toLowerCase()));
                break;
            }
            case 9: {
                result = UiFactory.compareAmounts(this.amount, other.amount);
            }
        }
        if (result > 0) {
            return true;
        }
        if (result < 0) {
            return false;
        }
        return this.recordId > other.recordId;
    }

    static byte[] getPrimaryFieldKeys() {
        return new byte[]{2, 9, 4, 5, 6, 7, 8, 0, 1};
    }

    static byte[] getReferenceKeys() {
        return new byte[]{4, 5, 6, 7};
    }

    final ContactRecord getRef(byte field) {
        switch (field) {
            case 3: {
                return this.currencyRef;
            }
            case 4: {
                return this.accountRef;
            }
            case 5: {
                return this.categoryRef;
            }
            case 6: {
                return this.whoRef;
            }
            case 7: {
                return this.placeRef;
            }
        }
        return null;
    }

    final Form createForm(String title) {
        return this.buildForm(null, title);
    }

    final Form buildForm(Momo momo, String title) {
        Entry.momo = momo;
        current = this;
        if (mainForm == null) {
            byte[] table2 = AppSettings.getFormLayout();
            int max = table2.length;
            backCommand = UiFactory.createBackCommand(1);
            saveCommand = UiFactory.createOkCommand(2);
            dateCommand = UiFactory.createItemCommand(Localizer.getText118(), 3);
            decimalCommand = UiFactory.createItemCommand(".", 4);
            if (AppSettings.getLevel() == 1 || AppSettings.getLevel() == 3) {
                selectCommand = UiFactory.createOpenCommand(5);
            }
            settingsCommand = UiFactory.createOpenCommand(6);
            noCommand = UiFactory.createNoCommand(1);
            yesCommand = UiFactory.createYesCommand(2);
            headerItem = UiFactory.createLink(Localizer.getText55(), settingsCommand, this);
            int count = 1;
            for (int i = 0; i < max; i += 2) {
                if (table2[i + 1] - 48 <= 0) continue;
                ++count;
            }
            Item[] items = new Item[count];
            items[--count] = headerItem;
            int i = max - 2;
            while (i >= 0) {
                Item item;
                if ((item = this.createItem(table2[i], (byte)(table2[i + 1] - 48))) != null) {
                    items[--count] = item;
                }
                i -= 2;
            }
            mainForm = UiFactory.createForm(title, items);
            if (AppSettings.getLevel() > 1) {
                mainForm.setItemStateListener(new ItemStateHandler(this));
            }
            mainForm.addCommand(backCommand);
            mainForm.addCommand(saveCommand);
            mainForm.setCommandListener(this);
        } else {
            mainForm.setTitle(title);
            if (dateField != null) {
                dateField.setDate(this.date);
            }
            if (amountField != null) {
                if (this.amount == 0.0) {
                    amountField.setString("");
                } else {
                    amountField.setString(UiFactory.formatDecimal(this.amount));
                }
            }
            if (descriptionField != null) {
                descriptionField.setString(this.getDescription() == null ? "" : this.getDescription());
            }
            if (accountGroup != null) {
                this.store.getAccountStore().selectInGroup(accountGroup, this.accountRef);
            }
            if (categoryGroup != null) {
                this.store.getCategoryStore().selectInGroup(categoryGroup, this.categoryRef);
            }
            if (whoGroup != null) {
                this.store.getWhoStore().selectInGroup(whoGroup, this.whoRef);
            }
            if (placeGroup != null) {
                this.store.getPlaceStore().selectInGroup(placeGroup, this.placeRef);
            }
        }
        return mainForm;
    }

    private Item createItem(byte field, byte mode) {
        switch (field) {
            case 2: {
                if (mode > 0) {
                    // option 2 means date and time
                    byte fmt = mode == 2 ? (byte) 3 : mode;
                    if (dateField == null) {
                        dateField = UiFactory.createDateField(Localizer.getText46(), this.date, fmt);
                        dateField.setDefaultCommand(dateCommand);
                        dateField.setItemCommandListener(this);
                    } else if (fmt != dateField.getInputMode()) {
                        if (fmt == 3) {
                            Date d = UiFactory.readDate(dateField, this.date);
                            dateField.setInputMode(fmt);
                            dateField.setDate(d);
                        } else {
                            dateField.setInputMode(fmt);
                        }
                    }
                } else {
                    dateField = null;
                }
                return dateField;
            }
            case 3: {
                if (mode <= 0) {
                    currencyGroup = null;
                    break;
                }
                break;
            }
            case 4: {
                if (mode > 0) {
                    if (accountGroup == null) {
                        accountGroup = this.store.getAccountStore().buildChoiceGroup(this.accountRef, selectCommand, this);
                    }
                } else {
                    accountGroup = null;
                }
                return accountGroup;
            }
            case 5: {
                if (mode > 0) {
                    if (categoryGroup == null) {
                        categoryGroup = this.store.getCategoryStore().buildChoiceGroup(this.categoryRef, selectCommand, this);
                    }
                } else {
                    categoryGroup = null;
                }
                return categoryGroup;
            }
            case 6: {
                if (mode > 0) {
                    if (whoGroup == null) {
                        whoGroup = this.store.getWhoStore().buildChoiceGroup(this.whoRef, selectCommand, this);
                    }
                } else {
                    whoGroup = null;
                }
                return whoGroup;
            }
            case 7: {
                if (mode > 0) {
                    if (placeGroup == null) {
                        placeGroup = this.store.getPlaceStore().buildChoiceGroup(this.placeRef, selectCommand, this);
                    }
                } else {
                    placeGroup = null;
                }
                return placeGroup;
            }
            case 8: {
                if (mode > 0) {
                    if (descriptionField == null) {
                        descriptionField = UiFactory.createTextField(Localizer.getText53(), this.getDescription(), 100);
                    }
                } else {
                    descriptionField = null;
                }
                return descriptionField;
            }
            case 9: {
                if (mode > 0) {
                    if (amountField == null) {
                        amountField = UiFactory.createAmountField(Localizer.getText47(), this.amount);
                        amountField.setDefaultCommand(decimalCommand);
                        amountField.setItemCommandListener(this);
                    }
                } else {
                    amountField = null;
                }
                return amountField;
            }
        }
        return null;
    }

    private static EntryBrowser findSelector(Entry entry, Item item) {
        if (item == accountGroup) {
            return entry.store.getAccountStore();
        }
        if (item == categoryGroup) {
            return entry.store.getCategoryStore();
        }
        if (item == whoGroup) {
            return entry.store.getWhoStore();
        }
        if (item == placeGroup) {
            return entry.store.getPlaceStore();
        }
        return null;
    }

    private static void applyChoice(Entry entry, EntryBrowser store, ContactRecord before) {
        try {
            List picker = store.showForSelection(entry, before);
            if (picker != null) {
                Momo.showScreen(picker);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    static ChoiceGroup refreshGroup(Entry entry, EntryBrowser store, ContactRecord ref) {
        switch (store.getKind()) {
            case 4: {
                accountGroup = Entry.replaceGroup(entry, accountGroup, store, ref);
                return accountGroup;
            }
            case 5: {
                categoryGroup = Entry.replaceGroup(entry, categoryGroup, store, ref);
                return categoryGroup;
            }
            case 6: {
                whoGroup = Entry.replaceGroup(entry, whoGroup, store, ref);
                return whoGroup;
            }
            case 7: {
                placeGroup = Entry.replaceGroup(entry, placeGroup, store, ref);
                return placeGroup;
            }
        }
        return null;
    }

    private static ChoiceGroup replaceGroup(Entry entry, ChoiceGroup old, EntryBrowser store, ContactRecord ref) {
        block2 : {
            int i;
            ChoiceGroup group;
            block3 : {
                group = store.buildChoiceGroup(ref, selectCommand, entry);
                int max = mainForm.size();
                i = 0;
                while (true) {
                    if (i >= max) break block2;
                    if (mainForm.get(i) == old) break block3;
                    ++i;
                }
            }
            mainForm.set(i, group);
            return group;
        }
        return null;
    }

    private boolean isModified() {
        boolean changed = false;
        DateField df = dateField;
        Date date = this.date;
        if (df != null) {
            Calendar now = Calendar.getInstance();
            now.setTime(df.getDate());
            Calendar then = Calendar.getInstance();
            then.setTime(date);
            if (now.get(1) != then.get(1)) {
                changed = true;
            } else if (now.get(2) != then.get(2)) {
                changed = true;
            } else if (now.get(5) != then.get(5)) {
                changed = true;
            } else if (df.getInputMode() == 3) {
                if (now.get(11) != then.get(11)) {
                    changed = true;
                } else if (now.get(12) != then.get(12)) {
                    changed = true;
                }
            }
        }
        if (changed) {
            return true;
        }
        TextField amount = amountField;
        double amt = this.amount;
        changed = amount == null ? false : UiFactory.readAmount(amount) != amt;
        if (changed) {
            return true;
        }
        if (UiFactory.isSelectionChanged(this.store.getAccountStore(), accountGroup, this.accountRef)) {
            return true;
        }
        if (UiFactory.isSelectionChanged(this.store.getCategoryStore(), categoryGroup, this.categoryRef)) {
            return true;
        }
        if (UiFactory.isSelectionChanged(this.store.getWhoStore(), whoGroup, this.whoRef)) {
            return true;
        }
        if (UiFactory.isSelectionChanged(this.store.getPlaceStore(), placeGroup, this.placeRef)) {
            return true;
        }
        if (UiFactory.isTextChanged(descriptionField, this.description)) {
            return true;
        }
        return false;
    }

    private ChoiceGroup createChoiceGroup(String label, String[] options) {
        ChoiceGroup g = UiFactory.createPopup(label, options, null);
        g.setDefaultCommand(moveUpCommand);
        g.addCommand(moveDownCommand);
        g.setItemCommandListener(this);
        return g;
    }

    private static byte[] encodeSelections(Form form) {
        int count = form.size();
        byte[] out = new byte[count << 1];
        for (int i = 0; i < count; ++i) {
            ChoiceGroup g = (ChoiceGroup)form.get(i);
            byte type = g == dateLayout ? (byte)2 : (g == amountLayout ? (byte)9 : (g == currencyLayout ? (byte)3 : (g == accountLayout ? (byte)4 : (g == categoryLayout ? (byte)5 : (g == whoLayout ? (byte)6 : (g == placeLayout ? (byte)7 : (g == descriptionLayout ? (byte)8 : 0)))))));
            out[i << 1] = type;
            out[(i << 1) + 1] = (byte)(g.getSelectedIndex() + 48);
        }
        return out;
    }

    private static boolean hasFlag(byte[] config, byte field) {
        for (int i = 0; i < config.length; i += 2) {
            if (config[i] != field) continue;
            return config[i + 1] > 48;
        }
        return false;
    }

    private void applyFormState(Form form, byte[] config) {
        int offset = 0;
        int total = config.length;
        int i = 0;
        while (i < total) {
            byte mode = (byte)(config[i + 1] - 48);
            Item item = this.createItem(config[i], mode);
            if (mode > 0) {
                int current;
                if ((current = UiFactory.indexOfItem(form, item)) != offset) {
                    if (current >= 0) {
                        form.delete(current);
                    }
                    form.insert(offset, item);
                }
                ++offset;
            } else {
                switch (config[i]) {
                    case 4: {
                        this.store.getAccountStore().setSelected(null);
                        break;
                    }
                    case 5: {
                        this.store.getCategoryStore().setSelected(null);
                        break;
                    }
                    case 6: {
                        this.store.getWhoStore().setSelected(null);
                        break;
                    }
                    case 7: {
                        this.store.getPlaceStore().setSelected(null);
                    }
                }
            }
            i += 2;
        }
        int count = form.size();
        int i2 = count;
        while (--i2 >= offset) {
            if (form.get(i2).equals(headerItem)) continue;
            form.delete(i2);
        }
    }

    static void reset() {
        settingsForm = null;
        mainForm = null;
        selectCommand = null;
        dateField = null;
        amountField = null;
        currencyGroup = null;
        accountGroup = null;
        categoryGroup = null;
        whoGroup = null;
        placeGroup = null;
        descriptionField = null;
    }

    static Entry getCurrent() {
        return current;
    }

    static EntryBrowser getSelector(Entry entry, Item item) {
        return Entry.findSelector(entry, item);
    }

    static void applySelection(Entry entry, EntryBrowser store, ContactRecord currentRef) {
        Entry.applyChoice(entry, store, currentRef);
    }

    final String toDelimited(char separator, char decimal) {
        String amountText = Entry.formatAmount(this.amount).trim();
        if (decimal != '.') {
            amountText = amountText.replace('.', decimal);
        }
        String description;
        return Entry.replaceSeparator(Entry.formatMillis(this.createTime), separator) + separator + Entry.replaceSeparator(Entry.formatMillis(this.modifyTime), separator) + separator + Entry.replaceSeparator(Entry.formatDate(this.date), separator) + separator + amountText + separator + Entry.replaceSeparator(Entry.refText(this.accountRef), separator) + separator + Entry.replaceSeparator(Entry.refText(this.categoryRef), separator) + separator + Entry.replaceSeparator(Entry.refText(this.whoRef), separator) + separator + Entry.replaceSeparator(Entry.refText(this.placeRef), separator) + separator + Entry.replaceSeparator((description = this.getDescription()) == null ? "" : description, separator);
    }

    static String replaceSeparator(String value, char separator) {
        return value.replace(separator, ' ');
    }

    private static String refText(ContactRecord ref) {
        if (ref == null) {
            return "";
        }
        return ref.getDottedName();
    }

    private static String formatMillis(long millis) {
        return Entry.formatDate(new Date(millis));
    }

    private static String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return Entry.formatDateTime(calendar);
    }

    private static String formatDateTime(Calendar calendar) {
        int part;
        String result = String.valueOf(calendar.get(1)) + dateSeparator;
        if ((part = calendar.get(2) + 1) < 10) {
            result = result + "0";
        }
        result = result + String.valueOf(part) + dateSeparator;
        if ((part = calendar.get(5)) < 10) {
            result = result + "0";
        }
        result = result + String.valueOf(part) + " ";
        if ((part = calendar.get(11)) < 10) {
            result = result + "0";
        }
        result = result + String.valueOf(part) + ":";
        if ((part = calendar.get(12)) < 10) {
            result = result + "0";
        }
        result = result + String.valueOf(part) + ":";
        if ((part = calendar.get(13)) < 10) {
            result = result + "0";
        }
        result = result + String.valueOf(part);
        return result;
    }

    static String formatDateOnly(Calendar calendar) {
        return Entry.formatDateTime(calendar).substring(0, 10);
    }
}
