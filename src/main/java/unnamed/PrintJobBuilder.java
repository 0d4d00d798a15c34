/*
 * Builds and submits a print job for a list of songs, all in the constructor. It copies each song
 * and works out how many printable pages each file yields; text and ABC songs are laid out at the
 * screen size or their declared size to get their real page count. It then fills four parallel
 * arrays that map every output page to its song, file, source page and position within the song.
 * Finally it may close the PDF libraries and clear the bitmap cache, then hands itself to a
 * PrintJobState and submits the job to the platform PrintManager. With a null activity the arrays
 * stay null and no job starts.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.print.PrintManager;
import android.view.WindowManager;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Collects the pages of the given songs for printing and starts a print job
 * through the platform PrintManager.
 */
public final class PrintJobBuilder
{
  public String jobName;
  public int pageCount;
  /**
   * Counted across all files of the song, restarting at 0 with each song's first output page.
   */
  public int[] pageIndex;   // page index within its song
  /**
   * Split or blank pieces use the loop index directly; other pieces translate it through the
   * piece's textBuffer.getPage.
   */
  public int[] sourceIndex; // maps output page -> page within its source document
  /**
   * Together with pieceForPage, sourceIndex and pageIndex this is sized to pageCount, and all four
   * share one index per output page.
   */
  public Song[] sheetForPage;
  public PdfDocumentState[] pieceForPage;

  /**
   * The activity is read back just before printing, and no job starts if it has been cleared.
   */
  public WeakReference<Activity> activityRef;
  public SongLibrary owner;
  public ArrayList sheets;

  /**
   * Set when any song is a text or ABC song; the screen size is looked up only then.
   */
  public boolean hasSpreads = false; // true if any setlist item has spread layout
  public boolean allSinglePage;

  public final Rect scratchRect = new Rect();
  public final ArrayList extraItems = new ArrayList();

  public String label;

  public PrintJobBuilder(Activity activity, SongLibrary owner, ArrayList items, String jobName, boolean clearAfterPrint)
  {
    this.pageCount = 0;
    // Without a license, allSinglePage starts false and the checks below never run; with one, it
    // stays true only if no anchor has annotation content, no song has a text file, and every file
    // is a PDF.
    this.allSinglePage = !LocaleSettings.hasLicense;
    if (activity != null) {
      activityRef = new WeakReference<Activity>(activity);
      this.owner = owner;
      this.sheets = new ArrayList(items.size());
      this.jobName = FileHelper.sanitizeFileName(jobName, true, true);
      float displayDensity = activity.getResources().getDisplayMetrics().density;
      // Song details missing from the library are loaded between beginBatch and endBatch(true).
      owner.beginBatch();
      for (Object item : items) {
        final Song s = (Song) item;
        if (!s.loaded)
          owner.loadSongDetails(s, true);
        // The page count changes made below are made on these copies.
        Song m = new Song();
        m.copyFrom(s, false);
        if (s.isTextSong() || s.isAbc())
          hasSpreads = true;
        sheets.add(m);
        // This sum of the songs' stated page counts is reset before the real count is taken.
        pageCount += s.pageCount;
        if (allSinglePage && AppSettings.enableAnchors) {
          for (Object a : s.anchors) {
            Anchor ann = (Anchor) a;
            if (ann.annotations != null && ann.annotations.layers.size() > 0) {
              allSinglePage = false;
              break;
            }
          }
        }
        if (allSinglePage) {
          if (s.hasTextFile()) {
            allSinglePage = false;
          } else {
            for (Object f : s.files) {
              PdfDocumentState piece = (PdfDocumentState) f;
              if (!piece.isPdf()) {
                allSinglePage = false;
                break;
              }
            }
          }
        }
      }
      owner.endBatch(true);
      int screenWidth = 0;
      int screenHeight = 0;
      // The screen size is the layout size for spread pieces that don't declare their own size.
      if (hasSpreads) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
          Point screenSize = new Point();
          wm.getDefaultDisplay().getSize(screenSize);
          screenWidth = screenSize.x;
          screenHeight = screenSize.y;
        } else {
          Point screenSize = DisplayUtils.getDisplaySize(activity, true);
          screenWidth = screenSize.x;
          screenHeight = screenSize.y;
        }
      }
      pageCount = 0;
      PdfDocumentState piece;
      RenderResult renderResult = null;
      // Page counts, one entry per spread song or per file of other songs
      IntList pageCounts = new IntList();
      for (Object item : sheets) {
        Song m = (Song) item;
        int actualPages;
        if (m.isTextSong() || m.isAbc()) {
          piece = ((PdfDocumentState) m.files.get(0));
          int scrW = screenWidth;
          int scrH = screenHeight;

          // A declared piece size replaces the screen size as the layout size.
          if (piece.hasSize()) {
            scrW = piece.width;
            scrH = piece.height;
          }
          actualPages = 0;
          if (!piece.isAbc()) {
            float defScale = AppSettings.defaultScale;
            if (piece.hasSize()) {
              // The scale is the smaller of the width and height ratios between the screen and the piece.
              defScale = Math.min((float) screenWidth / scrW, (float) screenHeight / scrH);
            }
            SongRenderer renderer;
            if (((PdfDocumentState) m.files.get(0)).isChordPro())
              renderer = new ChordProRenderer(activity, defScale);
            else
              renderer = new SongRenderer(activity, defScale);
            renderer.layoutWithSize((PdfDocumentState) m.files.get(0), scrW, scrH);
            actualPages = renderer.pages.size();
          } else {
            String cacheDir = FileHelper.getCacheDirectoryPath(activity, false);

            RenderState r = piece.pageBounds;
            // The ABC offsets, spacing, padding and alpha are scaled by 1 for a sized piece, else
            // by the default scale.
            float scale = piece.hasSize() ? 1 : AppSettings.defaultScale;

            renderResult = ImageRenderFactory.getInstance().render((Context) activityRef.get(),
                    cacheDir, piece.path, piece.getName(), scrW, scrH,
                    r.offsetX * scale, r.offsetY * scale, r.spacing * scale, r.padding * scale,
                    r.alpha * scale, true, r.body, r.head, r.mode);

            // A null render result leaves the song with zero pages.
            if (renderResult != null)
              actualPages = renderResult.pageCount;
          }
          // The copy is brought to the laid-out count, either by adding pages of its first file or
          // by resetting that file's page range from the count.
          if (m.pageCount < actualPages) {
            while (m.pageCount < actualPages)
              m.addPage((PdfDocumentState) m.files.get(0));
          } else if (m.pageCount > actualPages) {
            ((PdfDocumentState) m.files.get(0)).textBuffer.parseRange(ListUtils.formatWithValue(actualPages, "1-"));
          }
          m.pageCount = actualPages;
          pageCount += actualPages;
          pageCounts.add(actualPages);
        } else {
          for (Object f : m.files) {
            PdfDocumentState p = (PdfDocumentState) f;
            // Each file of a non-spread song adds its own page count as one entry.
            int pc = p.getTextLength();
            pageCount += pc;
            pageCounts.add(pc);
          }
        }
      }
      sheetForPage = new Song[pageCount];
      pieceForPage = new PdfDocumentState[pageCount];
      sourceIndex = new int[pageCount];
      pageIndex = new int[pageCount];
      int pageOut = 0;
      int countIndex = 0;
      for (Object e : sheets) {
        Song song = (Song) e;
        int pieceIdx = 0;
        for (Object file : song.files) {
          piece = (PdfDocumentState) file;
          // Entries are consumed in the order they were added. For example, a song with files of 3
          // and 2 pages followed by a two-page text song gives [3, 2, 2], and the pageIndex values
          // 0–4 and then 0–1.
          int pc = pageCounts.get(countIndex++);
          for (int i = 0; i < pc; ++i) {
            sourceIndex[pageOut] = (piece.isSplit() || piece.isBlank()) ? i : piece.textBuffer.getPage(i);
            pageIndex[pageOut] = pieceIdx;
            sheetForPage[pageOut] = song;
            pieceForPage[pageOut] = piece;
            pageOut++;
            pieceIdx++;
          }
          // A spread song has a single page count entry, laid out from its first file.
          if (song.isTextSong() || song.isAbc())
            break;
        }
      }
      // Errors from the native render library while closing are swallowed, so cleanup continues
      // with the PDF library and the bitmap cache.
      if (clearAfterPrint) {
        if (PdfRenderLibrary.loaded) {
          try {
            PdfRenderLibrary.closeAll();
          } catch (Exception e) {
          } catch (ExceptionInInitializerError e) {
          } catch (UnsatisfiedLinkError e) {
          }
        }
        PdfLibrary.closeAll();
        BitmapUtils.clearCache();
      }
      // The activity may have been cleared during layout, in which case the job is dropped.
      Activity act = (Activity) activityRef.get();
      if (act == null) return;
      PrintManager printManager = (PrintManager) act.getSystemService(Context.PRINT_SERVICE);
      if (printManager == null) return;
      // The sanitized name, not the caller's raw name, is given to the print job.
      jobName = this.jobName;
      try {
        // PrintJobState receives this builder, so it reads the page arrays built above.
        printManager.print(jobName, new PrintJobState(this, act), null);
      } catch (ActivityNotFoundException e) {
        String msg = act.getString(R.string.no_print_support);
        AppUtils.showMessageDialog(act, msg, null);
      }
    }
  }


}
