/*
 * FrameLayout that rebuilds its children for each page. showPage drops the old views and builds a
 * PageData fitted to this layout's size. It then creates a CropPageView with its paints and label,
 * stacks a CropPageOverlay of the same size over it and publishes the page's data as viewer.state.
 * reader, listener, viewer, song and firstPage must all be set before the first showPage call.
 * childViews holds only the view of the page now shown, keyed by its song-relative index.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.quabevel.mobilesheetspro.ui.views.CropPageOverlay;

/**
 * Shows one page of the song being cropped at a time, as the reader drew it, with the crop
 * overlay on top; selectPrevious and selectNext move to the neighbouring page.
 */
public final class CropPageLayout extends FrameLayout {
    public PageLayoutManager reader;
    public CropListener listener;
    public CropViewer viewer;
    public Song song;
    // The song's first page in the reader's page numbering.
    public int firstPage;
    /**
     * Song-relative index of the page shown; selectNext keeps it at most song.anchors.size() - 1
     * and selectPrevious at least 0.
     */
    public int page;
    public final SparseArray<PageView> childViews = new SparseArray<>();

    public CropPageLayout(Context context) {
        super(context);
    }

    public CropPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SparseArray<PageView> getChildViews() {
        return childViews;
    }

    /** Shows the song's page (0-based) with a fresh crop page view. */
    public void showPage(int page) {
        this.page = page;
        // Old views go first so only the new page view and its overlay remain; childViews is
        // cleared to match.
        removeAllViews();
        childViews.clear();
        // The page is measured whole (in its own units, points for a PDF, as crops are kept) and
        // fitted into this layout; the picture is the one the reader drew of it.
        PageData data = new PageData();
        data.song = song;
        // pageIndex and relativePage are both the song-relative page; absolutePage adds firstPage,
        // e.g. page 2 of a song starting at reader page 10 is 12.
        data.pageIndex = data.relativePage = page;
        data.absolutePage = firstPage + page;
        Anchor anchor = song.getAnchor(page);
        // The anchor's crop bounds are set aside while the size is asked for, so the reader
        // reports the whole page, and they are put back straight after.
        android.graphics.Rect crop = anchor.bounds;
        anchor.bounds = null;
        data.size = reader.getPageSize(song, anchor);
        anchor.bounds = crop;
        float fit = 1.0F;
        // The smaller ratio is used so the whole page fits; e.g. a 600x800 layout and a 300x400
        // page give min(2, 2) = 2. Before the first layout (zero width or height) or for an empty
        // page size, the scale stays 1.
        if (getWidth() > 0 && getHeight() > 0 && data.size.x > 0 && data.size.y > 0) {
            fit = Math.min(getWidth() / data.size.x, getHeight() / data.size.y);
        }
        data.scaleX = data.scaleY = fit;
        // Math.max keeps each side at least 1 pixel, so a tiny scaled size still gives a non-empty
        // view.
        int width = Math.max(1, (int) (data.size.x * fit));
        int height = Math.max(1, (int) (data.size.y * fit));
        data.bounds = new android.graphics.RectF(0, 0, width, height);
        // The picture is taken from the data the reader holds at the absolute page number; if it
        // holds none, the view gets a null bitmap.
        PageData shown = reader.getPageDataAt(firstPage + page);
        data.bitmap = shown != null ? shown.bitmap : null;
        CropPageView view = new CropPageView(getContext(), reader, new Point(width, height));
        view.density = getResources().getDisplayMetrics().density;
        // Sizes are in dp times density, so the handle radius is 8 dp and the touch padding 6 dp
        // on any screen.
        view.handleRadius = (int) (8 * view.density);
        view.touchPadding = 6 * view.density;
        view.cropRect = new android.graphics.RectF();
        // 0x80000000 is black at half alpha; the handle and label paints below use opaque white, a
        // blue and black at 0xC0 alpha.
        view.overlayPaint = fill(0x80000000);
        view.lineStrokePaint = new android.graphics.Paint();
        view.lineStrokePaint.setColor(0xFFFFFFFF);
        view.lineStrokePaint.setStrokeWidth(2 * view.density);
        view.handleOuterPaint = fill(0xFFFFFFFF);
        view.handleInnerPaint = fill(0xFF2196F3);
        view.labelBackgroundPaint = fill(0xC0000000);
        view.labelTextPaint = new android.graphics.Paint();
        view.labelTextPaint.setColor(0xFFFFFFFF);
        view.labelTextPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        view.labelTextPaint.setTextSize(18 * view.density);
        view.label = getContext().getString(com.quabevel.mobilesheetsfree.R.string.crop_not_available);
        // Half the label's measured width and half the text size are stored, the offsets the view
        // works with around the label's centre.
        view.labelWidth = view.labelTextPaint.measureText(view.label) / 2;
        view.labelHeight = view.labelTextPaint.getTextSize() / 2;
        view.setCropListener(listener);
        // The overlay is given the page view and the view keeps the overlay, so each can reach the
        // other.
        CropPageOverlay overlay = new CropPageOverlay(getContext(), view);
        view.overlay = overlay;
        LayoutParams params = new LayoutParams(width, height, Gravity.CENTER);
        // Both children share one size and centre gravity; the overlay is added last, so
        // FrameLayout draws it on top of the page.
        addView(view, params);
        addView(overlay, new LayoutParams(width, height, Gravity.CENTER));
        view.setPageData(data);
        childViews.put(page, view);
        // viewer.state is read back from the view after setPageData, so it is whatever object the
        // view now keeps.
        viewer.state = view.getPageData();
    }

    /**
     * Builds an anti-aliased fill paint of the given ARGB color, used for the overlay, handle and
     * label background paints.
     */
    private static android.graphics.Paint fill(int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setAntiAlias(true);
        return paint;
    }

    /** Moves to the previous page; false when the first page is shown. */
    public boolean selectPrevious(boolean animate) {
        if (page <= 0) {
            return false;
        }
        showPage(page - 1);
        return true;
    }

    /** Moves to the next page; false when the last page is shown. */
    public boolean selectNext(boolean animate) {
        // With 3 anchors the last index is 2, so from page 1 this shows page 2 and from page 2 it
        // returns false.
        if (page >= song.anchors.size() - 1) {
            return false;
        }
        showPage(page + 1);
        return true;
    }
}
