/*
 * Interface for a popup list window covering showing state, dismissal, adapter, selection, title,
 * background, animation style, size and offsets. Only the vertical offset can be set through it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

public interface ListPopupWindowApi {
    void dismiss();

    Drawable getBackground();

    int getHorizontalOffset();

    int getVerticalOffset();

    boolean isShowing();

    void setAdapter(ListAdapter adapter);

    void setAnimationStyle(int animationStyle);

    void setBackgroundDrawable(Drawable drawable);

    void setSelection(int position);

    CharSequence getTitle();

    void setSize(int width, int height);

    void setTitle(CharSequence title);

    void setVerticalOffset(int offset);
}
