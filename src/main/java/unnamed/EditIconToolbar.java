/*
 * Drives a toolbar of five icon buttons that act on the annotations currently selected in an
 * AnnotationEditor. The constructor finds the buttons inside the given layout and sends every
 * click to onClick, which opens a properties popup filled from the selection, opens a nudge popup,
 * or passes copy, cut and delete to the editor. Two flags, iconsVisible and nudging, are shared
 * across methods: they decide which buttons show and whether updateEditIcon may show the toolbar
 * again. measureWidth predicts the toolbar width from the same visibility rules that
 * updateEditIcon applies. The properties popup compares every selected annotation with the first
 * one and marks each property that differs as mixed, shown by red labels or tints.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.FloatEditText;
import com.quabevel.mobilesheetspro.ui.common.NumericEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.quabevel.mobilesheetspro.ui.views.ReselectSpinner;

import java.util.ArrayList;

public final class EditIconToolbar implements View.OnClickListener {
  public final LinearLayout toolbar;
  public final AnnotationEditor editor;

  public final TintableImageButton editIcon;
  public final TintableImageButton nudgeIcon;
  public final TintableImageButton copyIcon;
  public final TintableImageButton cutIcon;
  public final TintableImageButton deleteIcon;

  /**
   * Returns the button's declared layout width plus its left and right margins, or 0 when the
   * button is GONE so hidden buttons take no room; for example a width of 48 with margins of 4 and
   * 4 gives 56. The cast requires LinearLayout.LayoutParams, and lp.width is the width from the
   * layout parameters, not a measured width.
   */
  public static float getButtonWidth(TintableImageButton button) {
    if (button.getVisibility() == View.GONE) return 0f;
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
    return lp.width + lp.leftMargin + lp.rightMargin;
  }

  /**
   * Each id must exist inside the given layout, otherwise findViewById returns null and the
   * setOnClickListener call below throws. One listener serves all five buttons, and onClick tells
   * them apart by identity.
   */
  public EditIconToolbar(AnnotationEditor editor, LinearLayout toolbar) {
    this.editor = editor;
    this.toolbar = toolbar;

    editIcon = toolbar.findViewById(R.id.editIcon);
    nudgeIcon = toolbar.findViewById(R.id.nudgeIcon);
    copyIcon = toolbar.findViewById(R.id.copyIcon);
    cutIcon = toolbar.findViewById(R.id.cutIcon);
    deleteIcon = toolbar.findViewById(R.id.deleteIcon);

    editIcon.setOnClickListener(this);
    nudgeIcon.setOnClickListener(this);
    copyIcon.setOnClickListener(this);
    cutIcon.setOnClickListener(this);
    deleteIcon.setOnClickListener(this);
  }

  /**
   * Starts true; setIconsVisible changes it, and when it is false measureWidth and updateEditIcon
   * treat the edit icon as hidden.
   */
  public boolean iconsVisible = true;
  /**
   * Set to true when the nudge popup opens, which stops updateEditIcon from showing the toolbar
   * again; this class never sets it back to false.
   */
  public boolean nudging;

  /**
   * Adds up the widths of the buttons expected to show, plus only the right padding of the
   * toolbar, without changing any visibility. With every button 56 wide and a padding of 8 the
   * result is 5 × 56 + 8 = 288; with a type 4 annotation selected the edit icon drops out and the
   * result is 232.
   */
  public final float measureWidth() {
    // When icons are hidden, hideEdit starts true and the loop below is skipped.
    boolean hideEdit = !iconsVisible;
    if (iconsVisible) {
      // some annotation types can't be edited through the properties popup
      for (Annotation2 ann : (java.util.List<Annotation2>) editor.selectedAnnotations) {
        // A single matching annotation hides the edit icon for the whole selection, while an empty
        // selection leaves it counted.
        if ((ann.type == 6 && ann.drawMode == 6)
            || ann.type == 4
            || ann.type == 7) {
          hideEdit = true;
          break;
        }
      }
    }

    float width = getButtonWidth(nudgeIcon);
    // getButtonWidth also returns 0 if the edit icon is already GONE, so either condition keeps it
    // out of the sum.
    if (!hideEdit) width += getButtonWidth(editIcon);
    width += getButtonWidth(copyIcon);
    width += getButtonWidth(cutIcon);
    width += getButtonWidth(deleteIcon);
    width += toolbar.getPaddingRight();
    return width;
  }

  /**
   * Only the container is hidden; nudging, iconsVisible and the visibility of each button stay as
   * they were.
   */
  public final void hide() {
    toolbar.setVisibility(View.GONE);
  }

  /**
   * INVISIBLE and GONE both count as not visible here.
   */
  public final boolean isVisible() {
    return toolbar.getVisibility() == View.VISIBLE;
  }

  /**
   * Shows the toolbar again unless a nudge is in progress, then applies the same per-type rule as
   * measureWidth to the edit icon, so the two methods must stay in step.
   */
  public final void updateEditIcon() {
    if (!nudging) {
      toolbar.setVisibility(View.VISIBLE);
    }

    boolean hideEdit = !iconsVisible;
    if (iconsVisible) {
      // some annotation types can't be edited through the properties popup
      for (Annotation2 ann : (java.util.List<Annotation2>) editor.selectedAnnotations) {
        if ((ann.type == 6 && ann.drawMode == 6)
            || ann.type == 4
            || ann.type == 7) {
          hideEdit = true;
          break;
        }
      }
    }

    // Because hideEdit is already true whenever iconsVisible is false, this condition reduces to
    // hideEdit.
    editIcon.setVisibility(!iconsVisible || hideEdit ? View.GONE : View.VISIBLE);
  }

  /**
   * Switches the nudge, edit and delete buttons together, while copy and cut stay as they are. The
   * edit icon is shown here whatever is selected; the per-type rule only takes effect on the next
   * call to updateEditIcon.
   */
  public final void setIconsVisible(boolean visible) {
    nudgeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    editIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    deleteIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    iconsVisible = visible;
  }

  @Override
  public final void onClick(View v) {
    if (v == editIcon) {
      AnnotationEditor editor = this.editor;
      ArrayList<Annotation2> selected = editor.selectedAnnotations;
      // True only when every selected annotation is type 0; an empty selection also counts as all
      // text and gets the text layout.
      boolean allText = true;
      for (Annotation2 ann : selected) {
        if (ann.type != 0) {
          allText = false;
          break;
        }
      }

      SheetsApplication sheetsApp = editor.activity;
      ArrayList<Annotation2> anns = editor.selectedAnnotations;

      // The layout choice decides which controls exist, so the lookups in each branch below depend
      // on it.
      ItemPropertiesPopup propsPopup = new ItemPropertiesPopup(sheetsApp.activity, allText ? R.layout.popup_text_stub : R.layout.edit_popup);
      // Every mixed flag is cleared first, because the scans below only ever set them to true.
      propsPopup.sizeMixed = false;
      propsPopup.offsetMixed = false;
      propsPopup.extraMixed = false;
      propsPopup.secondExtraMixed = false;
      propsPopup.modeMixed = false;
      propsPopup.marginMixed = false;
      propsPopup.optionMixed = false;
      propsPopup.alignmentMixed = false;
      propsPopup.strokeWidthMixed = false;
      propsPopup.strokeColorMixed = false;
      propsPopup.boldMixed = false;
      propsPopup.italicMixed = false;
      propsPopup.propertyMixed = false;
      propsPopup.secondPropertyMixed = false;
      propsPopup.spacingMixed = false;
      propsPopup.editor = editor;

      // These controls are looked up for both layouts, so both layouts must contain these ids.
      propsPopup.sizeLabel = (TextView) propsPopup.contentView.findViewById(R.id.sizeLabel);
      propsPopup.extraLabel = (TextView) propsPopup.contentView.findViewById(R.id.colorLabel);
      propsPopup.secondExtraLabel = (TextView) propsPopup.contentView.findViewById(R.id.fillLabel);
      propsPopup.marginLabel = (TextView) propsPopup.contentView.findViewById(R.id.heightLabel);
      propsPopup.offsetLabel = (TextView) propsPopup.contentView.findViewById(R.id.labelOpacity);
      propsPopup.firstRow = propsPopup.contentView.findViewById(R.id.fillLayout);
      propsPopup.secondRow = propsPopup.contentView.findViewById(R.id.opacityLayout);
      propsPopup.sizeSeekBar = (SeekBar) propsPopup.contentView.findViewById(R.id.seekSize);
      propsPopup.sizeEdit = (NumericEditText) propsPopup.contentView.findViewById(R.id.tvSizeValue);
      propsPopup.offsetSeekBar = (SeekBar) propsPopup.contentView.findViewById(R.id.seekOpacity);
      propsPopup.offsetEdit = (NumericEditText) propsPopup.contentView.findViewById(R.id.opacityValue);
      propsPopup.colorView = (ImageView) propsPopup.contentView.findViewById(R.id.viewColor);
      propsPopup.backgroundColorView = (ImageView) propsPopup.contentView.findViewById(R.id.viewFill);

      // For non-text selections this starts true and survives only if every annotation is type 2
      // or locked.
      boolean allowLargeSize = !allText;
      View popupView = propsPopup.contentView;
      if (!allText) {
        propsPopup.modeCheckBox = (CheckBox) popupView.findViewById(R.id.cbDashed);

        // The value holders keep the first annotation's values for comparison, and the capability
        // flags start true so the loop can only clear them.
        int size = 0;
        int height = 0;
        int fillColor = 0;
        int strokeColor = 0;
        int opacity = 0;
        boolean dashed = false;
        boolean first = true;
        boolean defaultBorderPresent = true;
        boolean resizable = true;
        boolean fillOnly = true;
        boolean transformed = true;

        // check the capabilities of all the annotations
        for (Annotation2 ann : anns) {
          int annType = ann.type;
          int annSubtype = ann.drawMode;
          // Stays true only if every annotation is type 6 with drawMode 4 or 5, and those
          // annotations are later cast to LineShape.
          if (annType != 6 || (annSubtype != 4 && annSubtype != 5)) {
            defaultBorderPresent = false;
          }
          if (annType != 2 && !ann.locked) {
            allowLargeSize = false;
          }
          // resizable controls the fill colour row and transformed controls the opacity row
          // further down.
          if (!ann.isResizable()) {
            resizable = false;
          }
          if (!ann.supportsOffset()) {
            transformed = false;
          }
          // Stays true only if every annotation is type 1, type 2, or type 6 with drawMode 0 or 1;
          // it controls the checkbox.
          if (annType != 1 && annType != 2
              && (annType != 6 || (annSubtype != 0 && annSubtype != 1))) {
            fillOnly = false;
          }

          // The capability flags have already been updated for the first annotation when its
          // values are read, so its fill colour, filled state and line height are taken only if it
          // has those capabilities itself.
          if (first) {
            size = ann.getScaledSize(editor.getPageScaleFactor(ann));
            if (annType == 0) {
              // Type 0 sizes are shown at half, so a scaled size of 40 displays as 20. For type 3
              // with sourceType 2, a size of 80 at displayScale 2 becomes 80 / 2 - 16 = 24.
              size = (int) (size / 2.0f);
            } else if (annType == 3 && ((FreeTextAnnotation) ann).content.sourceType == 2) {
              size = (int) (size / AppSettings.displayScale - 16.0f);
            }
            opacity = ann.opacity;
            strokeColor = ann.getStrokeColor();
            if (resizable) {
              fillColor = ann.getFillColor();
            }
            if (fillOnly) {
              dashed = ann.isFilled();
            }
            if (defaultBorderPresent) {
              LineShape shape = (LineShape) ann;
              float sc = shape.scale;
              // The line height is the margin times the scale, or the raw margin when the scale is
              // 0; a margin of 12 at scale 1.5 rounds to 18.
              float lineHeight = shape.margin;
              if (sc != 0.0f) {
                lineHeight *= sc;
              }
              height = Math.round(lineHeight);
            }
            first = false;
          } else {
            // Each check runs only until its flag is set, which skips further calls once a
            // property is known to be mixed.
            if (!propsPopup.sizeMixed
                && size != ann.getScaledSize(editor.getPageScaleFactor(ann))) {
              propsPopup.sizeMixed = true;
            }
            if (!propsPopup.offsetMixed && opacity != ann.opacity) {
              propsPopup.offsetMixed = true;
            }
            if (!propsPopup.extraMixed && strokeColor != ann.getStrokeColor()) {
              propsPopup.extraMixed = true;
            }
            if (resizable && !propsPopup.secondExtraMixed
                && fillColor != ann.getFillColor()) {
              propsPopup.secondExtraMixed = true;
            }
            if (fillOnly && !propsPopup.modeMixed
                && dashed != ann.isFilled()) {
              propsPopup.modeMixed = true;
            }
            if (defaultBorderPresent && !propsPopup.marginMixed) {
              LineShape shape = (LineShape) ann;
              float sc = shape.scale;
              float lineHeight = shape.margin;
              if (sc != 0.0f) {
                lineHeight *= sc;
              }
              if (height != Math.round(lineHeight)) {
                propsPopup.marginMixed = true;
              }
            }
          }
        }

        int maxSize;
        // The seek bar maximum is 199 because progress stores size minus 1, so progress 199 means
        // 200. In the other case the layout's own limits stay, and 100 is used only to clamp the
        // value.
        if (allowLargeSize) {
          propsPopup.sizeSeekBar.setMax(199);
          maxSize = 200;
          propsPopup.sizeEdit.setMaximum(200);
        } else {
          maxSize = 100;
        }

        // A value above the limit is clamped and also marked mixed so its label turns red; with
        // large sizes allowed, 250 becomes 200.
        if (size > maxSize) {
          propsPopup.sizeMixed = true;
          size = maxSize;
        }

        // Progress 0 stands for size 1, which is why every seek bar in this method is set to value
        // minus 1.
        propsPopup.sizeSeekBar.setProgress(size - 1);
        propsPopup.sizeEdit.setValue(size);

        // A transparent stroke shows the none drawable inside a border instead of an empty colour
        // swatch.
        if (strokeColor == Color.TRANSPARENT) {
          propsPopup.colorView.setImageDrawable(sheetsApp.activity.getDrawable(R.drawable.none));
          propsPopup.colorView.setBackground(sheetsApp.activity.getDrawable(R.drawable.border_popup));
        } else {
          propsPopup.colorView.setBackgroundColor(strokeColor);
        }

        if (propsPopup.sizeMixed) {
          propsPopup.sizeLabel.setTextColor(Color.RED);
        }
        if (propsPopup.extraMixed) {
          propsPopup.extraLabel.setTextColor(Color.RED);
        }

        // The height row appears only when every annotation has this line type. Values are set
        // before the listeners are attached, so these first setProgress and setValue calls reach
        // no listener.
        if (defaultBorderPresent) {
          propsPopup.contentView.findViewById(R.id.heightLayout).setVisibility(View.VISIBLE);
          propsPopup.marginSeekBar = (SeekBar) propsPopup.contentView.findViewById(R.id.seekHeight);
          propsPopup.marginEdit = (NumericEditText) propsPopup.contentView.findViewById(R.id.tvHeightValue);

          propsPopup.marginSeekBar.setProgress(height - 1);
          propsPopup.marginEdit.setValue(height);

          propsPopup.marginSeekBar.setOnSeekBarChangeListener(propsPopup);
          // Each Indent gets its own integer (0 to 5 in this method) along with the popup.
          propsPopup.marginEdit.setOnValueChangedListener(new Indent(propsPopup, 0));
        }

        if (resizable) {
          propsPopup.firstRow.setVisibility(View.VISIBLE);
          // A fill colour of 0, which is fully transparent, is shown as the none drawable.
          if (fillColor != 0) {
            propsPopup.backgroundColorView.setBackgroundColor(fillColor);
          } else {
            propsPopup.backgroundColorView.setImageDrawable(sheetsApp.activity.getDrawable(R.drawable.none));
            propsPopup.backgroundColorView.setBackground(sheetsApp.activity.getDrawable(R.drawable.border_popup));
          }
          if (propsPopup.secondExtraMixed) {
            propsPopup.secondExtraLabel.setTextColor(Color.RED);
          }

          propsPopup.backgroundColorView.setOnTouchListener(propsPopup);
        }

        // The offset row, as the fields are named, shows opacity and appears only when every
        // annotation supports an offset.
        if (transformed) {
          propsPopup.secondRow.setVisibility(View.VISIBLE);
          propsPopup.offsetSeekBar.setProgress(opacity - 1);
          propsPopup.offsetEdit.setValue(opacity);
          if (propsPopup.offsetMixed) {
            propsPopup.offsetLabel.setTextColor(Color.RED);
          }
          propsPopup.offsetSeekBar.setOnSeekBarChangeListener(propsPopup);
          propsPopup.offsetEdit.setOnValueChangedListener(new Indent(propsPopup, 1));
        }

        if (fillOnly) {
          propsPopup.modeCheckBox = (CheckBox) propsPopup.contentView.findViewById(R.id.cbDashed);
          propsPopup.modeCheckBox.setVisibility(View.VISIBLE);
          if (propsPopup.modeMixed) {
            propsPopup.modeCheckBox.setTextColor(Color.RED);
          }
          // The checkbox starts from the first annotation's isFilled value.
          propsPopup.modeCheckBox.setChecked(dashed);
          propsPopup.modeCheckBox.setOnCheckedChangeListener(propsPopup);
        }

        // The size seek bar and the stroke colour swatch get listeners in every non-text case.
        propsPopup.sizeSeekBar.setOnSeekBarChangeListener(propsPopup);
        propsPopup.colorView.setOnTouchListener(propsPopup);
      } else {
        // handle text-specific settings
        propsPopup.optionLabel = (TextView) popupView.findViewById(R.id.fontLabel);
        propsPopup.optionSpinner = (ReselectSpinner) propsPopup.contentView.findViewById(R.id.spinnerFont);

        propsPopup.alignLeftButton = (TintableImageButton) propsPopup.contentView.findViewById(R.id.btnLeftAlign);
        propsPopup.alignCenterButton = (TintableImageButton) propsPopup.contentView.findViewById(R.id.btnCenterAlign);
        propsPopup.alignRightButton = (TintableImageButton) propsPopup.contentView.findViewById(R.id.btnRightAlign);

        propsPopup.boldButton = (TintableImageButton) propsPopup.contentView.findViewById(R.id.btnBold);
        propsPopup.italicButton = (TintableImageButton) propsPopup.contentView.findViewById(R.id.btnItalic);
        propsPopup.strokeWidthSeekBar = (SeekBar) propsPopup.contentView.findViewById(R.id.seekBorder);

        propsPopup.strokeWidthEdit = (NumericEditText) propsPopup.contentView.findViewById(R.id.tvBorderValue);
        propsPopup.strokeColorView = (ImageView) propsPopup.contentView.findViewById(R.id.viewBorderColor);
        propsPopup.propertyCheckBox = (CheckBox) propsPopup.contentView.findViewById(R.id.border);
        propsPopup.secondPropertyCheckBox = (CheckBox) propsPopup.contentView.findViewById(R.id.cbAutoSize);

        propsPopup.strokeLabel = (TextView) propsPopup.contentView.findViewById(R.id.borderLabel);
        propsPopup.spacingLabel = (TextView) propsPopup.contentView.findViewById(R.id.labelLineSpacing);
        propsPopup.spacingSeekBar = (SeekBar) propsPopup.contentView.findViewById(R.id.seekLineSpacing);
        propsPopup.spacingEdit = (FloatEditText) propsPopup.contentView.findViewById(R.id.tvLineSpacing);

        float lineSpacing = 1.0f;
        boolean locked = false;
        boolean italic = false;
        int strokeColor = 0;
        boolean bold = false;
        int textSize = 0;
        int opacity = 0;
        int textColor = 0;
        int backgroundColor = 0;
        boolean hasStroke = false;
        int alignment = 0;
        int font = 0;
        int strokeWidth = 0;
        boolean first = true;
        boolean autoSize = false;
        for (Annotation2 ann : anns) {
          // This cast depends on every annotation being type 0, which allText guarantees on this
          // path.
          TextLabel text = (TextLabel) ann;

          // Becomes true if any annotation is locked, which hides the bold, italic and auto size
          // controls below.
          if (!locked && ann.locked) {
            locked = true;
          }

          if (first) {
            // Text sizes are shown at half the scaled size. The comparison below halves the same
            // way.
            textSize = (int) (text.getScaledTextSize(editor.getPageScaleFactor(text)) / 2.0f);
            opacity = text.opacity;
            textColor = text.textColor;
            backgroundColor = text.fillColor;
            font = text.fontWeight;
            alignment = text.alignment;
            strokeWidth = text.getStrokeWidthPx();
            strokeColor = text.strokeColor;
            bold = text.typeface.isBold();
            italic = text.typeface.isItalic();
            hasStroke = text.hasStroke;
            autoSize = text.autoSize;
            lineSpacing = text.getLineSpacing();
            first = false;
          } else {
            if (!propsPopup.sizeMixed
                && textSize != (int) (text.getScaledTextSize(editor.getPageScaleFactor(text)) / 2.0f)) {
              propsPopup.sizeMixed = true;
            }
            if (!propsPopup.offsetMixed && opacity != text.opacity) {
              propsPopup.offsetMixed = true;
            }
            if (!propsPopup.extraMixed && textColor != text.textColor) {
              propsPopup.extraMixed = true;
            }
            if (!propsPopup.secondExtraMixed && backgroundColor != text.fillColor) {
              propsPopup.secondExtraMixed = true;
            }
            if (!propsPopup.optionMixed && font != text.fontWeight) {
              propsPopup.optionMixed = true;
            }
            if (!propsPopup.alignmentMixed && alignment != text.alignment) {
              propsPopup.alignmentMixed = true;
            }
            if (!propsPopup.strokeWidthMixed && strokeWidth != text.getStrokeWidthPx()) {
              propsPopup.strokeWidthMixed = true;
            }
            if (!propsPopup.strokeColorMixed && strokeColor != text.strokeColor) {
              propsPopup.strokeColorMixed = true;
            }
            if (!propsPopup.boldMixed && bold != text.typeface.isBold()) {
              propsPopup.boldMixed = true;
            }
            if (!propsPopup.italicMixed && italic != text.typeface.isItalic()) {
              propsPopup.italicMixed = true;
            }
            if (!propsPopup.propertyMixed && hasStroke != text.hasStroke) {
              propsPopup.propertyMixed = true;
            }
            if (!propsPopup.secondPropertyMixed && autoSize != text.autoSize) {
              propsPopup.secondPropertyMixed = true;
            }
            // Float.compare checks for an exact match, so spacings that differ by any amount count
            // as mixed.
            if (!propsPopup.spacingMixed && Float.compare(lineSpacing, text.getLineSpacing()) != 0) {
              propsPopup.spacingMixed = true;
            }
          }
        }

        if (propsPopup.sizeMixed) {
          propsPopup.sizeLabel.setTextColor(Color.RED);
        }
        if (propsPopup.extraMixed) {
          propsPopup.extraLabel.setTextColor(Color.RED);
        }
        if (propsPopup.secondExtraMixed) {
          propsPopup.secondExtraLabel.setTextColor(Color.RED);
        }
        if (propsPopup.offsetMixed) {
          propsPopup.offsetLabel.setTextColor(Color.RED);
        }
        if (propsPopup.optionMixed) {
          propsPopup.optionLabel.setTextColor(Color.RED);
        }
        if (propsPopup.spacingMixed) {
          propsPopup.spacingLabel.setTextColor(Color.RED);
        }

        propsPopup.optionSpinner.setTrackReselect(propsPopup.optionMixed);
        // When alignments differ, the button for the first annotation's alignment is tinted red
        // instead of selected, and any value other than 0 or 1 maps to right.
        if (propsPopup.alignmentMixed) {
          if (alignment == 0) {
            propsPopup.alignLeftButton.setTintColor(Color.RED);
          } else if (alignment == 1) {
            propsPopup.alignCenterButton.setTintColor(Color.RED);
          } else {
            propsPopup.alignRightButton.setTintColor(Color.RED);
          }
        }

        if (locked) {
          propsPopup.boldButton.setVisibility(View.GONE);
          propsPopup.italicButton.setVisibility(View.GONE);
          propsPopup.secondPropertyCheckBox.setVisibility(View.GONE);
        } else {
          if (propsPopup.boldMixed) {
            propsPopup.boldButton.setTintColor(Color.RED);
          }
          if (propsPopup.italicMixed) {
            propsPopup.italicButton.setTintColor(Color.RED);
          }
          if (propsPopup.secondPropertyMixed) {
            propsPopup.secondPropertyCheckBox.setTextColor(Color.RED);
          }
        }

        if (propsPopup.strokeWidthMixed || propsPopup.strokeColorMixed) {
          propsPopup.strokeLabel.setTextColor(Color.RED);
        }
        if (propsPopup.propertyMixed) {
          propsPopup.propertyCheckBox.setTextColor(Color.RED);
        }

        propsPopup.sizeSeekBar.setProgress(textSize - 1);
        // Spacing is stored in steps of 0.05 starting at 0.5, so 1.0 gives progress 10 and 1.5
        // gives 20.
        propsPopup.spacingSeekBar.setProgress(Math.round(20.0f * (lineSpacing - 0.5f)));
        propsPopup.sizeEdit.setValue(textSize);

        propsPopup.spacingEdit.setValue(lineSpacing);

        // set the color controls to the color representations
        propsPopup.colorView.setBackgroundColor(textColor);
        if (backgroundColor != Color.TRANSPARENT) {
          propsPopup.backgroundColorView.setBackgroundColor(backgroundColor);
        } else {
          propsPopup.backgroundColorView.setImageDrawable(sheetsApp.activity.getDrawable(R.drawable.none));
          propsPopup.backgroundColorView.setBackground(sheetsApp.activity.getDrawable(R.drawable.border_popup));
        }

        propsPopup.offsetSeekBar.setProgress(opacity - 1);
        propsPopup.offsetEdit.setValue(opacity);

        // The font value is used directly as the spinner position.
        propsPopup.optionSpinner.setSelection(font, true);

        // A selection is shown only for values that agree across all the annotations.
        if (!propsPopup.alignmentMixed) {
          if (alignment == 0) {
            propsPopup.alignLeftButton.select();
          } else if (alignment == 1) {
            propsPopup.alignCenterButton.select();
          } else {
            propsPopup.alignRightButton.select();
          }
        }

        if (!locked) {
          if (bold && !propsPopup.boldMixed) {
            propsPopup.boldButton.select();
          }
          if (italic && !propsPopup.italicMixed) {
            propsPopup.italicButton.select();
          }
        }

        propsPopup.propertyCheckBox.setChecked(hasStroke);
        // The stroke width uses the same offset: a width of 3 is progress 2.
        propsPopup.strokeWidthSeekBar.setProgress(strokeWidth - 1);
        propsPopup.strokeWidthEdit.setValue(strokeWidth);
        propsPopup.strokeColorView.setBackgroundColor(strokeColor);

        propsPopup.alignLeftButton.setOnClickListener(propsPopup);
        propsPopup.alignCenterButton.setOnClickListener(propsPopup);
        propsPopup.alignRightButton.setOnClickListener(propsPopup);

        // Locked selections get no listeners on bold, italic or auto size, matching the hidden
        // controls above.
        if (!locked) {
          propsPopup.secondPropertyCheckBox.setChecked(autoSize);
          propsPopup.boldButton.setOnClickListener(propsPopup);
          propsPopup.italicButton.setOnClickListener(propsPopup);
          propsPopup.secondPropertyCheckBox.setOnCheckedChangeListener(propsPopup);
        }

        propsPopup.optionSpinner.setOnItemSelectedListener(propsPopup);
        propsPopup.sizeSeekBar.setOnSeekBarChangeListener(propsPopup);
        propsPopup.offsetSeekBar.setOnSeekBarChangeListener(propsPopup);
        propsPopup.strokeWidthSeekBar.setOnSeekBarChangeListener(propsPopup);
        propsPopup.spacingSeekBar.setOnSeekBarChangeListener(propsPopup);

        propsPopup.colorView.setOnTouchListener(propsPopup);
        propsPopup.backgroundColorView.setOnTouchListener(propsPopup);
        propsPopup.strokeColorView.setOnTouchListener(propsPopup);

        propsPopup.propertyCheckBox.setOnCheckedChangeListener(propsPopup);
        propsPopup.offsetEdit.setOnValueChangedListener(new Indent(propsPopup, 2));
        propsPopup.strokeWidthEdit.setOnValueChangedListener(new Indent(propsPopup, 3));
        propsPopup.spacingEdit.setOnValueChangedListener(new Indent(propsPopup, 4));
      }

      // The size field listener is attached on both paths with index 5, after either branch has
      // set its value.
      propsPopup.sizeEdit.setOnValueChangedListener(new Indent(propsPopup, 5));
      // The editor works out the popup position from the content view. Dismiss code 0 marks this
      // popup, and the pending refresh is cancelled after the popup is shown.
      Point point0 = editor.getPopupPosition(propsPopup.contentView);
      propsPopup.dismissListener = new PopupDismissListener(this, 0);
      propsPopup.show(editor.editBarParent, point0.x, point0.y);
      editor.cancelPendingRefresh();
    } else if (v == nudgeIcon) {
      AnnotationEditor editor = this.editor;
      NudgePopup nudgePopup = new NudgePopup(editor.activity.activity, R.layout.nudge_popup);
      // All four pressed flags start false, and the editor receives the nudge moves as controller.
      nudgePopup.leftPressed = false;
      nudgePopup.rightPressed = false;
      nudgePopup.downPressed = false;
      nudgePopup.upPressed = false;
      nudgePopup.controller = editor;

      // touch listeners for the arrows
      ImageButton leftButton = nudgePopup.leftArrow = (ImageButton) nudgePopup.popupView.findViewById(R.id.btnLeftArrow);
      ImageButton rightButton = nudgePopup.rightArrow = (ImageButton) nudgePopup.popupView.findViewById(R.id.btnRightArrow);
      ImageButton upButton = nudgePopup.upArrow = (ImageButton) nudgePopup.popupView.findViewById(R.id.btnUpArrow);
      ImageButton downButton = nudgePopup.downArrow = (ImageButton) nudgePopup.popupView.findViewById(R.id.btnDownArrow);

      // pin button
      ImageButton pinButton = nudgePopup.pinButton = (ImageButton) nudgePopup.popupView.findViewById(R.id.btnPinNudge);

      // speed button
      ImageButton speedIcon = (ImageButton) nudgePopup.popupView.findViewById(R.id.btnNudgeSpeed);
      nudgePopup.speedButton = speedIcon;

      // The arrows receive raw touch events, while the pin and speed buttons receive clicks.
      leftButton.setOnTouchListener(nudgePopup);
      rightButton.setOnTouchListener(nudgePopup);
      upButton.setOnTouchListener(nudgePopup);
      downButton.setOnTouchListener(nudgePopup);

      pinButton.setOnClickListener(nudgePopup);
      speedIcon.setOnClickListener(nudgePopup);

      // The speed icon is replaced only for a positive nudge speed; otherwise the drawable from
      // the layout stays.
      if (Settings.nudgeSpeed > 0) {
        speedIcon.setImageDrawable(editor.activity.activity.getDrawable(Settings2.getNudgeSpeedIcon()));
      }

      // The toolbar is hidden and nudging is set before the popup is shown, so updateEditIcon
      // cannot bring the toolbar back while the popup is open. Dismiss code 1 marks the nudge
      // popup.
      toolbar.setVisibility(View.GONE);
      this.nudging = true;
      nudgePopup.dismissListener = new PopupDismissListener(this, 1);
      Point nudgePoint = this.editor.getPopupPosition(nudgePopup.popupView);
      nudgePopup.show(this.editor.editBarParent, nudgePoint.x, nudgePoint.y);
      this.editor.cancelPendingRefresh();
    } else if (v == copyIcon) {
      this.editor.copySnip();
    } else if (v == cutIcon) {
      AnnotationEditor editor = this.editor;
      ArrayList<Annotation2> annotationBuffer = editor.annotationBuffer;
      PageLayoutManager documentModel2 = editor.documentModel2;
      ArrayList<Annotation2> selectedAnnotations = editor.selectedAnnotations;

      // With the edit bar showing, cut works on the snip area and returns early, leaving the
      // selection and the annotation buffer untouched.
      if (editor.editBarVisible) {
        // The edit toolbar is showing, so the cut copies the snip first.
        editor.copySnip();

        // A rectangle annotation covering the snip area is then added to the page.
        PageData pageData = documentModel2.getPageDataAt(editor.baseScale);
        float[] matrixValues = editor.matrixValues;

        // matrixValues 0 to 3 are used as left, top, right and bottom: each is shifted by the page
        // bounds and divided by the page scale. For example (100 + 20) / 2 gives 60.
        float pageLeftScaled = (matrixValues[0] + pageData.bounds.left) / pageData.scaleX;
        float pageTopScaled = (matrixValues[1] + pageData.bounds.top) / pageData.scaleY;

        float pageRightScaled = (matrixValues[2] + pageData.bounds.left) / pageData.scaleX;
        float pageBottomScaled = (matrixValues[3] + pageData.bounds.top) / pageData.scaleY;

        float[] coords = new float[]{pageLeftScaled, pageTopScaled, pageRightScaled, pageBottomScaled};

        float left = pageData.origin.x;
        float top = pageData.origin.y;

        Anchor anchor = pageData.song.getAnchor(pageData.pageIndex);
        // For scaled files the page origin is divided by displayScale, and the same test picks the
        // annotation class below.
        if (anchor.file.isScaled()) {
          left /= AppSettings.displayScale;
          top /= AppSettings.displayScale;
        }

        // The page index is the key here; a page with no entry would make the field reads below
        // fail.
        PageAnnotations columnBuffer = (PageAnnotations) editor.columnsByKey.get(pageData.pageIndex);

        RectAnnot annotation;
        // Both constructors get the same arguments, except that RectAnnot takes one extra boolean.
        if (anchor.file.isScaled()) {
          annotation = new ScaledAnnotation(
                  -1,
                  -1,
                  columnBuffer.selectedLayer,
                  coords,
                  -1,
                  -1,
                  1.0f / pageData.scaleX,
                  false,
                  100,
                  pageData.scaleX,
                  pageData.scaleY,
                  anchor,
                  left,
                  top,
                  3);
        } else {
          annotation = new RectAnnot(
                  -1,
                  -1,
                  columnBuffer.selectedLayer,
                  coords,
                  -1,
                  -1,
                  1.0f / pageData.scaleX,
                  false,
                  false,
                  100,
                  pageData.scaleX,
                  pageData.scaleY,
                  anchor,
                  left,
                  top,
                  3);
        }
        // The counter is post-incremented, so each created annotation takes the current value and
        // the next one gets a higher id.
        annotation.id = editor.annotationCounter++;
        annotation.page = pageData.pageIndex;
        // Handles are computed from the center before insertion so the new rectangle can be
        // manipulated right away.
        Annotation2.updateHandles(annotation, annotation.center);
        // The annotation goes into the selected layer's group, is recorded as a creation, and the
        // menu state is refreshed before the page is marked modified.
        editor.insertAnnotation(annotation, false, true, -1,
                AnnotationEditor.getOrCreateGroup(columnBuffer, columnBuffer.selectedLayer), columnBuffer.selectedLayer);
        editor.recordCreation(annotation);
        editor.updateMenuState();
        columnBuffer.modified = true;
        return;
      }

      Context context = editor.getActivityContext();
      // The buffer is cleared even when nothing is selected, so cutting with an empty selection
      // still empties it.
      annotationBuffer.clear();
      if (selectedAnnotations.size() != 0) {
        for (Annotation2 annotation : selectedAnnotations) {
          // The buffer keeps the copy() result of each annotation, not the selected objects
          // themselves.
          annotationBuffer.add(annotation.copy());
        }
        // One annotation gets the singular message and more get a message with the count. A
        // failing snackbar is ignored so the deletion below still runs.
        if (selectedAnnotations.size() == 1) {
          View rootView = documentModel2.container.getRootView();
          String message = context.getString(R.string.annotation_copied);
          try {
            SnackbarFactory.makeSnackbar(context, rootView, message, 0).show(0, 0);
          } catch (Exception ignored) {
          }
        } else {
          View rootView = documentModel2.container.getRootView();
          String message = context.getString(R.string.annotations_copied, selectedAnnotations.size());
          try {
            SnackbarFactory.makeSnackbar(context, rootView, message, 0).show(0, 0);
          } catch (Exception ignored) {
          }
        }
        // Deletion comes only after the copies are buffered, and only when something was selected.
        editor.deleteSelectedAnnotations();
      }
    } else if (v == deleteIcon) {
      // Delete passes straight to the editor with no copy into the buffer.
      this.editor.deleteSelectedAnnotations();
    }
  }
}
