/*
 * Handles clicks for three dialogs, and mode decides both the branch and what target and holder
 * are cast to. In mode 0 (a ColorPresetDialog) and in any mode other than 0 or 1 (a ColorAttrs),
 * the holder is a shade ColorPanelView. A first click on a shade selects it and moves the check
 * mark to it; a click on a shade already tagged true confirms the color and closes the dialog. In
 * mode 1 the target is a FileChooserActivity and the holder its sort dialog: a click stores the
 * chosen sort field and direction in SortSettings and, when they differ from the scanner's,
 * re-lists the current location.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

public final class ColorPresetClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Cast per mode: a ColorPresetDialog for 0, a FileChooserActivity for 1 and a ColorAttrs
     * otherwise, so a mismatched pairing fails with ClassCastException on the first click.
     */
    public final Object target;
    /**
     * A ColorPanelView in the color modes and an AlertDialogInstance in mode 1; both View and
     * Dialog implement KeyEvent.Callback, so one field can hold either.
     */
    public final KeyEvent.Callback holder;

    public ColorPresetClickListener(Object object, KeyEvent.Callback callback, int n) {
        this.mode = n;
        this.target = object;
        this.holder = callback;
    }

    @Override
    public final void onClick(View v) {
        switch(this.mode) {
            case 0: {
                ColorPresetDialog presetDialog = (ColorPresetDialog)this.target;
                ColorPanelView panel = (ColorPanelView)this.holder;
                // The tag is the selection flag set at the end of the loop below. True means this
                // panel was selected by an earlier click, so this click confirms the stored color;
                // a panel with no Boolean tag yet counts as unselected.
                if(v.getTag() instanceof Boolean && ((boolean)(Boolean)v.getTag())) {
                    int color = presetDialog.color;
                    ColorSelectionListener listener = presetDialog.listener;
                    if(listener != null) {
                        listener.onColorSelected(color);
                    }

                    presetDialog.alertDialog.dismiss();
                }
                else {
                    // Picking a shade sets the preset grid's selectedIndex to -1 and redraws it,
                    // so only the shade shows as chosen.
                    presetDialog.color = panel.getColor();
                    PresetColorAdapter adapter = presetDialog.presetAdapter;
                    adapter.selectedIndex = -1;
                    adapter.notifyDataSetChanged();
                    // Every shade is visited so that the check mark, tint and tag are removed from
                    // all other shades and land on the clicked one.
                    for(int i = 0; i < presetDialog.shadesLayout.getChildCount(); ++i) {
                        View child = (FrameLayout)presetDialog.shadesLayout.getChildAt(i);
                        ColorPanelView childPanel = (ColorPanelView)child.findViewById(R.id.cpv_color_panel_view);
                        ImageView checkImage = (ImageView)child.findViewById(R.id.cpv_color_image_view);
                        checkImage.setImageResource(childPanel == v ? R.drawable.cpv_preset_checked : 0);
                        // Because && binds tighter than ||, the black tint (-16777216 is
                        // 0xFF000000) applies in two cases: the clicked panel when its color's
                        // lightness is at least 0.65, and any panel whose alpha is 165 or below.
                        // Every other panel has its filter removed.
                        if(childPanel == v && ColorTools.lightness(childPanel.getColor()) >= 0.65 || Color.alpha(childPanel.getColor()) <= 165) {
                            checkImage.setColorFilter(-16777216, PorterDuff.Mode.SRC_IN);
                        }
                        else {
                            checkImage.setColorFilter(null);
                        }

                        // Only the clicked panel is tagged true, so the next click on it takes the
                        // confirm path above.
                        childPanel.setTag(childPanel == v ? Boolean.valueOf(true) : Boolean.valueOf(false));
                    }
                }

                return;
            }
            case 1: {
                FileChooserActivity activity = (FileChooserActivity)this.target;
                AlertDialogInstance sortDialog = (AlertDialogInstance)this.holder;
                String tag = FileChooserActivity.TAG;

                // The dialog closes before the id is checked, so a click on any other view still
                // dismisses it and leaves the settings unchanged.
                sortDialog.dismiss();
                if(v.getId() == R.id.afc_settings_sort_view_button_sort_by_name_asc) {
                    SortSettings.setSortType(activity, SortField.SortByName);
                    SortSettings.setSortAscending(activity, Boolean.valueOf(true));
                }
                else if(v.getId() == R.id.afc_settings_sort_view_button_sort_by_name_desc) {
                    SortSettings.setSortType(activity, SortField.SortByName);
                    SortSettings.setSortAscending(activity, Boolean.valueOf(false));
                }
                else if(v.getId() == R.id.afc_settings_sort_view_button_sort_by_size_asc) {
                    SortSettings.setSortType(activity, SortField.SortBySize);
                    SortSettings.setSortAscending(activity, Boolean.valueOf(true));
                }
                else if(v.getId() == R.id.afc_settings_sort_view_button_sort_by_size_desc) {
                    SortSettings.setSortType(activity, SortField.SortBySize);
                    SortSettings.setSortAscending(activity, Boolean.valueOf(false));
                }
                else if(v.getId() == R.id.afc_settings_sort_view_button_sort_by_date_asc) {
                    SortSettings.setSortType(activity, SortField.SortByDate);
                    SortSettings.setSortAscending(activity, Boolean.valueOf(true));
                }
                else if(v.getId() == R.id.afc_settings_sort_view_button_sort_by_date_desc) {
                    SortSettings.setSortType(activity, SortField.SortByDate);
                    SortSettings.setSortAscending(activity, Boolean.valueOf(false));
                }

                ClientScanner scanner = activity.scanner;
                // XOR with true negates equals, so the list is rebuilt only when the stored sort
                // type or direction differs from what the scanner uses; a null scanner skips this
                // step.
                if(scanner != null && (scanner.sortType.equals(SortSettings.getSortType(activity)) ^ true || activity.scanner.sortDirection.isAsc() != SortSettings.isSortAscending(activity))) {
                    scanner = activity.scanner;
                    scanner.sortType = SortSettings.getSortType(activity);
                    scanner = activity.scanner;
                    // The scanner keeps a SortDirection while the settings keep a boolean, so the
                    // flag is mapped here.
                    SortDirection direction = SortSettings.isSortAscending(activity) ? SortDirection.Ascending : SortDirection.Descending;
                    scanner.sortDirection = direction;
                    CloudFile location = activity.getCurrentLocation();
                    // With no current location there is nothing to re-list, but the options menu
                    // is still invalidated so it shows the new sort.
                    if(location != null) {
                        activity.openLocation(location, null, null);
                    }

                    activity.supportInvalidateOptionsMenu();
                }

                return;
            }
            default: {
                ColorAttrs colorAttrs = (ColorAttrs)this.target;
                ColorPanelView panel = (ColorPanelView)this.holder;
                // Same two-click flow as mode 0, except that ColorAttrs notifies its listener and
                // closes the dialog itself.
                if(v.getTag() instanceof Boolean && ((boolean)(Boolean)v.getTag())) {
                    colorAttrs.notifyColorSelected(colorAttrs.color);
                    colorAttrs.closeDialog(false, false);
                }
                else {
                    colorAttrs.color = panel.getColor();
                    PresetColorAdapter adapter = colorAttrs.presetAdapter;
                    adapter.selectedIndex = -1;
                    adapter.notifyDataSetChanged();
                    for(int i = 0; i < colorAttrs.shadesLayout.getChildCount(); ++i) {
                        View child = (FrameLayout)colorAttrs.shadesLayout.getChildAt(i);
                        ColorPanelView childPanel = (ColorPanelView)child.findViewById(R.id.cpv_color_panel_view);
                        ImageView checkImage = (ImageView)child.findViewById(R.id.cpv_color_image_view);
                        int imageResource = R.drawable.cpv_preset_checked;
                        if(childPanel != v) {
                            imageResource = 0;
                        }

                        checkImage.setImageResource(imageResource);
                        // Same tint rule as in mode 0: opaque black for a light clicked color, or
                        // for any panel with alpha 165 or below.
                        if(childPanel == v && ColorTools.lightness(childPanel.getColor()) >= 0.65 || Color.alpha(childPanel.getColor()) <= 165) {
                            checkImage.setColorFilter(-16777216, PorterDuff.Mode.SRC_IN);
                        }
                        else {
                            checkImage.setColorFilter(null);
                        }

                        childPanel.setTag(Boolean.valueOf(childPanel == v));
                    }
                }

                return;
            }
        }
    }
}
