/*
 * Imports a list of file paths on a worker thread and reports the outcome on the UI thread.
 * doInBackground sorts each path into one of three kinds: an MSF archive (extension, a ".msf.txt"
 * suffix or FileHelper's temp-path matcher), an MSS setlist XML (extension or ".mss.xml" suffix),
 * or any other file, which goes to ImportHelper.importFile. Log text, counters and failed names
 * build up in the shared ImportHelper, and tags build up in the TagLists results. onPostExecute
 * reads both: it merges the groups and setlists of pending duplicate songs in one database
 * transaction, shows a results dialog and refreshes the song list. While parsing a setlist, the
 * worker waits on the helper's monitor for a dialog posted to the main thread.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quabevel.mobilesheetsfree.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.xmlpull.v1.XmlPullParser;

public final class MsfImportTask extends AsyncTask<Void, Integer, Boolean> {
   /**
    * Holds the controller weakly, so both phases fetch it again and do nothing useful once it has
    * been cleared.
    */
   public final WeakReference fragmentRef;
   /**
    * Tag lists gathered during the import. readSongEntries fills them, and onPostExecute uses them
    * as the global lists that collectInto merges each duplicate's tags into.
    */
   public final TagLists results;
   /**
    * Each element is cast to String and treated as a file path.
    */
   public final List paths;
   public final ProgressDialog progress;
   public final String sourceName;
   /**
    * Shared by both phases: it carries the log, the failure and skip counters, the failed names,
    * the pending duplicates and the per-archive parse state.
    */
   public final ImportHelper session;
   /**
    * Counts every path handled, failed or not, but not paths left unvisited after an early return.
    * The summary reports total minus failureCount as successes; for example, 5 paths with 2
    * failures gives 3 of 5.
    */
   public int total = 0;
   /**
    * Set for every MSF or MSS path, even when it failed or the context was gone, so that
    * onPostExecute refreshes the song list.
    */
   public boolean changed = false;

   public MsfImportTask(SongActivityController controller, ImportHelper helper, List paths, TagLists results, ProgressDialog progress, String sourceName) {
      this.fragmentRef = new WeakReference(controller);
      this.session = helper;
      this.paths = paths;
      this.results = results;
      this.progress = progress;
      this.sourceName = sourceName;
   }

   @Override
   public final Boolean doInBackground(Void... params) {
      ImportHelper helper = this.session;
      SongActivityController controller = (SongActivityController)this.fragmentRef.get();
      Activity activity = controller != null ? controller.getHostActivity() : null;
      // The import runs only with a live controller, a non-finishing activity and a sheet view.
      // Otherwise it returns false, and onPostExecute skips all result handling except
      // markPagesForReload. The sheet view's rendering, queued cache tasks and native resources
      // are released before any file is read.
      if(controller != null && !activity.isFinishing() && controller.appState != null && controller.appState.sheetView != null) {
         controller.appState.sheetView.renderEngine.clear();
         controller.appState.sheetView.cacheTaskQueue.clearTasks();
         controller.appState.sheetView.releaseNativeResources();
         // A fresh log for this run. onPostExecute appends the summary line and displays the whole
         // text.
         helper.logBuilder = new StringBuilder();
         Reference context = helper.contextRef;
         ArrayList failedFiles = helper.failedNames;
         // A single ScanSession is shared by every non-archive file and handed to flushPending
         // after the loop.
         ScanSession scanSession = new ScanSession();

         for(Object p : this.paths) {
            // Checked before each path. Returning here skips flushPending and leaves total short,
            // so onPostExecute may report a cancellation.
            if(controller.pendingRefresh) {
               return Boolean.valueOf(true);
            }

            File file = new File((String)p);
            // The extension is compared ignoring case, and ".msf.txt" is accepted by suffix.
            boolean isMsf = FileHelper.getFileExtension(file.getName()).equalsIgnoreCase("msf") || file.getAbsolutePath().endsWith(".msf.txt");
            if(!isMsf) {
               String absolutePath = file.getAbsolutePath();
               // The matcher is shared and is reset for each path. matches() requires the whole
               // absolute path to fit the pattern.
               Matcher tempMatcher = FileHelper.msfTempMatcher;
               tempMatcher.reset(absolutePath);
               isMsf = tempMatcher.matches();
            }

            if(isMsf) {
               String msfPath = file.getAbsolutePath();
               TagLists results = this.results;
               Context c = (Context)context.get();
               // If the context has been collected, the archive is skipped with no log entry, yet
               // it still counts toward total and sets changed.
               if(c != null) {
                  InputStream is = null;
                  BufferedInputStream buffered = null;
                  DataInputStream dis = null;

                  try {
                     // Resets the per-archive parse state. skippedCount goes up once for each
                     // archive opened.
                     helper.pathMap = new HashMap();
                     is = FileOpener.openInputStreamForPath((Context)context.get(), msfPath);
                     buffered = new BufferedInputStream(is);
                     dis = new DataInputStream(buffered);
                     helper.songIndex = -1;
                     helper.pendingAction = -1;
                     ++helper.skippedCount;
                     // The progress format strings are loaded only on the first archive, because
                     // setlistFormat stays non-null after that.
                     if(helper.setlistFormat == null) {
                        helper.unknownFormat = c.getString(R.string.extracting_song);
                        helper.setlistFormat = c.getString(R.string.extracting_setlist);
                        helper.songFormat = c.getString(R.string.extracting_song_from_setlist);
                     }

                     // File header magic
                     if(dis.readInt() != -15755212) {
                        // A wrong header value logs msf_not_valid and counts a failure. The stream
                        // is still closed in finally.
                        helper.logBuilder.append(c.getString(R.string.msf_not_valid, msfPath));
                        helper.logBuilder.append("\n");
                        ++helper.failureCount;
                     } else if(!helper.seekMarker(dis, -65535)) {
                        helper.logBuilder.append(c.getString(R.string.msf_import_error, msfPath));
                        helper.logBuilder.append("\n");
                        ++helper.failureCount;
                     } else {
                        // From version 5 on, four bytes follow the version: the first says whether
                        // song data is present, and the other three are read and discarded. Older
                        // files always count as having song data. For example, version 3 reads no
                        // extra bytes.
                        int version = helper.fileVersion = dis.readInt();
                        if(version < 5) {
                           helper.hasSongData = true;
                        } else {
                           helper.hasSongData = dis.read() > 0;
                           dis.read();
                           dis.read();
                           dis.read();
                        }

                        // A negative version is treated as a read error, and any version above 29
                        // is reported as a version mismatch. Both count one failure.
                        if(helper.fileVersion < 0 || !helper.seekMarker(dis, -65383)) {
                           helper.logBuilder.append(c.getString(R.string.msf_import_error, msfPath));
                           helper.logBuilder.append("\n");
                           ++helper.failureCount;
                        } else if(helper.fileVersion > 29) {
                           helper.logBuilder.append(c.getString(R.string.msf_version_mismatch));
                           helper.logBuilder.append("\n");
                           ++helper.failureCount;
                        } else if(helper.seekMarker(dis, -65280)) {
                           // Entry type 2 is routed to the setlist reader. Any other type goes to
                           // the song reader, which also fills results.
                           int entryType = dis.readInt();
                           int entryCount = dis.readInt();
                           if(entryType != 2) {
                              helper.readSongEntries(dis, entryCount, msfPath, results, null);
                           } else {
                              helper.readSetlistEntries(dis, entryCount, msfPath);
                           }
                        } else {
                           helper.logBuilder.append(c.getString(R.string.msf_import_error, msfPath));
                           helper.logBuilder.append("\n");
                           helper.failureCount = helper.failureCount + 1;
                        }
                     }
                  } catch (Exception e) {
                     // Only an exception records the file name in failedNames. The marker and
                     // version errors above only log and count.
                     helper.logBuilder.append(c.getString(R.string.file_import_failed, new File(msfPath).getName()));
                     helper.logBuilder.append("\n");
                     failedFiles.add(new File(msfPath).getName());
                     ++helper.failureCount;
                  } finally {
                     // Streams are closed from the outermost wrapper inward, and errors are
                     // ignored. Closing the DataInputStream already closes the streams it wraps,
                     // so the later calls repeat that.
                     try {
                        if(dis != null) {
                           dis.close();
                        }

                        if(buffered != null) {
                           buffered.close();
                        }

                        if(is != null) {
                           is.close();
                        }
                     } catch (Exception e) {
                        ;
                     }
                  }
               }

               this.changed = true;
            } else if(!FileHelper.getFileExtension(file.getName()).equalsIgnoreCase("mss") && !file.getAbsolutePath().endsWith(".mss.xml")) {
               // Any path that is neither an MSF nor an MSS file is imported individually, using
               // the shared scan session and source name.
               helper.importFile(file, scanSession, this.sourceName);
            } else {
               String setlistPath = file.getAbsolutePath();
               SheetsApplication library = helper.library;
               Context c = (Context)context.get();
               if(c != null) {
                  InputStream is = null;

                  try {
                     is = FileOpener.openInputStreamForPath((Context)context.get(), setlistPath);
                     XmlPullParser xpp = Xml.newPullParser();
                     // Namespace processing is switched off, so getName returns tag names exactly
                     // as written in the file.
                     xpp.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                     xpp.setInput(is, (String)null);
                     int eventType = xpp.getEventType();
                     ArrayList songs = new ArrayList();

                     try {
                        // The whole setlist file is parsed inside one database transaction.
                        // endTransactionSafely in finally runs after a break, a cancellation or an
                        // exception.
                        library.database.beginTransaction();
                        Setlist setlist = null;

                        // The loop ends on cancellation, at the end of the document, or when a
                        // closing Setlist tag has no name.
                        while(!helper.callback.isCancelled()) {
                           // The event codes are XmlPullParser's: 2 is a start tag, 3 an end tag,
                           // 4 text and 1 the end of the document.
                           if(eventType == 2) {
                              String tag = xpp.getName();
                              // A Song element is parsed only after a Name has fixed the current
                              // setlist. parseSongXml appends the songs it reads to songs.
                              if(tag.equals("Song") && setlist != null) {
                                 helper.parseSongXml(xpp, songs);
                              } else if(tag.equals("Name") && setlist == null) {
                                 eventType = xpp.next();
                                 // If the event after Name is not text, continue re-examines that
                                 // event without calling next, and the end of the document stops
                                 // the loop.
                                 if(eventType != 4) {
                                    if(eventType == 1) {
                                       break;
                                    }

                                    continue;
                                 }

                                 String setlistName = xpp.getText();
                                 setlist = library.database.findSetlistByName(setlistName);
                                 if(setlist != null) {
                                    // Let the UI thread ask how to handle the existing setlist and wait for the answer
                                    helper.mainHandler.post(new SetlistNameRunnable(helper, setlistName, helper, 0));

                                    try {
                                       synchronized(helper) {
                                          helper.wait();
                                       }
                                    } catch (InterruptedException e) {
                                       ;
                                    }

                                    if(helper.callback.isCancelled()) {
                                       break;
                                    }
                                 }

                                 // songIndex 1 means the existing setlist is kept and a new one
                                 // with a suffixed name is created. Any other value updates the
                                 // existing setlist in place. With no existing setlist, one is
                                 // created under the plain name.
                                 if(setlist != null && helper.songIndex != 1) {
                                    helper.logBuilder.append(c.getString(R.string.updating_setlist, setlistName));
                                    helper.logBuilder.append("\n");
                                 } else {
                                    if(setlist != null) {
                                       String uniqueName = setlistName + "_1";
                                       Setlist existing = library.database.findSetlistByName(uniqueName);

                                       // Suffixes are tried from _1 upward until a free name is
                                       // found. For example, if "Gig_1" exists but "Gig_2" does
                                       // not, the new setlist is named "Gig_2".
                                       for(int suffix = 2; existing != null; ++suffix) {
                                          uniqueName = setlistName + "_" + suffix;
                                          existing = library.database.findSetlistByName(uniqueName);
                                       }

                                       setlistName = uniqueName;
                                    }

                                    setlist = library.database.createSetlist(setlistName);
                                    helper.logBuilder.append(c.getString(R.string.created_setlist, setlistName));
                                    helper.logBuilder.append("\n");
                                 }
                              }
                           } else if(eventType == 3 && xpp.getName().equals("Setlist")) {
                              // A closing Setlist tag with no preceding Name logs the file as
                              // failed and stops parsing it.
                              if(setlist == null) {
                                 String name = new File(setlistPath).getName();
                                 helper.logBuilder.append(c.getString(R.string.setlist_name_not_found, name));
                                 helper.logBuilder.append("\n");
                                 failedFiles.add(name);
                                 ++helper.failureCount;
                                 break;
                              }

                              // The setlist's songs are replaced by the parsed songs in file
                              // order. A failed save is logged and counted, but parsing continues.
                              setlist.songs.clear();
                              int size = songs.size();

                              for(int i = 0; i < size; ++i) {
                                 setlist.addSong((Song)songs.get(i));
                              }

                              if(!library.database.saveSetlist(setlist, true)) {
                                 String name = new File(setlistPath).getName();
                                 helper.logBuilder.append(c.getString(R.string.file_import_failed, name));
                                 helper.logBuilder.append("\n");
                                 failedFiles.add(name);
                                 ++helper.failureCount;
                              }

                              // Clearing both values lets a later Setlist element in the same file
                              // start again from an empty state.
                              songs.clear();
                              setlist = null;
                           }

                           // The parser advances here for every event not handled by continue or
                           // break above.
                           eventType = xpp.next();
                           if(eventType == 1) {
                              break;
                           }
                        }
                     } finally {
                        library.database.endTransactionSafely(true);
                     }
                  } catch (Exception e) {
                     // Any exception from parsing or the database marks the whole file as failed.
                     // The stream is closed in finally.
                     String name = new File(setlistPath).getName();
                     helper.logBuilder.append(c.getString(R.string.file_import_failed, name));
                     helper.logBuilder.append("\n");
                     failedFiles.add(name);
                     ++helper.failureCount;
                  } finally {
                     if(is != null) {
                        try {
                           is.close();
                        } catch (Exception e) {
                           ;
                        }
                     }
                  }
               }

               this.changed = true;
            }

            // Counted whether the path succeeded or failed.
            ++this.total;
         }

         // The shared scan session is passed to flushPending only after every path has been
         // handled.
         helper.flushPending(scanSession);
         return Boolean.valueOf(true);
      } else {
         return Boolean.valueOf(false);
      }
   }

   @Override
   public final void onPostExecute(Boolean success) {
      TagLists results = this.results;
      ArrayList setlists = results.setlists;
      ArrayList collections = results.collections;
      SongActivityController controller = (SongActivityController)this.fragmentRef.get();
      HostActivity activity = controller != null?controller.getHostActivity():null;
      // Nothing runs if the controller is gone or the activity is finishing. markPagesForReload
      // runs whether or not the import succeeded.
      if(controller != null && !activity.isFinishing()) {
         if(success.booleanValue()) {
            ImportHelper importHelper = this.session;
            ArrayList duplicates = importHelper.pendingDuplicates;
            // For each pending duplicate, collectInto copies the song's tag arrays into fresh
            // operand lists and merges them into the global results. updateSongGroups is then
            // called with each new list and the song's current array. After that the setters
            // replace the arrays, and the song is inserted into each setlist in operand.setlists
            // that does not already contain it. All of this happens in one transaction.
            if(duplicates.size() > 0) {
               controller.appState.database.beginTransaction();
               int songIndex = 0;

               for(int songCount = duplicates.size(); songIndex < songCount; ++songIndex) {
                  Song track = (Song)duplicates.get(songIndex);
                  TagLists operand = new TagLists();
                  MsfImportTask.collectInto(results.keys, track.keys, operand.keys);
                  MsfImportTask.collectInto(results.albums, track.books, operand.albums);
                  MsfImportTask.collectInto(results.artists, track.artists, operand.artists);
                  MsfImportTask.collectInto(results.signatures, track.signatures, operand.signatures);
                  MsfImportTask.collectInto(results.genres, track.genres, operand.genres);
                  MsfImportTask.collectInto(results.composers, track.composers, operand.composers);
                  MsfImportTask.collectInto(results.customGroups, track.customGroups, operand.customGroups);
                  MsfImportTask.collectInto(results.years, track.years, operand.years);
                  MsfImportTask.collectInto(results.sourceTypes, track.sourceTypes, operand.sourceTypes);
                  MsfImportTask.collectInto(results.collections, track.collections, operand.collections);
                  AppUtils.addAllUnique(setlists, operand.setlists);
                  // These calls receive the song's arrays before the setters below replace them,
                  // so this order must not change.
                  controller.appState.database.updateSongGroups(operand.albums, track.books, track, track, true);
                  controller.appState.database.updateSongGroups(operand.artists, track.artists, track, track, true);
                  controller.appState.database.updateSongGroups(operand.genres, track.genres, track, track, true);
                  controller.appState.database.updateSongGroups(operand.composers, track.composers, track, track, true);
                  controller.appState.database.updateSongGroups(operand.customGroups, track.customGroups, track, track, true);
                  controller.appState.database.updateSongGroups(operand.keys, track.keys, track, track, true);
                  controller.appState.database.updateSongGroups(operand.signatures, track.signatures, track, track, true);
                  controller.appState.database.updateSongGroups(operand.sourceTypes, track.sourceTypes, track, track, true);
                  controller.appState.database.updateSongGroups(operand.years, track.years, track, track, true);
                  controller.appState.database.updateSongGroups(operand.collections, track.collections, track, track, true);
                  track.setBooks(operand.albums);
                  track.setArtists(operand.artists);
                  track.setGenres(operand.genres);
                  track.setComposers(operand.composers);
                  track.setSourceTypes(operand.sourceTypes);
                  track.setCustomGroups(operand.customGroups);
                  track.setKeys(operand.keys);
                  track.setSignatures(operand.signatures);
                  track.setYears(operand.years);
                  track.setCollections(operand.collections);
                  int listIndex = 0;

                  for(int setlistCount = operand.setlists.size(); listIndex < setlistCount; ++listIndex) {
                     Setlist setlist = (Setlist)operand.setlists.get(listIndex);
                     if(!setlist.songs.contains(track)) {
                        controller.appState.database.insertSongItem(setlist, track, true);
                     }
                  }
               }

               controller.appState.database.endTransactionSafely(true);
            }

            // The progress dialog is dismissed before the cancellation message or the results
            // dialog appears.
            AppUtils.dismissDialogSafely(this.progress);
            // Cancellation is reported only when a refresh is pending and nothing succeeded. For
            // example, total 2 with 2 failures shows import_cancelled, while 1 failure shows the
            // full results.
            if(controller.pendingRefresh && this.total - importHelper.failureCount <= 0) {
               AppUtils.showMessageDialog(activity, activity.getString(R.string.import_cancelled), null);
            } else {
               int importTotal = this.total;
               HostActivity host = controller.getHostActivity();
               View view = host.getLayoutInflater().inflate(R.layout.import_results_dialog, null);
               TextView resultsView = (TextView)view.findViewById(R.id.resultsText);
               resultsView.setMovementMethod(new ScrollingMovementMethod());
               // A blank line separates the per-file log from the summary line.
               if(importHelper.logBuilder.length() > 0) {
                  importHelper.logBuilder.append("\n");
               }

               // The summary counts successes as total minus failures. For example, 4 paths with 1
               // failure gives 3 of 4.
               importHelper.logBuilder.append(host.getString(R.string.import_success_msg, Integer.valueOf(importTotal - importHelper.failureCount), Integer.valueOf(importTotal)));
               resultsView.setText(importHelper.logBuilder.toString());
               DialogBuilder builder = AppUtils.createAlertDialogBuilder(host);
               String title = host.getString(R.string.import_results_title);
               DialogParams dialogParams = (DialogParams)builder.target;
               dialogParams.title = title;
               dialogParams.customView = view;
               builder.setPositiveButtonText(host.getString(R.string.okText), null);
               Dialog dialog = builder.createDialog();
               dialog.setOnDismissListener(new DialogDismissListener(controller, importHelper, host, 0));
               dialog.show();
            }

            // Releases the documents opened to render thumbnails, if a thumbnailer was created.
            SongPageRenderer renderer = importHelper.thumbnailer;
            if(renderer != null) {
               renderer.releaseDocuments();
            }

            // The song list in tab 2 and its neighbouring pages are refreshed when any archive or
            // setlist file was handled, or when setlists were collected.
            if(this.changed || setlists.size() > 0) {
               Fragment songList = controller.pagerAdapter.tabStates[2].fragment;
               if(songList != null) {
                  ((BaseSongListFragment)songList).refreshSelection(true);
               }

               controller.resumeAdjacentPages();
            }

            // The collection filter is reloaded only when the import produced collections.
            if(collections.size() > 0) {
               controller.appState.loader.refreshCollectionFilter(false);
            }
         }

         controller.markPagesForReload();
      }
   }

   /**
    * Copies src into dst, with a null src adding nothing, and then merges dst into global using
    * AppUtils.addAllUnique.
    */
   public static void collectInto(ArrayList global, Object[] src, ArrayList dst) {
      if(src != null) {
         dst.addAll(Arrays.asList(src));
      }

      AppUtils.addAllUnique(global, dst);
   }
}
