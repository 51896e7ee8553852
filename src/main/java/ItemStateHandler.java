import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/** ItemStateListener. */
final class ItemStateHandler implements ItemStateListener {

    /** ItemStateHandler (constructor).
     *  @param _modules Entry instance */
    ItemStateHandler(final Entry _modules) {
    }

    /** Method called if an item's internal state was changed.
     *  @param item item changed */
    public final void itemStateChanged(final Item item) {
        // Null means the changed item is not a selector of the current module, so the cast below
        // is never reached for other items.
        EntryBrowser selector = Entry.getSelector(Entry.getCurrent(), item);

        if (selector == null) {
            return;
        }

        // Only choice index 1 applies the reference for the selector's kind; other indexes change
        // nothing.
        if (((ChoiceGroup) item).getSelectedIndex() == 1) {
            ContactRecord ref = Entry.getCurrent().getRef(selector.getKind());

            Entry.applySelection(Entry.getCurrent(), selector, ref);
        }
    } // itemStateChanged

} // ItemStateHandler
