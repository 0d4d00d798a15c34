/*
 * Builds the annotation editor's command bar, a resizable popup shown above a parent view. The
 * constructor finds the buttons in the inflated content and sends their clicks and the labels'
 * touches to editor actions. It also fills a horizontal favorites list with the ids of the
 * editor's actions. The bar's width stays between minWidth and maxWidth. It is restored from the
 * "command_bar_width" preference, changed by dragging the resize button and clamped again in
 * updateMaxSize. It is saved after a drag ends or a clamp. Every width change sets all three sized
 * views together.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.woxthebox.draglistview.DragListView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.util.ArrayList;
import java.util.List;

// Command bar view with the "next" and "prev" buttons as well as the other buttons.
public final class CommandBarView extends CommandBar implements View.OnClickListener {

    public final DragListView favoritesList;
    public final TintableImageButton closeButton, goPrevButton, goNextButton, layersButton, addFavoriteButton, selectButton, eraseButton, undoButton, redoButton;
    /**
     * Floor for every width this class sets: 400 scaled by AppSettings.density, giving 800 pixels
     * at density 2.
     */
    public final int minWidth;
    /**
     * Ceiling for the width: the display width, with constructor fallbacks, refreshed in
     * updateMaxSize.
     */
    public int maxWidth;
    public final View horzLayoutView, favoritesLayoutView;
    public final TextView goPrevLabel;
    public final TextView goNextLabel;
    public final TintableImageButton resizeButton;
    public final AnnotationEditor editor;
    /**
     * The horizontal layout is always set this many pixels (5 scaled by density) narrower than the
     * content view.
     */
    public final int horzPadding;
    /**
     * Raw x of the last handled resize event; each move measures its delta from here and then
     * resets it, so the width changes step by step.
     */
    public float resizeStartX;
    /**
     * True only between an ACTION_DOWN on the resize button and the next up or cancel; move and up
     * handling do nothing without it.
     */
    public boolean resizing;

    public CommandBarView(AnnotationEditor annotationEditor, View parent) {
        super(annotationEditor.activity.activity, parent, R.id.horzLayout, PopupAlignment.ABOVE,
                0);

        editor = annotationEditor;

        closeButton = contentView.findViewById(R.id.btnCloseBar);
        goPrevButton = contentView.findViewById(R.id.btnGoPrev);
        goPrevLabel = contentView.findViewById(R.id.lblGoPrev);
        goNextButton = contentView.findViewById(R.id.btnGoNext);
        goNextLabel = contentView.findViewById(R.id.lblGoNext);
        resizeButton = contentView.findViewById(R.id.btnResize);
        layersButton = contentView.findViewById(R.id.btnLayers);
        favoritesList = contentView.findViewById(R.id.favoritesHolder);
        addFavoriteButton = contentView.findViewById(R.id.btnAddFavorite);
        selectButton = contentView.findViewById(R.id.btnSelect);
        eraseButton = contentView.findViewById(R.id.btnErase);
        undoButton = contentView.findViewById(R.id.btnUndo);
        redoButton = contentView.findViewById(R.id.btnRedo);
        horzLayoutView = contentView.findViewById(R.id.horzLayout);
        favoritesLayoutView = contentView.findViewById(R.id.favoritesLayout);

        closeButton.setOnClickListener(this);
        goPrevButton.setOnClickListener(this);
        goNextButton.setOnClickListener(this);
        layersButton.setOnClickListener(this);
        addFavoriteButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setOnLongClickListener(new LongClickHandler(this, 1));
        // The labels get touch listeners, not click listeners; onTouch turns an ACTION_UP on a
        // label into a click on the matching button.
        goPrevLabel.setOnTouchListener(this);
        goNextLabel.setOnTouchListener(this);
        resizeButton.setOnTouchListener(this);

        // Favorites stay in a fixed order because drag reordering is turned off.
        favoritesList.setDragEnabled(false);
        favoritesList.setLayoutManager(new LinearLayoutManager(annotationEditor.activity.activity, LinearLayoutManager.HORIZONTAL, false));

        // Action ids are widened to long because notifyFavoritesChanged finds adapter positions by
        // these long ids.
        List<Long> idList = new ArrayList<>();
        for (int i = 0, n = editor.actions.size(); i < n; ++i) {
            idList.add((long) editor.actions.get(i).id);
        }

        favoritesList.setAdapter(new CommandBarAdapter(this, idList), false);

        // Only modes 0 and 6 have toggles here, matching the setMode calls from select and erase
        // in onClick; any other mode leaves both untoggled.
        int mode = editor.currentMode;
        if (mode == 0) {
            selectButton.setToggled(true);
        } else if (mode == 6) {
            eraseButton.setToggled(true);
        }

        minWidth = (int) (400 * AppSettings.density);

        // Fallback chain: display width, then the document model's screen width, then 700 scaled
        // by density, which is 1400 pixels at density 2.
        maxWidth = DisplayUtils.getDisplaySize(editor.activity.activity, false).x;
        if (maxWidth == 0) {
            maxWidth = editor.documentModel2.screenSize.x;
        }
        if (maxWidth == 0) {
            maxWidth = (int) (700 * AppSettings.density);
        }
        horzPadding = (int) (5 * AppSettings.density);
        // The stored width defaults to 400 pixels and is then clamped. At density 2, 400 is raised
        // to minWidth 800.
        int width = editor.activity.activity.getSharedPreferences("annotation_settings", Context.MODE_PRIVATE).getInt("command_bar_width", 400);
        if (width < minWidth) {
            width = minWidth;
        } else if (width > maxWidth) {
            width = maxWidth;
        }
        // When the clamped width equals minWidth, the views keep their layout widths and are not
        // resized.
        if (width != minWidth) {
            ViewHelper.setWidth(contentView, width);
            ViewHelper.setWidth(horzLayoutView, width - horzPadding);
            ViewHelper.setWidth(favoritesLayoutView, width);
        }
    }

    @Override
    public final void updateMaxSize() {
        super.updateMaxSize();
        maxWidth = DisplayUtils.getDisplaySize(editor.activity.activity, false).x;
        if (Math.round(contentView.getWidth()) > maxWidth) {
            ViewHelper.setWidth(contentView, maxWidth);
            ViewHelper.setWidth(horzLayoutView, maxWidth - horzPadding);
            ViewHelper.setWidth(favoritesLayoutView, maxWidth);

            SharedPreferences.Editor editor = this.editor.activity.activity.getSharedPreferences("annotation_settings", Context.MODE_PRIVATE).edit();
            // Saving the width lets the next construction restore the clamped width instead of the
            // larger stored one.
            editor.putInt("command_bar_width", contentView.getWidth());
            editor.apply();
        }
    }

    @Override
    public final void onClick(View view) {
        AnnotationEditor annotationEditor = editor;

        if (view == closeButton) {
            hidePanel();
            annotationEditor.cmdBarShown = false;
            if (annotationEditor.overlayView != null) {
                annotationEditor.overlayView.setVisibility(View.VISIBLE);
            }
        } else if (view == goPrevButton) {
            annotationEditor.dismissDrawing(false);
        } else if (view == goNextButton) {
            annotationEditor.dismissWithCallback(false);
        } else if (view == layersButton) {
            CommandBar toolbar = annotationEditor.toolbar;
            // Layers acts as a toggle: it hides the editor toolbar when that is shown, otherwise
            // it opens layers.
            if (toolbar == null || !toolbar.shown) {
                Rect r = new Rect();
                view.getGlobalVisibleRect(r);
                int x = r.left;
                // The layers panel opens at the button's left edge, 450 density-scaled units above
                // the bar, clamped to 0. For example, with r.top 1200, bar height 100 and density
                // 2, y is 1200 - 100 - 900 = 200.
                int y = (int) (r.top - contentView.getHeight() - (450 * AppSettings.density));
                if (y < 0) {
                    y = 0;
                }
                annotationEditor.showLayers(x, y);
            } else if (toolbar != null){
                toolbar.hidePanel();
            }
        } else if (view == addFavoriteButton) {
            annotationEditor.addAnnotation();
        } else if (view == selectButton) {
            annotationEditor.setMode(0);
        } else if (view == eraseButton) {
            annotationEditor.setMode(6);
        } else if (view == undoButton) {
            annotationEditor.undo();
        } else if (view == redoButton) {
            annotationEditor.redo();
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (v == goPrevLabel) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onClick(goPrevButton);
            }
            return true;
        } else if (v == goNextLabel) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onClick(goNextButton);
            }
            return true;
        } else if (v == resizeButton) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    resizing = true;
                    resizeStartX = event.getRawX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (resizing) {
                        // Example: width 800, finger moves from raw x 300 to 340, giving newWidth
                        // 840, which is then clamped. resizeStartX becomes 340 for the next move
                        // even when the width was clamped.
                        float dx = event.getRawX() - resizeStartX;
                        float width = contentView.getWidth();
                        int newWidth = Math.round(width + dx);
                        if (newWidth < minWidth) {
                            newWidth = minWidth;
                        } else if (newWidth > maxWidth) {
                            newWidth = maxWidth;
                        }
                        ViewHelper.setWidth(contentView, newWidth);
                        ViewHelper.setWidth(horzLayoutView, newWidth - horzPadding);
                        ViewHelper.setWidth(favoritesLayoutView, newWidth);
                        resizeStartX = event.getRawX();
                        return true;
                    }
                    break;
                // A drag that ends with ACTION_UP saves the width. ACTION_CANCEL only ends the
                // drag, so the displayed width is not stored.
                case MotionEvent.ACTION_UP:
                    if (resizing) {
                        resizing = false;
                        SharedPreferences.Editor editor = this.editor.activity.activity.getSharedPreferences("annotation_settings", Context.MODE_PRIVATE).edit();
                        editor.putInt("command_bar_width", contentView.getWidth());
                        editor.apply();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (resizing) {
                        resizing = false;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            // Resize events outside an active drag reach CommandBar's touch handling.
            return super.onTouch(v, event);
        }
        return super.onTouch(v, event);
    }

    /**
     * Refreshes the favorites rows for both ids. An id not in the adapter gives position -1 and is
     * skipped. If both ids match, that row is notified twice.
     */
    public final void notifyFavoritesChanged(int newId, int oldId) {
        CommandBarAdapter adapter = (CommandBarAdapter) favoritesList.getAdapter();
        int pos = adapter.getPositionForItem((long) newId);
        if (pos != -1) {
            adapter.notifyItemChanged(pos);
        }
        pos = adapter.getPositionForItem((long) oldId);
        if (pos != -1) {
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Returns without a menu when no tool preset has the given id. Otherwise it shows update and
     * delete items, and their selection goes to an ActionDispatcher of kind 12 holding that
     * preset.
     */
    public final void showFavoriteMenu(View view, long anno2_id) {
        AnnotationEditor annotationEditor = editor;
        ToolPreset annotation = annotationEditor.findToolPreset(anno2_id);
        if (annotation == null) {
            return;
        }

        Context context = annotationEditor.activity.activity;
        PopupListMenu menu = new PopupListMenu(context, false);
        ListItem updateItem = new ListItem(context.getString(R.string.update_to_current));
        ListItem deleteItem = new ListItem(context.getString(R.string.delete));
        menu.addItem(updateItem);
        menu.addItem(deleteItem);
        menu.listener = new ActionDispatcher(12, this, annotation);
        menu.show(view, view);
    }

}
