/*
 * Runs one deferred action chosen by an integer kind, casting the two untyped fields to whatever
 * that kind needs. Most kinds work on a reader's layout or database: re-laying out every song of
 * the current setlist, or resetting stored zoom, pan or vertical zoom. Other kinds complete a
 * SettableFuture, reset scrolling, open a chooser folder or check a Drive account. The Drive check
 * posts its outcomes to the UI thread, and a recoverable auth failure re-enters this class with
 * kind 29, which lands in the default branch. Pairing a kind with the wrong target or payload
 * types fails with ClassCastException at run time.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Size;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.common.util.concurrent.ClosingFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.concurrent.Callable;

// Runs one of several deferred actions, selected by kind, on the given target and payload.
public final class ActionRunnable implements Runnable {
   /**
    * Kinds 13 to 18, 22 and 28 have their own branch. Every other value, including the 29 built in
    * the Drive branch, runs the default branch.
    */
   public final int    kind;
   /**
    * Its type depends on kind and is cast inside each branch.
    */
   public final Object target;
   public final Object payload;

 @Override public final void run() {
  switch (this.kind) {
   case  13: {
    // Completes the future held in the payload with either the callable's result or the exception
    // it threw, so waiters are always released.
    Callable asyncTask = (Callable) this.target;
    ObjectHolder promiseHolder = (ObjectHolder) this.payload;
    SettableFuture innerPromise = (SettableFuture) promiseHolder.target;
    try {
     innerPromise.set(asyncTask.call());
     return;
    } catch (Exception throwable) {
     innerPromise.setException(throwable);
    }
    return;
   }
   case  14: {
    PageLayoutManager reader = (PageLayoutManager) this.target;
    Runnable runnable = (Runnable) this.payload;
    // Size and position are read before the loop, so PageRefreshTask receives the values from
    // before relayout.
    int pageWidth = reader.getContentWidth();
    int pageHeight = reader.getContentHeight();
    PlaybackState pageState = reader.viewState;
    Song currentSong = pageState.currentSong;
    int currentSongIndex = pageState.songIndex;
    int currentPageIndex = pageState.pageInSong;
    String cacheDirectory = FileHelper.getCacheDirectoryPath(reader.contextRef.get(), false);
    Setlist group = (Setlist) pageState.setlist;
    boolean pageChanged = false;
    if (group != null) {
     ArrayList songs = group.songs;
     // Counts every setlist entry, including songs without files, so it stays equal to the song's
     // position in the list that createPageRender receives.
     int songIndex = 0;
     int size = songs.size();
     int listIndex = 0;
     while (listIndex < size) {
      Song song = (Song) songs.get(listIndex);
      listIndex++;
      if (song.hasFiles()) {
       // Only each song's first file is re-laid out.
       PdfDocumentState songFile = (PdfDocumentState) song.files.get(0);
       int adjustedPageWidth;
       // A file with its own stored size lays out at that size; otherwise it uses the reader's
       // content area.
       if (songFile.hasSize()) {
        adjustedPageWidth = songFile.width;
       } else {
        adjustedPageWidth = pageWidth;
       }
       int adjustedPageHeight;
       if (songFile.hasSize()) {
        adjustedPageHeight = songFile.height;
       } else {
        adjustedPageHeight = pageHeight;
       }
       if (songFile.isAbc()) {
        // Drops the cached ABC image so the render below produces a fresh one.
        ImageRenderFactory.getInstance().removeCached(songFile);
        RenderState pageBounds = songFile.pageBounds;
        RenderResult cacheEntry;
        if (pageBounds != null) {
         // Offsets and spacing are stored at unit scale, so files without their own size scale
         // them by the default zoom; if that setting were 1.5, an offsetX of 10 would render at
         // 15.
         float textZoom = songFile.hasSize() ? 1.0f : AppSettings.defaultZoomScale;
         cacheEntry = ImageRenderFactory.getInstance()
                 .render(reader.getActivity(), cacheDirectory, songFile.path, songFile.getName(), adjustedPageWidth, adjustedPageHeight,
                 pageBounds.offsetX * textZoom, pageBounds.offsetY * textZoom, pageBounds.spacing * textZoom, pageBounds.padding * textZoom,
                 pageBounds.alpha * textZoom, true, pageBounds.body, pageBounds.head, pageBounds.mode);
         RenderState currentBounds = songFile.pageBounds;
         KeyInfo oldKey = currentBounds.body;
         int oldLetter = oldKey.letter;
         int oldAccidental = oldKey.accidental;
         if (cacheEntry != null) {
          KeyInfo newKey = cacheEntry.keyInfo;
          int newLetter = newKey.letter;
          // A letter of -1 on the rendered key means it is not set. Otherwise, when the key
          // changed, the transposition moves by the semitones between them and the bounds are saved.
          if (newLetter != -1 && (oldLetter != newLetter || oldAccidental != newKey.accidental)) {
           currentBounds.body = newKey;
           int semitones = KeyInfo.semitonesBetween(oldLetter, oldAccidental, newLetter, newKey.accidental);
           songFile.pageBounds.mode += semitones;
           reader.activityHost.database.saveAbcSettings(song.id, songFile, false);
          }
         }
        } else {
         cacheEntry = null;
        }
        if (cacheEntry != null) {
         // pageChanged only ever goes from false to true, so one resized song is enough to mark
         // the refresh as changed.
         if (reader.resizePage(song, cacheEntry)) {
          pageChanged = true;
         }
         // Removes the song's stored page data so it is rebuilt from the new render.
         reader.pageDataStore.remove(song);
        }
       } else {
        // A renderer found in the page store counts as cached; one created here does not, and only
        // cached ones get the preview pass below.
        SongRenderer pdfSrc = (SongRenderer) reader.pageDataStore.renderers.get(songFile);
        boolean fromCache;
        if (pdfSrc == null) {
         pdfSrc = reader.createPageRender(songIndex, song, songFile);
         fromCache = false;
        } else {
         fromCache = true;
        }
        if (pdfSrc != null) {
         // The key is captured before layout so any key change made by doLayout can be detected
         // afterwards.
         KeyInfo oldKey = songFile.format.originalKey;
         int oldLetter = oldKey.letter;
         int oldAccidental = oldKey.accidental;
         float zoom = reader.computeZoom(song, songFile);
         if (fromCache) {
          Setlist setlist = (Setlist) pageState.setlist;
          // A cached renderer is laid out early and may show its image only when the reader is a
          // ReaderController, is unlocked, is in view mode 3, has next-song preview on, and
          // shouldPreloadNext approves this song.
          if ((reader instanceof ReaderController) && !reader.isLocked() && reader.viewMode == 3 && AppSettings.previewNextSong && reader.shouldPreloadNext(setlist, song, songIndex)) {
           pdfSrc.doLayout(zoom, adjustedPageWidth, adjustedPageHeight);
           // The image is kept when reader mode is 2 or the song has exactly one page.
           pdfSrc.hasImage = AppSettings.readerMode == 2 || pdfSrc.pages.size() == 1;
          } else {
           pdfSrc.hasImage = false;
          }
         }
         pdfSrc.doLayout(zoom, adjustedPageWidth, adjustedPageHeight);
         KeyInfo newKey = songFile.format.originalKey;
         int newLetter = newKey.letter;
         // When layout has changed the key, the transposition steps move by the semitone difference and the
         // info is saved.
         if (oldLetter != newLetter || oldAccidental != newKey.accidental) {
          int semitones = KeyInfo.semitonesBetween(oldLetter, oldAccidental, newLetter, newKey.accidental);
          songFile.format.numberOfSteps += semitones;
          reader.activityHost.database.saveTransposeSettings(songFile);
         }
         if (reader.resizePageFromRender(song, pdfSrc)) {
          pageChanged = true;
         }
         reader.pageDataStore.remove(song);
        }
       }
      }
      songIndex++;
     }
    }
    // The optional callback runs before the refresh is posted, so it sees the new layouts before
    // the pages redraw.
    if (runnable != null) {
     runnable.run();
    }
    ((MainHandler) reader.handler.value).post(new PageRefreshTask(reader, pageChanged, currentSong, currentSongIndex, currentPageIndex));
    return;
   }
   case  15: {
    PageLayoutManager reader = (PageLayoutManager) this.target;
    ArrayList songs = (ArrayList) this.payload;
    SongLibrary library = reader.activityHost.database;
    // Zoom 100 and pan 0 are written for both orientations, landscape and portrait.
    Float defaultZoom = 100.0f;
    Float defaultPan = 0.0f;
    library.database.beginTransaction();
    try {
     ContentValues contentValues = new ContentValues();
     contentValues.put("LandZoom", defaultZoom);
     contentValues.put("LandPanX", defaultPan);
     contentValues.put("LandPanY", defaultPan);
     contentValues.put("Zoom", defaultZoom);
     contentValues.put("PortPanX", defaultPan);
     contentValues.put("PortPanY", defaultPan);
     int songCount = songs.size();
     int index = 0;
     // Once an update touches no rows, the remaining songs are still updated but no longer refreshed.
     int success = 1;
     while (index < songCount) {
      String[] whereArgs = new String[1];
      Song song = (Song) songs.get(index);
      index++;
      whereArgs[0] = String.valueOf(song.id);
      // For example, if updates touch 2, 0 and 3 rows, success goes 1, 0, 0, and only the first
      // song is marked modified.
      success &= library.database.update("ZoomPerPage", contentValues, "SongId = ?", whereArgs) >= 1 ? 1 : 0;
      if (success != 0) {
       library.touchSongModified(song);
      }
     }
     library.database.setTransactionSuccessful();
     // The transaction commits only if every update succeeds; on an exception it ends without
     // being marked successful, so the zoom changes roll back.
     library.database.endTransaction();
    } catch (Exception e) {
     e.printStackTrace();
     library.database.endTransaction();
    }
    return;
   }
   case  16: {
    PageLayoutManager reader = (PageLayoutManager) this.target;
    Song song = (Song) this.payload;
    // Resets the vertical zoom of this one song to 1.0.
    reader.activityHost.database.updateVerticalZoom(song, 1.0f);
    return;
   }
   case  17: {
    PageLayoutManager reader = (PageLayoutManager) this.target;
    Setlist setlist = (Setlist) this.payload;
    SongLibrary library = reader.activityHost.database;
    library.database.beginTransaction();
    ContentValues contentValues = new ContentValues();
    // Every song in the setlist gets vertical zoom 1.0 inside one transaction, and each one is
    // marked modified.
    contentValues.put("VerticalZoom", 1.0f);
    ArrayList songs = setlist.songs;
    int songCount = songs.size();
    for (int index = 0; index < songCount; index++) {
     Song song = (Song) songs.get(index);
     String[] whereArgs = new String[1];
     whereArgs[0] = String.valueOf(song.id);
     library.database.update("Songs", contentValues, "Id = ?", whereArgs);
     library.touchSongModified(song);
    }
    library.database.setTransactionSuccessful();
    library.database.endTransaction();
    return;
   }
   case  18: {
    PageLayoutManager reader = (PageLayoutManager) this.target;
    TaskRunnable taskRunnable = (TaskRunnable) this.payload;
    // Scroll state is reset before the task runs, so the task starts from a clean scroll position.
    reader.pagesView.resetScrollState();
    taskRunnable.run();
    return;
   }
   case  22: {
    FileChooserActivity fileChooserActivity = (FileChooserActivity) this.target;
    Bundle bundle = (Bundle) this.payload;
    // The Drive menu item is shown only for the Drive provider, and only if the menu has already
    // created it.
    if (fileChooserActivity.providerType == ExportTarget.Drive) {
     MenuItem driveItem = fileChooserActivity.driveMenuItem;
     if (driveItem != null) {
      driveItem.setVisible(true);
     }
    }
    fileChooserActivity.loadFolder(bundle);
    return;
   }
   case  28: {
    DriveAccountDelegate authTask = (DriveAccountDelegate) this.target;
    Activity activity = (Activity) this.payload;
    Reference activityContext = authTask.activityRef;
    try {
     // The display name is fetched only to prove that the account can reach Drive, and the value
     // is discarded. Success shows UI state 3.
     authTask.driveService.drive.about().get().setFields("user/displayName").execute().getUser().getDisplayName();
     activity.runOnUiThread(new AuthUiAction(authTask, 3));
    } catch (IOException e) {
     if (e instanceof UserRecoverableAuthIOException) {
      // A recoverable auth error goes back to the UI thread as kind 29, which the default branch
      // passes to handleAuthError.
      activity.runOnUiThread(new ActionRunnable(29, authTask, (UserRecoverableAuthIOException) e));
     } else {
      activity.runOnUiThread(new AuthUiAction(authTask, 4));
      if (e instanceof GoogleAuthIOException) {
       Throwable cause = e.getCause();
       // A GoogleAuthIOException produces a message only when its cause reports that a screen lock
       // is required. That message goes to the activity held by the delegate's reference, not to
       // the payload activity.
       if (!(cause == null || cause.getMessage() == null) && cause.getMessage().equals("DeviceManagementScreenLockRequired")) {
        AppUtils.showMessage((Activity) activityContext.get(), ((Activity) activityContext.get()).getString(R.string.drive_screen_lock_required), null);
       }
      } else {
       // Any other IOException shows its own localized message after UI state 4.
       AppUtils.showMessage(activity, e.getLocalizedMessage(), null);
      }
     }
    }
    return;
   }
   default: {
    DriveAccountDelegate authTask = (DriveAccountDelegate) this.target;
    UserRecoverableAuthIOException authIntentError = (UserRecoverableAuthIOException) this.payload;
    authTask.handleAuthError(authIntentError);
    return;
   }
  }
 }

 public ActionRunnable(int kind, Object target, Object payload) {
  this.kind = kind;
  this.target = target;
  this.payload = payload;
 }

}
