import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * Process-wide settings held in static fields, loaded by loadDatabase and written back record by
 * record to the "dbParam" store. serialNumber, installDate and the stored tables are filled only
 * by loadDatabase, so getSerialNumber, activate and getRemainingDays need it to have run first;
 * getSerialNumber throws on a null serial. Layout of "dbParam", with the exact lengths the loaders
 * accept: 1 language code (2 bytes); 2 install date plus serial (8 date bytes, then 12 or 15
 * serial chars, so 20 or 23); 3 registration (8 date bytes plus a 4-byte code, 12) or trial
 * counter (4); 4 stored name string; 5 total (8-byte double); 6 list font (7); 7 sort field,
 * descending flag and columns (20); 8 entry form layout (14); 9 selected entry ids at offsets 4, 8, 12 and 16
 * (20); 10 report settings (26); 11 separators (20); 12 export path string; 13 visibility and level
 * (2). A record of any other length is treated as absent and defaults apply.
 */
final class AppSettings {


	/** User entered registration code */
	private static int userCode;


	/** Device (phone) serial number */
	private static String serialNumber;


	/** Date the application was installed on this device */
	private static Date installDate;


	/** Application start time */
	private static final long startMillis = System.currentTimeMillis();


	/** Date the application was published */
	private static final Calendar publishDate;


	/** The last known user date */
	private static Date lastDate;


	/** Canvas width */
	private static int canvasWidth;


	/** Canvas height */
	private static int canvasHeight;


	/** Form width */
	private static int formWidth;


	/** Form height */
	private static int formHeight;


	/* Stores settings */


	/** List icon size */
	private static byte iconSize;


	/** List fit policy */
	private static byte fitPolicy;


	/** List font */
	private static Font listFont;


	/** List sort field */
	private static byte sortField;


	/** List descending order */
	private static boolean descending;


	/** List columns */
	private static byte[] table1;


	/** Entry form layout */
	private static byte[] table2;


	/** Report settings */
	private static byte[] table3;


	/** List separators */
	private static byte[] separators;


	/** Export file path */
	private static String exportPath;


	/** Visibility of database */
	private static boolean visible = true;


	/** Visibility level of database entries */
	private static byte level;


	static {
		// parse publication date
		String date = "2011-02-26";
		// The string must be in yyyy-MM-dd form, because year, month and day are cut at fixed
		// positions 0-4, 5-7 and 8-10. Calendar months count from 0, hence the minus one: month
		// text 02 becomes Calendar.MONTH 1. Hour, minute and second are zeroed so only the date
		// part matters to formatDateOnly.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
		c.set(Calendar.MONTH, Integer.parseInt(date.substring(5, 7)) - 1);
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(8, 10)));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		publishDate = c;

		// set current date as default
		lastDate = new Date();
	}


	/**
	 * Returns application title.
	 *
	 * @return 'Momo Mobile Money' if the application is registered, 'Momo '
	 * followed by a localized text otherwise.
	 */
	static final String getAppTitle() {
		// Registered means userCode equals Momo.regCode, which loadDatabase sets to
		// computeSerialChecksum(serialNumber). That value has 9 digits. The first eight come from
		// digitAt at positions pos+7 down to pos, where pos is 4 for serials shorter than 15 chars
		// and 6 otherwise. Each digitAt result is the last non-zero decimal digit of the sum of
		// (char - index) up to that position. The ninth digit is a Luhn check digit. digitAt
		// example: for serial 351256789012 at position 4 the sum is 51+52+47+47+49 = 246, giving
		// 6. Luhn example: mask 12345678 sums 7+7, 3+5, 8+3 and 4+1 to 38, so the check digit is 2
		// and the code is 123456782. Because digitAt never returns 0, the first eight digits are
		// always 1-9. luhnCheckDigit steps from the end in pairs, so it needs an even-length
		// input; the mask is always 8. activate assigns userCode only when the code is accepted.
		if (userCode == Momo.regCode) {
			return "Momo Mobile Money";
		} else {
			return "Momo " + Localizer.getText15();
		}
	}


	/**
	 * Returns application update url link.
	 *
	 * @return The jad file http link.
	 */
	static String getUpdateUrl() {
		return "http://site.vendor.example/Momo.jad";
	}


	/**
	 * Checks if short trial period has expired.
	 *
	 * @return True, if the 200 seconds have passed since application startup.
	 */
	static boolean isShortTrialExpired() {
		// 200000 ms = 200 s, counted from when this class was first initialised (startMillis), not
		// from install. It is read from the wall clock, so a clock change while running shifts it.
		return (System.currentTimeMillis() > startMillis + 200000L);
	}


	/**
	 * Checks if long trial period has expired.
	 *
	 * @return True, if the 300 seconds have passed since application startup.
	 */
	static boolean isLongTrialExpired() {
		// 300000 ms = 300 s from the same start; whenever this is true, isShortTrialExpired is
		// true as well.
		return (System.currentTimeMillis() > startMillis + 300000L);
	}


	/**
	 * Gets user entered code.
	 *
	 * @result The user entered code.
	 */
	static int getUserCode() {
		return userCode;
	}


	/**
	 * Obfuscates device serial number.
	 *
	 * @result Obfuscated device serial number.
	 */
	private static String getSerialNumber() {

		// store serial number
		String obfuscated = serialNumber;

		// check device serial number length
		if (obfuscated.length() < 15) {

			// a new sring buffer
			char [] _buffer;

			// create obfuscated serial number
			char [] buffer = new char[(_buffer = obfuscated.toCharArray())
					.length];

			// create obfuscated buffer
			for (int k = 0; k < _buffer.length; k++) {

				// assign a new char
				buffer[((k + 1) * 5) % _buffer.length] = (char) ('0' + (((byte) _buffer[k]
						+ k * 3) % 10));
			}

			// assign a new serial number string
			obfuscated = new String(buffer);
		}

		// obfuscate serial number with dashes
		for (int i = obfuscated.length() - 3; i > 0; i -= 3) {

			// append substring with dash
			obfuscated = obfuscated.substring(0, i) + "-"
					+ obfuscated.substring(i);
		}

		// return obfuscated serial number
		return obfuscated;
	}


	/**
	 * Reads device identifier (IMEI or other id).
	 *
	 * @return A 12-character device identifier.
	 */
	private static String readDeviceId() {

		// define device identifier string
		String identifier;

		// IMEI key
		String _imei = "imei";

		// Property names are case-sensitive, so lower- and upper-case keys are both tried. In the
		// chain below each assignment runs only while the previous ones returned null, so
		// identifier ends up holding the first property found, in the listed order. A found IMEI
		// is reduced to its digits and must have at least 14. The result keeps digits 0-3 and
		// 6-13, 12 in all: 35123456789012 becomes 3512 + 56789012 = 351256789012.
		String _IMEI = "IMEI";

		// Siemens imei key
		String _siemens_imei = "com.siemens.imei";

		// If no IMEI is usable, the fallbacks run in order: Bluetooth address, then
		// microedition.platform, then a random id. Each yields 12 characters, which loadDatabase
		// relies on when it copies serial chars into bytes 8-19 of record 2. Platform example:
		// "ABC" is repeated to ABCABCABCABC and each char code is taken modulo 10 (A=65, B=66,
		// C=67), giving 567567567567. Platform names shorter than 3 chars are rejected.
		String _MID_siemens_IMEI = "com.siemens.IMEI";

		// default access to IMEI
		if ((identifier = System.getProperty(_imei)) == null

				// possible other access to IMEI
				&& (identifier = System.getProperty(_IMEI)) == null

				// standard j9 access to IMEI
				&& (identifier = System.getProperty("phone.imei")) == null

				// new Nokia access to IMEI
				&& (identifier = System.getProperty("com.nokia.imei")) == null

				// Nokia access to IMEI
				&& (identifier = System.getProperty("com.nokia.IMEI")) == null

				// Nokia MID access to IMEI
				&& (identifier = System.getProperty("com.nokia.mid.imei")) == null

				// Sony Ericsson access to IMEI
				&& (identifier = System.getProperty("com.sonyericsson.imei")) == null

				// Samsung access to IMEI
				&& (identifier = System.getProperty("com.samsung.imei")) == null

				// LG access to IMEI
				&& (identifier = System.getProperty("com.lge.imei")) == null

				// Motorola access to IMEI
				&& (identifier = System
						.getProperty("com.motorola.imei")) == null

				// Other Motorola access to IMEI
				&& (identifier = System.getProperty("com.motorola.IMEI")) == null

				// Siemens access to IMEI
				&& (identifier = System.getProperty(_siemens_imei)) == null

				// Other Siemens access to IMEI
				&& (identifier = System.getProperty(_MID_siemens_IMEI)) == null) {

			// set identifier to null
			identifier = null;
		}
		// an IMEI property was found
		else {

			// extract digits of the identifier
			if ((identifier = UiFactory.extractDigits(identifier)) == null) {

				// ignore if identifier not available
				identifier = null;
			}
			// check if IMEI number is shorter than expected
			else if (identifier.length() < 14) {

				// return null value
				identifier = null;
			}
			// build the identifier from parts of the IMEI
			else {

				// skip the two digits after the first four
				identifier = identifier.substring(0, 4)
						+ identifier.substring(6, 14);
			}
		}

		// if identifier not available get Bluetooth address
		if (identifier == null) {

			// if no bluetooth address use the platform name
			if ((identifier = readBluetoothId()) == null) {

				// call platform
				identifier = readPlatformId();
			}
		}

		// device serial number not found
		if (identifier == null) {

			// generate a semi-unique id
			identifier = generateRandomId();
		}

		// return identifier number
		return identifier;
	}


	/**
	 * Reads Bluetooth identifier (Bluetooth address string).
	 *
	 * @return Bluetooth address string or null.
	 */
	private static String readBluetoothId() {

		// check if bluetooth is available
		if (!isBluetoothAvailable()) {

			// skip without bluetooth
			return null;
		}

		// get local bluetooth address
		String address;

		// check if address is available
		if ((address = readBluetoothNumber()) == null) {

			// leave the test
			return null;
		}

		// check address length
		if (address.length() < 6) {

			// address length is not enough
			return null;
		}

		// check address length
		while (address.length() < 12) {

			// double the address
			address = address + address;
		}

		// trim address to 12 digits
		address = address.substring(0, 12);

		// return address
		return address;
	}


	/**
	 * Reads Platform identifier (microedition.platform string).
	 *
	 * @return 12 digits derived from microedition.platform or null.
	 */
	private static String readPlatformId() {

		// get platform name
		String pID = System.getProperty("microedition.platform");

		// check if pID is not null
		if (pID == null) {

			// return that no value identifies the device
			return null;
		}

		// check if Platform length is too short
		if (pID.length() < 3) {

			// return without setting pID
			return null;
		}

		// check addressed length
		while (pID.length() < 12) {

			// double the pID
			pID = pID + pID;
		}

		// get pID character array
		char[] pID_c = new char[12];

		// convert the first 12 characters to digits
		for (int i = 11; i >= 0; i--) {

			// get digit from character code
			pID_c[i] = (char) ('0' + (pID.charAt(i) % 10));
		}

		// return address
		return new String(pID_c);
	}


	/**
	 * Generates a random identifier.
	 *
	 * @return A randomly generated 12-digit number.
	 */
	private static String generateRandomId() {

		// nextInt(9999999) returns 0 to 9999998. Zero is skipped, so every kept value starts with
		// a digit 1-9 and the id never contains '0'. One character is added per kept value, so the
		// loop ends at exactly 12. Any exception yields null, and readDeviceId then returns null.
		try {

			// start with initial string
			String randomId = "";

			// create a random generator
			Random rand = new Random();

			// loop until the id is of proper length
			while (randomId.length() < 12) {

				// get rendom number
				int index = rand.nextInt(9999999);

				// only if the random number is greater than zero
				if (index > 0) {

					// extract first char
					char number = String.valueOf(index).charAt(0);

					// add number to the identifier
					randomId = randomId + number;
				}
			}

			// return randomly generated id
			return randomId;
		}
		// anything could happen
		catch (Exception e) {

			// return null if something fails
			return null;
		}
	}


	/**
	 * Calculates Luhn algorithm check digit.
	 *
	 * @return The luhn check digit.
	 */
	private static int luhnCheckDigit(String id) {

		// luhn sum
		int sum = 0;

		// from the last digit in even steps
		for (int i = id.length() - 1; i >= 0; i -= 2) {

			// get currently calculated digit
			int num = Integer.parseInt(String.valueOf(id.charAt(i))) << 1;

			// drop nine to get single digit
			if (num > 9) {

				// convert digit to 0..9 range
				num -= 9;
			}

			// add odd digit to the sum
			sum += num + Integer.parseInt(String.valueOf(id.charAt(i - 1)));
		}

		// get modulo of ten
		int check = sum % 10;

		// if check digit is not zero
		if (check > 0) {

			// calculate check digit
			check = 10 - check;
		}

		// return validator result
		return check;
	}


	/**
	 * Computes the checksum of serial number.
	 *
	 * @return The computed checksum
	 */
	private static int computeSerialChecksum(String identifier) {

		// string buffer for the mask
		String mask = "";

		// define starting position for digit calculation
		int pos = identifier.length() < 15
				? 4
				: 6;

		// for positions 7,6,5,4,3,2,1,0 get the serial 8-digit number
		for (int i = 7; i >= 0; i--) {

			// get digit at the given position
			String dig = digitAt(identifier, pos + i);

			// append digit to the mask
			mask += dig;
		}

		// add luhn check digit at the end
		mask += luhnCheckDigit(mask);

		// convert mask to number
		return Integer.parseInt(mask);
	}


	/**
	 * Calculates digit in the given position.
	 *
	 * @param identifier
	 *            The IMEI number;
	 * @param pos
	 *            The digit position
	 *
	 * @return The digit in the given position.
	 */
	private static String digitAt(String identifier, int pos) {

		// digit counter
		int count = 0;

		// loop through all digits (from left to the position)
		for (int i = pos; i >= 0; i--) {

			// get current digit value
			int val = identifier.charAt(i) - i;

			// add current digit value
			count += val;
		}

		// dig number
		String dig = String.valueOf(count);

		// go through all digits
		for (int i = dig.length() - 1; i >= 0; i--) {

			// get current digit
			char num = dig.charAt(i);

			// if digit is not zero
			if (num != '0') {

				// take the last non-zero digit
				dig = dig.substring(i, i + 1);

				// return result
				return dig;
			}
		}

		// just return 0
		return "0";
	}


	/**
	 * Activates application.
	 *
	 * @param entered
	 *            User entered code.
	 *
	 * @result True if user code is correct
	 */
	static boolean activate(String entered) {

		// check if entered code is empty
		if (entered == null) {

			// exit without activation
			return false;
		}
		// full version
		else {

			// convert to integer
			int code = Integer.parseInt(entered);

			// check if user code is correct
			if (computeSerialChecksum(serialNumber) == code) {
				userCode = code;

				// create byte array
				byte[] param3 = new byte[12];

				// put current date into the array
				System.arraycopy(UiFactory.dateToBytes(new Date()), 0, param3,
						0, 8);

				// put user code into the array
				System.arraycopy(UiFactory.intToBytes(userCode), 0, param3,
						8, 4);

				// store date and regcode
				UiFactory.writeRecord("dbParam", 3, param3);

				// user code accepted
				return true;
			} else {

				// user code is wrong
				return false;
			}
		}
	}


	/**
	 * Returns days left until trial expires.
	 *
	 * @return 1 if registered; 0 if expired; days left otherwise.
	 */
	static int getRemainingDays() {

		// check if application is registered
		if (userCode == Momo.regCode) {

			// registered
			return 1;
		}
		// check if user code is negative
		else if (userCode < 0) {

			// user code is definitely expired
			return 0;
		}
		// trial version
		else {

			// get number of days left since installation
			int days = PeriodForm.daysLeft(installDate);

			// if no days are left
			if (days < 0) {

				// return expired
				return 0;
			} else {

				// return remaining days
				return days;
			}
		}
	}


	/**
	 * Creates about form lines.
	 *
	 * @return Array with about form lines.
	 */
	static String[] getAboutLines(Momo m) {

		// label and value pairs
		String[] lines = new String[] {
				// Application name
				Localizer.getText4(), nullToEmpty(m.getAppProperty("MIDlet-Name")),
				// Description
				Localizer.getText53(), nullToEmpty(m.getAppProperty("MIDlet-Description")),
				// Version
				Localizer.getText5(), nullToEmpty(m.getAppProperty("MIDlet-Version")),
				// Date
				Localizer.getText121(), Entry.formatDateOnly(publishDate),
				// Vendor
				Localizer.getText6(), nullToEmpty(m.getAppProperty("MIDlet-Vendor")),
				// Webpage
				Localizer.getText31(), "http://www.vendor.example",
				// Email
				Localizer.getText9(), nullToEmpty("contact@vendor.example"),
				// Device id
				Localizer.getText17(), getSerialNumber(), null, Localizer.getCopyrightText() };

		// initialisation finished
		return lines;
	}


	/**
	 * Converts null to empty string.
	 *
	 * @param string
	 *            String to be converted.
	 *
	 * @return Empty string if value is null.
	 */
	private static String nullToEmpty(final String string) {

		// if string is null
		if (string == null) {

			// return empty string
			return "";
		} else {

			// return the string
			return string;
		}
	}


	/**
	 * Get information for the application.
	 *
	 * @return Application properties.
	 */
	static Vector getInfoList(Momo m) {

		// get device display
		Display d = Momo.getDisplay();

		// property vector
		PairVector v = new PairVector();

		// basic properties
		v.addPair("Name", m.getAppProperty("MIDlet-Name"));
		v.addPair("Description", m.getAppProperty("MIDlet-Description"));
		v.addPair("Version", m.getAppProperty("MIDlet-Version"));

		if (publishDate == null) {
			v.addPair("Publish Date", "");
		} else {
			v.addPair("Publish Date", Entry.formatDateOnly(publishDate));
		}

		v.addPair("Vendor", m.getAppProperty("MIDlet-Vendor"));
		v.addPair("Author", "John Smith");
		v.addPair("Webpage", "http://www.vendor.example");
		v.addPair("Webpage2", "http://site.vendor.example");
		v.addPair("Contact", "contact@vendor.example");

		// add device id
		v.addPair("Serial number", getSerialNumber());

		// Momo settings
		v.addPair("Jar-Size", m.getAppProperty("MIDlet-Jar-Size"));
		v.addPair("Smsc", System.getProperty("wireless.messaging.sms.smsc"));

		// rms properties
		v.addPair("DB total size", String.valueOf(getTotalStoreSize()));
		v.addPair("dbParam", describeRecordStore("dbParam"));
		v.addPair("dbMain", describeRecordStore("dbMain"));
		v.addPair("dbDesc", describeRecordStore("dbDesc"));
		v.addPair("dbAccount", describeRecordStore("dbAccount"));
		v.addPair("dbCategory", describeRecordStore("dbCategory"));
		v.addPair("dbWho", describeRecordStore("dbWho"));
		v.addPair("dbPlace", describeRecordStore("dbPlace"));

		// memory properties
		v.addLongPair("Memory total", Runtime.getRuntime().totalMemory());
		// Memory figures are read before the gc call at the end, so they include garbage left from
		// building this list.
		v.addLongPair("Memory free", Runtime.getRuntime().freeMemory());

		// system properties
		v.addPair("microedition.platform",
				System.getProperty("microedition.platform"));
		v.addPair("microedition.profiles",
				System.getProperty("microedition.profiles"));
		v.addPair("microedition.configuration",
				System.getProperty("microedition.configuration"));
		v.addPair("microedition.locale",
				System.getProperty("microedition.locale"));
		v.addPair("microedition.encoding",
				System.getProperty("microedition.encoding"));
		v.addPair("microedition.io.file.FileConnection.version",
				System.getProperty("microedition.io.file.FileConnection.version"));
		v.addPair("file.separator", System.getProperty("file.separator"));
		v.addPair("line.separator", System.getProperty("line.separator"));

		// canvas properties
		v.addIntPair("Canvas width", canvasWidth);
		v.addIntPair("Canvas height", canvasHeight);
		v.addIntPair("Form width", formWidth);
		v.addIntPair("Form height", formHeight);

		// display properties
		v.addIntPair("Alpha levels", d.numAlphaLevels());
		v.addIntPair("Colors", d.numColors());

		v.addIntPair("Image list width", d.getBestImageWidth(Display.LIST_ELEMENT));
		v.addIntPair("Image list height", d.getBestImageHeight(Display.LIST_ELEMENT));
		v.addIntPair("Image choice width", d.getBestImageWidth(Display.CHOICE_GROUP_ELEMENT));
		v.addIntPair("Image choice height", d.getBestImageHeight(Display.CHOICE_GROUP_ELEMENT));
		v.addIntPair("Image alert width", d.getBestImageWidth(Display.ALERT));
		v.addIntPair("Image alert height", d.getBestImageHeight(Display.ALERT));

		v.addIntPair("Color background", d.getColor(Display.COLOR_BACKGROUND));
		v.addIntPair("Color background highlighted", d.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND));
		v.addIntPair("Color border", d.getColor(Display.COLOR_BORDER));
		v.addIntPair("Color border highlighted", d.getColor(Display.COLOR_HIGHLIGHTED_BORDER));
		v.addIntPair("Color foreground", d.getColor(Display.COLOR_FOREGROUND));
		v.addIntPair("Color foreground highlighted", d.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND));

		v.addIntPair("Border style", d.getBorderStyle(false));
		v.addIntPair("Border style highlighted", d.getBorderStyle(true));

		// font properties
		v.addIntPair("Font default height", Font.getDefaultFont().getHeight());
		v.addIntPair("Font default face", Font.getDefaultFont().getFace());
		v.addIntPair("Font default size", Font.getDefaultFont().getSize());
		v.addIntPair("Font default style", Font.getDefaultFont().getStyle());

		v.addIntPair("Font static height", Font.getFont(Font.FONT_STATIC_TEXT).getHeight());
		v.addIntPair("Font static face", Font.getFont(Font.FONT_STATIC_TEXT).getFace());
		v.addIntPair("Font static size", Font.getFont(Font.FONT_STATIC_TEXT).getSize());
		v.addIntPair("Font static style", Font.getFont(Font.FONT_STATIC_TEXT).getStyle());

		v.addIntPair("Font input height", Font.getFont(Font.FONT_INPUT_TEXT).getHeight());
		v.addIntPair("Font input face", Font.getFont(Font.FONT_INPUT_TEXT).getFace());
		v.addIntPair("Font input size", Font.getFont(Font.FONT_INPUT_TEXT).getSize());
		v.addIntPair("Font input style", Font.getFont(Font.FONT_INPUT_TEXT).getStyle());

		// Nokia properties
		v.addPair("com.nokia.mid.dateformat",
				System.getProperty("com.nokia.mid.dateformat"));

		// current date
		v.addPair("Date", new Date().toString());

		// perform garbage collection
		Runtime.getRuntime().gc();

		// return property vector
		return v;
	}


	/**
	 * Get options as a string.
	 *
	 * @return Application options as string.
	 */
	static String getInfoText(Momo m) {

		// string buffer object
		StringBuffer sb = new StringBuffer();

		// add options
		sb.append("Serial number: ");
		// The displayed serial is a transform of serialNumber, not the stored value. For a serial
		// shorter than 15 chars, char k moves to index (k+1)*5 mod length and becomes the digit
		// (char code + 3k) mod 10. With length 12 that index map is a permutation, since 5 and 12
		// share no factor. Dashes then go in every three chars from the right, so 12 chars show as
		// xxx-xxx-xxx-xxx. A 15-char serial is only dashed.
		sb.append(getSerialNumber());
		sb.append(";\n");

		sb.append("Date: ");
		sb.append(Entry.formatDateOnly(publishDate)).append(";\n");

		sb.append("Size: ");
		// nullToEmpty is needed because StringBuffer.append of a null String appends the text
		// "null".
		sb.append(nullToEmpty(m.getAppProperty("MIDlet-Jar-Size")));
		sb.append(";\n\n");

		sb.append("Smsc: ");
		sb.append(nullToEmpty(System.getProperty("wireless.messaging.sms.smsc")));
		sb.append(";\n");

		sb.append("Language: ");
		sb.append(Localizer.getLanguageCode());
		sb.append(";\n");

		sb.append("Locale: ");
		sb.append(nullToEmpty(System.getProperty("microedition.locale")));
		sb.append(";\n");

		sb.append("Encoding: ");
		sb.append(nullToEmpty(System.getProperty("microedition.encoding")));
		sb.append(";\n\n");

		sb.append("Platform: ");
		sb.append(nullToEmpty(System.getProperty("microedition.platform")));
		sb.append(";\n");

		sb.append("Configuration: ");
		sb.append(nullToEmpty(System.getProperty("microedition.configuration")));
		sb.append(";\n");

		sb.append("Profiles: ");
		sb.append(nullToEmpty(System.getProperty("microedition.profiles")));
		sb.append(";\n");

		sb.append("Width: ");
		sb.append(String.valueOf(canvasWidth));
		sb.append(";\n");

		sb.append("Height: ");
		sb.append(String.valueOf(canvasHeight));
		sb.append(";\n\n");

		// return options text
		return sb.toString();
	}


	/**
	 * Get short options text.
	 *
	 * @return Application options as very short string.
	 */
	static String getShortInfo() {

		// define short options string
		String shortInfo;

		// string buffer object
		StringBuffer options = new StringBuffer();

		// add options
		options.append(AppSettings.getSerialNumber());
		// Fields carry no labels, so anything reading this text depends on the order: serial,
		// publish date, language, SMSC, locale, encoding, platform. Only the first 120 characters
		// are kept, which can cut the later fields short.
		options.append(";\n");

		options.append(Entry.formatDateOnly(publishDate)).append(";\n");

		options.append(Localizer.getLanguageCode());
		options.append(";\n");

		options.append(nullToEmpty(System.getProperty("wireless.messaging.sms.smsc")));
		options.append(";\n");

		options.append(nullToEmpty(System.getProperty("microedition.locale")));
		options.append(";\n");

		options.append(nullToEmpty(System.getProperty("microedition.encoding")));
		options.append(";\n");

		options.append(nullToEmpty(System.getProperty("microedition.platform")));
		options.append(";\n");

		// limit options string to the first 120 chars
		if ((shortInfo = options.toString()).length() > 120) {

			// get first 120 chars
			shortInfo = shortInfo.substring(0, 120);
		}

		// return short options string
		return shortInfo;
	}


	/**
	 * Checks if bluetooth API is present.
	 * <p>
	 * Use reflection to load bluetooth class. This method is useful when on
	 * some devices the LocalDevice is not present.
	 *
	 * @return True if the LocalDevice class can be loaded.
	 */
	private static boolean isBluetoothAvailable() {

		// The class is looked up by name first because getBluetoothAddress2 references LocalDevice
		// directly, and readBluetoothId runs this check before calling it. Throwable is caught
		// since a missing optional API can surface as ClassNotFoundException or as a linkage
		// Error.
		try {

			// try to find bluetooth class
			Class.forName("javax.bluetooth.LocalDevice");

			// bluetooth available
			return true;
		}
		// ignore
		catch (final Throwable e) {

			// bluetooth not present
			return false;
		}
	}


	/**
	 * Find device bluetooth address.
	 *
	 * @return Bluetooth local address or null.
	 */
	private static String getBluetoothAddress2() {

		// The outer catch covers checked failures from getLocalDevice, such as
		// BluetoothStateException, and anything else thrown. Every failure gives null.
		try {

			// bluetooth address string
			String b;

			// The inner catch covers Errors raised when the class cannot be linked. The address
			// string is hexadecimal. readBluetoothNumber converts it to decimal with
			// Long.parseLong(address, 16), and readBluetoothId rejects results under 6 digits,
			// repeats the rest until there are at least 12 and keeps the first 12. Example: hex
			// 1E240 is 123456 and becomes 123456123456.
			try {

				// get bluetooth address
				b = LocalDevice.getLocalDevice().getBluetoothAddress();
			}
			// ignore
			catch (final Error e) {

				// bluetooth not present
				return null;
			}

			// return address
			return b;
		}
		// ignore
		catch (final Throwable e) {

			// bluetooth not present
			return null;
		}
	}


	/**
	 * Returns device identifier retrieved from bluetooth address.
	 * <p>
	 * The device bluetooth address is retrieved and returned as decimal number
	 *
	 * @return Bluetooth address or null.
	 */
	private static String readBluetoothNumber() {

		// init bluetooth address
		String address;

		// try to access bluetooth
		if ((address = getBluetoothAddress2()) == null) {

			// return null bluetooth address
			return null;
		}

		// return null bluetooth address
		if (address.length() == 0) {

			// return null bluetooth address
			return null;
		}

		// return bluetooth address as number
		try {

			// to radix 10
			final long number = Long.parseLong(address, 16);

			// return bluetooth address as number
			return String.valueOf(number);
		}
		// return null in case number is too big
		catch (final Exception e) {
			// ignore
		}

		// return null by default
		return null;
	}


	/**
	 * Gets the file connection API version.
	 *
	 * @return File connection version or null.
	 */
	static String getFileConnectionVersion() {

		// return FileConnection version information
		return System.getProperty("microedition.io.file.FileConnection.version");
	}


	/**
	 * Gets smsc prefix.
	 *
	 * @return Smsc prefix or null.
	 */
	static String getSmscPrefix() {

		// get smsc
		String smsc = System.getProperty("wireless.messaging.sms.smsc");

		// check if smsc is not null
		if (smsc == null) {

			// exit without changing smsc
			return null;
		}

		// extract digits of smsc
		if ((smsc = UiFactory.extractDigits(smsc)) == null) {

			// exit without changing smsc
			return null;
		}

		// check smsc length
		if (smsc.length() < 2) {

			// exit without changing smsc
			return null;
		}

		// return the first two characters
		return smsc.substring(0, 2);
	}


	/**
	 * Gets image list width.
	 *
	 * @return Image list width.
	 */
	static int getImageListWidth() {

		// return image list width
		return Momo.getDisplay().getBestImageWidth(Display.LIST_ELEMENT);
	}


	/**
	 * Gets image list height.
	 *
	 * @return Image list height.
	 */
	static int getImageListHeight() {

		// return image list height
		return Momo.getDisplay().getBestImageHeight(Display.LIST_ELEMENT);
	}


	/**
	 * Gets image choice width.
	 *
	 * @return Image choice width.
	 */
	static int getImageChoiceWidth() {

		// return image choice width
		return Momo.getDisplay().getBestImageWidth(Display.CHOICE_GROUP_ELEMENT);
	}


	/**
	 * Gets image choice height.
	 *
	 * @return Image choice height.
	 */
	static int getImageChoiceHeight() {

		// return image choice height
		return Momo.getDisplay().getBestImageHeight(Display.CHOICE_GROUP_ELEMENT);
	}


	/**
	 * Sets actual canvas size.
	 *
	 * @param width
	 *            Actual width.
	 * @param height
	 *            Actual height.
	 */
	static void setCanvasSize(final int width, final int height) {

		// assign width
		canvasWidth = width;
		canvasHeight = height;
	}


	/**
	 * Returns application canvas width.
	 *
	 * @return Available canvas width in application.
	 */
	static int getCanvasWidth() {

		// return canvas width
		return canvasWidth;
	}


	/**
	 * Returns application canvas height.
	 *
	 * @return Available canvas height in application.
	 */
	static int getCanvasHeight() {

		// return canvas height
		return canvasHeight;
	}


	/**
	 * Sets actual form size.
	 *
	 * @param width
	 *            Actual width.
	 * @param height
	 *            Actual height.
	 */
	static void setFormSize(final int width, final int height) {

		// assign width
		formWidth = width;
		formHeight = height;
	}


	/**
	 * Returns application form width.
	 *
	 * @return Available form width in application.
	 */
	static int getFormWidth() {

		// return form width
		return formWidth;
	}


	/**
	 * Returns application form height.
	 *
	 * @return Available form height in application.
	 */
	static int getFormHeight() {

		// return form height
		return formHeight;
	}


	/**
	 * Gets default names for the account store.
	 *
	 * @return A list of default names.
	 */
	static String[] getAccountNames() {

		// list of default titles
		return new String[] {
				Localizer.getText204(),
				Localizer.getText181(),
				Localizer.getText183(),
				Localizer.getText182(), Localizer.getText177() };
	}


	/**
	 * Gets default names for the category store.
	 *
	 * @return A list of default names.
	 */
	static String[] getCategoryNames() {

		// list of default titles
		return new String[] {
				Localizer.getText203(),
				Localizer.getText196(),
				Localizer.getText205(),
				Localizer.getText206(),
				Localizer.getText208(),
				Localizer.getText197(),
				Localizer.getText199(),
				Localizer.getText193(),
				Localizer.getText207(), Localizer.getText195(), Localizer.getText209(), Localizer.getText200(),
				Localizer.getText177(),
				Localizer.getText198(),
				Localizer.getText194(),
				Localizer.getText202(),
				Localizer.getText201() };
	}


	/**
	 * Gets standard who/what names.
	 *
	 * @return A list of standard who names.
	 */
	static String[] getWhoNames() {

		// list of standard who titles
		return new String[] {
				Localizer.getText185(),
				Localizer.getText184(), Localizer.getText177(), Localizer.getText210() };
	}


	/**
	 * Gets default names for the place store.
	 *
	 * @return A list of default names.
	 */
	static String[] getPlaceNames() {

		// list of default titles
		return new String[] {
				Localizer.getText189(),
				Localizer.getText188(),
				Localizer.getText187(), Localizer.getText192(), Localizer.getText177(), Localizer.getText191(),
				Localizer.getText190(), Localizer.getText186() };
	}


	/**
	 * Creates a list of entries.
	 *
	 * @param db
	 *            A reference to database.
	 * @param title
	 *            A reference to titles.
	 */
	private static void createEntries(final EntryBrowser db,
			final String[] title) {

		// get upper bound
		final int bound = title.length;

		// go through all elements
		for (int i = 0; i < bound; i++) {

			// create record
			new ContactRecord(db, title[i]);
		}
	}


	/**
	 * Describes record store.
	 *
	 * @param storeName
	 *            Record store name.
	 *
	 * @return Version, number of records, size occuppied in bytes, size
	 *         available in bytes
	 */
	private static String describeRecordStore(String storeName) {

		// Opened with createIfNecessary false, so a missing store throws and is reported as null
		// instead of being created empty.
		try {

			// open existing store
			RecordStore rs = RecordStore.openRecordStore(storeName, false);

			// construct data string
			String data = "ver:" + rs.getVersion() + " recs:"
					+ rs.getNumRecords() + " size:" + rs.getSize() + " free:"
					+ rs.getSizeAvailable();

			// RMS keeps a store open until it is closed as many times as it was opened, so each
			// open here is paired with a close.
			rs.closeRecordStore();

			// return record store description
			return data;
		}
		// store cannot be described
		catch (Exception e) {
			// ignore
		}

		// describe record store as null
		return null;
	}


	/**
	 * Get database total size.
	 *
	 * @return Database total size.
	 */
	private static int getTotalStoreSize() {

		// Any failure while opening or sizing one store discards the whole sum and returns 0, not
		// a partial total.
		try {

			// get all stores
			String[] stores = RecordStore.listRecordStores();

			// size counter
			int count = 0;

			// count all stores' sizes
			for (int i = stores.length - 1; i >= 0; i--) {

				// open next store
				RecordStore rs = RecordStore.openRecordStore(stores[i], false);

				// increase size
				count += rs.getSize();

				// Closed inside the loop so only one store is open at a time.
				rs.closeRecordStore();
			}

			// return total size
			return count;
		} catch (Exception e) {

			// cannot read total size
			return 0;
		}
	}


	/**
	 * Decode serial number from byte array
	 *
	 * @param bDate
	 *            Byte array to be decoded
	 * @param serialPos
	 *            Position of the serial number in the array
	 *
	 * @return Extracted serial number
	 */
	private static String decodeSerial(byte[] bDate, int serialPos) {

		// serial number characters
		char[] bSer = new char[bDate.length - serialPos];

		// convert serial number bytes to characters
		for (int i = bSer.length - 1; i >= 0; i--) {

			// serial number char
			bSer[i] = (char) bDate[i + serialPos];
		}

		// extract serial number
		return String.valueOf(bSer);
	}


	/**
	 * Loads application database.
	 *
	 * @return Main container instance if database is OK; null if exception
	 *         occured.
	 */
	static MainController loadDatabase(Momo m) {

		// step reached, shown on failure
		int internalStep = 0;

		try {

			// store for loaded records
			byte[] bDate;

			// check if previous database exists
			boolean oldDatabase = false;

			// get store names
			String[] s = RecordStore.listRecordStores();

			// check if there is any store
			if (s != null) {

				// check all store names
				for (int i = 0; i < s.length; i++) {

					// check if store name equals the category store name
					if (s[i].equals("dbCategory")) {

						// previous database exists
						oldDatabase = true;

						// stop loop
						break;
					}
				}
			}

			// create default content if no database exists
			if (!oldDatabase) {

				// get all label strings from localization
				Localizer.loadStrings(m, (byte) 0);

				// create main container java object
				MainController dc = new MainController(null);

				// add proper category names
				{

					// get category object
					EntryBrowser db = dc.getCategoryStore();

					// get all category names
					String[] theNames = getCategoryNames();

					// get the loop bound
					int bound = theNames.length;

					// go through all elements
					for (int i = 0; i < bound; i++) {

						// check if category is known
						int knownStyle = EntryIcon.indexOfCategory(theNames[i]);

						// create the record with the found style
						new ContactRecord(db, theNames[i], knownStyle);
					}
				}

				// add default account names
				createEntries(dc.getAccountStore(), getAccountNames());

				// add default who names
				createEntries(dc.getWhoStore(), getWhoNames());

				// add default place names
				createEntries(dc.getPlaceStore(), getPlaceNames());

				// add sample expenses
				new Entry(dc, 38.67, dc.getCategoryStore().loadEntry(2),
						null);

				// Seed entries are attached to the controller built with null; the controller
				// returned is a second one built later from m. Category ids 2, 6, 8 and 10 each
				// receive two sample amounts.
				new Entry(dc, 60.0, dc.getCategoryStore().loadEntry(6),
						null);

				new Entry(dc, 12.78, dc.getCategoryStore().loadEntry(8),
						null);

				new Entry(dc, 10.0, dc.getCategoryStore().loadEntry(10),
						null);

				new Entry(dc, 20.0, dc.getCategoryStore().loadEntry(6),
						null);

				new Entry(dc, 27.22, dc.getCategoryStore().loadEntry(8),
						null);

				new Entry(dc, 10.0, dc.getCategoryStore().loadEntry(10),
						null);

				new Entry(dc, 21.33, dc.getCategoryStore().loadEntry(2),
						null);
			}

			// define list of separators and case
			String allSeparators = ".-/";

			// Index into ".-/". It starts at 2 ('/'), which stays the default when the date format
			// property is absent or holds none of the three. Otherwise the loop tries '/', then
			// '-', then '.', and the first one present wins: "dd.MM.yyyy" gives '.', and a format
			// holding both '/' and '.' gives '/'.
			byte separatorCase = 2;

			// retrieve date string from java system
			String nDateString = System.getProperty("com.nokia.mid.dateformat");

			// default date separator
			char sourceDateSeparator = allSeparators.charAt(separatorCase);

			// check if string is not null
			if (nDateString != null) {

				// check all three case options
				while (separatorCase >= 0) {

					// get index of current separator
					int nSCI = nDateString.indexOf(allSeparators
							.charAt(separatorCase));

					// check if separator is in string
					if (nSCI >= 0) {

						// return found separator
						sourceDateSeparator = allSeparators
								.charAt(separatorCase);

						// exit loop
						break;
					}

					// go to the next separator
					separatorCase--;
				}
			}

			// compile database separator
			Entry.dateSeparator = sourceDateSeparator;

			// open parameter database
			RecordStore paramStore = UiFactory.openStore("dbParam");

			// prepare the parameter records
			UiFactory.ensureRecordCount(paramStore, 13);

			// query record id
			internalStep = 1;

			// language code
			String languageCode;

			// initialise language
			if (hasLength(bDate = UiFactory.readRecord(paramStore, 1), 2)) {

				// assign language from database
				languageCode = new String(bDate);
			} else {

				// assign system locale
				String temp = System.getProperty("microedition.locale");

				// if null set language as 'en'
				if (temp == null) {

					// set language as 'en'
					languageCode = "en";
				}
				// set language as 2 initial characters
				else {

					// set language as first two characters of locale
					languageCode = temp.substring(0, 2).toLowerCase();
				}
			}

			// initialise language code
			byte language = Localizer.findLanguageIndex(languageCode);

			// query record id
			internalStep = 2;

			// install date reading
			if (!hasLength(bDate = UiFactory.readRecord(paramStore, 2), 23)
					&& !hasLength(bDate, 20)) {

				// create installation date
				installDate = new Date();

				// retrieve serial number
				serialNumber = readDeviceId();

				// create installation record array
				byte[] instField = new byte[20];

				// convert installation date to byte array and add to record
				System.arraycopy(UiFactory.dateToBytes(installDate), 0,
						instField, 0, 8);

				// insert serial number at the exact place
				for (int i = instField.length - 1; i >= 0; i--) {

					// convert serial number to bytes
					if (i >= 8) {

						// get matching serial number char
						instField[i] = (byte) serialNumber.charAt(i - 8);
					}
				}

				// create record
				UiFactory.setRecord(paramStore, 2, instField);
			} else {

				// assign installation date
				installDate = UiFactory.bytesToDate(bDate);

				// get device serial number
				serialNumber = decodeSerial(bDate, 8);

				// install date is in the future
				if (installDate.getTime() > System.currentTimeMillis()) {

					// create installation date
					installDate = new Date(0);

					// convert installation date to byte array and add to bDate
					System.arraycopy(UiFactory.dateToBytes(installDate), 0,
							bDate, 0, 8);

					// create record
					UiFactory.setRecord(paramStore, 2, bDate);
				}
			}

			// query record id
			internalStep = 3;

			// check user code from record store
			if (hasLength(bDate = UiFactory.readRecord(paramStore, 3), 12)) {

				// code check indicator
				boolean codeCheckFailed = false;

				// check the stored code digits
				if (String.valueOf(UiFactory.intAt(bDate, 8)).getBytes().length == 9) {

					// check user code if it does not contain zero
					for (int i = 0; i < 8; i++) {

						// check all characters
						if (String.valueOf(UiFactory.intAt(bDate, 8))
								.getBytes()[i] == '0') {

							// set code check failed
							codeCheckFailed = true;
						}
					}
				} else {

					// set code check failed
					codeCheckFailed = true;
				}

				// if code from storage failed the check
				if (codeCheckFailed) {

					// create payment form
					new PaymentForm(m);

					// report the stored name
					if (PaymentForm.sendPayment(
							UiFactory.readStringRecord("dbParam", 4), "p", null)) {

						// reset stored code
						UiFactory.writeRecord("dbParam", 3, (byte[]) null);
					}
				}
			}

			// query record id
			internalStep = 4;

			// check user code from record store
			if (hasLength(bDate = UiFactory.readRecord(paramStore, 3), 12)) {

				// read date part of the record
				UiFactory.dateAt(bDate, 0);

				// extract user code
				userCode = UiFactory.intAt(bDate, 8);
			}
			// check counter from record store
			else if (hasLength(bDate, 4)) {

				// set user code
				userCode = UiFactory.bytesToInt(bDate) - 1;

				// store decreased counter
				UiFactory.setRecord(paramStore, 3, UiFactory.intToBytes(userCode));
			}
			// trial code
			else {

				// store initial counter
				UiFactory.setRecord(paramStore, 3, UiFactory.intToBytes(30));
			}

			// register registration code
			Momo.regCode = computeSerialChecksum(serialNumber);

			// query record id
			internalStep = 5;

			// read separators
			bDate = UiFactory.readRecord(paramStore, 11);

			// check if length is OK
			if (hasLength(bDate, 20)) {

				// assign stored separators
				separators = bDate;
			}

			// assign export file path
			exportPath = UiFactory.trimToNull(UiFactory.readString(paramStore, 12));

			// query record id
			internalStep = 6;

			// create main container java object
			MainController dc = new MainController(m);

			// load stores for the language
			dc.reloadStores(language);

			// read list font parameters
			bDate = UiFactory.readRecord(paramStore, 6);

			// check array size
			if (hasLength(bDate, 7)) {

				// assign icon size
				setIconSize(bDate[0]);

				// assign in mode parameter
				setFitPolicy(bDate[1]);

				// assign font parameter
				setListFont(Font.getFont(bDate[2],

						(UiFactory.byteToBoolean(bDate[4])
								? Font.STYLE_BOLD
								: 0)
								+ (UiFactory.byteToBoolean(bDate[5])
										? Font.STYLE_ITALIC
										: 0)
								+ (UiFactory.byteToBoolean(bDate[6])
										? Font.STYLE_UNDERLINED
										: 0),

						bDate[3]));
			} else {

				// assign icon size
				setIconSize((byte) 1);

				// get helper list
				List myList = UiFactory.createList("_",
						new String[] { "_" }, null);

				// take its default font
				Font listFont = myList.getFont(0);

				// assign in mode of best fit
				setFitPolicy((byte) myList.getFitPolicy());

				// assign font parameter
				setListFont(listFont);
			}

			// read list flags
			bDate = UiFactory.readRecord(paramStore, 7);

			// check array size
			if (hasLength(bDate, 20)) {

				// assign sort field
				setSortField(bDate[0]);

				// assign descending flag
				setDescending(UiFactory.byteToBoolean(bDate[1]));

				// assign columns
				setColumns(UiFactory.copyRange(bDate, 2, 18));
			} else {

				// assign sort field
				setSortField((byte) 2);

				// assign descending flag
				setDescending(true);
			}

			// read entry form layout
			setFormLayout(UiFactory.readRecord(paramStore, 8));

			// read selected entries
			bDate = UiFactory.readRecord(paramStore, 9);

			// check array size
			if (hasLength(bDate, 20)) {

				// account
				restoreEntry(dc.getAccountStore(), bDate, 4);

				// category
				restoreEntry(dc.getCategoryStore(), bDate, 8);

				// who
				restoreEntry(dc.getWhoStore(), bDate, 12);

				// place
				restoreEntry(dc.getPlaceStore(), bDate, 16);
			}

			// load recorded table
			bDate = UiFactory.readRecord(paramStore, 10);

			// check if length sufficient to retrieve
			if (hasLength(bDate, 26)) {

				// assign loaded table
				table3 = bDate;
			}

			// read visibility
			loadVisibility(UiFactory.readRecord(paramStore, 13));

			// read total value
			bDate = UiFactory.readRecord(paramStore, 5);

			// close the parameter store
			UiFactory.closeStore(paramStore);

			// query record id
			internalStep = 7;

			// use stored total if available
			if (hasLength(bDate, 8)) {

				// assign stored total
				MainController.setTotal(UiFactory.bytesToDouble(bDate));
			} else {

				// compute total from main database
				MainController.setTotal(UiFactory.computeTotal("dbMain"));
			}

			// return main controller if proper
			return dc;
		} catch (Exception e) {

			// show the step that failed
			Momo.showScreen(UiFactory.createAlert(String
					.valueOf(internalStep)));

			// show exception
			Momo.showScreen(UiFactory.createAlert(e.getMessage()));

			// return null on error
			return null;
		}
	}


	/**
	 * Checks if record length is OK.
	 *
	 * @param param
	 *            The read record store record;
	 * @param length
	 *            Expected length.
	 *
	 * @return True if length is OK.
	 */
	static boolean hasLength(byte[] param, final int length) {

		// check parameters array length
		if (param != null && param.length == length) {

			// length is OK
			return true;
		} else {

			// the parameters array is wrong
			return false;
		}
	}


	/**
	 * Saves last used language in database.
	 */
	static void saveLanguage() {

		// get language code
		String lang = Localizer.getLanguageCode();

		// create data array
		byte[] language = new byte[2];

		// set language from code
		language[0] = (byte) lang.charAt(0);
		// The code must be at least two characters. Each char is stored as one byte, and
		// loadDatabase only accepts record 1 at exactly 2 bytes.
		language[1] = (byte) lang.charAt(1);

		// record language code
		UiFactory.writeRecord("dbParam", 1, language);
	}


	/**
	 * Saves the total value.
	 *
	 */
	static void saveSettings() {

		// record total
		UiFactory.writeRecord("dbParam", 5, UiFactory.doubleToBytes(MainController.getTotal()));
	}


	/**
	 * Gets adjusted date from user input and current date.
	 *
	 * @return Adjusted date.
	 */
	static Date getAdjustedDate() {

		// create calendar from user date
		Calendar userDate = Calendar.getInstance();

		// set user date
		userDate.setTime(lastDate);

		// create calendar from current date
		Calendar systemDate = Calendar.getInstance();

		// set current date
		systemDate.setTime(new Date());

		// assign date values from user date calendar
		systemDate.set(Calendar.YEAR, userDate.get(Calendar.YEAR));
		// Year, month and day come from lastDate, the time of day from now: a picked day at a
		// current time of 14:30 gives that day at 14:30. lastDate starts as the class
		// initialisation time, so without a pick the result is that day at the current time.
		systemDate.set(Calendar.MONTH, userDate.get(Calendar.MONTH));
		systemDate.set(Calendar.DAY_OF_MONTH, userDate
				.get(Calendar.DAY_OF_MONTH));

		// return merged Date
		return systemDate.getTime();
	}


	/**
	 * Sets user date.
	 *
	 * @param selectedDate
	 *            User selected date.
	 */
	static void setLastDate(final Date selectedDate) {

		// check if dates differ
		if (lastDate.getTime() != selectedDate.getTime()) {

			// assign user date
			lastDate = selectedDate;
		}
	}


	/**
	 * Saves user selected font.
	 */
	static void saveFont() {

		// create byte array
		byte[] bDate = new byte[7];

		// initialise list icon size
		bDate[0] = iconSize;

		// initialise list mode parameter
		bDate[1] = fitPolicy;

		// get font face
		bDate[2] = (byte) listFont.getFace();

		// get current font size
		bDate[3] = (byte) listFont.getSize();

		// set bold
		bDate[4] = UiFactory.booleanToByte(listFont.isBold());

		// set italic
		bDate[5] = UiFactory.booleanToByte(listFont.isItalic());

		// set underline
		bDate[6] = UiFactory.booleanToByte(listFont.isUnderlined());

		// write data to database
		UiFactory.writeRecord("dbParam", 6, bDate);
	}


	/**
	 * Gets list icon size.
	 *
	 * @return List icon size as byte.
	 */
	static byte getIconSize() {

		// return list icon size
		return iconSize;
	}


	/**
	 * Sets list icon size.
	 *
	 * @param newIconSize
	 *            New icon size.
	 */
	static void setIconSize(final byte newIconSize) {

		// check if icon size was changed
		if (newIconSize != iconSize) {

			// set new format from selected
			iconSize = newIconSize;

			// pass the new size to icons
			EntryIcon.setIconSize(newIconSize);

			// reset entry tool
			Entry.reset();
		}
	}


	/**
	 * Gets list fit policy.
	 *
	 * @return List fit policy as byte.
	 */
	static byte getFitPolicy() {

		// return list mode
		return fitPolicy;
	}


	/**
	 * Sets list fit policy.
	 *
	 * @param newFitPolicy
	 *            New fit policy.
	 */
	static void setFitPolicy(final byte newFitPolicy) {

		// check if mode was changed
		if (newFitPolicy != fitPolicy) {

			// set new format from selected
			fitPolicy = newFitPolicy;
		}
	}


	/**
	 * Gets list font.
	 *
	 * @return List font.
	 */
	static Font getListFont() {

		// return list font
		return listFont;
	}


	/**
	 * Sets list font.
	 *
	 * @param newFont
	 *            New font.
	 */
	static void setListFont(final Font newFont) {

		// check if font was changed
		if (newFont != listFont) {

			// set new format from selected
			listFont = newFont;
		}
	}


	/**
	 * Saves list flags and columns.
	 */
	static void saveFlags() {

		// create byte array
		byte[] bDate = new byte[20];

		// populate array with sort field and descending flag
		bDate[0] = sortField;
		// descending goes in as a byte and columns fill bytes 2-19; loadDatabase reads the same
		// positions from record 7. getColumns always returns 18 bytes, since the default has that
		// size and setColumns accepts nothing else.
		bDate[1] = UiFactory.booleanToByte(descending);

		// populate array with columns
		System.arraycopy(getColumns(), 0, bDate, 2, 18);

		// write data to database
		UiFactory.writeRecord("dbParam", 7, bDate);
	}


	/**
	 * Sets current sort field
	 *
	 * @param newSortField
	 *            New sort field
	 */
	static void setSortField(final byte newSortField) {

		// update new sort field
		if (newSortField != sortField) {

			// set new sort field value
			sortField = newSortField;
		}
	}


	/**
	 * Gets current sort field
	 *
	 * @return Sort field as byte
	 */
	static byte getSortField() {

		// return current sort field
		return sortField;
	}


	/**
	 * Sets descending order.
	 *
	 * @param newDescending
	 *            New descending order
	 */
	static void setDescending(final boolean newDescending) {

		// set descending order
		if (newDescending != descending) {

			// set new descending order
			descending = newDescending;
		}
	}


	/**
	 * Gets descending order.
	 *
	 * @return True if the list is in descending order
	 */
	static boolean isDescending() {

		// return descending order
		return descending;
	}


	/**
	 * Sets list columns.
	 *
	 * @param newColumns
	 *            New columns.
	 */
	static boolean setColumns(final byte[] newColumns) {

		// check if table length is OK
		if (!AppSettings.hasLength(newColumns, 18)) {

			// table 1 not assigned
			return false;
		}
		// check if table is different
		else if (!UiFactory.sameBytes(newColumns, table1)) {

			// assign new table
			table1 = newColumns;

			// table 1 assigned
			return true;
		}
		// return without assigning
		else {

			// table 1 was not assigned
			return false;
		}
	}


	/**
	 * Gets application list table 1.
	 *
	 * @return Application list columns
	 */
	static byte[] getColumns() {

		// create default table 1
		if (table1 == null) {

			// assign default list parameter
			table1 = new byte[18];

			// process all choices
			table1[0] = 2;
			// Default used when record 7 was absent or not 20 bytes. Its length must stay 18 to
			// match setColumns and the copy in saveFlags.
			table1[1] = '2';
			table1[2] = 9;
			table1[3] = '1';
			table1[4] = 5;
			table1[5] = '3';
			table1[6] = 6;
			table1[7] = '3';
			table1[8] = 4;
			table1[9] = '3';
			table1[10] = 7;
			table1[11] = '3';
			table1[12] = 8;
			table1[13] = '1';
			table1[14] = 0;
			table1[15] = '0';
			table1[16] = 1;
			table1[17] = '0';
		}

		// return table
		return table1;
	}


	/**
	 * Sets entry form layout.
	 *
	 * @param newLayout
	 *            New layout.
	 */
	private static boolean setFormLayout(final byte[] newLayout) {

		// check table length
		if (!hasLength(newLayout, 14)) {

			// do not change settings
			return false;
		} else if (!UiFactory.sameBytes(newLayout, table2)) {

			// assign new table
			table2 = newLayout;

			// table assigned
			return true;
		} else {

			// do not change settings
			return false;
		}
	}


	/**
	 * Gets entry form layout.
	 *
	 * @return Entry form layout.
	 */
	static byte[] getFormLayout() {

		// create default table 2
		if (table2 == null) {

			// assign default list parameter
			table2 = new byte[14];

			// process all choices
			table2[0] = 2;
			// Default used when record 8 was not exactly 14 bytes. setFormLayout accepts only 14-byte
			// tables, so keep this length.
			table2[1] = '1';
			table2[2] = 9;
			table2[3] = '1';
			table2[4] = 4;
			table2[5] = '1';
			table2[6] = 5;
			table2[7] = '1';
			table2[8] = 6;
			table2[9] = '1';
			table2[10] = 7;
			table2[11] = '1';
			table2[12] = 8;
			table2[13] = '1';
		}

		// return table
		return table2;
	}


	/**
	 * Sets and stores entry form layout.
	 *
	 * @param rawArray
	 *            New layout.
	 */
	static void saveFormLayout(byte[] rawArray) {

		// set new table 2
		if (setFormLayout(rawArray)) {

			// put table array into the record
			UiFactory.writeRecord("dbParam", 8, table2);
		}
	}


	/**
	 * Restores selected entry.
	 *
	 * @param db
	 *            Store to select in.
	 * @param recordData
	 *            Record with stored ids.
	 * @param offset
	 *            Position of the id.
	 */
	private static void restoreEntry(final EntryBrowser db,
			final byte[] recordData, final int offset) {

		// read entry id
		ContactRecord ca = db.loadEntry(UiFactory.bytesToInt(UiFactory.copyRange(
				recordData, offset, 4)));

		// check value against null
		if (ca != null) {

			// select the stored entry
			db.setSelected(ca);
		}
	}


	/**
	 * Saves selected entries to database.
	 *
	 * @param dc
	 *            Main controller of the database.
	 */
	static void saveLayout(MainController dc) {

		// create data array
		byte[] bDate = new byte[20];

		// account selection
		writeEntryId(bDate, dc.getAccountStore(), 4);

		// category selection
		writeEntryId(bDate, dc.getCategoryStore(), 8);

		// who selection
		writeEntryId(bDate, dc.getWhoStore(), 12);

		// place selection
		writeEntryId(bDate, dc.getPlaceStore(), 16);

		// write data to database
		UiFactory.writeRecord("dbParam", 9, bDate);
	}


	/**
	 * Writes id of the selected entry.
	 *
	 * @param bDate
	 *            Target array.
	 * @param db
	 *            Store with the selection.
	 * @param offset
	 *            Position in the array.
	 */
	private static void writeEntryId(final byte[] bDate,
			final EntryBrowser db, final int offset) {

		// read selected entry
		ContactRecord ca = db.getSelected();

		// check value against null
		if (ca != null) {

			// copy the record id
			System.arraycopy(UiFactory.intToBytes(ca.getRecordId()), 0,
					bDate, offset, 4);
		}
	}


	/**
	 * Gets report settings, creating default values if needed.
	 */
	static byte[] getReportSettings() {

		// create default table
		if (table3 == null) {

			// create a new table
			byte[] defaults = new byte[26];

			// set default values
			defaults[0] = 0;
			// Default used when record 10 was absent or not 26 bytes; unset indices stay 0.
			// setReportSettings accepts only 26-byte tables and keeps whatever writeRecord returns.
			defaults[21] = 5;
			defaults[22] = UiFactory.booleanToByte(true);
			defaults[23] = 9;
			defaults[24] = UiFactory.booleanToByte(true);
			defaults[25] = 2;

			// create original table reference
			table3 = defaults;
		}

		// return table reference
		return table3;
	}


	/**
	 * Stores new report settings.
	 *
	 * @param newSettings
	 *            new settings.
	 *
	 * @return True if new table was stored.
	 */
	static boolean setReportSettings(final byte[] newSettings) {

		// check table length
		if (!hasLength(newSettings, 26)) {

			// table is wrong do not store
			return false;
		} else if (UiFactory.sameBytes(newSettings, table3)) {

			// if table is the same do not store in record store
			return false;
		} else {

			// store new table into the database
			table3 = UiFactory.writeRecord("dbParam", 10, newSettings);

			// new array is stored
			return true;
		}
	}


	/**
	 * Gets application separators.
	 *
	 * @return Current separators.
	 */
	static byte[] getSeparators() {

		// create default separators
		if (separators == null) {

			// assign default list parameter
			separators = new byte[20];

			// first item
			separators[0] = 0;

			// get current language
			String lang = Localizer.getLanguageCode();

			// check if language is English
			if (lang.equals("en")) {

				// when english use comma
				separators[17] = ',';

				// when english use dot
				separators[18] = '.';
			} else {

				// when not english use semicolon
				separators[17] = ';';

				// when not english use comma
				separators[18] = ',';
			}
		}

		// return separators
		return separators;
	}


	/**
	 * Sets and stores separators.
	 *
	 * @param rawArray
	 *            New separators.
	 */
	static boolean setSeparators(byte[] rawArray) {

		// check array length
		if (!hasLength(rawArray, 20)) {

			// table is wrong do not store
			return false;
		} else if (UiFactory.sameBytes(rawArray, separators)) {

			// if table is the same do not store in record store
			return false;
		} else {

			// store new table into the database
			separators = UiFactory.writeRecord("dbParam", 11, rawArray);

			// new table has been stored
			return true;
		}
	}


	/**
	 * Gets export file path.
	 *
	 * @return Export file path.
	 */
	static String getExportPath() {

		// return export file path
		return exportPath;
	}


	/**
	 * Sets export file path.
	 *
	 * @param name
	 *            A new path from user.
	 */
	static void setExportPath(final String name) {

		// if the path was changed
		if (!UiFactory.sameText(name, exportPath)) {

			// set export file path
			exportPath = UiFactory.writeStringRecord("dbParam", 12,
					name);
		}
	}


	/**
	 * Get string from storage.
	 *
	 * @return Stored string.
	 */
	static String getStoredName() {

		// read stored string
		return UiFactory.readStringRecord("dbParam", 4);
	}


	/**
	 * Stores string in storage.
	 *
	 * @param name
	 *            String to be written to storage.
	 */
	static void setStoredName(final String name) {

		// write string
		UiFactory.writeStringRecord("dbParam", 4, name);
	}


	/**
	 * Loads db visibility from storage.
	 *
	 * @param data
	 *            Visibility array.
	 */
	private static void loadVisibility(byte[] data) {

		// check array and assign from storage
		if (hasLength(data, 2)) {

			// read enabled state
			visible = UiFactory.byteToBoolean(data[0]);

			// read level state
			level = data[1];
		}
		// check array and assign default
		else {

			// reset enabled state
			visible = true;

			// reset level state
			level = 1;
		}
	}


	/**
	 * Saves visibility settings.
	 *
	 * @param data
	 *            Visibility array.
	 */
	static boolean saveVisibility(byte[] data) {

		// check if array sizes match
		if (!hasLength(data, 2)) {

			// record store not changed
			return false;
		}

		// assign new data
		UiFactory.writeRecord("dbParam", 13, data);

		// apply new settings
		loadVisibility(data);

		// visibility settings saved
		return true;
	}


	/**
	 * Gets visibility of the database.
	 *
	 * @return Value of visibility of the database.
	 */
	static boolean isVisible() {

		// return the value of visibility
		return visible;
	}


	/**
	 * Gets visibility level.
	 *
	 * @return Value of visibility level of entries.
	 */
	static byte getLevel() {

		// return the value of visibility level
		return level;
	}
}
