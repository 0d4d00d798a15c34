package unnamed;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import javax.xml.parsers.ParserConfigurationException;

public final class AnnotationEditor implements TextWatcher, View.OnFocusChangeListener, AnnotationListener {
    public int fillColorIndex;
    public boolean dirty;
    public boolean enabled;
    public boolean snipping;
    public float startX;
    public float startY;
    public int snipPageIndex;
    public Bitmap pageBitmap;
    public boolean locked;
    public boolean fillEnabled;
    public boolean annotationsLoaded;
    public boolean dragging;
    public TextView textView;
    public ColorSettings colorSettings;
    public AnnotationCommandBar annotationCommandBar;
    public View anchorView;
    public EditIconToolbar editBar;
    public View overlayView;
    public TintableImageButton undoButton;
    public int colorIndex;
    public TintableImageButton redoButton;
    public TintableImageButton eraserButton;
    public boolean resizing;
    public boolean cmdBarShown;
    public boolean awaitingSecondTap;
    public boolean animationRunning;
    public CommandHistory selectionState = null;
    public final float[] matrixValues = new float[4];
    public final ArrayList deletedStampFiles = new ArrayList<>();
    public boolean fontChanged;
    public boolean fingerActive;
    public int currentMode;
    public int beatIndex;
    public final int fillColorIndex1;
    public int activeLayer;
    public final PenSettings penTool;
    public final HighlightSettings brushState;
    public final TextSettings textTool;
    public final RectSettings eraseOptions;
    public final ArrowSettings arrowTool;
    public final CrescendoSettings annotationStore;
    public final EraserSettings annotationRenderer;
    public boolean actionsChanged;
    public final ArrayList clipboard;
    public int annotationCounter;
    public final ArrayList selectedAnnotations;
    public final HashMap annotationMap;
    public final SparseArray columnsByKey;
    public boolean editBarVisible;
    public final ClosureTask drawableCache;
    public final PageLayoutManager documentModel;
    public final SheetsApplication activity;
    public final ArrayList actions;
    public final StrokeTouchHandler annotationSource;
    public AnnotationPieMenu toolbarController;
    public final AnnotationToolbarController pageLayout;
    public final PageHandler handler;
    public final EditText editText;
    public final TouchInterceptLayout editBarParent;

    public final RectAnnot createAnnotationAt(float x, float y, boolean highlight, float scale, float scaleY, PageData pageData) {
        float[] r = new float[4];
        computeRect(r, x, y, true, scale, scaleY);
        // A zero-width rectangle gets the pen width (mode 2) or the highlight width, divided by
        // the scale, so it still has visible area.
        if (r[2] == r[0]) {
            // Give a zero-width rectangle a minimal width
            float halfLen = (currentMode == 2 ? penTool.width : brushState.width) / scale;
            r[2] = r[2] + halfLen;
        }

        PageAnnotations col = (PageAnnotations) columnsByKey.get(pageData.pageIndex);
        // The base scale of a page is computed on first use only; a stored value of 0 means it has
        // not been computed yet.
        if (col.scale == 0.0F) {
            col.scale = computeBaseScale(pageData);
        }

        PointF pos = pageData.origin;
        float x0 = pos.x;
        float y0 = pos.y;
        Anchor anchor = pageData.song.getAnchor(pageData.songIndex);
        AnchorState state = anchor.state;
        // For a rotated anchor the origin is stored without the UI scale. For example, an origin x
        // of 300 with uiScale 1.5 becomes 200.
        if (state.isRotated()) {
            x0 = pageData.origin.x / AppSettings.uiScale;
            y0 = pageData.origin.y / AppSettings.uiScale;
        }

        int section = col.sectionIndex;
        int colorBase = highlight ? brushState.color : eraseOptions.color;
        int fillColor = !highlight ? eraseOptions.fillColor : 0;
        float width = (highlight ? brushState.width : eraseOptions.width) / scale;
        // The stroke width is first turned into page units, then into the page's base scale. For
        // example, width 6 at scale 2 gives 3, and with a base scale of 1.5 that gives 4.5.
        float widthScaled = width * col.scale;
        boolean fillEnabled = highlight ? this.brushState.filled : this.eraseOptions.isFilled();
        int xOffset = highlight ? this.brushState.lineStyle : this.eraseOptions.lineStyle;

        RectAnnot ann = new RectAnnot(-1, -1, section, r, colorBase, fillColor, widthScaled, highlight, fillEnabled, xOffset, scale, scaleY, anchor, x0, y0, 3);
        // Each new annotation takes the next counter value, so later annotations sort above
        // earlier ones.
        ann.sortOrder = annotationCounter++;
        ann.pageIndex = pageData.pageIndex;
        ann.refreshBounds();
        AnnotationGroup g = getOrCreateSection(col, col.sectionIndex);
        addToSection(ann, g, col.sectionIndex);

        return ann;
    }

    public final void copySnip() {
        // The previous snip bitmap is recycled before a new one is taken, so only one snip bitmap
        // is held at a time.
        if (this.pageBitmap != null) {
            this.pageBitmap.recycle();
            this.pageBitmap = null;
        }

        final HostActivity mHostActivity = getActivityContext();
        if (this.snipping) {
            PageData oldpageData = this.documentModel.getPageDataAt(this.snipPageIndex);
            if (oldpageData != null && oldpageData.bitmap != null) {
                // The span of indices 2 and 0 is passed as the bitmap width argument, and the span
                // of indices 3 and 1 as the height argument.
                int snipHeight = (int) Math.abs(matrixValues[2] - matrixValues[0]);
                int snipWidth = (int) Math.abs(matrixValues[3] - matrixValues[1]);

                try {
                    // The snip is clamped to the page bitmap. For example, a start of 900 with a
                    // span of 200 on a 1000-pixel-wide bitmap becomes 100.
                    if (matrixValues[0] + snipHeight >= oldpageData.bitmap.getWidth()) {
                        snipHeight = (int) (oldpageData.bitmap.getWidth() - matrixValues[0]);
                    }
                    if (matrixValues[1] + snipWidth >= oldpageData.bitmap.getHeight()) {
                        snipWidth = (int) (oldpageData.bitmap.getHeight() - matrixValues[1]);
                    }
                    // A snip must have positive size and a start strictly greater than 0 on both
                    // axes; otherwise the error message is shown and no bitmap is kept.
                    if (snipHeight > 0 && snipWidth > 0 && !(matrixValues[0] <= 0) && !(matrixValues[1] <= 0)) {
                        this.pageBitmap = Bitmap.createBitmap(oldpageData.bitmap, (int) matrixValues[0], (int) matrixValues[1], snipHeight, snipWidth);
                        AppUtils.showSnackbarMessage(mHostActivity, documentModel.container.getRootView(), mHostActivity.getString(R.string.snipping_copied), 1);
                        this.setMode(0);
                        editBar.hide();
                    } else {
                        AppUtils.showSnackbarMessage(mHostActivity, documentModel.container.getRootView(), mHostActivity.getString(R.string.snipping_img_error), 1);
                    }
                } catch (OutOfMemoryError oom) {
                    AppUtils.showSnackbarMessage(mHostActivity, documentModel.container.getRootView(), mHostActivity.getString(R.string.out_of_mem), 1);
                }
            }
        } else {
            // The clipboard is emptied even when nothing is selected, so a copy with an empty
            // selection clears earlier contents.
            this.clipboard.clear();
            final int count = this.selectedAnnotations.size();
            if (count != 0 ) {
                for (Object selectedAnnotation : selectedAnnotations) {
                    // Duplicates are stored, so later edits to the selected annotations do not
                    // change what was copied.
                    clipboard.add(((Annotation2) selectedAnnotation).duplicate());
                }

                String msg = (selectedAnnotations.size() == 1) ? mHostActivity.getString(R.string.annotation_copied) : mHostActivity.getString(R.string.annotations_copied, selectedAnnotations.size());
                final PopupMessage popup = PopupMessage.create(mHostActivity, msg, editBarParent, 0);
                final Paint tempPaint = new Paint();
                tempPaint.setTextSize(16.0f * AppSettings.uiScale);
                AppUtils.showTooltipAt(popup, msg, editBar.toolbar, mHostActivity.getWindow(), 0, (int) (25 * AppSettings.uiScale));
            }
        }
    }

    public final void setTextAlignment(int align) {
        refreshPendingItem();
        Paint.Align paintAlign;
        // Alignment codes: 0 is left, 2 is right, and any other value is center.
        if (align == 0) {
            paintAlign = Paint.Align.LEFT;
        } else if (align == 2) {
            paintAlign = Paint.Align.RIGHT;
        } else {
            paintAlign = Paint.Align.CENTER;
        }

        this.textTool.alignment = align;
        this.textTool.paint.setTextAlign(paintAlign);
        AnnotationPieMenu menu = this.toolbarController;
        int iconId = align == 1 ? R.drawable.pie_align_center : align == 2 ? R.drawable.pie_align_right : R.drawable.pie_align_left;
        menu.alignItem.setIcon(BitmapFactory.decodeResource(menu.editor.activity.context.getResources(), iconId));
        // The pie is redrawn only when it is at its top level or showing the text submenu, where
        // the align icon is visible.
        if (menu.pieView.getCurrentMenu() == null || menu.pieView.getCurrentMenu() == menu.textItem.submenu) {
            menu.pieView.invalidate();
        }
        // The selected label is updated and marked dirty only when its alignment actually differs.
        if (this.textTool.selected != null && this.textTool.selected.alignment != align) {
            this.dirty = true;
            this.textTool.selected.setAlignment(align);
            this.textTool.selected.updateLayout(false, false);
            if (this.textTool.selected.alignment == 1) {
                this.editText.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (this.textTool.selected.alignment == 2) {
                this.editText.setGravity(Gravity.RIGHT);
            } else {
                editText.setGravity(Gravity.LEFT);
            }
            layoutTextEditor(false);
        }
    }

    public final void updateMenuState() {
        AnnotationToolbarController controller = this.pageLayout;
        AnnotationEditor editor = controller.editor;
        ToolbarItem undoItem = controller.undoItem;
        if (undoItem != null) {
            undoItem.setEnabled(editor.selectionState.canUndo());
        }
        ToolbarItem redoItem = controller.redoItem;
        if (redoItem != null) {
            redoItem.setEnabled(editor.selectionState.canRedo());
        }

        if (this.annotationCommandBar != null) {
            AnnotationCommandBar bar = this.annotationCommandBar;
            AnnotationEditor barEditor = bar.editor;
            boolean barCanUndo = barEditor.selectionState.canUndo();
            boolean barCanRedo = barEditor.selectionState.canRedo();
            bar.undoButton.setEnabled(barCanUndo);
            bar.undoButton.setAlpha(barCanUndo ? 1.0F : 0.3F);
            bar.redoButton.setEnabled(barCanRedo);
            bar.redoButton.setAlpha(barCanRedo ? 1.0F : 0.3F);
        }

        boolean canUndo = this.selectionState.canUndo();
        boolean canRedo = this.selectionState.canRedo();
        // The enabled state and alpha are changed only when they differ, which avoids needless
        // redraws.
        if (this.undoButton.isEnabled() != canUndo) {
            this.undoButton.setEnabled(canUndo);
            this.undoButton.setAlpha(canUndo ? 1.0F : 0.3F);
        }

        if (this.redoButton.isEnabled() != canRedo) {
            this.redoButton.setEnabled(canRedo);
            this.redoButton.setAlpha(canRedo ? 1.0F : 0.3F);
        }
    }

    public final void addSnippingImage(float posX, float posY, PageView view) {
        HostActivity mHostActivity = this.getActivityContext();
        PageData oldpageData = view.getPageData();
        if (oldpageData.song.getSourceFile(oldpageData.songIndex).isPdf()) {
            PageAnnotations col = (PageAnnotations) this.columnsByKey.get(oldpageData.pageIndex);

            // The pasted bitmap is centred on the touch point and converted from view pixels to
            // page units. For example, a touch at 500 with a 200-pixel bitmap and scaleX 2 gives a
            // left of 200 and a right of 300.
            float t = (posX - (float) this.pageBitmap.getWidth() / 2.0F) / oldpageData.scaleX;
            float l = (posY - (float) this.pageBitmap.getHeight() / 2.0F) / oldpageData.scaleY;
            float b = l + (float) this.pageBitmap.getHeight() / oldpageData.scaleY;
            float r = t + (float) this.pageBitmap.getWidth() / oldpageData.scaleX;

            float[] rect = new float[]{t, l, r, b};
            PointF or = oldpageData.origin;
            float x0 = or.x;
            float y0 = or.y;

            Anchor anchor2 = oldpageData.song.getAnchor(oldpageData.songIndex);
            // The annotation gets its own mutable copy, because pageBitmap is recycled by the next
            // copySnip.
            Bitmap b2 = this.pageBitmap.copy(Bitmap.Config.ARGB_8888, true);
            ImageAnnotation annotation = new ImageAnnotation(b2, -1, col.sectionIndex, rect[0], rect[1], rect[2], rect[3], oldpageData.scaleX, oldpageData.scaleY, anchor2, x0, y0, 3);
            annotation.sortOrder = annotationCounter++;
            annotation.pageIndex = oldpageData.pageIndex;
            annotation.refreshBounds();

            AnnotationGroup g = getOrCreateSection(col, col.sectionIndex);
            addToSection(annotation, g, col.sectionIndex);
            // The creation is recorded for undo before the page is redrawn.
            recordCreation(annotation);
            invalidatePageAnnotations(oldpageData.pageIndex);
        } else {
            AppUtils.showSnackbarMessage(mHostActivity, this.documentModel.container.getRootView(), mHostActivity.getString(R.string.snipping_pdf_only), 1);
        }
    }

    public final void setColor3(int color, boolean start) {
        this.refreshPendingItem();
        if (start) {
            this.annotationStore.startColor = color;
            ((Paint) this.annotationStore.startPaint).setColor(AppSettings.darkMode ? (color ^ 0xFFFFFF) : color);
        } else {
            this.annotationStore.endColor = color;
            ((Paint) this.annotationStore.endPaint).setColor(AppSettings.darkMode ? (color ^ 0xFFFFFF) : color);
        }

        AnnotationPieMenu menu = this.toolbarController;
        if (start) {
            menu.startColorItem.setColor(color);
            menu.startColorSwatch.setSelectedColor(color);
            if (menu.pieView.getCurrentMenu() == menu.startColorItem.submenu) {
                menu.pieView.invalidate();
            }
        } else {
            menu.endColorItem.setColor(color);
            menu.endColorSwatch.setSelectedColor(color);
            if (menu.pieView.getCurrentMenu() == menu.endColorItem.submenu) {
                menu.pieView.invalidate();
            }
        }
    }

    public final void setOutlined(boolean outlined) {
        this.refreshPendingItem();
        this.textTool.outlined = outlined;
        AnnotationPieMenu menu = this.toolbarController;
        menu.outlineItem.checked = outlined;
        if (menu.pieView.getCurrentMenu() == menu.textStyleItem.submenu) {
            menu.pieView.invalidate();
        }
        TextLabel label = this.textTool.selected;
        // The label is changed and marked dirty only when its stroke state differs from the
        // requested one.
        if (label != null && outlined != label.hasStroke) {
            this.dirty = true;
            if (outlined != label.hasStroke) {
                label.hasStroke = outlined;
                label.changed = true;
            }
            label.updateLayout(true, outlined);
            layoutTextEditor(false);
            this.invalidatePageAnnotations(this.textTool.selected.pageIndex);
        }

    }

    /**
     * Saves the pending pages of each song in one database transaction. It then deletes stamp
     * files that are no longer referenced, and clears audio stamps on the pages that were saved.
     */
    public final void cleanupStampFiles(SparseArray annotationGroups, SparseBooleanArray pageFilter, Setlist setlist, boolean pageFiltered) {
        if (annotationGroups != null && annotationGroups.size() > 0) {
            final SparseArray savedPages = new SparseArray<>();
            final SheetsApplication application = this.activity;
            // When the database is missing it is reloaded once; if it is still missing, the whole
            // save counts as failed.
            if (application.database == null) {
                application.reload(false);
            }

            final SongRepository db = application.database;
            boolean fail = db == null;
            if (db != null) {
                db.beginTransaction();
            }
            for (int i = 0; i < annotationGroups.size(); ++i) {
                PageAnnotations col = (PageAnnotations) annotationGroups.valueAt(i);
                AnnotationCounter ids = col.ids;
                // Pages that are not pending are saved only when filtering is on and the page
                // still has unsaved edits.
                if (!col.pending) {
                    if (!pageFiltered) {
                        continue;
                    }
                    if (!hasUnsavedEdits(col.pageIndex, col.song)) {
                        continue;
                    }
                }

                SparseBooleanArray pages = (SparseBooleanArray) savedPages.get(col.song.id);
                if (pages == null) {
                    pages = new SparseBooleanArray();
                    savedPages.append(col.song.id, pages);
                }

                // Each page of a song is saved at most once; a repeated entry for the same page
                // only has its pending flag cleared.
                if (pages.get(col.pageIndex)) {
                    col.pending = false;
                } else {
                    pages.append(col.pageIndex, true);
                    // A song index absent from pageFilter counts as included.
                    if (!pageFiltered || pageFilter.get(col.songIndex, true)) {
                        Song song = setlist.getSongAt(col.songIndex);
                        Anchor anchor = song.getAnchor(col.pageIndex);
                        if (pageFiltered && anchor.state.isSectioned()) {
                            // Drop annotations that are not meant to be stored
                            for (Object o : (ArrayList) col.group.sections) {
                                AnnotationGroup group = (AnnotationGroup) o;
                                int size = group.annotations.size();
                                // After a removal the index and size both step back, so the
                                // element that shifted into this slot is not skipped.
                                for (int idxCounter = 0; idxCounter < size; ++idxCounter) {
                                    if (!group.get(idxCounter).persisted) {
                                        group.remove(idxCounter);
                                        --idxCounter;
                                        --size;
                                    }
                                }
                            }
                        }

                        RepositoryBase repository = application.database;
                        if (repository != null && repository.saveAnnotationsFor(song, col.pageIndex, ids, col.group)) {
                            application.database.touchSongModified(song);
                            // After a successful save, the id list is rebuilt from exactly the
                            // annotations that were written.
                            ids.count = 0;
                            for (Object o : (ArrayList) col.group.sections) {
                                for (Object o1 : ((AnnotationGroup) o).annotations) {
                                    ids.add(((Annotation2) o1).id);
                                }
                            }
                        } else {
                            fail = true;
                        }
                    }
                    // Pending is cleared even when the save failed, so the same page is not
                    // retried within this call.
                    col.pending = false;
                }
            }

            final SongRepository database = application.database;
            if (database != null) {
                // The transaction is committed only if every save succeeded; otherwise it is
                // rolled back.
                database.endTransaction(!fail);
            }

            if (fail) {
                this.handler.sendEmptyMessage(1);
            }

            if (this.deletedStampFiles.size() > 0 && application.database != null) {
                final ArrayList stampList = SymbolLibrary.getInstance().getGroup(4);
                for (Object o : this.deletedStampFiles) {
                    final String filename = (String) o;
                    int stampAnnotationCount;
                    final String[] selectionArgs = new String[1];
                    selectionArgs[0] = filename;
                    final SongRepository repository = application.database;

                    try (Cursor cursor = repository.database.query("StampAnnotations", new String[]{"Id"},
                            "FilePath = ?", selectionArgs, null, null, null)) {
                        stampAnnotationCount = cursor.getCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                        stampAnnotationCount = 0;
                    }

                    // A stamp file is deleted only when no database row references it and no
                    // loaded or in-use stamp uses that name. Its cache entry is dropped before the
                    // file is deleted.
                    if (stampAnnotationCount == 0) {
                        boolean keep = false;
                        for (Object o2 : stampList) {
                            StampInfo stampInfo = (StampInfo) o2;
                            if ((stampInfo.isLoaded() || stampInfo.isInUse()) && filename.equals(stampInfo.fileName)) {
                                keep = true;
                                break;
                            }
                        }
                        if (!keep) {
                            String path = StoragePaths.appDataPath + "/stamps/" + filename;
                            ((HashMap) ClosureTask.cache.map).remove(path);
                            final File stampFile = new File(path);
                            FileHelper.deleteFile(stampFile);
                        }
                    }
                }
            }

            if (application.audioPlayer != null) {
                final AudioController player = application.audioPlayer;
                if (player.supported && player.prepared && player.supported && player.midiPlayer != null && player.active && (player.paused || (player.session != null && player.session.ready) ) ){
                    final SparseBooleanArray modifiedPages = new SparseBooleanArray();
                    for (int k = 0; k < annotationGroups.size(); ++k) {
                        final PageAnnotations annotations = (PageAnnotations) annotationGroups.valueAt(k);
                        final SparseBooleanArray set1 = (SparseBooleanArray) savedPages.get(annotations.song.id);
                        // Each song is handled once, and only songs that had pages saved above.
                        if (set1 == null || modifiedPages.get(annotations.song.id)) {
                            continue;
                        }
                        for (int l = 0; l < annotations.song.pageCount; ++l) {
                            if (set1.get(l)) {
                                application.audioPlayer.clearStampAt(annotations.song, l, null);
                            }
                        }
                        modifiedPages.put(annotations.song.id, true);
                    }
                }
            }
        }
    }

    public final void removeStamp(final Annotation annotation) {
        // The index is taken before removal, because the adapter and the pie slots are updated by
        // position.
        final int index = this.actions.indexOf(annotation);
        if (annotation.layerId == this.activeLayer) {
            this.activeLayer = -1;
        }

        if (this.annotationCommandBar != null) {
            final CommandBarAdapter actionsAdapter = (CommandBarAdapter)this.annotationCommandBar.itemList.getAdapter();
            actionsAdapter.removeItem(index);
        }

        AnnotationPieMenu menu = this.toolbarController;
        menu.removeFavorite(annotation, index);
        this.actions.remove(annotation);
        AnnotationEditor editor = menu.editor;
        PieItem[] items = menu.favoriteItems;
        // Only the first 8 favorites occupy pie slots, so a removal past them leaves the slots
        // unchanged.
        if (index < 8) {
            // Shift the remaining favorites into the freed pie slots
            int min = Math.min(8, editor.actions.size());
            for (int i = index; i < min; i++) {
                Annotation favorite = (Annotation) editor.actions.get(i);
                items[i].setIcon(menu.getFavoriteIcon(favorite));
                items[i].setColor(favorite.color);
                items[i].setLabel(String.valueOf(favorite.lineWidth));
                items[i].selectedIcon = menu.getFavoriteSelectedIcon(favorite);
                // Favorites with a luminance of about 0.65 or more get dark label text.
                items[i].setUseDarkText(ColorHelper.getLuminance(favorite.color) >= 0.6499999761581421);
            }
            // Slots left over after the shift are hidden.
            for (; min < 8; min++) {
                items[min].visible = false;
            }
            if (menu.pieView.getCurrentMenu() == menu.favoritesItem.submenu) {
                menu.pieView.invalidate();
            }
        }

        // The favorites list is saved after every removal; a parser configuration error is only
        // logged.
        try {
            Annotation.save(this.getActivityContext(), this.actions);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    public final void setLineWidth2(final int height) {
        this.refreshPendingItem();
        this.annotationStore.height = height;
        AnnotationPieMenu menu = this.toolbarController;
        menu.startHeightItem.setLabel(String.valueOf(height));
        menu.endHeightItem.setLabel(String.valueOf(height));
        // The pie is redrawn only when a start or end colour submenu, where the height labels
        // appear, is showing.
        if (menu.pieView.getCurrentMenu() != menu.startColorItem.submenu && menu.pieView.getCurrentMenu() != menu.endColorItem.submenu) {
            return;
        }
        menu.pieView.invalidate();
    }

    public final void setBold(boolean bold) {
        refreshPendingItem();
        this.textTool.bold = bold;

        int style = TextLabel.combineFlags(bold, this.textTool.italic);
        this.textTool.typeface = DirectiveParser.loadTypeface(getActivityContext(), this.textTool.fontFamily, style);
        this.textTool.paint.setTypeface(this.textTool.typeface);
        AnnotationPieMenu menu = this.toolbarController;
        menu.boldItem.checked = bold;
        if (menu.pieView.getCurrentMenu() == menu.textItem.submenu) {
            menu.pieView.invalidate();
        }
        // The selected label changes only when its bold state differs from the requested one.
        if (this.textTool.selected != null && this.textTool.selected.typeface.isBold() != bold) {
            this.dirty = true;
            TextLabel label = this.textTool.selected;
            int labelStyle = label.style = TextLabel.combineFlags(bold, label.typeface.isItalic());
            Typeface typeface = label.typeface = DirectiveParser.loadTypeface(SheetsApplication.instance.context, label.fontFamily, labelStyle);
            label.paint.setTypeface(typeface);
            // A label with no maximum width is measured again in full; otherwise only its line
            // spacing is refreshed.
            if (label.maxWidth == 0) {
                label.measure();
            } else {
                label.lineSpacing = label.paint.getFontMetrics(null);
            }
            label.updateLayout(true, false);
            label.changed = true;
            this.editText.setTypeface(this.textTool.selected.typeface);
            this.layoutTextEditor(false);
            this.invalidatePageAnnotations(this.textTool.selected.pageIndex);
        }

    }

    /**
     * Writes the image annotations (type 7) and text annotations (type 8) of each section into the
     * PDF page. Each one is removed from its group afterwards, so it is not drawn twice.
     */
    public final void embedSnippings(final PageAnnotations ann, final float height, final Document doc, final Page page0) {
        final HostActivity mHostActivity = this.getActivityContext();
        for (Object section : (ArrayList) ann.group.sections) {
            AnnotationGroup group = (AnnotationGroup) section;
            for (int var8 = 0; var8 < group.annotations.size(); var8++) {
                Annotation2 embAnnot = group.get(var8);
                int type = embAnnot.type;
                if (type == 7 || type == 8) {
                    if (type == 7) {
                        ImageAnnotation img = (ImageAnnotation) embAnnot;
                        Bitmap bm0 = img.image.copy(Bitmap.Config.ARGB_8888, true);
                        // In dark mode the copy is inverted, so the embedded image matches the
                        // colours shown on screen.
                        if (AppSettings.darkMode) {
                            PdfLibrary.invertColors(bm0, bm0.getWidth(), bm0.getHeight());
                        }

                        RectF bounds = img.bounds;
                        float t = bounds.left;
                        float l = bounds.top;
                        float r = bounds.right;
                        float b = bounds.bottom;
                        ImageRef ref = doc.x(bm0, true);
                        // PDF y runs upward from the bottom, so top and bottom are flipped against
                        // the page height. For example, a height of 800 with top 100 and bottom
                        // 300 gives 500 to 700.
                        float[] rect_new = new float[]{t, height - b, r, height - l};
                        if (ref == null || !page0.B(ref, rect_new) || !doc.E()) {
                            AppUtils.showSnackbarMessage(mHostActivity, this.documentModel.container.getRootView(), mHostActivity.getString(R.string.error_embed_snipping), 1);
                        }
                        // The annotation is removed even when embedding failed; only the message
                        // reports the failure.
                        group.remove(var8);
                        --var8;
                    } else {
                        ScaledAnnotation tb = (ScaledAnnotation) embAnnot;
                        float scaleX;
                        // Annotations with a fixed width use their rectangle unscaled.
                        if (tb.fixedWidth > 0) {
                            scaleX = 1.0F;
                        } else {
                            scaleX = tb.scaleX;
                        }

                        float scaleY;
                        if (tb.fixedWidth > 0) {
                            scaleY = 1.0F;
                        } else {
                            scaleY = tb.scaleY;
                        }

                        int idx1 = PageWriter.resolveFont(tb.getPageRef(), tb.fontIndex);
                        int idx2;
                        // An alternate font index of 0 is passed through as 0 instead of being
                        // resolved.
                        if (tb.altFontIndex == 0) {
                            idx2 = 0;
                        } else {
                            idx2 = PageWriter.resolveFont(tb.getPageRef(), tb.altFontIndex);
                        }

                        float line_width = tb.lineWidth;
                        RectF rectF = tb.rect;
                        float t = rectF.left;
                        float l = rectF.top;
                        float r = rectF.right;
                        float[] rect = new float[]{t / scaleX, height - rectF.bottom / scaleY, r / scaleX, height - l / scaleY};
                        if (page0.I(rect, line_width / scaleX, idx1, idx2) && tb.embedMode == 3) {
                            AnnotationRenderer sse = page0.N(page0.O() - 1);
                            // Dash lengths scale with the line width. For example, a width of 2
                            // gives a 9.4 dash and a gap of about 3.4.
                            float dashLength = tb.lineWidth * 4.7F;
                            float[] rect_list = new float[]{dashLength, 0.36170214F * dashLength};
                            Page.z(((Page) sse.page).a, sse.handle, rect_list);
                        }

                        group.remove(var8);
                        --var8;
                    }
                }
            }
        }

    }
}
