package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
   public final int    kind;
   public final Object target;
   public final Object payload;

 @Override public final void run() {
  int kind = this.kind;
  int i = 0;
  switch (kind) {
   case  13: {
    Callable asyncTask = (Callable) this.target;
    ObjectHolder promiseHolder = (ObjectHolder) this.payload;
    SettableFuture innerPromise = (SettableFuture) promiseHolder.target;
    try {
     // The callable's result or its exception goes to the inner future, so no exception escapes
     // run().
     Object callResult = asyncTask.call();
     innerPromise.set(callResult);
     return;
    } catch (Exception throwable) {
     innerPromise.setException(throwable);
    }
    return;
   }
   case  14: {
    PageLayoutManager reader = (PageLayoutManager) this.target;
    Runnable runnable = (Runnable) this.payload;
    int pageWidth = reader.getContentWidth();
    int pageHeight = reader.getContentHeight();
    PlaybackState pageState = reader.viewState;
    Song currentSong = (Song) pageState.currentSong;
    int currentSongIndex = pageState.songIndex;
    int currentPageIndex = pageState.pageInSong;
    // This pass covers only songs of the current group. For each song only its first file is used,
    // and a fixed file size overrides the page size.
    String contentUri = FileHelper.getCacheDirectoryPath((Context) reader.contextRef.get(), false);
    Setlist group = (Setlist) pageState.setlist;
    boolean pageChanged = false;
    if (group != null) {
     ArrayList songs = group.songs;
     int songIndex = 0;
     int size = songs.size();
     int i1 = 0;
     while (i1 < size) {
      Song song = (Song) songs.get(i1);
      i1++;
      if (song.hasFiles()) {
       PdfDocumentState songFile = (PdfDocumentState) song.files.get(0);
       int adjustedPageWidth;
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
        ImageRenderFactory.getInstance().removeCached(songFile);
        RenderState pageBounds = songFile.pageBounds;
        RenderResult cacheEntry;
        if (pageBounds != null) {
         // Text of a fixed-size file is not zoomed; otherwise every bound and the font size are
         // scaled by the text zoom, for example a left of 10 at zoom 1.5 becomes 15.
         float zoomCycle = songFile.hasSize() ? 1.0f : AppSettings.defaultZoomScale;
         cacheEntry = ImageRenderFactory.getInstance()
                 .render(reader.getActivity(), contentUri, songFile.path, songFile.getName(), adjustedPageWidth, adjustedPageHeight,
                 pageBounds.offsetX * zoomCycle, pageBounds.offsetY * zoomCycle, pageBounds.spacing * zoomCycle, pageBounds.padding * zoomCycle,
                 pageBounds.alpha * zoomCycle, true, pageBounds.body, pageBounds.head, pageBounds.mode);
         RenderState currentBounds = songFile.pageBounds;
         KeyInfo dateValue = currentBounds.body;
         int previousYear = dateValue.letter;
         int previousMonth = dateValue.accidental;
         if (cacheEntry != null) {
          KeyInfo existingDate = cacheEntry.keyInfo;
          int existingYear = existingDate.letter;
          // A letter of -1 on the rendered key means it is not set. Otherwise, when the key
          // changed, the transposition moves by the semitones between them and the bounds are saved.
          if (existingYear != -1 && (previousYear != existingYear || previousMonth != existingDate.accidental)) {
           currentBounds.body = existingDate;
           int diffMonths = KeyInfo.semitonesBetween(previousYear, previousMonth, existingYear, existingDate.accidental);
           songFile.pageBounds.mode += diffMonths;
           reader.activityHost.database.saveAbcSettings(song.id, songFile, false);
          }
         }
        } else {
         cacheEntry = null;
        }
        if (cacheEntry != null) {
         if (reader.resizePage(song, cacheEntry)) {
          pageChanged = true;
         }
         reader.pageDataStore.remove(song);
        }
       } else {
        SongRenderer pdfSrc = (SongRenderer) reader.pageDataStore.renderers.get(songFile);
        boolean fromCache;
        if (pdfSrc == null) {
         pdfSrc = reader.createPageRender(songIndex, song, songFile);
         fromCache = false;
        } else {
         fromCache = true;
        }
        if (pdfSrc != null) {
         KeyInfo pdfEditDate = songFile.format.originalKey;
         int previousEditYear = pdfEditDate.letter;
         int previousEditMonth = pdfEditDate.accidental;
         float zoomCycle = reader.computeZoom(song, songFile);
         // Only pages already in the cache get their combined flag set again. They are laid out
         // once more below with the same arguments.
         if (fromCache) {
          Setlist setlist = (Setlist) pageState.setlist;
          if ((reader instanceof ReaderController) && !reader.isLocked() && reader.viewMode == 3 && AppSettings.previewNextSong && reader.shouldPreloadNext(setlist, song, songIndex)) {
           pdfSrc.doLayout(zoomCycle, adjustedPageWidth, adjustedPageHeight);
           pdfSrc.hasImage = AppSettings.readerMode == 2 || pdfSrc.pages.size() == 1;
          } else {
           pdfSrc.hasImage = false;
          }
         }
         pdfSrc.doLayout(zoomCycle, adjustedPageWidth, adjustedPageHeight);
         KeyInfo newEditDate = songFile.format.originalKey;
         int existingYear2 = newEditDate.letter;
         // When layout has changed the key, the transposition steps move by the semitone difference and the
         // info is saved.
         if (previousEditYear != existingYear2 || previousEditMonth != newEditDate.accidental) {
          int diffMonths = KeyInfo.semitonesBetween(previousEditYear, previousEditMonth, existingYear2, newEditDate.accidental);
          songFile.format.numberOfSteps += diffMonths;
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
    // The caller's runnable runs before the refresh is posted to the host handler, which receives
    // the state read before this pass.
    if (runnable != null) {
     runnable.run();
    }
    ((MainHandler) reader.handler.value).post(new PageRefreshTask(reader, pageChanged, currentSong, currentSongIndex, currentPageIndex));
    return;
   }
   case  15: {
    PageLayoutManager reader2 = (PageLayoutManager) this.target;
    ArrayList songs2 = (ArrayList) this.payload;
    SongLibrary appState = reader2.activityHost.database;
    Float defaultZoom = 100.0f;
    Float defaultPan = 0.0f;
    // Every song's per-page zoom is reset to 100 and pan to 0 in one transaction; an exception
    // ends it without marking it successful.
    appState.database.beginTransaction();
    try {
     ContentValues contentValues = new ContentValues();
     contentValues.put("LandZoom", defaultZoom);
     contentValues.put("LandPanX", defaultPan);
     contentValues.put("LandPanY", defaultPan);
     contentValues.put("Zoom", defaultZoom);
     contentValues.put("PortPanX", defaultPan);
     contentValues.put("PortPanY", defaultPan);
     int i1 = songs2.size();
     int i2 = 0;
     // Once an update touches no rows, the remaining songs are still updated but no longer refreshed.
     int success = 1;
     while (i2 < i1) {
      String[] whereArgs = new String[1];
      Song song = (Song) songs2.get(i2);
      i2++;
      whereArgs[0] = String.valueOf(song.id);
      success &= appState.database.update("ZoomPerPage", contentValues, "SongId = ?", whereArgs) >= 1 ? 1 : 0;
      if (success != 0) {
       appState.touchSongModified(song);
      }
     }
     appState.database.setTransactionSuccessful();
     appState.database.endTransaction();
    } catch (Exception e) {
     e.printStackTrace();
     appState.database.endTransaction();
    }
    return;
   }
   case  16: {
    PageLayoutManager target2 = (PageLayoutManager) this.target;
    Song song2 = (Song) this.payload;
    target2.activityHost.database.updateVerticalZoom(song2, 1.0f);
    return;
   }
   case  17: {
    PageLayoutManager reader3 = (PageLayoutManager) this.target;
    Setlist setlist2 = (Setlist) this.payload;
    SongLibrary appState2 = reader3.activityHost.database;
    // VerticalZoom is reset to 1 for each song in the setlist in one transaction, and each song is
    // refreshed after its update.
    appState2.database.beginTransaction();
    ContentValues contentValues2 = new ContentValues();
    contentValues2.put("VerticalZoom", 1.0f);
    ArrayList songs3 = setlist2.songs;
    int songCount2 = songs3.size();
    for (int i6 = 0; i6 < songCount2; i6++) {
     Song song3 = (Song) songs3.get(i6);
     String[] whereArgs3 = new String[1];
     whereArgs3[0] = String.valueOf(song3.id);
     appState2.database.update("Songs", contentValues2, "Id = ?", whereArgs3);
     appState2.touchSongModified(song3);
    }
    appState2.database.setTransactionSuccessful();
    appState2.database.endTransaction();
    return;
   }
   case  18: {
    PageLayoutManager reader4 = (PageLayoutManager) this.target;
    TaskRunnable taskRunnable = (TaskRunnable) this.payload;
    reader4.pagesView.resetScrollState();
    taskRunnable.run();
    return;
   }
   case  22: {
    FileChooserActivity fileChooserActivity = (FileChooserActivity) this.target;
    Bundle bundle = (Bundle) this.payload;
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
    DriveAccountDelegate authTask2 = (DriveAccountDelegate) this.target;
    Activity loginContext2 = (Activity) this.payload;
    Reference activityContext = authTask2.activityRef;
    try {
     // The account name is fetched only to check that the Drive credentials work. Network I/O
     // happens here, so this must not run on the UI thread.
     authTask2.driveService.drive.about().get().setFields("user/displayName").execute().getUser().getDisplayName();
     loginContext2.runOnUiThread(new AuthUiAction(authTask2, 3));
    } catch (IOException e) {
     // A recoverable auth error is passed back on the UI thread as kind 29, which reaches the
     // default case.
     if (e instanceof UserRecoverableAuthIOException) {
      ActionRunnable actionRunnable = new ActionRunnable(29, authTask2, (UserRecoverableAuthIOException) e);
      loginContext2.runOnUiThread(actionRunnable);
     } else {
      loginContext2.runOnUiThread(new AuthUiAction(authTask2, 4));
      if (e instanceof GoogleAuthIOException) {
       Throwable cause = e.getCause();
       // The screen-lock message is shown only for that exact cause message; other Drive auth
       // errors show nothing beyond the failed state.
       if (!(cause == null || cause.getMessage() == null) && cause.getMessage().equals("DeviceManagementScreenLockRequired")) {
        AppUtils.showMessage((Activity) activityContext.get(), ((Activity) activityContext.get()).getString(R.string.drive_screen_lock_required), null);
       }
      } else {
       AppUtils.showMessage(loginContext2, e.getLocalizedMessage(), null);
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
