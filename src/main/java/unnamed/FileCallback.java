package unnamed;

import java.util.ArrayList;

/**
 * Receives a file path for the song controller. Kind 1: a song's file was replaced, the song
 * lists and tab titles are refreshed. Kind 3: a file picked for a CSV index import (the CSV
 * first, then its PDF).
 */
public final class FileCallback implements StringCallback {
    public final SongActivityController controller;
    public final int kind;

    public FileCallback(SongActivityController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void deliver(String path) {
        if (this.kind == 3) {
            if (path == null || path.length() == 0) {
                return;
            }
            ArrayList list = new ArrayList();
            list.add(path);
            if (!this.controller.importCsvFromList(list) && this.controller.pendingCsvPath.length() > 0) {
                this.controller.openCsvPicker();
            }
            return;
        }
        this.controller.updateTabTitles();
    }
}
