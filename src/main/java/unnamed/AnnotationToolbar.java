/*
 * Builds and drives the annotation editor's icon bar. inflateToolbar inflates the layout, parses
 * the annotations menu into ToolbarButtons, binds them to fields, and marks the button for the
 * editor's current mode. It then splits the buttons between the bar and an overflow button by
 * measured width. onToolbarItemClicked dispatches each tap by button identity: a first tap on a
 * tool switches the editor's mode, a tap on the already active tool opens that tool's settings
 * popup, and other buttons run single actions. showPopupAt places those popups under the tapped
 * button, or under the overflow button when the tapped one lives there, while updateModeIcon keeps
 * the shapes button's icon in step with the chosen shape.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.annotations.AnnotationPreview;
import com.quabevel.mobilesheetspro.ui.annotations.CustomDialogSpinner;
import com.quabevel.mobilesheetspro.ui.common.FloatEditText;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public final class AnnotationToolbar {
    /**
     * Set once inflateToolbar has run and checked at its start, so the bar is not built or added a
     * second time. The favorites branch also reads it before using the bar's measured height.
     */
    public boolean inflated;
    /**
     * Holds the inflated views, the parsed button group and the layout state shared with the
     * overflow pass; its toolbarLayout stays null until the first inflate.
     */
    public ToolbarViews toolbarViews;
    /**
     * Editor that owns the modes, tool settings and undo history this bar drives.
     */
    public AnnotationEditor host;
    /**
     * Button references resolved by id in inflateToolbar after the menu is parsed; they are null
     * before that, and onToolbarItemClicked matches a tapped button against them by reference.
     */
    public ToolbarButton close;
    public ToolbarButton collapse;
    public ToolbarButton undo;
    public ToolbarButton redo;
    public ToolbarButton favorites;
    public ToolbarButton pan;
    public ToolbarButton pen;
    public ToolbarButton highlighter;
    public ToolbarButton text;
    public ToolbarButton stamp;
    public ToolbarButton eraser;
    public ToolbarButton shapes;
    public ToolbarButton select;
    public ToolbarButton layers;
    public ToolbarButton cmdBar;
    public ToolbarButton crescendo;
    public ToolbarButton decrescendo;
    public ToolbarButton pianoStaff;
    public ToolbarButton snippingTool;
    public ToolbarButton grid;
    public ToolbarButton audioPlayer;
    public ToolbarButton metronome;
    public ToolbarButton embedAnnotations;
    public ToolbarButton clearAll;
    public ToolbarButton settings;
    /**
     * Shape icons built in inflateToolbar; both inflateToolbar and updateModeIcon map shape 0 to
     * the default icon made from the lineIcon bitmap, 1 to rectangle, 2 to ellipse and 3 to arrow.
     */
    public BitmapDrawable defaultModeIcon;
    public BitmapDrawable rectangleModeIcon;
    public BitmapDrawable ellipseModeIcon;
    public BitmapDrawable arrowModeIcon;

    /**
     * Returns the bar's laid-out height, used as the icon size. Falls back to 36 dp when the
     * layout is missing; at density 2.0 that gives 72 px.
     */
    public final int getIconSize() {
        LinearLayout toolbar = toolbarViews.toolbarLayout;
        int s = (toolbar != null) ? toolbar.getHeight() : (int)(AppSettings.density * 36.0f);
        // A view that exists but has not been laid out yet reports height 0, so the same fallback
        // is applied here.
        if (s <= 0) {
            s = (int)(AppSettings.density * 36.0f);
        }
        return s;
    }

    /**
     * Dispatches a tap by comparing the button against the bound fields. Tool buttons share one
     * pattern: when inactive the tap only switches the editor mode, and when already active it
     * opens that tool's settings popup, seeded from the editor's current settings. Mode numbers
     * match those read back in inflateToolbar: 0 select, 1 text, 2 pen, 3 shapes, 4 highlighter, 5
     * stamp, 6 eraser, 7 pan, 8 snipping. A button matching no branch does nothing.
     */
    public final void onToolbarItemClicked(ToolbarButton button) {
        ToolbarViews views = this.toolbarViews;
        AnnotationEditor editor = host;
        // docModel and activity give access to the audio manager, the reader overlay and the
        // Android activity used to build the popups.
        ReaderController docModel = editor.documentModel2;
        SheetsApplication activity = editor.activity;

        // Read before any mode change, so each check below sees whether the tool was active at the
        // moment of the tap.
        boolean isSelected = button.active;
        if (!isSelected) {
            // Any tap on a button not shown active, tools and action buttons alike, clears eraser
            // mode; re-tapping the active tool keeps it.
            editor.eraserMode = false;
        }

        // Tapping an already active tool opens its settings popup
        if (button == pen) {
            if (!isSelected) {
                editor.setMode(2);
                return;
            }
            // Pen Settings Popup
            PenSettings penSettings = editor.penTool;
            // Each id looked up below must exist in popup_pen_settings, since the returned views
            // are used without null checks.
            AnnotationStyleView popup = new AnnotationStyleView(activity.activity, R.layout.popup_pen_settings);
            popup.editor = editor;
            popup.preview = (AnnotationPreview)popup.contentView.findViewById(R.id.preview);
            popup.sizeBar = (SeekBar)popup.contentView.findViewById(R.id.seekSize);
            popup.sizeEdit = (NumericEditText)popup.contentView.findViewById(R.id.tvSizeValue);
            popup.opacityBar = (SeekBar)popup.contentView.findViewById(R.id.seekOpacity);
            popup.opacityEdit = (NumericEditText)popup.contentView.findViewById(R.id.opacityValue);
            popup.colorButton = (ImageView)popup.contentView.findViewById(R.id.viewColor);
            Spinner spinnerSmoothMode = (Spinner)popup.contentView.findViewById(R.id.spinnerSmoothMode);
            CheckBox cbPressure = (CheckBox)popup.contentView.findViewById(R.id.cbPressure);
            popup.optionCheckBox = cbPressure;
            CheckBox cbDashed = (CheckBox)popup.contentView.findViewById(R.id.cbDashed);
            popup.dashedCheckBox = cbDashed;

            // The preview is drawn from the stored pen size, color, opacity and dash flag at the
            // editor's current zoom.
            popup.preview.update(1, 0, penSettings.size, null, penSettings.color, 0, penSettings.opacity, penSettings.dashed, false, 0, 0, 0, false, false, 0, editor.getCurrentZoom());
            // Seek bars start at 0 while sizes and opacities start at 1, hence the minus one: size
            // 5 sets progress 4.
            popup.sizeBar.setProgress(penSettings.size - 1);
            popup.sizeEdit.setValue(penSettings.size);
            popup.opacityBar.setProgress(penSettings.opacity - 1);
            popup.opacityEdit.setValue(penSettings.opacity);
            popup.colorButton.setBackgroundColor(penSettings.color);
            spinnerSmoothMode.setSelection(penSettings.smoothing, true);
            cbDashed.setChecked(penSettings.dashed);
            // Pressure sensitivity comes from a global setting rather than from the pen settings.
            cbPressure.setChecked(Settings.enablePressureSensitivity);

            // Listeners are attached only after the controls are filled, so the setProgress and
            // setChecked calls above do not reach the popup's handlers.
            popup.sizeBar.setOnSeekBarChangeListener(popup);
            popup.opacityBar.setOnSeekBarChangeListener(popup);
            spinnerSmoothMode.setOnItemSelectedListener(popup);
            popup.colorButton.setOnTouchListener(popup);
            cbDashed.setOnCheckedChangeListener(popup);
            cbPressure.setOnCheckedChangeListener(popup);
            NumericEditText penSizeVal = popup.sizeEdit;
            // The second argument tells the shared listener type which field changed: 0 for size,
            // 1 for opacity.
            penSizeVal.setOnValueChangedListener(new PenValueListener(popup, 0));
            NumericEditText penOpacityVal = popup.opacityEdit;
            penOpacityVal.setOnValueChangedListener(new PenValueListener(popup, 1));
            // 350 is the popup width in dp, used to center the popup under the button.
            showPopupAt(button, popup, 350);
            return;
        }

        if (button == highlighter) {
            if (!isSelected) {
                editor.setMode(4);
                return;
            }
            // Highlighter settings are held in the editor's brushState field.
            HighlightSettings highlightSettings = editor.brushState;
            HighlighterSettingsPopup highlightPopup = new HighlighterSettingsPopup(activity.activity, R.layout.popup_highlighter_settings);
            highlightPopup.host = editor;
            highlightPopup.preview = (AnnotationPreview)highlightPopup.contentView.findViewById(R.id.preview);
            highlightPopup.freeformLayout = (FrameLayout)highlightPopup.contentView.findViewById(R.id.ffLayout);
            highlightPopup.rectLayout = (FrameLayout)highlightPopup.contentView.findViewById(R.id.rectLayout);
            highlightPopup.lineLayout = (FrameLayout)highlightPopup.contentView.findViewById(R.id.lineLayout);
            highlightPopup.sizeSeekBar = (SeekBar)highlightPopup.contentView.findViewById(R.id.seekSize);
            highlightPopup.sizeValue = (NumericEditText)highlightPopup.contentView.findViewById(R.id.tvSizeValue);
            highlightPopup.opacitySeekBar = (SeekBar)highlightPopup.contentView.findViewById(R.id.seekOpacity);
            highlightPopup.opacityValue = (NumericEditText)highlightPopup.contentView.findViewById(R.id.opacityValue);
            highlightPopup.colorView = (ImageView)highlightPopup.contentView.findViewById(R.id.viewColor);
            CustomDialogSpinner spinnerHighlight = (CustomDialogSpinner)highlightPopup.contentView.findViewById(R.id.spinnerSmoothMode);
            CheckBox cbDash = (CheckBox)highlightPopup.contentView.findViewById(R.id.cbDashed);
            highlightPopup.borderDrawable = editor.activity.activity.getDrawable(R.drawable.border_light);

            HighlightSettings highlightData = highlightSettings;
            // Unlike the pen popup, the preview also receives the highlighter's drawMode, and
            // show() runs before the controls are filled.
            highlightPopup.preview.update(2, highlightData.drawMode, highlightData.size, null, highlightData.color, 0, highlightData.opacity, highlightData.dashed, false, 0, 0, 0, false, false, 0, editor.getCurrentZoom());
            highlightPopup.show();
            highlightPopup.sizeSeekBar.setProgress(highlightData.size - 1);
            highlightPopup.sizeValue.setValue(highlightData.size);
            highlightPopup.opacitySeekBar.setProgress(highlightData.opacity - 1);
            highlightPopup.opacityValue.setValue(highlightData.opacity);
            highlightPopup.colorView.setBackgroundColor(highlightData.color);
            spinnerHighlight.setSelection(highlightData.smoothing, true);
            cbDash.setChecked(highlightData.dashed);

            highlightPopup.sizeSeekBar.setOnSeekBarChangeListener(highlightPopup);
            highlightPopup.opacitySeekBar.setOnSeekBarChangeListener(highlightPopup);
            spinnerHighlight.setOnItemSelectedListener(highlightPopup);
            highlightPopup.colorView.setOnTouchListener(highlightPopup);
            // The three mode layouts (freeform, rectangle, line) are made tappable through the
            // popup's own touch handler.
            highlightPopup.lineLayout.setOnTouchListener(highlightPopup);
            highlightPopup.freeformLayout.setOnTouchListener(highlightPopup);
            highlightPopup.rectLayout.setOnTouchListener(highlightPopup);
            cbDash.setOnCheckedChangeListener(highlightPopup);
            highlightPopup.sizeValue.setOnValueChangedListener(new HighlighterValueListener(highlightPopup, 0));
            highlightPopup.opacityValue.setOnValueChangedListener(new HighlighterValueListener(highlightPopup, 1));
            showPopupAt(button, highlightPopup, 350);
            return;
        }

        if (button == stamp) {
            if (!isSelected) {
                editor.setMode(5);
                return;
            }
            // The stamp popup is built by the editor's toolbar controller rather than here.
            editor.toolbarController.showStampPopup();
            return;
        }

        if (button == text) {
            if (!isSelected) {
                editor.setMode(1);
                return;
            }
            TextSettings textSettings = editor.textTool;
            TextSettingsPopup textPopup = new TextSettingsPopup(activity.activity, R.layout.popup_text_settings);
            textPopup.host = editor;
            textPopup.preview = (AnnotationPreview)textPopup.contentView.findViewById(R.id.preview);
            Spinner spinnerFont = (Spinner)textPopup.contentView.findViewById(R.id.spinnerFont);
            textPopup.leftAlignButton = (TintableImageButton)textPopup.contentView.findViewById(R.id.btnLeftAlign);
            textPopup.centerAlignButton = (TintableImageButton)textPopup.contentView.findViewById(R.id.btnCenterAlign);
            textPopup.rightAlignButton = (TintableImageButton)textPopup.contentView.findViewById(R.id.btnRightAlign);
            textPopup.boldButton = (TintableImageButton)textPopup.contentView.findViewById(R.id.btnBold);
            textPopup.italicButton = (TintableImageButton)textPopup.contentView.findViewById(R.id.btnItalic);
            textPopup.sizeSeekBar = (SeekBar)textPopup.contentView.findViewById(R.id.seekSize);
            textPopup.sizeValue = (NumericEditText)textPopup.contentView.findViewById(R.id.tvSizeValue);
            textPopup.opacitySeekBar = (SeekBar)textPopup.contentView.findViewById(R.id.seekOpacity);
            textPopup.opacityValue = (NumericEditText)textPopup.contentView.findViewById(R.id.opacityValue);
            textPopup.lineSpacingSeekBar = (SeekBar)textPopup.contentView.findViewById(R.id.seekLineSpacing);
            textPopup.lineSpacingValue = (FloatEditText)textPopup.contentView.findViewById(R.id.tvLineSpacing);
            textPopup.colorView = (ImageView)textPopup.contentView.findViewById(R.id.viewColor);
            textPopup.fillView = (ImageView)textPopup.contentView.findViewById(R.id.viewFill);
            textPopup.borderSeekBar = (SeekBar)textPopup.contentView.findViewById(R.id.seekBorder);
            textPopup.borderValue = (NumericEditText)textPopup.contentView.findViewById(R.id.tvBorderValue);
            textPopup.borderColorView = (ImageView)textPopup.contentView.findViewById(R.id.viewBorderColor);
            textPopup.borderCheck = (CheckBox)textPopup.contentView.findViewById(R.id.border);
            CheckBox cbAutoSize = (CheckBox)textPopup.contentView.findViewById(R.id.cbAutoSize);
            textPopup.autoSizeCheck = cbAutoSize;

            // In legacy text mode auto-size is always hidden, and bold and italic are hidden too
            // when the active annotation already exists on the page; 8 is View.GONE, so the hidden
            // controls take no space.
            if (Settings2.legacyTextMode) {
                if (textSettings.activeAnnotation != null && textSettings.activeAnnotation.existsOnPage) {
                    textPopup.boldButton.setVisibility(8);
                    textPopup.italicButton.setVisibility(8);
                }
                cbAutoSize.setVisibility(8);
            }

            TextSettings tData = textSettings;
            // The preview gets twice the stored text size, and the border width only when
            // hasBorder is set, otherwise 0.
            textPopup.preview.update(0, 0, tData.size * 2.0f, null, tData.color, tData.fillColor, tData.opacity, false, false,
                tData.hasBorder ? tData.borderWidth : 0, tData.borderColor, tData.fontFamily, tData.bold, tData.italic, 0, editor.getCurrentZoom());
            spinnerFont.setSelection(tData.fontFamily, true);

            // Alignment 0, 1 and 2 select left, center and right; any other value leaves all three
            // unselected.
            if (tData.alignment == 0) {
                textPopup.leftAlignButton.select();
            } else if (tData.alignment == 1) {
                textPopup.centerAlignButton.select();
            } else if (tData.alignment == 2) {
                textPopup.rightAlignButton.select();
            }
            if (tData.bold) {
                textPopup.boldButton.select();
            }
            if (tData.italic) {
                textPopup.italicButton.select();
            }

            textPopup.sizeSeekBar.setProgress(tData.size - 1);
            textPopup.sizeValue.setValue(tData.size);
            textPopup.opacitySeekBar.setProgress(tData.opacity - 1);
            textPopup.opacityValue.setValue(tData.opacity);
            textPopup.borderSeekBar.setProgress(tData.borderWidth - 1);
            textPopup.borderValue.setValue(tData.borderWidth);
            // Line spacing maps to progress in steps of 0.05 starting at 0.5: spacing 1.0 gives
            // (1.0 - 0.5) * 20 = 10, and 0.5 gives 0.
            textPopup.lineSpacingSeekBar.setProgress(Math.round((tData.lineSpacing - 0.5f) * 20.0f));
            textPopup.lineSpacingValue.setValue(tData.lineSpacing);

            textPopup.colorView.setBackgroundColor(tData.color);
            // A fill color of 0 means no fill, shown as the none icon on a bordered background
            // instead of a color swatch.
            if (tData.fillColor != 0) {
                textPopup.fillView.setBackgroundColor(tData.fillColor);
            } else {
                textPopup.fillView.setImageDrawable(editor.activity.activity.getDrawable(R.drawable.none));
                textPopup.fillView.setBackground(editor.activity.activity.getDrawable(R.drawable.border_popup));
            }
            textPopup.borderColorView.setBackgroundColor(tData.borderColor);
            cbAutoSize.setChecked(tData.autoSize);
            textPopup.borderCheck.setChecked(tData.hasBorder);

            spinnerFont.setOnItemSelectedListener(textPopup);
            textPopup.leftAlignButton.setOnClickListener(textPopup);
            textPopup.centerAlignButton.setOnClickListener(textPopup);
            textPopup.rightAlignButton.setOnClickListener(textPopup);
            textPopup.boldButton.setOnClickListener(textPopup);
            textPopup.italicButton.setOnClickListener(textPopup);
            textPopup.sizeSeekBar.setOnSeekBarChangeListener(textPopup);
            textPopup.opacitySeekBar.setOnSeekBarChangeListener(textPopup);
            textPopup.borderSeekBar.setOnSeekBarChangeListener(textPopup);
            textPopup.lineSpacingSeekBar.setOnSeekBarChangeListener(textPopup);
            textPopup.colorView.setOnTouchListener(textPopup);
            textPopup.fillView.setOnTouchListener(textPopup);
            textPopup.borderColorView.setOnTouchListener(textPopup);
            cbAutoSize.setOnCheckedChangeListener(textPopup);
            textPopup.borderCheck.setOnCheckedChangeListener(textPopup);
            // Listener codes 0 to 3 stand for size, opacity, border width and line spacing,
            // matching the fields they are attached to.
            textPopup.sizeValue.setOnValueChangedListener(new TextValueListener(textPopup, 0));
            textPopup.opacityValue.setOnValueChangedListener(new TextValueListener(textPopup, 1));
            textPopup.borderValue.setOnValueChangedListener(new TextValueListener(textPopup, 2));
            textPopup.lineSpacingValue.setOnValueChangedListener(new TextValueListener(textPopup, 3));
            showPopupAt(button, textPopup, 350);
            return;
        }

        if (button == eraser) {
            if (!isSelected) {
                editor.setMode(6);
                return;
            }
            // Eraser size is read from the editor's annotationRenderer field, typed
            // EraserSettings.
            EraserSettings eraserSettings = editor.annotationRenderer;
            EraserSettingsPopup eraserPopup = new EraserSettingsPopup(activity.activity, R.layout.popup_eraser_settings);
            eraserPopup.host = editor;
            eraserPopup.iconLayout = (LinearLayout)eraserPopup.contentView.findViewById(R.id.iconLayout);
            eraserPopup.modeLabel = (TextView)eraserPopup.contentView.findViewById(R.id.modeLabel);
            eraserPopup.dragLayout = (FrameLayout)eraserPopup.contentView.findViewById(R.id.dragLayout);
            eraserPopup.boxLayout = (FrameLayout)eraserPopup.contentView.findViewById(R.id.boxLayout);
            eraserPopup.tapLayout = (FrameLayout)eraserPopup.contentView.findViewById(R.id.tapLayout);
            eraserPopup.description = (TextView)eraserPopup.contentView.findViewById(R.id.description);
            eraserPopup.sizeLayout = (LinearLayout)eraserPopup.contentView.findViewById(R.id.sizeLayout);
            eraserPopup.sizeSeekBar = (SeekBar)eraserPopup.contentView.findViewById(R.id.seekSize);
            eraserPopup.sizeValue = (NumericEditText)eraserPopup.contentView.findViewById(R.id.tvSizeValue);
            eraserPopup.borderDrawable = editor.activity.activity.getDrawable(R.drawable.border_light);
            // Strips every colon from the mode label's text.
            eraserPopup.modeLabel.setText(eraserPopup.modeLabel.getText().toString().replace(":", ""));

            eraserPopup.sizeSeekBar.setProgress(eraserSettings.size - 1);
            eraserPopup.sizeValue.setValue(eraserSettings.size);
            // update() runs after the size controls are set and before any listener is attached.
            eraserPopup.update();

            eraserPopup.sizeSeekBar.setOnSeekBarChangeListener(eraserPopup);
            eraserPopup.dragLayout.setOnTouchListener(eraserPopup);
            eraserPopup.boxLayout.setOnTouchListener(eraserPopup);
            eraserPopup.tapLayout.setOnTouchListener(eraserPopup);
            NumericEditText eraserSizeVal = eraserPopup.sizeValue;
            eraserSizeVal.setOnValueChangedListener(new EraserValueListener(eraserPopup, 10));
            // The eraser popup is 324 dp wide, narrower than the 350 dp used for the other tool
            // popups.
            showPopupAt(button, eraserPopup, 324);
            return;
        }

        if (button == shapes) {
            if (!isSelected) {
                editor.setMode(3);
                // Tools 4 to 6 are crescendo, decrescendo and piano staff, which also live
                // in mode 3. Entering shapes from one of them restores the last simple shape
                // instead.
                if (editor.currentTool > 3) {
                    editor.setCurrentMode(editor.lastSimpleShape);
                }
                return;
            }
            // Unlike the pen, highlighter and text popups, this popup's controls are filled by its
            // update() call rather than here, so this branch only binds views and attaches
            // listeners.
            ShapeSettingsPopup shapePopup = new ShapeSettingsPopup(activity.activity, R.layout.popup_shape_settings);
            shapePopup.host = editor;
            shapePopup.preview = (AnnotationPreview)shapePopup.contentView.findViewById(R.id.preview);
            shapePopup.lineLayout = (FrameLayout)shapePopup.contentView.findViewById(R.id.lineLayout);
            shapePopup.rectLayout = (FrameLayout)shapePopup.contentView.findViewById(R.id.rectLayout);
            shapePopup.ellipseLayout = (FrameLayout)shapePopup.contentView.findViewById(R.id.ellipseLayout);
            shapePopup.arrowLayout = (FrameLayout)shapePopup.contentView.findViewById(R.id.arrowLayout);
            shapePopup.sizeSeekBar = (SeekBar)shapePopup.contentView.findViewById(R.id.seekSize);
            shapePopup.sizeValue = (NumericEditText)shapePopup.contentView.findViewById(R.id.tvSizeValue);
            shapePopup.opacitySeekBar = (SeekBar)shapePopup.contentView.findViewById(R.id.seekOpacity);
            shapePopup.opacityValue = (NumericEditText)shapePopup.contentView.findViewById(R.id.opacityValue);
            shapePopup.colorView = (ImageView)shapePopup.contentView.findViewById(R.id.viewColor);
            shapePopup.fillLayout = shapePopup.contentView.findViewById(R.id.fillLayout);
            shapePopup.fillView = (ImageView)shapePopup.contentView.findViewById(R.id.viewFill);
            CheckBox dashedCheck = (CheckBox)shapePopup.contentView.findViewById(R.id.cbDashed);
            shapePopup.dashedCheck = dashedCheck;
            CheckBox roundedCheck = (CheckBox)shapePopup.contentView.findViewById(R.id.cbRounded);
            shapePopup.roundedCheck = roundedCheck;
            shapePopup.borderDrawable = editor.activity.activity.getDrawable(R.drawable.border_light);
            shapePopup.update();

            shapePopup.sizeSeekBar.setOnSeekBarChangeListener(shapePopup);
            shapePopup.opacitySeekBar.setOnSeekBarChangeListener(shapePopup);
            shapePopup.colorView.setOnTouchListener(shapePopup);
            shapePopup.fillView.setOnTouchListener(shapePopup);
            shapePopup.lineLayout.setOnTouchListener(shapePopup);
            shapePopup.rectLayout.setOnTouchListener(shapePopup);
            shapePopup.ellipseLayout.setOnTouchListener(shapePopup);
            shapePopup.arrowLayout.setOnTouchListener(shapePopup);
            dashedCheck.setOnCheckedChangeListener(shapePopup);
            roundedCheck.setOnCheckedChangeListener(shapePopup);
            shapePopup.sizeValue.setOnValueChangedListener(new ShapeValueListener(shapePopup, 0));
            shapePopup.opacityValue.setOnValueChangedListener(new ShapeValueListener(shapePopup, 1));
            showPopupAt(button, shapePopup, 350);
            return;
        }

        // Toggles the layers panel: a missing or hidden editor.toolbar panel leads to showLayers,
        // and a shown one is hidden. The panel is 420 dp wide, centered on the button and 5 dp
        // below it: left 400 px, width 48, density 2 gives x = 400 + 24 - 420 = 4 and y = bottom +
        // 10.
        if (button == this.layers) {
            CommandBar cmdBar = editor.toolbar;
            if (cmdBar == null || !cmdBar.shown) {
                View btnView = button.view;
                int[] loc = new int[2];
                btnView.getLocationInWindow(loc);
                Rect r = new Rect(loc[0], loc[1], loc[0] + btnView.getWidth(), loc[1] + btnView.getHeight());
                editor.showLayers((int)((float)r.left + (float)btnView.getWidth() / 2.0f - AppSettings.density * 420.0f / 2.0f), (int)((float)r.bottom + AppSettings.density * 5.0f));
            } else if (cmdBar != null) {
                cmdBar.hidePanel();
            }
            return;
        }

        // Toggles the annotation command bar; hiding it also clears cmdBarShown and makes the
        // overlay view visible again.
        if (button == this.cmdBar) {
            CommandBar cmdBar = editor.annotationCommandBar;
            if (cmdBar == null || !cmdBar.shown) {
                editor.showCommandBar();
            } else if (cmdBar != null) {
                cmdBar.hidePanel();
                editor.cmdBarShown = false;
                View ov = editor.overlayView;
                if (ov != null) {
                    ov.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // Pan, snipping tool and select only switch modes; tapping them again opens no popup.
        if (button == this.pan) {
            editor.setMode(7);
            return;
        }
        if (button == this.snippingTool) {
            editor.setMode(8);
            return;
        }
        if (button == this.select) {
            editor.setMode(0);
            return;
        }
        // Crescendo and decrescendo choose sub-tools 4 and 5 and share one popup type, whose
        // boolean argument is true for decrescendo; the popup is 366 dp wide.
        if (button == this.crescendo) {
            if (!isSelected) {
                editor.setCurrentMode(4);
                return;
            }
            CrescendoSettingsPopup crescEditor = new CrescendoSettingsPopup(editor, false);
            showPopupAt(button, crescEditor, 366);
            return;
        }
        if (button == this.decrescendo) {
            if (!isSelected) {
                editor.setCurrentMode(5);
                return;
            }
            CrescendoSettingsPopup decrEditor = new CrescendoSettingsPopup(editor, true);
            showPopupAt(button, decrEditor, 366);
            return;
        }
        // Piano staff only selects sub-tool 6 and has no popup.
        if (button == this.pianoStaff) {
            editor.setCurrentMode(6);
            return;
        }
        // Grid and settings open their 400 dp popups on every tap, with no mode change.
        if (button == this.grid) {
            showPopupAt(button, new GridPopup(editor), 400);
            return;
        }
        if (button == this.audioPlayer) {
            docModel.audioManager.toggle();
            return;
        }
        if (button == this.metronome) {
            ReaderToolbar overlay = docModel.overlay;
            overlay.releaseActiveTool();
            overlay.activateTool(overlay.highlightTool, overlay.highlightToolButton);
            return;
        }
        if (button == this.settings) {
            showPopupAt(button, new SettingsPopup(editor), 400);
            return;
        }
        // Undo and redo delegate to the editor; their starting enabled state is set from the
        // selection history in inflateToolbar.
        if (button == this.undo) {
            editor.undo();
            return;
        }
        if (button == this.redo) {
            editor.redo();
            return;
        }
        if (button == this.favorites) {
            // The favorites popup is created on the first tap and kept on the editor's toolbar
            // controller; later taps only toggle it between shown and hidden.
            ReorderPopup favoritesPopup = editor.toolbarController.favoritesPopup;
            if (favoritesPopup == null) {
                editor.toolbarController.favoritesPopup = new ReorderPopup(editor, editor.editBarParent);
                editor.toolbarController.favoritesPopup.favoritesPanel.loadItems();
                AnnotationToolbar annotationToolbar = editor.pageLayout;
                // The top offset is set to the icon size only when the bar has been inflated;
                // otherwise the popup keeps its own value.
                if (annotationToolbar.inflated) {
                    editor.toolbarController.favoritesPopup.topOffset = annotationToolbar.getIconSize();
                }
                // Anchor to the overflow button when favorites is not on the bar
                ToolbarButton anchor = this.favorites;
                if (anchor.overflowed) {
                    ButtonGroup staffImage = views.buttons;
                    anchor = staffImage != null ? staffImage.overflowButton : null;
                }
                View anchorView = anchor.view;
                int[] loc = new int[2];
                anchorView.getLocationInWindow(loc);
                Rect r = new Rect(loc[0], loc[1], loc[0] + anchorView.getWidth(), loc[1] + anchorView.getHeight());
                // Centers the 240 dp popup on the anchor: anchor left 300 px, width 48, density 2
                // gives x = 24 + 300 - 240 = 84, with y at the anchor's bottom.
                int x = (int)((float)anchorView.getWidth() / 2.0f + (float)r.left - AppSettings.density * 240.0f / 2.0f);
                int y = r.bottom;
                editor.toolbarController.favoritesPopup.showAt(x, y);
                return;
            }
            if (!favoritesPopup.shown) {
                favoritesPopup.showPanel();
                return;
            }
            favoritesPopup.hidePanel();
            return;
        }
        if (button == this.close) {
            editor.saveAndExit(null);
            return;
        }
        if (button == this.collapse) {
            // The mini toolbar preference is persisted only when it flips from false to true, not
            // on every collapse.
            if (!Settings.showMiniToolbar) {
                Settings.showMiniToolbar = true;
                Settings.persist(activity.activity, "show_mini_toolbar", true);
            }
            View toolbarLayout = views.toolbarLayout;
            if (toolbarLayout != null) {
                // Slide the toolbar up out of view
                ViewPropertyAnimator animator = toolbarLayout.animate().setDuration(200L).withLayer()
                        .translationY(-toolbarLayout.getHeight());
                // SlideOutListener receives the animated view; the slide lasts 200 ms and
                // withLayer renders the view through a hardware layer while it moves.
                SlideOutListener listener = new SlideOutListener();
                listener.view = toolbarLayout;
                animator.setListener(listener).start();
            }
            // collapseToolbar is called right away, without waiting for the slide animation to
            // finish.
            editor.collapseToolbar();
            return;
        }
        if (button == this.embedAnnotations) {
            editor.showWriteAnnotationsDialog();
            return;
        }
        if (button == this.clearAll) {
            editor.showClearDialog();
        }
    }

    /**
     * Reflects a shape choice on the bar while the editor is in mode 3, and does nothing before
     * inflation or in other modes. Values 0 to 3 select the shapes button and swap its icon to the
     * chosen shape; 4 to 6 select crescendo, decrescendo or piano staff; other values change
     * nothing.
     */
    public final void updateModeIcon(int mode) {
        if (toolbarViews.inflatedView == null || host.currentMode != 3) return;

        if (mode == 0) {
            shapes.setSelected(true);
            shapes.setIcon(this.defaultModeIcon);
        } else if (mode == 1) {
            shapes.setSelected(true);
            shapes.setIcon(this.rectangleModeIcon);
        } else if (mode == 2) {
            shapes.setSelected(true);
            shapes.setIcon(this.ellipseModeIcon);
        } else if (mode == 3) {
            shapes.setSelected(true);
            shapes.setIcon(this.arrowModeIcon);
        } else if (mode == 4) {
            crescendo.setSelected(true);
        } else if (mode == 5) {
            decrescendo.setSelected(true);
        } else if (mode == 6) {
            pianoStaff.setSelected(true);
        }
    }

    /**
     * Builds the bar, doing nothing while inflated is already set. With a cached layout it only
     * re-adds it; otherwise it inflates the icon bar, parses the menu into buttons, binds the
     * fields, seeds icons and selection from the editor, then fits buttons into the available
     * width and moves the rest behind an overflow button.
     */
    public final void inflateToolbar() {
        if (this.inflated) {
            return;
        }
        this.inflated = true;
        ToolbarViews toolbarViews = this.toolbarViews;
        LinearLayout linearLayout = toolbarViews.toolbarLayout;
        ViewGroup editBarParent = this.host.editBarParent;
        // A layout kept from an earlier inflate is re-added as it is; buttons, fields and icons
        // are not rebuilt on this path.
        if (linearLayout != null) {
            editBarParent.addView(linearLayout);
            return;
        }
        ButtonGroup staffImage = toolbarViews.buttons;
        if (toolbarViews.inflatedView != null && linearLayout != null) {
            return;
        }
        // Inflates the icon bar, adds it to the edit bar parent (the close removes it, the path
        // above adds it again) and caches the three containers used below.
        toolbarViews.inflatedView = toolbarViews.inflater.inflate(R.layout.icon_bar, editBarParent, false);
        editBarParent.addView(toolbarViews.inflatedView);
        toolbarViews.toolbarLayout = (LinearLayout) toolbarViews.inflatedView.findViewById(R.id.toolbar_layout);
        toolbarViews.iconsLayout = (LinearLayout) toolbarViews.inflatedView.findViewById(R.id.icons);
        toolbarViews.requiredIconsLayout = (LinearLayout) toolbarViews.inflatedView.findViewById(R.id.required_icons);

        AnnotationToolbar toolbarController = toolbarViews.controller;
        AnnotationEditor annotationEditor = toolbarController.host;
        // The bar that text editing moves up above the keyboard.
        annotationEditor.toolbarView = annotationEditor.documentModel2.toolbarView = toolbarViews.toolbarLayout;
        // Parsed buttons are appended to the group's own item list, which the fit pass below walks
        // in menu order.
        ArrayList<ToolbarButton> items = (ArrayList<ToolbarButton>) staffImage.items;

        XmlResourceParser parser = null;
        try {
            // The menu is read through the context held weakly by the button group; parse and I/O
            // errors both surface as InflateException, and the parser is closed in every case.
            parser = ((Context) ((WeakReference) staffImage.contextRef).get()).getResources()
                    .getLayout(R.menu.annotations_toolbar);
            staffImage.parseMenu(parser, Xml.asAttributeSet(parser), items);
        } catch (XmlPullParserException e) {
            throw new InflateException("Error inflating menu XML", e);
        } catch (IOException e) {
            throw new InflateException("Error inflating menu XML", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }

        toolbarController.close = staffImage.findButton(R.id.close);
        toolbarController.collapse = staffImage.findButton(R.id.collapse);
        toolbarController.undo = staffImage.findButton(R.id.undo);
        toolbarController.redo = staffImage.findButton(R.id.redo);
        toolbarController.favorites = staffImage.findButton(R.id.favorites);
        toolbarController.pan = staffImage.findButton(R.id.pan);
        toolbarController.pen = staffImage.findButton(R.id.pen);
        toolbarController.highlighter = staffImage.findButton(R.id.highlighter);
        toolbarController.text = staffImage.findButton(R.id.text);
        toolbarController.stamp = staffImage.findButton(R.id.stamp);
        toolbarController.eraser = staffImage.findButton(R.id.eraser);
        toolbarController.shapes = staffImage.findButton(R.id.shapes);
        toolbarController.layers = staffImage.findButton(R.id.layers);
        toolbarController.cmdBar = staffImage.findButton(R.id.cmdBar);
        toolbarController.select = staffImage.findButton(R.id.select);
        // select is the only button marked collapsible here.
        toolbarController.select.collapsible = true;
        toolbarController.crescendo = staffImage.findButton(R.id.crescendo);
        toolbarController.decrescendo = staffImage.findButton(R.id.decrescendo);
        toolbarController.pianoStaff = staffImage.findButton(R.id.pianoStaff);
        toolbarController.snippingTool = staffImage.findButton(R.id.snippingTool);
        toolbarController.grid = staffImage.findButton(R.id.grid);
        toolbarController.audioPlayer = staffImage.findButton(R.id.audio_player);
        toolbarController.metronome = staffImage.findButton(R.id.metronome);
        toolbarController.embedAnnotations = staffImage.findButton(R.id.embed_annotations);
        toolbarController.clearAll = staffImage.findButton(R.id.clear_all);
        toolbarController.settings = staffImage.findButton(R.id.settings);

        toolbarController.pan.configure();
        toolbarController.select.configure();
        toolbarController.pianoStaff.configure();
        toolbarController.snippingTool.configure();
        toolbarController.grid.configure();
        toolbarController.audioPlayer.configure();
        toolbarController.clearAll.configure();
        toolbarController.settings.configure();

        // Undo and redo start enabled only when the selection history has a step back or forward.
        toolbarController.undo.setEnabled(annotationEditor.selectionState.hasBack());
        toolbarController.redo.setEnabled(annotationEditor.selectionState.hasForward());

        SheetsApplication activity = annotationEditor.activity;
        // Each drawable wraps a bitmap held by the editor's toolbar controller and takes the
        // activity's resources, so it uses that display density.
        toolbarController.arrowModeIcon = new BitmapDrawable(activity.activity.getResources(), annotationEditor.toolbarController.arrowIcon);
        toolbarController.rectangleModeIcon = new BitmapDrawable(activity.activity.getResources(), annotationEditor.toolbarController.rectangleIcon);
        toolbarController.ellipseModeIcon = new BitmapDrawable(activity.activity.getResources(), annotationEditor.toolbarController.ellipseIcon);
        BitmapDrawable defaultIcon = toolbarController.defaultModeIcon = new BitmapDrawable(activity.activity.getResources(), annotationEditor.toolbarController.lineIcon);

        int mode = annotationEditor.lastSimpleShape;
        ToolbarButton shapesButton = toolbarController.shapes;
        // The shapes icon shows the last simple shape: 3 arrow, 1 rectangle, 2 ellipse, and any
        // other value, 0 included, the default icon.
        if (mode == 3) {
            shapesButton.setIcon(toolbarController.arrowModeIcon);
        } else if (mode == 1) {
            shapesButton.setIcon(toolbarController.rectangleModeIcon);
        } else if (mode == 2) {
            shapesButton.setIcon(toolbarController.ellipseModeIcon);
        } else {
            shapesButton.setIcon(defaultIcon);
        }

        // Marks the button of the editor's current mode, using the same numbers as the setMode
        // calls in onToolbarItemClicked; in mode 3, activeLayer picks shapes (3 or less) or
        // crescendo, decrescendo or piano staff (4 to 6).
        int order = annotationEditor.currentMode;
        if (order == 0) {
            toolbarController.select.setSelected(true);
        } else if (order == 1) {
            toolbarController.text.setSelected(true);
        } else if (order == 2) {
            toolbarController.pen.setSelected(true);
        } else if (order == 3) {
            int layer = annotationEditor.activeLayer;
            if (layer <= 3) {
                toolbarController.shapes.setSelected(true);
            } else if (layer == 4) {
                toolbarController.crescendo.setSelected(true);
            } else if (layer == 5) {
                toolbarController.decrescendo.setSelected(true);
            } else if (layer == 6) {
                toolbarController.pianoStaff.setSelected(true);
            }
        } else if (order == 4) {
            toolbarController.highlighter.setSelected(true);
        } else if (order == 5) {
            toolbarController.stamp.setSelected(true);
        } else if (order == 6) {
            toolbarController.eraser.setSelected(true);
        } else if (order == 7) {
            toolbarController.pan.setSelected(true);
        } else if (order == 8) {
            toolbarController.snippingTool.setSelected(true);
        }

        ViewGroup icons = toolbarViews.iconsLayout;
        // The icons container and the overflow button are cleared before any button is placed.
        icons.removeAllViews();
        staffImage.overflowButton = null;
        ArrayList<ToolbarButton> visibleItems = new ArrayList<>();
        ArrayList<ToolbarButton> overflown = new ArrayList<>();
        // Remember each item's position in the menu
        for (int i = 0; i < items.size(); i++) {
            items.get(i).order = i;
        }
        // totalWidth tracks the pixels already taken on the bar and is compared against
        // availableWidth at every step.
        int availableWidth = toolbarViews.getAvailableWidth();
        int totalWidth;
        // With more than 25 menu items the overflow button is created up front and its width
        // reserved before any item is placed.
        if (items.size() > 25) {
            ToolbarButton moreButton = new ToolbarButton(toolbarViews, 999, "", R.drawable.toolbar_more, true, false, false);
            moreButton.prepare();
            moreButton.subButtons = overflown;
            staffImage.overflowButton = moreButton;
            View targetView = moreButton.view;
            // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth reports the view's
            // natural width.
            targetView.measure(0, 0);
            totalWidth = targetView.getMeasuredWidth();
        } else {
            totalWidth = 0;
        }
        int maxVisible = items.size();
        int visibleCount = 0;
        for (int i = 0; i < maxVisible; i++) {
            ToolbarButton item = items.get(i);
            // Hidden and pinned items are skipped here and land in neither list.
            if (item.visible && !item.pinned) {
                View childView = item.view;
                // Once 25 items are placed or the width is used up, later items go straight to
                // overflow without being measured.
                if (visibleCount >= 25 || totalWidth >= availableWidth) {
                    overflown.add(item);
                } else {
                    childView.measure(0, 0);
                    int width = childView.getMeasuredWidth() + totalWidth;
                    // An item is kept only if it fits strictly: with 500 px available and 60 px
                    // items, eight fit (480 px), and the ninth would reach 540, so it and every
                    // later item, each measuring past the limit, go to overflow.
                    if (width < availableWidth) {
                        item.prepare();
                        visibleItems.add(item);
                        visibleCount++;
                        totalWidth = width;
                    } else {
                        overflown.add(item);
                    }
                }
            }
        }

        // Adding the overflow button late can push the total past the limit: in the example above,
        // 480 + 60 = 540 > 500.
        if (overflown.size() > 0 && staffImage.overflowButton == null) {
            ToolbarButton overflowButton = new ToolbarButton(toolbarViews, 999, "", R.drawable.toolbar_more, true, false, false);
            overflowButton.prepare();
            overflowButton.subButtons = overflown;
            staffImage.overflowButton = overflowButton;
            View childView = overflowButton.view;
            childView.measure(0, 0);
            totalWidth += childView.getMeasuredWidth();
        }

        // Move trailing visible items to the overflow until the rest fits
        if (totalWidth > availableWidth && visibleItems.size() > 0) {
            for (int i = visibleItems.size() - 1; i >= 0; i--) {
                ToolbarButton lastVisible = visibleItems.get(i);
                int lastWidth = lastVisible.view.getMeasuredWidth();
                // Inserting at index 0 keeps the overflow list in menu order, since items leave
                // from the end of the visible list. In the example, the eighth item moves over,
                // the total drops to 480, and seven items stay on the bar.
                overflown.add(0, lastVisible);
                visibleItems.remove(i);
                totalWidth -= lastWidth;
                if (totalWidth <= availableWidth) break;
            }
        }

        // Simple overflow fallback
        while (totalWidth > availableWidth && visibleItems.size() > 0) {
            // Each step moves the last visible item to the front of the overflow list and
            // subtracts its measured width, until the total fits or no visible item is left.
            ToolbarButton item = (ToolbarButton) ListUtils.getFromEnd(visibleItems, 1);
            int overflownWidth = item.view.getMeasuredWidth();
            overflown.add(0, item);
            visibleItems.remove(visibleItems.size() - 1);
            totalWidth -= overflownWidth;
        }

        for (ToolbarButton visibleItem : visibleItems) {
            visibleItem.overflowed = false;
            visibleItem.prepare();
            // addView needs an index no larger than the child count, so the menu position is
            // clamped: items with orders 0, 2 and 5 end up at 0, 1 and 2, still in menu order.
            icons.addView(visibleItem.view, Math.min(visibleItem.order, icons.getChildCount()));
        }

        for (ToolbarButton overflownItem : overflown) {
            // showPopupAt and the favorites branch read this flag to anchor popups to the overflow
            // button instead.
            overflownItem.overflowed = true;
        }

        if (staffImage.overflowButton != null) {
            ToolbarButton overflowButton = staffImage.overflowButton;
            // The overflow button goes into the required icons container, not among the regular
            // icons.
            toolbarViews.requiredIconsLayout.addView(overflowButton.view);
            staffImage.overflowButton.update();
        }

        // layoutPosted ensures the follow-up runnable is posted at most once; it runs on the icons
        // container's next layout with the overflow list built here.
        if (!toolbarViews.layoutPosted) {
            toolbarViews.layoutPosted = true;
            DisplayUtils.runOnNextLayout(icons, new OverflowLayoutRunnable(toolbarViews, icons, staffImage, overflown, 7));
        }
    }

    /**
     * Shows a popup w dp wide, centered horizontally on the anchor and placed at its bottom edge.
     * The anchor is the tapped button, or the overflow button when the tapped one is overflowed.
     * Example: left 400 px, width 48, density 2, w 350 gives x = 400 + 24 - 350 = 74.
     */
    public final void showPopupAt(ToolbarButton button, PopupBase popup, int w) {
        AnnotationEditor annotationEditor = host;
        ToolbarButton anchor = button.overflowed ? ((toolbarViews.buttons != null) ? toolbarViews.buttons.overflowButton : null) : button;
        View targetView = anchor.view;
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = location[0] + targetView.getWidth();
        rect.bottom = location[1] + targetView.getHeight();
        int adjustedX = (int)(((float)rect.left) + ((float)targetView.getWidth() / 2.0f) - ((float)AppSettings.density * w / 2.0f));
        int y = rect.bottom;
        // With auto exit enabled, a pending refresh is cancelled, isDragging is set, and a dismiss
        // callback bound to this toolbar is attached before the popup shows.
        if (Settings.autoExitWithoutInput) {
            annotationEditor.cancelPendingRefresh();
            annotationEditor.isDragging = true;
            popup.dismissListener = new DismissCallback(this, 0);
        }
        popup.show(anchor.view, adjustedX, y);
    }

    /** Height of the annotation icon bar as laid out (0 before it is inflated). */
    public final int getToolbarHeight() {
        // Unlike getIconSize there is no fallback: a missing layout, or one not measured yet,
        // gives 0.
        return toolbarViews != null && toolbarViews.toolbarLayout != null ? toolbarViews.toolbarLayout.getHeight() : 0;
    }

    /** The tool button shown active with the undo state. */
    public ToolbarButton activeButton;

    /** The toolbar's background thread, started when editing begins. */
    public final Worker worker = new Worker();

    /** One background thread for the toolbar's work; start() starts it the first time only. */
    public static final class Worker {
        public android.os.HandlerThread thread;
        public android.os.Handler handler;

        /**
         * Only a call that finds thread null creates the thread and handler; later calls keep
         * both. handler stays null until the first start().
         */
        public void start() {
            if (thread == null) {
                thread = new android.os.HandlerThread("toolbar");
                thread.start();
                handler = new android.os.Handler(thread.getLooper());
            }
        }
    }
}
