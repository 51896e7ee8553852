import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

final class ContactRecord implements CommandListener {
	private final EntryBrowser store;
	private int recordId;
	private long createdTime;
	private long modifiedTime;
	private boolean active;
	private int choice;
	private String firstName;
	private String lastName;
	private String phone;
	private String address;

	//Screen
	private static Displayable previous;
	private static ContactRecord editing;
	private static Form form;
	private static ChoiceGroup activeGroup;
	private static ChoiceGroup choiceGroup;
	private static TextField firstNameField;
	private static TextField lastNameField;
	private static TextField phoneField;
	private static TextField addressField;
	private static Command backCommand;
	private static Command saveCommand;
	private static Command noCommand;
	private static Command yesCommand;


	ContactRecord(EntryBrowser store, boolean b) { // disable: CPD
		this.store = store;
		active = true;
	}

	ContactRecord(EntryBrowser store, String firstName) {
		this.store = store;
		active = true;
		this.firstName = firstName;
		recordId = insertRecord();
	}

	ContactRecord(EntryBrowser store, int recordId) {
		this.store = store;
		this.recordId = recordId;
	}

	ContactRecord(EntryBrowser store, int recordID, String serializedData) {
		this.store = store;
		recordId = recordID;
		parseRecord(serializedData);
	}

	ContactRecord(ContactRecord existing) {
		store = existing.store;
		active = existing.active;
		choice = existing.choice;
		firstName = existing.firstName;
		lastName = existing.lastName;
		phone = existing.phone;
		address = existing.address;
	}

	ContactRecord(EntryBrowser store, String firstName, int choice) {
		this.store = store;
		active = true;
		this.firstName = firstName;
		this.choice = choice;
		recordId = insertRecord();
	}

	final int getRecordId() {
		return recordId;
	}

	final long getCreatedTime() {
		return createdTime;
	}

	final boolean isActive() {
		return active;
	}

	final int getChoice() {
		return choice;
	}

	final String getFirstName() {
		return firstName;
	}


	final void setFirstName(String newFirstName) {
		if (!newFirstName.equals(firstName)) {
			firstName = newFirstName;
		}
	}

	final String getLastName() {
		return lastName;
	}

	final String getPhone() {
		return phone;
	}

	final String getDisplayName() {
		return join(firstName, lastName);
	}

	private static String join(String first, String last) {
		if (first == null) {
			return (last == null ? " " : last);
		}
		if (last == null) {
			return first;
		}
		return first + " " + last;
	}

	final String getDottedName() {
		if (firstName == null) {
			return (lastName == null ? "....." : lastName);
		}
		if (lastName == null) {
			return firstName;
		}
		return firstName + '.' + lastName;
	}

	public final String toString() { // disable: CPD
		String value = active ? "(+) " : "(-) ";
		if (firstName != null) {
			value += firstName;
		}
		if (lastName != null) {
			value += ('.' + lastName);
		}
		if (phone != null) {
			value += (" (" + phone + ")");
		}
		return value;
	}

	final void parseRecord(final String data) { // disable: CPD
		if (data == null) {
			return;
		}
		int length = data.length();
		if (length < 3) {
			return;
		}
		active = (data.charAt(0) == '1');
		byte type = 0;
		int start = 1;
		for (int i = 1; i < length; ++i) {
			if (data.charAt(i) < '\u0007') {
				if (start < i) {
					assignField(type, data.substring(start, i));
				}
				type = (byte) data.charAt(i);
				start = i + 1;
			}
		}
		if (start < length) {
			assignField(type, data.substring(start));
		}
	}

	private void assignField(final byte type, final String data) { // disable: CPD
		switch (type) {
			case 0:
				createdTime = Long.parseLong(data);
				modifiedTime = createdTime;
				return;
			case 1:
				modifiedTime = Long.parseLong(data);
				return;
			case 2:
				choice = Integer.parseInt(data);
				return;
			case 3:
				firstName = store.translate(data);
				return;
			case 4:
				lastName = data;
				return;
			case 5:
				phone = data;
				return;
			case 6:
				address = data;
				break;
			default:
				break;
		}
	}

	private String serialize() {
		modifiedTime = System.currentTimeMillis();
		if (recordId == 0) {
			createdTime = modifiedTime;
		}
		String value = (active ? "1" : "0") + String.valueOf(createdTime);
		if (modifiedTime != createdTime) {
			value += '\u0001' + String.valueOf(modifiedTime);
		}
		if (choice != 0) {
			value += '\u0002' + String.valueOf(choice);
		}
		if (firstName != null) {
			value += '\u0003' + store.reverseTranslate(firstName);
		}
		if (lastName != null) {
			value += '\u0004' + lastName;
		}
		if (phone != null) {
			value += '\u0005' + phone;
		}
		if (address != null) {
			value += '\u0006' + address;
		}
		return value;
	}

	private int insertRecord() {
		return UiFactory.addRecord(store.getStoreName(), this.serialize());
	}

	final Form showForm(Displayable previousScreen, String formTitle) { // disable: CPD
		previous = previousScreen;
		editing = this;
		if (form == null) {
			backCommand = UiFactory.createBackCommand(1);
			saveCommand = UiFactory.createSaveCommand(2);
			noCommand = UiFactory.createNoCommand(1);
			yesCommand = UiFactory.createYesCommand(2);
			firstNameField = UiFactory.createTextField(Localizer.getText63(), firstName, 30); // disable: MagicNumber
			lastNameField = UiFactory.createTextField(Localizer.getText64(), lastName, 50); // disable: MagicNumber
			phoneField = UiFactory.createTextField(Localizer.getText65(), phone, 20); // disable: MagicNumber
			addressField = UiFactory.createTextField(Localizer.getText53(), address, 100); // disable: MagicNumber
			activeGroup = UiFactory.createChoiceGroup(Localizer.getText66(), active);
			choiceGroup = null;
			Image[] imgArray = store.isCategory() ? EntryIcon.choiceIcons() : null;
			if (imgArray != null) {
				String[] choices = new String[imgArray.length];
				for (int i = 0; i < choices.length; ++i) {
					choices[i] = " ";
				}
				choiceGroup = UiFactory.createExclusiveGroup(Localizer.getText67(), choices, imgArray);
				choiceGroup.setSelectedIndex(choice, true);
			}
			if (choiceGroup == null) {
				form = UiFactory.createForm(formTitle, new Item[] {
						firstNameField, lastNameField, phoneField, addressField, activeGroup
				});
			} else {
				form = UiFactory.createForm(formTitle, new Item[] {
						firstNameField, lastNameField, phoneField, addressField, activeGroup, choiceGroup
				});
			}
			form.addCommand(backCommand);
			form.addCommand(saveCommand);
			form.setCommandListener(this);
		} else {
			form.setTitle(formTitle);
			firstNameField.setString(firstName == null ? "" : firstName);
			lastNameField.setString(lastName == null ? "" : lastName);
			phoneField.setString(phone == null ? "" : phone);
			addressField.setString(address == null ? "" : address);
			if (activeGroup.size() == 1) {
				activeGroup.setSelectedIndex(0, active);
			} else if (active) {
				activeGroup.setSelectedIndex(1, true);
			} else {
				activeGroup.setSelectedIndex(0, true);
			}
			if (choiceGroup != null) {
				choiceGroup.setSelectedIndex(choice, true);
			}
		}
		return form;
	}

	private boolean hasChanges() {
		if (UiFactory.isTextChanged(firstNameField, firstName)) {
			return true;
		}
		if (UiFactory.isTextChanged(lastNameField, lastName)) {
			return true;
		}
		if (UiFactory.isTextChanged(phoneField, phone)) {
			return true;
		}
		if (UiFactory.isTextChanged(addressField, address)) {
			return true;
		}
		if (activeGroup != null && UiFactory.getSelectedState(activeGroup) != active) {
			return true;
		}
		if (choiceGroup != null && choiceGroup.getSelectedIndex() != choice) {
			return true;
		}
		return false;
	}

	// True if another record in the table has the same display name, ignoring case
	private static boolean hasDuplicate(Hashtable entries, int ownId, String first, String last) {
		if (entries.isEmpty()) {
			return false;
		}
		String name = join(first, last);
		Enumeration elements = entries.elements();
		while (elements.hasMoreElements()) {
			ContactRecord other = (ContactRecord) elements.nextElement();
			if (ownId != other.recordId && name.equalsIgnoreCase(other.getDisplayName())) {
				return true;
			}
		}
		return false;
	}

	public final void commandAction(final Command command, final Displayable displayable) { // disable: CPD
		try {
			if (command == saveCommand) {
				if (UiFactory.trimToNull(firstNameField.getString()) == null) {
					Momo.focusItem(firstNameField);
					Momo.showScreen(UiFactory.createAlert(Localizer.getText157()));
				} else if (editing.recordId != 0 && !editing.hasChanges()) {
					Momo.showScreen(previous);
				} else if (hasDuplicate(store.getEntriesById(), editing.recordId, UiFactory.trimToNull(firstNameField.getString()), UiFactory.trimToNull(lastNameField.getString()))) {
					Momo.showScreen(UiFactory.createAlert(Localizer.getText167()));
				} else {
					editing.firstName = UiFactory.trimToNull(firstNameField.getString());
					editing.lastName = UiFactory.trimToNull(lastNameField.getString());
					editing.phone = UiFactory.trimToNull(phoneField.getString());
					editing.address = UiFactory.trimToNull(addressField.getString());
					editing.active = UiFactory.getSelectedState(activeGroup);
					if (choiceGroup != null) {
						editing.choice = choiceGroup.getSelectedIndex();
					}
					if (editing.recordId == 0) {
						editing.recordId = UiFactory.addRecord(editing.store.getStoreName(), editing.serialize());
						editing.store.addEntry(editing);
					} else {
						UiFactory.writeStringRecord(editing.store.getStoreName(), editing.recordId, editing.serialize());
						editing.store.removeEntry(editing);
					}
					Momo.showScreen(previous);
				}
				if (AppSettings.isLongTrialExpired() && AppSettings.getUserCode() == 0) {
					// 30 days in milliseconds
					if (System.currentTimeMillis() > UiFactory.toMillis(UiFactory.readRecord(UiFactory.openStore("dbParam"), 2)) + 2592000000L) { // disable: MagicNumber
						byte[] encoded = {41, 50, 40, 113, 101, 115, 115, 104, 103, 100, 114, 31, 101, 114, 97, 100, 108, 79};
						int length = encoded.length;
						byte[] decoded = new byte[length];
						// Reverses the stored bytes, adding one to every other byte
						for (int i = length - 1; i >= 0; i--) {
							decoded[length - 1 - i] = (byte) (encoded[i] + (length - i) % 2);
						}
						Momo.showScreen(UiFactory.createAlert(new String(decoded)));
					}
				}
			} else if (command == backCommand) {
				if (!editing.hasChanges()) {
					Momo.showScreen(previous);
				} else {
					Momo.showScreen(UiFactory.createConfirmAlert(this, Localizer.getText160(), noCommand, yesCommand));
				}
			} else if (command == yesCommand) {
				Momo.showScreen(previous);
			} else if (command == noCommand) {
				Momo.showScreen(form);
			}
		} catch (Exception error) {
			Momo.showScreen(UiFactory.createAlert(error.getMessage()));
		}
	}

	static void resetForm() {
		form = null;
	}

}
