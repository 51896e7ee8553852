import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Momo in MicroEmulator without a window, as the host does, and drives its screens the way
 * key presses do: it reads the current screen and fires the commands the code registered.
 */
public abstract class MomoHarness {

    /** Starts the MIDlet with new in-memory record stores and waits for its first real screen. */
    static void start() {
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", "Momo"});
        waitUntilNot("SplashScreen");
    }

    /** Pauses the MIDlet and starts it again, as the host does on resume; the stores stay. */
    static void resume() {
        try {
            MIDletBridge.getMIDletAccess(midlet()).pauseApp();
            MIDletBridge.getMIDletAccess(midlet()).startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        waitUntilNot("SplashScreen");
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Displayable current() {
        return Display.getDisplay(midlet()).getCurrent();
    }

    /** Waits until the current screen's class is not the given simple name. */
    static Displayable waitUntilNot(String className) {
        for (int i = 0; i < 100; i++) {
            Displayable d = current();
            if (d != null && !d.getClass().getName().equals(className)) {
                return d;
            }
            sleep(50);
        }
        throw new AssertionError("still on " + className);
    }

    /**
     * Waits until the phone's event thread has run what is queued, and what that queues in turn:
     * Display.setCurrent only queues the new screen.
     */
    static void settle() {
        for (int round = 0; round < 2; round++) {
            final boolean[] done = new boolean[1];
            Display.getDisplay(midlet()).callSerially(new Runnable() {
                public void run() {
                    done[0] = true;
                }
            });
            for (int i = 0; i < 200 && !done[0]; i++) {
                sleep(5);
            }
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object target, Class type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object target, Class type, String name) {
        try {
            Method m = type.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Loads an application class from the MIDlet's own class loader. */
    static Class app(String name) {
        try {
            return Class.forName(name, true, midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static Vector commands(Displayable d) {
        return (Vector) call(d, Displayable.class, "getCommands");
    }

    static Command command(Displayable d, String label) {
        if (label.equals("SELECT") && d instanceof List) {
            return List.SELECT_COMMAND;
        }
        Vector v = commands(d);
        for (int i = 0; i < v.size(); i++) {
            Command c = (Command) v.elementAt(i);
            if (label.equals(c.getLabel())) {
                return c;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle() + " " + labels(v));
    }

    private static String labels(Vector v) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            sb.append('[').append(((Command) v.elementAt(i)).getLabel()).append(']');
        }
        return sb.toString();
    }

    /** Fires a command of the current screen, as its key would, and returns the next screen. */
    static Displayable press(String label) {
        Displayable d = current();
        Command c = command(d, label);
        CommandListener l = (CommandListener) call(d, Displayable.class, "getCommandListener");
        l.commandAction(c, d);
        settle();
        return current();
    }

    /** Fires the default command of an item, as selecting it does, and returns the next screen. */
    static Displayable select(Item item) {
        return itemCommand(item, (Command) get(item, Item.class, "defaultCommand"));
    }

    /** Fires an item command with the given label. */
    static Displayable itemCommand(Item item, String label) {
        Command c = (Command) get(item, Item.class, "defaultCommand");
        if (c == null || !label.equals(c.getLabel())) {
            Vector v = (Vector) get(item, Item.class, "commands");
            c = null;
            for (int i = 0; i < v.size(); i++) {
                if (label.equals(((Command) v.elementAt(i)).getLabel())) {
                    c = (Command) v.elementAt(i);
                }
            }
        }
        if (c == null) {
            throw new AssertionError("no item command " + label);
        }
        return itemCommand(item, c);
    }

    private static Displayable itemCommand(Item item, Command c) {
        ItemCommandListener l = (ItemCommandListener) get(item, Item.class, "commandListener");
        l.commandAction(c, item);
        settle();
        return current();
    }

    /** Returns the form item with the given label, or for home and tools items their text. */
    static Item item(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            Item it = form.get(i);
            String text = it.getLabel();
            if (text == null && it.getClass().getName().equals("IconTextItem")) {
                text = (String) get(it, it.getClass(), "text");
            }
            if (label.equals(text)) {
                return it;
            }
        }
        throw new AssertionError("no item " + label + " on " + form.getTitle());
    }

    /** Opens an entry of the home menu. */
    static Displayable home(String label) {
        return select(item((Form) current(), label));
    }

    static String alertText() {
        Displayable d = current();
        if (!(d instanceof Alert)) {
            throw new AssertionError("no alert but " + d.getClass().getName() + " " + d.getTitle());
        }
        return ((Alert) d).getString();
    }
}
