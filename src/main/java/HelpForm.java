/*
 * Settings form for list icon size, list text wrapping and list font, plus static helpers that
 * apply the saved wrapping and font to List screens. The constructor reads the current settings
 * into fields, and getForm builds the form once, later resetting its choices to those fields.
 * Saving writes the chosen values to AppSettings and clears the main list; both Save and Back then
 * return to the given screen or the main list. The font helpers treat any font lookup failure as
 * "no difference", so they never fail on devices without per-item fonts.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

final class HelpForm implements CommandListener, ItemCommandListener {

    private MainController owner;

    /**
     * Last saved values; they change only on Save, so reopening the form discards unsaved
     * selections.
     */
    private byte iconSize;
    private byte fitPolicy;
    private Font listFont;

    private Command backCommand;
    private Command saveCommand;
    private Command fontCommand;

    private Displayable returnScreen;

    private Form form;
    private ChoiceGroup iconSizeChoice;
    private ChoiceGroup fitPolicyChoice;
    private StringItem fontItem;
    private FontSettingsForm fontPicker;


    /**
     * Values match the MIDP Choice constants TEXT_WRAP_DEFAULT, TEXT_WRAP_ON and TEXT_WRAP_OFF, in
     * the same order as the names built in getForm.
     */
    private static byte[] fitPolicyOptions() {
        return new byte[]{
                (byte) 0,
                (byte) 1,
                (byte) 2
        };
    }


    public final void commandAction(Command cmd, Displayable d) {
        try {
            if (cmd == saveCommand) {
                // Selected indices map to stored values through parallel arrays, for example index
                // 1 in the size choice stores code 1, the maximum size.
                iconSize = EntryIcon.iconSizes()[iconSizeChoice.getSelectedIndex()];
                fitPolicy = fitPolicyOptions()[fitPolicyChoice.getSelectedIndex()];
                listFont = fontPicker.getFont();
                AppSettings.setIconSize(iconSize);
                AppSettings.setFitPolicy(fitPolicy);
                AppSettings.setListFont(listFont);
                AppSettings.saveFont();
                if (owner != null) {
                    MainController.clearMainList();
                }
            }
            // Both Save and Back end here; with no return screen the owner's main list is shown.
            if (returnScreen == null) {
                owner.showMainList();
                return;
            }
            Momo.showScreen(returnScreen);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void commandAction(Command cmd, Item item) {
        if (cmd != fontCommand) {
            return;
        }
        Momo.showScreen(fontPicker.getForm(form));
    }

    HelpForm(MainController owner1) {
        owner = owner1;
        iconSize = AppSettings.getIconSize();
        fitPolicy = AppSettings.getFitPolicy();
        listFont = AppSettings.getListFont();
        fontPicker = new FontSettingsForm(listFont);
    }

    final Form getForm(Displayable returnTo) {
        returnScreen = returnTo;
        if (form == null) {
            HelpForm self = this;
            backCommand = UiFactory.createBackCommand(1);
            saveCommand = UiFactory.createSaveCommand(2);
            fontCommand = UiFactory.createOpenCommand(3);
            iconSizeChoice = UiFactory.createChoiceGroup(Localizer.getText103(), EntryIcon.sizeLabels(), EntryIcon.iconSizes(), iconSize);
            String[] fitPolicyNames = new String[]{Localizer.getText90(), Localizer.getText68(), Localizer.getText69()};
            fitPolicyChoice = UiFactory.createChoiceGroup(Localizer.getText102(), fitPolicyNames, HelpForm.fitPolicyOptions(), fitPolicy);
            fontItem = UiFactory.createLink(Localizer.getText61(), fontCommand, self);
            Item[] items = new Item[]{iconSizeChoice, fitPolicyChoice, fontItem};
            Form frm = UiFactory.createForm(Localizer.getText58(), items);
            frm.addCommand(backCommand);
            frm.addCommand(saveCommand);
            frm.setCommandListener(self);
            form = frm;
        } else {
            UiFactory.selectValue(iconSizeChoice, EntryIcon.iconSizes(), iconSize);
            UiFactory.selectValue(fitPolicyChoice, HelpForm.fitPolicyOptions(), fitPolicy);
            fontPicker.setFont(listFont);
        }
        return form;
    }

    static void applyFitPolicy(List list) {
        // The first item's font stands in for the whole list: all items are reset only when it
        // differs from the saved font.
        list.setFitPolicy(AppSettings.getFitPolicy());
        normalizeFonts(list);
    }

    private static void normalizeFonts(List list) {
        int size = list.size();
        if (size == 0) {
            return;
        }
        Font font = AppSettings.getListFont();
        Font itemFont = getItemFont(list, 0);
        if (!fontsDiffer(itemFont, font)) {
            return;
        }
        for (int i = 0; i < size; i++) {
            setItemFont(list, i, font);
        }
    }

    /**
     * A null font or a failing getter counts as "not different", so no font change is attempted.
     */
    private static boolean fontsDiffer(Font font, Font compare) {
        if (font == null || compare == null) {
            return false;
        }
        try {
            return (font.getFace() == compare.getFace() && font.getSize() == compare.getSize() && font.getStyle() == compare.getStyle()) ? false : true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the neighbouring item's font onto the item at index, using item 1 as the neighbour
     * when index is 0, then gives the last item that font too. Example: with 5 items and index 0,
     * item 1's font is applied to items 0 and 4.
     */
    static void adjustItemFont(List list, int index) {
        int last = list.size() - 1;
        if (last < 0) {
            return;
        }
        // A single item has no neighbour, so it is compared with the saved font instead.
        if (last == 0) {
            normalizeFonts(list);
            return;
        }
        int neighbor = index == 0 ? 1 : index - 1;
        Font previous = getItemFont(list, neighbor);
        Font self = getItemFont(list, index);
        if (fontsDiffer(previous, self)) {
            setItemFont(list, index, previous);
        }
        if (index == last) {
            return;
        }
        if (!fontsDiffer(previous, getItemFont(list, last))) {
            return;
        }
        try {
            list.setFont(last, previous);
        } catch (Exception e) {
        }
    }

    private static Font getItemFont(List list, int index) {
        try {
            return list.getFont(index);
        } catch (Exception e) {
            return null;
        }
    }

    private static void setItemFont(List list, int index, Font font) {
        try {
            list.setFont(index, font);
        } catch (Exception e) {
        }
    }

    /**
     * Probes a throwaway List: it sets the item font with size toggled between SIZE_SMALL (8) and
     * SIZE_MEDIUM (0) and style between STYLE_UNDERLINED (4) and STYLE_PLAIN (0), then reports
     * true only if the size reads back as set. Any exception means false.
     */
    static boolean canChangeItemFont() {
        try {
            List list = new List(".", List.IMPLICIT);
            list.append(".", null);
            Font font = list.getFont(0);
            int size = font.getSize();
            int style = font.getStyle();
            int size2 = size == 8 ? 0 : 8;
            int style2 = style == 4 ? 0 : 4;
            Font newFont = Font.getFont(font.getFace(), style2, size2);
            list.setFont(0, newFont);
            int afterSize = list.getFont(0).getSize();
            int afterStyle = list.getFont(0).getStyle();
            if (size2 != afterSize) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
