/*
 * Exercises the name lists held in record stores for account, category and who, both in the Tools
 * editors and in the entry form. tools opens an editor list from the Tools menu, and chosen reads
 * the current pick of a choice group on a form. The tests check the sorted row texts, the alerts
 * for empty and duplicate names, deletion after a question, and the refusal to delete an entry
 * that an expense uses.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * The account, category, who and place lists (Tools → Edit ..., and the entry form's pick list).
 */
public class ContactListTest extends ScreenSteps {

    /**
     * The first home call opens Tools and the second picks label inside it; the screen it returns
     * is cast to List.
     */
    static List tools(String label) {
        home("Tools");
        return (List) home(label);
    }

    static String chosen(Form form, String label) {
        ChoiceGroup group = (ChoiceGroup) item(form, label);
        // A group with no selection gives index -1, and getString then throws.
        return group.getString(group.getSelectedIndex());
    }

    @Test
    public void accountsAreAddedEditedRemovedAndPickedForAnExpense() throws Exception {
        start();
        List accounts = tools("Edit Account");
        assertEquals("(+) bank|(+) card|(+) cash|(+) others|(+) savings", rows(accounts));
        Form form = (Form) press("New");
        assertEquals("Account (New)", form.getTitle());
        press("Save");
        assertEquals("Enter a name.", alertText());
        press("OK");
        type(form, "Name", "CASH");
        press("Save");
        // The duplicate check ignores case: CASH is refused because cash exists.
        assertEquals("Name exists already.", alertText());
        press("OK");
        type(form, "Name", "purse");
        assertEquals(accounts, press("Save"));

        assertEquals("Account (Edit)", open(0).getTitle());
        type(form, "Detail", "gold");
        press("Save");
        // The detail is appended after a dot, as in bank.gold, and the new name purse takes its
        // sorted place.
        assertEquals("(+) bank.gold|(+) card|(+) cash|(+) others|(+) purse|(+) savings", rows(accounts));
        accounts.setSelectedIndex(1, true);
        press("Delete");
        assertEquals("card", alertText());
        press("Yes");
        assertEquals("(+) bank.gold|(+) cash|(+) others|(+) purse|(+) savings", rows(accounts));
        // Adding purse and deleting card leaves five rows, and the store's record count matches.
        assertEquals(5, store("dbAccount").getNumRecords());
        assertEquals("Tools", press("OK").getTitle());

        press("Back");
        Form entry = (Form) home("New");
        List pick = (List) select(item(entry, "Account"));
        assertEquals("Account", pick.getTitle());
        type(entry, "Amount", "7");
        // Index 3 of the pick list is purse here. After OK the entry form comes back with purse
        // chosen.
        pick.setSelectedIndex(3, true);
        assertEquals(entry, press("OK"));
        assertEquals("purse", chosen(entry, "Account"));
        press("OK");
        // One more than the eight sample expenses. This saved expense uses purse, so the delete
        // below is refused.
        assertEquals(9, store("dbMain").getNumRecords());
        tools("Edit Account").setSelectedIndex(3, true);
        press("Delete");
        assertEquals("In use, not removed.", alertText());
    }

    @Test
    public void removingAsksFirstAndIsRefusedWhileAnExpenseUsesTheEntry() throws Exception {
        start();
        List categories = tools("Edit Category");
        assertEquals("(+) car", categories.getString(1));
        categories.setSelectedIndex(1, true);
        press("Delete");
        assertEquals("In use, not removed.", alertText());
        assertEquals(categories, press("OK"));
        // Index 11 is house, which no expense uses, so Delete only asks. No leaves all 17 rows.
        categories.setSelectedIndex(11, true);
        press("Delete");
        assertEquals("house", alertText());
        assertEquals(categories, press("No"));
        assertEquals(17, categories.size());
        press("Delete");
        press("Yes");
        // Once house is removed, the next row, others, moves up to index 11.
        assertEquals("(+) others", categories.getString(11));
        assertEquals(16, store("dbCategory").getNumRecords());
    }

    @Test
    public void entriesSortByNameIgnoringCase() throws Exception {
        start();
        List who = tools("Edit Who");
        assertEquals("(+) family|(+) friends|(+) me|(+) others", rows(who));
        Form form = (Form) press("New");
        type(form, "Name", "Zoe");
        press("Save");
        open(0);
        type(form, "Name", "uncle");
        press("Save");
        // Zoe was added, then the first row, family, was renamed uncle. Sorting ignores case, so
        // uncle comes before Zoe.
        assertEquals("(+) friends|(+) me|(+) others|(+) uncle|(+) Zoe", rows(who));
        press("OK");
        press("Back");
        ChoiceGroup choice = (ChoiceGroup) item((Form) home("New"), "Who");
        // The entry form's Who group follows the edited list, with Zoe last.
        assertEquals("Zoe", choice.getString(choice.size() - 1));
    }
}
