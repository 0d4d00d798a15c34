/*
 * Builds and shows a cancellable progress dialog with two text lines above a bar. Each text change
 * posts a SwitchRunnable on the content view. adjustWidth only ever widens the window, keeps the
 * widest size reached in currentWidth and caps it at screenWidth.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

/**
 * A progress dialog with two text lines over a bar (backup, restore). It grows to fit its longest
 * line, up to the screen width, each time a line changes.
 */
public final class ProgressDialogView extends Dialog {
    public final View contentView;
    public final TextView line1View;
    public final TextView line2View;
    public final ProgressBar progressBar;
    public int maxProgress;
    public int screenWidth;
    /**
     * Widest layout width applied so far; it starts at zero and only grows.
     */
    public int currentWidth;

    public ProgressDialogView(Activity activity) {
        super(activity);
        this.contentView = LayoutInflater.from(activity).inflate(R.layout.progress_dialog_view, null);
        this.line1View = contentView.findViewById(R.id.progress_line1);
        this.line2View = contentView.findViewById(R.id.progress_line2);
        this.progressBar = contentView.findViewById(R.id.progress_bar);
        setContentView(contentView);
    }

    public static ProgressDialogView newInstance(Activity activity, String title, String line1, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialogView dialog = new ProgressDialogView(activity);
        dialog.setTitle(title);
        // The back key cancels the dialog and reaches cancelListener, but a touch outside the
        // dialog does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.setLine1Text(line1);
        dialog.show();
        return dialog;
    }

    public final void setLine1Text(String text) {
        line1View.setText(text);
        // Posted rather than run directly, so it runs later from the view's queue, after this call
        // has returned.
        contentView.post(new SwitchRunnable(this, 18));
    }

    public final void setLine2Text(String text) {
        line2View.setText(text);
        // Null or empty text hides the second line with GONE, so it takes no room in the layout.
        line2View.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
        contentView.post(new SwitchRunnable(this, 18));
    }

    public final void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }

    // Widens the window to fit a line of the given width (plus the padding), never past the screen
    public final void adjustWidth(int lineWidth) {
        // For example, a 300-pixel line with 16 pixels of padding on each side and a 720-pixel
        // screen gives 332. If currentWidth is already 400, nothing changes, so the window never
        // narrows.
        int width = Math.min(lineWidth + contentView.getPaddingLeft() + contentView.getPaddingRight(), screenWidth);
        if (width > currentWidth) {
            currentWidth = width;
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
