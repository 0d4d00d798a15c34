package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;

import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$1;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$2;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$3;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.radaee.comm.Matrix;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.sync.SyncActivity;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;

import io.nrbtech.rxandroidble.RxBleClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Five untyped slots whose meaning depends on the constructor that ran, and kind records which
 * one. Every method casts the slots to the types its own role expects. Calling a method on an
 * instance built for another role therefore ends in a ClassCastException or NullPointerException.
 */
public final class CommandHistory implements InstanceSource, NameInputListener, ProgressListener, ImportListener, LazyValue, ValueSource, ShareListener
{
   public static final Object sLock = new Object();
   public static CommandHistory primaryInstance;
   public static CommandHistory secondaryInstance;
   public final int kind;
   public Object first;
   public Object second;
   public Object third;
   public Object fourth;
   public Object fifth;

   /**
    * owner lands in fifth and label in second, so the parameter order differs from the slot order.
    */
   public CommandHistory(final Object owner, final Object primary, final String label, final Object secondary, final Object tertiary, final int kind)
   {
      this.kind = kind;
      this.first = primary;
      this.second = label;
      this.third = secondary;
      this.fourth = tertiary;
      this.fifth = owner;
   }

   /**
    * All five slots stay null.
    */
   public CommandHistory(final int kind, final boolean unused)
   {
      this.kind = kind;
   }

   /**
    * Copies the initial state, so later set calls do not write into the caller's map.
    */
   public CommandHistory(final Map initialInstanceState)
   {
      this.kind = 16;
      this.first = new LinkedHashMap(initialInstanceState);
      this.second = new LinkedHashMap();
      this.third = new LinkedHashMap();
      this.fourth = new LinkedHashMap();
      this.fifth = new StateProvider(this, 4);
   }

   public CommandHistory(final boolean installing)
   {
      this.kind = 15;
   }

   /**
    * Undo history. first is the undo stack and second the redo stack, both lists of command groups
    * with the oldest first. third is the group goBack would undo: it always equals the last undo
    * group, or is null when there is none. fourth is the group goForward would redo: it equals the
    * last redo group, or is null.
    */
   public CommandHistory(final HistoryEditor editor)
   {
      this.kind = 19;
      this.first = new LinkedList();
      this.second = new LinkedList();
      this.third = null;
      this.fourth = null;
      this.fifth = editor;
   }

   public CommandHistory(final ModelClassRef kClass, final ReadableCodeScanActivity$special$$inlined$viewModels$default$2 function0, final ReadableCodeScanActivity$special$$inlined$viewModels$default$1 function1, final ReadableCodeScanActivity$special$$inlined$viewModels$default$3 function2)
   {
      this.kind = 20;
      this.first = kClass;
      this.second = function0;
      this.third = function1;
      this.fourth = function2;
   }

   public CommandHistory(final int kind, final Object value1, final Object value2, final Object value3, final Object value4, final Object value5)
   {
      this.kind = kind;
      this.first = value1;
      this.second = value2;
      this.third = value3;
      this.fourth = value4;
      this.fifth = value5;
   }

   /**
    * The activity is held weakly. onComplete still saves songs when the activity is gone, but
    * skips sharing.
    */
   public CommandHistory(final Activity activity, final ShareHandler handler)
   {
      this.kind = 6;
      this.third = new WeakReference<>(activity);
      this.fourth = handler;
   }

   /**
    * Only five of the views are kept; root, toggle and footer are not stored.
    */
   public CommandHistory(final NestedScrollView root, final RecyclerView firstList, final MaterialTextView firstTitle, final RecyclerView secondList, final MaterialTextView secondTitle, final LinearProgressIndicator progress, final SwitchMaterial toggle, final MaterialTextView footer)
   {
      this.kind = 5;
      this.first = firstList;
      this.second = firstTitle;
      this.third = secondList;
      this.fourth = secondTitle;
      this.fifth = progress;
   }

   /**
    * config goes in first, and the two cameras in second and third.
    */
   public CommandHistory(final CameraHandle primaryCamera, final CameraHandle secondaryCamera, final ProcessorConfig config)
   {
      this.kind = 4;
      this.second = primaryCamera;
      this.third = secondaryCamera;
      this.first = config;
   }

   /**
    * Every kind other than 15 gets the camera registry layout. first is the lock object all
    * registry methods synchronize on; the lock is reentrant, so nested calls such as makeActive
    * into hasActiveUseCases are fine. second maps each CameraKey to its OwnerCamera. third maps
    * each owner's observer to the keys of its cameras. fourth is the stack of active owners, with
    * the current one on top.
    */
   public CommandHistory(final int i)
   {
      this.kind = i;
      switch(i)
      {
         // Kind 15 is a request builder. The method defaults to GET, third collects headers and
         // fifth collects tags. first, the URL, stays null until url is called, and buildRequest
         // fails without it.
         case 15:
            this.fifth = new LinkedHashMap();
            this.second = "GET";
            this.third = new ObjectHolder(20);
            return;
         default:
            this.first = new Object();
            this.second = new HashMap();
            this.third = new HashMap();
            this.fourth = new ArrayDeque();
      }
   }

   /**
    * Linear scan that compares owners with equals. Returns null for an owner that was never
    * registered or has been unregistered.
    */
   public final OwnerObserver findLifecycleKey(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         for(final Object key : ((HashMap) this.third).keySet())
         {
            final OwnerObserver lifecycleCameraKey = (OwnerObserver) key;
            if(lifecycleOwner.equals(lifecycleCameraKey.owner))
            {
               return lifecycleCameraKey;
            }
         }

         return null;
      }
   }

   /**
    * Songs are formatted with the configured export fields and joined by single newlines, with no
    * trailing newline.
    */
   public static String createPdfFromSongs(final Context context, final ArrayList list, final String fileName)
   {
      final SongTextFormatter formatter = new SongTextFormatter();
      formatter.reset();
      if(context != null)
      {
         formatter.contextRef = new WeakReference<>(context);
      }

      formatter.setFields(AppConfig.exportFields);
      final StringBuilder builder = new StringBuilder();
      formatter.setSetlist(null);
      final int size = list.size();
      for(int i = 0; i < size; i++)
      {
         builder.append(formatter.format((Song) list.get(i)));
         if(i != size - 1)
         {
            builder.append("\n");
         }
      }

      return createPdfFromText(context, builder.toString(), fileName);
   }

   /**
    * Lays text out as a song page and writes it as a PDF named fileName in the documents folder.
    * Returns its path, or null on any failure. An existing file of that name is deleted first. The
    * text goes through a temporary .txt file named by a random UUID, so it can be loaded like a
    * song file. When layout fails, the PDF is still saved with no pages added.
    */
   public static String createPdfFromText(final Context context, final String text, final String fileName)
   {
      try
      {
         Document pdf = new Document();
         File pdfFile = FileHelper.getDocumentsDir(context, false);
         File outputFile = new File(pdfFile.getAbsolutePath(), fileName);
         outputFile.delete();

         // A negative result ends the method with null before any temporary file is written.
         if(pdf.l(outputFile.getAbsolutePath()) < 0)
         {
            return null;
         }

         File pdfOpProgressFile = new File(pdfFile.getAbsolutePath() + "/_" + fileName + ".dat");
         pdfOpProgressFile.delete();
         pdf.G(pdfOpProgressFile.getAbsolutePath());
         String fileExtension = ".txt";
         String randomUUID = UUID.randomUUID().toString() + fileExtension;
         String absoluteTempPath = FileHelper.getTempPath(context, false) + "/" + randomUUID;
         FileOutputStream out = new FileOutputStream(absoluteTempPath);
         OutputStreamWriter osw = new OutputStreamWriter(out);
         osw.write(text);
         osw.close();
         out.close();
         Song song = new Song();
         File temp = new File(absoluteTempPath);
         int width = 793;
         int height = 1122;

         PdfDocumentState page = new PdfDocumentState(absoluteTempPath, 1, 2, "1-1", temp.length(), temp.lastModified(), 0, 0, width, height);
         DisplaySettings settings = new DisplaySettings(-1);
         settings.textOptions.size = 16;
         LineSource renderer = new LineSource(context, 4.1666665F);

         page.format = settings;
         song.addFile(page, false);
         // These two global flags are switched off for the layout. The finally block restores them
         // on every exit, including the early null returns.
         final boolean originalLoadingKeys = StringUtils.loadingKeys;
         final boolean originalUseColors = DisplayPreferences.useColors;

         try
         {
            StringUtils.loadingKeys = false;
            DisplayPreferences.useColors = false;

            // When the text can't be laid out, the empty document is still saved
            if(LineSource.load(context, renderer, page, true, false))
            {
               for(int i = 0; i < renderer.pages.size(); i++)
               {
                  Bitmap bmp;
                  try
                  {
                     // Each page is rendered into a 3307 x 4677 ARGB bitmap. If it cannot be
                     // allocated, the method returns null before reaching the calls after the
                     // loop.
                     bmp = Bitmap.createBitmap(3307, 4677, Bitmap.Config.ARGB_8888);
                  }
                  catch(OutOfMemoryError oom)
                  {
                     return null;
                  }

                  Canvas canvas = new Canvas(bmp);
                  canvas.drawRGB(255, 255, 255);
                  renderer.drawPage(canvas, i);
                  // Page size is the bitmap size divided by the scale handed to LineSource. 3307 /
                  // 4.1666665 ≈ 793.7 and 4677 / 4.1666665 ≈ 1122.5, in line with the 793 x 1122
                  // given to the PdfDocumentState.
                  float aWidth = (float) bmp.getWidth() / 4.1666665F;
                  float aHeight = (float) bmp.getHeight() / 4.1666665F;

                  Page pdfPage = pdf.z(aWidth, aHeight, i);
                  try
                  {
                     PageContent content = new PageContent();

                     content.a();
                     content.e();
                     Matrix m = new Matrix(aWidth, aHeight, 0.0f, 0.0f);
                     content.f(m);
                     m.a();

                     ImageRef imgRef = null;

                     // Embed the page as JPEG first, falling back to the raw bitmap
                     try
                     {
                         // Presized to the raw pixel byte count, 3307 * 4677 * 4 = 61,867,356
                         // bytes.
                         ByteArrayOutputStream stream = new ByteArrayOutputStream(bmp.getWidth() * bmp.getHeight() * 4);
                         bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                         byte[] jpg = stream.toByteArray();
                         stream.close();

                         imgRef = pdf.y(jpg.length, jpg);
                     }
                     catch(Exception e)
                     {
                     }

                     if(imgRef == null)
                     {
                         // Reached when compression or y throws, or when y returns null. x then
                         // takes the bitmap itself, so this must run before the recycle below.
                         imgRef = pdf.x(bmp, false);
                     }

                     // Nothing below may touch bmp once it is recycled.
                     bmp.recycle();
                     int ix = pdfPage.L(imgRef);
                     content.c(ix);
                     pdfPage.J(content);
                     content.d();
                     content.b();
                  }
                  finally
                  {
                     // Runs for every page, even when building its content throws.
                     pdfPage.M();
                  }
               }
            }

            pdf.E();
            pdf.k();

            return outputFile.getAbsolutePath();
         }
         finally
         {
            StringUtils.loadingKeys = originalLoadingKeys;
            DisplayPreferences.useColors = originalUseColors;
         }
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Produces text like this, with headers on: lists A (songs s1, s2) and B (song s3) give
    * "A\n\ns1\ns2\n\nB\n\ns3". A blank line follows each header and separates lists, single
    * newlines separate songs, and nothing trails. A setlist is handed to the formatter, and every
    * other list clears it.
    */
   public static String buildSongListsText(final Activity activity, final ArrayList songLists)
   {
      final SongTextFormatter formatter = new SongTextFormatter();
      formatter.reset();
      if(activity != null)
      {
         formatter.contextRef = new WeakReference<>(activity);
      }

      formatter.setFields(AppConfig.exportFields);
      final StringBuilder builder = new StringBuilder();
      final int size = songLists.size();
      for(int i = 0; i < size; i++)
      {
         final SortableSongList songList = (SortableSongList) songLists.get(i);
         if(songList instanceof Setlist)
         {
            formatter.setSetlist((Setlist) songList);
         }
         else
         {
            formatter.setSetlist(null);
         }

         if(AppConfig.exportListHeaders)
         {
            builder.append(songList.toString());
            builder.append("\n\n");
         }

         final ArrayList songs = songList.getSongs(formatter);
         final int songCount = songs.size();
         for(int j = 0; j < songCount; j++)
         {
            builder.append(formatter.format((Song) songs.get(j)));
            if(j != songCount - 1)
            {
               builder.append("\n");
            }
         }

         if(i != size - 1)
         {
            builder.append("\n\n");
         }
      }

      return builder.toString();
   }

   /**
    * A null list gives an empty string. Otherwise songs are joined the same way as in
    * createPdfFromSongs.
    */
   public static String buildSongsText(final Context context, final ArrayList songs)
   {
      final SongTextFormatter formatter = new SongTextFormatter();
      formatter.reset();
      if(context != null)
      {
         formatter.contextRef = new WeakReference<>(context);
      }

      formatter.setFields(AppConfig.exportFields);
      final StringBuilder builder = new StringBuilder();
      formatter.setSetlist(null);
      if(songs != null)
      {
         final int size = songs.size();
         for(int i = 0; i < size; i++)
         {
            builder.append(formatter.format((Song) songs.get(i)));
            if(i != size - 1)
            {
               builder.append("\n");
            }
         }
      }

      return builder.toString();
   }

   /**
    * Appends to the group on top of the undo stack. After an undo, that is the older group now on
    * top. With no current group (fresh, cleared or fully undone history) the command is dropped.
    */
   public final void addChild(final HistoryCommand command)
   {
      final ArrayList current = (ArrayList) this.third;
      if(current != null)
      {
         current.add(command);
      }
   }

   /**
    * Starting a new group clears the redo stack and sets fourth to null, so every redo group is
    * lost. At 50 groups the oldest is dropped before the add, so the stack never holds more than
    * 50.
    */
   public final void addCommand(final HistoryCommand command)
   {
      final LinkedList undoStack = (LinkedList) this.first;
      // Only the latest 50 groups of commands are kept
      if(undoStack.size() == 50)
      {
         undoStack.removeFirst();
      }

      ((LinkedList) this.second).clear();
      final ArrayList group = new ArrayList();
      group.add(command);
      undoStack.add(group);
      this.third = group;
      this.fourth = null;
   }

   /**
    * Requires a non-empty use case group. Unless the coordinator reports mode 2, at most one
    * camera per owner may hold use cases, and binding to a second one throws. Bind failures
    * surface as IllegalArgumentException. The owner becomes active right away only once its
    * lifecycle has reached STARTED. For an unknown owner, only the coordinator is stored.
    */
   public final void bindUseCases(final OwnerCamera lifecycleCamera, final UseCaseGroup useCaseGroup, final CameraCoordinator primaryLogicalCamera)
   {
      synchronized(this.first)
      {
         Checks.require(!((List) useCaseGroup.useCases).isEmpty());
         this.fifth = primaryLogicalCamera;
         final LifecycleHost lifecycleOwner = lifecycleCamera.getOwner();
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         if(lifecycleKey != null)
         {
            final Set set = (Set) ((HashMap) this.third).get(lifecycleKey);
            final CameraCoordinator coordinator = (CameraCoordinator) this.fifth;
            if(coordinator == null || coordinator.getMode() != 2)
            {
               for(final Object key : set)
               {
                  final OwnerCamera lifecycleCamera2 = (OwnerCamera) ((HashMap) this.second).get(key);
                  if(!lifecycleCamera2.equals(lifecycleCamera) && !lifecycleCamera2.getUseCases().isEmpty())
                  {
                     synchronized(lifecycleCamera2.lock)
                     {
                     }

                     throw new IllegalArgumentException("Multiple LifecycleCameras with use cases are registered to the same LifecycleOwner. Please unbind first.");
                  }
               }
            }

            try
            {
               lifecycleCamera.bind(useCaseGroup);
            }
            catch(final CameraBindException ex)
            {
               throw new IllegalArgumentException(ex);
            }

            if(((LifecycleTracker) lifecycleOwner.getLifecycle()).state.isAtLeast(LifecycleState.STARTED))
            {
               this.makeActive(lifecycleOwner);
            }
         }
      }
   }

   @Override
   public final void cancel()
   {
      ((SongActivityController) this.fifth).cancelled = true;
   }

   public final void clearHistory()
   {
      this.third = null;
      this.fourth = null;
      ((LinkedList) this.first).clear();
      ((LinkedList) this.second).clear();
   }

   /**
    * Detaches the import listener and task from the controller in fourth, then drops the
    * controller and first.
    */
   public final void clearState()
   {
      final SongActivityController songActivityController = (SongActivityController) this.fourth;
      songActivityController.importListener = null;
      songActivityController.importTask = null;
      this.fourth = null;
      this.first = null;
   }

   /**
    * Throws if a camera for this owner and camera set already exists. A camera without use cases
    * starts suspended. If the owner's lifecycle is already DESTROYED, the camera is still returned
    * but never registered, so no registry map holds it.
    */
   public final OwnerCamera createCamera(final LifecycleHost lifecycleOwner, final CameraAdapter adapter)
   {
      OwnerCamera lifecycleCamera;
      synchronized(this.first)
      {
         final CameraSet cameraSet = adapter.cameraSet;
         // The key uses the owner's identity hash, not its equals or hashCode, together with the
         // camera set.
         final CameraKey key = new CameraKey(System.identityHashCode(lifecycleOwner), cameraSet);
         Checks.checkArgument(((HashMap) this.second).get(key) == null, "LifecycleCamera already exists for the given LifecycleOwner and set of cameras");
         lifecycleCamera = new OwnerCamera(lifecycleOwner, adapter);
         if(((ArrayList) adapter.getUseCases()).isEmpty())
         {
            lifecycleCamera.suspend();
         }

         if(((LifecycleTracker) lifecycleOwner.getLifecycle()).state != LifecycleState.DESTROYED)
         {
            this.registerCamera(lifecycleCamera);
            return lifecycleCamera;
         }
      }

      return lifecycleCamera;
   }

   /**
    * A name that already exists for this column and group type reopens the name dialog with an
    * error. This object is the dialog's listener, so the next attempt comes back here. Without a
    * library nothing happens. Kind 11 adds the group to the selection model and re-sorts it; every
    * other kind rebuilds the dialog arrays.
    */
   @Override
   public final void createGroup(final String groupName)
   {
      switch(this.kind)
      {
         case 11:
         {
            final Context context = (Context) this.first;
            final GroupDialogState state = (GroupDialogState) this.fifth;
            final SongLibrary library = (SongLibrary) state.library;
            final int groupType = state.groupType;
            if(library != null && library.findGroup((ColumnSpec) state.column, groupName, groupType) != null)
            {
               final NameInputDialog nameInputDialog = new NameInputDialog(context, groupName, (String) this.second, false, false);
               nameInputDialog.listener = this;
               nameInputDialog.setError(context.getString(R.string.group_already_exists, groupName));
               nameInputDialog.show();
            }
            else
            {
               final SongLibrary songLibrary = (SongLibrary) state.library;
               if(songLibrary != null)
               {
                  final SortableSongList newGroup = songLibrary.createGroup(groupType, groupName);
                  if(newGroup != null)
                  {
                     final SelectionFilter e = (SelectionFilter) this.third;
                     final Comparable comparable = (Comparable) newGroup;
                     final SelectionDialog f = (SelectionDialog) this.fourth;
                     e.model.add(new SelectableItem(comparable, true));
                     Collections.sort(e.model.items);
                     f.setItems(e.model.getLabels(), e.model.getSelection());
                     final Runnable onGroupsUpdated = (Runnable) state.onGroupsUpdated;
                     if(onGroupsUpdated != null)
                     {
                        onGroupsUpdated.run();
                     }
                  }
                  else
                  {
                     StringUtils2.showMessage(context, context.getString(R.string.db_update_failed), null);
                  }
               }
            }

            return;
         }
         default:
         {
            final Context context2 = (Context) this.first;
            final GroupDialogState state2 = (GroupDialogState) this.fifth;
            final SongLibrary library2 = (SongLibrary) state2.library;
            final int groupType2 = state2.groupType;
            if(library2 != null && library2.findGroup((ColumnSpec) state2.column, groupName, groupType2) != null)
            {
               final NameInputDialog nameInputDialog2 = new NameInputDialog(context2, groupName, (String) this.second, false, false);
               nameInputDialog2.listener = this;
               nameInputDialog2.setError(context2.getString(R.string.group_already_exists, groupName));
               nameInputDialog2.show();
            }
            else
            {
               final SongLibrary songLibrary2 = (SongLibrary) state2.library;
               if(songLibrary2 != null)
               {
                  if(songLibrary2.createGroup(groupType2, groupName) != null)
                  {
                     final MultiSpinnerListener h = (MultiSpinnerListener) this.third;
                     final SelectionDialog i = (SelectionDialog) this.fourth;
                     final ArrayList items = h.names;
                     final int size = items.size();
                     // One extra slot holds the new group, which goes last and selected. Earlier
                     // names stay selected only if the input box already held them. For example,
                     // names [Rock, Pop] with Pop in the box and new group Jazz give [Rock, Pop,
                     // Jazz] and [false, true, true].
                     final String[] array = new String[size + 1];
                     final boolean[] selected = new boolean[size + 1];
                     final HashMap previousSongLists = new HashMap();
                     final AutoCompleteMultiInputBox group = h.inputBox;
                     final ArrayList values = group.values;
                     for(int k = 0; k < values.size(); k++)
                     {
                        previousSongLists.put((String) values.get(k), Boolean.TRUE);
                     }

                     for(int j = 0; j < size; ++j)
                     {
                        final String element = (String) items.get(j);
                        array[j] = element;
                        final Boolean value = (Boolean) previousSongLists.get(element);
                        selected[j] = (value != null && value);
                     }

                     group.addValue(groupName, true);
                     array[size] = groupName;
                     selected[size] = true;
                     i.setItems(array, selected);
                     final Runnable onGroupsUpdated2 = (Runnable) state2.onGroupsUpdated;
                     if(onGroupsUpdated2 != null)
                     {
                        onGroupsUpdated2.run();
                     }
                  }
                  else
                  {
                     StringUtils2.showMessage(context2, context2.getString(R.string.db_update_failed), null);
                  }
               }
            }

            return;
         }
      }
   }

   /**
    * Merges the stored groups and the optional groups passed in into a new collection. The song
    * must have at least one file; metadata is taken only from the first.
    */
   @Override
   public final Song createSong(final Song song, final LineSource source, final TextImportInfo importInfo, final IActionMenuPresenter1 groups, final IActionMenuPresenter1 extraGroups)
   {
      final SongActivityController controller = (SongActivityController) this.fifth;
      final IActionMenuPresenter1 allGroups = new IActionMenuPresenter1();
      allGroups.merge((IActionMenuPresenter1) this.fourth);
      if(groups != null)
      {
         allGroups.merge(groups);
      }

      if(extraGroups != null)
      {
         allGroups.merge(extraGroups);
      }

      final boolean chordPro = song.isChordPro();
      final ArrayList files = song.files;
      // ChordPro metadata is applied only when metadata parsing is on and the first file is not
      // already converted.
      if(chordPro && StringUtils.parseMetadata && !((PdfDocumentState) files.get(0)).isConverted())
      {
         final PdfDocumentState file = (PdfDocumentState) files.get(0);
         ChordProSource chordProSource;
         if(source instanceof ChordProSource)
         {
            chordProSource = (ChordProSource) source;
         }
         else
         {
            chordProSource = null;
         }

         ChordProSource.applyMetadata(source.text, controller.songActivity.library, song, allGroups, file);
         if(chordProSource != null)
         {
            final ChordProDocument document = chordProSource.document;
            if(document.titles.size() > 0)
            {
               // The first non-empty title becomes the song title
               final ArrayList titles = document.titles;
               final int size = titles.size();
               for(int i = 0; i < size; i++)
               {
                  final TextSpan span = (TextSpan) titles.get(i);
                  if(span.length() > 0)
                  {
                     song.title = span.text();
                     break;
                  }
               }
            }

            final DisplaySettings fileSettings = file.format;
            final String fontFamily = document.fontFamily;
            if(fontFamily != null)
            {
               fileSettings.fontFamily = fontFamily;
            }

            final int fontSize = document.fontSize;
            // A negative font size or tempo means the document did not set it.
            if(fontSize >= 0)
            {
               fileSettings.fontSize = fontSize;
               fileSettings.fontStyle = StringUtils.defaultFontStyle;
            }

            final IntList keys = document.keys;
            if(keys.size > 0)
            {
               // Document keys replace the song's keys rather than being appended to them.
               final IntList songKeys = song.keys;
               songKeys.size = 0;
               songKeys.addAll(keys);
            }

            final int tempo = document.tempo;
            if(tempo >= 0)
            {
               song.tempo = tempo;
            }
         }
      }
      else if(song.isTextSong() && StringUtils.parseMetadata)
      {
         final PdfDocumentState file = (PdfDocumentState) files.get(0);
         final String title = importInfo.title;
         if(title != null && title.length() > 0)
         {
            song.title = importInfo.title;
         }

         TextImporter.apply(importInfo, controller.songActivity.library, song, allGroups, file);
      }
      else if(song.isTextSong())
      {
         final TextLayout layout = ((PdfDocumentState) files.get(0)).textLayout;
         if(layout != null && importInfo != null)
         {
            layout.encoding = importInfo.encoding;
         }
      }

      final SongLibrary library = controller.songActivity.library;
      final Song created = library.addSong(allGroups.artists, allGroups.albums, allGroups.genres, allGroups.composers, allGroups.keys, allGroups.labels, files, song.audioFiles, song.links, allGroups.sources, allGroups.customGroups, allGroups.collections, allGroups.signatures, song);
      if(created != null)
      {
         final int tempo = created.tempo;
         // The metronome takes the tempo only when its bpm is still 0; a bpm already set is kept.
         if(tempo > 0)
         {
            final MetronomeInfo metronome = created.metronome;
            if(metronome != null && metronome.bpm == 0)
            {
               metronome.bpm = tempo;
               controller.songActivity.library.updateSong(created);
            }
         }

         // Setlist membership is added only after the library has been notified of the new song.
         controller.songActivity.library.notifyChange(new SongEvent(-1, created));
         final ArrayList setlists = allGroups.setlists;
         final int size = setlists.size();
         for(int i = 0; i < size; i++)
         {
            controller.songActivity.library.addToSetlist((Setlist) setlists.get(i), created, true);
         }

         if(AppConfig.notifyOnSongAdded)
         {
            SongNotifier.notifyAdded(controller.getActivity(), controller.songActivity, created);
         }

         if(controller.trackLastSong)
         {
            controller.lastAddedSong = created;
         }
      }

      return created;
   }

   /**
    * Removes the owner from the active stack wherever it sits and suspends its cameras. Whichever
    * owner is then on top is resumed, so a preempted owner takes over again.
    */
   public final void deactivateCamera(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         ((ArrayDeque) this.fourth).remove(lifecycleOwner);
         this.suspendCamera(lifecycleOwner);
         if(!((ArrayDeque) this.fourth).isEmpty())
         {
            this.resumeCamera((LifecycleHost) ((ArrayDeque) this.fourth).peek());
         }
      }
   }

   /**
    * Scan and connect permissions are requested together in one call. For example, scan [A, B] and
    * connect [C] give [A, B, C]. The BLE start task runs only after the permission step completes,
    * or at once when both are already granted.
    */
   public final ChainedTask ensureBlePermissions(final BleManager bleManager, final Activity activity, final BleConnectCallback callback)
   {
      final RxBleClient rxBleClient = bleManager.client;
      final CompletableTask permissionTask;
      if(rxBleClient.isScanRuntimePermissionGranted() && rxBleClient.isConnectRuntimePermissionGranted())
      {
         permissionTask = CompletedTask.INSTANCE;
      }
      else
      {
         final String[] recommendedScanRuntimePermissions = rxBleClient.getRecommendedScanRuntimePermissions();
         final String[] copy = rxBleClient.getRecommendedConnectRuntimePermissions();
         final String[] destination = Arrays.copyOf(recommendedScanRuntimePermissions, recommendedScanRuntimePermissions.length + copy.length);
         System.arraycopy(copy, 0, destination, recommendedScanRuntimePermissions.length, copy.length);
         // A PermissionResult in fifth marks a request in flight. Repeated calls while waiting
         // attach to it instead of asking again.
         if((PermissionResult) this.fifth == null)
         {
            this.fifth = new PermissionResult();
            // Request code 6; the permission result handler has to check for this code.
            activity.requestPermissions(destination, 6);
         }

         final PermissionResult pending = (PermissionResult) this.fifth;
         final PermissionCheck check = new PermissionCheck(this, 2);
         permissionTask = new DeferredCompletable(1, pending, check);
      }

      return permissionTask.andThen(DeferredSource.defer(new BleStartTask(this, bleManager, activity, callback, 0)));
   }

   /**
    * If the activity is gone, only the stream is closed and the state is kept. Otherwise, data
    * ending in ".pdf" is treated as the path of a generated PDF, and anything else as text to
    * write. Any failure shows failed_create_file. Every path past the activity check ends in
    * clearState. On success with a non-external provider, the listener in second is notified;
    * otherwise a success message is shown.
    */
   public final void exportFile(final OutputStream out, final String absolutePath, final String data)
   {
      final Reference b = (WeakReference) this.first;
      Activity it;
      if(b != null)
      {
         it = (Activity) b.get();
      }
      else
      {
         it = null;
      }

      if(it == null)
      {
         try
         {
            out.close();
         }
         catch(IOException ex) { }

         return;
      }

      try
      {
         if(data.endsWith(".pdf"))
         {
            final ExportTarget exportProvider = ((ExportTarget) this.third);
            if(exportProvider == ExportTarget.SAF)
            {
               StorageHandle storageHandle = null;
               // The storage handle is built only when export options are present; otherwise null
               // is passed.
               if(((ExportOptions) this.fifth) != null)
               {
                  storageHandle = new StorageHandle(StoragePaths.exportRoot, true);
               }

               try(final DataOutputStream s = new DataOutputStream(out))
               {
                  ResourceIdResolver.exportPdf(it, new File(data), null, s, storageHandle);
               }
            }
            else
            {
               try
               {
                  FileHelper.moveFile(data, absolutePath);
               }
               catch(final Exception ignored)
               {
                  // moveFile may raise an IOException without declaring it; only that one is ignored
                  if(!(ignored instanceof IOException))
                  {
                     throw ignored;
                  }
               }
            }
         }
         else
         {
            final OutputStreamWriter out2 = new OutputStreamWriter(out);
            out2.write(data);
            out2.close();
            out.close();
         }
      }
      catch(Exception ex2)
      {
         StringUtils2.showMessage(it, it.getString(R.string.failed_create_file, absolutePath), null);
         clearState();
         return;
      }

      if(!CloudFileManager.isExternal((ExportTarget) this.third))
      {
         final File file = new File(absolutePath);
         final ExportListener importExportActivity = (ExportListener) this.second;
         if(importExportActivity != null)
         {
            importExportActivity.onFileExported(file);
         }
      }
      else
      {
         StringUtils2.showMessage(it, String.format(it.getString(R.string.export_file_success), absolutePath), null);
      }

      clearState();
   }

   /**
    * Breadth-first search from the graph root in fourth, so the shallowest destination with the id
    * wins. Returns null when no destination has it.
    */
   public final NavDest findDestination(final int n)
   {
      final NodeDeque queue = new NodeDeque();
      queue.addLast((NavGraphNode) this.fourth);
      while(!queue.isEmpty())
      {
         final NavDest destination = (NavDest) queue.removeFirst();
         if(destination.info.id == n)
         {
            return destination;
         }

         if(destination instanceof NavGraphNode)
         {
            final Iterator iterator = ((NavGraphNode) destination).iterator();
            while(true)
            {
               final NavGraphIterator children = (NavGraphIterator) iterator;
               if(!children.hasNext())
               {
                  break;
               }

               queue.addLast((NavDest) children.next());
            }
         }
      }

      return null;
   }

   /**
    * Each call builds a new object from the providers in the five slots. Kinds 14 and 3 have their
    * own layouts; every other kind uses the default one.
    */
   @Override
   public final Object get()
   {
      switch(this.kind)
      {
         case 14:
         {
            final AppStorage appStorage = (AppStorage) ((InstanceSource) this.first).get();
            final LibraryLoader loadLibraryProvider = (LibraryLoader) ((InstanceSource) this.second).get();
            final AppInfo appInfo = (AppInfo) ((InstanceSource) this.third).get();
            final PwaStorage pwaStorage = (PwaStorage) ((InstanceSource) this.fourth).get();
            final NotificationStore notificationStorage = (NotificationStore) ((ValueSource) this.fifth).get();
            return new StorageRegistry(appStorage, loadLibraryProvider, appInfo, pwaStorage, notificationStorage);
         }
         case 3:
         {
            final Executor executor = (Executor) ((InstanceSource) this.first).get();
            final BackendLookup backendLookup = (BackendLookup) ((InstanceSource) this.second).get();
            final WorkPlanner workPlanner = (WorkPlanner) ((ScopedSource) this.third).get();
            final EventStorage eventStorage = (EventStorage) ((InstanceSource) this.fourth).get();
            final EventStorage eventStorage2 = (EventStorage) ((InstanceSource) this.fifth).get();
            return new EventScheduler(executor, backendLookup, workPlanner, eventStorage, eventStorage2);
         }
         default:
         {
            final FaceDetector faceDetection = (FaceDetector) ((ValueHolder) this.first).value;
            final LibraryLoader loadLibraryProvider = (LibraryLoader) ((InstanceSource) this.second).get();
            final SchedulerProvider rxSchedulers = (SchedulerProvider) ((InstanceSource) this.third).get();
            final PrivilegeChecker privileged = (PrivilegeChecker) ((ValueSource) this.fourth).get();
            final PdfGeneratorService pdfGeneratorService = (PdfGeneratorService) ((InstanceSource) this.fifth).get();
            return new ScanProcessor(faceDetection, loadLibraryProvider, rxSchedulers, privileged, pdfGeneratorService);
         }
      }
   }

   @Override
   public final IActionMenuPresenter1 getGroups()
   {
      return (IActionMenuPresenter1) this.fourth;
   }

   /**
    * Creates the view model on the first call and caches it in fifth. Local and anonymous classes
    * have no qualified name and are rejected.
    */
   @Override
   public final Object getValue()
   {
      final ViewModelInstance viewModel = (ViewModelInstance) this.fifth;
      if(viewModel == null)
      {
         final ModelStore viewModelStore = (ModelStore) ((ReadableCodeScanActivity$special$$inlined$viewModels$default$2) this.second).invoke();
         final ModelFactory viewModelProvider$Factory = (ModelFactory) ((ReadableCodeScanActivity$special$$inlined$viewModels$default$1) this.third).invoke();
         final ModelExtras extras = (ModelExtras) ((ReadableCodeScanActivity$special$$inlined$viewModels$default$3) this.fourth).invoke();
         final StampPage viewModelProvider = new StampPage(viewModelStore, viewModelProvider$Factory, extras);
         final ModelClassRef kClass = (ModelClassRef) this.first;
         final String jvmName = ClassNames.getQualifiedName(kClass);
         if(jvmName != null)
         {
            // Uses the default androidx key prefix plus the class's qualified name. Any other
            // default lookup of the same class in the same store therefore gets the same instance.
            final String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(jvmName);
            final Object created = viewModelProvider.get(kClass, key);
            this.fifth = created;
            return created;
         }

         Log2.failArgument("Local and anonymous classes can not be ViewModels");
         return null;
      }

      return viewModel;
   }

   /**
    * Applies the undo of every command in the current group, in the order they were added. It then
    * moves that group from the undo stack to the redo stack. Returns false and changes nothing
    * when there is nothing to undo.
    */
   public final boolean goBack()
   {
      final LinkedList linkedList = (LinkedList) this.first;
      final HistoryEditor editor = (HistoryEditor) this.fifth;
      if(!this.hasBack())
      {
         return false;
      }

      final ArrayList commands = (ArrayList) this.third;
      final int size = commands.size();
      for(int i = 0; i < size; i++)
      {
         final HistoryCommand next = (HistoryCommand) commands.get(i);
         final String name = next.undoName;
         editor.applyUndo(next.undoState, name);
      }

      this.fourth = (ArrayList) linkedList.removeLast();
      ArrayList third;
      if(linkedList.size() == 0)
      {
         third = null;
      }
      else
      {
         third = (ArrayList) linkedList.getLast();
      }

      this.third = third;
      ((LinkedList) this.second).add((ArrayList) this.fourth);
      editor.onUndone();
      return true;
   }

   /**
    * Reapplies the redo of every command in the next redo group. It then moves that group back
    * onto the undo stack, where it becomes the current group again.
    */
   public final boolean goForward()
   {
      final HistoryEditor editor = (HistoryEditor) this.fifth;
      final LinkedList c = (LinkedList) this.second;
      if(!this.hasForward())
      {
         return false;
      }

      final ArrayList commands = (ArrayList) this.fourth;
      final int size = commands.size();
      for(int i = 0; i < size; i++)
      {
         final HistoryCommand next = (HistoryCommand) commands.get(i);
         final String name = next.redoName;
         editor.applyRedo(next.redoState, name);
      }

      ArrayList third;
      if(c.size() > 0)
      {
         // This is the same group as fourth, because fourth always mirrors the top of the redo
         // stack.
         third = (ArrayList) c.removeLast();
      }
      else
      {
         third = null;
      }

      this.third = third;
      ArrayList fourth;
      if(c.size() == 0)
      {
         fourth = null;
      }
      else
      {
         fourth = (ArrayList) c.getLast();
      }

      this.fourth = fourth;
      ((LinkedList) this.first).add((ArrayList) this.third);
      editor.onRedone();
      return true;
   }

   /**
    * True as soon as one camera of the owner has use cases. False for an unregistered owner or one
    * whose cameras are all empty.
    */
   public final boolean hasActiveUseCases(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         if(lifecycleKey != null)
         {
            final Iterator iterator = ((Set) ((HashMap) this.third).get(lifecycleKey)).iterator();
            do
            {
               if(!iterator.hasNext())
               {
                  return false;
               }
            } while(((OwnerCamera) ((HashMap) this.second).get(iterator.next())).getUseCases().isEmpty());
            return true;
         }
      }

      return false;
   }

   /**
    * Undoes every group on the undo stack, newest first. Returns whether anything was undone.
    */
   public final boolean revertAll()
   {
      boolean reverted = false;
      while(this.goBack())
      {
         reverted = true;
      }

      return reverted;
   }

   public final boolean hasBack()
   {
      return (ArrayList) this.third != null;
   }

   public final boolean hasForward()
   {
      return (ArrayList) this.fourth != null;
   }

   @Override
   public final boolean isCancelled()
   {
      return ((SongActivityController) this.fifth).cancelled;
   }

   /**
    * Must run on the main thread and only once per consumer; a second call fails the linked check.
    * Each side passes its camera only when its edge has a transform. The format comes from the
    * primary output.
    */
   public final void linkConsumers(final CameraHandle primaryCamera, final CameraHandle secondaryCamera, final SurfaceEdge primaryEdge, final SurfaceEdge secondaryEdge, final Map.Entry entry)
   {
      final SurfaceEdge value = (SurfaceEdge) entry.getValue();
      final Size area = primaryEdge.streamSpec.resolution;
      final Rect d = ((OutputPair) entry.getKey()).primary.cropRect;
      CameraHandle camera;
      if(primaryEdge.hasTransform)
      {
         camera = primaryCamera;
      }
      else
      {
         camera = null;
      }

      final int f = ((OutputPair) entry.getKey()).primary.rotation;
      final boolean g = ((OutputPair) entry.getKey()).primary.mirroring;
      final SurfaceOutputSpec vs = new SurfaceOutputSpec(area, d, camera, f, g);
      final Size area2 = secondaryEdge.streamSpec.resolution;
      final Rect d2 = ((OutputPair) entry.getKey()).secondary.cropRect;
      CameraHandle camera2;
      if(secondaryEdge.hasTransform)
      {
         camera2 = secondaryCamera;
      }
      else
      {
         camera2 = null;
      }

      final int f2 = ((OutputPair) entry.getKey()).secondary.rotation;
      final boolean g2 = ((OutputPair) entry.getKey()).secondary.mirroring;
      final SurfaceOutputSpec vs2 = new SurfaceOutputSpec(area2, d2, camera2, f2, g2);
      final int format = ((OutputPair) entry.getKey()).primary.format;
      Threads.checkMainThread();
      value.checkNotClosed();
      Checks.checkState(!value.linked, "Consumer can only be linked once.");
      // Marked linked before the surface future completes, so even a link that later fails counts
      // as done.
      value.linked = true;
      final SettableSurface surface = value.surface;
      final ListenableResult future = FutureChains.transformAsync(surface.getSurfaceFuture(), new LinkTask(value, surface, format, vs, vs2), MainExecutors.get());
      final CallbackHolder callback = new CallbackHolder(11, this, value);
      final ScheduledExecutorService executor = MainExecutors.get();
      future.addListener(new FutureListener(0, future, callback), executor);
   }

   /**
    * Does nothing unless some camera of the owner has use cases. Outside mode 2, the previous top
    * owner is suspended and this owner moved to the top, so one owner runs at a time. In mode 2
    * with a non-empty stack, the stack is left as it is and this owner is resumed alongside the
    * current one.
    */
   public final void makeActive(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         if(this.hasActiveUseCases(lifecycleOwner))
         {
            final ArrayDeque activeOwners = (ArrayDeque) this.fourth;
            if(activeOwners.isEmpty())
            {
               activeOwners.push(lifecycleOwner);
            }
            else
            {
               final CameraCoordinator coordinator = (CameraCoordinator) this.fifth;
               if(coordinator == null || coordinator.getMode() != 2)
               {
                  final LifecycleHost current = (LifecycleHost) activeOwners.peek();
                  if(!lifecycleOwner.equals(current))
                  {
                     this.suspendCamera(current);
                     activeOwners.remove(lifecycleOwner);
                     activeOwners.push(lifecycleOwner);
                  }
               }
            }

            this.resumeCamera(lifecycleOwner);
         }
      }
   }

   /**
    * Saves every writable song being shared in one batch, with song lists taking precedence over
    * loose songs. The chosen items are copied into the exporter held by the request. The shared
    * text comes from this instance's first (lists) or second (songs), and lists win when both are
    * set. Nothing is sent when the activity is gone.
    */
   @Override
   public final void onComplete(final Intent intent)
   {
      final Reference activityRef = (WeakReference) this.third;
      final ShareRequest request = ((ShareHandler) this.fourth).request;
      final ArrayList c = (ArrayList) request.songs;
      final LibraryHolder holder = (LibraryHolder) request.libraryHolder;
      holder.manager.beginBatch();
      final ArrayList songLists = (ArrayList) request.songLists;
      if(songLists != null && songLists.size() > 0)
      {
         final int size = songLists.size();
         for(int i = 0; i < size; i++)
         {
            final ArrayList songs = ((SortableSongList) songLists.get(i)).songs;
            final int songCount = songs.size();
            for(int j = 0; j < songCount; j++)
            {
               final Song song = (Song) songs.get(j);
               if(!song.readOnly)
               {
                  holder.manager.saveSong(song, true);
               }
            }
         }

         final CommandHistory exporter = (CommandHistory) request.exporter;
         final ArrayList list = new ArrayList();
         exporter.first = list;
         list.addAll(songLists);
      }
      else if(c != null && c.size() > 0)
      {
         final int size = c.size();
         for(int i = 0; i < size; i++)
         {
            final Song song = (Song) c.get(i);
            if(!song.readOnly)
            {
               holder.manager.saveSong(song, true);
            }
         }

         final CommandHistory exporter = (CommandHistory) request.exporter;
         final ArrayList list = new ArrayList();
         exporter.second = list;
         list.addAll(c);
      }

      holder.manager.endBatch(true);
      final Activity activity = (Activity) activityRef.get();
      if(activity != null)
      {
         final ArrayList selectedLists = (ArrayList) this.first;
         if(selectedLists != null || (ArrayList) this.second != null)
         {
            String text;
            if(selectedLists != null)
            {
               text = buildSongListsText(activity, selectedLists);
               this.fifth = text;
            }
            else
            {
               text = buildSongsText(activity, (ArrayList) this.second);
               this.fifth = text;
            }

            // Very long text is shared as a file instead of an extra
            if(text.length() >= 500000)
            {
               // The file name is fixed, so each large share overwrites the previous file.
               final String path = FileHelper.getTempPath(activity, true) + "/generated_song_list.txt";
               try
               {
                  final FileOutputStream stream = new FileOutputStream(path);
                  final OutputStreamWriter writer = new OutputStreamWriter(stream);
                  writer.write((String) this.fifth);
                  writer.close();
                  stream.close();
                  final File file = new File(path);
                  // The authority is the package name plus ".fileprovider"; it must match the
                  // FileProvider declared for the app.
                  final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                  intent.putExtra("android.intent.extra.STREAM", uri);
                  FileHelper.grantUriPermissions(activity, intent, uri);
                  activity.startActivityForResult(intent, 1234);
                  return;
               }
               catch(Exception e)
               {
                  // The error is shown only while the activity is still alive.
                  if(activityRef.get() != null)
                  {
                     StringUtils2.showMessage((Context) activityRef.get(), e.toString(), null);
                  }

                  return;
               }
            }

            intent.putExtra("android.intent.extra.TEXT", (String) this.fifth);
            try
            {
               activity.startActivity(intent);
            }
            catch(Exception e)
            {
               if(activityRef.get() != null)
               {
                  StringUtils2.showMessage((Context) activityRef.get(), e.toString(), null);
               }
            }
         }
      }
   }

   @Override
   public final void onFinished()
   {
   }

   @Override
   public final void onMessage(final String message)
   {
      ((SyncSession) ((SyncListenerHolder) this.fifth).session).ui.setStatus(message);
   }

   /**
    * index is 1-based: index 3 reads the song at position 2. The status is the format in fourth
    * filled with index and total, then " - " and the title. For example, "%d/%d" with index 3 of
    * 10 gives "3/10 - title".
    */
   @Override
   public final void onSongProgress(final int index)
   {
      final String title = ((Song) ((LibraryHolder) this.first).manager.songs.get(index - 1)).title;
      final String progress = String.format((String) this.fourth, Integer.valueOf(index), Integer.valueOf(((SyncProgress) this.second).total));
      final SyncListenerHolder holder = (SyncListenerHolder) this.fifth;
      final String status = Strings.concat(progress, " - ", title);
      ((SyncSession) holder.session).ui.setStatus(status);
   }

   @Override
   public final void onStarted()
   {
   }

   @Override
   public final void onStatus(final String status)
   {
      ((SyncSession) ((SyncListenerHolder) this.fifth).session).ui.setStatus(status);
   }

   @Override
   public final void onSyncEnded()
   {
      final SyncActivity activity = (SyncActivity) ((SyncSession) ((SyncListenerHolder) this.fifth).session).ui.activity;
      activity.runOnUiThread(new SyncCancelTask(activity, 0));
   }

   /**
    * Adds the camera to the owner's key set. The set and a lifecycle observer are created the
    * first time the owner is seen, so each owner has exactly one observer.
    */
   public final void registerCamera(final OwnerCamera lifecycleCamera)
   {
      synchronized(this.first)
      {
         final LifecycleHost lifecycleOwner = lifecycleCamera.getOwner();
         final CameraSet cameraSet = lifecycleCamera.adapter.cameraSet;
         final CameraKey key = new CameraKey(System.identityHashCode(lifecycleOwner), cameraSet);
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         Set set;
         if(lifecycleKey != null)
         {
            set = (Set) ((HashMap) this.third).get(lifecycleKey);
         }
         else
         {
            set = new HashSet();
         }

         set.add(key);
         ((HashMap) this.second).put(key, lifecycleCamera);
         if(lifecycleKey == null)
         {
            final OwnerObserver observer = new OwnerObserver(lifecycleOwner, this);
            ((HashMap) this.third).put(observer, set);
            lifecycleOwner.getLifecycle().addObserver(observer);
         }
      }
   }

   /**
    * The owner must be registered: an unknown owner yields a null key set and the loop throws.
    * Cameras without use cases stay suspended.
    */
   public final void resumeCamera(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         for(final Object key : (Set) ((HashMap) this.third).get(lifecycleKey))
         {
            final OwnerCamera lifecycleCamera = (OwnerCamera) ((HashMap) this.second).get(key);
            if(!lifecycleCamera.getUseCases().isEmpty())
            {
               lifecycleCamera.resume();
            }
         }
      }
   }

   /**
    * Stores the value, then pushes it to the flow and state holders registered under the key, if
    * any.
    */
   public final void set(final Object value, final String key)
   {
      ((LinkedHashMap) this.first).put(key, value);
      final ValueSink flow = (ValueSink) ((LinkedHashMap) this.third).get(key);
      if(flow != null)
      {
         ((StateValue) flow).setValue(value);
      }

      final ValueSink state = (ValueSink) ((LinkedHashMap) this.fourth).get(key);
      if(state != null)
      {
         ((StateValue) state).setValue(value);
      }
   }

   /**
    * Name and value are validated first. The header then replaces every earlier value of that
    * name.
    */
   public final void setHeader(final String name, final String value)
   {
      final ObjectHolder headers = (ObjectHolder) this.third;
      HeaderChecks.checkName(name);
      HeaderChecks.checkValue(value, name);
      headers.removeAll(name);
      headers.addUnchecked(name, value);
   }

   @Override
   public final void setMessage(final String message)
   {
      final Activity activity = ((SongActivityController) this.fifth).getActivity();
      final ProgressDialog dialog = (ProgressDialog) this.first;
      activity.runOnUiThread(new DialogMessageTask(7, dialog, message));
   }

   /**
    * An empty method fails. POST, PUT, PATCH, PROPPATCH and REPORT need a body. Any other method
    * sent with a body must pass permitsRequestBody. On failure neither field changes.
    */
   public final void setMethod(final String method, final RequestPayload body)
   {
      if(method.length() > 0)
      {
         if(body == null)
         {
            if(method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH") || method.equals("REPORT"))
            {
               Log2.failRequirement(Strings.concat("method ", method, " must have a request body."));
               return;
            }
         }
         else if(!HttpMethods.permitsRequestBody(method))
         {
            Log2.failRequirement(Strings.concat("method ", method, " must not have a request body."));
            return;
         }

         this.second = method;
         this.fourth = body;
         return;
      }

      Log2.failArgument("method.isEmpty() == true");
   }

   /**
    * Unlike resumeCamera, an unregistered owner is ignored, and every camera is suspended whether
    * or not it has use cases.
    */
   public final void suspendCamera(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         if(lifecycleKey != null)
         {
            for(final Object key : (Set) ((HashMap) this.third).get(lifecycleKey))
            {
               final OwnerCamera lifecycleCamera = (OwnerCamera) ((HashMap) this.second).get(key);
               lifecycleCamera.suspend();
            }
         }
      }
   }

   /**
    * The cast throws ClassCastException when tag is not of type. A null tag passes the cast and is
    * stored as null under type.
    */
   public final void tag(final Class type, final Object tag)
   {
      if(((LinkedHashMap) this.fifth).isEmpty())
      {
         this.fifth = new LinkedHashMap();
      }

      final Map tags = (LinkedHashMap) this.fifth;
      final Object value = type.cast(tag);
      tags.put(type, value);
   }

   /**
    * A null set means every registered camera. Each camera loses all its use cases and its
    * viewport. Its owner is then deactivated, which may hand the active slot to another owner.
    */
   public final void unbind(final HashSet keys)
   {
      final Set selected = keys;
      synchronized(this.first)
      {
         for(final Iterator iterator = (keys == null ? ((HashMap) this.second).keySet() : selected).iterator(); iterator.hasNext();)
         {
            final CameraKey key = (CameraKey) iterator.next();
            final OwnerCamera lifecycleCamera = (OwnerCamera) ((HashMap) this.second).get(key);
            if(lifecycleCamera != null)
            {
               synchronized(lifecycleCamera.lock)
               {
                  final CameraAdapter adapter = lifecycleCamera.adapter;
                  adapter.removeUseCases((ArrayList) adapter.getUseCases());
                  lifecycleCamera.viewPort = null;
               }

               this.deactivateCamera(lifecycleCamera.getOwner());
            }
         }
      }
   }

   public final void unregisterCamera(final OwnerCamera lifecycleCamera)
   {
      synchronized(this.first)
      {
         final LifecycleHost lifecycleOwner = lifecycleCamera.getOwner();
         final CameraSet cameraSet = lifecycleCamera.adapter.cameraSet;
         final CameraKey key = new CameraKey(System.identityHashCode(lifecycleOwner), cameraSet);
         ((HashMap) this.second).remove(key);
         final HashSet emptyOwners = new HashSet();
         for(final Object entryKey : ((HashMap) this.third).keySet())
         {
            final OwnerObserver observer = (OwnerObserver) entryKey;
            if(lifecycleOwner.equals(observer.owner))
            {
               final Set keys = (Set) ((HashMap) this.third).get(observer);
               keys.remove(key);
               if(keys.isEmpty())
               {
                  emptyOwners.add(observer.owner);
               }
            }
         }

         // Owners are unregistered only after the scan. unregisterOwner removes entries from the
         // map being iterated above, which would break that iteration.
         for(final Object owner : emptyOwners)
         {
            this.unregisterOwner((LifecycleHost) owner);
         }
      }
   }

   /**
    * Deactivates before removing the entries, because deactivateCamera finds the owner's cameras
    * through these maps. Removing the observer last stops further lifecycle callbacks for this
    * owner.
    */
   public final void unregisterOwner(final LifecycleHost lifecycleOwner)
   {
      synchronized(this.first)
      {
         final OwnerObserver lifecycleKey = this.findLifecycleKey(lifecycleOwner);
         if(lifecycleKey != null)
         {
            this.deactivateCamera(lifecycleOwner);
            for(final Object key : (Set) ((HashMap) this.third).get(lifecycleKey))
            {
               ((HashMap) this.second).remove(key);
            }

            ((HashMap) this.third).remove(lifecycleKey);
            lifecycleKey.owner.getLifecycle().removeObserver(lifecycleKey);
         }
      }
   }

   /**
    * Posts to the UI thread, using the format in third and mode 0.
    */
   @Override
   public final void updateProgress(final int value, final String text)
   {
      final Activity activity = ((SongActivityController) this.fifth).getActivity();
      final ProgressDialog dialog = (ProgressDialog) this.first;
      final String format = (String) this.third;
      activity.runOnUiThread(new ProgressUpdateTask(dialog, format, value, text, 0));
   }

   /**
    * Posts to the UI thread, using the format in second and mode 1.
    */
   @Override
   public final void updateStep(final int value, final String text)
   {
      final Activity activity = ((SongActivityController) this.fifth).getActivity();
      final ProgressDialog dialog = (ProgressDialog) this.first;
      final String format = (String) this.second;
      activity.runOnUiThread(new ProgressUpdateTask(dialog, format, value, text, 1));
   }

   public final void url(String url)
   {
      // Web socket schemes are mapped to their HTTP counterparts
      if(StringMatch.startsWith(url, "ws:", true))
      {
         url = "http:".concat(url.substring(3));
      }
      else if(StringMatch.startsWith(url, "wss:", true))
      {
         url = "https:".concat(url.substring(4));
      }

      final UrlBuilder builder = new UrlBuilder(0);
      builder.parse(null, url);
      this.first = builder.build();
   }

   /**
    * Collects the name of every missing property. For example, a null first and fourth give
    * "Missing required properties: surface surfaceGroupId".
    */
   public final OutputConfig build()
   {
      String s;
      if(((DeferredSurface) this.first) == null)
      {
         s = " surface";
      }
      else
      {
         s = "";
      }

      if((List) this.second == null)
      {
         s = s.concat(" sharedSurfaces");
      }

      if((Integer) this.third == null)
      {
         s = s.concat(" mirrorMode");
      }

      if((Integer) this.fourth == null)
      {
         s = s.concat(" surfaceGroupId");
      }

      if((RangeHolder) this.fifth == null)
      {
         s = s.concat(" dynamicRange");
      }

      if(s.isEmpty())
      {
         return new OutputConfig((DeferredSurface) this.first, (List) this.second, (Integer) this.third, (Integer) this.fourth, (RangeHolder) this.fifth);
      }

      Log2.failState("Missing required properties:".concat(s));
      return null;
   }

   /**
    * For kind 2, reports how many converters each of the five slots holds.
    */
   @Override
   public final String toString()
   {
      switch(this.kind)
      {
         case 2:
            return StringBuilders.finish(new StringBuilder("ConverterManager[").append(((TypeConverter[]) ((CallbackHolder) this.first).values).length)
                  .append(" instant,").append(((TypeConverter[]) ((CallbackHolder) this.second).values).length).append(" partial,")
                  .append(((TypeConverter[]) ((CallbackHolder) this.third).values).length).append(" duration,").append(((TypeConverter[]) ((CallbackHolder) this.fourth).values).length)
                  .append(" period,"), ((TypeConverter[]) ((CallbackHolder) this.fifth).values).length, " interval]");
         default:
            return super.toString();
      }
   }
}
