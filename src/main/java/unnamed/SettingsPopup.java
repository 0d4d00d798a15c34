/*
 * Builds the annotation editor's settings popup and keeps the global editor settings in step with
 * it. The constructor finds every view in the inflated layout, labels the two tabs, fills the
 * spinners, loads each checkbox and number field from the static Settings and AppSettings fields,
 * and hides rows that depend on a switched-off option. Only then does it register this object as
 * the listener for checkboxes, help buttons and edit fields. After that, onCheckedChanged writes
 * each toggle to its static field, persists it and updates the host editor. onClick shows help
 * text, and onFocusChange resets the edit fields to their stored values.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.annotations.CustomDialogImageSpinner;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.regex.Matcher;

public final class SettingsPopup extends PopupBase implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Most settings come as a checkbox, many with a help button that onClick maps to a help
     * string, and some with a layout that is shown or hidden to follow a related setting.
     */
    public final CheckBox autoExitCheck;
    public final CheckBox stylusModeCheck;
    public final TintableImageButton stylusModeHelp;
    public final CheckBox enableTouchCheck;
    public final TintableImageButton enableTouchHelp;
    public final View enableTouchLayout;
    public final ClearableEditText timeoutEdit;
    public final CheckBox autoSaveCheck;
    public final TintableImageButton autoSaveHelp;
    public final View pageOneLayout;
    public final View pageTwoLayout;
    public final View highlightsBehindLayout;
    public final ClearableEditText saveTimeEdit;
    public final View saveTimeLayout;
    public final View timeoutLayout;
    public final CheckBox hideRadialCheck;
    public final CheckBox editPdfAnnCheck;
    public final CheckBox highlightsBehindCheck;
    public final CheckBox combineFreeformCheck;
    public final CheckBox singlePageCheck;
    public final TintableImageButton autoExitHelp;
    public final TintableImageButton editPdfAnnHelp;
    public final TintableImageButton highlightsBehindHelp;
    public final TintableImageButton combineFreeformHelp;
    public final TintableImageButton singlePageHelp;
    public final TintableImageButton hideRadialHelp;
    public final CheckBox einkModeCheck;
    public final TintableImageButton einkModeHelp;
    public final CheckBox scaleToolsCheck;
    public final TintableImageButton scaleToolsHelp;
    public final CheckBox autoEmbedCheck;
    public final TintableImageButton autoEmbedHelp;
    public final CheckBox showPageArrowsCheck;
    public final CheckBox selectAfterCreateCheck;
    public final CheckBox resetZoomCheck;
    public final CheckBox eraserDetectionCheck;
    public final CheckBox palmRejectionCheck;
    public final CheckBox movePageBelowToolbarCheck;
    public final CheckBox warnPdfCheck;
    public final View scalingModeLayout;
    public final TintableImageButton primaryStylusHelp;

    /**
     * Wraps the primary stylus button spinner; its position is the tool index read from and stored
     * in Settings.primaryButtonTool.
     */
    public final SpinnerHelper primaryButtonSpinner;

    /**
     * Not final because setupFingerTapSpinner assigns these two, picking the field by its
     * isTwoFinger argument.
     */
    public SpinnerHelper twoFingerTapSpinner;
    public SpinnerHelper threeFingerTapSpinner;

    /**
     * Editor that owns this popup; it supplies the activity context, the edit bar parent the help
     * popups attach to, and the views that setting changes must update.
     */
    public final AnnotationEditor host;

    /**
     * The super call inflates R.layout.popup_settings into contentView, so every findViewById
     * below depends on ids in that layout; a missing id leaves a null field that fails when it is
     * first used.
     */
    public SettingsPopup(AnnotationEditor host) {
        super(host.activity.activity, R.layout.popup_settings);
        this.host = host;

        stylusModeCheck = this.contentView.findViewById(R.id.cbStylusMode);
        stylusModeHelp = this.contentView.findViewById(R.id.helpStylusMode);

        enableTouchCheck = this.contentView.findViewById(R.id.cbEnableTouchInput);
        enableTouchHelp = this.contentView.findViewById(R.id.helpEnableTouch);
        enableTouchLayout = this.contentView.findViewById(R.id.enableTouchLayout);

        autoExitCheck = this.contentView.findViewById(R.id.cbAutoExit);
        autoExitHelp = this.contentView.findViewById(R.id.helpAutoExit);

        timeoutEdit = this.contentView.findViewById(R.id.timeoutEdit);
        timeoutLayout = this.contentView.findViewById(R.id.timeoutEditLayout);

        autoSaveCheck = this.contentView.findViewById(R.id.cbAutoSaveChanges);
        autoSaveHelp = this.contentView.findViewById(R.id.helpAutoSaveChanges);

        saveTimeEdit = this.contentView.findViewById(R.id.saveTimeEdit);
        saveTimeLayout = this.contentView.findViewById(R.id.saveEditLayout);

        editPdfAnnCheck = this.contentView.findViewById(R.id.cbEditPdfAnn);
        editPdfAnnHelp = this.contentView.findViewById(R.id.helpEditPdfAnn);

        highlightsBehindCheck = this.contentView.findViewById(R.id.cbHighlightsBehind);
        highlightsBehindHelp = this.contentView.findViewById(R.id.helpHighlightsBehind);
        highlightsBehindLayout = this.contentView.findViewById(R.id.highlightsBehindLayout);

        combineFreeformCheck = this.contentView.findViewById(R.id.cbCombineFreeform);
        combineFreeformHelp = this.contentView.findViewById(R.id.helpCombineFreeform);

        singlePageCheck = this.contentView.findViewById(R.id.cbUseSinglePage);
        singlePageHelp = this.contentView.findViewById(R.id.helpUseSinglePage);
        scalingModeLayout = this.contentView.findViewById(R.id.scalingModeLayout);

        hideRadialCheck = this.contentView.findViewById(R.id.cbHideRadial);
        hideRadialHelp = this.contentView.findViewById(R.id.helpHideRadial);

        einkModeCheck = this.contentView.findViewById(R.id.cbEinkMode);
        einkModeHelp = this.contentView.findViewById(R.id.helpEinkMode);

        scaleToolsCheck = this.contentView.findViewById(R.id.cbScaleTools);
        scaleToolsHelp = this.contentView.findViewById(R.id.helpScaleTools);

        autoEmbedCheck = this.contentView.findViewById(R.id.cbAutoEmbed);
        autoEmbedHelp = this.contentView.findViewById(R.id.helpAutoEmbed);

        showPageArrowsCheck = this.contentView.findViewById(R.id.cbShowPageArrows);
        selectAfterCreateCheck = this.contentView.findViewById(R.id.cbSelectAfterCreate);
        resetZoomCheck = this.contentView.findViewById(R.id.cbResetZoomAfterExiting);
        eraserDetectionCheck = this.contentView.findViewById(R.id.cbEnableEraserDetection);
        palmRejectionCheck = this.contentView.findViewById(R.id.cbEnablePalmRejection);
        movePageBelowToolbarCheck = this.contentView.findViewById(R.id.cbMovePageBelowToolbar);
        warnPdfCheck = this.contentView.findViewById(R.id.cbWarnPdf);

        primaryStylusHelp = this.contentView.findViewById(R.id.helpPrimaryStylusButton);

        pageOneLayout = this.contentView.findViewById(R.id.pageOneLayout);
        pageTwoLayout = this.contentView.findViewById(R.id.pageTwoLayout);
        final TabLayout tabLayout = this.contentView.findViewById(R.id.tabsLayout);
        final TabLayout.Tab pageOne = tabLayout.getTabAt(0);
        final SheetsApplication activityHost = this.host.activity;
        Context ctx = activityHost.activity;
        // The page-number label is formatted with 1 and then has every colon removed, so the tab
        // shows only the number text without the trailing punctuation the shared label carries.
        pageOne.setText(ctx.getString(R.string.page_num_label, 1).replace(":", ""));
        final TabLayout.Tab pageTwo = tabLayout.getTabAt(1);
        ctx = activityHost.activity;
        pageTwo.setText(ctx.getString(R.string.page_num_label, 2).replace(":", ""));
        // When the tab strip's first child is a LinearLayout holding the tab views, a 2 by 1 pixel
        // dark gray GradientDrawable is set as its middle divider, drawing a thin line between the
        // two tabs with no padding.
        final View labelLayout = tabLayout.getChildAt(0);
        if (labelLayout instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) labelLayout;
            layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(this.contextRef.get().getResources().getColor(R.color.darkGray));
            drawable.setSize(2, 1);
            layout.setDividerPadding(0);
            layout.setDividerDrawable(drawable);
        }

        // Moving the page below the toolbar only applies to the small layout.
        if (AppSettings.largeLayout) {
            this.movePageBelowToolbarCheck.setVisibility(View.GONE);
        }

        // The tab listener gets this popup and the number 1, so it can act on the page layouts
        // found above.
        final TabChangeListener tabChangeListener = new TabChangeListener(this, 1);
        tabLayout.addOnTabSelectedListener(tabChangeListener);

        final Spinner scaleModeView = this.contentView.findViewById(R.id.spinnerModes);
        final SheetsApplication act = this.host.activity;
        Context context = act.activity;
        String[] modes = context.getResources().getStringArray(R.array.scale_modes);
        // The list gets one extra slot at position 0 for the display-settings choice, so the
        // stored scale modes move up by one. Three modes in R.array.scale_modes give four entries
        // here.
        String[] newModes = new String[modes.length + 1];
        newModes[0] = act.activity.getString(R.string.use_display_settings);

        System.arraycopy(modes, 0, newModes, 1, modes.length);
        ArrayAdapter<String> scaleAdapter = new ArrayAdapter<String>(act.activity, R.layout.ms_spinner_item_black, newModes);
        scaleAdapter.setDropDownViewResource(R.layout.ms_spinner_dropdown_item);
        scaleModeView.setAdapter(scaleAdapter);
        SpinnerHelper scaleMode = new SpinnerHelper(0, scaleModeView);
        scaleMode.listener = new SpinnerSelectListener(this, 0);
        // Position is the stored mode plus one, because of the extra first entry: a stored mode of
        // 0 selects position 1, and position 0 is what a stored value of -1 lands on.
        scaleMode.selectPosition(Settings.singlePageScaleMode + 1);

        final Context ctx2 = act.activity;
        // These positions are the tool indices that Settings.primaryButtonTool stores. They must
        // stay in the same order as the drawables from buildPieDrawables and the names in
        // setupFingerTapSpinner.
        String[] primaryItems = new String[16];
        primaryItems[0] = ctx2.getString(R.string.none);
        primaryItems[1] = ctx2.getString(R.string.select);
        primaryItems[2] = ctx2.getString(R.string.text);
        primaryItems[3] = ctx2.getString(R.string.pen);
        primaryItems[4] = ctx2.getString(R.string.highlight);
        primaryItems[5] = ctx2.getString(R.string.stamp);
        primaryItems[6] = ctx2.getString(R.string.eraser);
        primaryItems[7] = ctx2.getString(R.string.pan);
        primaryItems[8] = ctx2.getString(R.string.line);
        primaryItems[9] = ctx2.getString(R.string.rect);
        primaryItems[10] = ctx2.getString(R.string.ellipse);
        primaryItems[11] = ctx2.getString(R.string.arrow);
        primaryItems[12] = ctx2.getString(R.string.crescendo);
        primaryItems[13] = ctx2.getString(R.string.decrescendo);
        primaryItems[14] = ctx2.getString(R.string.piano_staff);
        primaryItems[15] = ctx2.getString(R.string.undo);

        // Two sets of icons are built from the same resources. The second set is mutated, so the
        // icons shown in the dialog list do not share drawable state with the ones in the inline
        // spinner.
        Drawable[] drawables = buildPieDrawables(ctx2, 16, false, false);
        Drawable[] dialogDrawables = buildPieDrawables(ctx2, 16, false, true);
        // Each call pairs primaryItems[i] with drawables[i], so both arrays must keep the same
        // length and order; index 0 pairs "none" with a null icon.
        ArrayList imageItems = ImageSpinnerAdapter.buildIconItems(primaryItems, drawables);

        ArrayList dialogItems = ImageSpinnerAdapter.buildIconItems(primaryItems, dialogDrawables);

        final CustomDialogImageSpinner primaryButtonView = this.contentView.findViewById(R.id.spinnerPrimaryButton);

        // The keys "Text" and "Icon" are bound in order to R.id.spinner_text and R.id.spinner_icon
        // in the item and dropdown layouts. The dialog adapter below uses the same keys with the
        // mutated icon set.
        ImageSpinnerAdapter adapter = new ImageSpinnerAdapter(ctx2, imageItems,
                R.layout.spinner_image_item_white, new String[] {"Text", "Icon"},
                new int[] {R.id.spinner_text, R.id.spinner_icon}, R.layout.spinner_image_dropdown_item_white);
        primaryButtonView.setAdapter(adapter);

        ImageSpinnerDialogAdapter dialogAdapter = new ImageSpinnerDialogAdapter(ctx2, dialogItems,
                new String[] {"Text", "Icon"}, new int[] {R.id.spinner_text, R.id.spinner_icon});
        primaryButtonView.setDialogAdapter(dialogAdapter);

        this.primaryButtonSpinner = new SpinnerHelper(0, primaryButtonView);
        // The stored tool index is selected before the listener is attached; the two finger-tap
        // spinners follow the same order in setupFingerTapSpinner.
        this.primaryButtonSpinner.selectPosition(Settings.primaryButtonTool);
        this.primaryButtonSpinner.listener = new SpinnerSelectListener(this, 1);

        // Called twice, once for the two-finger spinner and once for the three-finger spinner;
        // each call fills one field and one spinner.
        this.setupFingerTapSpinner(true);
        this.setupFingerTapSpinner(false);

        this.primaryStylusHelp.setOnClickListener(this);

        // Every checkbox is set before any change listener is attached below.
        // CompoundButton.setChecked would otherwise call onCheckedChanged, which would persist
        // each value again and run side effects such as view swaps during construction.
        stylusModeCheck.setChecked(Settings.stylusMode);
        enableTouchCheck.setChecked(Settings.enableTouchSmoothing);
        autoExitCheck.setChecked(Settings.autoExitWithoutInput);
        autoSaveCheck.setChecked(Settings.autoSaveChanges);
        editPdfAnnCheck.setChecked(Settings.editPdfAnnotations);
        highlightsBehindCheck.setChecked(AppSettings.drawHighlightBehind);
        combineFreeformCheck.setChecked(Settings.combineFreeform);
        singlePageCheck.setChecked(Settings.forceSinglePage);
        hideRadialCheck.setChecked(Settings.hideRadialMenu);
        einkModeCheck.setChecked(Settings.einkMode);
        scaleToolsCheck.setChecked(Settings.scaleToolsLandscape);
        autoEmbedCheck.setChecked(Settings.autoEmbed);
        showPageArrowsCheck.setChecked(Settings.showPageArrows);
        selectAfterCreateCheck.setChecked(Settings.selectAfterCreation);
        resetZoomCheck.setChecked(Settings.resetZoomAfterExit);
        eraserDetectionCheck.setChecked(Settings.enableStylusEraserDetection);
        palmRejectionCheck.setChecked(Settings.enablePalmRejection);
        movePageBelowToolbarCheck.setChecked(Settings.movePageBelowToolbar);
        warnPdfCheck.setChecked(Settings.warnPdfModified);

        // Both fields show the stored numbers as plain decimal text, for example an interval of 5
        // shows as "5". onFocusChange compares the field text against this same String.valueOf
        // form.
        timeoutEdit.setText(String.valueOf(Settings.autoExitTimeout));
        saveTimeEdit.setText(String.valueOf(Settings.autoSaveInterval));

        // These start-up visibility rules match what onCheckedChanged sets for the same
        // checkboxes, so the popup opens in the state a user toggle would leave it in.
        if (!Settings.stylusMode) {
            enableTouchLayout.setVisibility(View.GONE);
        }
        if (!Settings.autoExitWithoutInput) {
            timeoutLayout.setVisibility(View.GONE);
        }
        if (!Settings.autoSaveChanges) {
            saveTimeLayout.setVisibility(View.GONE);
        }
        // Highlights-behind is hidden while auto-embed is on, matching the auto-embed branch of
        // onCheckedChanged, which also clears that option.
        if (Settings.autoEmbed) {
            highlightsBehindLayout.setVisibility(View.GONE);
        }
        if (!Settings.forceSinglePage) {
            scalingModeLayout.setVisibility(View.GONE);
        }
        // Resetting the zoom after exit only matters while zoom is locked; otherwise the view is
        // always restored.
        if (!AppSettings.lockZoom) {
            resetZoomCheck.setVisibility(View.GONE);
        }

        // All nineteen checkboxes share this popup as listener, and onCheckedChanged tells them
        // apart by reference. A checkbox not matched there is toggled without anything being
        // stored.
        stylusModeCheck.setOnCheckedChangeListener(this);
        enableTouchCheck.setOnCheckedChangeListener(this);
        autoExitCheck.setOnCheckedChangeListener(this);
        editPdfAnnCheck.setOnCheckedChangeListener(this);
        highlightsBehindCheck.setOnCheckedChangeListener(this);
        combineFreeformCheck.setOnCheckedChangeListener(this);
        singlePageCheck.setOnCheckedChangeListener(this);
        hideRadialCheck.setOnCheckedChangeListener(this);
        einkModeCheck.setOnCheckedChangeListener(this);
        scaleToolsCheck.setOnCheckedChangeListener(this);
        autoSaveCheck.setOnCheckedChangeListener(this);
        autoEmbedCheck.setOnCheckedChangeListener(this);
        showPageArrowsCheck.setOnCheckedChangeListener(this);
        selectAfterCreateCheck.setOnCheckedChangeListener(this);
        resetZoomCheck.setOnCheckedChangeListener(this);
        eraserDetectionCheck.setOnCheckedChangeListener(this);
        palmRejectionCheck.setOnCheckedChangeListener(this);
        movePageBelowToolbarCheck.setOnCheckedChangeListener(this);
        warnPdfCheck.setOnCheckedChangeListener(this);

        // Only twelve checkboxes have a help button wired here, and the primary stylus help button
        // was wired earlier. Each one must also appear in onClick to show any text.
        stylusModeHelp.setOnClickListener(this);
        enableTouchHelp.setOnClickListener(this);
        autoExitHelp.setOnClickListener(this);
        editPdfAnnHelp.setOnClickListener(this);
        highlightsBehindHelp.setOnClickListener(this);
        combineFreeformHelp.setOnClickListener(this);
        autoEmbedHelp.setOnClickListener(this);
        singlePageHelp.setOnClickListener(this);
        hideRadialHelp.setOnClickListener(this);
        einkModeHelp.setOnClickListener(this);
        scaleToolsHelp.setOnClickListener(this);
        autoSaveHelp.setOnClickListener(this);

        timeoutEdit.setOnFocusChangeListener(this);
        // One watcher class serves both fields; the second argument is 0 for the timeout field and
        // 1 for the save interval field.
        timeoutEdit.addTextChangedListener(new TimeoutTextWatcher(this, 0));

        saveTimeEdit.setOnFocusChangeListener(this);
        saveTimeEdit.addTextChangedListener(new TimeoutTextWatcher(this, 1));
    }

    /**
     * Returns icons indexed to match the tool name arrays: 0 is null for "none", 1 to 15 are the
     * tools and undo, and 16 is the exit icon when includeExit is set. len must be at least 16,
     * and at least 17 with includeExit, or the fixed writes go out of bounds. Slots past the
     * filled ones stay null. With forDialog, each non-null drawable is replaced by its mutate()
     * result, so later tinting or state changes do not spread to other drawables loaded from the
     * same resource.
     */
    public static Drawable[] buildPieDrawables(Context ctx, int len, boolean includeExit, boolean forDialog) {
        Drawable[] drawables = new Drawable[len];
        drawables[0] = null;
        drawables[1] = ctx.getDrawable(R.drawable.pie_select);
        drawables[2] = ctx.getDrawable(R.drawable.pie_text);
        drawables[3] = ctx.getDrawable(R.drawable.pie_pen);
        drawables[4] = ctx.getDrawable(R.drawable.pie_highlight);
        drawables[5] = ctx.getDrawable(R.drawable.pie_stamp);
        drawables[6] = ctx.getDrawable(R.drawable.pie_eraser);
        drawables[7] = ctx.getDrawable(R.drawable.pie_pan);
        drawables[8] = ctx.getDrawable(R.drawable.pie_line);
        drawables[9] = ctx.getDrawable(R.drawable.pie_rectangle);
        drawables[10] = ctx.getDrawable(R.drawable.pie_ellipse);
        drawables[11] = ctx.getDrawable(R.drawable.pie_arrow);
        drawables[12] = ctx.getDrawable(R.drawable.pie_crescendo);
        drawables[13] = ctx.getDrawable(R.drawable.pie_decrescendo);
        drawables[14] = ctx.getDrawable(R.drawable.pie_piano_staff);
        drawables[15] = ctx.getDrawable(R.drawable.toolbar_undo);

        if (includeExit) {
            drawables[16] = ctx.getDrawable(R.drawable.toolbar_close);
        }
        if (forDialog) {
            // Starting at 1 skips the slot that is always null; the null check also covers
            // unfilled slots when len is larger than needed.
            for (int i = 1; i < len; ++i) {
                Drawable d = drawables[i];
                if (d != null) {
                    d = d.mutate();
                    drawables[i] = d;
                }
            }
        }
        return drawables;
    }

    /**
     * Fills one finger-tap spinner with 17 entries: the sixteen primary-button tools plus exit at
     * index 16. isTwoFinger chooses the spinner view, the field that gets the SpinnerHelper, the
     * stored index (twoFingerTapTool or threeFingerTapTool) and the listener code, 2 or 3. It
     * needs contentView, so it runs from the constructor after inflation.
     */
    public final void setupFingerTapSpinner(boolean isTwoFinger) {
        final AnnotationEditor host = this.host;
        final SheetsApplication act = host.activity;
        final Context ctx = act.activity;
        CustomDialogImageSpinner spinner = isTwoFinger ?
                this.contentView.findViewById(R.id.spinnerTwoFingerTap) :
                this.contentView.findViewById(R.id.spinnerThreeFingerTap);

        // The order must match buildPieDrawables and the primary list, because the selected
        // position is the value stored in the settings.
        String[] names = new String[17];
        names[0] = ctx.getString(R.string.none);
        names[1] = ctx.getString(R.string.select);
        names[2] = ctx.getString(R.string.text);
        names[3] = ctx.getString(R.string.pen);
        names[4] = ctx.getString(R.string.highlight);
        names[5] = ctx.getString(R.string.stamp);
        names[6] = ctx.getString(R.string.eraser);
        names[7] = ctx.getString(R.string.pan);
        names[8] = ctx.getString(R.string.line);
        names[9] = ctx.getString(R.string.rect);
        names[10] = ctx.getString(R.string.ellipse);
        names[11] = ctx.getString(R.string.arrow);
        names[12] = ctx.getString(R.string.crescendo);
        names[13] = ctx.getString(R.string.decrescendo);
        names[14] = ctx.getString(R.string.piano_staff);
        names[15] = ctx.getString(R.string.undo);
        names[16] = ctx.getString(R.string.exit);

        // A length of 17 with includeExit true fills the exit icon at index 16, in line with
        // names[16].
        Drawable[] drawables = buildPieDrawables(ctx, 17, true, false);
        Drawable[] dialogDrawables = buildPieDrawables(ctx, 17, true, true);

        ArrayList itemz = ImageSpinnerAdapter.buildIconItems(names, drawables);
        ArrayList dialogItemz = ImageSpinnerAdapter.buildIconItems(names, dialogDrawables);
        ImageSpinnerAdapter adapter = new ImageSpinnerAdapter(ctx, itemz, R.layout.spinner_image_item_white,
                new String[]{"Text", "Icon"}, new int[] {R.id.spinner_text, R.id.spinner_icon}, R.layout.spinner_image_dropdown_item_white);
        spinner.setAdapter(adapter);

        ImageSpinnerDialogAdapter dialogAdapter = new ImageSpinnerDialogAdapter(ctx, dialogItemz,
                new String[]{"Text", "Icon"}, new int[]{R.id.spinner_text, R.id.spinner_icon});
        spinner.setDialogAdapter(dialogAdapter);

        // The helper is stored in its field before the selection below, since the selection goes
        // through that field.
        SpinnerHelper selector = new SpinnerHelper(0, spinner);
        if (isTwoFinger) {
            this.twoFingerTapSpinner = selector;
        } else {
            this.threeFingerTapSpinner = selector;
        }

        // The stored value is used directly as a position, so it must lie from 0 to 16 for these
        // spinners.
        int idx = isTwoFinger ? Settings.twoFingerTapTool : Settings.threeFingerTapTool;
        if (isTwoFinger) {
            this.twoFingerTapSpinner.selectPosition(idx);
            this.twoFingerTapSpinner.listener = new SpinnerSelectListener(this, 2);
        } else {
            this.threeFingerTapSpinner.selectPosition(idx);
            this.threeFingerTapSpinner.listener = new SpinnerSelectListener(this, 3);
        }
    }

    /**
     * Shows one help string in a popup anchored to the given view inside the host's edit bar
     * parent. Nothing is shown if the context reference has been cleared. closeOnTap is false, so
     * tapping the text does not dismiss it. The width is capped at three quarters of the display
     * width, for example 810 pixels on a 1080-pixel-wide display, and the popup uses this popup's
     * offset.
     */
    public final void showHelpPopup(View anchor, int textResId) {
        final Reference<Context> ref = this.contextRef;
        final Context ctx = ref.get();
        if (ctx != null) {
            final String text = ctx.getString(textResId);
            final PopupListMenu popup = new PopupListMenu(ctx, true);
            final PopupContent content = new PopupContent(text);
            content.closeOnTap = false;
            popup.addItem(content);
            final Point displaySize = DisplayUtils.getDisplaySize(ctx, false);
            popup.maxWidth = (int) ((float) displaySize.x * 0.75f);
            final Point offset = this.offset;
            popup.offsetX = offset.x;
            popup.offsetY = offset.y;
            popup.show(anchor, this.host.editBarParent);
        }
    }

    /**
     * Finds the toggled checkbox by identity, stores the new value in its static field, persists
     * it under a fixed key and then updates any dependent view or host state. If the context has
     * been cleared, nothing is stored or changed, even though the checkbox already shows the new
     * state.
     */
    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        final Reference<Context> ref = this.contextRef;
        final Context ctx = ref.get();
        if (ctx != null) {
            if (view == this.stylusModeCheck) {
                Settings.stylusMode = isChecked;
                Settings.persist(ctx, "stylus_mode", isChecked);
                // The touch smoothing row is only shown while stylus mode is on; the same rule is
                // applied at construction.
                enableTouchLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            } else if (view == this.enableTouchCheck) {
                Settings.enableTouchSmoothing = isChecked;
                Settings.persist(ctx, "enable_touch_sm", isChecked);
            } else if (view == this.autoExitCheck) {
                Settings.autoExitWithoutInput = isChecked;
                Settings.persist(ctx, "auto_exit_without_input", isChecked);
                timeoutLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            } else {
                final CheckBox checkBox = this.autoSaveCheck;
                final AnnotationEditor host = this.host;
                if (view == checkBox) {
                    Settings.autoSaveChanges = isChecked;
                    Settings.persist(ctx, "auto_save_changes", isChecked);
                    saveTimeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    // Turning auto-save on schedules the host's auto-hide runnable. Turning it off
                    // removes that runnable from the edit bar parent's queue, so a pending run
                    // does not fire.
                    if (isChecked) {
                        host.scheduleAutoHide();
                    } else {
                        host.editBarParent.removeCallbacks(host.autoHideRunnable);
                    }
                } else if (view == this.editPdfAnnCheck) {
                    // Only enabling is applied here. Disabling goes through close with a
                    // dialog callback, and this branch does not change the flag or the stored
                    // value. They stay as they were unless that path updates them.
                    if (isChecked) {
                        Settings.editPdfAnnotations = true;
                        Settings.persist(ctx, "edit_pdf_annotations", true);
                        this.host.applyZoomToAnnotations();
                    } else {
                        host.close(true, true, false, new DialogCallback(ctx, 3));
                    }
                } else if (view == this.highlightsBehindCheck) {
                    // This setting lives in AppSettings and is written directly to the preferences.
                    // The views are then invalidated so highlights are redrawn in the new layer
                    // order.
                    AppSettings.drawHighlightBehind = isChecked;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("draw_highlight_behind", AppSettings.drawHighlightBehind);
                    Matcher matcher = AppUtils.punctuationMatcher;
                    editor.apply();
                    host.invalidateAllChildViews();
                } else if (view == this.combineFreeformCheck) {
                    Settings.combineFreeform = isChecked;
                    Settings.persist(ctx, "combine_freeform", isChecked);
                } else if (view == this.singlePageCheck) {
                    Settings.forceSinglePage = isChecked;
                    Settings.persist(ctx, "force_single_page", isChecked);
                    scalingModeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                    // annotationsLoaded records whether the single-page view has been swapped in.
                    // Turning the option on swaps in a new PagedScrollView with the stored scale
                    // mode, but only when there is at least one page and no swap is already in
                    // place. Turning it off restores the pending view only if a swap happened.
                    // With zero pages the flag stays false, so a later uncheck does nothing.
                    ReaderController reader = host.documentModel2;
                    if (Settings.forceSinglePage && reader.viewState.getPageCount() != 0 && !host.annotationsLoaded) {
                        host.annotationsLoaded = true;

                        PagedScrollView req = new PagedScrollView(host.getActivityContext());
                        reader.swapView(req, Settings.singlePageScaleMode);
                    } else if (!Settings.forceSinglePage && host.annotationsLoaded) {
                        host.annotationsLoaded = false;
                        reader.restoreFromPending();
                    }
                } else if (view == this.hideRadialCheck) {
                    Settings.hideRadialMenu = isChecked;
                    Settings.persist(ctx, "hide_radial_menu", isChecked);
                    // The radial menu is hidden when the option is checked and shown when
                    // unchecked; the stored flag is the inverse of the menu's visibility.
                    AnnotationPieMenu controller = host.toolbarController;
                    controller.pieMenu.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                } else if (view == this.einkModeCheck) {
                    Settings.einkMode = isChecked;
                    Settings.persist(ctx, "eink_mode", isChecked);
                } else if (view == this.scaleToolsCheck) {
                    Settings.scaleToolsLandscape = isChecked;
                    Settings.persist(ctx, "scale_tools_landscape", isChecked);
                    // Every page's cached scale is reset to 0, so a scale worked out under the
                    // previous scaling rule does not carry over.
                    SparseArray layers = host.columnsByKey;
                    // Loops by index over the sparse array, since its keys may not be contiguous;
                    // valueAt covers every stored page whatever its key.
                    for (int i = 0; i < layers.size(); ++i) {
                        ((PageAnnotations) layers.valueAt(i)).scale = 0.0f;
                    }
                } else if (view == this.autoEmbedCheck) {
                    Settings.autoEmbed = isChecked;
                    Settings.persist(ctx, "auto_embed", isChecked);
                    // Enabling auto-embed also unchecks highlights-behind. That call goes back
                    // through the highlights-behind branch above, so that setting is stored as
                    // false too. The pie menu embed item stays disabled while auto-embed is on.
                    if (isChecked) {
                        this.highlightsBehindCheck.setChecked(false);
                    }
                    // The highlights-behind row stays hidden while auto-embed is on, so it cannot
                    // be turned back on from this popup in that state.
                    highlightsBehindLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                    if (isChecked) {
                        host.toolbarController.embedAnnotationsItem.enabled = false;
                    } else {
                        host.toolbarController.embedAnnotationsItem.enabled = true;
                    }
                } else if (view == this.showPageArrowsCheck) {
                    Settings.showPageArrows = isChecked;
                    Settings.persist(ctx, "show_page_arrows", isChecked);
                    // The host shows or hides the page navigation arrows at once, so the setting
                    // applies without reopening the editor.
                    host.setNavArrowsVisible(isChecked);
                } else if (view == this.selectAfterCreateCheck) {
                    Settings.selectAfterCreation = isChecked;
                    Settings.persist(ctx, "select_after_creation", isChecked);
                } else if (view == this.resetZoomCheck) {
                    Settings.resetZoomAfterExit = isChecked;
                    Settings.persist(ctx, "reset_zoom_after_exit", isChecked);
                } else if (view == this.eraserDetectionCheck) {
                    Settings.enableStylusEraserDetection = isChecked;
                    Settings.persist(ctx, "enable_stylus_eraser_detection", isChecked);
                } else if (view == this.palmRejectionCheck) {
                    Settings.enablePalmRejection = isChecked;
                    Settings.persist(ctx, "enable_palm_rejection", isChecked);
                } else if (view == this.movePageBelowToolbarCheck) {
                    Settings.movePageBelowToolbar = isChecked;
                    Settings.persist(ctx, "move_page_below_toolbar", isChecked);
                    // The command bar is repositioned at once; this checkbox is hidden in the
                    // large layout, so this only runs in the small layout.
                    this.host.repositionCommandBar();
                } else if (view == this.warnPdfCheck) {
                    Settings.warnPdfModified = isChecked;
                    Settings.persist(ctx, "warn_pdf_modified", isChecked);
                }
            }
        }
    }

    /**
     * Maps each help button to its help string. Every button except auto-embed goes through
     * showHelpPopup; a clicked view matching none of them does nothing.
     */
    @Override
    public final void onClick(View view) {
        if (view == this.stylusModeHelp) {
            this.showHelpPopup(view, R.string.help_stylus_mode);
        } else if (view == this.enableTouchHelp) {
            this.showHelpPopup(view, R.string.help_enable_touch);
        } else if (view == this.autoExitHelp) {
            this.showHelpPopup(view, R.string.help_auto_exit_no_input);
        } else if (view == this.editPdfAnnHelp) {
            this.showHelpPopup(view, R.string.help_allow_pdf_ann_edits);
        } else if (view == this.highlightsBehindHelp) {
            this.showHelpPopup(view, R.string.help_draw_behind);
        } else if (view == this.combineFreeformHelp) {
            this.showHelpPopup(view, R.string.help_combine_freeform);
        } else if (view == this.singlePageHelp) {
            this.showHelpPopup(view, R.string.help_use_single_page_mode);
        } else if (view == this.hideRadialHelp) {
            this.showHelpPopup(view, R.string.help_hide_radial_menu);
        } else if (view == this.einkModeHelp) {
            this.showHelpPopup(view, R.string.help_eink_mode);
        } else if (view == this.scaleToolsHelp) {
            this.showHelpPopup(view, R.string.help_scale_tools_landscape);
        } else if (view == this.autoSaveHelp) {
            this.showHelpPopup(view, R.string.help_auto_save_changes);
        } else if (view == this.primaryStylusHelp) {
            this.showHelpPopup(view, R.string.help_stylus_primary_button_tool);
        } else if (view == this.autoEmbedHelp) {
            // Auto-embed help joins two strings. A period is added after the first only if it
            // lacks one, then a space and the second follow, so "A" and "B" become "A. B", and
            // "A." and "B" also give "A. B". The popup is built in the same way as in
            // showHelpPopup.
            final Reference<Context> ref = this.contextRef;
            final Context ctx = ref.get();
            if (ctx != null) {
                final StringBuilder sb = new StringBuilder();
                sb.append(ctx.getString(R.string.help_store_ann_in_pdfs));
                final String s = sb.toString();
                if (!s.endsWith(".")) {
                    sb.append(".");
                }
                sb.append(" ");
                sb.append(ctx.getString(R.string.help_embed_annotations));
                final PopupListMenu popup = new PopupListMenu(ctx, true);
                final PopupContent content = new PopupContent(sb.toString());
                content.closeOnTap = false;
                popup.addItem(content);
                final Point displaySize = DisplayUtils.getDisplaySize((Context)this.contextRef.get(), false);
                popup.maxWidth = (int) ((float) displaySize.x * 0.75f);
                final Point offset = this.offset;
                popup.offsetX = offset.x;
                popup.offsetY = offset.y;
                popup.show(view, this.host.editBarParent);
            }
        }
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        final ClearableEditText saveEdit = this.saveTimeEdit;
        if (view == saveEdit) {
            Editable text = saveEdit.getText();
            // A null Editable skips the reset, but the event is still passed on to the field
            // below.
            if (text != null && !text.toString().equals(String.valueOf(Settings.autoSaveInterval))) {
                saveEdit.setText(String.valueOf(Settings.autoSaveInterval));
            }
            saveEdit.onFocusChange(view, focused);
        } else {
            final ClearableEditText timeoutEdit = this.timeoutEdit;
            if (view == timeoutEdit) {
                Editable text = timeoutEdit.getText();
                if (text != null && !text.toString().equals(String.valueOf(Settings.autoExitTimeout))) {
                    timeoutEdit.setText(String.valueOf(Settings.autoExitTimeout));
                }
                timeoutEdit.onFocusChange(view, focused);
            }
        }
    }
}
