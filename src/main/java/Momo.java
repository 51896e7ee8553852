/*
 * Drives the application's menus as the MIDlet entry point. startApp loads the controller and
 * layout metrics, then shows the home form, a payment form or a trial reminder depending on the
 * registration code, record count and remaining days. Static forms, items and commands are built
 * lazily and cached, and both commandAction methods route each event by the identity of the
 * command, screen or item. createHomeForm replaces the shared exit, back and item commands and
 * clears the cached forms, so any form holding an older command is rebuilt after the home form.
 * Settings are saved on pause and on exit.
 */
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class Momo extends MIDlet implements CommandListener, ItemCommandListener
{
    /**
     * Kept static so the static helpers below (showScreen, showAlert, focusItem, getDisplay) can
     * switch screens without a MIDlet reference; it is only set in startApp.
     */
    private static Display display = null;
    /**
     * Controller returned by AppSettings.loadDatabase; the home, list, stats and export screens
     * all read or modify the stores it owns.
     */
    private static MainController appState;
    /**
     * Screen that the generic Back branch of commandAction returns to; set to aboutForm before an
     * info form is shown so Back from that form lands on the about form.
     */
    private static Displayable currentScreen;

	/**
	 * Compared with AppSettings.getUserCode in startApp and createHomeForm to decide whether the
	 * activation screens and item are shown.
	 */
	static int regCode;
    static private Command activateCommand = null, startCommand=null;
    // Main screen item
    static private IconTextItem activateItem = null;

    /**
     * Home menu items; commandAction(Command, Item) matches the tapped item against these by
     * reference, so each is replaced whenever createHomeForm runs.
     */
    static private IconTextItem newItem = null;
    static private IconTextItem expensesItem = null;
    static private IconTextItem reportsItem = null;
    static private IconTextItem toolsItem = null;
    static private IconTextItem helpItem = null;
    static private IconTextItem aboutItem = null;

    // Commands
    static private Command
            exitCommand=null,
            backCommand=null,
            itemCommand=null;
    
    // Form components
    static private Form
            homeForm=null,
            setupForm=null;
    
    /**
     * Screens used by this application
     */
    
    // Settings screens
    private static Form settingsForm=null;
    /**
     * Settings menu items, recreated by createSettingsForm; exportItem is only assigned when a
     * file connection version is reported.
     */
    private static IconTextItem
            accountItem=null,
            categoryItem =null,
            whoItem=null,
            placeItem=null,
            listItem=null,
            languageItem=null,
            advanceItem=null,
            exportItem=null,
            updateItem=null;
    /**
     * Yes/No commands of the update confirmation alert, created fresh each time updateItem is
     * chosen.
     */
    private static Command updateNoCommand=null, updateYesCommand=null;

    /**
     * Form for the visibility toggle and level choice; it is set to null after any command on it
     * so later commands no longer match screen == editForm.
     */
    private Form editForm = null;
    private ChoiceGroup toggleGroup=null;
    private ChoiceGroup choiceGroup=null;
    private Command
            cancelCommand=null,
            saveCommand=null;  

    /**
     * Language chooser, built once from the language labels; its item order matches the language
     * index used to focus and to detect a change.
     */
    private static Form languageForm = null;
    
    // Help form components
    private static Form helpForm = null;

    
    // About form components
    private static Command
            refreshCommand=null,
            websiteCommand=null;
    /**
     * About form, built once on first use; createHomeForm clears it so it is rebuilt with the
     * current Back command.
     */
    private static Form aboutForm=null;

    // App info key
    private static Command
            infoCommand=null;
    /**
     * Commands of the confirmation alert raised by infoCommand; Yes deletes the "dbParam" store
     * and exits.
     */
    private static Command
            alertNoCommand=null,
            alertYesCommand=null;

    /**
     * Layout metrics computed in startApp and shared with other screens through the static getters
     * at the end of the class.
     */
    static private Font defaultFont, scaledFont;
    static private int 
            screenWidth, 
            rowSpacing, 
            valueColumnWidth, 
            doubleFontHeight, 
            itemRowHeight, 
            labelOffset;
    
    /**
     * Prepares display, data and metrics, then picks the first screen; any exception during this
     * sequence is shown as an error alert instead.
     */
    public void startApp() {
        try {
            display = Display.getDisplay(this);
            new Date().toString();
            HelpForm.canChangeItemFont();

            // The splash screen runs on its own thread so loading the database below can proceed
            // while it is displayed.
            SplashScreen splashImg = new SplashScreen(this);
            display.setCurrent(splashImg);
            new Thread(splashImg).start();
            appState = AppSettings.loadDatabase(this);
            // Screens cached by an earlier start belong to the previous controller.
            Entry.reset();
            // These resets must follow loadDatabase so cached forms are rebuilt against the new
            // controller.
            MainController.resetState();
            ContactRecord.resetForm();

	        defaultFont = Font.getFont(Font.FONT_STATIC_TEXT);
	        scaledFont = Font.getFont(defaultFont.getFace(), defaultFont.getStyle(), Font.SIZE_SMALL);
	        screenWidth = AppSettings.getCanvasWidth();
	        // Uses the shorter canvas side, so layouts sized from screenWidth fit in either
	        // orientation.
	        if (screenWidth>AppSettings.getCanvasHeight()) screenWidth = AppSettings.getCanvasHeight();
            // Derived sizes for a font height of 16: doubleFontHeight 32, itemRowHeight 4*32/3 =
            // 42, rowSpacing 2*32/3 = 21, valueColumnWidth 6*21/5 = 25 (integer division
            // throughout).
            doubleFontHeight = defaultFont.getHeight()*2;
	        itemRowHeight = 4*doubleFontHeight/3;
	        rowSpacing = 2*doubleFontHeight/3;
	        valueColumnWidth = 6 * rowSpacing / 5;
	
	        // The home form is built even when another screen is shown first, because the payment
	        // form and later Back/start actions return to it.
	        homeForm = createHomeForm();
            // Records the real form size, which is only known once a form exists.
            AppSettings.setFormSize(homeForm.getWidth(), homeForm.getHeight()); 
            // Home is shown directly when the user code matches regCode above 100000000, or while
            // "dbMain" holds fewer than 10 records; otherwise the remaining trial days decide.
            if (regCode == AppSettings.getUserCode() && regCode>100000000) display.setCurrent(homeForm); //Check user code
            else if(UiFactory.recordCount("dbMain")<10) display.setCurrent(homeForm); //10 first expenses is Free
            else
            if(AppSettings.getRemainingDays()<=0) //trial period is out
            {
		        // Trial expired: the payment form is shown, with homeForm passed in for its way
		        // back.
		        setupForm = new PaymentForm(this).buildMenu(homeForm);
		        display.setCurrent(setupForm);
            }
            else
            { //display Reminder screen
		        // Reminder screen: startCommand rebuilds and shows the home form, activateCommand
		        // opens the payment form; both are handled by commandAction through this listener.
		        startCommand = new Command(Localizer.getText12(),Command.BACK,1);
		        activateCommand = UiFactory.createCommand(Localizer.getText13(), Command.BACK);
		
		        Form form = UiFactory.createForm(Localizer.getText15());
		        // With 5 days left the label reads the localized prefix followed by ": 5 \n".
		        String activateURL = new StringBuffer().append(Localizer.getText16()).append(": ").
				        append(AppSettings.getRemainingDays()).append(" \n").toString();
                StringItem item = new StringItem(activateURL ,Localizer.getText11());
                item.setLayout(Item.LAYOUT_VEXPAND | Item.LAYOUT_VCENTER);
                form.append(item);
		        form.addCommand(startCommand);
		        form.addCommand(activateCommand);
		
		        form.setCommandListener(this);
		        display.setCurrent(form);
            }
        } 
        catch (Exception e)
        {
            Alert alert = UiFactory.createErrorAlert(e.getMessage());
            display.setCurrent(alert);        
        }
    }

    /**
     * Refreshes the expenses item before saving so the stored total matches what is shown.
     */
    public void pauseApp() {
        expensesItem.refresh();
        // startApp reloads dbParam on resume, so the total is saved as destroyApp does.
        AppSettings.saveSettings();
    }
   
    /**
     * Saves settings and the controller layout before notifyDestroyed; also reached from the exit
     * command and after the store deletion confirmation.
     */
    public void destroyApp(boolean unconditional) {
    	AppSettings.saveSettings();
        AppSettings.saveLayout(appState);
        notifyDestroyed();
    }
    
    /**
     * Rebuilds the home form only when none is cached; otherwise only the expenses item is
     * refreshed, keeping the other items and commands.
     */
    final void showHome() {
        if (homeForm == null)
		    homeForm = createHomeForm();
	    else {
            expensesItem.refresh();
        }
        display.setCurrent(homeForm);
    }
    
    static Display getDisplay()
    {
        return display;
    }
    
    /**
     * Shows a screen
     */
    static void showScreen (Displayable screen)
    {
        if (screen != null) {
            display.setCurrent(screen);
        }
    }
    
    /**
     * Shows an Alert.
     */
    static void showAlert (Alert alert, Displayable alertNextScreen)
    {
        if (alertNextScreen == null 
            || alert == null 
        ) {
            return;
        }
        display.setCurrent(alert, alertNextScreen);
    }
    
    /**
     * Focuses on specified item.
     */
    static void focusItem (Item item)
    {
        if (item != null) {
            display.setCurrentItem(item);
        }
    }
    
    /**
     * Shows a Form and focuses on a Form item.
     */
    static void showFormItem (Form form, int index)
    {
        if (form == null) {
            return;
        }
        display.setCurrent(form);
        display.setCurrentItem(form.get(index));  
    }
    

    /**
     * Dispatches screen commands by reference comparison; branch order matters because backCommand
     * is shared by several forms, so the specific screen checks must come before the generic Back
     * branch.
     */
    public void commandAction(Command command, Displayable screen) {
        if (command == exitCommand) {
            destroyApp(false);
            return;
        
        } else if (command == backCommand 
            && screen == helpForm) {
            display.setCurrent(homeForm);

        } else if (command == backCommand 
            && screen == aboutForm) {
            display.setCurrent(homeForm);

        } else if (command == backCommand 
            && screen == settingsForm) {
            display.setCurrent(homeForm);

        } else if (command == backCommand 
                && screen == setupForm) {
                display.setCurrent(homeForm);

        } else if (command == backCommand 
            && screen == languageForm) {
            display.setCurrent(settingsForm);
            
        } else if (command == backCommand) {
            if (currentScreen == homeForm) {
                homeForm = createHomeForm();
                currentScreen = homeForm;
            }
            display.setCurrent(currentScreen);

        } else if (command == activateCommand) {
	        setupForm = new PaymentForm(this). buildMenu(homeForm);
            display.setCurrent(setupForm);

        } else if (command == startCommand) {
            homeForm = createHomeForm();
            display.setCurrent(homeForm);

        } else if (screen == editForm)
        {
	        if (command == saveCommand) {
		        byte[] data = new byte[2];
                data[0] = UiFactory.booleanToByte(toggleGroup.isSelected(0));
                data[1] = (byte)choiceGroup.getSelectedIndex();
                AppSettings.saveVisibility(data);
                Entry.reset();
        		settingsForm = createSettingsForm();
		        // Index 5 is advanceItem in both settings layouts, so focus returns to the item
		        // just edited.
		        showFormItem(settingsForm, 5);
		    }
		    else
                display.setCurrent(settingsForm);
            editForm = null;
        }
        else if (command == websiteCommand) {
            UiFactory.openUrl(this, "http://www.app-site.example");

        } else if (command == infoCommand) {
            alertNoCommand = UiFactory.createNoCommand(1);
            alertYesCommand = UiFactory.createYesCommand(2);
            Alert alert = UiFactory.createConfirmAlert(this,
                    new StringBuffer().append(Localizer.getText33()).append("\n").append(Localizer.getText34()).toString(),
                    alertNoCommand, alertYesCommand);
            display.setCurrent(alert);

        } else if (command == alertYesCommand) {
	        UiFactory.deleteStore("dbParam");
	        display.vibrate(100);
            destroyApp(false);
            
        } else if (command == alertNoCommand) {
	        display.setCurrent(aboutForm);

        } else if (command == refreshCommand) {
            currentScreen = aboutForm;
            
            UiFactory.resetCache();
            Form infoForm = createFromVector(AppSettings.getInfoList(this));
            display.setCurrent(infoForm);
            System.gc();

        } else if (command == null) {
            currentScreen = aboutForm;
            
            UiFactory.resetCache();
            Form infoForm = createFromVector(null);
            display.setCurrent(infoForm);
            System.gc();
            
        } else if (command == updateYesCommand) {
            UiFactory.openUrl(this, AppSettings.getUpdateUrl());

        } else if (command == updateNoCommand){
            display.setCurrent(settingsForm);

	    }
    }

    /**
     * Dispatches item activations from the home, settings and language forms by item reference;
     * any item not matched above is treated as a language choice, and any exception becomes an
     * error alert.
     */
    public void commandAction(Command command, Item item) {
        try
        {
            if (item == activateItem) {
	            setupForm = new PaymentForm(this).buildMenu(homeForm);
                display.setCurrent(setupForm);

            } else if (item == newItem) {
                // A new Entry form is built for each request; a null form means nothing is shown.
                Entry entry = new Entry(appState, true);
                String title = Localizer.getText35() + " (" + Localizer.getText78() + ")";
                Form form = entry.buildForm(this, title);
                if (form == null) {
                    return;
                }
                showFormItem(form, 0);  
    
            } else if (item == expensesItem) {
                // Loads the entries before the main list is requested, so the list reflects the
                // stored records.
                appState.getEntries();
			    List list = appState.getMainList();
                if (list == null) {
                    return;
                } else {
                    display.setCurrent(list);
                }
                
            } else if (item == reportsItem) {
                StatsScreen stats = new StatsScreen(appState);
                Form form = stats.createForm(homeForm);
                display.setCurrent(form);
    
            } else if (item == toolsItem) {
                // The settings form is cached until createHomeForm or a language change clears it.
                if (settingsForm == null) {
                    settingsForm = createSettingsForm();
                }
                display.setCurrent(settingsForm);
    
            } else if (item == helpItem) {
                if (helpForm == null) {
                    helpForm = createHelpForm(); 
                }
                display.setCurrent(helpForm);
    
            } else if (item == aboutItem) {
	            // The about form's commands are created only when the form is first built, so they
	            // survive later visits until the form is cleared.
	            display.flashBacklight(100);
                if (aboutForm == null) {
                    aboutForm = createAboutForm(AppSettings.getAboutLines(this));
			
			        refreshCommand = UiFactory.createCommand(Localizer.getText43(), Command.OK);
                    aboutForm.addCommand(refreshCommand);
			        // The about form is built once and cached in aboutForm. activateCommand is
			        // replaced here, and commandAction still opens the payment form for the new
			        // command.
			        activateCommand = UiFactory.createCommand(Localizer.getText13(), Command.STOP);
			        aboutForm.addCommand(activateCommand);
			        infoCommand = UiFactory.createCommand(Localizer.getText88(), Command.HELP);
                    aboutForm.addCommand(infoCommand);
			        websiteCommand = UiFactory.createCommand(Localizer.getText31(), Command.STOP);
                    aboutForm.addCommand(websiteCommand);

                }
                display.setCurrent(aboutForm);
    
            } else if (item == listItem) {
                HelpForm helpScreen = new HelpForm(appState);
                Form helpForm = helpScreen.getForm(settingsForm);
                if (helpForm == null) {
                    return;
                }
                display.setCurrent(helpForm);
    
            } else if (item == languageItem) {
                if (languageForm == null) {
                    String[] languageLabels = Localizer.getLanguageLabels();
                    // Computes labelOffset before the items are built, since createItem reads it.
                    computeLabelOffset(languageLabels);//Estimate how much space in left for texts to fit horizontally while it is centered
                    languageForm = buildForm(AppSettings.getAppTitle(),
                        buildItems(languageLabels, Localizer.getLanguageNames()), backCommand);
                }
                // Focuses the item at the current language index, which relies on languageForm
                // items being in the same order as the language labels.
                showFormItem(languageForm, Localizer.getLanguage());

            } else if (item == advanceItem) {
                cancelCommand = UiFactory.createBackCommand(1);
                saveCommand = UiFactory.createSaveCommand(2);
                Item list[] = new Item[2];
                toggleGroup = UiFactory.createMultipleChoiceGroup(null);
                toggleGroup.append(Localizer.getText92(), null);
                if (AppSettings.isVisible())
                    toggleGroup.setSelectedIndex(0, true);
                String choiceLabel[] = {Localizer.getText94(),Localizer.getText95(),Localizer.getText96(),Localizer.getText97()};
                choiceGroup = UiFactory.createChoiceGroup(Localizer.getText93(), choiceLabel, AppSettings.getLevel());
                list[0] = toggleGroup;
                list[1] = choiceGroup;
                editForm = UiFactory.createForm(Localizer.getText91(), list);
		        editForm.addCommand(cancelCommand);
		        editForm.addCommand(saveCommand);
		        editForm.setCommandListener(this);

                if (editForm == null) {
                    return;
                }
                display.setCurrent(editForm);

            } else if (item == updateItem) {
                String s;
                // Below 100000000 only an information alert is shown; otherwise a Yes/No alert is
                // raised whose Yes opens the update URL.
                if(AppSettings.getUserCode() < 100000000) 
                {
                    s = Localizer.getText22() ;
                    Alert a = UiFactory.createInfoAlert(s);
                    display.setCurrent(a);
                }
                else
                {
                    updateNoCommand = UiFactory.createNoCommand(1);
                    updateYesCommand = UiFactory.createYesCommand(2);
                    s = Localizer.getText23() + "\n" + Localizer.getText24();
                    Alert alert = UiFactory.createConfirmAlert(this,
                            s, updateNoCommand, updateYesCommand);
                    display.setCurrent(alert);
                }
    
            } else if (item == exportItem) {
                ExportForm exportScreen = new ExportForm(appState);
                Form exportForm = exportScreen.getForm(settingsForm);
                if (exportForm == null) {
                    return;
                }
                display.setCurrent(exportForm);
   
            } else if (item == accountItem) {
                showList(appState.getAccountStore());
                
            } else if (item == categoryItem) {
                showList(appState.getCategoryStore());

            } else if (item == whoItem) {
                showList(appState.getWhoStore());

            } else if (item == placeItem) {
                showList(appState.getPlaceStore());
        
            } else {
                // Fallback for language items: the item's position in languageForm is the chosen
                // language index, and a negative position means the item is not in that form and
                // is ignored.
                byte languageIndex = Localizer.getLanguage();
                byte formItemIndex = UiFactory.indexOfItem(languageForm, item);
                if (formItemIndex < 0) {
                    return;
                }
		        // Choosing the current language only returns home; a different one resets and
		        // reloads the four stores, clears every cached form and builds a new home form
		        // before saving the language.
		        if (formItemIndex != languageIndex) {
                    MainController state = appState;
                    final byte newLanguage = formItemIndex;
                    ContactRecord.resetForm();
                    state.getAccountStore().reset();
                    state.getCategoryStore().reset();
                    state.getWhoStore().reset();
                    state.getPlaceStore().reset();
                    state.reloadStores(newLanguage);
                    state.getAccountStore().reloadEntries();
                    state.getCategoryStore().reloadEntries();
                    state.getWhoStore().reloadEntries();
                    state.getPlaceStore().reloadEntries();
                    // Resets forms, so they can be reloaded
			        Entry.reset();
			        MainController.resetState();
			        StatsScreen.resetForm();
                    settingsForm = null;
                    helpForm = null;
                    aboutForm = null;
                    languageForm = null;
                    homeForm = createHomeForm();
			        AppSettings.saveLanguage();
			        System.gc();
		        }

                display.setCurrent(homeForm);
            }
        }
        catch (Exception e)
        {
            Alert alert = UiFactory.createErrorAlert(e.getMessage());
            display.setCurrent(alert);        
        }
    }
    
    /**
     * Shows the list the store builds with settingsForm as its return screen; nothing changes if
     * the store returns null.
     */
    private static void showList (EntryBrowser store)
    {
        List list = store.showList(settingsForm);
        if (list == null) {
            return;
        } else {
            display.setCurrent(list);
        }
    }
    
    /**
     * Builds a Form.
     */
    private Form buildForm(String formTitle, IconTextItem[] formItems, Command command)
    {
        Form form = UiFactory.createForm(formTitle, formItems);
        form.addCommand(command);
        form.setCommandListener(this);
        return form;
    }

    /**
     * Rebuilds the home form and returns it, replacing the cached one and its items.
     */
    final Form reloadHome() {
        homeForm = createHomeForm();
		return homeForm;
	}
    /**
     * Creates new exit, back and item commands each time, which is why the cached forms holding
     * older commands are cleared right after.
     */
    private Form createHomeForm() {
		exitCommand = new Command(
				Localizer.getText70(), Command.EXIT, 1);
		backCommand = UiFactory.createBackCommand(Command.BACK);
		// Cached forms hold the previous Back command, so they are rebuilt with the new one.
		settingsForm = helpForm = aboutForm = languageForm = null;

        itemCommand = UiFactory.createOpenCommand(9);
        // Pairs of display label and icon name; even indexes hold labels, odd ones icon names,
        // with the activation pair first.
        String[] home = { //index, value
        		Localizer.getText13(), "activate",
        		Localizer.getText36(), "new", 
        		Localizer.getText37(), "expenses", 
        		Localizer.getText38(), "reports",
        		Localizer.getText39(), "tools",
        		Localizer.getText41(), "help",
        		Localizer.getText42(), "about"};
        String[] labels = home;
		// Runs before the items are created, because createItem and createStatusItem read
		// labelOffset.
		computeLabelOffset(home);//Estimate how much space in left for texts to fit horizontally while it is centered
        String title = AppSettings.getAppTitle();

        // Items
		newItem = createItem(labels[2+0], labels[2+1]);
		expensesItem = createStatusItem(labels[2+2], labels[2+3], null);
		reportsItem = createItem(labels[2+4], labels[2+5]);
		toolsItem = createItem(labels[2+6], labels[2+7]);
		helpItem = createItem(labels[2+8], labels[2+9]);
		aboutItem = createItem(labels[2+10], labels[2+11]);
		// With a matching code the form holds six items; otherwise a seven-item form starts with
		// an activation item showing the remaining days as its note.
		if(regCode == AppSettings.getUserCode()) activateItem = null;
		else
		{
			String activateURL = new StringBuffer().append(Localizer.getText16()).append(": ")
					.append(AppSettings.getRemainingDays()).toString();
			activateItem = createStatusItem(labels[0], labels[0+1], activateURL);
		}
		IconTextItem[] items;
		if(activateItem == null) items = new IconTextItem[] {
				newItem, expensesItem, reportsItem, toolsItem, helpItem, aboutItem };
		else items = new IconTextItem[] { activateItem,
				newItem, expensesItem, reportsItem, toolsItem, helpItem, aboutItem };
		Form form = buildForm(title, items, exitCommand);
        return form;
    }
    
    /**
     * Builds the tools menu; the first pair is never turned into an item but its label still
     * counts when computing labelOffset.
     */
    private Form createSettingsForm() {
        String[] settings = { //index, value
        		Localizer.getText54() + " " + Localizer.getText48(), "currency", 
        		Localizer.getText54() + " " + Localizer.getText49(), "account", 
                Localizer.getText54() + " " + Localizer.getText50(), "category",
                Localizer.getText54() + " " + Localizer.getText51(), "who",
                Localizer.getText54() + " " + Localizer.getText52(), "place",
                Localizer.getText58(), "list",
                Localizer.getText3(), "language",
        		Localizer.getText91(), "advance",
                Localizer.getText40(), "export",
                Localizer.getText21(), "update"};
        String[] labels = settings;
		computeLabelOffset(settings);//Estimate how much space in left for texts to fit horizontally while it is centered
        String title = Localizer.getText39(); //tools

        // Item k uses labels[2*k+2] and labels[2*k+3], so account takes the second pair, category
        // the third and so on.
        int idx = 0;
        accountItem = createItem(labels[2*idx+2], labels[2*idx+3]); idx++;//account
        categoryItem = createItem(labels[2*idx+2], labels[2*idx+3]); idx++;//categ
        whoItem = createItem(labels[2*idx+2], labels[2*idx+3]); idx++;//who
        placeItem = createItem(labels[2*idx+2], labels[2*idx+3]); idx++;//place
        listItem = createItem(labels[2*idx+2], labels[2*idx+3]); idx++;//list
        languageItem = createItem(labels[2*idx+2], labels[2*idx+3]); idx++;//language
		advanceItem = createItem(labels[2*idx+2], labels[2*idx+3]); idx++;//level
        if(AppSettings.getFileConnectionVersion() != null)
            exportItem = createItem(labels[2*idx+2], labels[2*idx+3]); 
        // idx advances even when no export item is created, keeping the update item on its own
        // label pair.
        idx++;//export
        updateItem = createItem(labels[2*idx+2], labels[2*idx+3]); idx++;//update
        
        // The language item is created sixth but placed last in both layouts, so advanceItem stays
        // at index 5.
        IconTextItem[] items ;
        if (exportItem == null) {
            items = new IconTextItem[] {
                accountItem, categoryItem, whoItem, placeItem,  listItem, advanceItem, updateItem, languageItem};
        } else {
            items = new IconTextItem[] {
                accountItem, categoryItem, whoItem, placeItem, listItem, advanceItem, exportItem, updateItem, languageItem };
        }
        
        return buildForm(title, items, backCommand);

    }

    /**
     * Builds IconTextItems from an array of Strings.
     */
    private IconTextItem[] buildItems(String titles[], String icons[])
    {
        int numItems = titles.length;
        IconTextItem items[] = new IconTextItem[numItems];
        for (int i = 0; i < numItems; i++)
        {
            items[i] = createItem(titles[i], icons[i]);
        }
        
        return items;
    }

    /**
     * Lines starting with "<p>" open a section whose label is the rest of the line; following
     * lines are joined with " \n" as its text. For example "<p>Intro", "a", "b", "<p>Use", "c"
     * gives two items: "Intro \n" with "a \nb" and "Use \n" with "c".
     */
    private Form createHelpForm()
    {
        UiFactory.resetCache();
    	Vector data = Localizer.loadHelp(this);
        
        int dataSize = data.size();
        String label = null, value = null;
        String text;
        Vector itemList = new Vector();

        for (int i = 0; i < dataSize; i++)
        {
            text = (String)data.elementAt(i);
            if (text.substring(0, 3).equals("<p>")) {
                // A section is only added when the next header arrives, so the last section needs
                // the separate add after the loop.
                if (label != null) {
                    itemList.addElement(
                        UiFactory.createStringItem(
                            new StringBuffer().append(label).append(" \n").toString(), 
                            value));
                }
                value = null;
                label = text.substring(3);
            } else {
                if (value == null) {
                    value = text;
                } else {
                    value=new StringBuffer().append(value).append(" \n").append(text).toString();
                }
            }
        }
        // Add last item
        itemList.addElement(
            UiFactory.createStringItem(
                new StringBuffer().append(label).append(" \n").toString(), 
                value));
        StringItem[] items = new StringItem[itemList.size()];
        itemList.copyInto(items);
        Form form = UiFactory.createForm(Localizer.getText41(), items);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        return form;
    }

    /**
     * text holds label/value pairs, so 6 strings give 3 string items in order.
     */
    private Form createAboutForm(String[] text)
    {
        int len = text.length;
        Item[] items = new Item[len/2];
        for (int i=0; i<len; i+=2)
        {
            items[i/2] = UiFactory.createStringItem(text[i], text[i+1]);
        }
        Form form = UiFactory.createForm(Localizer.getText42(), items);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        return form;
    }
    
    /**
     * Copies the vector of strings into an array and builds a pair-based form from it like the
     * about form.
     */
    private Form createFromVector(Vector list)
    {
        String[] infoArray = new String[list.size()];
        list.copyInto(infoArray);
        
        return createAboutForm(infoArray);
    }
    
    /**
     * Finds the longest label and uses it to estimate where to place items horizontally.
     */
	private static void computeLabelOffset(String[] labels) {
		int counter = 0, maxIndex = 0;
		for (int i = 0, max = labels.length; i < max; i += 2) {
			// only even indexes are checked because they hold the labels
			if (labels[i].length() > counter) {
				maxIndex = i;
				counter = labels[i].length();
			}
		}

		String longest = labels[maxIndex];
		final int offset = (screenWidth - defaultFont
				.stringWidth(longest))
				/ 2 - valueColumnWidth;
		labelOffset = (offset < 10 ? 10 : offset);
	}

	/**
	 * Create status item to display on home form, with an optional note line.
	 */
	private IconTextItem createStatusItem(String text, String icon, String note)
	{
		// Status items use the taller itemRowHeight and a flag set to true, and may carry a note
		// line such as the remaining days.
		return new IconTextItem(this, this, itemCommand, itemRowHeight, labelOffset, icon, text,
				note, true);
	}
	/**
	 * Create item to display on a menu form.
	 */
    private IconTextItem createItem(String text, String icon) {
		// Menu items use doubleFontHeight as their height, no note, and a flag set to false.
		return new IconTextItem(this, this, itemCommand, doubleFontHeight, labelOffset, icon, text,
				null, false);
	}

	static int getRowSpacing()
	{
		return rowSpacing;
	}
	
	static int getValueColumnWidth()
	{
		return valueColumnWidth;
	}

    static int getScreenWidth() {
    	return screenWidth;
    }
    
	static Command getItemCommand()
	{
		return itemCommand;
	}

	static Display getMidletDisplay() {
		return display;
	}

	static Font getDefaultFont() {
		return defaultFont;
	}

	static Font getScaledFont() {
		return scaledFont;
	}
}
