// App roles moved out of SliderChangeListener (event kinds 0, 3, 4 and the sharpen default: colour palette and colour attribute alpha, zoom, sharpen level) that no code in the tree creates; they need classes the tree lacks (ColorPaletteDialog, ZoomPopup, SharpenDialog, ColorMath). Out of the build.
package unnamed;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.quabevel.mobilesheetsfree.R;

/**
 * Seek bar listener whose eventKind chooses a role and whose target is cast to that role's dialog
 * or popup. Dragging updates labels, swatch alpha or zoom, and releasing the bar commits the zoom
 * or the song's sharpen level.
 */
final class SliderChangeListenerUnusedAppRoles implements SeekBar.OnSeekBarChangeListener {
    public final int eventKind;
    public final Object target;

    // from onProgressChanged:
        case 0:
        {
            // For kind 0 the target must be a ColorPaletteDialog; any other type throws at this
            // cast.
            ColorPaletteDialog colorpalettedialog = (ColorPaletteDialog)target;
            // valueFormat is passed in the locale position of String.format, so progress 40 is
            // shown as 40%.
            colorpalettedialog.valueText.setText(String.format(colorpalettedialog.valueFormat, "%d%%", Integer.valueOf(progress)));
            // Maps a 0..100 percent to alpha 0..255; 100 gives round(255.005) = 255. Case 3
            // truncates 2.55 times progress instead, so 100 can come out as 254 through float
            // rounding.
            int alpha = Math.round(2.55005F * (float)progress);
            // Every swatch colour in the adapter keeps its RGB and takes the new alpha. At
            // progress 50, for example, alpha is round(127.5025) = 128.
            for (int index = 0; index < colorpalettedialog.swatchAdapter.colors.length; index++)
            {
                int color = colorpalettedialog.swatchAdapter.colors[index];
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                colorpalettedialog.swatchAdapter.colors[index] = Color.argb(alpha, red, green, blue);
            }

            // The adapter is notified once, after the whole colour array has changed.
            colorpalettedialog.swatchAdapter.notifyDataSetChanged();
            // The selection's RGB is read before the loop so that it can be rebuilt with the new
            // alpha at the end.
            int selectedRed = Color.red(colorpalettedialog.selectedColor);
            int selectedGreen = Color.green(colorpalettedialog.selectedColor);
            int selectedBlue = Color.blue(colorpalettedialog.selectedColor);
            // Besides the adapter data, each child frame already in the container is updated in
            // place.
            for (int child = 0; child < colorpalettedialog.swatchContainer.getChildCount(); child++)
            {
                FrameLayout framelayout = (FrameLayout)colorpalettedialog.swatchContainer.getChildAt(child);
                ColorPanelView colorpanelview = (ColorPanelView)framelayout.findViewById(R.id.cpv_color_panel_view);
                ImageView imageview = (ImageView)framelayout.findViewById(R.id.cpv_color_image_view);
                // The original border colour is stashed in the frame's tag on first use, so it can
                // be restored once alpha rises above 165.
                if (framelayout.getTag() == null)
                    framelayout.setTag(Integer.valueOf(colorpanelview.getBorderColor()));
                // Only the panel's alpha is replaced; its RGB stays.
                int panelColor = colorpanelview.getColor();
                int argb = Color.argb(alpha, Color.red(panelColor), Color.green(panelColor), Color.blue(panelColor));
                // At low alpha the border takes the swatch colour at full opacity and the check
                // mark is drawn black so that both stay visible.
                if (alpha <= 165)
                    colorpanelview.setBorderColor(0xff000000 | argb);
                else
                    colorpanelview.setBorderColor(((Integer)framelayout.getTag()).intValue());
                // Only a panel whose tag is Boolean true gets its check mark recoloured, and a tag
                // of any other type throws here. Above 165 the mark is black when the selection is
                // pure white or the swatch's luminance is at least 0.65, and white (-1, all
                // channels full) otherwise.
                if (colorpanelview.getTag() != null && ((Boolean)colorpanelview.getTag()).booleanValue())
                    if (alpha <= 165)
                        imageview.setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
                    else
                    if (selectedRed == 255 && selectedGreen == 255 && selectedBlue == 255 || ColorMath.luminance(argb) >= 0.65D)
                        imageview.setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
                    else
                        imageview.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
                // The panel takes its new colour last, after its border and mark were set from
                // that colour.
                colorpanelview.setColor(argb);
            }

            // The selection keeps its RGB with the slider's alpha, so later reads of selectedColor
            // carry the chosen opacity.
            colorpalettedialog.selectedColor = Color.argb(alpha, selectedRed, selectedGreen, selectedBlue);
            return;
        }


    // from onProgressChanged:
        case 3:
        {
            // Kind 3 runs the same steps as kind 0 on a ColorAttrs target, using its own label,
            // swatch adapter, container and selected colour.
            ColorAttrs colorattrs = (ColorAttrs)target;
            colorattrs.valueText.setText(String.format(colorattrs.valueFormat, "%d%%", Integer.valueOf(progress)));
            // This is a truncating cast: progress 50 gives (int)127.5 = 127, one less than kind 0
            // gives at the same position.
            int alpha = (int)(2.55F * (float)progress);
            for (int index = 0; index < colorattrs.swatchAdapter.colors.length; index++)
            {
                int color = colorattrs.swatchAdapter.colors[index];
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                colorattrs.swatchAdapter.colors[index] = Color.argb(alpha, red, green, blue);
            }

            colorattrs.swatchAdapter.notifyDataSetChanged();
            int selectedRed = Color.red(colorattrs.selectedColor);
            int selectedGreen = Color.green(colorattrs.selectedColor);
            int selectedBlue = Color.blue(colorattrs.selectedColor);
            for (int child = 0; child < colorattrs.swatchContainer.getChildCount(); child++)
            {
                FrameLayout framelayout1 = (FrameLayout)colorattrs.swatchContainer.getChildAt(child);
                ColorPanelView colorpanelview1 = (ColorPanelView)framelayout1.findViewById(R.id.cpv_color_panel_view);
                ImageView imageview1 = (ImageView)framelayout1.findViewById(R.id.cpv_color_image_view);
                if (framelayout1.getTag() == null)
                    framelayout1.setTag(Integer.valueOf(colorpanelview1.getBorderColor()));
                int panelColor = colorpanelview1.getColor();
                int argb = Color.argb(alpha, Color.red(panelColor), Color.green(panelColor), Color.blue(panelColor));
                if (alpha <= 165)
                    colorpanelview1.setBorderColor(0xff000000 | argb);
                else
                    colorpanelview1.setBorderColor(((Integer)framelayout1.getTag()).intValue());
                // As in kind 0, a tag that is present must be a Boolean, and only true recolours
                // the mark.
                if (colorpanelview1.getTag() != null && ((Boolean)colorpanelview1.getTag()).booleanValue())
                    if (alpha <= 165)
                        imageview1.setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
                    else
                    if (selectedRed == 255 && selectedGreen == 255 && selectedBlue == 255 || ColorMath.luminance(argb) >= 0.65D)
                        imageview1.setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
                    else
                        imageview1.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
                colorpanelview1.setColor(argb);
            }

            colorattrs.selectedColor = Color.argb(alpha, selectedRed, selectedGreen, selectedBlue);
            return;
        }


    // from onProgressChanged:
        case 4:
        {
            // While dragging, every move reports the zoom to the callback as not final (false as
            // the second argument).
            ZoomPopup zoompopup = (ZoomPopup)target;
            // Auto is reported as on only when its box is checked and the slider is at 0 or 100. A
            // move to 37 therefore sends false whatever the box shows. With no callback, only the
            // checkbox below is updated.
            if (zoompopup.callback != null)
                zoompopup.callback.onZoomChanged(progress, false, zoompopup.autoCheck.isChecked() && (progress == 0 || progress == 100));
            // The auto checkbox can be used only at the two ends, 0 and 100.
            zoompopup.autoCheck.setEnabled(progress == 0 || progress == 100);
            return;
        }


    // from onProgressChanged-after-switch:
        ((SharpenDialog)target).label.setText(String.valueOf(progress + 1));

    // from onStopTrackingTouch:
        case 4:
        {
            // On release the zoom is reported as final (true as the second argument), taken from
            // the bar's current progress.
            ZoomPopup zoompopup = (ZoomPopup)target;
            ZoomCallback zoomcallback = zoompopup.callback;
            int progress = seekbar.getProgress();
            // Releasing within 6 of the middle snaps the slider to exactly 50.
            if (progress >= 44 && progress <= 56)
            {
                // snap to the middle position
                zoompopup.zoomSlider.setProgress(50, true);
                // For example, a release at 47 moves zoomSlider to 50 with animation and reports
                // 50, while a release at 57 reports 57 unchanged.
                if (zoomcallback != null)
                    zoomcallback.onZoomChanged(50, true, zoompopup.autoCheck.isChecked());
                return;
            }
            // Unlike while dragging, auto here is the checkbox state alone, not tied to the slider
            // being at 0 or 100.
            if (zoomcallback != null)
                zoomcallback.onZoomChanged(progress, true, zoompopup.autoCheck.isChecked());
            return;
        }


    // from onStopTrackingTouch:
        default:
        {
            // Any other kind commits the sharpen level of the dialog's song when the bar is
            // released.
            SharpenDialog sharpendialog = (SharpenDialog)target;
            // The dialog's page layout must be a PageLayoutManager, whose data manager supplies
            // the song repository used for the write.
            PageLayoutManager pagelayoutmanager = (PageLayoutManager)sharpendialog.pageLayout;
            SongRepository songrepository = pagelayoutmanager.dataManager.songRepository;
            Song song = (Song)sharpendialog.song;
            int progress = seekbar.getProgress();
            if (song != null)
            {
                song.sharpenLevel = progress;
                ContentValues contentvalues = new ContentValues();
                // The value is stored in the Songs row's SharpenLevel column, and the row is
                // chosen by the song's id below.
                contentvalues.put("SharpenLevel", Integer.valueOf(progress));
                // update returns the number of rows changed, so any result of 0 or more, including
                // 0 when no row has that id, marks the song modified.
                try
                {
                    // A failed write is only logged; song.sharpenLevel has already been changed in
                    // memory either way.
                    if (songrepository.database.update("Songs", contentvalues, "Id = ?", new String[] {
                        String.valueOf(song.id)
                    }) >= 0)
                        songrepository.touchSongModified(song);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
            // Only a song on screen needs its page state reset and a redraw.
            if (song != null && song.displayed)
            {
                // State is reset before the redraw is requested, so the redraw starts from the
                // reset state.
                pagelayoutmanager.resetState(false);
                pagelayoutmanager.notifyRedraw();
            }
            return;
        }
}
