/*
 * Inflates one color swatch item view, picks its shape from the adapter's border color, and keeps
 * references to the panel and image views found inside it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.quabevel.mobilesheetsfree.R;

public final class ColorSwatchHolder {
    public final ColorSwatchAdapter config;
    public final View view;
    public final ColorPanelView panelView;
    public final ImageView imageView;
    public final int borderColor;

    public ColorSwatchHolder(ColorSwatchAdapter config, Context context) {
        this.config = config;
        // A border color of 0 selects the square item layout; any other value selects the circle
        // layout.
        view = View.inflate(context, config.borderColor == 0 ? R.layout.cpv_color_item_square : R.layout.cpv_color_item_circle, null);
        panelView = (ColorPanelView) view.findViewById(R.id.cpv_color_panel_view);
        imageView = (ImageView) view.findViewById(R.id.cpv_color_image_view);
        borderColor = panelView.getBorderColor();
        // Tagging the view with this holder lets code that holds only the view get back to the
        // holder.
        view.setTag(this);
    }
}
