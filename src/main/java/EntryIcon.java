/*
 * Supplies category icons and file-browser icons for lists, sized from a user setting. setIconSize
 * turns a requested size into one pixel size for list rows and another for choice groups. It also
 * allocates one cache slot per category for each size and drops the folder, file and up-folder
 * icons so they reload at the new size. Lookups load each PNG resource on first use through
 * loadIcon, shrink it by nearest-neighbour sampling and keep it in the matching cache. Until
 * setIconSize yields a nonzero size, every cached lookup returns null.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

class EntryIcon {

    /**
     * Pixel height of list-row icons; 0 means list icons are off, and every list getter then
     * returns null.
     */
    private static int iconSize;
    /**
     * Pixel size of choice-group icons, rounded down to a listed size; it is forced to 0 whenever
     * list icons are off.
     */
    private static int maxIconSize;
    /**
     * Both caches are indexed by category index and sized to categoryNames().length; they are null
     * while icons are off.
     */
    private static Image[] iconCache;
    private static Image[] choiceIconCache;
    private static Image folderIcon;
    private static Image fileIcon;
    private static Image upFolderIcon;


    /**
     * A fresh array on every call; an entry's choice value indexes it directly, and index 0 is the
     * fallback for unknown names and for entries without a category.
     */
    private static String[] categoryNames() {
        return new String[]{"empty", "food", "health", "clothes", "education", "house", "wash", "phone", "cosmetics", "gift", "culture", "cards", "car", "travel", "alcohol", "others", "computer", "entertainment", "accommodation", "sport", "taxi"};
    }

    /**
     * Index 0 and 1 are codes rather than sizes: 0 switches icons off and 1 asks for the largest
     * size fitting the list image area; from index 2 on the values are pixel sizes from 10 to 64.
     */
    static byte[] iconSizes() {
        return new byte[]{0, 1, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64};
    }

    /**
     * Labels follow iconSizes index for index, so both arrays must stay the same length.
     */
    static String[] sizeLabels() {
        byte[] sizes = iconSizes();
        int count = sizes.length;
        String[] labels = new String[count];
        labels[0] = Localizer.getText94();
        // Label 1 shows the pixel size that code 1 would resolve to right now, e.g. "(32px) "
        // followed by the localized text.
        labels[1] = "(" + maxAllowedSize() + "px) " + Localizer.getText92();
        for (int i = 2; i < count; i++) {
            labels[i] = sizes[i] + "px";
        }
        return labels;
    }

    static int indexOfCategory(String category) {
        // A name that is not found falls back to index 0 rather than a negative index.
        int index = UiFactory.indexOf(categoryNames(), category);
        if (index < 0) {
            return 0;
        }
        return index;
    }

    /**
     * Takes the smaller side so a square icon fits the list image area; for example, width 40 and
     * height 32 give 32.
     */
    private static int maxAllowedSize() {
        int width = AppSettings.getImageListWidth();
        int height = AppSettings.getImageListHeight();
        return height > width ? width : height;
    }

    /**
     * Example: request 1 on a 40x32 list area gives maxAllowedSize 32 and closestSize(32) = 32; a
     * request of 5 is below the smallest size, so closestSize returns 0 and icons end up off.
     */
    static void setIconSize(byte requestedSize) {
        int size = requestedSize;
        if (requestedSize == 0) {
            iconSize = 0;
        } else {
            if (size == 1) {
                size = maxAllowedSize();
            }
            iconSize = closestSize(size);
        }
        if (iconSize > 0) {
            // The choice size also uses the smaller of the two choice image dimensions and is
            // rounded down by closestSize.
            int choiceWidth = AppSettings.getImageChoiceHeight();
            int choiceHeight = AppSettings.getImageChoiceWidth();
            if (choiceWidth > choiceHeight) {
                choiceWidth = choiceHeight;
            }
            maxIconSize = closestSize(choiceWidth);
            int count = categoryNames().length;
            iconCache = new Image[count];
            choiceIconCache = new Image[count];
        } else {
            maxIconSize = 0;
            iconCache = null;
            choiceIconCache = null;
        }
        // Cleared even when the size is unchanged, so the next getter reloads them at the current
        // iconSize.
        folderIcon = null;
        fileIcon = null;
        upFolderIcon = null;
    }

    /**
     * Scans from the largest size down and stops at index 2, so the codes 0 and 1 are never
     * returned as sizes. Example: 37 gives 37, 100 gives 64, and anything under 10 gives 0.
     */
    private static int closestSize(int requestedSize) {
        byte[] sizes = iconSizes();
        for (int i = sizes.length - 1; i > 1; i--) {
            if (requestedSize >= sizes[i]) {
                return sizes[i];
            }
        }
        return 0;
    }

    static Image loadIcon(String name, int size) {
        Image original = loadPng(name);
        if (original == null) {
            return null;
        }
        // At 64 or above the image is returned at its own resolution; below that it is scaled to
        // the requested height.
        if (size < 64) {
            original = scaleImage(original, size, false);
        }
        return original;
    }

    /**
     * Same as loadIcon but lightened to gray; at 64 or above only the color conversion is applied,
     * without scaling.
     */
    static Image loadGrayIcon(String name, int size) {
        Image original = loadPng(name);
        if (original == null) {
            return null;
        }
        if (size < 64) {
            return scaleImage(original, size, true);
        }
        // Reads all pixels into a row-major ARGB array, converts them in place and rebuilds an
        // image that keeps alpha.
        Image image = original;
        int width = original.getWidth();
        int height = image.getHeight();
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        toGrayscale(rgb);
        return Image.createRGBImage(rgb, width, height, true);
    }

    private static Image loadPng(String name) {
        try {
            // Resources are looked up from the root with a .png suffix; any failure yields null,
            // so callers end up with no icon.
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    static Image categoryIcon(int index, int size) {
        return loadIcon(categoryNames()[index], size);
    }

    /**
     * Nearest-neighbour scaling to a height of target, with the width kept in proportion. Example:
     * a 64x64 source at target 16 gives newWidth 16, and output pixel (x, y) copies source pixel
     * (4x, 4y).
     */
    private static Image scaleImage(Image source, int target, boolean gray) {
        int width = source.getWidth();
        int height = source.getHeight();
        int newWidth = (width * target) / height;
        int[] src = new int[width * height];
        source.getRGB(src, 0, width, 0, 0, width, height);
        int[] dst = new int[newWidth * target];
        for (int y = 0; y < target; y++) {
            int srcY = (y * height) / target;
            for (int x = 0; x < newWidth; x++) {
                int srcX = (x * width) / newWidth;
                dst[(newWidth * y) + x] = src[(width * srcY) + srcX];
            }
        }
        int[] result = dst;
        if (gray) {
            toGrayscale(result);
        }
        return Image.createRGBImage(result, newWidth, target, true);
    }

    /**
     * Keeps alpha and replaces R, G and B with a lightened average: each channel is divided by 3
     * before summing, then halved and raised by 127, so results lie in 127..254. Example: opaque
     * pure red gives 85, then 42 + 127 = 169 in all three channels.
     */
    private static void toGrayscale(int[] rgb) {
        int length = rgb.length;
        for (int i = 0; i < length; i++) {
            int color = rgb[i];
            int[] channels = new int[4];
            channels[0] = (-16777216 & color) >>> 24;
            channels[1] = (16711680 & color) >>> 16;
            channels[2] = (65280 & color) >>> 8;
            channels[3] = 255 & color;
            int gray = (channels[1] / 3) + (channels[2] / 3) + (channels[3] / 3);
            int gray2 = (gray / 2) + 127;
            channels[1] = gray2;
            channels[2] = gray2;
            channels[3] = gray2;
            rgb[i] = (channels[0] << 24) | (channels[1] << 16) | (channels[2] << 8) | channels[3];
        }
    }

    /**
     * Returns null both when icons are off and when the vector is empty, so callers must treat
     * null as "no icons".
     */
    static Image[] iconsForRecords(Vector records) {
        if (iconSize == 0) {
            return null;
        }
        int size = records.size();
        if (size == 0) {
            return null;
        }
        Image[] icons = new Image[size];
        for (int i = 0; i < size; i++) {
            icons[i] = iconForRecord((Entry) records.elementAt(i));
        }
        return icons;
    }

    static Image iconForRecord(Entry entry) {
        // An entry without a category reference shows the index 0 icon.
        ContactRecord payee = entry.getCategoryRef();
        if (payee == null) {
            return cachedIcon(0);
        }
        return cachedIcon(payee.getChoice());
    }

    static Image[] iconsForEntries(Vector vector) {
        if (iconSize == 0) {
            return null;
        }
        int size = vector.size();
        if (size == 0) {
            return null;
        }
        Image[] icons = new Image[size];
        for (int i = 0; i < size; i++) {
            icons[i] = cachedIcon(((ContactRecord) vector.elementAt(i)).getChoice());
        }
        return icons;
    }

    static Image iconForEntry(ContactRecord entry) {
        return cachedIcon(entry.getChoice());
    }

    /**
     * The index must lie within the category list; the slot is filled on first request and reused
     * afterwards.
     */
    private static Image cachedIcon(int index) {
        if (iconSize == 0) {
            return null;
        }
        if (iconCache[index] == null) {
            iconCache[index] = loadIcon(categoryNames()[index], iconSize);
        }
        return iconCache[index];
    }

    /**
     * Loads every missing slot, then returns the cache array itself rather than a copy.
     */
    static Image[] choiceIcons() {
        if (maxIconSize == 0) {
            return null;
        }
        int count = choiceIconCache.length;
        for (int i = 0; i < count; i++) {
            if (choiceIconCache[i] == null) {
                choiceIconCache[i] = loadIcon(categoryNames()[i], maxIconSize);
            }
        }
        return choiceIconCache;
    }

    /**
     * The first headerCount slots get the index 0 icon; only a count of 1 or 2 is handled, and
     * each record's icon follows from slot headerCount on.
     */
    static Image[] iconsWithHeader(Vector records, int headerCount) {
        if (maxIconSize == 0) {
            return null;
        }
        int size = records.size();
        Image[] icons = new Image[size + headerCount];
        icons[0] = cachedChoiceIcon(0);
        if (headerCount == 2) {
            icons[1] = cachedChoiceIcon(0);
        }
        for (int i = 0; i < size; i++) {
            icons[i + headerCount] = cachedChoiceIcon(((ContactRecord) records.elementAt(i)).getChoice());
        }
        return icons;
    }

    static Image choiceIconForEntry(ContactRecord entry) {
        return cachedChoiceIcon(entry.getChoice());
    }

    private static Image cachedChoiceIcon(int index) {
        if (maxIconSize == 0) {
            return null;
        }
        if (choiceIconCache[index] == null) {
            choiceIconCache[index] = loadIcon(categoryNames()[index], maxIconSize);
        }
        return choiceIconCache[index];
    }

    /**
     * The folder, file and up-folder getters share one pattern: load once at iconSize, then reuse
     * until setIconSize clears the field.
     */
    static Image getFolderIcon() {
        if (iconSize == 0) {
            return null;
        }
        if (folderIcon == null) {
            folderIcon = loadIcon("folder", iconSize);
        }
        return folderIcon;
    }

    static Image getFileIcon() {
        if (iconSize == 0) {
            return null;
        }
        if (fileIcon == null) {
            fileIcon = loadIcon("file", iconSize);
        }
        return fileIcon;
    }

    static Image getUpFolderIcon() {
        if (iconSize == 0) {
            return null;
        }
        if (upFolderIcon == null) {
            upFolderIcon = loadIcon("upFolder", iconSize);
        }
        return upFolderIcon;
    }
}
