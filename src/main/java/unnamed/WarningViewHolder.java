/*
 * RecyclerView view holder for a warning row. It keeps the bound layout and the click and
 * long-click callbacks, and shows a warning icon tinted with the theme's primary text color.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quabevel.mobilesheetsfree.R;

public final class WarningViewHolder extends androidx.recyclerview.widget.o {
    public static final int DEFAULT_TYPE = 0;
    public final Consumer2 onItemClick, onItemLongClick;
    public final CommandHistory binding;
    public final ClickTracker clickState;

    public WarningViewHolder(Context context, CommandHistory binding, Consumer2 onItemClick, ItemLongClickConsumer onItemLongClick) {
        super((ConstraintLayout) binding.root);
        // Each holder gets its own ClickTracker, created with 0.
        this.clickState = new ClickTracker(0);
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.binding = binding;
        ImageView imageViewMulti = (ImageButton) binding.warningButton;
        Drawable drawable = context.getResources()
                .getDrawable(R.drawable.ic_warning);
        // The tint is resolved from a theme attribute against the given context, so it follows
        // that context's current theme.
        drawable.setTint(ThemeUtils.resolveColor(context, android.R.attr.textColorPrimary));
        imageViewMulti.setImageDrawable(drawable);
    }
}
