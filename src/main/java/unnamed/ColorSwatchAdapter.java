/*
 * Supplies one color swatch view per entry of colors to an AdapterView and marks selectedIndex
 * with a check image. Border and check tint are chosen from the swatch's alpha and luminance. Each
 * swatch also gets a click listener, and a long-click listener whose mode depends on where the
 * swatch sits relative to pendingPosition.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.quabevel.mobilesheetsfree.R;

public final class ColorSwatchAdapter extends BaseAdapter {
    public final PositionListener owner;
    public int[] colors;
    /**
     * Starts at -1 and is set to the first position, in the order getView is called, whose color
     * equals -6381922; nothing here resets it afterwards.
     */
    public int pendingPosition;
    public final int borderColor;
    public int selectedIndex;

    public ColorSwatchAdapter(PositionListener dialog, int[] colors, int selectedIndex, int borderColor) {
        pendingPosition = -1;
        owner = dialog;
        this.colors = colors;
        this.selectedIndex = selectedIndex;
        this.borderColor = borderColor;
    }

    @Override
    public final int getCount() {
        return colors.length;
    }

    @Override
    public final Object getItem(int i) {
        return colors[i];
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ColorSwatchHolder colorSwatchHolder;
        if (view == null) {
            colorSwatchHolder = new ColorSwatchHolder(this, viewGroup.getContext());
            view = colorSwatchHolder.view;
        } else {
            colorSwatchHolder = (ColorSwatchHolder) view.getTag();
        }
        int swatchColor = colors[i];
        int alpha = Color.alpha(swatchColor);
        ColorPanelView panelView = colorSwatchHolder.panelView;
        ImageView imageView = colorSwatchHolder.imageView;
        panelView.setColor(swatchColor);
        imageView.setImageResource(selectedIndex == i ? R.drawable.cpv_preset_checked : 0);
        // For a translucent swatch, alpha at or below 165 or pure white RGB gets an opaque border
        // of the same RGB and a black check. For example, 0x80FF0000 (alpha 128) gets an opaque
        // red border.
        if (alpha != 255) {
            int red = Color.red(swatchColor);
            int green = Color.green(swatchColor);
            int blue = Color.blue(swatchColor);
            if (alpha <= 165 || (red == 255 && green == 255 && blue == 255)) {
                panelView.setBorderColor(-16777216 | swatchColor);
                imageView.setColorFilter(-16777216, PorterDuff.Mode.SRC_IN);
            } else {
                panelView.setBorderColor(colorSwatchHolder.borderColor);
                imageView.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
            }
        } else if (i == selectedIndex && ColorUtils.luminance(colors[i]) >= 0.65d) {
            imageView.setColorFilter(-16777216, PorterDuff.Mode.SRC_IN);
        } else {
            imageView.setColorFilter(null);
        }
        panelView.setOnClickListener(new ItemClickListener2(colorSwatchHolder, i));
        int color = panelView.getColor();
        // Swatches rendered while no marker is recorded get long-click mode 0, later ones after
        // the marker get mode 1, and the rest get mode 2. The marker swatch gets none on the call
        // that records it.
        if (pendingPosition < 0) {
            if (color == -6381922) {
                pendingPosition = i;
            } else {
                panelView.setOnLongClickListener(new SwatchLongClickListener(colorSwatchHolder, 0));
            }
        } else if (i > pendingPosition) {
            panelView.setOnLongClickListener(new SwatchLongClickListener(colorSwatchHolder, 1));
        } else {
            panelView.setOnLongClickListener(new SwatchLongClickListener(colorSwatchHolder, 2));
        }
        return view;
    }
}
