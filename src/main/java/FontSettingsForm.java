/*
 * Lets the user choose a font's face, size and style on a form and keeps the resulting Font.
 * getForm builds the form once, seeding its three choice groups from the held font. Later calls
 * only re-select those groups from the held font, so a font set through setFont shows on the next
 * display. commandAction turns the selections back into a Font on the apply command, then returns
 * to the screen passed to the last getForm call. getForm must run before any command arrives,
 * because it creates the controls and registers this object as the listener.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

final class FontSettingsForm implements CommandListener
{

    /**
     * The font being edited; commandAction replaces it only on apply, and only when the selection
     * differs from it.
     */
    private Font font;

    /**
     * Screen that both commands return to; every getForm call overwrites it.
     */
    private Displayable parentScreen;
    private Form form;
    private ChoiceGroup faceChoice;
    private ChoiceGroup sizeChoice;
    private ChoiceGroup styleChoice;
    private Command backCommand;
    private Command applyCommand;

    /**
     * A position in this array is the same position in sizeChoice, so the order must match the
     * three size labels built in getForm. The MIDP size constants (8, 0, 16) all fit in a byte.
     */
    private static byte[] getSizeValues()
    {
        return new byte[] {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};
    }

    /**
     * Same index mapping as getSizeValues, here for faceChoice. The MIDP face constants (0, 32,
     * 64) fit in a byte, so the byte casts in getForm keep them intact.
     */
    private static byte[] getFaceValues()
    {
        return new byte[]
        {
            Font.FACE_SYSTEM, Font.FACE_MONOSPACE, Font.FACE_PROPORTIONAL
        };
    }

    final void setFont(Font paramFont)
    {
        this.font = paramFont;
    }

    final Font getFont()
    {
        return font;
    }
    public final void commandAction(Command command, Displayable displayable)
    {
        // FontSettingsForm: commands are added in getForm call.
        if(command == applyCommand)
        {
            byte faceValue = FontSettingsForm.getFaceValues()[faceChoice.getSelectedIndex()];
            byte sizeValue = FontSettingsForm.getSizeValues()[sizeChoice.getSelectedIndex()];
            // Style indexes 0 to 2 follow the append order in getForm. The MIDP style flags are
            // distinct bits (1, 2, 4), so adding them equals OR-ing them: bold plus underlined
            // gives 1 + 4 = 5.
            int bold = styleChoice.isSelected(0) ? Font.STYLE_BOLD : 0;
            int italic = styleChoice.isSelected(1) ? Font.STYLE_ITALIC : 0;
            int underline = styleChoice.isSelected(2) ? Font.STYLE_UNDERLINED : 0;
            int style = bold + italic + underline;
            // A new Font is requested only when face, size or style changed; otherwise the held
            // font object is kept as it is.
            if (font.getFace() != faceValue || font.getSize() != sizeValue || font.getStyle() != style)
            {
                Font newFont = Font.getFont(faceValue, style, sizeValue);

                // If the platform returns no font, the previous font stays.
                if(newFont != null)
                {
                    font = newFont;
                }
            }
        }
        // The back command also reaches this line and leaves the font untouched; the controls keep
        // their edits until the next getForm re-selects them.
        Momo.showScreen(parentScreen);
    }

    FontSettingsForm(Font paramFont)
    {
        this.font = paramFont;

    }

    final Form getForm(Displayable parent)
    {
        parentScreen = parent;

        // The first call builds the form and its commands; later calls reuse them.
        if(form == null)
        {
            // FontSettingsForm: Font items.
            faceChoice = UiFactory.createChoiceGroup(
                    Localizer.getText108(),
                    new String[]
                    {
                        Localizer.getText88(), Localizer.getText109(), Localizer.getText110()
                    },
                    FontSettingsForm.getFaceValues(),
                    (byte)font.getFace());

            sizeChoice = UiFactory.createChoiceGroup(
                    Localizer.getText104(),
                    new String[]
                    {
                        Localizer.getText105(), Localizer.getText106(), Localizer.getText107()
                    },
                    FontSettingsForm.getSizeValues(),
                    (byte)font.getSize());


            styleChoice = UiFactory.createMultipleChoiceGroup(Localizer.getText111());

            styleChoice.append(Localizer.getText112(), null);
            styleChoice.append(Localizer.getText113(), null);
            styleChoice.append(Localizer.getText114(), null);

            if(font.isBold())
            {
                styleChoice.setSelectedIndex(0, true);
            }
            if(font.isItalic())
            {
                styleChoice.setSelectedIndex(1, true);
            }
            if(font.isUnderlined())
            {
                styleChoice.setSelectedIndex(2, true);
            }

            // Show each style option in its own style.
            Font smallFont = styleChoice.getFont(0);

            // Face and size come from the first option's current font, so the three options differ
            // only in style, each drawn in the style it names.
            styleChoice.setFont(0, Font.getFont(smallFont.getFace(), Font.STYLE_BOLD, smallFont.getSize()));
            styleChoice.setFont(1, Font.getFont(smallFont.getFace(), Font.STYLE_ITALIC, smallFont.getSize()));
            styleChoice.setFont(2, Font.getFont(smallFont.getFace(), Font.STYLE_UNDERLINED, smallFont.getSize()));

            // FontSettingsForm commands.
            backCommand = UiFactory.createBackCommand(1);
            applyCommand = UiFactory.createOkCommand(2);

            // Items appear size first, then face, then style, although they are created in another
            // order.
            Form res = UiFactory.createForm(
                    Localizer.getText61(),
                    new Item[]
                    {
                        sizeChoice, faceChoice, styleChoice
                    });
            res.addCommand(backCommand);
            res.addCommand(applyCommand);
            res.setCommandListener(this);
            form = res;
        }
        else
        {
            // Re-syncs the existing controls with the held font, which drops any edits left from a
            // visit that ended with back.
            UiFactory.selectValue(faceChoice, FontSettingsForm.getFaceValues(), (byte)font.getFace());
            UiFactory.selectValue(sizeChoice, FontSettingsForm.getSizeValues(), (byte)font.getSize());
            UiFactory.setSelected(styleChoice, 0, font.isBold());
            UiFactory.setSelected(styleChoice, 1, font.isItalic());
            UiFactory.setSelected(styleChoice, 2, font.isUnderlined());
        }

        return form;
    }
}
