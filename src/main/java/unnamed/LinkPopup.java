/*
 * Builds a popup in code from a single TextView, with no layout resource: dark grey background,
 * white text and 8dp padding, sized to fit its text. The PopupWindow is returned so the caller can
 * dismiss it in ways other than an outside touch.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short explanation shown next to a link button on long press; a touch outside closes it.
 */
public final class LinkPopup {
    private LinkPopup() {
    }

    public static PopupWindow show(View anchor, View root, String text) {
        TextView textView = new TextView(anchor.getContext());
        // Converts 8dp to pixels and truncates toward zero, so a density of 2.0 gives 16 px.
        int padding = (int) (8 * anchor.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        // The last argument, false, makes the popup non-focusable, so the window beneath keeps key
        // input.
        PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so that, with outside touch enabled, touches outside the
        // popup can close it.
        popup.setBackgroundDrawable(new ColorDrawable(0xFF424242));
        textView.setTextColor(0xFFFFFFFF);
        popup.setOutsideTouchable(true);
        // Without a window token on the anchor the popup cannot be shown; the root then serves as
        // the parent.
        if (anchor.getWindowToken() != null) {
            popup.showAsDropDown(anchor);
        } else {
            // Gravity 0 with offset 0,0 places the popup at the root window's top-left corner.
            popup.showAtLocation(root, 0, 0, 0);
        }
        return popup;
    }
}
