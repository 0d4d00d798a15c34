/*
 * Builds a radial pie menu for an annotation editor and keeps it in step with the editor's tool
 * settings. buildMenus reads each tool's current settings from the host AnnotationEditor. It
 * creates a PieItem for every tool and setting, nesting them in PieItemGroup submenus and
 * PieSlider pickers. The listener and update methods all read the items it stores in fields, so it
 * must run before them. Taps, long presses, slider moves and option picks come back through the
 * listener methods, which match the item by identity and forward the change to a host setter, a
 * color picker or a popup. The stamp popup and the favorites popup are created on first use and
 * reused after that, and the favorites items mirror the first entries of host.actions.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.caverock.androidsvg.SVG;
import com.woxthebox.draglistview.BoardView;
import com.woxthebox.draglistview.DragItemAdapter;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.annotations.AnnotationPreview;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as both the item listener and the option listener, so createItem and every PieSlider are
 * given this object; all events from the pie return here and are told apart only by comparing the
 * item against the fields below.
 */
public final class AnnotationPieMenu implements PieItemListener, PieOptionListener {
    /**
     * Source of every starting value shown by the items and target of every change the listener
     * methods forward; buildMenus and all handlers dereference it without a null check, so it has
     * to be set first.
     */
    public AnnotationEditor host;
    public PieMenu pieMenu;
    /**
     * Stays null until the first showStampPopup call, which builds it; later calls only show it
     * again. setColor updates its preview only once it exists.
     */
    public AnnotationPopup stampPopup;
    /**
     * Stays null until the first tap on favoritesItem; while it is null, updateRecentItem,
     * removeRecentAnnotation and onAnnotationChanged change only the pie items and leave the popup
     * side alone.
     */
    public ReorderPopup favoritesPopup;
    /**
     * Set to true when the long-press menu of a favorite is shown; while it is true, the last
     * branch of onItemClick ignores taps on favorite items.
     */
    public boolean popupOpen;
    /**
     * Has to be allocated before buildMenus, which fills every slot with a new item. Its length
     * sets how many favorite items appear, and slot i always stands for host.actions.get(i).
     */
    public PieItem[] recentItems;

    // Items
    public PieItem penItem;
    public PieItem penDashedItem;
    public PieItem penColorItem;
    public PieItem penPressureItem;
    public PieItem penSmoothingItem;
    public PieItem penSizeItem;
    public PieItem penOpacityItem;

    public PieItem highlighterItem;
    public PieItem highlighterDashedItem;
    public PieItem drawModeItem;
    public PieItem highlighterColorItem;
    public PieItem highlighterSizeItem;
    public PieItem highlighterOpacityItem;
    public PieItem highlighterSmoothingItem;

    public PieItem textItem;
    public PieItem textSizeItem;
    public PieItem fontSettingsItem;
    public PieItem textColorItem;
    public PieItem textFillItem;
    public PieItem borderColorItem;
    public PieItem borderItem;
    public PieItem borderThicknessItem;
    public PieItem textOpacityItem;
    public PieItem boldItem, italicItem;
    public PieItem fontItem;
    public PieItem alignmentItem;
    public PieItem lineSpacingItem;
    public PieItem autoSizeItem;

    public PieItem eraserItem;
    public PieItem tapEraserItem, drawBoxEraserItem, dragEraserItem;
    public PieItem eraserSizeItem;

    public PieItem otherToolsItem;
    public PieItem selectItem, panItem;
    public PieItem shapesItem;
    public PieItem crescendoItem, decrescendoItem;
    public PieItem lineItem, rectItem, ellipseItem, arrowItem;
    public PieItem lineSizeItem, rectThicknessItem, ellipseThicknessItem, arrowThicknessItem;
    public PieItem lineDashedItem, rectDashedItem;
    public PieItem lineRoundedItem;
    public PieItem lineColorItem, rectColorItem, ellipseColorItem, arrowColorItem;
    public PieItem rectFillItem, ellipseFillItem;
    public PieItem lineOpacityItem, arrowOpacityItem, rectOpacityItem, ellipseOpacityItem;
    public PieItem snippingToolItem;
    public PieItem pianoStaffItem;
    public PieItem crescendoHeightItem, crescendoColorItem, crescendoThicknessItem;
    public PieItem decrescendoHeightItem, decrescendoColorItem, decrescendoThicknessItem;

    public PieItem moreItem;
    public PieItem settingsItem;
    public PieItem layersItem;
    public PieItem clearAllItem;
    public PieItem embedAnnotationsItem;
    public PieItem gridItem;
    public PieItem commandBarItem;
    public PieItem saveAndExitItem;
    public PieItem favoritesItem;
    public PieItem prevPageItem, nextPageItem;

    public PieItem stampItem;
    public PieItem stampColorItem;
    public PieItem stampSizeItem, stampOpacityItem;
    public PieItem stampTypeItem;

    /**
     * The item tapped last, stored at the very start of onItemClick; onOptionSelected reads it to
     * learn which item's option list produced a pick, because the list itself is not consulted.
     */
    public PieItem currentItem;

    // Icons
    public Bitmap freeformIcon;
    public Bitmap rectangleIcon;
    public Bitmap lineIcon;
    public Bitmap ellipseIcon;
    public Bitmap arrowIcon;
    /**
     * Reused for every font-glyph stamp icon; its typeface and text size are set again on each
     * use, so the settings of one glyph never carry over to the next.
     */
    public Paint glyphPaint;

    /**
     * Entries run left, center, right, so the option index that reaches host.setTextAlignment
     * through onOptionSelected is 0, 1 or 2 in that order. The textAlignments array needs at least
     * three strings.
     */
    public final PageWriter buildAlignMenu(Context context, Resources res, PieCallback callback) {
        PopupContent[] items = new PopupContent[3];
        String[] alignments = res.getStringArray(R.array.textAlignments);
        items[0] = new PopupContent(-1, alignments[0], context.getDrawable(R.drawable.pie_align_left));
        items[1] = new PopupContent(-1, alignments[1], context.getDrawable(R.drawable.pie_align_center));
        items[2] = new PopupContent(-1, alignments[2], context.getDrawable(R.drawable.pie_align_right));
        return new PageWriter(this, callback, items, 4);
    }

    /**
     * Entries run freeform, rectangle, line. onOptionSelected turns index 0, 1, 2 into shape types
     * 2, 1, 0, the same numbers buildMenus reads from highlighter.drawMode when it picks
     * freeformIcon, rectangleIcon or lineIcon.
     */
    public final PageWriter buildShapeMenu(Context context, Resources res, PieCallback callback) {
        PopupContent[] items = {new PopupContent(-1, res.getString(R.string.freeform), context.getDrawable(R.drawable.pie_freeform)),
                new PopupContent(-1, res.getString(R.string.rect), context.getDrawable(R.drawable.pie_rectangle)),
                new PopupContent(-1, res.getString(R.string.line), context.getDrawable(R.drawable.pie_line))};
        return new PageWriter(this, callback, items, 4);
    }

    /**
     * One text-only entry per string in the fonts array, kept in array order, so the option index
     * given to host.setTextFont is a position in that array; an empty array yields an empty list.
     */
    public final PageWriter buildFontMenu(Resources res, PieCallback callback) {
        String[] fonts = res.getStringArray(R.array.fonts);
        PopupContent[] items = new PopupContent[fonts.length];
        int i = 0;
        for (String font : fonts) {
            items[i] = new PopupContent(font);
            i++;
        }
        return new PageWriter(this, callback, items, 4);
    }

    /**
     * Shorthand for createItem with checkable set; such items can show a checked state, which
     * buildMenus then sets from the host.
     */
    public final PieItem createCheckableItem(Resources res, int stringId, int pos, int drawableId) {
        return createItem(res, stringId, pos, drawableId, true);
    }

    @Override
    public final void onItemLongPress(PieItem item, float x, float y) {
        PieItem[] items = recentItems;
        AnnotationEditor host = this.host;
        // Only the stamp, select and favorite items are marked longPressEnabled in buildMenus. The
        // stamp case is handled after this block, select returns early, and any other item runs
        // through the loop without a match and returns.
        if (item != stampItem) {
            if (item == selectItem) {
                // A long press on Select selects every annotation on the visible pages.
                host.setMode(0);
                host.collectSelection();
                return;
            }
            // Bounded by both lengths so the index never passes the favorite items or the action
            // list; a favorite slot with no action behind it is never matched.
            int max = Math.min(items.length, host.actions.size());
            for (int i = 0; i < max; i++) {
                if (item == items[i]) {
                    ToolPreset annotation = (ToolPreset) host.actions.get(i);
                    // A null entry in the action list ends the long press with no menu shown.
                    if (annotation == null) {
                        return;
                    }
                    Context c = host.activity.activity;
                    PopupListMenu menu = new PopupListMenu(c, false);
                    ListItem item1 = new ListItem(c.getString(R.string.update_to_current));
                    ListItem item2 = new ListItem(c.getString(R.string.delete));
                    menu.addItem(item1);
                    menu.addItem(item2);
                    // The pressed preset is handed to the list listener, so the update and delete
                    // entries act on that preset; a PieCallback dismiss listener is added next to
                    // it.
                    menu.listener = new ActionDispatcher(5, this, annotation);
                    menu.addDismissListener(new PieCallback(this, 9));
                    Rect rect = new Rect();
                    pieMenu.getGlobalVisibleRect(rect);
                    // isDragging is raised before the menu shows, as it is for the other popups
                    // this class opens.
                    host.isDragging = true;
                    // In e-ink mode the pending refresh is cancelled and a ViewAction is added as
                    // a second dismiss listener beside the PieCallback one.
                    if (Settings.einkMode) {
                        host.cancelPendingRefresh();
                        menu.addDismissListener(new ViewAction(host, 0));
                    }
                    // The menu is placed against the pie's on-screen rectangle, shifted 17 density
                    // units left of the press: left 100, x 60 at density 2 gives 100 + 60 - 34 =
                    // 126.
                    menu.show(pieMenu, (int) (rect.left + x - AppSettings.density * 17.0F), rect.top + (int) y);
                    popupOpen = true;
                    return;
                }
            }
            return;
        }
        // A long press on the stamp item opens the stamp popup and also switches to mode 5, the
        // mode the stamp item is checked for, unless that mode is already active.
        showStampPopup();
        if (host.currentMode != 5) {
            host.setMode(5);
        }
    }

    /**
     * A drawableId of 0, as used by the swatch, draw-mode and stamp items, leaves the item without
     * an icon, so setIcon or setSwatchColor must supply its look later. The item is bound to the
     * current pieMenu field, so pieMenu has to exist first.
     */
    public final PieItem createItem(Resources res, int stringId, int pos, int drawableId, boolean checkable) {
        PieItem item = new PieItem(pieMenu, res.getString(stringId), pos, this, checkable);
        if (drawableId > 0) {
            item.setIcon(BitmapFactory.decodeResource(res, drawableId));
        }
        return item;
    }

    /**
     * Builds the whole tree from scratch and replaces pieMenu and every item field, so a second
     * call discards the earlier menu. Each item's checked, enabled and value state is copied from
     * the host at this moment; after that the items change only through the handlers and update
     * methods. The local variables are named after the group they feed, not after the host field
     * they come from.
     */
    public final void buildMenus() {
        PieItem[] ri = recentItems;
        AnnotationEditor host = this.host;
        SheetsApplication app = host.activity;
        EraserSettings eraser = host.annotationRenderer;
        ArrowSettings arrow = host.arrowTool;
        LineSettings ellipse = host.ellipseTool;
        StampSettings stamp = host.fontStyle;
        RectSettings rect = host.eraseOptions;
        LineSettings line = host.colorSettings;
        PenSettings pen = host.penTool;
        HighlightSettings highlighter = host.brushState;
        CrescendoSettings crescendo = host.annotationStore;

        HostActivity activity = app.activity;
        Resources res = activity.getResources();

        // Must come before any createItem, PieItemGroup or PieSlider call, since every one of them
        // is given this instance.
        pieMenu = new PieMenu(activity);

        // These bitmaps are decoded once per build; the draw-mode item points at one of them
        // instead of decoding its own.
        freeformIcon = BitmapFactory.decodeResource(res, R.drawable.pie_freeform);
        rectangleIcon = BitmapFactory.decodeResource(res, R.drawable.pie_rectangle);
        lineIcon = BitmapFactory.decodeResource(res, R.drawable.pie_line);
        ellipseIcon = BitmapFactory.decodeResource(res, R.drawable.pie_ellipse);
        arrowIcon = BitmapFactory.decodeResource(res, R.drawable.pie_arrow);

        // Text tool
        textItem = createCheckableItem(res, R.string.text, 7, R.drawable.pie_text);
        TextSettings text = host.textTool;
        // Black counts as the default: the icon keeps its own colors and is tinted only for any
        // other color. The shape, crescendo and stamp items below follow the same rule.
        if (text.color != Color.BLACK) {
            textItem.setIconTint(text.color);
        }

        textItem.showValue = true;
        // The top-level text item shows the text size beside its icon, the same number
        // textSizeItem shows; the item is checked when the editor is in mode 1, which a tap on it
        // sets.
        textItem.setValue(String.valueOf(text.size));
        textItem.checked = host.currentMode == 1;

        PieItemGroup textGroup = new PieItemGroup(pieMenu);

        textSizeItem = createItem(res, R.string.size, 7, R.drawable.pie_text_size, false);
        textSizeItem.showValue = true;
        textSizeItem.setValue(String.valueOf(text.size));
        fontSettingsItem = createItem(res, R.string.font_settings, 0, R.drawable.pie_font_settings, false);

        // Each PieSlider becomes its item's submenu; a move reaches onSliderChanged with that item
        // and the new integer value, and setValue places the starting value from the text
        // settings.
        PieSlider slider = new PieSlider(pieMenu, this);
        slider.addRange(4, 1, 5, 0, 15);
        slider.addRange(5, 10, 50, 30, 150);
        slider.addRange(50, 100, 350, 180, 320);
        slider.setValue(text.size);
        textSizeItem.setSubMenu(slider);

        borderItem = createCheckableItem(res, R.string.border, 1, R.drawable.pie_text_border);
        borderItem.toggleable = true;
        // Checked starts from text.hasBorder, and on each tap onItemClick hands item.checked to
        // host.setTextBorder; the border color and thickness sit in this item's own submenu.
        borderItem.checked = text.hasBorder;
        textOpacityItem = createItem(res, R.string.opacity, 2, R.drawable.pie_opacity, false);
        textOpacityItem.showValue = true;
        textOpacityItem.setValue(String.valueOf(text.opacity));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(9, 1, 10, 0, 20);
        slider.addRange(10, 20, 100, 40, 325);
        slider.setValue(text.opacity);
        textOpacityItem.setSubMenu(slider);

        autoSizeItem = createCheckableItem(res, R.string.auto_size, 4, R.drawable.pie_text_auto);
        autoSizeItem.toggleable = true;
        autoSizeItem.checked = text.autoSize;

        textFillItem = createItem(res, R.string.fill, 5, 0, false);
        textFillItem.setSwatchColor(text.fillColor);

        textColorItem = createItem(res, R.string.color, 6, 0, false);
        textColorItem.setSwatchColor(text.color);

        PieItemGroup fontGroup = new PieItemGroup(pieMenu);
        fontItem = createItem(res, R.string.font, 7, R.drawable.pie_text_family, false);
        fontItem.optionMenu = buildFontMenu(res, new PieCallback(this, 0));

        // The alignment icon follows the paint's current Paint.Align: CENTER and RIGHT get their
        // own icons, and LEFT or anything else gets the left icon.
        alignmentItem = createItem(res, R.string.alignment, 0, text.paint.getTextAlign() == Paint.Align.CENTER ? R.drawable.pie_align_center : text.paint.getTextAlign() == Paint.Align.RIGHT ? R.drawable.pie_align_right : R.drawable.pie_align_left, false);
        alignmentItem.optionMenu = buildAlignMenu(activity, res, new PieCallback(this, 10));
        boldItem = createCheckableItem(res, R.string.bold, 1, R.drawable.pie_text_bold);
        boldItem.toggleable = true;
        boldItem.checked = text.bold;
        italicItem = createCheckableItem(res, R.string.italic, 2, R.drawable.pie_text_italic);
        italicItem.toggleable = true;
        italicItem.checked = text.italic;
        lineSpacingItem = createCheckableItem(res, R.string.line_spacing, 6, R.drawable.pie_line_spacing);
        lineSpacingItem.showValue = true;
        lineSpacingItem.compactValue = false;
        // Locale.US keeps a dot as the decimal separator on every device, and the two leading
        // spaces are part of the shown value: spacing 1.5 is shown as "  1.50".
        lineSpacingItem.setValue(String.format(Locale.US, "  %.2f", text.lineSpacing));
        slider = new PieSlider(pieMenu, this);
        slider.step = 0.05f;
        slider.addRange(5, 10, 60, 0, 320);
        // The slider works in twentieths of line spacing. Spacing 1.25 is set as 25, and
        // onSliderChanged multiplies by 0.05 to get 1.25 back; the int cast truncates, so 1.26
        // also starts at 25.
        slider.setValue((int) (text.lineSpacing * 20));
        lineSpacingItem.setSubMenu(slider);

        fontGroup.addItem(fontItem);
        fontGroup.addItem(alignmentItem);
        fontGroup.addItem(boldItem);
        fontGroup.addItem(italicItem);
        fontGroup.addItem(lineSpacingItem);

        // The five font items form their own group, opened from fontSettingsItem, rather than
        // sitting directly under the text item.
        fontSettingsItem.setSubMenu(fontGroup);

        PieItemGroup borderGroup = new PieItemGroup(pieMenu);
        borderColorItem = createItem(res, R.string.color, 4, 0, false);
        borderColorItem.setSwatchColor(text.borderColor);
        borderThicknessItem = createItem(res, R.string.thickness, 5, R.drawable.pie_line_size, false);

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 30, 0, 325);
        slider.setValue(text.borderWidth);
        borderThicknessItem.setSubMenu(slider);

        borderGroup.addItem(borderColorItem);
        borderGroup.addItem(borderThicknessItem);

        // The border toggle also opens a submenu holding its color and thickness items.
        borderItem.setSubMenu(borderGroup);

        textGroup.addItem(fontSettingsItem);
        textGroup.addItem(textSizeItem);
        textGroup.addItem(textColorItem);
        textGroup.addItem(textFillItem);
        textGroup.addItem(borderItem);
        textGroup.addItem(textOpacityItem);
        textGroup.addItem(autoSizeItem);

        textItem.setSubMenu(textGroup);
        // Only the top-level tools are added to pieMenu itself; every other item is reached
        // through one of their submenus.
        pieMenu.addItem(textItem);

        // Pen tool
        penItem = createCheckableItem(res, R.string.pen, 0, R.drawable.pie_pen);
        penItem.setAccentColor(pen.color);
        penItem.showValue = true;
        penItem.setValue(String.valueOf(pen.size));
        // Checked when the editor is in mode 2, the mode a tap on the pen item sets; its accent
        // color and value show the pen's color and size.
        penItem.checked = host.currentMode == 2;

        PieItemGroup penGroup = new PieItemGroup(pieMenu);
        penSizeItem = createItem(res, R.string.size, 7, R.drawable.pie_line_size, false);
        penSizeItem.showValue = true;
        penSizeItem.setValue(String.valueOf(pen.size));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 9, 0, 90);
        slider.addRange(2, 10, 28, 110, 230);
        slider.addRange(30, 40, 100, 260, 320);
        slider.setValue(pen.size);
        penSizeItem.setSubMenu(slider);

        penColorItem = createItem(res, R.string.color, 0, 0, false);
        penColorItem.setSwatchColor(pen.color);

        penOpacityItem = createItem(res, R.string.opacity, 1, R.drawable.pie_opacity, false);
        slider = new PieSlider(pieMenu, this);
        slider.addRange(9, 1, 10, 0, 32);
        slider.addRange(10, 20, 100, 64, 320);
        slider.setValue(pen.opacity);
        penOpacityItem.setSubMenu(slider);
        penOpacityItem.showValue = true;
        penOpacityItem.setValue(String.valueOf(pen.opacity));

        penDashedItem = createCheckableItem(res, R.string.dashed, 2, R.drawable.pie_dashed);
        penDashedItem.toggleable = true;
        penDashedItem.checked = pen.dashed;

        penSmoothingItem = createItem(res, R.string.smoothing, 3, R.drawable.pie_smoothing, false);
        // The index picked from buildSmoothMenu goes straight to host.setPenSmoothing, while the
        // item's value shows pen.smoothing as a bare number rather than the menu label.
        penSmoothingItem.optionMenu = buildSmoothMenu(res, new PieCallback(this, 11));
        penSmoothingItem.showValue = true;
        penSmoothingItem.setValue(String.valueOf(pen.smoothing));

        penPressureItem = createItem(res, R.string.pressure_sensitivity, 4, R.drawable.pie_pressure, true);
        penPressureItem.toggleable = true;
        // Reflects the global Settings flag rather than a field of the pen settings, and a tap
        // passes the checked state to host.setPressureSensitivity.
        penPressureItem.checked = Settings.enablePressureSensitivity;

        penGroup.addItem(penSizeItem);
        penGroup.addItem(penDashedItem);
        penGroup.addItem(penOpacityItem);
        penGroup.addItem(penColorItem);
        penGroup.addItem(penSmoothingItem);
        penGroup.addItem(penPressureItem);

        penItem.setSubMenu(penGroup);
        pieMenu.addItem(penItem);

        // Highlighter tool
        highlighterItem = createCheckableItem(res, R.string.highlighter, 1, R.drawable.pie_highlight);
        highlighterItem.setAccentColor(highlighter.color);
        highlighterItem.showValue = true;
        highlighterItem.setValue(String.valueOf(highlighter.size));
        // Checked in mode 4, the mode a tap on the highlighter item sets.
        highlighterItem.checked = host.currentMode == 4;

        PieItemGroup highlighterGroup = new PieItemGroup(pieMenu);
        highlighterSizeItem = createItem(res, R.string.size, 1, R.drawable.pie_line_size, false);
        highlighterSizeItem.showValue = true;
        highlighterSizeItem.setValue(String.valueOf(highlighter.size));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(2, 1, 19, 0, 90);
        slider.addRange(8, 28, 100, 110, 230);
        slider.addRange(20, 120, 200, 250, 320);
        slider.setValue(highlighter.size);
        highlighterSizeItem.setSubMenu(slider);

        drawModeItem = createItem(res, R.string.draw_mode, 0, 0, false);
        int drawMode = highlighter.drawMode;
        // Draw mode 2 shows freeformIcon, 1 shows rectangleIcon, and 0 or any other value shows
        // lineIcon, matching the order of buildShapeMenu as mapped back in onOptionSelected.
        if (drawMode == 2) {
            drawModeItem.setIcon(freeformIcon);
        } else if (drawMode == 1) {
            drawModeItem.setIcon(rectangleIcon);
        } else {
            drawModeItem.setIcon(lineIcon);
        }
        drawModeItem.optionMenu = buildShapeMenu(activity, res, new PieCallback(this, 12));

        highlighterColorItem = createItem(res, R.string.color, 7, 0, false);
        highlighterColorItem.setSwatchColor(highlighter.color);

        highlighterOpacityItem = createItem(res, R.string.opacity, 2, R.drawable.pie_opacity, false);
        highlighterOpacityItem.showValue = true;
        highlighterOpacityItem.setValue(String.valueOf(highlighter.opacity));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(9, 1, 10, 0, 20);
        slider.addRange(10, 20, 100, 40, 325);
        slider.setValue(highlighter.opacity);
        highlighterOpacityItem.setSubMenu(slider);
        highlighterDashedItem = createCheckableItem(res, R.string.dashed, 3, R.drawable.pie_dashed);
        highlighterDashedItem.toggleable = true;
        highlighterDashedItem.checked = highlighter.dashed;
        highlighterSmoothingItem = createItem(res, R.string.smoothing, 4, R.drawable.pie_smoothing, false);
        // Picks from this list are handled in onOptionSelected, which writes brushState.smoothing
        // directly instead of calling a host setter.
        highlighterSmoothingItem.optionMenu = buildSmoothMenu(res, new PieCallback(this, 13));

        // Smoothing only applies to freeform highlighting
        if (highlighter.drawMode != 2) {
            highlighterSmoothingItem.enabled = false;
        }

        highlighterGroup.addItem(highlighterSizeItem);
        highlighterGroup.addItem(drawModeItem);
        highlighterGroup.addItem(highlighterDashedItem);
        highlighterGroup.addItem(highlighterOpacityItem);
        highlighterGroup.addItem(highlighterColorItem);
        highlighterGroup.addItem(highlighterSmoothingItem);

        highlighterItem.setSubMenu(highlighterGroup);
        pieMenu.addItem(highlighterItem);

        // Eraser tool
        eraserItem = createCheckableItem(res, R.string.eraser, 3, R.drawable.pie_eraser);
        // Checked in mode 6, the mode a tap on the eraser item sets; the three style items below
        // choose the eraser's draw mode through host.setDrawMode.
        eraserItem.checked = host.currentMode == 6;

        PieItemGroup eraserGroup = new PieItemGroup(pieMenu);

        tapEraserItem = createCheckableItem(res, R.string.tap, 3, R.drawable.pie_eraser_tap);
        drawBoxEraserItem = createCheckableItem(res, R.string.draw_box, 4, R.drawable.pie_eraser_box);
        dragEraserItem = createCheckableItem(res, R.string.drag_across, 5, R.drawable.pie_eraser_drag);

        eraserSizeItem = createItem(res, R.string.size, 2, R.drawable.pie_line_size, false);
        // Size is enabled only for eraser mode 2, the mode that checks dragEraserItem; the mode-1
        // branch below disables it as well.
        eraserSizeItem.enabled = eraser.mode == 2;
        eraserSizeItem.showValue = true;
        eraserSizeItem.setValue(String.valueOf(eraser.size));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 20, 0, 325);
        slider.setValue(eraser.size);
        eraserSizeItem.setSubMenu(slider);

        int eraserMode = eraser.mode;
        // Modes 0, 1 and 2 check the tap, box and drag items in turn; any other mode leaves all
        // three unchecked.
        if (eraserMode == 0) {
            tapEraserItem.checked = true;
        } else if (eraserMode == 1) {
            drawBoxEraserItem.checked = true;
            eraserSizeItem.enabled = false;
        } else if (eraserMode == 2) {
            dragEraserItem.checked = true;
        }

        // Makes the three eraser styles mutually exclusive among themselves, apart from the
        // tool-level exclusive group added at the end.
        pieMenu.addExclusiveGroup(tapEraserItem, drawBoxEraserItem, dragEraserItem);

        eraserGroup.addItem(tapEraserItem);
        eraserGroup.addItem(drawBoxEraserItem);
        eraserGroup.addItem(dragEraserItem);
        eraserGroup.addItem(eraserSizeItem);

        eraserItem.setSubMenu(eraserGroup);
        pieMenu.addItem(eraserItem);

        // Other tools
        otherToolsItem = createItem(res, R.string.other_tools, 2, R.drawable.pie_tools, false);
        PieItemGroup otherToolsGroup = new PieItemGroup(pieMenu);
        panItem = createCheckableItem(res, R.string.pan, 1, R.drawable.pie_pan);
        selectItem = createCheckableItem(res, R.string.select, 3, R.drawable.pie_select);
        // Allows the long press that onItemLongPress handles for select.
        selectItem.longPressEnabled = true;
        // Created checkable and without an icon; the icon is set further down, once the four shape
        // items it copies from exist.
        shapesItem = createItem(res, R.string.shapes, 2, 0, true);
        pianoStaffItem = createCheckableItem(res, R.string.piano_staff, 0, R.drawable.pie_piano_staff);
        crescendoItem = createCheckableItem(res, R.string.crescendo, 5, R.drawable.pie_crescendo);
        decrescendoItem = createCheckableItem(res, R.string.decrescendo, 4, R.drawable.pie_decrescendo);

        // Crescendo and decrescendo each take their own color from the shared settings object,
        // under the same black-means-untinted rule.
        if (crescendo.crescendoColor != Color.BLACK) {
            crescendoItem.setIconTint(crescendo.crescendoColor);
        }
        if (crescendo.decrescendoColor != Color.BLACK) {
            decrescendoItem.setIconTint(crescendo.decrescendoColor);
        }

        lineItem = createCheckableItem(res, R.string.line, 4, R.drawable.pie_line);
        if (line.color != Color.BLACK) {
            lineItem.setIconTint(line.color);
        }
        PieItemGroup lineGroup = new PieItemGroup(pieMenu);

        lineSizeItem = createItem(res, R.string.size, 4, R.drawable.pie_line_size, false);
        lineSizeItem.showValue = true;
        lineSizeItem.setValue(String.valueOf(line.size));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 9, 0, 90);
        slider.addRange(2, 10, 28, 110, 230);
        slider.addRange(30, 40, 100, 260, 320);
        slider.setValue(line.size);

        lineSizeItem.setSubMenu(slider);
        lineColorItem = createItem(res, R.string.color, 5, 0, false);
        lineColorItem.setSwatchColor(line.color);

        lineDashedItem = createCheckableItem(res, R.string.dashed, 2, R.drawable.pie_dashed);
        lineDashedItem.toggleable = true;
        lineDashedItem.checked = line.isDashed();

        lineRoundedItem = createCheckableItem(res, R.string.rounded, 1, R.drawable.pie_line_round);
        lineRoundedItem.toggleable = true;
        int mode = line.option;
        // Option values 1 and 4 both count as rounded; every other value leaves the rounded toggle
        // unchecked.
        lineRoundedItem.checked = mode == 1 || mode == 4;

        lineOpacityItem = createItem(res, R.string.opacity, 3, R.drawable.pie_opacity, false);
        lineOpacityItem.showValue = true;
        lineOpacityItem.setValue(String.valueOf(line.opacity));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(9, 1, 10, 0, 20);
        slider.addRange(10, 20, 100, 40, 325);
        slider.setValue(line.opacity);

        lineOpacityItem.setSubMenu(slider);

        lineGroup.addItem(lineSizeItem);
        lineGroup.addItem(lineDashedItem);
        lineGroup.addItem(lineRoundedItem);
        lineGroup.addItem(lineOpacityItem);
        lineGroup.addItem(lineColorItem);

        lineItem.setSubMenu(lineGroup);

        rectItem = createCheckableItem(res, R.string.rect, 3, R.drawable.pie_rectangle);
        if (rect.color != Color.BLACK) {
            rectItem.setIconTint(rect.color);
        }
        PieItemGroup rectGroup = new PieItemGroup(pieMenu);

        rectThicknessItem = createItem(res, R.string.thickness, 3, R.drawable.pie_line_size, false);
        rectThicknessItem.showValue = true;
        rectThicknessItem.setValue(String.valueOf(rect.size));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 9, 0, 90);
        slider.addRange(2, 10, 28, 110, 230);
        slider.addRange(30, 40, 100, 260, 320);
        slider.setValue(rect.size);

        rectThicknessItem.setSubMenu(slider);

        rectOpacityItem = createItem(res, R.string.opacity, 2, R.drawable.pie_opacity, false);
        rectOpacityItem.showValue = true;
        rectOpacityItem.setValue(String.valueOf(rect.opacity));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(9, 1, 10, 0, 20);
        slider.addRange(10, 20, 100, 40, 325);
        slider.setValue(rect.opacity);
        rectOpacityItem.setSubMenu(slider);

        rectColorItem = createItem(res, R.string.color, 4, 0, false);
        rectColorItem.setSwatchColor(rect.color);
        rectFillItem = createItem(res, R.string.fill, 5, 0, false);
        rectFillItem.setSwatchColor(rect.fillColor);
        rectDashedItem = createCheckableItem(res, R.string.dashed, 1, R.drawable.pie_dashed);
        rectDashedItem.toggleable = true;
        rectDashedItem.checked = rect.isDashed();

        rectGroup.addItem(rectThicknessItem);
        rectGroup.addItem(rectOpacityItem);
        rectGroup.addItem(rectColorItem);
        rectGroup.addItem(rectFillItem);
        rectGroup.addItem(rectDashedItem);

        rectItem.setSubMenu(rectGroup);

        ellipseItem = createCheckableItem(res, R.string.ellipse, 5, R.drawable.pie_ellipse);
        if (ellipse.color != Color.BLACK) {
            ellipseItem.setIconTint(ellipse.color);
        }
        PieItemGroup ellipseGroup = new PieItemGroup(pieMenu);

        ellipseThicknessItem = createItem(res, R.string.thickness, 5, R.drawable.pie_line_size, false);
        ellipseThicknessItem.showValue = true;
        ellipseThicknessItem.setValue(String.valueOf(ellipse.size));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 9, 0, 90);
        slider.addRange(2, 10, 28, 110, 230);
        slider.addRange(30, 40, 100, 260, 320);
        slider.setValue(ellipse.size);
        ellipseThicknessItem.setSubMenu(slider);

        ellipseOpacityItem = createItem(res, R.string.opacity, 6, R.drawable.pie_opacity, false);
        ellipseOpacityItem.showValue = true;
        ellipseOpacityItem.setValue(String.valueOf(ellipse.opacity));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(9, 1, 10, 0, 20);
        slider.addRange(10, 20, 100, 40, 325);
        slider.setValue(ellipse.opacity);

        ellipseOpacityItem.setSubMenu(slider);
        ellipseColorItem = createItem(res, R.string.color, 4, 0, false);
        ellipseColorItem.setSwatchColor(ellipse.color);
        ellipseFillItem = createItem(res, R.string.fill, 3, 0, false);
        // The ellipse's fill swatch is taken from ellipse.option, the same field onItemClick
        // passes to the fill picker for this item.
        ellipseFillItem.setSwatchColor(ellipse.option);

        ellipseGroup.addItem(ellipseThicknessItem);
        ellipseGroup.addItem(ellipseOpacityItem);
        ellipseGroup.addItem(ellipseColorItem);
        ellipseGroup.addItem(ellipseFillItem);

        ellipseItem.setSubMenu(ellipseGroup);

        arrowItem = createCheckableItem(res, R.string.arrow, 6, R.drawable.pie_arrow);
        if (arrow.color != Color.BLACK) {
            arrowItem.setIconTint(arrow.color);
        }
        PieItemGroup arrowGroup = new PieItemGroup(pieMenu);

        arrowThicknessItem = createItem(res, R.string.thickness, 5, R.drawable.pie_line_size, false);
        arrowThicknessItem.showValue = true;
        arrowThicknessItem.setValue(String.valueOf(arrow.size));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 9, 0, 90);
        slider.addRange(2, 10, 28, 110, 230);
        slider.addRange(30, 40, 100, 260, 320);
        slider.setValue(arrow.size);
        arrowThicknessItem.setSubMenu(slider);

        arrowOpacityItem = createItem(res, R.string.opacity, 6, R.drawable.pie_opacity, false);
        arrowOpacityItem.showValue = true;
        arrowOpacityItem.setValue(String.valueOf(arrow.opacity));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(9, 1, 10, 0, 20);
        slider.addRange(10, 20, 100, 40, 325);
        slider.setValue(arrow.opacity);

        arrowOpacityItem.setSubMenu(slider);
        arrowColorItem = createItem(res, R.string.color, 4, 0, false);
        arrowColorItem.setSwatchColor(arrow.color);

        // The shapes item shows the icon of the last used simple shape
        int lastShape = host.lastSimpleShape;
        // lastSimpleShape 3, 1 and 2 pick the arrow, rectangle and ellipse icons, and 0 or any
        // other value falls back to the line; the Bitmap object is shared with that sub-item, and
        // the tint follows the black-means-untinted rule.
        if (lastShape == 3) {
            shapesItem.setIcon(arrowItem.icon);
            if (arrow.color != Color.BLACK) {
                shapesItem.setIconTint(arrow.color);
            }
        } else if (lastShape == 1) {
            shapesItem.setIcon(rectItem.icon);
            if (rect.color != Color.BLACK) {
                shapesItem.setIconTint(rect.color);
            }
        } else if (lastShape == 2) {
            shapesItem.setIcon(ellipseItem.icon);
            if (ellipse.color != Color.BLACK) {
                shapesItem.setIconTint(ellipse.color);
            }
        } else {
            shapesItem.setIcon(lineItem.icon);
            if (line.color != Color.BLACK) {
                shapesItem.setIconTint(line.color);
            }
        }

        // Checked only for shape types 0 to 3; crescendo, decrescendo and piano staff are checked
        // below on their own items and leave the shapes item unchecked.
        if (host.currentMode == 3 && host.shapeType <= 3) {
            shapesItem.checked = true;
        }

        arrowGroup.addItem(arrowThicknessItem);
        arrowGroup.addItem(arrowOpacityItem);
        arrowGroup.addItem(arrowColorItem);

        arrowItem.setSubMenu(arrowGroup);

        PieItemGroup shapesGroup = new PieItemGroup(pieMenu);
        shapesGroup.addItem(lineItem);
        shapesGroup.addItem(rectItem);
        shapesGroup.addItem(ellipseItem);
        shapesGroup.addItem(arrowItem);

        shapesItem.setSubMenu(shapesGroup);

        PieItemGroup crescendoGroup = new PieItemGroup(pieMenu);
        crescendoThicknessItem = createItem(res, R.string.thickness, 4, R.drawable.pie_line_size, false);
        crescendoThicknessItem.showValue = true;
        crescendoThicknessItem.setValue(String.valueOf(crescendo.strokeSize));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 9, 0, 90);
        slider.addRange(2, 10, 28, 110, 230);
        slider.addRange(30, 40, 100, 260, 320);
        slider.setValue(crescendo.strokeSize);
        crescendoThicknessItem.setSubMenu(slider);

        crescendoColorItem = createItem(res, R.string.color, 5, 0, false);
        crescendoColorItem.setSwatchColor(crescendo.crescendoColor);

        crescendoHeightItem = createItem(res, R.string.height, 3, R.drawable.pie_crescendo_height, false);
        crescendoHeightItem.showValue = true;
        crescendoHeightItem.setValue(String.valueOf(crescendo.height));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 9, 0, 90);
        slider.addRange(2, 10, 28, 110, 230);
        slider.addRange(30, 40, 100, 260, 320);
        slider.setValue(crescendo.height);
        crescendoHeightItem.setSubMenu(slider);

        crescendoGroup.addItem(crescendoThicknessItem);
        crescendoGroup.addItem(crescendoColorItem);
        crescendoGroup.addItem(crescendoHeightItem);

        crescendoItem.setSubMenu(crescendoGroup);

        PieItemGroup decrescendoGroup = new PieItemGroup(pieMenu);
        decrescendoThicknessItem = createItem(res, R.string.thickness, 4, R.drawable.pie_line_size, false);
        decrescendoThicknessItem.showValue = true;
        // The decrescendo thickness and height items read the same strokeSize and height fields as
        // the crescendo items, so both groups start at the same numbers and differ only in color.
        decrescendoThicknessItem.setValue(String.valueOf(crescendo.strokeSize));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 9, 0, 90);
        slider.addRange(2, 10, 28, 110, 230);
        slider.addRange(30, 40, 100, 260, 320);
        slider.setValue(crescendo.strokeSize);

        decrescendoThicknessItem.setSubMenu(slider);

        decrescendoColorItem = createItem(res, R.string.color, 5, 0, false);
        decrescendoColorItem.setSwatchColor(crescendo.decrescendoColor);

        decrescendoHeightItem = createItem(res, R.string.height, 3, R.drawable.pie_crescendo_height, false);
        decrescendoHeightItem.showValue = true;
        decrescendoHeightItem.setValue(String.valueOf(crescendo.height));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 9, 0, 90);
        slider.addRange(2, 10, 28, 110, 230);
        slider.addRange(30, 40, 100, 260, 320);
        slider.setValue(crescendo.height);

        decrescendoHeightItem.setSubMenu(slider);

        decrescendoGroup.addItem(decrescendoThicknessItem);
        decrescendoGroup.addItem(decrescendoColorItem);
        decrescendoGroup.addItem(decrescendoHeightItem);

        decrescendoItem.setSubMenu(decrescendoGroup);

        snippingToolItem = createCheckableItem(res, R.string.snipping_tool, 7, R.drawable.snipping_tool);
        // The snipping tool is checked in mode 8, the mode a tap on it sets.
        if (host.currentMode == 8) {
            snippingToolItem.checked = true;
        }

        otherToolsGroup.addItem(panItem);
        otherToolsGroup.addItem(selectItem);
        otherToolsGroup.addItem(shapesItem);
        otherToolsGroup.addItem(pianoStaffItem);
        otherToolsGroup.addItem(crescendoItem);
        otherToolsGroup.addItem(decrescendoItem);
        otherToolsGroup.addItem(snippingToolItem);

        otherToolsItem.setSubMenu(otherToolsGroup);
        pieMenu.addItem(otherToolsItem);

        int currentMode = host.currentMode;
        // Checked states for these tools are set here, after their items exist: pan is mode 7,
        // select is mode 0, and crescendo, decrescendo and piano staff are mode 3 with shape types
        // 4, 5 and 6.
        panItem.checked = currentMode == 7;
        selectItem.checked = currentMode == 0;
        crescendoItem.checked = currentMode == 3 && host.shapeType == 4;
        decrescendoItem.checked = currentMode == 3 && host.shapeType == 5;
        pianoStaffItem.checked = currentMode == 3 && host.shapeType == 6;

        // More menu
        moreItem = createItem(res, R.string.more, 4, R.drawable.pie_more, false);
        PieItemGroup moreGroup = new PieItemGroup(pieMenu);
        settingsItem = createItem(res, R.string.ab_settings, 4, R.drawable.pie_settings, false);

        layersItem = createItem(res, R.string.layers, 5, R.drawable.pie_layers, false);
        commandBarItem = createItem(res, R.string.command_bar, 6, R.drawable.ann_cmd_bar, false);
        clearAllItem = createItem(res, R.string.clear_all_songs, 7, R.drawable.pie_delete, false);

        prevPageItem = createItem(res, R.string.prev_page, 0, R.drawable.pie_prev_page, false);
        nextPageItem = createItem(res, R.string.next_page, 1, R.drawable.pie_next_page, false);
        saveAndExitItem = createItem(res, R.string.save_and_exit, 2, R.drawable.pie_save, false);
        // dismissOnClick is turned off for this item and for favoritesItem; they are the only two
        // items built here with it off.
        saveAndExitItem.dismissOnClick = false;
        PieItemGroup saveGroup = new PieItemGroup(pieMenu);
        embedAnnotationsItem = createItem(res, R.string.embed_annotations, 2, R.drawable.embed_annotations, false);
        saveGroup.addItem(embedAnnotationsItem);
        // Embedding annotations is reached through a submenu of the save item rather than as a
        // separate entry in the more group.
        saveAndExitItem.setSubMenu(saveGroup);

        gridItem = createItem(res, R.string.grid, 3, R.drawable.pie_grid, false);

        moreGroup.addItem(settingsItem);
        moreGroup.addItem(layersItem);
        moreGroup.addItem(commandBarItem);
        moreGroup.addItem(clearAllItem);
        moreGroup.addItem(saveAndExitItem);
        moreGroup.addItem(gridItem);
        moreGroup.addItem(prevPageItem);
        moreGroup.addItem(nextPageItem);

        moreItem.setSubMenu(moreGroup);
        pieMenu.addItem(moreItem);

        // Favorites
        favoritesItem = createItem(res, R.string.favorites, 5, R.drawable.pie_favorite, false);
        favoritesItem.dismissOnClick = false;
        PieItemGroup favoritesGroup = new PieItemGroup(pieMenu);
        int pos;

        for (int i = 0; i < ri.length; i++) {
            // Position arguments start at 5 and wrap past 7: i = 0, 1, 2 give 5, 6, 7, then i = 3
            // gives 0 and i = 7 gives 4. With eight items each position from 0 to 7 is used once;
            // i = 11 would give 8.
            pos = i + 5;
            if (pos > 7) {
                pos = i - 3;
            }
            ri[i] = new PieItem(pieMenu, "", pos, this, false);
            // Slots beyond the end of the action list are disabled and keep an empty title and no
            // icon; enabled slots take icon, tint, size value and name from the preset at the same
            // index.
            boolean enabled = i < host.actions.size();
            ri[i].enabled = enabled;
            ri[i].showValue = true;
            ri[i].longPressEnabled = true;

            if (enabled) {
                ToolPreset annotation = (ToolPreset) host.actions.get(i);
                ri[i].setIcon(loadAnnotationIcon(annotation));
                ri[i].setIconTint(annotation.color);
                ri[i].setValue(String.valueOf(annotation.size));
                ri[i].title = annotationName(annotation);
                // Light preset colors switch the item to dark text: white has luminance 1.0 and
                // gets dark text, while black at 0 keeps the default.
                ri[i].setDarkText(Color.luminance(annotation.color) >= 0.65f);
            }
            favoritesGroup.addItem(ri[i]);
        }
        favoritesItem.setSubMenu(favoritesGroup);

        pieMenu.addItem(favoritesItem);

        // Stamp tool
        stampItem = createCheckableItem(res, R.string.stamp, 6, 0);
        stampItem.longPressEnabled = true;
        // Checked in mode 5, the mode a tap or long press on the stamp item sets.
        stampItem.checked = host.currentMode == 5;

        PieItemGroup stampGroup = new PieItemGroup(pieMenu);

        stampTypeItem = createItem(res, R.string.type, 6, 0, false);
        AnnotationData symbol = stamp.stamp;

        // With no stamp in the settings, the type item keeps no icon, and stampItem copies that
        // empty icon below.
        if (symbol != null) {
            int type = symbol.sourceType;
            // A stamp icon is built only when there is something to draw: type 2 always, type 1
            // only when its SVG is loaded, and other types only when they have a bitmap. Otherwise
            // the type item keeps no icon.
            if (type == 2 || (type == 1 ? symbol.svg != null : symbol.bitmap != null)) {
                // toBitmap may still return null, and then the type item stays without an icon.
                Bitmap bmp = symbol.toBitmap();

                if (bmp != null) {
                    stampTypeItem.setIcon(bmp);
                }
            }
        }

        stampSizeItem = createItem(res, R.string.size, 7, R.drawable.pie_stamp_size, false);
        stampSizeItem.showValue = true;
        stampSizeItem.setValue(String.valueOf(stamp.size));

        slider = new PieSlider(pieMenu, this);
        slider.addRange(1, 1, 9, 0, 90);
        slider.addRange(2, 10, 28, 110, 230);
        slider.addRange(30, 40, 100, 260, 320);
        slider.setValue(stamp.size);
        stampSizeItem.setSubMenu(slider);

        stampOpacityItem = createItem(res, R.string.opacity, 0, R.drawable.pie_opacity, false);
        stampOpacityItem.showValue = true;
        stampOpacityItem.setValue(String.valueOf(stamp.opacity));
        slider = new PieSlider(pieMenu, this);
        slider.addRange(9, 1, 10, 0, 20);
        slider.addRange(10, 20, 100, 40, 325);
        slider.setValue(stamp.opacity);

        stampOpacityItem.setSubMenu(slider);
        stampColorItem = createItem(res, R.string.color, 5, 0, false);
        stampColorItem.setSwatchColor(stamp.getTintColor());
        // stampItem takes whatever icon the type item ended with, so the two show the same stamp
        // image.
        stampItem.setIcon(stampTypeItem.icon);

        if (stamp.getTintColor() != Color.BLACK) {
            stampItem.setIconTint(stamp.getTintColor());
            stampTypeItem.setIconTint(stamp.getTintColor());
        }

        stampGroup.addItem(stampTypeItem);
        stampGroup.addItem(stampSizeItem);
        stampGroup.addItem(stampOpacityItem);
        stampGroup.addItem(stampColorItem);

        stampItem.setSubMenu(stampGroup);
        pieMenu.addItem(stampItem);

        // Only one tool can be checked at a time
        this.pieMenu.addExclusiveGroup(penItem, highlighterItem, textItem, stampItem, eraserItem, panItem, selectItem, lineItem, rectItem, ellipseItem, arrowItem, crescendoItem, decrescendoItem, pianoStaffItem, snippingToolItem, shapesItem);
        // Called last, after every top-level item and both exclusive groups have been added.
        this.pieMenu.finishLayout();
    }

    @Override
    public final void onOptionSelected(PopupListMenu menu, int option, int position) {
        AnnotationEditor host = this.host;
        PieItem item = currentItem;

        if (item == penSmoothingItem) {
            host.setPenSmoothing(option);
        } else if (item == drawModeItem) {
            // Index 0, 1 and 2 of buildShapeMenu (freeform, rectangle, line) become shape types 2,
            // 1 and 0; an index past 2 also gives 0.
            if (option == 0) {
                host.setShapeType(2);
            } else if (option == 1) {
                host.setShapeType(1);
            } else {
                host.setShapeType(0);
            }
        } else if (item == highlighterSmoothingItem) {
            // The highlighter has no smoothing setter in this code: host.refreshPendingItem() runs
            // first, then the option index is stored directly in brushState.smoothing.
            host.refreshPendingItem();
            host.brushState.smoothing = option;
        } else if (item == alignmentItem) {
            host.setTextAlignment(option);
        } else if (item == fontItem) {
            host.setTextFont(option);
        }
    }

    /**
     * Four text entries from the smoothModes array, which must hold at least four strings; the
     * option index becomes the stored smoothing number.
     */
    public final PageWriter buildSmoothMenu(Resources res, PieCallback callback) {
        PopupContent[] items = new PopupContent[4];
        String[] modes = res.getStringArray(R.array.smoothModes);
        items[0] = new PopupContent(modes[0]);
        items[1] = new PopupContent(modes[1]);
        items[2] = new PopupContent(modes[2]);
        items[3] = new PopupContent(modes[3]);
        return new PageWriter(this, callback, items, 4);
    }

    @Override
    public final void onItemClick(PieItem item, float x, float y) {
        AnnotationEditor host = this.host;

        // Stored before dispatch so onOptionSelected, reached later from an option list this item
        // opened, knows which item it belongs to.
        currentItem = item;

        if (item == penItem) {
            host.setMode(2);
        } else if (item == penDashedItem) {
            host.setPenDashed(item.checked);
        } else if (item == penColorItem) {
            openColorPicker(host.penTool.color, false, new PieCallback(this, 14));
        } else if (item == penPressureItem) {
            host.setPressureSensitivity(item.checked);
        } else if (item == highlighterItem) {
            host.setMode(4);
        } else if (item == highlighterDashedItem) {
            host.setFilled(item.checked);
        } else if (item == highlighterColorItem) {
            openColorPicker(host.brushState.color, false, new PieCallback(this, 18));
        } else if (item == textItem) {
            host.setMode(1);
        } else if (item == textColorItem) {
            openColorPicker(host.textTool.color, false, new PieCallback(this, 1));
        } else if (item == textFillItem) {
            openColorPicker(host.textTool.fillColor, true, new PieCallback(this, 2));
        } else if (item == borderItem) {
            host.setTextBorder(item.checked);
        } else if (item == autoSizeItem) {
            host.setTextAutoSize(item.checked);
        } else if (item == italicItem) {
            // Italic and bold compute the new value by negating the host's current text style
            // rather than reading item.checked.
            host.setItalic(!host.textTool.italic);
        } else if (item == boldItem) {
            host.setBold(!host.textTool.bold);
        } else if (item == borderColorItem) {
            openColorPicker(host.textTool.borderColor, false, new PieCallback(this, 3));
        } else if (item == stampItem) {
            host.setMode(5);
        } else if (item == stampColorItem) {
            // In e-ink mode the pending refresh is cancelled and isDragging is raised before the
            // picker opens, as openColorPicker also does.
            if (Settings.einkMode) {
                host.cancelPendingRefresh();
                host.isDragging = true;
            }

            StampSettings ss = host.fontStyle;
            SheetsApplication app = host.activity;

            // The stamp builds its own picker instead of going through openColorPicker. It starts
            // from the tint with alpha set to 255 through setColorAlpha, carries the stamp's
            // alternate-color flag as fillMode and the stamp opacity, and reports to a
            // ColorChangeListener. Its presets are always the regular color palette and the custom
            // colors.
            int rgb = AppUtils.setColorAlpha(ss.getTintColor(), 255);
            ColorPickerBuilder builder = ColorPickerFactory.create();
            builder.initialColor = rgb;
            builder.fillMode = ss.useAlternateColor;
            builder.setOpacity(ss.opacity);
            builder.listener = new ColorChangeListener(rgb, 0, this);

            int[] colors = Settings.customColors.toArray();
            builder.setPresets(ColorAttrs.colorPalette, colors);
            builder.cancelText = app.activity.getString(R.string.cancelText);
            builder.show(app.activity);
        } else if (item == stampTypeItem) {
            showStampPopup();
        } else if (item == crescendoItem) {
            // The numbers given to setCurrentMode match the tools selectTool handles and the shape
            // types buildMenus checks: 0 line, 1 rectangle, 2 ellipse, 3 arrow, 4 crescendo, 5
            // decrescendo, 6 piano staff.
            host.setCurrentMode(4);
        } else if (item == decrescendoItem) {
            host.setCurrentMode(5);
        } else if (item == panItem) {
            host.setMode(7);
        } else if (item == selectItem) {
            host.setMode(0);
        } else if (item == eraserItem) {
            host.setMode(6);
        } else if (item == tapEraserItem) {
            host.setDrawMode(0);
        } else if (item == drawBoxEraserItem) {
            host.setDrawMode(1);
        } else if (item == dragEraserItem) {
            host.setDrawMode(2);
        } else if (item == shapesItem) {
            // A tap on the shapes item itself reopens the last simple shape, the same value that
            // chose its icon.
            host.setCurrentMode(host.lastSimpleShape);
        } else if (item == lineItem) {
            host.setCurrentMode(0);
        } else if (item == lineDashedItem) {
            host.setLineDashed(item.checked);
        } else if (item == lineRoundedItem) {
            host.setLineAltStyle(item.checked);
        } else if (item == lineColorItem) {
            openColorPicker(host.colorSettings.color, false, new PieCallback(this, 4));
        } else if (item == rectItem) {
            host.setCurrentMode(1);
        } else if (item == rectColorItem) {
            openColorPicker(host.eraseOptions.color, false, new PieCallback(this, 5));
        } else if (item == rectFillItem) {
            openColorPicker(host.eraseOptions.fillColor, true, new PieCallback(this, 6));
        } else if (item == rectDashedItem) {
            host.setStrokeDashed(item.checked);
        } else if (item == ellipseItem) {
            host.setCurrentMode(2);
        } else if (item == ellipseColorItem) {
            openColorPicker(host.ellipseTool.color, false, new PieCallback(this, 7));
        } else if (item == ellipseFillItem) {
            openColorPicker(host.ellipseTool.option, true, new PieCallback(this, 8));
        } else if (item == arrowItem) {
            host.setCurrentMode(3);
        } else if (item == arrowColorItem) {
            openColorPicker(host.arrowTool.color, false, new PieCallback(this, 15));
        } else if (item == crescendoColorItem) {
            openColorPicker(host.annotationStore.crescendoColor, false, new PieCallback(this, 16));
        } else if (item == decrescendoColorItem) {
            openColorPicker(host.annotationStore.decrescendoColor, false, new PieCallback(this, 17));
        } else if (item == pianoStaffItem) {
            host.setCurrentMode(6);
        } else if (item == snippingToolItem) {
            host.setMode(8);
        } else if (item == gridItem) {
            PopupBase popup = new GridPopup(host);
            // In e-ink mode the refresh is cancelled and a ViewAction becomes the popup's dismiss
            // listener; otherwise no dismiss listener is set here.
            host.isDragging = true;
            if (Settings.einkMode) {
                host.cancelPendingRefresh();
                popup.dismissListener = new ViewAction(host, 1);
            }
            // Placed 50 density units in from the pie's right edge and level with its top, for
            // example translation 600, width 400 and density 2 give x = 600 - (100 - 400) = 900.
            popup.show(pieMenu, popupXOffset(50), popupYOffset(0));
        } else if (item == commandBarItem) {
            CommandBar commandBar = host.annotationCommandBar;
            // Toggles: a command bar that exists and is shown is hidden, and in every other case
            // it is shown 300 units above the pie.
            if (commandBar != null && commandBar.shown) {
                commandBar.hidePanel();
            } else {
                host.showCommandBar(popupX(), popupYOffset(300));
            }
        } else if (item == clearAllItem) {
            host.showClearDialog();
        } else if (item == prevPageItem) {
            host.dismissDrawing(false);
        } else if (item == nextPageItem) {
            host.dismissWithCallback(false);
        } else if (item == saveAndExitItem) {
            host.saveAndExit(null);
        } else if (item == settingsItem) {
            PopupBase popup = new SettingsPopup(host);
            host.isDragging = true;
            if (Settings.einkMode) {
                host.cancelPendingRefresh();
                popup.dismissListener = new ViewAction(host, 1);
            }
            popup.show(pieMenu, popupXOffset(50), popupYOffset(0));
        } else if (item == layersItem) {
            // Layers open at popupX, 125 density units above the pie's translated top.
            host.showLayers(popupX(), popupYOffset(125));
        } else if (item == favoritesItem) {
            CommandBar popup = this.favoritesPopup;
            // The first tap builds the popup, loads its items and shows it below the toolbar's
            // icon row when that toolbar is inflated; later taps only show or hide the existing
            // popup.
            if (popup == null) {
                (this.favoritesPopup = new ReorderPopup(host, host.editBarParent)).favoritesPanel.loadItems();
                AnnotationToolbar pc = host.pageLayout;
                if (pc.inflated) {
                    this.favoritesPopup.topOffset = pc.getIconSize();
                }
                this.favoritesPopup.showAt(popupXOffset(450), popupYOffset(50));
            } else if (!popup.shown) {
                popup.showPanel();
            } else {
                popup.hidePanel();
            }
        } else if (item == embedAnnotationsItem) {
            host.showWriteAnnotationsDialog();
        } else if (!popupOpen) {
            for (int i = 0; i < recentItems.length; i++) {
                if (item == recentItems[i]) {
                    host.applyToolPreset(this, (ToolPreset) host.actions.get(i));
                    break;
                }
            }
        }
    }

    /**
     * Maps a preset's toolType, and for type 6 its subType, to an icon: 0 text, 1 pen, 2
     * highlighter, 3 stamp, 6 shapes. Any other type, or a shape subType outside 0 to 6, returns
     * null. Every call decodes a new Bitmap.
     */
    public final Bitmap loadAnnotationIcon(ToolPreset annotation) {
        AnnotationEditor host = this.host;
        SheetsApplication app = host.activity;
        // The glyph paint (glyphPaint) is made on first use and kept by the pie.
        HostActivity activity = app.activity;
        Resources res = activity.getResources();
        int t = annotation.toolType;
        // The toolType numbers here differ from the host mode numbers used elsewhere in this
        // class: type 2 is the highlighter, whose item is checked in mode 4.
        if (t == 2) {
            return BitmapFactory.decodeResource(res, R.drawable.pie_highlight);
        } else if (t == 1) {
            return BitmapFactory.decodeResource(res, R.drawable.pie_pen);
        } else if (t == 6) {
            t = annotation.subType;
            if (t == 0) {
                return BitmapFactory.decodeResource(res, R.drawable.pie_line);
            } else if (t == 1) {
                return BitmapFactory.decodeResource(res, R.drawable.pie_rectangle);
            } else if (t == 2) {
                return BitmapFactory.decodeResource(res, R.drawable.pie_ellipse);
            } else if (t == 3) {
                return BitmapFactory.decodeResource(res, R.drawable.pie_arrow);
            } else if (t == 4) {
                return BitmapFactory.decodeResource(res, R.drawable.pie_crescendo);
            } else if (t == 5) {
                return BitmapFactory.decodeResource(res, R.drawable.pie_decrescendo);
            } else if (t == 6) {
                return BitmapFactory.decodeResource(res, R.drawable.pie_piano_staff);
            }
        } else if (t == 3) {
            StampInfo info = SymbolLibrary.getInstance().getSymbolById(annotation.stampId);
            // A stamp id that the symbol library no longer knows gives the error icon rather than
            // null.
            if (info == null) {
                return BitmapFactory.decodeResource(res, R.drawable.error);
            }
            String name = info.value;
            if (info.isImageFile()) {
                try {
                    // BitmapFactory.decodeFile returns null rather than throwing when a file
                    // cannot be decoded, and that null is returned; the error icon after the try
                    // is reached only when decoding throws.
                    return BitmapFactory.decodeFile(StoragePaths.storageDir + "/stamps/" + name);
                } catch (Exception ignored) {
                }
                return BitmapFactory.decodeResource(res, R.drawable.error);
            } else if (!info.isSvgFile()) {
                // Font glyph stamp: render the symbol text into a small bitmap
                if (glyphPaint == null) {
                    glyphPaint = new Paint();
                    (glyphPaint).setAntiAlias(true);
                }
                (glyphPaint).setTypeface(SymbolLibrary.getInstance().getTypeface(info.family));

                // The bitmap side is 24 density units, rounded to the nearest pixel: density 2.0
                // gives 48, density 2.625 gives 63.5 truncated to 63.
                final int dim = (int) (AppSettings.density * 24f + 0.5f);
                Bitmap bmp = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
                (glyphPaint).setTextSize(AppSettings.density * 30f);
                Canvas canvas = new Canvas(bmp);
                float scale = 1f;

                Rect bounds = new Rect();
                (glyphPaint).getTextBounds(name, 0, name.length(), bounds);
                int height = bounds.height();
                int width = bounds.width();

                // Glyphs larger than the bitmap are scaled down uniformly by the tighter ratio:
                // with dim 48 and bounds 60 high by 50 wide, scale is min(0.8, 0.96) = 0.8.
                // Smaller glyphs keep scale 1 and are never enlarged.
                if ((height > dim) || (width > dim)) {
                    scale = Math.min((float) dim / height, (float) dim / width);
                    canvas.scale(scale, scale);
                }

                // getTextBounds measures from the baseline origin, so top is usually negative.
                // Shifting by -top and -left moves the glyph's box to the origin, and half the
                // free space is then added: left 2, top -40, width 30, height 42, dim 48 give x 9
                // and y 43.
                float ypos = bounds.top < 0 ? -bounds.top : 0;
                float xpos = bounds.left < 0 ? -bounds.left : 0;

                xpos += (dim - bounds.width() * scale) / 2f;
                ypos += (dim - bounds.height() * scale) / 2f;

                canvas.translate(xpos, ypos);
                canvas.drawText(name, 0f, 0f, glyphPaint);

                return bmp;
            }
            // SVG stamps are read from the same stamps folder; any exception while loading, sizing
            // or rendering, a missing file among them, ends in the error icon.
            try {
                String path = StoragePaths.storageDir + "/stamps/" + name;
                FileInputStream fis = new FileInputStream(path);
                SVG si = SVG.getFromInputStream(fis);
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
                // The longer side is fitted to 24 density units and the other kept in proportion:
                // at density 2, a 100 by 50 document becomes 48 by 24, and a 50 by 100 one becomes
                // 24 by 48. A square one takes the second branch and becomes 48 by 48.
                float desiredWidth = AppSettings.density * 24f;
                float svgWidth = si.getDocumentWidth();
                float svgHeight = si.getDocumentHeight();
                float w;
                float h;
                if (svgWidth > svgHeight && svgWidth != desiredWidth) {
                    w = desiredWidth;
                    h = (desiredWidth / svgWidth) * svgHeight;
                } else if (svgHeight != desiredWidth) {
                    h = desiredWidth;
                    w = (desiredWidth / svgHeight) * svgWidth;
                } else {
                    w = svgWidth;
                    h = svgHeight;
                }
                // The int casts truncate; a size that truncates to 0 makes createBitmap throw,
                // which the outer catch turns into the error icon.
                Bitmap bmp = Bitmap.createBitmap((int) (w), (int) (h), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                // A viewBox is supplied when the document has none, so that the 100% width and
                // height set next let the SVG library scale the drawing to the bitmap.
                if (si.getDocumentViewBox() == null) {
                    si.setDocumentViewBox(0, 0, si.getDocumentWidth(), si.getDocumentHeight());
                }
                try {
                    // A failure while setting these sizes is ignored, and the document is then
                    // rendered at the size it already has.
                    si.setDocumentWidth("100%");
                    si.setDocumentHeight("100%");
                } catch (Exception ignored) {
                }
                si.renderToCanvas(canvas);
                return bmp;
            } catch (Exception e) {
                e.printStackTrace();
                return BitmapFactory.decodeResource(res, R.drawable.error);
            }
        } else if (t == 0) {
            return BitmapFactory.decodeResource(res, R.drawable.pie_text);
        }

        return null;
    }

    /**
     * Uses the same toolType and subType numbers as loadAnnotationIcon; note that type 1 is
     * labelled freeform although its icon is the pen. Unknown combinations return "???".
     */
    public final String annotationName(ToolPreset annotation) {
        Context c = this.host.activity.activity;
        int t = annotation.toolType;

        if (t == 2) {
            return c.getString(R.string.highlight);
        } else if (t == 1) {
            return c.getString(R.string.freeform);
        } else if (t == 6) {
            t = annotation.subType;
            if (t == 0) {
                return c.getString(R.string.line);
            } else if (t == 1) {
                return c.getString(R.string.rect);
            } else if (t == 2) {
                return c.getString(R.string.ellipse);
            } else if (t == 3) {
                return c.getString(R.string.arrow);
            } else if (t == 4) {
                return c.getString(R.string.crescendo);
            } else if (t == 5) {
                return c.getString(R.string.decrescendo);
            } else if (t == 6) {
                return c.getString(R.string.piano_staff);
            }
        } else if (t == 3) {
            return c.getString(R.string.stamp);
        } else if (t == 0) {
            return c.getString(R.string.text);
        }

        return "???";
    }

    public final int popupX() {
        // Places a popup 380 density units in from the pie's right edge, clamped at 0: translation
        // 900, width 400 and density 2 give 900 - (760 - 400) = 540, while translation 100 would
        // give -260 and be clamped to 0.
        int x = (int) (pieMenu.getTranslationX() - (AppSettings.density * 380.0F - pieMenu.getWidth()));
        if (x < 0) {
            x = 0;
        }
        return x;
    }

    public final int popupXOffset(int offset) {
        // Same as popupX with a chosen offset in density units; popupXOffset(380) gives the same
        // result as popupX.
        int x = (int) (pieMenu.getTranslationX() - (offset * AppSettings.density - pieMenu.getWidth()));
        if (x < 0) {
            x = 0;
        }
        return x;
    }

    public final int popupYOffset(int offset) {
        // Not clamped, so a pie near the top of the screen can give a negative y: translation 40,
        // offset 50, density 2 give -60.
        return (int) (pieMenu.getTranslationY() - offset * AppSettings.density);
    }

    /**
     * Clears the highlight for preset id in both places it is shown, the favorites popup when it
     * exists and the matching pie item. Only the first eight actions are scanned, and only the
     * first match is cleared.
     */
    public final void updateRecentItem(int id) {
        AnnotationEditor host = this.host;
        ReorderPopup popup = this.favoritesPopup;

        if (popup != null) {
            popup.favoritesPanel.clearHighlight(id);
        }

        int max = Math.min(8, host.actions.size());

        for (int i = 0; i < max; i++) {
            if (((ToolPreset) host.actions.get(i)).id == id) {
                recentItems[i].highlightColor = 0;
                break;
            }
        }

        // The pie is redrawn only when the favorites submenu is the one currently showing.
        if (pieMenu.getCurrentMenu() == favoritesItem.childGroup) {
            pieMenu.invalidate();
        }
    }

    /**
     * Removes a preset from the favorites popup, if that popup exists. In board layout (layoutMode
     * 0) the item is searched in every column, and in list layout it is removed at the given
     * index. The pie items themselves are not touched here.
     */
    public final void removeRecentAnnotation(ToolPreset annotation, int index) {
        ReorderPopup popup = this.favoritesPopup;

        if (popup != null) {
            ReorderHelper helper = popup.favoritesPanel;
            if (helper.layoutMode == 0) {
                ReorderAdapter adapter;
                int from = -1, columnCount = helper.board.getColumnCount();

                for (int i = 0; i < columnCount; i++) {
                    adapter = (ReorderAdapter) helper.board.getAdapter(i);
                    int position = adapter.getPositionForItemId(annotation.id);

                    if (position >= 0) {
                        adapter.removeItem(position);
                        from = i;
                        break;
                    }
                }

                // When no column holds the id, nothing is shifted and no task is posted.
                if (from < 0) {
                    return;
                }

                // The focused column is read before any column is removed, so the delayed task
                // below gets the column that was focused at removal time.
                int col = helper.board.getFocusedColumn();

                // Shift items back so that every column but the last stays full
                for (int i = from; i < columnCount; i++) {
                    adapter = (ReorderAdapter) helper.board.getAdapter(i);
                    // Columns hold up to 12 items, index 11 being the last slot. Removing from
                    // column 0 of columns sized 12, 12, 5 gives 11, 12, 5, then 12, 11, 5, then
                    // 12, 12, 4.
                    if (adapter.getItemCount() < 12 && i + 1 < columnCount) {
                        Long itemId = (Long) ((ReorderAdapter) helper.board.getAdapter(i + 1)).removeItem(0);
                        adapter.addItem(11, itemId);
                    } else if (adapter.getItemCount() == 0 && i > 0) {
                        // A column left empty is removed together with its header, unless it is
                        // the first column.
                        helper.board.removeColumn(i);
                        helper.columnHeaders.removeViewAt(i);
                    }
                }

                BoardView board = helper.board;
                // ColumnTask runs 200 ms later on the board view's message queue, with the column
                // that was focused before the removal.
                board.postDelayed(new ColumnTask(helper, col, 0), 200L);
            } else {
                ((ReorderAdapter) helper.listView.getAdapter()).removeItem(index);
            }
        }
    }

    /**
     * Moves the highlight from previousId to id. The popup side is updated only when it exists and
     * is not the sender of the change, and only the changed row is redrawn.
     */
    public final void onAnnotationChanged(int id, int previousId, Object sender) {
        PieItem[] recentItems = this.recentItems;
        AnnotationEditor host = this.host;
        ReorderPopup popup = this.favoritesPopup;

        if (popup != null && sender != popup) {
            ReorderHelper helper = popup.favoritesPanel;
            helper.clearHighlight(previousId);

            // In board layout the columns are searched in order and only the first column holding
            // the id is notified; in list layout a position of -1 means the id is not listed.
            if (helper.layoutMode == 0) {
                int count = helper.board.getColumnCount();
                for (int i = 0; i < count; i++) {
                    DragItemAdapter adapter = helper.board.getAdapter(i);
                    int position = adapter.getPositionForItemId(id);
                    if (position >= 0) {
                        adapter.notifyItemChanged(position);
                        break;
                    }
                }
            } else {
                ReorderAdapter adapter = (ReorderAdapter) helper.listView.getAdapter();
                int position = adapter.getPositionForItemId(id);
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }
            }
        }

        // Scans at most the first eight actions; the previous preset's item loses its highlight
        // and the new one gets the opaque highlight color below.
        int max = Math.min(8, host.actions.size());

        for (int i = 0; i < max; i++) {
            int annotationId = ((ToolPreset) host.actions.get(i)).id;

            if (annotationId == previousId) {
                recentItems[i].highlightColor = 0;
            } else if (annotationId == id) {
                recentItems[i].highlightColor = 0xFFFC811B;
            }
        }

        // Redrawn only while the favorites submenu is the one showing.
        if (pieMenu.getCurrentMenu() == favoritesItem.childGroup) {
            pieMenu.invalidate();
        }
    }

    /**
     * Acts only while the editor is in mode 3; in any other mode the call changes nothing. Tools 0
     * to 6 check the matching item and select it in the pie.
     */
    public final void selectTool(int tool) {
        AnnotationEditor host = this.host;

        if (host.currentMode == 3) {
            if (tool == 0) {
                PieItem lineItem = this.lineItem;
                lineItem.checked = true;
                pieMenu.selectItem(lineItem);
                shapesItem.setIcon(this.lineItem.icon);
                // For tools 0 to 3 the shapes item takes that shape's icon and color; unlike
                // buildMenus, the tint is applied even when the color is black.
                shapesItem.setIconTint(host.colorSettings.color);
            } else if (tool == 1) {
                PieItem rectItem = this.rectItem;
                rectItem.checked = true;
                pieMenu.selectItem(rectItem);
                shapesItem.setIcon(this.rectItem.icon);
                shapesItem.setIconTint(host.eraseOptions.color);
            } else if (tool == 2) {
                PieItem ellipseItem = this.ellipseItem;
                ellipseItem.checked = true;
                pieMenu.selectItem(ellipseItem);
                shapesItem.setIcon(this.ellipseItem.icon);
                shapesItem.setIconTint(host.ellipseTool.color);
            } else if (tool == 3) {
                PieItem arrowItem = this.arrowItem;
                arrowItem.checked = true;
                pieMenu.selectItem(arrowItem);
                shapesItem.setIcon(this.arrowItem.icon);
                shapesItem.setIconTint(host.arrowTool.color);
            } else if (tool == 4) {
                PieItem crescendoItem = this.crescendoItem;
                crescendoItem.checked = true;
                pieMenu.selectItem(crescendoItem);
            } else if (tool == 5) {
                PieItem decrescendoItem = this.decrescendoItem;
                decrescendoItem.checked = true;
                pieMenu.selectItem(decrescendoItem);
            } else if (tool == 6) {
                PieItem pianoStaffItem = this.pianoStaffItem;
                pianoStaffItem.checked = true;
                pieMenu.selectItem(pianoStaffItem);
            }

            // Only the four simple shapes check the shapes item; crescendo, decrescendo and piano
            // staff leave it as it is.
            if (tool <= 3) {
                shapesItem.checked = true;
            }

            pieMenu.invalidate();
        }
    }

    /**
     * Applies a new stamp tint to the pie items and to the stamp popup's preview and color square,
     * when that popup exists.
     */
    public final void setColor(int color) {
        stampItem.setIconTint(color);
        stampTypeItem.setIconTint(color);

        AnnotationPopup popup = this.stampPopup;
        if (popup != null) {
            StampBoardController bc = popup.controller;
            bc.preview.setColor(color);
            AnnotationEditor editor = bc.host;

            // In alternate-color mode a color of 0 shows the "none" drawable on a bordered
            // background instead of a color square; every other color, and every color outside
            // that mode, fills the square.
            if (editor.fontStyle.useAlternateColor) {
                if (color != 0) {
                    bc.modeIcon.setImageDrawable(null);
                    bc.modeIcon.setBackgroundColor(color);
                } else {
                    bc.modeIcon.setImageDrawable(editor.activity.activity.getDrawable(R.drawable.none));
                    bc.modeIcon.setBackground(bc.host.activity.activity.getDrawable(R.drawable.border_popup));
                }
            } else {
                bc.modeIcon.setImageDrawable(null);
                bc.modeIcon.setBackgroundColor(color);
            }
        }

        stampColorItem.setSwatchColor(color);

        pieMenu.invalidate();
    }

    /**
     * Opens a picker for one of the pie's color items. The PieCallback it is given identifies
     * which setting the picked color belongs to, and the picker's listener is handed both the
     * opaque start color and the original color.
     */
    public final void openColorPicker(int color, boolean fillMode, PieCallback callback) {
        AnnotationEditor host = this.host;
        ColorPickerBuilder builder = ColorPickerFactory.create();

        if (fillMode) {
            builder.fillMode = true;
        }

        // In e-ink mode the pending refresh is cancelled and isDragging is raised before the
        // picker opens.
        if (Settings.einkMode) {
            host.cancelPendingRefresh();
            host.isDragging = true;
        }

        int originColor = color;
        // Color.rgb drops the alpha: 0x80FF0000 becomes 0xFFFF0000. A fill picker starts from that
        // value, and any other picker starts from the original color with its alpha.
        color = fillMode ? Color.rgb(Color.red(color), Color.green(color), Color.blue(color)) : AppUtils.setColorAlpha(color, 255);

        builder.initialColor = fillMode ? color : originColor;
        builder.showAlpha = false;
        builder.listener = new ColorPickerCallback(this, color, fillMode, originColor, callback);

        // Fill pickers offer the fill palette and the custom fills; the other pickers offer the
        // color palette and the custom colors.
        int[] colors = fillMode ? Settings.customFills.toArray() : Settings.customColors.toArray();
        builder.setPresets(fillMode ? ColorAttrs.fillPalette : ColorAttrs.colorPalette, colors);
        builder.cancelText = host.activity.activity.getString(R.string.cancelText);
        builder.show(host.activity.activity);
    }

    /**
     * The first call builds the popup, binds its controller to the stamp settings and shows it;
     * every later call only shows the existing popup again.
     */
    public final void showStampPopup() {
        AnnotationEditor host = this.host;
        CommandBar existing = this.stampPopup;

        if (existing == null) {
            TouchInterceptLayout parent = host.editBarParent;
            AnnotationToolbar pc = host.pageLayout;
            Activity activity = host.activity.activity;

            // Because a parent is passed, inflate attaches the layout to that parent and returns
            // the parent, so findViewById searches it for the popup's root view.
            View group = activity.getLayoutInflater().inflate(R.layout.popup_stamp_selection, parent)
                    .findViewById(R.id.stamp_popup_layout);

            AnnotationPopup p = new AnnotationPopup(activity, group, R.id.title, PopupAlignment.LEFT, 0);
            p.editor = host;
            TintableImageButton previewToggle = (TintableImageButton) p.contentView.findViewById(R.id.expandPreview);
            p.controller = new StampBoardController(p.editor, p.contentView, Settings.stampLayoutType, previewToggle);

            TintableImageButton closeButton = p.closeButton = (TintableImageButton) p.contentView.findViewById(R.id.closeButton);
            p.filler = p.contentView.findViewById(R.id.filler);
            closeButton.setOnClickListener(new ViewClickDispatcher(p, 29));
            this.stampPopup = p;

            StampBoardController controller = p.controller;
            TintableImageButton expandPreview = controller.previewToggleButton;

            // All views are looked up before any listener or value is set on them below.
            controller.preview = (AnnotationPreview) controller.rootView.findViewById(R.id.preview);
            controller.sizeSeekBar = (SeekBar) controller.rootView.findViewById(R.id.seekSize);
            controller.sizeEditText = (NumericEditText) controller.rootView.findViewById(R.id.tvSizeValue);
            controller.opacitySeekBar = (SeekBar) controller.rootView.findViewById(R.id.seekOpacity);
            controller.opacityEditText = (NumericEditText) controller.rootView.findViewById(R.id.opacityValue);
            controller.modeIcon = (ImageView) controller.rootView.findViewById(R.id.viewColor);
            controller.settingsRowOne = controller.rootView.findViewById(R.id.sizeLayout);
            controller.settingsRowTwo = controller.rootView.findViewById(R.id.opacityLayout);
            controller.settingsRowThree = controller.rootView.findViewById(R.id.colorLayout);
            controller.settingsToggleButton = (TintableImageButton) controller.rootView.findViewById(R.id.btnExpandSettings);
            StampSettings stamp = controller.host.fontStyle;
            AnnotationData symbol = stamp.stamp;

            float size = stamp.size;

            // For source type 2 the preview size is padded by 16 and scaled by density: size 20 at
            // density 2 gives 72. Every other type uses the raw size.
            if (symbol.sourceType == 2) {
                size += 16;
                size *= AppSettings.density;
            }

            controller.preview.update(3, 0, size, symbol.clone(), stamp.getTintColor(), 0, stamp.opacity, false, false, 0, 0, 0, false, false, 0, controller.host.getCurrentZoom());
            // The preview is fed a clone of the stamp and marked static.
            controller.preview.staticPreview = true;
            controller.settingsToggleButton.setOnClickListener(controller);
            if (expandPreview != null) {
                expandPreview.setOnClickListener(controller);
            }
            // Seek bars are zero-based while the values start at 1, so size 1 is progress 0 and
            // size 20 is progress 19.
            controller.sizeSeekBar.setProgress(stamp.size - 1);
            controller.opacitySeekBar.setProgress(stamp.opacity - 1);
            controller.modeIcon.setOnTouchListener(controller);
            controller.sizeSeekBar.setOnSeekBarChangeListener(controller);
            controller.opacitySeekBar.setOnSeekBarChangeListener(controller);
            controller.sizeEditText.setValue(stamp.size);
            controller.opacityEditText.setValue(stamp.opacity);

            if (stamp.useAlternateColor) {
                if (stamp.alternateColor != 0) {
                    controller.modeIcon.setBackgroundColor(stamp.alternateColor);
                } else {
                    controller.modeIcon.setImageDrawable(controller.host.activity.activity.getDrawable(R.drawable.none));
                    controller.modeIcon.setBackground(controller.host.activity.activity.getDrawable(R.drawable.border_popup));
                }
            } else {
                controller.modeIcon.setBackgroundColor(stamp.color);
            }

            controller.sizeEditText.setOnValueChangedListener(new SeekValueListener(controller, 1));
            controller.opacityEditText.setOnValueChangedListener(new SeekValueListener(controller, 2));
            controller.bindViews(controller.rootView);

            ArrayList listeners = SymbolLibrary.getInstance().listeners;

            // The contains check keeps the controller from being registered twice with the shared
            // symbol library.
            if (!listeners.contains(controller)) {
                listeners.add(controller);
            }

            // Both panels start open and are collapsed here when their setting is off; with the
            // preview left on, the expand button is shown toggled on instead.
            if (!Settings.showStampSettings) {
                controller.toggleSettings();
            }

            if (!Settings.showStampPreview) {
                controller.togglePreview();
            } else {
                expandPreview.setToggledOn();
            }

            p.controller.preview.setBackgroundDrawable(p.editor.activity.activity.getDrawable(R.drawable.border_black_top_flat));
            if (pc.inflated) {
                this.stampPopup.topOffset = pc.getIconSize();
            }

            CommandBar popup = this.stampPopup;
            int x1 = popupX();
            // Opens 250 density units above the pie plus the pie's height: translation 1200,
            // density 2 and height 600 give 100. When the toolbar is inflated, y is raised to its
            // icon size, for example 144, so the popup never covers the toolbar.
            int y1 = (int) (pieMenu.getTranslationY() - AppSettings.density * 250.0F - pieMenu.getHeight());

            // Keep the popup below the toolbar when it is shown
            popup.showAt(x1, pc.inflated && y1 < pc.getIconSize() ? pc.getIconSize() : y1);
        } else {
            existing.showPanel();
        }
    }

    /** A slider of the pie moved to a new value: the tool setting of its item takes it. */
    public final void onSliderChanged(PieItem item, int value) {
        AnnotationEditor host = this.host;
        // Each slider item maps to one host setter; a slider whose item is not listed here changes
        // nothing.
        if (item == textSizeItem) {
            host.setTextSize(value);
        } else if (item == textOpacityItem) {
            host.setTextOpacity(value);
        } else if (item == lineSpacingItem) {
            // Converts the twentieths used by the spacing slider back to a spacing value: 25
            // becomes 1.25.
            host.setLineSpacing(value * 0.05f);
        } else if (item == borderThicknessItem) {
            host.setTextBorderWidth(value);
        } else if (item == penSizeItem) {
            host.setPenWidth(value);
        } else if (item == penOpacityItem) {
            host.setPenOpacity(value);
        } else if (item == highlighterSizeItem) {
            host.setHighlightWidth(value);
        } else if (item == highlighterOpacityItem) {
            host.setAlphaValue(value);
        } else if (item == lineSizeItem) {
            host.setLineSize(value);
        } else if (item == rectThicknessItem) {
            host.setRectStrokeWidth(value);
        } else if (item == ellipseThicknessItem) {
            host.setShapeStrokeWidth(value);
        } else if (item == ellipseOpacityItem) {
            host.setShapeOpacity(value);
        } else if (item == arrowThicknessItem) {
            host.setArrowWidth(value);
        } else if (item == stampSizeItem) {
            host.setStampSize(value);
        } else if (item == stampOpacityItem) {
            host.setStampOpacity(value);
        }
    }

    public PieItem underlineItem;
    public PieItem secondaryToggleItem;
    /** The pen's stroke preview; fixedWidth when pressure does not change the width. */
    public AnnotationPreview strokePreview;
    /** The color item whose swatch shows the selected pen color. */
    public PieItem colorPalette;
    /**
     * Starts at 1 and changes only through updateLineCount.
     */
    public int stampLineCount = 1;

    /** The stamp's line count changed: the menu is drawn again with it. */
    public final void updateLineCount(int lineCount) {
        // Stores the new count and redraws the pie at once.
        stampLineCount = lineCount;
        pieMenu.invalidate();
    }
}
