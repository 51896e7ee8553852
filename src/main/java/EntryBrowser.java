/*
 * Shows the entries of one record store as a sorted List screen and as popup ChoiceGroups, and
 * handles the list's OK, open, new, copy and delete commands. buildList fills the entriesById
 * cache once, sorts it into the entries vector and builds a List whose row i is always entries
 * element i; commandAction relies on that alignment against the static currentList. chooser,
 * previousScreen, currentList and the commands are static, so they are shared by every instance,
 * and showList or showForSelection must run before any command arrives. The choice groups use the
 * separate choiceEntries vector, placed after one or two leading placeholder rows.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

final class EntryBrowser implements CommandListener {

    private final MainController owner;

  private String title;

    private final String storeName;

    private final byte kind;

    /**
     * Cache of records keyed by Integer record id, filled by loadAll, loadEntry, getEntry and
     * addEntry, and shared by the list and the choice groups so one record maps to one object.
     */
    private final Hashtable entriesById = new Hashtable();

    private ContactRecord selected;

    private Hashtable translations;

    /**
     * Sorted entries for the list, null until the first buildList and again after reset; the index
     * of each element equals its row in currentList.
     */
    private Vector entries;

    /**
     * Non-null only while a list opened through showForSelection is showing; it decides whether OK
     * refreshes a choice form or just goes back.
     */
    private static Entry chooser;

    private static Displayable previousScreen;

    private static List currentList;
    private static Command okCommand;

    private static Command addCommand;

    private static Command openCommand;

    private static Command copyCommand;

    private static Command removeCommand;

    private static Command cancelCommand;

    private static Command confirmCommand;

    /**
     * Active entries in popup order; popup row index equals vector index plus the one or two
     * placeholder rows.
     */
    private Vector choiceEntries;

  final void setTitle(String title) {
		this.title = title;
	}

	final String getStoreName() {
		return this.storeName;
	}

	final byte getKind() {
		return this.kind;
	}

	final Hashtable getEntriesById() {
		return this.entriesById;
	}

	final boolean isCategory() {
		return this.storeName.equals("dbCategory");
	}

	/**
	 * Each branch maps the row selected in currentList to entries by the same index, so rows and
	 * vector must stay in step.
	 */
	public final void commandAction(Command cmd, Displayable d) {
		if (cmd == okCommand) {
			// exit list
			ContactRecord.resetForm();
			if (chooser == null) {
				// return to the screen this list was opened from
				Entry.reset();
				Momo.showScreen(previousScreen);
			} else {
				// exit to choice form where this list was opened
				ContactRecord c = null;
				// With no selection the index is negative, so refreshGroup gets null.
				int index = UiFactory.getSelectedIndex(currentList);
				if (index >= 0) {
					c = (ContactRecord) (entries.elementAt(index));
				}
				ChoiceGroup itemToCheck = Entry.refreshGroup(chooser, this, c);
				Momo.showScreen(previousScreen);
				Momo.focusItem(itemToCheck);
			}
			// Ends this list session; the next command needs a list from a new buildList.
			currentList = null;
		} else if (cmd == addCommand) {
			// open new contact form
			ContactRecord c = new ContactRecord(this, true);
			Form form = c.showForm(currentList, UiFactory.commandTitle(title, addCommand));
			Momo.showFormItem(form, 0);
		} else if (cmd == openCommand || cmd == List.SELECT_COMMAND) {
			// open contact form
			int index = UiFactory.getSelectedIndex(currentList);
			if (index < 0) {
				return;
			}
			ContactRecord c = (ContactRecord) (entries.elementAt(index));
			Form form = c.showForm(currentList, UiFactory.commandTitle(title, openCommand));
			Momo.showScreen(form);
		} else if (cmd == copyCommand) {
			// edit selected contact
			int index = UiFactory.getSelectedIndex(currentList);
			if (index < 0) {
				return;
			}
			// Copy builds a new record from the selected one, so the form creates an entry and
			// leaves the original unchanged.
			ContactRecord c = new ContactRecord(
					(ContactRecord) (entries.elementAt(index)));
			Form form = c.showForm(currentList, UiFactory.commandTitle(title, copyCommand));
			Momo.showFormItem(form, 0);
		} else if (cmd == removeCommand) {
			// ask before deleting selected contact
			int index = UiFactory.getSelectedIndex(currentList);
			if (index < 0) {
				return;
			}
			ContactRecord c = (ContactRecord) (entries.elementAt(index));
			// Deletion is offered only if the record is not in use in "dbMain" for this kind;
			// otherwise an info alert is shown instead.
			if (!UiFactory.isInUse("dbMain", kind, c.getRecordId())) {
				Alert sure = UiFactory.createDeleteAlert(this, c.getDottedName(), cancelCommand, confirmCommand);
				Momo.showScreen(sure);
			} else {
				Alert inUse = UiFactory.createInfoAlert(Localizer.getText161());
				Momo.showScreen(inUse);
			}
		} else if (cmd == confirmCommand) {
			// confirmed removal of selected contact
			int index = UiFactory.getSelectedIndex(currentList);
			if (index < 0) {
				return;
			}
			ContactRecord c = (ContactRecord) (entries.elementAt(index));
			// List row, vector element, cache entry and stored record are removed together so the
			// row and vector indexes stay aligned.
			currentList.delete(index);
			entries.removeElementAt(index);
			entriesById.remove(new Integer(c.getRecordId()));
			UiFactory.deleteRecord(this.storeName, c.getRecordId());
			if (this.selected == c) {
				this.selected = null;
			}
			Momo.showScreen(currentList);
		} else if (cmd == cancelCommand) {
			Momo.showScreen(currentList);
		}
	}

    final ContactRecord getSelected() {
		return this.selected;
	}

	final void setSelected(ContactRecord selected) {
		if (selected != this.selected) {
	        this.selected = selected;
		}
	}

	final void clearTranslations() {
		this.translations = null;
	}

	/**
	 * Keys and values are paired by position, so values needs at least keys.length elements; a
	 * repeated key keeps its last value.
	 */
	final void setTranslations(String[] keys, String[] values) {
        Hashtable newTranslations = new Hashtable(keys.length);
        for (int i = 0; i < keys.length; i++) {
        	newTranslations.put(keys[i], values[i]);
        }
        this.translations = newTranslations;
	}

	/**
	 * Returns the input unchanged when there is no table or no key, so "x" maps to its stored
	 * value only if "x" was one of the keys.
	 */
	final String translate(String value) {
        if (translations == null) {
        	return value;
        }
        if (translations.containsKey(value)) {
        	return (String)(translations.get(value));
        }
		return value;
	}

	final String reverseTranslate(String value) {

        // find the key whose translation is the given value
        if (translations == null) {
            return value;
		}
        // contains checks the values, a quick test before scanning the keys; if several keys share
        // the value, the first one the enumeration yields is returned.
        if (translations.contains(value)) {
            Enumeration keys = translations.keys();
            String key;
            while (keys.hasMoreElements()) {
            	key = (String)keys.nextElement();
            	if (value.equals(translations.get(key))) {
                   	return key;
            	}
            }
        }
        return value;
	}

	/**
	 * Needs entries and currentList from an earlier buildList.
	 */
	final void addEntry(ContactRecord c) {
		this.entriesById.put(new Integer(c.getRecordId()), c);
		insertListItem(c, isCategory(), entries, currentList);
	}

	private static void insertListItem
	(ContactRecord host, boolean showIcon
			, Vector elements, List list) {

		// insert at the position given by the entry vector and select it
		int index = UiFactory.insertSorted(elements, host);
		if (showIcon) {
            list.insert(index, host.toString()
                    , EntryIcon.iconForEntry(host));
		} else {
	        list.insert(index, host.toString(), null);
		}
        // The inserted entry becomes the selected row.
        list.setSelectedIndex(index, true);
        HelpForm.adjustItemFont(list, index);
	}

	/**
	 * Moves an entry to its sorted position after it changed: deletes its row and element, clears
	 * the main list, then inserts it again.
	 */
	final void removeEntry(ContactRecord contact) {

		// take the entry out of the list and insert it again at its new position
		int pos = entries.indexOf(contact);
		currentList.delete(pos);
    	entries.removeElementAt(pos);
    	MainController.clearMainList();
    	insertListItem(contact, isCategory(), entries, currentList);
	}

    /**
     * Id 0 means no entry; on a cache miss the record text is read from the store and the new
     * object is cached, so later calls return the same instance.
     */
    final ContactRecord loadEntry(int oblId) {
        if (oblId == 0) {
			return null;
		}
        ContactRecord c = (ContactRecord) entriesById.get(new Integer(oblId));
        if (c == null) {
            c = new ContactRecord(this, oblId
            		, UiFactory.readStringRecord(this.storeName, oblId));
            entriesById.put(new Integer(oblId), c);
        }
        return c;
    }

    /**
     * Like loadEntry, but on a miss it builds the record from the id alone, without reading the
     * store here.
     */
    final ContactRecord getEntry(int value) {
        if (value == 0) {
			return null;
		}
        ContactRecord c = (ContactRecord) entriesById.get(new Integer(value));
        if (c == null) {
            c = new ContactRecord(this, value);
            entriesById.put(new Integer(value), c);
        }
        return c;
    }

    final void reloadEntries() {
    	UiFactory.reloadAll(this.storeName, this.entriesById);
    }

	EntryBrowser(MainController owner, String title, String storeName
			, byte kind) {
		this.title = title;
		this.storeName = storeName;
		this.kind = kind;
		this.owner = owner;
	}

	final List showForSelection
            (Entry chooser, ContactRecord selected) {
		// previousScreen keeps the choice form, which OK shows again.
		EntryBrowser.chooser = chooser;
		// The current screen, normally the choice form, is kept so OK can show it again.
		EntryBrowser.previousScreen = Momo.getDisplay().getCurrent();
		List list = buildList();
		int index;
	    // If selected is null or not in entries, indexOf gives -1 and the list keeps its default
	    // selection.
	    if ((index = entries.indexOf(selected)) >= 0) {
	        list.setSelectedIndex(index, true);
	     }
	    return list;
	}

    final List showList(Displayable previousScreen) {
        EntryBrowser.chooser = null;
        EntryBrowser.previousScreen = previousScreen;
        List list = buildList();
        return list;
    }

    private List buildList() {
        // load the entries once and keep them for later calls
        if (entries == null) {
        	UiFactory.loadAll(this.storeName, this
        			, this.entriesById);
        	int size = entriesById.size();
            // A local vector is filled completely and only then assigned to the field.
            Vector entries = new Vector(size);
            if (size != 0) {
            	Enumeration results = entriesById.elements();
                while (results.hasMoreElements()) {
                    ContactRecord c = (ContactRecord) results.nextElement();
                    UiFactory.insertSorted(entries, c);
                }
            }
            this.entries = entries;
        }
        List list;
        if (isCategory()) {
            list = UiFactory.createList(this.title, UiFactory.entryNames(entries)
                    , EntryIcon.iconsForEntries(entries));
        } else {
            list = UiFactory.createList(this.title, UiFactory.entryNames(entries)
                    , null);
        }
        HelpForm.applyFitPolicy(list);
        // The commands are created once and shared by all instances; reset clears okCommand so the
        // next build creates them all again.
        if (okCommand == null) {
			okCommand = UiFactory.createOkCommand(1);
			openCommand = UiFactory.createEditCommand(2);
			addCommand = UiFactory.createNewCommand(3);
        	copyCommand = UiFactory.createCopyCommand(4);
        	removeCommand = UiFactory.createDeleteCommand(5);
			cancelCommand = UiFactory.createNoCommand(1);
			confirmCommand = UiFactory.createYesCommand(2);
		}
        list.addCommand(okCommand);
        // Selecting a row fires openCommand, which commandAction handles like List.SELECT_COMMAND.
        list.setSelectCommand(openCommand);
        list.addCommand(addCommand);
        list.addCommand(copyCommand);
        list.addCommand(removeCommand);
        list.setCommandListener(this);
        currentList = list;
        return list;
    }

    /**
     * Builds the popup labels: row 0 is ".....", row 1 the bracketed localized text when
     * extraCount is 2, then the names; three entries with extraCount 2 give five labels, names in
     * rows 2 to 4.
     */
    private static String[] entryLabels(Vector entries, int extraCount) {
        int length = entries.size();
        String[] data = new String[length + extraCount];
        data[0] = ".....";
        if (extraCount == 2) {
            data[1] = "<" + Localizer.getText58() + ">";
        }
        for (int i = 0; i < length; i++) {
            data[i + extraCount] = ((ContactRecord) (entries.elementAt(i)))
                .getDottedName();
        }
        return data;
    }

    final ChoiceGroup buildChoiceGroup(ContactRecord
    		selected, Command menuCommand, Entry owner) {

        // collect the active entries only
        UiFactory.loadAll(this.storeName, this, this.entriesById);
        int size = entriesById.size();
        Vector entries = new Vector(size);
        if (size != 0) {
            Enumeration results = entriesById.elements();
            while (results.hasMoreElements()) {
                ContactRecord c = (ContactRecord) results.nextElement();
                if (!c.isActive()) {
                    continue;
                }
                UiFactory.insertSorted(entries, c);
            }
            entries.trimToSize();
        }
        choiceEntries = entries;
        // One placeholder row, or two when the settings level is above 1; updateChoiceGroup and
        // getSelectedEntry compute the same count and must agree with it.
        int extraCount = 1;
        if (AppSettings.getLevel() > 1) {
            extraCount++;
        }
        ChoiceGroup cg;
        if (isCategory()) {
            cg = UiFactory.createPopup
            		(title, entryLabels(choiceEntries, extraCount)
            				, EntryIcon.iconsWithHeader(choiceEntries, extraCount));
        } else {
            cg = UiFactory.createPopup
            		(title, entryLabels(choiceEntries, extraCount)
            				, null);
        }
        if (menuCommand != null) {
        	cg.setDefaultCommand(menuCommand);
        }
        if (owner != null) {
        	cg.setItemCommandListener(owner);
        }
        // The selected entry may be inactive; it is then appended at the end so it still shows.
        updateChoiceGroup(choiceEntries, cg, selected, isCategory());
        return cg;
    }

    final void selectInGroup(ChoiceGroup cg, ContactRecord selected) {
        updateChoiceGroup(choiceEntries, cg, selected, isCategory());
    }

    private static void updateChoiceGroup(Vector choiceEntries
            , ChoiceGroup cg
            , ContactRecord selected
            , boolean hasIcon) {

        // 1) drop a trailing inactive entry that is not the one to select
        // 2) append the entry if it is missing, then select it
        int extraCount = 1;
        if (AppSettings.getLevel() > 1) {
            extraCount++;
        }
        // The append below adds a missing entry at the end, possibly an inactive one; that last
        // element is dropped when a different entry is to be selected.
        int index = choiceEntries.size() - 1;
        if (index >= 0 && (ContactRecord)(choiceEntries.elementAt(index))
                    != selected) {
            ContactRecord c = (ContactRecord)(choiceEntries.elementAt(index));
            if (selected != c && !c.isActive()) {
                choiceEntries.removeElementAt(index);
                // The popup row is the vector index plus the placeholder count.
                cg.delete(index + extraCount);
            }
        }
        if (selected == null) {
            // With no entry, row 0, the "....." placeholder, is selected.
            cg.setSelectedIndex(0, true);
            return;
        }
        index = choiceEntries.indexOf(selected);
        if (index < 0) {
            index = choiceEntries.size();
            choiceEntries.addElement(selected);
            if (hasIcon) {
                cg.append(selected.getDottedName(), EntryIcon.choiceIconForEntry(selected));
            } else {
                cg.append(selected.getDottedName(), null);
            }
        }
        // With two placeholders and the entry at vector index 3, popup row 5 is selected.
        cg.setSelectedIndex(index + extraCount, true);
    }

    final ContactRecord getSelectedEntry(ChoiceGroup cg) {
        int index = cg.getSelectedIndex();
        int extraCount = 1;
        if (AppSettings.getLevel() > 1) {
            extraCount++;
        }
        // Rows below extraCount are placeholders: with extraCount 2, rows 0 and 1 give null and
        // row 2 gives choiceEntries element 0.
        if (index < extraCount) {
			return null;
		}
        return (ContactRecord) (choiceEntries.elementAt(index - extraCount));
    }

    /**
     * Drops both entry vectors and the static list and commands so the next build reloads;
     * entriesById is kept.
     */
    final void reset() {
        this.choiceEntries = null;
        this.entries = null;
        currentList = null;
        okCommand = null;
    }
}
