/*
 * Drives the Export form end to end in the emulator and checks the CSV files it writes onto the
 * emulated phone's file roots. Before any test runs, user.home is switched to target/phone, so the
 * MIDlet's file connections resolve under ROOT; it is restored after the class. Each test starts
 * from a fresh tree that holds only c/docs and e/. Tests open the form through export(), pick a
 * folder in the browser, set options and press Export. They then read the alert text, the written
 * lines and, in some cases, the dbParam records the export stored.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Export (Tools → Export). MicroEmulator keeps the phone's file roots c/ and e/ in
 * ${user.home}/.microemulator/filesystem; the tests point user.home at target/phone.
 */
public class ExportTest extends ScreenSteps {

    /**
     * The nine column names of the first CSV line; the separator test swaps the commas for the
     * chosen field separator before comparing.
     */
    static final String HEADER = "Created,Modified,Date,Amount,Account,Category,Who,Place,Description";
    /**
     * Resolved once against the working directory; it matches the filesystem folder below the
     * user.home that usePhoneHome sets.
     */
    static final File ROOT = new File("target/phone/.microemulator/filesystem").getAbsoluteFile();
    private static String userHome;

    @BeforeClass
    public static void usePhoneHome() {
        // Kept so restoreHome can put the real value back for later test classes in the same JVM.
        userHome = System.getProperty("user.home");
        // Set before any start() in this class, so the emulator's c/ and e/ land under
        // target/phone.
        System.setProperty("user.home", new File("target/phone").getAbsolutePath());
    }

    @AfterClass
    public static void restoreHome() {
        System.setProperty("user.home", userHome);
    }

    @Before
    public void emptyRoots() {
        // Removes files from earlier tests, such as MomoExport.csv, which would otherwise make an
        // export fail as already existing.
        delete(ROOT);
        // mkdirs also creates c/, so the browser lists exactly c/ and e/ as drives and docs/
        // inside c/.
        new File(ROOT, "c/docs").mkdirs();
        new File(ROOT, "e").mkdirs();
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or a missing path, so the check ends the
        // recursion at leaves and on a first run.
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        // Runs after the children are gone, because File.delete fails on a non-empty directory;
        // its result is ignored.
        file.delete();
    }

    static String[] lines(String path) throws Exception {
        // readAllLines also splits on \r\n, so the CRLF line ends the View check expects do not
        // appear in these strings.
        return (String[]) Files.readAllLines(new File(ROOT, path).toPath()).toArray(new String[0]);
    }

    static Form export() {
        // Export sits under Tools, and home() reads whichever form is current, so Tools must be
        // opened first.
        home("Tools");
        return (Form) home("Export");
    }

    /** Chooses folder c/ in the file browser. */
    static void chooseDriveC(Form form) {
        select(item(form, "Folder"));
        open(0);
        press("OK");
    }

    static String folder(Form form) {
        return ((StringItem) item(form, "Folder")).getText();
    }

    @Test
    public void exportWritesCsvIntoTheFolderChosenInTheBrowser() throws Exception {
        start();
        Form form = export();
        // Three dots mean no folder has been chosen yet.
        assertEquals("...", folder(form));
        assertEquals("MomoExport", ((TextField) item(form, "File name")).getString());
        assertEquals("c/|e/", rows((List) select(item(form, "Folder"))));
        // Row 0 of a folder listing is the "..." entry, so docs/ is row 1.
        assertEquals("...|docs/", rows((List) open(0)));
        assertEquals("c/docs/", open(1).getTitle());
        assertEquals(form, press("OK"));
        assertEquals("c/docs/", folder(form));
        press("Export");
        // The count of 8 data rows plus the header gives the nine lines checked below.
        assertEquals("Exported\n(8) c/docs/MomoExport.csv", alertText());
        String[] lines = lines("c/docs/MomoExport.csv");
        assertEquals(9, lines.length);
        assertEquals(HEADER, lines[0]);
        // dbParam record 12 keeps the last export's folder and name without the .csv ending, in
        // UTF-8.
        assertEquals("c/docs/MomoExport", new String(param(12), "UTF-8"));

        press("OK");
        List docs = (List) select(item(form, "Folder"));
        assertEquals("...|MomoExport.csv", rows(docs));
        // The browser reopens in the chosen folder with the new file highlighted.
        assertEquals(1, docs.getSelectedIndex());
        TextBox view = (TextBox) press("View");
        assertEquals("View: MomoExport.csv", view.getTitle());
        assertTrue(view.getString().startsWith(HEADER + "\r\n"));
        assertEquals(docs, press("Back"));
        assertEquals("c/", open(0).getTitle());
        assertEquals("Drives:", press("Root").getTitle());
        assertEquals(form, press("Back"));

        // The assertion expects the file named params to begin with a Name,Momo line rather than
        // HEADER.
        type(form, "File name", "params");
        press("Export");
        assertTrue(alertText().endsWith(") c/docs/params.csv"));
        assertEquals("Name,Momo", lines("c/docs/params.csv")[0]);
    }

    @Test
    public void csvLinesUseTheChosenSeparatorsAndPeriod() throws Exception {
        start();
        Form form = export();
        chooseDriveC(form);
        select(link(form, "+ Separators"));
        type(form, "Field separator", ";");
        type(form, "Decimal mark", ",");
        choose(form, "Period", 2);
        press("Export");
        assertEquals("Exported\n(8) c/MomoExport.csv", alertText());
        String[] lines = lines("c/MomoExport.csv");
        assertEquals(HEADER.replace(',', ';'), lines[0]);
        // A limit of -1 keeps trailing empty fields, so the empty description still counts as a
        // ninth column.
        String[] row = lines[8].split(";", -1);
        assertEquals(9, row.length);
        assertTrue(row[0], row[0].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("38,67", row[3]);
        assertEquals("food", row[5]);
        assertEquals("", row[8]);
        byte[] separators = param(11);
        // Bytes 17 and 18 of record 11 hold the field separator and then the decimal mark.
        assertEquals(";,", new String(separators, 17, 2));

        press("OK");
        type(form, "Field separator", "/");
        type(form, "File name", "slash");
        press("Export");
        // With / as the separator, the slashes inside the date come out as spaces, so each line
        // still splits into 9 fields.
        String[] slash = lines("c/slash.csv")[1].split("/", -1);
        assertEquals(9, slash.length);
        assertEquals(row[0].replace('/', ' '), slash[0]);
    }

    @Test
    public void exportRefusesWhatItCannotWrite() throws Exception {
        start();
        Form form = export();
        // Pressed before any folder has been chosen.
        press("Export");
        assertEquals("Choose a folder.", alertText());
        assertEquals(form, press("OK"));
        chooseDriveC(form);
        select(link(form, "+ Separators"));
        type(form, "Field separator", "");
        press("Export");
        assertEquals("Nothing selected.", alertText());
        press("OK");
        // A dot clashes with the decimal mark, which this test leaves at its default.
        type(form, "Field separator", ".");
        press("Export");
        assertEquals("Separators must differ.", alertText());
        press("OK");
        type(form, "Field separator", ",");
        press("Export");
        press("OK");
        // The first export wrote MomoExport.csv, so a second export under the same name is
        // refused.
        press("Export");
        assertEquals("Cannot write the file. It may exist already.", alertText());
        press("OK");
        type(form, "File name", "yesterday");
        choose(form, "Period", 3);
        press("Export");
        assertEquals("No data to export.", alertText());
        String[] files = new File(ROOT, "c").list();
        Arrays.sort(files);
        // Refused exports leave no files, so only the first export remains beside docs.
        assertArrayEquals(new String[] {"MomoExport.csv", "docs"}, files);
    }
}
