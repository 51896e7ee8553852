/*
 * Holds the UI language and its texts. loadStrings fills a fixed table of 211 strings from a
 * per-language resource and makes that language current. The getters return table entries by fixed
 * position. The current language index also picks the payment URL and the language of the help and
 * trial resources read by loadHelp and loadTrial. Resources are opened by name from the class of
 * the Momo object passed in, falling back to the English file. Until a load has filled the table,
 * the text getters return null.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

final class Localizer {

    /** Current language index. */
    private static byte language = 0;

    /** Payment url's. */
    private static String[] paymentUrls = new String[]
    {
        "http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=HOSTED_BUTTON_ID_EN", // en
        "http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=HOSTED_BUTTON_ID_PL", // pl
        "http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=HOSTED_BUTTON_ID_DE", // de
        "http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=HOSTED_BUTTON_ID_ES", // es
        "http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=HOSTED_BUTTON_ID_FR", // fr
        "http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=HOSTED_BUTTON_ID_IT" // it
    };

    /** Loaded strings from the /xx.lang resource. This string array contains all ui texts. */
    private static final String[] texts = new String[211];

    /**
     * Finds language index.
     * @param languageCode Language code such as "en" or "de".
     * @return Returns index of language in languages array, or 0 if not found.
     */
    static byte findLanguageIndex(String languageCode)
    {
        int idx = UiFactory.indexOf(getLanguageCodes(), languageCode);
        // Any negative result from the lookup maps to 0, which is "en".
        if(idx >= 0)
        {
            return (byte)idx;
        }
        return 0;
    }

    /**
     * Reads exactly texts.length (211) UTF strings from the resource for newLang, in index order,
     * and then makes newLang current. newLang must be 0 to 5, or the array lookup throws before
     * the try. Strings past the 211th are ignored.
     */
    static void loadStrings(Momo m, byte newLang)
    {
        // openResource returns null when neither the language file nor the English file exists.
        // The first readUTF below then throws, and the catch handles it.
        InputStream is = openResource(m, "lang", getLanguageCodes()[newLang]);
        try
        {
            DataInputStream din = new DataInputStream(is);
            // Strings are stored as they are read. If reading fails partway, the lower indexes
            // hold the new language and the rest keep their previous values, which are null on a
            // first load. Each entry uses the DataInput modified UTF-8 form: a two-byte length
            // followed by the bytes.
            for(int i = 0; i < texts.length; i++)
            {
                texts[i] = din.readUTF();
            }
            din.close();
        }
        catch(Exception e)
        {
            // Errors are printed and swallowed, so the caller gets no sign that loading failed.
            e.printStackTrace();
        }
        // Runs even after a read failure, so the current language switches whatever the table now
        // holds.
        Localizer.language = newLang;
    }

    /**
     * Returns current language.
     */
    static byte getLanguage()
    {
        return language;
    }

    /**
     * Returns language code, like "en" or "de".
     * @return Returns language code, like "en" or "de".
     */
    static String getLanguageCode()
    {
        // language is assigned only in loadStrings, after getLanguageCodes()[newLang] has
        // succeeded, so it stays within 0 to 5 and this lookup cannot go out of range.
        return getLanguageCodes()[language];
    }

    /**
     * Returns payment url for this language.
     * @return Returns payment url for this language.
     */
    static String getPaymentUrl()
    {
        // paymentUrls lists six entries in the same order as the language codes, so index 1 pairs
        // "pl" with the second URL.
        return paymentUrls[language];
    }

    /**
     * Returns language code, like "en" or "de", for each defined language.
     * @return Returns language code, like "en" or "de".
     */
    private static String[] getLanguageCodes()
    {
        // Returns a new array on each call. Positions here define the language indexes shared with
        // paymentUrls, getLanguageNames and getLanguageLabels; for example, index 2 is "de",
        // "german" and "Deutsch".
        return new String[]
                {
                    "en", "pl", "de", "es", "fr", "it"
                };
    }

    /**
     * Returns language name, like "english" or "german", for each defined language.
     * @return Returns language name, like "english" or "german".
     */
    static String[] getLanguageNames()
    {
        // Same positions as getLanguageCodes; each call returns a fresh array.
        return new String[]
                {
                    "english", "polish", "german", "spanish", "french", "italian"
                };
    }

    /**
     * Returns language label, like "English" or "Deutsch", for each defined language.
     * @return Returns language label, like "English" or "Deutsch".
     */
    static String[] getLanguageLabels()
    {
        return new String[]
                {
                    "English", "Polski", "Deutsch", "Español", "Français", "Italiano"
                };
    }

    /**
     * Opens input stream for given language.
     * @param momo Momo instance to use getClass on.
     * @param extension Resource extension, for example "lang", "help" or "trial".
     * @param languageCode Two letter language code identifying stream to open.
     */
    private static InputStream openResource(Momo momo, String extension, String languageCode)
    {
        // Example: code "de" with extension "help" gives "/de.help". The leading slash resolves
        // the name from the class path root rather than from the class's package.
        InputStream is = momo.getClass().getResourceAsStream("/" + languageCode + "." + extension);
        // A null here means the resource for that language is absent. If "/en." plus the extension
        // is missing too, this method returns null.
        if (is == null)
        {
            // fall back to english language
            is = momo.getClass().getResourceAsStream("/en." + extension);
        }
        return is;
    }

    /**
     * Loads help lines from help resource.
     * @param momo Momo instance passed to getClass().GetResource.
     * @return Returns lines read from help resource.
     */
    static Vector loadHelp(Momo momo)
    {
        InputStream is = openResource(momo, "help", getLanguageCodes()[language]);
        // The help and trial resources share the format that readLines expects. A missing stream,
        // or one with no end marker, makes this return null.
        return readLines(is);
    }

    /**
     * Loads trial texts from trial resource.
     * @param momo Momo instance passed to getClass().GetResource.
     * @return Returns lines read from trial resource.
     */
    static Vector loadTrial(Momo momo)
    {
        InputStream is = openResource(momo, "trial", getLanguageCodes()[language]);
        return readLines(is);
    }

    /**
     * Reads string lines from specified input stream until "&lt;end&gt;" is encountered.
     * @param stream Stream to read lines from.
     * @return Returns read lines, or null on error.
     */
    private static Vector readLines(InputStream stream)
    {
        try
        {
            DataInputStream din = new DataInputStream(stream);
            Vector lines = new Vector();
            while(true)
            {
                // readUTF throws EOFException at the end of the stream instead of returning null.
                // A resource without the "<end>" entry therefore ends in the catch, and the lines
                // read so far are discarded.
                String line = din.readUTF();
                if (line != null)
                {
                    if ("<end>".equals(line))
                    {
                        break;
                    }
                    // Empty entries are skipped and never appear in the returned Vector.
                    if (line.length() > 0)
                    {
                        lines.addElement(line);
                    }
                }
            }
            din.close();

            return lines;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns texts 100 and 101.
     * @return Returns texts 100 and 101.
     */
    static String[] getOptionTexts()
    {
        // Indexes 100 and 101 have no single getters; callers get them only as this pair, in this
        // order, in a new array.
        return new String[]
                {
                    texts[100],
                    texts[101]
                };
    }

    /**
     * Returns texts 124 and 125 joined with ellipses.
     * @return Returns texts 124 and 125 joined with ellipses.
     */
    static String getFromToText()
    {
        // Example: texts "A" and "B" give "A... B...". PeriodForm uses this string as the label
        // for its custom-range option.
        return texts[124] + "... " + texts[125] + "...";
    }

    /**
     * Returns copyright text.
     * @return Returns copyright text.
     */
    static String getCopyrightText()
    {
        // A fixed literal, not read from the table, so it is the same in every language.
        return "©2010 Sample Studio. All rights reserved.";
    }


    /**
     * Each getter reads a fixed position, so the resource must keep every string at its index.
     * That includes indexes with no getter here (0 to 2, 7, 8, 72, 151, 155, 166 and 175), because
     * leaving one out shifts every later text.
     */
    static String getText3() { return texts[3]; } 
    static String getText4() { return texts[4]; } 
    static String getText5() { return texts[5]; } 
    static String getText6() { return texts[6]; } 
    static String getText9() { return texts[9]; } 
    static String getText10() { return texts[10]; } 
    static String getText11() { return texts[11]; } 
    static String getText12() { return texts[12]; } 
    static String getText13() { return texts[13]; } 
    static String getText14() { return texts[14]; } 
    static String getText15() { return texts[15]; } 
    static String getText16() { return texts[16]; } 
    static String getText17() { return texts[17]; } 
    static String getText18() { return texts[18]; } 
    static String getText19() { return texts[19]; } 
    static String getText20() { return texts[20]; } 
    static String getText21() { return texts[21]; } 
    static String getText22() { return texts[22]; } 
    static String getText23() { return texts[23]; } 
    static String getText24() { return texts[24]; } 
    static String getText25() { return texts[25]; } 
    static String getText26() { return texts[26]; } 
    static String getText27() { return texts[27]; } 
    static String getText28() { return texts[28]; } 
    static String getText29() { return texts[29]; } 
    static String getText30() { return texts[30]; } 
    static String getText31() { return texts[31]; } 
    static String getText32() { return texts[32]; } 
    static String getText33() { return texts[33]; } 
    static String getText34() { return texts[34]; } 
    static String getText35() { return texts[35]; } 
    static String getText36() { return texts[36]; } 
    static String getText37() { return texts[37]; } 
    static String getText38() { return texts[38]; } 
    static String getText39() { return texts[39]; } 
    static String getText40() { return texts[40]; } 
    static String getText41() { return texts[41]; } 
    static String getText42() { return texts[42]; } 
    static String getText43() { return texts[43]; } 
    static String getText44() { return texts[44]; } 
    static String getText45() { return texts[45]; } 
    static String getText46() { return texts[46]; } 
    static String getText47() { return texts[47]; } 
    static String getText48() { return texts[48]; } 
    static String getText49() { return texts[49]; } 
    static String getText50() { return texts[50]; } 
    static String getText51() { return texts[51]; } 
    static String getText52() { return texts[52]; } 
    static String getText53() { return texts[53]; } 
    static String getText54() { return texts[54]; } 
    static String getText55() { return texts[55]; } 
    static String getText56() { return texts[56]; } 
    static String getText57() { return texts[57]; } 
    static String getText58() { return texts[58]; } 
    static String getText59() { return texts[59]; } 
    static String getText60() { return texts[60]; } 
    /**
     * FontSettingsForm uses this as its form title.
     */
    static String getText61() { return texts[61]; } 
    static String getText62() { return texts[62]; } 
    static String getText63() { return texts[63]; } 
    static String getText64() { return texts[64]; } 
    static String getText65() { return texts[65]; } 
    static String getText66() { return texts[66]; } 
    static String getText67() { return texts[67]; } 
    static String getText68() { return texts[68]; } 
    static String getText69() { return texts[69]; } 
    static String getText70() { return texts[70]; } 
    static String getText71() { return texts[71]; } 
    static String getText73() { return texts[73]; } 
    static String getText74() { return texts[74]; } 
    static String getText75() { return texts[75]; } 
    static String getText76() { return texts[76]; } 
    static String getText77() { return texts[77]; } 
    static String getText78() { return texts[78]; } 
    static String getText79() { return texts[79]; } 
    static String getText80() { return texts[80]; } 
    static String getText81() { return texts[81]; } 
    static String getText82() { return texts[82]; } 
    static String getText83() { return texts[83]; } 
    static String getText84() { return texts[84]; } 
    static String getText85() { return texts[85]; } 
    static String getText86() { return texts[86]; } 
    static String getText87() { return texts[87]; } 
    static String getText88() { return texts[88]; } 
    static String getText89() { return texts[89]; } 
    static String getText90() { return texts[90]; } 
    static String getText91() { return texts[91]; } 
    static String getText92() { return texts[92]; } 
    static String getText93() { return texts[93]; } 
    static String getText94() { return texts[94]; } 
    static String getText95() { return texts[95]; } 
    static String getText96() { return texts[96]; } 
    static String getText97() { return texts[97]; } 
    static String getText98() { return texts[98]; } 
    static String getText99() { return texts[99]; } 
    static String getText102() { return texts[102]; } 
    static String getText103() { return texts[103]; } 
    /**
     * Texts 104 to 107 are the size label and the three size options in FontSettingsForm, in the
     * order of its size values.
     */
    static String getText104() { return texts[104]; } 
    static String getText105() { return texts[105]; } 
    static String getText106() { return texts[106]; } 
    static String getText107() { return texts[107]; } 
    /**
     * Texts 108 to 110 are the face label and options, and 111 to 114 the style label and the
     * bold, italic and underline options.
     */
    static String getText108() { return texts[108]; } 
    static String getText109() { return texts[109]; } 
    static String getText110() { return texts[110]; } 
    static String getText111() { return texts[111]; } 
    static String getText112() { return texts[112]; } 
    static String getText113() { return texts[113]; } 
    static String getText114() { return texts[114]; } 
    static String getText115() { return texts[115]; } 
    static String getText116() { return texts[116]; } 
    static String getText117() { return texts[117]; } 
    static String getText118() { return texts[118]; } 
    /**
     * PeriodForm uses 119 as its first period option and 120 as the label of the period choice.
     */
    static String getText119() { return texts[119]; } 
    static String getText120() { return texts[120]; } 
    static String getText121() { return texts[121]; } 
    static String getText122() { return texts[122]; } 
    static String getText123() { return texts[123]; } 
    static String getText126() { return texts[126]; } 
    static String getText127() { return texts[127]; } 
    /**
     * Texts 128 to 133 are PeriodForm options 2 to 7, in the order handled by its applyPeriod.
     */
    static String getText128() { return texts[128]; } 
    static String getText129() { return texts[129]; } 
    static String getText130() { return texts[130]; } 
    static String getText131() { return texts[131]; } 
    static String getText132() { return texts[132]; } 
    static String getText133() { return texts[133]; } 
    static String getText134() { return texts[134]; } 
    static String getText135() { return texts[135]; } 
    static String getText136() { return texts[136]; } 
    static String getText137() { return texts[137]; } 
    static String getText138() { return texts[138]; } 
    static String getText139() { return texts[139]; } 
    static String getText140() { return texts[140]; } 
    static String getText141() { return texts[141]; } 
    static String getText142() { return texts[142]; } 
    static String getText143() { return texts[143]; } 
    static String getText144() { return texts[144]; } 
    static String getText145() { return texts[145]; } 
    static String getText146() { return texts[146]; } 
    static String getText147() { return texts[147]; } 
    static String getText148() { return texts[148]; } 
    static String getText149() { return texts[149]; } 
    static String getText150() { return texts[150]; } 
    static String getText152() { return texts[152]; } 
    static String getText153() { return texts[153]; } 
    static String getText154() { return texts[154]; } 
    static String getText156() { return texts[156]; } 
    static String getText157() { return texts[157]; } 
    /**
     * PeriodForm shows 158 in an alert when a date field is empty, and 159 when the from date
     * falls after the to date.
     */
    static String getText158() { return texts[158]; } 
    static String getText159() { return texts[159]; } 
    static String getText160() { return texts[160]; } 
    static String getText161() { return texts[161]; } 
    static String getText162() { return texts[162]; } 
    static String getText163() { return texts[163]; } 
    static String getText164() { return texts[164]; } 
    static String getText165() { return texts[165]; } 
    static String getText167() { return texts[167]; } 
    static String getText168() { return texts[168]; } 
    static String getText169() { return texts[169]; } 
    static String getText170() { return texts[170]; } 
    static String getText171() { return texts[171]; } 
    static String getText172() { return texts[172]; } 
    static String getText173() { return texts[173]; } 
    static String getText174() { return texts[174]; } 
    static String getText176() { return texts[176]; } 
    static String getText177() { return texts[177]; } 
    static String getText178() { return texts[178]; } 
    static String getText179() { return texts[179]; } 
    static String getText180() { return texts[180]; } 
    static String getText181() { return texts[181]; } 
    static String getText182() { return texts[182]; } 
    static String getText183() { return texts[183]; } 
    static String getText184() { return texts[184]; } 
    static String getText185() { return texts[185]; } 
    static String getText186() { return texts[186]; } 
    static String getText187() { return texts[187]; } 
    static String getText188() { return texts[188]; } 
    static String getText189() { return texts[189]; } 
    static String getText190() { return texts[190]; } 
    static String getText191() { return texts[191]; } 
    static String getText192() { return texts[192]; } 
    static String getText193() { return texts[193]; } 
    static String getText194() { return texts[194]; } 
    static String getText195() { return texts[195]; } 
    static String getText196() { return texts[196]; } 
    static String getText197() { return texts[197]; } 
    static String getText198() { return texts[198]; } 
    static String getText199() { return texts[199]; } 
    static String getText200() { return texts[200]; } 
    static String getText201() { return texts[201]; } 
    static String getText202() { return texts[202]; } 
    static String getText203() { return texts[203]; } 
    static String getText204() { return texts[204]; } 
    static String getText205() { return texts[205]; } 
    static String getText206() { return texts[206]; } 
    static String getText207() { return texts[207]; } 
    static String getText208() { return texts[208]; } 
    static String getText209() { return texts[209]; } 
    static String getText210() { return texts[210]; } 


}
