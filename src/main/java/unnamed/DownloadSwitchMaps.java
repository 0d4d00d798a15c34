/*
 * Built once in a static block, the array turns an ExportTarget's ordinal into a fixed case
 * number, so switches on it keep working if the enum's constants are reordered.
 */
package unnamed;

/**
 * Case numbers for switching on where a download comes from: 1 to 3 for the places that need no
 * download (none, this device, a document provider), then Dropbox 4, Drive 5, OneDrive 6 and
 * Nextcloud 7.
 */
public final class DownloadSwitchMaps {
    /**
     * Sized by values().length, so a constant added to ExportTarget without a line below maps to
     * 0, which matches no listed case.
     */
    public static final int[] exportTargetMap = new int[ExportTarget.values().length];

    static {
        exportTargetMap[ExportTarget.None.ordinal()] = 1;
        exportTargetMap[ExportTarget.Local.ordinal()] = 2;
        exportTargetMap[ExportTarget.SAF.ordinal()] = 3;
        exportTargetMap[ExportTarget.Dropbox.ordinal()] = 4;
        exportTargetMap[ExportTarget.Drive.ordinal()] = 5;
        exportTargetMap[ExportTarget.OneDrive.ordinal()] = 6;
        exportTargetMap[ExportTarget.Nextcloud.ordinal()] = 7;
    }

    private DownloadSwitchMaps() {
    }
}
