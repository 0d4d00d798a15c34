/*
 * Applies an asynchronously loaded font to a TextView. On API 28 and above, with a weight other
 * than -1, the typeface is first rebuilt with that weight and with italic taken from style bit
 * 0x2. The result is stored in the holder only while asyncFontPending is set. It then reaches the
 * view, which is held weakly so that a pending load does not keep it alive.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class FontApplyCallback extends FontResultCallback {

    public final FontHolder holder;
    public final int weight;
    public final int style;
    /**
     * Cleared references are skipped: a collected view simply receives nothing.
     */
    public final WeakReference viewRef;

    public FontApplyCallback(final FontHolder holder, final int weight, final int style, final WeakReference viewRef) {
        this.holder = holder;
        this.weight = weight;
        this.style = style;
        this.viewRef = viewRef;
    }

    /**
     * A failed load leaves the holder and view unchanged, and the reason code is ignored.
     */
    @Override
    public final void onFailed(final int n) {
    }


    @Override
    public final void onFontLoaded(Typeface typeface) {
        if (Build.VERSION.SDK_INT >= 28 && FontApplyCallback.this.weight != -1) {
            typeface = TypefaceCompat.create(typeface, FontApplyCallback.this.weight, (FontApplyCallback.this.style & 0x2) != 0x0);
        }
        final FontHolder holder = FontApplyCallback.this.holder;
        // When no async font is pending, the loaded typeface is discarded.
        if (holder.asyncFontPending) {
            holder.fontTypeface = typeface;
            final TextView view = (TextView) FontApplyCallback.this.viewRef.get();
            if (view != null) {
                final boolean attachedToWindow = view.isAttachedToWindow();
                final int textStyle = holder.style;
                // An attached view gets the typeface through a posted TypefaceApplier; a detached
                // one is updated immediately.
                if (attachedToWindow) {
                    view.post((Runnable) new TypefaceApplier(view, typeface, textStyle));
                } else {
                    view.setTypeface(typeface, textStyle);
                }
            }
        }
    }
}
