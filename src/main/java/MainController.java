/*
 * Routes every command from five screens: the entry list, a multi-select list for bulk deletion, a
 * period form that marks rows by date, a settings form and a column form. `commandAction(Command,
 * Displayable)` chooses its branch by the pair of screen identity and command. `getEntries` loads
 * the entries vector once from the "dbMain" store. Each list is built from that vector, so row i
 * of a list is element i of the vector. A static running total moves with every add, edit and
 * delete, and is recomputed after a bulk delete. Screens and their commands are static, built when
 * null, and dropped to force a rebuild from current settings and strings.
 */
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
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

/**
 * Handles commands for the main entry list, the multi-select mark list, the period form, the
 * settings form and the filter form. Screens and commands are static and built lazily. Setting one
 * to null makes the next visit rebuild it from current data and settings.
 */
final class MainController implements CommandListener, ItemCommandListener {

    private Momo midlet;
    /**
     * The byte arguments 4 to 7 of these four stores equal the column codes that the stored column
     * table uses for account, category, who and place.
     */
    private final EntryBrowser accountStore = new EntryBrowser(this, Localizer.getText49(), "dbAccount", (byte) 4);
    private final EntryBrowser categoryStore = new EntryBrowser(this, Localizer.getText50(), "dbCategory", (byte) 5);
    private final EntryBrowser whoStore = new EntryBrowser(this, Localizer.getText51(), "dbWho", (byte) 6);
    private final EntryBrowser placeStore = new EntryBrowser(this, Localizer.getText52(), "dbPlace", (byte) 7);
    /**
     * Stays null until `getEntries` loads it, and `insertEntry` does nothing while it is null.
     * Every list built from it keeps the same order, so a row index is also an index into this
     * vector.
     */
    private Vector entries;
    /**
     * Running sum of all entry amounts. `addEntry` adds to it, `removeEntry` changes it by an
     * edit's difference, a single delete subtracts from it, and a bulk delete or a reload
     * recomputes it with `sumAmounts`.
     */
    private static double total = 0.0;
    /**
     * Amount of the entry at the moment it was opened for editing. `removeEntry` needs this old
     * value to replace it in the total with the new one.
     */
    private static double selectedAmount = 0.0;
    /**
     * Also dropped after a bulk delete, because its rows then no longer line up with entries.
     */
    private static List mainList;
    private static Alert deleteAlert;
    /**
     * Also serves as the marker `buildMainList` tests to decide whether all main-list commands,
     * and the two alert commands, still need creating.
     */
    private static Command backCmd;
    private static Command newCmd;
    private static Command selectCmd;
    private static Command copyCmd;
    private static Command deleteCmd;
    private static Command markCmd;
    private static Command settingsCmd;
    private static Command helpCmd;
    private static Command reportsCmd;
    private static Command cancelCmd;
    private static Command confirmCmd;
    private static List markList;
    private static Alert markAlert;
    private static Command markBackCmd;
    private static Command deleteMarkedCmd;
    private static Command byPeriodCmd;
    private static Command markAllCmd;
    private static Command unmarkAllCmd;
    private static Command invertCmd;
    private static Form byPeriodForm;
    private static PeriodForm dateHelper;
    private static ChoiceGroup periodGroup;
    private static DateField fromDate;
    private static DateField toDate;
    private static Command byPeriodBackCmd;
    private static Command applyPeriodCmd;
    private static Form settingsForm;
    private static ChoiceGroup sortGroup;
    private static ChoiceGroup orderGroup;
    private static StringItem columnsLink;
    private static Command settingsBackCmd;
    private static Command settingsSaveCmd;
    private static Command filterCmd;
    private static Form filterForm;
    private static ChoiceGroup createdColumn;
    private static ChoiceGroup modifiedColumn;
    private static ChoiceGroup dateColumn;
    private static ChoiceGroup amountColumn;
    private static ChoiceGroup currencyColumn;
    private static ChoiceGroup accountColumn;
    private static ChoiceGroup categoryColumn;
    private static ChoiceGroup whoColumn;
    private static ChoiceGroup placeColumn;
    private static ChoiceGroup descriptionColumn;
    private static Command filterBackCmd;
    private static Command filterDoneCmd;
    private static Command moveUpCmd;
    private static Command moveDownCmd;

    final Momo getMidlet() {
        return this.midlet;
    }

    final EntryBrowser getAccountStore() {
        return this.accountStore;
    }

    final EntryBrowser getCategoryStore() {
        return this.categoryStore;
    }

    final EntryBrowser getWhoStore() {
        return this.whoStore;
    }

    final EntryBrowser getPlaceStore() {
        return this.placeStore;
    }

    /**
     * Receives the columns link from the settings form, and the move up and move down commands
     * from each group of the column form. `filterCmd` only exists once the settings form has been
     * built, so this form is always reached through settings.
     */
    public final void commandAction(Command command, Item item) {
        if (command == filterCmd) {
            if (filterForm == null) {
                // The table is a byte sequence of pairs: a column code, then the chosen option
                // index stored as an ASCII digit.
                byte[] order = AppSettings.getColumns();
                int count = order.length;
                // moveUpCmd and moveDownCmd must exist before createChoiceGroup runs below,
                // because every group is wired to them there.
                filterBackCmd = UiFactory.createBackCommand(1);
                filterDoneCmd = UiFactory.createOkCommand(2);
                moveUpCmd = UiFactory.createMoveUpCommand(3);
                moveDownCmd = UiFactory.createMoveDownCommand(4);
                // The date columns offer four options, so their stored digit ranges from 0
                // to 3. The name columns offer five options, so theirs ranges from 0 to 4.
                String[] dateChoices = new String[]{
                    Localizer.getText116(),
                    Localizer.getText126(),
                    Localizer.getText126() + Entry.dateSeparator + Localizer.getText127(),
                    Localizer.getText127() + Entry.dateSeparator + Localizer.getText126()
                };
                String[] showChoices = new String[]{Localizer.getText116(), Localizer.getText115()};
                String[] nameChoices = new String[]{Localizer.getText116(), Localizer.getText63(), Localizer.getText64(), Localizer.getText63() + "." + Localizer.getText64(), Localizer.getText65()};
                createdColumn = createChoiceGroup(Localizer.getText44(), dateChoices);
                modifiedColumn = createChoiceGroup(Localizer.getText45(), dateChoices);
                dateColumn = createChoiceGroup(Localizer.getText46(), dateChoices);
                amountColumn = createChoiceGroup(Localizer.getText47(), showChoices);
                currencyColumn = createChoiceGroup(Localizer.getText48(), nameChoices);
                accountColumn = createChoiceGroup(Localizer.getText49(), nameChoices);
                categoryColumn = createChoiceGroup(Localizer.getText50(), nameChoices);
                whoColumn = createChoiceGroup(Localizer.getText51(), nameChoices);
                placeColumn = createChoiceGroup(Localizer.getText52(), nameChoices);
                descriptionColumn = createChoiceGroup(Localizer.getText53(), showChoices);
                // the stored table holds pairs of (group code, selected index as an ASCII digit)
                ChoiceGroup[] groups = new ChoiceGroup[count / 2];
                // Each pass reads two bytes, and the groups are placed in the order of the stored
                // pairs. That puts the form back in the arrangement last saved through move up and
                // move down.
                for (int i = 0; i < count; i += 2) {
                    ChoiceGroup group;
                    switch (order[i]) {
                        case 0:
                            group = createdColumn;
                            break;
                        case 1:
                            group = modifiedColumn;
                            break;
                        case 2:
                            group = dateColumn;
                            break;
                        case 3:
                            group = currencyColumn;
                            break;
                        case 4:
                            group = accountColumn;
                            break;
                        case 5:
                            group = categoryColumn;
                            break;
                        case 6:
                            group = whoColumn;
                            break;
                        case 7:
                            group = placeColumn;
                            break;
                        case 8:
                            group = descriptionColumn;
                            break;
                        case 9:
                            group = amountColumn;
                            break;
                        default:
                            group = null;
                    }
                    // Subtracting 48 turns the ASCII digit into an index. For example a stored
                    // byte of 50 gives 2, which on a date column selects the option built as
                    // text126, separator, text127. A stored index of 0 is not applied, so the
                    // group keeps the selection it was created with.
                    byte selected = (byte) (order[i + 1] - 48);
                    if (selected > 0) {
                        group.setSelectedIndex(selected, true);
                    }
                    groups[i / 2] = group;
                }
                // Every item of this form is a ChoiceGroup, and `encodeSelections` depends on that
                // when it casts each item back.
                Form form = UiFactory.createForm(Localizer.getText59(), groups);
                form.addCommand(filterBackCmd);
                form.addCommand(filterDoneCmd);
                form.setCommandListener(this);
                filterForm = form;
            }
            Momo.showScreen(filterForm);
            return;
        }
        if (command == moveUpCmd) {
            // The item order in this form decides the pair order that `encodeSelections` writes.
            // Focus is then set back on the moved group so the user can keep moving it.
            UiFactory.moveItemUp(filterForm, item, moveUpCmd, moveDownCmd);
            Momo.focusItem(item);
            return;
        }
        if (command == moveDownCmd) {
            UiFactory.moveItemDown(filterForm, item, moveUpCmd, moveDownCmd);
            Momo.focusItem(item);
        }
    }

    /**
     * Each branch returns after it handles its pair. Any exception thrown by a branch is caught at
     * the end and dropped, so a failing command simply leaves the current screen shown.
     */
    public final void commandAction(Command command, Displayable screen) {
        try {
            if (screen == mainList && command == backCmd) {
                this.midlet.showHome();
                return;
            }
            if (screen == mainList && command == newCmd) {
                Entry entry = new Entry(this, true);
                // `createForm` may return null, and then no screen change happens.
                Form form = entry.createForm(UiFactory.commandTitle(Localizer.getText35(), newCmd));
                if (form == null) {
                    return;
                }
                Momo.showFormItem(form, 0);
                return;
            }
            if (screen == mainList && (command == selectCmd || command == List.SELECT_COMMAND)) {
                // A negative index, which means an empty list or no selection, makes the command
                // do nothing.
                int index = UiFactory.getSelectedIndex(mainList);
                if (index < 0) {
                    return;
                }
                Entry entry = (Entry) entries.elementAt(index);
                // The amount is saved before the form opens. When the edited entry comes back
                // through `removeEntry`, the total moves by the difference: with an old amount of
                // 30 and a new one of 50, it rises by 20.
                selectedAmount = entry.getAmount();
                Form form = entry.createForm(UiFactory.commandTitle(Localizer.getText35(), selectCmd));
                Momo.showScreen(form);
                return;
            }
            if (screen == mainList && command == copyCmd) {
                int index = UiFactory.getSelectedIndex(mainList);
                if (index < 0) {
                    return;
                }
                // The copy is made with the copying constructor, and the entry that was copied
                // stays untouched.
                Entry entry = new Entry((Entry) entries.elementAt(index));
                Form form = entry.createForm(UiFactory.commandTitle(Localizer.getText35(), copyCmd));
                if (form == null) {
                    return;
                }
                Momo.showFormItem(form, 0);
                return;
            }
            if (screen == mainList && command == deleteCmd) {
                int index = UiFactory.getSelectedIndex(mainList);
                if (index < 0) {
                    return;
                }
                Entry entry = (Entry) entries.elementAt(index);
                // The alert is kept in `deleteAlert` so the confirm and cancel branches can
                // recognise it as the screen. It uses the shared `cancelCmd` and `confirmCmd` that
                // `buildMainList` creates.
                Alert alert = UiFactory.createDeleteAlert(this, entry.toString(), cancelCmd, confirmCmd);
                deleteAlert = alert;
                Momo.showScreen(deleteAlert);
                return;
            }
            if (screen == mainList && command == markCmd) {
                // Rebuilt on every visit from the current entries, so its rows match the vector
                // even after edits made through the main list.
                markList = buildMarkList(entries);
                Momo.showScreen(markList);
                return;
            }
            if (screen == mainList && command == reportsCmd) {
                StatsScreen stats = new StatsScreen(this);
                Form form = stats.createForm(mainList);
                Momo.showScreen(form);
                return;
            }
            if (screen == mainList && command == helpCmd) {
                HelpForm listDisplay = new HelpForm(this);
                Form form = listDisplay.getForm(null);
                Momo.showScreen(form);
                return;
            }
            if (screen == mainList && command == settingsCmd) {
                // Built once and kept until its back command or `resetState` discards it.
                // `filterCmd` is created here, which the column link and the item handler both
                // rely on.
                if (settingsForm == null) {
                    settingsBackCmd = UiFactory.createBackCommand(1);
                    settingsSaveCmd = UiFactory.createOkCommand(2);
                    filterCmd = UiFactory.createOpenCommand(3);
                    String[] choices = new String[]{
                        Localizer.getText46(),
                        Localizer.getText47(),
                        Localizer.getText49(),
                        Localizer.getText50(),
                        Localizer.getText51(),
                        Localizer.getText52(),
                        Localizer.getText53(),
                        Localizer.getText44(),
                        Localizer.getText45()
                    };
                    // The options appear in the same order as `Entry.getPrimaryFieldKeys()`, and
                    // the save branch reads its selection back through that same key array.
                    sortGroup = UiFactory.createChoiceGroup(Localizer.getText98(), choices, Entry.getPrimaryFieldKeys(), AppSettings.getSortField());
                    orderGroup = UiFactory.createToggleGroup(Localizer.getText99(), Localizer.getOptionTexts(), AppSettings.isDescending());
                    columnsLink = UiFactory.createLink(Localizer.getText59(), filterCmd, this);
                    Item[] items = new Item[]{sortGroup, orderGroup, columnsLink};
                    Form form = UiFactory.createForm(Localizer.getText57(), items);
                    form.addCommand(settingsBackCmd);
                    form.addCommand(settingsSaveCmd);
                    form.setCommandListener(this);
                    settingsForm = form;
                }
                Momo.showScreen(settingsForm);
                return;
            }
            if (screen == deleteAlert && command == confirmCmd) {
                // The entry to delete is taken from the main list's selection at confirm time, not
                // from the alert. The row, then the vector element, then the stored records are
                // removed, which keeps list and vector aligned.
                int selectedIndex = UiFactory.getSelectedIndex(mainList);
                if (selectedIndex < 0) {
                    return;
                }
                Entry entry = (Entry) entries.elementAt(selectedIndex);
                mainList.delete(selectedIndex);
                entries.removeElementAt(selectedIndex);
                UiFactory.deleteRecord("dbMain", entry.getRecordId());
                // A description id above zero means the entry has its own record in "dbDesc", and
                // that record goes too.
                if (entry.getDescriptionId() > 0) {
                    UiFactory.deleteRecord("dbDesc", entry.getDescriptionId());
                }
                if (entry.getAmount() != 0.0) {
                    total -= entry.getAmount();
                }
                Momo.showScreen(mainList);
                return;
            }
            if (screen == deleteAlert && command == cancelCmd) {
                Momo.showScreen(mainList);
                return;
            }
            if (screen == markAlert && command == confirmCmd) {
                // After a bulk delete the total is recomputed and the mark list rebuilt.
                // mainList is dropped because its rows no longer match entries; the back branch
                // rebuilds it.
                UiFactory.deleteSelectedRecords("dbMain", markList, entries);
                total = sumAmounts(entries);
                markList = buildMarkList(entries);
                mainList = null;
                Momo.showScreen(markList);
                return;
            }
            if (screen == markAlert && command == cancelCmd) {
                Momo.showScreen(markList);
                return;
            }
            if (screen == markList && command == markBackCmd) {
                // Rebuilds the main list if a bulk delete discarded it. The period form and mark
                // list are released, so the next marking starts fresh.
                if (mainList == null) {
                    // A bulk delete leaves `mainList` null, and it is rebuilt here from the
                    // reduced vector.
                    mainList = buildMainList(entries);
                }
                dateHelper = null;
                byPeriodForm = null;
                markList = null;
                Momo.showScreen(mainList);
                return;
            }
            if (screen == markList && command == deleteMarkedCmd) {
                // Counts marked rows, so the confirm alert can show how many will be deleted.
                int selectedCount = 0;
                List list = markList;
                int rows = list.size();
                for (int i = 0; i < rows; i++) {
                    if (list.isSelected(i)) {
                        selectedCount++;
                    }
                }
                // With nothing marked, only an info alert appears, and no delete alert is built.
                if (selectedCount == 0) {
                    Alert info = UiFactory.createInfoAlert(Localizer.getText156());
                    Momo.showScreen(info);
                    return;
                }
                Alert alert = UiFactory.createDeleteCountAlert(this, selectedCount, cancelCmd, confirmCmd);
                markAlert = alert;
                Momo.showScreen(markAlert);
                return;
            }
            if (screen == markList && command == markAllCmd) {
                selectAll(markList);
                return;
            }
            if (screen == markList && command == unmarkAllCmd) {
                // Only marked rows are cleared, and the whole list is walked from its end.
                List list = markList;
                for (int i = list.size() - 1; i >= 0; --i) {
                    if (list.isSelected(i)) {
                        list.setSelectedIndex(i, false);
                    }
                }
                return;
            }
            if (screen == markList && command == invertCmd) {
                List list = markList;
                // Flips each row: marked rows are cleared and unmarked rows are marked.
                for (int i = list.size() - 1; i >= 0; --i) {
                    if (list.isSelected(i)) {
                        list.setSelectedIndex(i, false);
                        continue;
                    }
                    list.setSelectedIndex(i, true);
                }
                return;
            }
            if (screen == markList && command == byPeriodCmd) {
                // Built once for each visit to the mark list. Both back branches release it, so it
                // starts again with today's date in both fields.
                if (byPeriodForm == null) {
                    byPeriodBackCmd = UiFactory.createBackCommand(1);
                    applyPeriodCmd = UiFactory.createCommand(Localizer.getText120(), 2);
                    periodGroup = PeriodForm.createPeriodChoice((byte) 1);
                    fromDate = UiFactory.createDateField(Localizer.getText122(), new Date());
                    toDate = UiFactory.createDateField(Localizer.getText123(), new Date());
                    Item[] items = new Item[]{periodGroup, fromDate, toDate};
                    Form form = UiFactory.createForm(Localizer.getText83(), items);
                    dateHelper = new PeriodForm(form, periodGroup, fromDate, toDate);
                    form.addCommand(byPeriodBackCmd);
                    form.addCommand(applyPeriodCmd);
                    form.setCommandListener(this);
                    byPeriodForm = form;
                }
                Momo.showScreen(byPeriodForm);
                return;
            }
            if (screen == byPeriodForm && command == applyPeriodCmd) {
                // A negative result leaves the form shown and changes nothing. Zero marks every
                // row. A positive result marks only rows whose date falls between the two fields.
                int validation = dateHelper.validate();
                if (validation >= 0) {
                    int count;
                    if (validation == 0) {
                        count = selectAll(markList);
                    } else {
                        // The range is half-open: `selectInRange` accepts a time equal to `from`
                        // but rejects one equal to `to`. `getEndMillis` supplies the end bound.
                        long from = PeriodForm.getStartMillis(fromDate);
                        long to = PeriodForm.getEndMillis(toDate);
                        count = selectInRange(markList, entries, from, to);
                    }
                    // `count` is the number of rows now marked, not how many changed. When every
                    // row is marked, it is the full list size.
                    Alert info = UiFactory.createInfoAlert(Localizer.getText87() + ": " + String.valueOf(count));
                    // The count alert returns to the mark list once it is dismissed.
                    Momo.showAlert(info, markList);
                }
                return;
            }
            if (screen == byPeriodForm && command == byPeriodBackCmd) {
                // Only the period form is dropped here, so any marks already set on the mark list
                // remain.
                byPeriodForm = null;
                Momo.showScreen(markList);
                return;
            }
            if (screen == settingsForm && command == settingsBackCmd) {
                // Both forms are dropped without saving, so unsaved choices in the column form are
                // lost, and the next visit rebuilds from stored settings.
                filterForm = null;
                settingsForm = null;
                Momo.showScreen(mainList);
                return;
            }
            if (screen == settingsForm && command == settingsSaveCmd) {
                // The selected index maps through the same key array that built sortGroup, so
                // the two must stay the same length and order. The filter table is written only if
                // the filter form was opened.
                AppSettings.setSortField(Entry.getPrimaryFieldKeys()[sortGroup.getSelectedIndex()]);
                AppSettings.setDescending(UiFactory.getSelectedState(orderGroup));
                if (filterForm != null) {
                    AppSettings.setColumns(encodeSelections(filterForm));
                }
                // The sort field, order and column table are only persisted by this call. The
                // setters above just update the values in memory.
                AppSettings.saveFlags();
                // The entries are re-sorted because the sort field or order may have changed. The
                // list is rebuilt so its labels follow the new column table.
                entries = UiFactory.sortEntries(entries);
                mainList = buildMainList(entries);
                Momo.showScreen(mainList);
                return;
            }
            if (screen == filterForm && command == filterBackCmd) {
                // Dropping the column form here also keeps the settings save branch from writing a
                // column table.
                filterForm = null;
                Momo.showScreen(settingsForm);
                return;
            }
            if (screen == filterForm && command == filterDoneCmd) {
                // A selection that `hasInvalidSelection` rejects keeps the user from leaving the
                // column form through Done.
                if (UiFactory.hasInvalidSelection(filterForm)) {
                    Alert hint = UiFactory.createErrorAlert(Localizer.getText156());
                    Momo.showScreen(hint);
                    return;
                }
                // The column form is kept alive, so a later save in settings encodes its
                // arrangement and choices.
                Momo.showScreen(settingsForm);
            }
        } catch (Exception ex) {
            // intentional no-op
        }
    }

    MainController(Momo midlet) {
        this.midlet = midlet;
    }

    /**
     * Loads the language 0 strings first. For a nonzero target, the four name arrays are read
     * before the target strings load and again after, and each store receives the earlier and
     * later arrays as a pair. Language 0 clears the stores' translations instead. Titles are then
     * set from the strings loaded last.
     */
    final void reloadStores(byte targetLanguage) {
        Localizer.loadStrings(this.midlet, (byte) 0);
        if (targetLanguage == 0) {
            this.accountStore.clearTranslations();
            this.categoryStore.clearTranslations();
            this.whoStore.clearTranslations();
            this.placeStore.clearTranslations();
        } else {
            String[] accountKeys = AppSettings.getAccountNames();
            String[] categoryKeys = AppSettings.getCategoryNames();
            String[] whoKeys = AppSettings.getWhoNames();
            String[] placeKeys = AppSettings.getPlaceNames();
            Localizer.loadStrings(this.midlet, targetLanguage);
            this.accountStore.setTranslations(accountKeys, AppSettings.getAccountNames());
            this.categoryStore.setTranslations(categoryKeys, AppSettings.getCategoryNames());
            this.whoStore.setTranslations(whoKeys, AppSettings.getWhoNames());
            this.placeStore.setTranslations(placeKeys, AppSettings.getPlaceNames());
        }
        this.accountStore.setTitle(Localizer.getText49());
        this.categoryStore.setTitle(Localizer.getText50());
        this.whoStore.setTitle(Localizer.getText51());
        this.placeStore.setTitle(Localizer.getText52());
    }

    /**
     * Adds the new entry's amount to the total, then places the entry at its sorted position in
     * the vector and in the main list.
     */
    final void addEntry(Entry entry) {
        if (entry.getAmount() != 0.0) {
            total += entry.getAmount();
        }
        insertEntry(entry, this.entries, mainList);
    }

    /**
     * UiFactory picks the insertion position from the current sort field and direction, and that
     * same position is used in the list, keeping row i equal to element i. A null vector means
     * nothing is loaded yet, so nothing is inserted. A null list updates only the vector. A
     * failure while inserting the row and a failure while adjusting its font are each caught on
     * their own, so neither undoes the vector insert.
     */
    private static void insertEntry(Entry entry, Vector source, List display) {
        if (source == null) {
            return;
        }
        int position;
        byte sortField = AppSettings.getSortField();
        boolean descending = AppSettings.isDescending();
        if (descending) {
            position = UiFactory.insertSortedReverse(source, entry, sortField);
        } else {
            position = UiFactory.insertSorted(source, entry, sortField);
        }
        if (display == null) {
            return;
        }
        try {
            String label = entry.toString();
            display.insert(position, label, EntryIcon.iconForRecord(entry));
            display.setSelectedIndex(position, true);
        } catch (Exception ignored) {
            // intentional no-op
        }
        try {
            HelpForm.adjustItemFont(display, position);
        } catch (Exception ignored) {
            // intentional no-op
        }
    }

    /**
     * Used after an entry has been edited in place. The entry's current row is removed, the total
     * changes by its new amount minus `selectedAmount`, and the entry is reinserted in case its
     * sort key changed. Both `mainList` and the vector must already hold the entry.
     */
    final void removeEntry(Entry entry) {
        int removedIndex = this.entries.indexOf(entry);
        mainList.delete(removedIndex);
        this.entries.removeElementAt(removedIndex);
        total += entry.getAmount() - selectedAmount;
        insertEntry(entry, this.entries, mainList);
    }

    /**
     * Loads on first call only. The UiFactory cache is reset before reading "dbMain", then the
     * four name stores reload, descriptions are attached from "dbDesc", and the total is summed
     * from the loaded entries.
     */
    final Vector getEntries() {
        if (this.entries == null) {
            UiFactory.resetCache();
            Vector loaded = UiFactory.loadEntries(this, "dbMain", UiFactory.openStore("dbMain"));
            this.entries = loaded;
            this.accountStore.reloadEntries();
            this.categoryStore.reloadEntries();
            this.whoStore.reloadEntries();
            this.placeStore.reloadEntries();
            UiFactory.loadDescriptions("dbDesc", this.entries);
            total = sumAmounts(this.entries);
        }
        return this.entries;
    }

    static void setTotal(double value) {
        total = value;
    }

    static double getTotal() {
        return total;
    }

    /**
     * Plain sum over every entry. Amounts of 10, -4 and 0 give 6, and an empty vector gives 0.0.
     */
    private static double sumAmounts(Vector values) {
        double sum = 0.0;
        int count = values.size();
        for (int i = 0; i < count; i++) {
            Entry entry = (Entry) values.elementAt(i);
            sum += entry.getAmount();
        }
        return sum;
    }

    /**
     * Returns null for an empty vector rather than an empty array, and `buildMarkList` tests for
     * that null to choose its constructor. Each label is formatted through the current column
     * table.
     */
    private static String[] toLabels(Vector values) {
        int count = values.size();
        String[] labels = null;
        if (count != 0) {
            byte[] order = AppSettings.getColumns();
            labels = new String[count];
            for (int i = 0; i < count; i++) {
                labels[i] = ((Entry) values.elementAt(i)).formatFields(order);
            }
        }
        return labels;
    }

    static void clearMainList() {
        mainList = null;
    }

    final void showMainList() {
        if (mainList == null) {
            mainList = buildMainList(this.entries);
        }
        Momo.showScreen(mainList);
    }

    final List getMainList() {
        if (mainList == null) {
            mainList = buildMainList(this.entries);
        }
        return mainList;
    }

    /**
     * The list gets its icons from the same vector, so row i shows both the label and the icon of
     * element i.
     */
    private List buildMainList(Vector values) {
        // Commands are created once and shared by every rebuilt list. resetState clears backCmd so
        // they are recreated with current text.
        List list = UiFactory.createList(AppSettings.getAppTitle(), toLabels(values), EntryIcon.iconsForRecords(values));
        HelpForm.applyFitPolicy(list);
        if (backCmd == null) {
            backCmd = UiFactory.createBackCommand(1);
            selectCmd = UiFactory.createEditCommand(2);
            newCmd = UiFactory.createNewCommand(3);
            copyCmd = UiFactory.createCopyCommand(4);
            deleteCmd = UiFactory.createDeleteCommand(5);
            markCmd = UiFactory.createCommand(Localizer.getText81() + "...", 6);
            // This command is added only when the stored user code matches Momo.regCode.
            reportsCmd = new Command(Localizer.getText38(), Command.SCREEN, 7);
            helpCmd = UiFactory.createCommand(Localizer.getText56(), 8);
            settingsCmd = UiFactory.createCommand(Localizer.getText55(), 9);
            // These two commands are shared by the single-delete alert and the bulk-delete alert.
            // The mark list can only be reached from the main list, so they already exist when it
            // needs them.
            cancelCmd = UiFactory.createNoCommand(1);
            confirmCmd = UiFactory.createYesCommand(2);
        }
        list.addCommand(backCmd);
        list.setSelectCommand(selectCmd);
        list.addCommand(newCmd);
        list.addCommand(copyCmd);
        list.addCommand(deleteCmd);
        list.addCommand(markCmd);
        if (Momo.regCode == AppSettings.getUserCode()) {
            list.addCommand(reportsCmd);
        }
        list.addCommand(helpCmd);
        list.addCommand(settingsCmd);
        list.setCommandListener(this);
        return list;
    }

    /**
     * Built without icons, with one row per entry in the same order as the vector, so
     * `selectInRange` and bulk deletion can map a row index straight to an entry.
     */
    private List buildMarkList(Vector values) {
        String title = Localizer.getText82();
        String[] labels = toLabels(values);
        List list = labels == null ? new List(title, Choice.MULTIPLE) : new List(title, Choice.MULTIPLE, labels, null);
        HelpForm.applyFitPolicy(list);
        if (markBackCmd == null) {
            markBackCmd = UiFactory.createBackCommand(1);
            deleteMarkedCmd = UiFactory.createCommand(Localizer.getText82(), 2);
            byPeriodCmd = UiFactory.createCommand(Localizer.getText83() + "...", 3);
            markAllCmd = UiFactory.createCommand(Localizer.getText84(), 4);
            unmarkAllCmd = UiFactory.createCommand(Localizer.getText85(), 5);
            invertCmd = UiFactory.createCommand(Localizer.getText86(), 6);
        }
        list.addCommand(markBackCmd);
        list.addCommand(deleteMarkedCmd);
        list.addCommand(byPeriodCmd);
        list.addCommand(markAllCmd);
        list.addCommand(unmarkAllCmd);
        list.addCommand(invertCmd);
        list.setCommandListener(this);
        return list;
    }

    /**
     * Walks the list from its end and uses each row index directly into the vector. Rows whose
     * entry time t satisfies from <= t < to become marked and are counted, and every other row is
     * cleared. With from 1000 and to 2000, a time of 1000 is marked, while 2000 is cleared.
     */
    private static int selectInRange(List target, Vector source, long from, long to) {
        int matched = 0;
        for (int i = target.size() - 1; i >= 0; --i) {
            Entry entry = (Entry) source.elementAt(i);
            long time = entry.getDate().getTime();
            if (time >= from && time < to) {
                if (!target.isSelected(i)) {
                    target.setSelectedIndex(i, true);
                }
                ++matched;
                continue;
            }
            if (target.isSelected(i)) {
                target.setSelectedIndex(i, false);
            }
        }
        return matched;
    }

    /**
     * Marks every unmarked row and returns the list size, so rows that were already marked count
     * too.
     */
    private static int selectAll(List target) {
        int count = target.size();
        for (int i = count - 1; i >= 0; --i) {
            if (target.isSelected(i)) continue;
            target.setSelectedIndex(i, true);
        }
        return count;
    }

    /**
     * Move up is the group's default command and move down is added beside it. Both reach this
     * controller's item handler, which is why both commands must exist before any group is made.
     */
    private ChoiceGroup createChoiceGroup(String title, String[] options) {
        ChoiceGroup group = UiFactory.createExclusiveGroup(title, options, null);
        group.setDefaultCommand(moveUpCmd);
        group.addCommand(moveDownCmd);
        group.setItemCommandListener(this);
        return group;
    }

    /**
     * The inverse of the decoding loop in the item handler. Each form item, in its current order,
     * becomes a column code followed by its selected index plus 48. A form holding only the amount
     * group, with index 1 selected, encodes as 9 and 49.
     */
    private static byte[] encodeSelections(Form form) {
        int count = form.size();
        byte[] encoded = new byte[count << 1];
        for (int i = 0; i < count; ++i) {
            ChoiceGroup group = (ChoiceGroup) form.get(i);
            // Maps each group back to the code the decoding switch uses for it. A group matching
            // none of them gets -1.
            byte fieldCode = group == createdColumn ? (byte) 0 : (group == modifiedColumn ? (byte) 1 : (group == dateColumn ? (byte) 2 : (group == amountColumn ? (byte) 9 : (group == currencyColumn ? (byte) 3 : (group == accountColumn ? (byte) 4 : (group == categoryColumn ? (byte) 5 : (group == whoColumn ? (byte) 6 : (group == placeColumn ? (byte) 7 : (group == descriptionColumn ? (byte) 8 : -1)))))))));
            encoded[i << 1] = fieldCode;
            encoded[(i << 1) + 1] = (byte)(group.getSelectedIndex() + 48);
        }
        return encoded;
    }

    /**
     * Drops cached screens and the backCmd and markBackCmd sentinels. Everything is rebuilt with
     * current strings on next use.
     */
    static void resetState() {
        // Commands created alongside other screens, such as the settings and period commands, are
        // remade whenever their form is rebuilt, so they need no clearing here.
        mainList = null;
        backCmd = null;
        markList = null;
        markBackCmd = null;
        byPeriodForm = null;
        dateHelper = null;
        settingsForm = null;
        filterForm = null;
    }
}
