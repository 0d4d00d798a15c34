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

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.radaee.comm.Matrix;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;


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
public final class CommandHistory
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

   public final void clearHistory()
   {
      this.third = null;
      this.fourth = null;
      ((LinkedList) this.first).clear();
      ((LinkedList) this.second).clear();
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
