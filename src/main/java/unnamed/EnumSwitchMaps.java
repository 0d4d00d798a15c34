/*
 * Builds ordinal-to-case tables for FileChooserMode and FileSortMode, numbering the constants 1 to
 * 4 and 1 to 3 for switch statements.
 */
package unnamed;

public abstract class EnumSwitchMaps {
	/**
	 * Each array has one slot per enum constant, and unassigned slots stay 0.
	 */
	public static final int[] $SwitchMap$unnamed$FileFilterMode = new int[FileChooserMode.values().length];
	public static final int[] $SwitchMap$unnamed$FileSortMode;

	static {
		// A constant missing at run time raises NoSuchFieldError; catching it leaves that slot 0
		// and lets the remaining entries still be set.
		try {
			$SwitchMap$unnamed$FileFilterMode[FileChooserMode.FilesOnly.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$FileFilterMode[FileChooserMode.FilesAndDirectories.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$FileFilterMode[FileChooserMode.DirectoriesAndViewFiles.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$FileFilterMode[FileChooserMode.DirectoriesOnly.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$unnamed$FileSortMode = new int[FileSortMode.values().length];
		try {
			$SwitchMap$unnamed$FileSortMode[FileSortMode.SortByName.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$FileSortMode[FileSortMode.SortBySize.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$FileSortMode[FileSortMode.SortByDate.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
