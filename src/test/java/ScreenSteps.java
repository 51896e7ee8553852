import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Steps shared by the screen tests: links, choices, dates, lists, forms and the stored records.
 */
abstract class ScreenSteps extends MomoHarness {

    /** Returns the hyperlink showing text. */
    static Item link(Form form, String text) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem && text.equals(((StringItem) form.get(i)).getText())) {
                return form.get(i);
            }
        }
        throw new AssertionError("no link " + text);
    }

    /** Item names as shown: labels, the date field's own label, link texts. */
    static String names(Form form) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            Item it = form.get(i);
            String name = it instanceof DateField ? (String) get(it, DateField.class, "label") : it.getLabel();
            sb.append(i > 0 ? "," : "").append(name != null ? name : ((StringItem) it).getText());
        }
        return sb.toString();
    }

    /** Picks the option showing text in the choice group labelled label. */
    static ChoiceGroup choose(Form form, String label, String text) {
        ChoiceGroup g = (ChoiceGroup) item(form, label);
        for (int i = 0; i < g.size(); i++) {
            if (text.equals(g.getString(i))) {
                g.setSelectedIndex(i, true);
                return g;
            }
        }
        throw new AssertionError("no option " + text + " in " + label);
    }

    /** Tells the form's listener that the user changed item, as the phone does. */
    static void changed(Form form, Item item) throws Exception {
        Method m = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
        m.setAccessible(true);
        m.invoke(form, item);
    }

    static Date day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, 12, 0, 0);
        return c.getTime();
    }

    /** Opens a store of the running MIDlet; it is left open, since closing it closes it for the MIDlet. */
    static RecordStore store(String name) throws Exception {
        return RecordStore.openRecordStore(name, false);
    }

    static byte[] param(int id) throws Exception {
        return store("dbParam").getRecord(id);
    }

    static double paramDouble(int id) throws Exception {
        return new DataInputStream(new ByteArrayInputStream(param(id))).readDouble();
    }

    static double total() {
        return ((Double) call(null, app("MainController"), "getTotal")).doubleValue();
    }

    /** The texts the home form's Expenses entry draws: its name and the total below it. */
    static String homeTotal() throws Exception {
        final Vector drawn = new Vector();
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.addElement(s);
            }
            public void setColor(int rgb) {
            }
            public void fillRect(int x, int y, int w, int h) {
            }
            public void setFont(Font f) {
            }
            public void drawImage(Image i, int x, int y, int anchor) {
            }
        };
        paint(item((Form) current(), "Expenses"), g, 200, 40);
        return (String) drawn.elementAt(1);
    }

    /** Paints a custom item on g, as the phone does. */
    static void paint(Item item, Graphics g, int width, int height) throws Exception {
        Method paint = item.getClass().getDeclaredMethod("paint", Graphics.class, int.class, int.class);
        paint.setAccessible(true);
        paint.invoke(item, g, width, height);
    }

    /** The rows of a list from character from on, trimmed and joined by "|"; 5 skips the date. */
    static String rows(List list, int from) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(i > 0 ? "|" : "").append(list.getString(i).substring(from).trim());
        }
        return sb.toString();
    }

    static int marked(List list) {
        int n = 0;
        for (int i = 0; i < list.size(); i++) {
            n += list.isSelected(i) ? 1 : 0;
        }
        return n;
    }


    /** Picks an option as a person does, which also tells the form's listener. */
    static void choose(Form form, String label, int index) {
        ChoiceGroup group = (ChoiceGroup) item(form, label);
        group.setSelectedIndex(index, true);
        group.notifyStateChanged();
    }

    static void type(Form form, String label, String text) {
        ((TextField) item(form, label)).setString(text);
    }

    /** Highlights a row and fires the list's own select command, as the select key does. */
    static Displayable open(int row) {
        List list = (List) current();
        list.setSelectedIndex(row, true);
        Command select = (Command) get(list, List.class, "selCommand");
        ((CommandListener) call(list, Displayable.class, "getCommandListener")).commandAction(select, list);
        settle();
        return current();
    }

    static String rows(List list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : "|").append(list.getString(i));
        }
        return sb.toString();
    }

    /** The labels and texts a person reads on a form, one "|" between items. */
    static String texts(Form form) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            Item it = form.get(i);
            String label = it.getLabel() == null ? "" : it.getLabel();
            String text = it instanceof StringItem ? ((StringItem) it).getText() : "";
            if (label.length() + text.length() > 0) {
                sb.append(sb.length() == 0 ? "" : "|").append(label).append(text);
            }
        }
        return sb.toString();
    }

    /** Returns the form's n-th date field (their labels are not readable in the emulator). */
    static DateField date(Form form, int n) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof DateField && n-- == 0) {
                return (DateField) form.get(i);
            }
        }
        throw new AssertionError("no date field");
    }
}
