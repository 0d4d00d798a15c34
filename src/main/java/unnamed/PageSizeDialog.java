package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

/** Asks for the page width and height of a text file; the callback takes the new size. */
public final class PageSizeDialog extends BaseDialog {
    public DialogResultCallback callback;
    public int width;
    public int height;
    public EditText widthEdit;
    public EditText heightEdit;

    public PageSizeDialog(Context context, int layoutId) {
        super(context, layoutId);
    }

    public final void show() {
        showDialog();
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.set_page_size);
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        widthEdit = (EditText) view.findViewById(R.id.pageWidthEdit);
        heightEdit = (EditText) view.findViewById(R.id.pageHeightEdit);
        widthEdit.setText(String.valueOf(width));
        heightEdit.setText(String.valueOf(height));
    }

    @Override
    public void onConfirm() {
        try {
            width = Integer.parseInt(widthEdit.getText().toString().trim());
            height = Integer.parseInt(heightEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Text that is no number leaves the size as it was.
            return;
        }
        if (callback != null) {
            callback.onSizeSet(width, height);
        }
    }
}
