import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * Tools → Language: the choice is stored in dbParam record 1; a language without its own
 * resources shows the English texts and keeps the stores' default names.
 */
public class LanguageTest extends MomoHarness {

    static String language() throws Exception {
        return new String(TrialTest.store("dbParam").getRecord(1));
    }

    /** Picks a language in Tools → Language and returns the screen shown next. */
    static Form pick(String label) {
        home("Tools");
        Form languages = (Form) home("Language");
        assertEquals(6, languages.size());
        return (Form) home(label);
    }

    /** Returns the rows of Tools → Edit Category. */
    static String categories() {
        home("Tools");
        List list = (List) home("Edit Category");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.getString(i)).append(',');
        }
        press("OK");
        press("Back");
        return sb.toString();
    }

    @Test
    public void languageFallsBackToEnglishAndIsStored() throws Exception {
        start();
        String names = categories();
        assertTrue(names.contains("food,"));
        Form home = pick("Polski");
        assertEquals("Momo Trial", home.getTitle());
        assertEquals("pl", language());
        assertEquals(names, categories());
        resume();
        assertEquals("Momo Trial", current().getTitle());
        assertEquals(names, categories());
        pick("English");
        assertEquals("en", language());
        assertEquals(names, categories());
    }
}
