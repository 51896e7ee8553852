/*
 * Builds the activation and payment screens and reacts to their commands. buildMenu reads
 * localized lines from Localizer.loadTrial and turns them into a main form with an activation-code
 * field and selectable option items; it also fills the static fields that both commandAction
 * methods compare against, so it must run before those handlers. Choosing an option opens a
 * sub-form whose link sends an SMS, sends the account details over a socket through
 * transferMessage, or opens a URL. The submit command passes the entered code to
 * AppSettings.activate.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class PaymentForm implements CommandListener, ItemCommandListener {
	/**
	 * Static, so all instances share this state and each constructor call overwrites it.
	 */
	private static Momo midlet;
	private static Displayable returnScreen;

	private static Command backCommand;
	private static Command itemCommand;
	private static Command openCommand;

	/**
	 * Each new instance replaces the shared commands, and the handlers below match commands by
	 * identity against whichever ones were created last.
	 */
	PaymentForm(Momo midlet) {
		PaymentForm.midlet = midlet;

		backCommand = UiFactory.createBackCommand(1);
		openCommand = UiFactory.createOpenCommand(2);
		itemCommand = new Command(Localizer.getText25(), Command.ITEM, 3);
	}

	/** handle payment form commandAction events
	 * @param command payment form activated command
	 * @param displayable payment form context display
	 */
	public void commandAction(Command command, Displayable displayable) {
		try {
			// Back on the main form leaves to the screen given to buildMenu. Back on any sub-form
			// falls through to the last branch and returns to the main form.
			if (command == backCommand && displayable == mainForm) {
				Momo.showScreen(returnScreen);
			} else {
				if (command == submitCommand) {
					// The trimmed code goes to AppSettings.activate. Its result picks either a
					// success alert followed by the reloaded home screen, or a failure alert; any
					// exception shows an error alert with its message.
					String payment_code = UiFactory.trimToNull(inputField.getString());

					if (AppSettings.activate(payment_code)) {
						Momo.showAlert(UiFactory.createInfoAlert(Localizer.getText20()), midlet.reloadHome());
					} else {
						Momo.showScreen(UiFactory.createInfoAlert(Localizer.getText14()));
					}
				} else {
					// Returns to the payment form
					Momo.showScreen(mainForm);
				}
			}
		} catch (Exception e) {
			Momo.showScreen(UiFactory.createErrorAlert(e.getMessage()));
		}
	}

	/** activate sub-menu and open a new dialog
	 * @param command sub-menu item was selected
	 */
	public void commandAction(Command command, Item item) {
		// Each open builds a fresh sub-form and a fresh link item, so the identity checks further
		// down match the most recently shown link.
		if (command == openCommand && item == smsItem) {
			smsLinkItem = UiFactory.createLink(Localizer.getText25());
			smsLinkItem.setDefaultCommand(itemCommand);
			smsLinkItem.setItemCommandListener(this);

			Form pass = UiFactory.createForm(Localizer.getText26());
			pass.append(UiFactory.createStringItem(null, smsDescription));

			// Display logo for fortumo
			ImageItem logoItem = UiFactory.loadLogo("fortumo");
			if (logoItem != null) {
				pass.append(logoItem);
			}

			pass.append(smsLinkItem);
			pass.addCommand(backCommand);
			pass.setCommandListener(this);
			Momo.showScreen(pass);
		} else if (command == openCommand && item == formItem) {
			// The name field is pre-filled with the name remembered from an earlier submission.
			nameField = UiFactory.createNameField(AppSettings.getStoredName());

			contactField = UiFactory.createTextField(Localizer.getText28(), null, 200);
			submitItem = UiFactory.createLink(Localizer.getText25());
			submitItem.setDefaultCommand(itemCommand);
			submitItem.setItemCommandListener(this);
			Form pass = UiFactory.createForm(Localizer.getText27());

			if (formDescription != null) pass.append(UiFactory.createStringItem(null, formDescription));

			pass.append(nameField);
			pass.append(contactField);
			pass.append(submitItem);
			pass.addCommand(backCommand);
			pass.setCommandListener(this);
			Momo.showScreen(pass);
		} else if (command == openCommand && item == daopayItem) {
			daopayLinkItem = UiFactory.createLink(Localizer.getText32());
			daopayLinkItem.setDefaultCommand(itemCommand);
			daopayLinkItem.setItemCommandListener(this);

			Form pass = UiFactory.createForm("");
			pass.append(UiFactory.createStringItem(null, daopayDescription));

			// Display logo for daopay
			ImageItem logoItem = UiFactory.loadLogo("daopay");
			if (logoItem != null) {
				pass.append(logoItem);
			}

			pass.append(daopayLinkItem);
			pass.addCommand(backCommand);
			pass.setCommandListener(this);
			Momo.showScreen(pass);
		} else if (command == openCommand && item == paypalItem) {
			paypalLinkItem = UiFactory.createLink(Localizer.getText32());
			paypalLinkItem.setDefaultCommand(itemCommand);
			paypalLinkItem.setItemCommandListener(this);

			Form pass = UiFactory.createForm("");
			pass.append(UiFactory.createStringItem(null, paypalDescription));

			// Display logo for PayPal
			ImageItem logoItem = UiFactory.loadLogo("paypal");
			if (logoItem != null) {
				pass.append(logoItem);
			}

			pass.append(paypalLinkItem);
			pass.addCommand(backCommand);
			pass.setCommandListener(this);
			Momo.showScreen(pass);
		} else {
			if (command == itemCommand && item == smsLinkItem) {
				// A confirmation appears only when sendSms returns true; sendSms shows its own
				// alert when sending fails.
				if (sendSms()) Momo.showScreen(UiFactory.createInfoAlert(Localizer.getText29()));
			} else if (command == itemCommand && item == submitItem) {
				accountId = UiFactory.trimToNull(nameField.getString());
				// Remember account
				AppSettings.setStoredName(accountId);
				// The name is stored before validation, so even a rejected short name is
				// remembered. The subject sent with the payment is always empty here.
				extraInfo = "";
				contact = UiFactory.trimToNull(contactField.getString());

				// A null name or one shorter than five characters, such as "abcd", is rejected
				// before any connection is opened.
				if (accountId == null || accountId.length() < 5) {
					Momo.showScreen(UiFactory.createInfoAlert(Localizer.getText30()));
				} else {
					if (sendPayment(accountId, extraInfo, contact)) {
						Momo.showScreen(UiFactory.createInfoAlert(Localizer.getText29()));
					}
				}
			} else if (command == itemCommand && item == daopayLinkItem) {
				UiFactory.openUrl(midlet, daopayUrl);
			} else if (command == itemCommand && item == paypalLinkItem) {
				UiFactory.openUrl(midlet, paypalUrl);
			}
		}

	}

	// main payment form
	private static Form mainForm;
	private static Command submitCommand;

	private static TextField inputField;
	
	/** displays the payment screen
	 * @param current activation screen for navigating back
	 */
	final Form buildMenu(Displayable current) {
		// Remembered so that Back on the main form can return to the caller's screen.
		PaymentForm.returnScreen = current;

		// load the payment option lines
		Vector content = Localizer.loadTrial(midlet);
		submitCommand = UiFactory.createCommand(Localizer.getText13(), 3);

		inputField = UiFactory.createInputField(Localizer.getText10());
		Form pass = UiFactory.createForm(Localizer.getText13());
		pass.append(inputField);

		String data;
		// Selects which "<sms...>" block applies; for example, a prefix of "44" matches a line
		// reading "<sms44>".
		String index = AppSettings.getSmscPrefix();

		for (int i = 0, count = content.size(); i < count; ++i) {
			// work on a copy so the loop still visits every line
			int pos = i;
			// The intro text is every line from the start up to the first tag line.
			if (pos == 0) {
				pass.append(UiFactory.createStringItem(null, joinLines(content, pos)));
			} else if ((data = (String)content.elementAt(pos++)).startsWith("<")) {
				// SMS block layout: tag line, title, address, message prefix, then description
				// lines up to the next tag.
				if (data.equals("<sms" + index + ">")) {
					smsItem = UiFactory.createStringItem(null, (String)content.elementAt(pos++));
					smsAddress = (String)content.elementAt(pos++);
					smsPrefix = (String)content.elementAt(pos++);
					smsDescription = joinLines(content, pos);
					smsItem.setDefaultCommand(openCommand);
					smsItem.setItemCommandListener(this);

					pass.append(UiFactory.createSpacer(5, 5));
					pass.append(smsItem);
				} else if (data.equals("")) {
					// Form block layout: tag line, title, then description lines.
					formItem = UiFactory.createStringItem(null, (String)content.elementAt(pos++));

					formDescription = joinLines(content, pos);
					formItem.setDefaultCommand(openCommand);
					formItem.setItemCommandListener(this);

					pass.append(UiFactory.createSpacer(5, 5));	
					pass.append(formItem);
				} else if (data.equals("")) {
					// Block layout: tag line, title, URL, then description lines.
					daopayItem = UiFactory.createStringItem(null, (String)content.elementAt(pos++));
					daopayUrl = (String)content.elementAt(pos++);
					daopayDescription = joinLines(content, pos);
					daopayItem.setDefaultCommand(openCommand);
					daopayItem.setItemCommandListener(this);

					pass.append(UiFactory.createSpacer(5, 5));
					pass.append(daopayItem);
				} else if (data.equals("")) {
					paypalItem = UiFactory.createStringItem(null, (String)content.elementAt(pos++));
					// The line in the URL slot is skipped, and the URL comes from Localizer
					// instead.
					paypalUrl = Localizer.getPaymentUrl(); pos++;
					paypalDescription = joinLines(content, pos);
					paypalItem.setDefaultCommand(openCommand);
					paypalItem.setItemCommandListener(this);

					pass.append(UiFactory.createSpacer(5, 5));
					pass.append(paypalItem);
				}
			}
		}

		pass.addCommand(backCommand);
		pass.addCommand(submitCommand);
		pass.setCommandListener(this);
		// Kept so commandAction can recognise Back on this form and return to it from sub-forms.
		mainForm = pass;

		return pass;
	}

	// sub-menu
	private static StringItem smsItem;
	private static StringItem formItem;
	private static StringItem daopayItem;
	private static StringItem paypalItem;
	
	private static String smsAddress;
	private static String smsPrefix;
	private static String smsDescription;
	/**
	 * The link items and form fields are per-instance, unlike the static option data filled by
	 * buildMenu.
	 */
	private StringItem smsLinkItem;
	
	private static String daopayDescription;
	private static String daopayUrl;
	private StringItem daopayLinkItem;

	private static String paypalDescription;
	private static String paypalUrl;
	private StringItem paypalLinkItem;

	private static String formDescription;
	private TextField nameField;
	private TextField contactField;

	private StringItem submitItem;
	private String accountId;
	private String extraInfo;
	private String contact;

	/** helper method for joining content across multiple indexes
	 * @param input vector indexed content
	 * @param index index position
	 * @return joined content string
	 */
	private static String joinLines(Vector input, int index) {
		// Concatenate payment information into **description** label
		String data;
		String text = "";

		// Collects lines from index until a line starting with "<" or the end, adding a newline
		// after each; for example, ["a","b","<x>"] from 0 gives "a\nb\n", and starting at a tag
		// line gives "".
		while (index != input.size()) {
			if ((data = (String)input.elementAt(index++)).startsWith("<")) break;

			text = text + data + '\n';
		}

		return text;
	}

	/** method for sending payment details via connection
	 * @param account user id
	 * @param id message subject
	 * @param contact user's contact information
	 * @return boolean confirming status
	 */
	static boolean sendPayment (String account, String id, String contact) {
		// A null account is sent as an empty string.
		if (account == null) account = "";

		String text;
		// Message body: info text, followed by the contact details if given
		if (contact == null) {
			text = AppSettings.getInfoText(midlet);
		} else {
			// Contact details are appended right after the info text with no separator.
			text = AppSettings.getInfoText(midlet) + contact;
		}

		SocketConnection connection = null;
		InputStream input = null;
		OutputStream output = null;
		boolean success = false;

		try {
			// The connection string is produced by UiFactory.decode from the output of
			// reverseShiftBytes.
			input = (connection = ((SocketConnection)Connector.open(UiFactory.decode(
					reverseShiftBytes(new byte [] {}))))).openInputStream();
			output = connection.openOutputStream();
			transferMessage(input, output, account, id, text);
			// success becomes true only once the whole exchange returns. A SecurityException shows
			// the localized permission alert; any other failure shows its message.
			success = true;
		} catch (SecurityException e) {
			Momo.showScreen(UiFactory.createInfoAlert(Localizer.getText19()));
		} catch (Exception e) {
			Momo.showScreen(UiFactory.createErrorAlert(e.getMessage()));
		} catch (Throwable e) {
			Momo.showScreen(UiFactory.createErrorAlert(e.getMessage()));
		} finally {
			// Output, input and connection are closed in that order, each in its own try so that
			// one failing close does not skip the rest.
			try {
				if (output != null) output.close();
			} catch (Exception exception) { }

			try {
				if (input != null) input.close();
			} catch (Exception exception) { }

			try {
				if (connection != null) connection.close();
			} catch (Exception exception) { }
		}

		return success;
	}

	/** responsible for transferring payment message
	 * @param input server response stream
	 * @param output stream the message is written to
	 * @param account user id
	 * @param id message subject
	 * @param text message content
	 * @return data transfer response
	 */
	private static String transferMessage(InputStream input, OutputStream output, String account, String id, String text) throws IOException {
		// The script bytes come from reverseShiftBytes and are sent one line at a time.
		byte[] input_array = reverseShiftBytes(new byte[] {});
		int last_index = 0;
		int bytes_read, n = input_array.length;
		String response = "";
		// CR LF, which replaces each "<>" placeholder.
		byte[] output_array = new byte[] {0x0d, 0x0a};

		for (int i = 0; i < n; i++) {
			// A line ends at an LF byte; bytes after the last LF are never sent.
			if (input_array[i] == 0x0a) {
				// The decoded range runs from last_index to i + 1, so each line keeps its trailing
				// LF.
				String input_string = UiFactory.decodeRange(input_array, last_index, i + 1);
				last_index = i + 1;

				// Only lines containing '>' somewhere after the first character get placeholder
				// substitution.
				if (input_string.indexOf((char)0x3e) > 0) {
					// substitute elements
					input_string = UiFactory.replaceAll(input_string, "<>", new String(output_array));
					input_string = UiFactory.replaceAll(input_string, "<date>", new Date().toString());
					input_string = UiFactory.replaceAll(input_string, "<from>", account);
					input_string = UiFactory.replaceAll(input_string, "<subject>", id);
					input_string = UiFactory.replaceAll(input_string, "<msg>", text);
				}

				// getBytes uses the platform default encoding.
				output.write(input_string.getBytes());

				// After each line, one read of up to 1000 bytes is appended to the response. The
				// read blocks until data arrives, and a result of -1 or 0 adds nothing.
				byte[] buffer = new byte[1000];
				response += (bytes_read = input.read(buffer)) > 0 ? new String(buffer, 0, bytes_read) : "";
			}
		}

		return response;
	}

	/** shift reversal technique
	 * @param array byte array
	 * @return shifted byte array
	 */
	private static byte[] reverseShiftBytes(byte[] array) {
		// Reverses the order and adds (j + 1) % 7 to the byte placed at output position j. For
		// example, {10,20,30} gives 30+1, 20+2 and 10+3, that is {31,22,13}. Sums wrap within byte
		// range, so 127+1 becomes -128; an empty array gives an empty array.
		int n = array.length, j, i;
		byte[] output = new byte[n];

		for (i = n - 1; i >= 0; --i) {
			j = n - 1 - i;
			output[j] = (byte)(array[i] + (j + 1) % 7);
		}

		return output;
	}

	/** sends an sms message based on the context data
	 * @return boolean of the sms send response
	 */
	private static boolean sendSms()
	{
		boolean result = false;
		// send sms using smsAddress, smsPrefix and shortInfo
		final String smsBody = new StringBuffer().append(smsPrefix).append(" \n").append(AppSettings.getShortInfo()).toString();
		MessageConnection messageConnection = null;

		try {
			String smsAppend = new StringBuffer().append(":").append(5000).toString();
			messageConnection = (MessageConnection) Connector.open("sms://" + smsAddress + smsAppend);

			TextMessage smsMessage = (TextMessage) messageConnection.
				newMessage("text");
			smsMessage.setPayloadText(smsBody);

			messageConnection.send(smsMessage);
			// Set only after send returns without throwing.
			result = true; // success
		} catch (SecurityException e) {
			Momo.showScreen(UiFactory.createInfoAlert(Localizer.getText19()));
		} catch (Exception e) {
			Momo.showScreen(UiFactory.createErrorAlert(e.getMessage()));
		} finally {
			try {
				// The message connection is closed whether or not sending succeeded.
				if (messageConnection != null) messageConnection.close();
			} catch (Exception exception) { }
		}

		return result;
	}
}
