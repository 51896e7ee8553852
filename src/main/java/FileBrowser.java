import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/** A simple file browser. */
final class FileBrowser implements CommandListener {

    // Variables - String
 
    // Displayed list name on top of browser screen  
    private final String rootName = Localizer.getText143() + ":";

    // Suffix appended to the default file name
    private String suffix;

    // Variables - Displayable, Item

    // StringItem to save the current path in
    private StringItem pathItem;

    // TextField to save the current file name in
    private TextField nameField;

    // Screen to return to, when Back is hit
    private Displayable returnScreen;

    // Current file list for intuitive browsing
    private List currentList;

    // Variables - Commands

    // Exit file browser and return to previous screen
    private Command backCommand;

    // Switch to root directory
    private Command rootCommand; 

    // Go up one level, or back from the view screen
    private Command upCommand; 

    // Choose path and leave browser
    private Command okCommand; 

    // Select how ever selected item
    private Command selectCommand; 

    // View contents of selected file
    private Command viewCommand; 

    /** FileBrowser (constructor).
     *  Prepare StringItem/TextField for displaying/writing/changing the
     *  full file path (name + path) <br>
     *  Prepare FileBrowser for selecting a file for a later operation. */
    FileBrowser(final StringItem _pathItem, final TextField _nameField) {
        pathItem = _pathItem;
        nameField = _nameField;

        backCommand = UiFactory.createCommand(Localizer.getText144(), 1);
        rootCommand = UiFactory.createCommand(Localizer.getText145(), 2);
        upCommand = UiFactory.createBackCommand(3);
        okCommand = UiFactory.createCommand(Localizer.getText73(), 4);
        selectCommand = UiFactory.createItemCommand(Localizer.getText89(), 5);
        viewCommand = UiFactory.createItemCommand(Localizer.getText136(), 6);
    } // constructor

    /** Initialize StringItem/TextField for displaying the full file path.
     *  @param _path full path of the file, or <code>null</code>
     *  @param _file default file name
     *  @param _suffix file extension */
    final void setPath(final String _path, final String _file,
                           final String _suffix) {
        if (_path == null) {
            // "..." marks that no directory is chosen, which open() shows as the root list.
            pathItem.setText("...");
            nameField.setString(_file);
        } else {
            // Splits at the last '/', e.g. "E:/dir/a.txt" gives path "E:/dir/" and name "a.txt".
            // With no '/', index is -1, so the path is empty and the whole string becomes the
            // name.
            int index =_path.lastIndexOf('/', _path.length() - 1);
            pathItem.setText(_path.substring(0, index + 1));
            nameField.setString(_path.substring(index + 1));
        }
        suffix = _suffix;
    } // setPath

    /** Validate path and file name, alerting the user on invalid input.
     *  @return path concatenated with name, or <code>null</code> */
    final String validateFileName() {
        // Load path and file parts
        String path = UiFactory.trimToNull(pathItem.getText());
        String file = UiFactory.trimToNull(nameField.getString());

        String message;

        // Path must denote a directory
        if (!isDirectory(path)) {
            message = Localizer.getText153();

            Momo.focusItem(pathItem);
        } else if (!isFile(file)) {
            message = Localizer.getText154();

            Momo.focusItem(nameField);
        } else {
            // Reject names containing characters not allowed in file names
            boolean invalidChar = false;
            for (int i = file.length() - 1; i >= 0; i--) {
                // A single forbidden character is enough to reject the name.
                if ("\\/:*?\"<>|".indexOf(file.charAt(i)) >= 0) {
                    invalidChar = true;
                    break;
                }
            }

            if (!invalidChar) {
                // isDirectory guarantees the path ends in '/', so plain concatenation forms the
                // full path.
                return path + file;
            }

            message = Localizer.getText165() + " \n"
                    + Localizer.getText168() + " \n("
                    + "\\/:*?\"<>|" + ")";

            Momo.focusItem(nameField);
        }

        // Alert file name is not valid
        Momo.showScreen(UiFactory.createAlert(message));
        return null;
    } // validateFileName

    /** Get the currently specified full file path.
     *  @return path concatenated with name, or <code>null</code> */
    final String getFullPath() {
        // Load path and file parts
        String path = UiFactory.trimToNull(pathItem.getText());
        String file = UiFactory.trimToNull(nameField.getString());

        // Same checks as validateFileName, but without the character check and without an alert.
        if (isDirectory(path) && isFile(file)) {
            return path + file;
        }
        return null;
    } // getFullPath

    /** Display the current path directory content in a list.
     *  Set back, select, open and view commands and return 
     *  list object for the calling form to display
     *  @param _returnScreen screen to return to, when Back is hit
     *  @return list object or <code>null</code> */
    final List open(final Displayable _returnScreen) {


        // Load path and file part for processing later
        String path, file;

        returnScreen = _returnScreen;
        path = UiFactory.trimToNull(pathItem.getText());
        file = UiFactory.trimToNull(nameField.getString());

        // Marker '...', therefore display root drives/partitions
        if (path == null) {
            path = rootName;
        } else if (path.equals("...")) {
            path = rootName;
        }

        // Append the suffix to the default file name
        if (file != null) {
            file = file + suffix;
        }
        currentList = buildList(path, file);
        return currentList;
    } // open

    /** Builds browser list.
     *  Lists all partitions on the root level, files and folders below it,
     *  and shows the directory up marker '...' below the root level
     *  @param path input path
     *  @param defaultItemStr default item string
     *  @return built list or <code>null</code> */
    private List buildList(String path, String defaultItemStr) {
        List list;
        Enumeration enumeration = null;
        FileConnection infoValidateConnection = null;
        int index;

        // At root level the default item may be a partition such as "E:/", which is then opened
        // directly.
        if (rootName.equals(path)) {
            if (isDirectory(defaultItemStr)) {
                path = defaultItemStr;
                defaultItemStr = null;
            }
        } else if ("...".equals(defaultItemStr)) {
            // Extract directory and file portion
            index = path.lastIndexOf('/', path.length() - 2);

            // A single-level path such as "E:/" has no earlier '/', so the parent is the root list
            // and the partition is preselected.
            if (index == -1) {
                // No delimiter at level 2 (partition), so go to root
                defaultItemStr = path;
                path = rootName;
            } else {
                // Split path element portion
                defaultItemStr = path.substring(index + 1, path.length());
                path = path.substring(0, index + 1);
            }
        } else if (isDirectory(defaultItemStr)) {
            // A directory as default item means descending into it, with nothing preselected.
            path = path + defaultItemStr;
            defaultItemStr = null;
        }

        try {
            if (rootName.equals(path)) {
                // Enumerate all partitions
                enumeration = FileSystemRegistry.listRoots();
            } else {
                // Check existence of specified directory
                infoValidateConnection = openConnection(path, Connector.READ);

                // A missing directory is closed first, then the root list is shown instead.
                if (!infoValidateConnection.exists()) {
                    infoValidateConnection.close();
                    infoValidateConnection = null;

                    // Fall back to root
                    path = rootName;
                    enumeration = FileSystemRegistry.listRoots();
                } else {
                    enumeration = infoValidateConnection.list();
                }
            }

            String name;
            // Counts list positions and starts at 1 below root, so that the "..." entry is
            // skipped.
            int prefliminaryIndex = 0;
            int selectionIndex = -1;
            // The title holds the current directory; commandAction reads it back through
            // getTitle().
            list = new List(path, List.IMPLICIT);

            if (!rootName.equals(path)) {
                list.append("...", EntryIcon.getUpFolderIcon());
                prefliminaryIndex = 1;
            }

            while (enumeration.hasMoreElements()) {
                name = (String) enumeration.nextElement();

                if (defaultItemStr != null) {
                    if (defaultItemStr.equals(name)) {
                        selectionIndex = prefliminaryIndex;
                    }
                }

                if (isFile(name)) {
                    list.append(name, EntryIcon.getFileIcon());
                } else if (isDirectory(name)) {
                    list.append(name, EntryIcon.getFolderIcon());
                }
                prefliminaryIndex++;
            }
            HelpForm.applyFitPolicy(list);

            if (infoValidateConnection != null) {
                infoValidateConnection.close();
            }

            if (selectionIndex >= 0) {
                list.setSelectedIndex(selectionIndex, true);
            }
        } catch (SecurityException e) {
            Momo.showScreen(UiFactory.createAlert(Localizer.getText19()));
            return null;
        } catch (Exception e) {
            Momo.showScreen(UiFactory.createAlert(e.getMessage()));
            return null;
        }

        // At root only up and select are offered, since OK, view, root and back need a directory.
        list.addCommand(upCommand);
        list.setSelectCommand(selectCommand);
        // Further commands only below the root level
        if (!rootName.equals(path)) {
            list.addCommand(okCommand);
            list.addCommand(viewCommand);
            list.addCommand(rootCommand);
            list.addCommand(backCommand);
        }
        list.setCommandListener(this);
        return list;
    } // buildList

    /** Whether string is a file entry.
     * @param str
     * @return true if filename */
    private static boolean isFile(final String str) {
        // A file is any name not ending in '/', apart from the "..." marker. An empty string
        // throws on charAt.
        if (str == null) {
            return false;
        }

        if (str.equals("...")) {
            return false;
        }

        if (str.charAt(str.length() - 1) != '/') {
            return true;
        }

        return false;
    } // isFile

    /** Whether string is a directory entry.
     * @param str
     * @return true if a directory */
    private static boolean isDirectory(final String str) {
        if (str == null) {
            return false;
        }

        if (str.equals("...")) {
            return false;
        }

        if (str.charAt(str.length() - 1) == '/') {
            return true;
        }

        return false;
    } // isDirectory

    /** Create a text box to view contents of selected file.
     *  @param title directory path of the file
     *  @param fileStr file name
     *  @return text box object or <code>null</code> */
    private TextBox createViewBox(final String title, final String fileStr) {
        String content = null;

        try {
            FileConnection infoConnection =
                    openConnection(title + fileStr, Connector.READ);

            InputStream is = infoConnection.openInputStream();

            // One byte beyond the 512 limit; if the single read returns 513 bytes, the file is
            // treated as longer.
            byte[] bytes = new byte[512 + 1];
            int bytesRead = is.read(bytes, 0, bytes.length);

            is.close();
            infoConnection.close();

            if (bytesRead > 0) {
                if (bytesRead > 512) {
                    String chunk = new String(bytes, 0, 512);

                    // Avoid being out of the allowed limit
                    int difference = 512 - chunk.length()
                            - " (to be continued ...)".length();

                    if (difference < 0) {
                        // Chunk part overlaps ' (to be continued ...)'
                        content = chunk.substring(0, chunk.length()
                                + difference) + " (to be continued ...)";
                    } else {
                        // Chunk part and ' (to be continued ...)' don't
                        // overlap in the total limit
                        content = chunk + " (to be continued ...)";
                    }
                } else {
                    // Zero bytes or end of stream leave content null, which gives an empty box.
                    content = new String(bytes, 0, bytesRead);
                }
            }
        } catch (SecurityException e) {
            Momo.showScreen(UiFactory.createAlert(Localizer.getText19()));
            return null;
        } catch (Exception e) {
            Momo.showScreen(UiFactory.createAlert(e.getMessage()));
            return null;
        }

        TextBox tb = new TextBox(Localizer.getText136() + ": " + fileStr, content,
                512, TextField.UNEDITABLE);
        tb.addCommand(upCommand);
        tb.setCommandListener(this);
        return tb;
    } // createViewBox

    /** Open a 'FileConnection' object for further accessing and
     *  processing with the supplied URL and opening mode.
     *  @param mode Connector static read (1), write (2), read/write (3)
     *  @param url path below 'file:///'
     *  @return request fileConnection object */
    static FileConnection openConnection(String url, int mode) throws IOException {
        return (FileConnection) Connector.open("file:///" + url, mode);
    } // openConnection

    /** Command selection processing.
     *  @param command command chosen
     *  @param displayable screen the command was issued at */
    public final void commandAction(final Command command,
                                        final Displayable disp) {
        // Cancel operation
        if (command == backCommand) {
            Momo.showScreen(returnScreen);

            // Return from the view screen to the current list
        } else if (command == upCommand && disp != currentList) {
            Momo.showScreen(currentList);

            // Switch to root drives/partitions list
        } else if (command == rootCommand) {
            List list = buildList(rootName, null);

            if (list == null) {
                return;
            }

            currentList = list;

            Momo.showScreen(currentList);
        } else {
            // Get current level
            String path = currentList.getTitle();

            // Keep the current directory as chosen path
            if (command == okCommand) {
                // Only the directory is stored; the file name field is left unchanged.
                pathItem.setText(path);

                Momo.showScreen(returnScreen);
            } else if (command == upCommand) {
                // Leave the browser when already at the root level
                if (path.equals(rootName)) {
                    Momo.showScreen(returnScreen);
                    return;
                }

                // Leave the browser when back at the starting path
                String preferencePath =
                        UiFactory.trimToNull(pathItem.getText());

                // Reaching the starting directory ends browsing instead of climbing further.
                if (path.equals(preferencePath)) {
                    Momo.showScreen(returnScreen);
                    return;
                }

                // The "..." default makes buildList move to the parent directory.
                List list = buildList(path, "...");

                if (list == null) {
                    return;
                }

                currentList = list;

                Momo.showScreen(currentList);
            } else {
                // Get current selection
                int index = UiFactory.getSelectedIndex(currentList);
                if (index < 0) {
                    return;
                }
                String str = currentList.getString(index);
                List list;

                // Select and view operations
                if (command == selectCommand) {
                    // Selecting a file does nothing; only "..." and directories are opened.
                    if (str.equals("...") || isDirectory(str)) {
                        list = buildList(path, str);

                        if (list == null) {
                            return;
                        }

                        currentList = list;

                        Momo.showScreen(currentList);
                    }
                } else if (command == viewCommand) {
                    if (isFile(str)) {
                        Momo.showScreen(createViewBox(path, str));
                    }
                }
            }
        }
    } // commandAction

} // FileBrowser
