/*
 * Binder for a SimpleAdapter list. It handles image views itself and leaves every other view to
 * the adapter's default binding.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

/**
 * Binds the music icon of a song row: a drawable, or none (hidden) for a song without music.
 */
public final class SongViewBinder implements SimpleAdapter.ViewBinder {
    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            image.setImageDrawable((Drawable) data);
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without music
            // stay aligned.
            image.setVisibility(data != null ? View.VISIBLE : View.INVISIBLE);
            // true tells SimpleAdapter the view is bound; the false below lets it bind text views
            // itself.
            return true;
        }
        return false;
    }
}
