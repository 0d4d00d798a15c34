/*
 * Manages a chord-diagram overlay pinned to the bottom of the reader layout. showOverlay decides,
 * from the song, its file format and global AppFileTypes flags, whether the overlay should show.
 * Its first call inflates and wires the view and posts a delayed PendingTask; later calls render
 * the current page's diagrams into a horizontal list. The last activity, controller, layout and
 * song are kept as weak references, so refresh and the click and seek-bar handlers can rerun
 * showOverlay without keeping those objects alive. Diagram size, collapsed state and shown state
 * live in AppFileTypes static fields and are saved to preferences when they change.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class NotePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public RelativeLayout overlayView;
    public LinearLayout topSection;
    public TintableImageButton btnMinus;
    public TintableImageButton btnPlus;
    public TintableImageButton btnCollapse;
    public TintableImageButton btnClose;
    public SeekBar seekSize;
    public TextView tvSize;
    public RecyclerView list;
    /**
     * Full overlay height when expanded, recomputed in showOverlay and restored when the list is
     * expanded again.
     */
    public int expandedHeight;
    /**
     * The four weak references hold the last arguments given to showOverlay; refresh reuses them
     * only while all four are still reachable.
     */
    public WeakReference<Activity> activityRef;
    public WeakReference<ReaderController> controllerRef;
    public WeakReference<RelativeLayout> layoutRef;
    public WeakReference<Song> sheetRef;

    /**
     * Reused list shared with the adapter; it is cleared before each rebuild.
     */
    public ArrayList<Bitmap> diagramBitmaps;
    /**
     * True while a button handler moves the seek bar in code, so onProgressChanged ignores that
     * change.
     */
    public boolean updatingSeekBar;

    // Keeps the overlay above the bottom bar while that bar is shown
    public void updateOverlayPosition() {
        ReaderController rc = controllerRef.get();
        if (rc != null && rc.overlay.bottomBarVisible) {
            // A negative translation lifts the overlay by the bar's height.
            overlayView.setTranslationY(-rc.overlay.bottomBar.getHeight());
        }
    }

    public void showOverlay(final Activity activity, final ReaderController readerController, final Song song, final RelativeLayout readerView) {
        ArrayList chordFiles = song != null ? song.files : null;

        // The overlay stays hidden, and is detached if attached, in any of these cases: there is
        // no song or no files, the first file has no format or has diagrams turned off,
        // diagramPosition is not 1, or the user closed the overlay.
        if (song == null
                || !song.hasFiles()
                || ((PdfDocumentState) chordFiles.get(0)).format == null
                || !((PdfDocumentState) chordFiles.get(0)).format.showDiagrams
                || AppFileTypes.diagramPosition != 1
                || !song.hasFiles()
                || !AppFileTypes.chordOverlayShown
        ) {
            if (overlayView != null && overlayView.getParent() != null)
                readerView.removeView(overlayView);
            return;
        }

        // Each reference is replaced only when a different object arrives, so repeated calls with
        // the same arguments keep the existing references.
        if (activityRef == null || activityRef.get() != activity) {
            activityRef = new WeakReference<>(activity);
        }
        if (controllerRef == null || controllerRef.get() != readerController) {
            controllerRef = new WeakReference<>(readerController);
        }
        if (layoutRef == null || layoutRef.get() != readerView) {
            layoutRef = new WeakReference<>(readerView);
        }
        if (sheetRef == null || sheetRef.get() != song) {
            sheetRef = new WeakReference<>(song);
        }

        int currentPage = readerController.viewState.pageInSong;
        PdfDocumentState df = song.getFile(currentPage);

        // The current page's file can opt out on its own, which removes the overlay even when the
        // song-level checks passed.
        if (df.hidesChordOverlay()) {
            if (overlayView != null && overlayView.getParent() != null) {
                readerView.removeView(overlayView);
            }
            return;
        }

        if (overlayView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            overlayView = (RelativeLayout) inflater.inflate(R.layout.chord_overlay_layout, null);
            // Index 0 makes the overlay the first child, so it is drawn beneath the layout's other
            // children.
            readerView.addView(overlayView, 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            overlayView.setLayoutParams(params);

            topSection = overlayView.findViewById(R.id.topSection);
            btnMinus = overlayView.findViewById(R.id.btnMinus);
            btnPlus = overlayView.findViewById(R.id.btnPlus);
            btnCollapse = overlayView.findViewById(R.id.btnCollapse);
            btnClose = overlayView.findViewById(R.id.btnClose);
            seekSize = overlayView.findViewById(R.id.seekSize);
            tvSize = overlayView.findViewById(R.id.tvSize);
            list = overlayView.findViewById(R.id.list);

            list.setLayoutManager(new LinearLayoutManager(overlayView.getContext(), LinearLayoutManager.HORIZONTAL, false));

            // Progress is the size in percent minus 20; for example, size 1.0 gives progress 80
            // and the label 100%.
            seekSize.setProgress((int) (AppFileTypes.overlayDiagramSize * 100 - 20));
            tvSize.setText((int) (AppFileTypes.overlayDiagramSize * 100) + "%");

            seekSize.setOnSeekBarChangeListener(this);
            btnMinus.setOnClickListener(this);
            btnPlus.setOnClickListener(this);
            btnCollapse.setOnClickListener(this);
            btnClose.setOnClickListener(this);

            updateOverlayPosition();
            // The first call ends here without building the diagram list; the PendingTask posted
            // for 100 ms later carries the same arguments.
            overlayView.postDelayed(new PendingTask(1,this, activity, readerController, song, readerView), 100);
        } else {
            // An overlay that was closed or removed earlier is reattached and repositioned.
            if (overlayView.getParent() == null) {
                readerView.addView(overlayView, 0);
                updateOverlayPosition();
            }

            // Converts the song-wide page index to a page within this file; song page 5 in a file
            // starting at page 3 gives chord page 2.
            int chordPage = currentPage - song.getFirstPageIndex(df);
            ChordLayoutEngine chordLayoutEngine = null;
            SongRenderer cd = (SongRenderer) readerController.pageDataStore.renderers.get(df);
            // Diagrams come only from a renderer that already has pages; otherwise the list stays
            // empty and the overlay is removed below.
            if (cd != null && cd.pages.size() > 0) {
                chordLayoutEngine = (ChordLayoutEngine) cd.pages.get(chordPage);
            }

            diagramBitmaps.clear();

            if (chordLayoutEngine != null) {
                for (Object chord : chordLayoutEngine.firstColumnChords) {
                    // Null bitmaps are skipped, so every adapter entry has an image.
                    Bitmap bmp = chordLayoutEngine.renderChordDiagram((ChordDiagram) chord, true);
                    if (bmp != null)
                        diagramBitmaps.add(bmp);
                }
            }

            if (diagramBitmaps.size() > 0) {
                // A new adapter is set on each rebuild, sharing the diagramBitmaps list.
                DiagramAdapter diagramAdapter = new DiagramAdapter();
                diagramAdapter.inflater = LayoutInflater.from(activity);
                diagramAdapter.bitmaps = diagramBitmaps;
                list.setAdapter(diagramAdapter);

                int diagramHeight = diagramBitmaps.get(0).getHeight();
                float density = AppSettings.density;
                // Height is the first bitmap's height plus the top section plus 22dp. For example,
                // a 200 px diagram, a 48 px top section and density 2.0 give 292 px; only the
                // first bitmap's height counts.
                expandedHeight = (int) (diagramHeight + topSection.getHeight() + 22 * density);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
                if (!AppFileTypes.chordOverlayCollapsed) {
                    params.height = expandedHeight;
                } else {
                    // The collapsed state uses a fixed 48dp height, and hides the list if it is
                    // still visible.
                    params.height = (int) (48 * AppSettings.density);
                    if (list.getVisibility() == View.VISIBLE) {
                        list.setVisibility(View.GONE);
                        btnCollapse.setImageDrawable(overlayView.getContext().getDrawable(R.drawable.collapse));
                    }
                }
                overlayView.setLayoutParams(params);
            } else {
                // This page has no diagrams, so the adapter is dropped and the overlay detached.
                list.setAdapter(null);
                if (overlayView != null && overlayView.getParent() != null)
                    readerView.removeView(overlayView);
            }
        }
    }

    public void refresh() {
        Activity activity = activityRef.get();
        ReaderController readerController = controllerRef.get();
        RelativeLayout readerView = layoutRef.get();
        Song song = sheetRef.get();
        // If any referenced object has been collected, refresh does nothing.
        if (activity != null && readerController != null && readerView != null && song != null) {
            showOverlay(activity, readerController, song, readerView);
        }
    }

    @Override
    public void onClick(View v) {
        // Minus acts only while the size is above 0.20, and plus only while it is below 3.0; each
        // step is 0.05.
        if (v == btnMinus && AppFileTypes.overlayDiagramSize > 0.20f) {
            AppFileTypes.overlayDiagramSize -= 0.05f;
            // The flag stops onProgressChanged from recomputing the size from the truncated
            // integer progress during this setProgress call.
            updatingSeekBar = true;
            seekSize.setProgress((int) (AppFileTypes.overlayDiagramSize * 100 - 20));
            tvSize.setText((int) (AppFileTypes.overlayDiagramSize * 100) + "%");
            updatingSeekBar = false;
            // refresh reruns showOverlay to rebuild the diagrams before the new size is saved.
            refresh();
            PreferencesProvider.getPreferences(activityRef.get())
                    .edit()
                    .putFloat("overlay_diagram_size", AppFileTypes.overlayDiagramSize).apply();
        } else if (v == btnPlus && AppFileTypes.overlayDiagramSize < 3.0f) {
            AppFileTypes.overlayDiagramSize += 0.05f;
            updatingSeekBar = true;
            seekSize.setProgress((int) (AppFileTypes.overlayDiagramSize * 100 - 20));
            tvSize.setText((int) (AppFileTypes.overlayDiagramSize * 100) + "%");
            updatingSeekBar = false;
            refresh();
            PreferencesProvider.getPreferences(activityRef.get())
                    .edit()
                    .putFloat("overlay_diagram_size", AppFileTypes.overlayDiagramSize).apply();
        } else if (v == btnCollapse) {
            // Collapse toggles on the list's visibility. The collapsed height is the button's
            // height plus 16dp.
            if (list.getVisibility() == View.VISIBLE) {
                list.setVisibility(View.GONE);
                btnCollapse.setImageDrawable(overlayView.getContext().getDrawable(R.drawable.collapse));
                AppFileTypes.chordOverlayCollapsed = true;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
                params.height = (int) (btnCollapse.getHeight() + 16 * AppSettings.density);
                overlayView.setLayoutParams(params);
            } else {
                list.setVisibility(View.VISIBLE);
                btnCollapse.setImageDrawable(overlayView.getContext().getDrawable(R.drawable.expand));
                AppFileTypes.chordOverlayCollapsed = false;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
                // Restores the expandedHeight that showOverlay computed last.
                params.height = expandedHeight;
                overlayView.setLayoutParams(params);
            }
            PreferencesProvider.getPreferences(activityRef.get())
                    .edit()
                    .putBoolean("chord_overlay_collapsed", AppFileTypes.chordOverlayCollapsed).apply();
        } else if (v == btnClose) {
            // Close detaches the overlay from whichever parent holds it and saves shown=false and
            // collapsed=false, so showOverlay keeps it hidden until chordOverlayShown is set
            // again.
            if (overlayView != null && overlayView.getParent() != null) {
                ((RelativeLayout) overlayView.getParent()).removeView(overlayView);
                AppFileTypes.chordOverlayShown = false;
                PreferencesProvider.getPreferences(activityRef.get())
                        .edit()
                        .putBoolean("chord_overlay_shown", false)
                        .putBoolean("chord_overlay_collapsed", false).apply();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (updatingSeekBar) return;
        // This inverts the setProgress mapping: progress 80 gives size 1.0. While dragging only
        // the label updates; the rebuild and save wait for onStopTrackingTouch.
        AppFileTypes.overlayDiagramSize = (progress + 20) / 100.0f;
        tvSize.setText((int) (AppFileTypes.overlayDiagramSize * 100) + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PreferencesProvider.getPreferences(activityRef.get())
                .edit()
                .putFloat("overlay_diagram_size", AppFileTypes.overlayDiagramSize).apply();

        refresh();
    }
}
