/*
 * Routes a chosen file by kind. Kind 3 wraps a non-null file's absolute path in a one-element list
 * for importCsvFromList, and reopens the CSV picker when that import returns false while
 * pendingCsvPath is not empty. Every kind other than 3 only refreshes the tab titles, even for a
 * null file.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives a file for the song controller. Kind 1: a song's file was replaced, the tab titles
 * are refreshed. Kind 3: a file picked for a CSV index import (the CSV first, then its PDF).
 */
public final class SongFileCallback implements FileCallback {
    public final SongActivityController controller;
    public final int kind;

    public SongFileCallback(SongActivityController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void onFileChosen(File file) {
        if (this.kind == 3) {
            if (file == null) {
                return;
            }
            ArrayList list = new ArrayList();
            list.add(file.getAbsolutePath());
            // When the import fails and pendingCsvPath is empty, the method simply returns without
            // reopening the picker.
            if (!this.controller.importCsvFromList(list) && this.controller.pendingCsvPath.length() > 0) {
                this.controller.openCsvPicker();
            }
            return;
        }
        this.controller.updateTabTitles();
    }
}
