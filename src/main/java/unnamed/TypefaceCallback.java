/*
 * Applies the outcome of a font request to the holder's target. It uses the retrieved typeface on
 * success or the fallback typeface given at construction on failure, and does nothing once
 * cancelled is set.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceCallback extends FontRequestCallback {
    public final Typeface typeface;
    public final ObjectHolder holder;
    public boolean cancelled;

    public TypefaceCallback(ObjectHolder holder, Typeface typeface) {

        this.typeface = typeface;
        this.holder = holder;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {

        if (!cancelled) {
            TypefaceTarget view = (TypefaceTarget) holder.target;
            // The target is marked clean only when setTypeface reports true.
            if (view.setTypeface(this.typeface)) {
                view.setDirty(false);
            }
        }

    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fontWasSynthesized) {

        if (!cancelled) {
            TypefaceTarget view = (TypefaceTarget) holder.target;
            if (view.setTypeface(typeface)) {
                view.setDirty(false);
            }
        }

    }

}
