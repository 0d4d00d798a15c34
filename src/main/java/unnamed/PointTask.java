/*
 * Applies a point change to every song in the database in three chained stages, each run by a new
 * PointTask with the next mode. Mode 0 writes x and y as the width and height of each renderable
 * page in one transaction, then posts mode 1 to the UI thread. Mode 1 asks the toolbar controller
 * to reset and then post mode 2. Any other mode repositions each song's items from the stored
 * point to (x, y) in a second transaction.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Runnable that applies a point change to all loaded songs in stages.
 *
 */
public final class PointTask implements Runnable {
  // mode 0: update page sizes, 1: wait for the controller, other: move annotations
  public final int mode;
  public final DialogResultCallback owner;
  public final int x;
  public final int y;
  public final PointF point;

  public PointTask(DialogResultCallback owner, int x, int y, PointF point, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.x = x;
    this.y = y;
    this.point = point;
  }

  @Override
  public void run() {
    switch (mode) {
      case 0 -> {
              DialogResultCallback owner = this.owner;
              ReaderToolbar toolbar = owner.toolbar;
              SheetsApplication sheets = toolbar.host;
              sheets.database.beginTransaction();
              ArrayList songs = sheets.database.songs;
              for (Object o : songs) {
                ArrayList pages = ((Song) o).files;
                for (Object x1 : pages) {
                  PdfDocumentState page = (PdfDocumentState) x1;
                  // Pages that are not renderable keep their old size and are not written back.
                  if (page.isRenderable()) {
                    page.width = x;
                    page.height = y;
                    sheets.database.updatePageSize(page);
                  }
                }
              }

              sheets.database.endTransactionSafely(true);
              // The next stage is queued only after the page-size transaction has been ended.
              toolbar.controller.getActivity().runOnUiThread(new PointTask(owner, x, y, point, 1));
            }
      case 1 -> {
              DialogResultCallback owner = this.owner;
              ReaderToolbar toolbar = owner.toolbar;
              toolbar.controller.resetAndPost(true, new PointTask(owner, x, y, point, 2));
            }
      default -> {
              DialogResultCallback owner = this.owner;
              // The target position is built from the int fields, while the stored PointF is
              // passed separately as the other point.
              PointF pos = new PointF(x, y);
              ReaderToolbar toolbar = owner.toolbar;
              SheetsApplication sheets = toolbar.host;
              sheets.database.beginTransaction();
              ArrayList songs = sheets.database.songs;
              for (Object o : songs) {
                Song song = (Song) o;
                toolbar.repositionItems(song, pos, point, false);
              }
              sheets.database.endTransactionSafely(true);
            }
    }
  }
}
