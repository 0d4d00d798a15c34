/*
 * Holds a kind code and five untyped slots whose meaning depends on the constructor used; the
 * kind-19 form is an undo/redo history for a HistoryEditor. In that form, first and second are the
 * undo and redo stacks of command groups, third is the group an undo would revert, fourth is the
 * group a redo would reapply, and fifth is the editor that receives the undo and redo calls.
 * addCommand pushes a new group, addChild extends the current one, and goBack and goForward move a
 * group between the stacks while keeping third and fourth equal to the stack tops. The static
 * helpers render songs or song lists through the song template into text, and can draw that text
 * into a cache-directory PDF with one image per laid-out page.
 */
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

public final class CommandHistory
{
   public static final Object sLock = new Object();
   public static CommandHistory primaryInstance;
   public static CommandHistory secondaryInstance;
   /**
    * Selects which role this object plays; the HistoryEditor constructor sets 19 and the
    * boolean-only constructor sets 15.
    */
   public final int kind;
   /**
    * In the history form, the undo stack: a LinkedList of ArrayList groups of HistoryCommand,
    * oldest first, capped at 50 groups by addCommand.
    */
   public Object first;
   /**
    * In the history form, the redo stack of groups removed by goBack, most recently undone last;
    * each addCommand empties it.
    */
   public Object second;
   /**
    * In the history form, the group on top of the undo stack, or null when nothing can be undone;
    * hasBack tests only this slot.
    */
   public Object third;
   /**
    * In the history form, the group on top of the redo stack, or null when nothing can be redone.
    */
   public Object fourth;
   /**
    * In the history form, the HistoryEditor that receives the undo and redo states.
    */
   public Object fifth;

   /**
    * Fills the slots in a different order from the six-argument constructor: owner goes to fifth,
    * and the other arguments shift up one slot.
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

   public CommandHistory(final int kind, final boolean unused)
   {
      this.kind = kind;
   }

   /**
    * The argument is ignored; only kind is set, to 15, leaving every slot null.
    */
   public CommandHistory(final boolean installing)
   {
      this.kind = 15;
   }

   /**
    * Starts with both stacks empty and third and fourth null, so hasBack, hasForward and
    * isModified all return false until addCommand runs.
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
    * Renders each Song through the template with no set-list source, joins them with single
    * newlines and passes the text to createPdfFromText. The list must not be null, and the result
    * is the PDF path or null.
    */
   public static String createPdfFromSongs(final Context context, final ArrayList list, final String fileName)
   {
      final TemplateFormatter formatter = new TemplateFormatter();
      formatter.initExtendedKeys();
      if(context != null)
      {
         formatter.contextRef = new WeakReference<>(context);
      }

      formatter.parse(AppFlags.songTemplate);
      final StringBuilder builder = new StringBuilder();
      formatter.setSongSource(null);
      final int size = list.size();
      for(int i = 0; i < size; i++)
      {
         builder.append(formatter.render((Song) list.get(i)));
         if(i != size - 1)
         {
            builder.append("\n");
         }
      }

      return createPdfFromText(context, builder.toString(), fileName);
   }

   /**
    * Writes text to a randomly named .txt file in the cache directory, lays it out with
    * SongRenderer and turns each laid-out page into one PDF page holding a full-page image.
    * Returns the output path, or null if l reports a negative result, a page bitmap cannot be
    * allocated, or any exception is thrown.
    */
   public static String createPdfFromText(final Context context, final String text, final String fileName)
   {
      try
      {
         Document pdf = new Document();
         File pdfFile = FileHelper.getCacheDirectory(context, false);
         File outputFile = new File(pdfFile.getAbsolutePath(), fileName);
         // Any earlier file of the same name is removed before the document is written.
         outputFile.delete();

         if(pdf.l(outputFile.getAbsolutePath()) < 0)
         {
            return null;
         }

         // A companion .dat file, named after the output with a leading underscore, is deleted and
         // its path is passed to G.
         File pdfOpProgressFile = new File(pdfFile.getAbsolutePath() + "/_" + fileName + ".dat");
         pdfOpProgressFile.delete();
         pdf.G(pdfOpProgressFile.getAbsolutePath());
         String fileExtension = ".txt";
         // A random UUID name means two calls do not write to the same temp text file.
         String randomUUID = UUID.randomUUID().toString() + fileExtension;
         String absoluteTempPath = FileHelper.getCacheDirectoryPath(context, false) + "/" + randomUUID;
         FileOutputStream out = new FileOutputStream(absoluteTempPath);
         OutputStreamWriter osw = new OutputStreamWriter(out);
         osw.write(text);
         osw.close();
         out.close();
         Song song = new Song();
         File temp = new File(absoluteTempPath);
         int width = 793;
         int height = 1122;

         // Describes the temp text file as a one-page source sized 793 by 1122, with its length
         // and modification time; the settings attached below set the lyric text size to 16.
         PdfDocumentState page = new PdfDocumentState(absoluteTempPath, 1, 2, "1-1", temp.length(), temp.lastModified(), 0, 0, width, height);
         DisplaySettings settings = new DisplaySettings(-1);
         settings.lyricsStyle.size = 16;
         SongRenderer renderer = new SongRenderer(context, 4.1666665F);

         page.format = settings;
         song.addFile(page, false);
         // Both statics are saved so the finally block can restore them after an early return or
         // an exception; while rendering, key loading and colours are switched off.
         final boolean originalLoadingKeys = StringUtils.loadingKeys;
         final boolean originalUseColors = DisplayPreferences.useColors;

         try
         {
            StringUtils.loadingKeys = false;
            DisplayPreferences.useColors = false;

            // When the text can't be laid out, the empty document is still saved
            if(SongRenderer.setupLayout(context, renderer, page, true, false))
            {
               for(int i = 0; i < renderer.pages.size(); i++)
               {
                  Bitmap bmp;
                  try
                  {
                     // Each page is drawn on a fresh 3307 x 4677 ARGB bitmap, about 62 MB; if that
                     // cannot be allocated the method returns null, and the finally block still
                     // restores the flags.
                     bmp = Bitmap.createBitmap(3307, 4677, Bitmap.Config.ARGB_8888);
                  }
                  catch(OutOfMemoryError oom)
                  {
                     return null;
                  }

                  Canvas canvas = new Canvas(bmp);
                  // A new ARGB bitmap starts transparent, so the page is filled white before
                  // drawing to give a white background in the image.
                  canvas.drawRGB(255, 255, 255);
                  renderer.drawPage(canvas, i);
                  // Page size is the bitmap size divided by the scale handed to SongRenderer. 3307 /
                  // 4.1666665 ≈ 793.7 and 4677 / 4.1666665 ≈ 1122.5, in line with the 793 x 1122
                  // given to the PdfDocumentState.
                  float aWidth = (float) bmp.getWidth() / 4.1666665F;
                  float aHeight = (float) bmp.getHeight() / 4.1666665F;

                  // Page index i matches the renderer page index, so PDF pages are added in layout
                  // order.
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
                         // The stream starts at the raw ARGB size, about 62 MB, and grows if the
                         // quality-100 JPEG needs more.
                         ByteArrayOutputStream stream = new ByteArrayOutputStream(bmp.getWidth() * bmp.getHeight() * 4);
                         bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                         byte[] jpg = stream.toByteArray();
                         stream.close();

                         imgRef = pdf.y(jpg.length, jpg);
                     }
                     catch(Exception e)
                     {
                     }

                     // Reached when y returned null or the JPEG step threw.
                     if(imgRef == null)
                     {
                         imgRef = pdf.x(bmp, false);
                     }

                     // The bitmap is freed once the image reference exists, before the next page
                     // allocates another one.
                     bmp.recycle();
                     int ix = pdfPage.L(imgRef);
                     content.c(ix);
                     pdfPage.J(content);
                     content.d();
                     content.b();
                  }
                  finally
                  {
                     // M runs for every page in the finally block, even when building that page's
                     // content throws.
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
         // Any failure, including I/O on the temp file, yields null.
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Renders each list in turn and returns the joined text. Each Setlist is passed to the
    * formatter as the song source, and other lists pass null. Songs within a list are separated by
    * one newline and lists by a blank line. Example with headers on and lists A (s1, s2) and B
    * (s3): "A\n\ns1\ns2\n\nB\n\ns3".
    */
   public static String buildSongListsText(final Activity activity, final ArrayList songLists)
   {
      final TemplateFormatter formatter = new TemplateFormatter();
      formatter.initExtendedKeys();
      if(activity != null)
      {
         formatter.contextRef = new WeakReference<>(activity);
      }

      formatter.parse(AppFlags.songTemplate);
      final StringBuilder builder = new StringBuilder();
      final int size = songLists.size();
      for(int i = 0; i < size; i++)
      {
         final SortableSongList songList = (SortableSongList) songLists.get(i);
         if(songList instanceof Setlist)
         {
            formatter.setSongSource((Setlist) songList);
         }
         else
         {
            formatter.setSongSource(null);
         }

         if(AppFlags.includeGroupHeaders)
         {
            builder.append(songList.toString());
            builder.append("\n\n");
         }

         final ArrayList songs = songList.getSortedSongs(formatter);
         final int songCount = songs.size();
         for(int j = 0; j < songCount; j++)
         {
            builder.append(formatter.render((Song) songs.get(j)));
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
    * Uses the same joining as createPdfFromSongs but returns the text; a null list gives an empty
    * string rather than throwing.
    */
   public static String buildSongsText(final Context context, final ArrayList songs)
   {
      final TemplateFormatter formatter = new TemplateFormatter();
      formatter.initExtendedKeys();
      if(context != null)
      {
         formatter.contextRef = new WeakReference<>(context);
      }

      formatter.parse(AppFlags.songTemplate);
      final StringBuilder builder = new StringBuilder();
      formatter.setSongSource(null);
      if(songs != null)
      {
         final int size = songs.size();
         for(int i = 0; i < size; i++)
         {
            builder.append(formatter.render((Song) songs.get(i)));
            if(i != size - 1)
            {
               builder.append("\n");
            }
         }
      }

      return builder.toString();
   }

   /**
    * Appends to the group in third, so the command is undone and redone along with that group;
    * with no current group the command is dropped. After goBack, third is the group below the
    * undone one, so a child added at that point joins that older group.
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
    * Starts a new group holding only this command and makes it current.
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
    * Empties both stacks and nulls the top pointers, so hasBack, hasForward and isModified all
    * return false afterwards.
    */
   public final void clearHistory()
   {
      this.third = null;
      this.fourth = null;
      ((LinkedList) this.first).clear();
      ((LinkedList) this.second).clear();
   }

   /**
    * Returns false with no change when no group is current. Otherwise it applies each command's
    * undo state in the order the commands were added, moves the group from the undo stack to the
    * redo stack and calls onUndone. Example: with G1, G2 on the undo stack and third = G2, the
    * call leaves the undo stack as G1, third = G1, the redo stack as G2 and fourth = G2.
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

      // The removed group is the same one as third, because third always equals the last element
      // of the undo stack.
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
    * Mirrors goBack: applies the redo states of the group in fourth in order, moves that group
    * back onto the undo stack, makes it current, exposes the next redo group and calls onRedone.
    * Continuing the goBack example, third becomes G2 again, the redo stack empties and fourth
    * becomes null.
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
         // This removes the group just redone, the one fourth pointed at.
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
      // The loop ends when goBack finds third null, meaning the undo stack is empty; every undone
      // group ends up on the redo stack.
      while(this.goBack())
      {
         reverted = true;
      }

      return reverted;
   }

   public final boolean hasBack()
   {
      // True exactly when the undo stack is non-empty, because third is kept equal to its last
      // element.
      return (ArrayList) this.third != null;
   }

   public final boolean hasForward()
   {
      // True exactly when the redo stack is non-empty, because fourth is kept equal to its last
      // element.
      return (ArrayList) this.fourth != null;
   }

   /** Whether an edit group is current, i.e. something can be undone. */
   public final boolean hasSelection()
   {
      return hasBack();
   }

   /** Whether the history holds any edit. */
   public final boolean isModified()
   {
      // Undone groups count too, so the result stays true after revertAll; only clearHistory or a
      // new history makes it false.
      return !((LinkedList) this.first).isEmpty() || !((LinkedList) this.second).isEmpty();
   }
}
