/*
 * Everything except title and enabled is final and set only by the constructor. Its twelve
 * arguments are positional, with several ints and Strings in a row, so swapping two of the same
 * type still compiles and silently mislabels the account.
 */
package unnamed;

/**
 * One place files can come from or go to (this device, a cloud service or a document provider):
 * its type, the file-provider service that browses it, its menu and action-bar items, icon, the
 * preference keys that remember its last folders, and its root path.
 */
public final class CloudAccount {
    public final ExportTarget type;
    public final int typeValue;
    public final int abId;
    public final Class providerClass;
    public final String chooserKey;
    public final int menuId;
    public final int iconId;
    public final String browsePrefKey;
    public final String audioPrefKey;
    public final String prefKey;
    public final int labelId;
    public final String rootPath;
    /** Set once by CloudFileManager.refreshProviders. */
    public String title;
    // On unless refreshProviders turns it off by the settings; this device's storage is always on.
    public boolean enabled = true;

    /**
     * Arguments are stored exactly as given, with no checks or copies.
     */
    public CloudAccount(ExportTarget type, int typeValue, int abId, Class providerClass, String chooserKey, int menuId, int iconId, String browsePrefKey, String audioPrefKey, String prefKey, int labelId, String rootPath) {
        this.type = type;
        this.typeValue = typeValue;
        this.abId = abId;
        this.providerClass = providerClass;
        this.chooserKey = chooserKey;
        this.menuId = menuId;
        this.iconId = iconId;
        this.browsePrefKey = browsePrefKey;
        this.audioPrefKey = audioPrefKey;
        this.prefKey = prefKey;
        this.labelId = labelId;
        this.rootPath = rootPath;
    }
}
