/*
 * A dialog for editing a document's fixed page width and height. pageWidth and pageHeight hold the
 * working values and must be set before bindViews copies them into the two inputs. Touching an
 * input opens a NumberInputDialog, whose result comes back through onNumberSet. The buttons save
 * the values as the default, restore that default, size them to the screen, or open
 * ApplyTargetDialog. onConfirm clamps the values, writes them to the session's document and the
 * database, and posts a PageSizeUpdateTask.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

public final class PageSizeFragment extends BaseDialog implements View.OnTouchListener, NumberSetListener, View.OnClickListener {
    /**
     * Supplies the toolbar, document and song; while it is null, the apply button and onConfirm do
     * nothing.
     */
    public DialogResultCallback session;

    public Button applyButton;
    public int pageHeight;
    public EditText heightInput;
    public int pageWidth;
    public EditText widthInput;
    public Button resetButton;
    public Button setToScreenButton;
    public Button setDefaultButton;

    public PageSizeFragment(Context context, int styleResId) {
        super(context, styleResId);
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.page_size_title);
    }

    @Override
    public final void bindViews(View viewContent, DialogBuilder dialogBuilder) {
        widthInput = viewContent.findViewById(R.id.editPageWidth);
        heightInput = viewContent.findViewById(R.id.editPageHeight);
        applyButton = viewContent.findViewById(R.id.buttonApplyTo);
        setDefaultButton = viewContent.findViewById(R.id.buttonSetDefault);
        resetButton = viewContent.findViewById(R.id.buttonReset);
        setToScreenButton = viewContent.findViewById(R.id.btnSetToScreen);

        applyButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        setToScreenButton.setOnClickListener(this);

        widthInput.setText(String.valueOf(pageWidth));
        heightInput.setText(String.valueOf(pageHeight));
        widthInput.setOnTouchListener(this);
        heightInput.setOnTouchListener(this);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Opens the number dialog on finger-up, with bounds -1 to 15000 and the touched input as
        // its target. Returning true consumes every touch event, so the input never handles
        // touches itself.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (view == widthInput) {
                (new NumberInputDialog(context, context.getString(R.string.enter_page_width), pageWidth, -1, 15000, this, widthInput)).showDialog();
            } else if (view == heightInput) {
                (new NumberInputDialog(context, context.getString(R.string.enter_page_height), pageHeight, -1, 15000, this, heightInput)).showDialog();
            }
        }
        return true;
    }

    @Override
    public final void onNumberSet(View view, int value) {
        // Values from 0 to 299 are raised to 300, while negative values, which the dialog allows
        // down to -1, pass through. Any view other than widthInput is treated as the height input.
        if (value >= 0 && value < 300) {
            value = 300;
        }

        if (view == widthInput) {
            widthInput.setText(String.valueOf(value));
            pageWidth = value;
        } else {
            heightInput.setText(String.valueOf(value));
            pageHeight = value;
        }
    }

    @Override
    public final void onClick(View view) {
        Context context = this.context;
        if (view == applyButton) {
            if (session != null) {
                new ApplyTargetDialog(this, context).show();
            }
        } else {
            if (view == setDefaultButton) {
                SharedPreferences.Editor editor = PreferencesProvider.getPreferences(context).edit();
                // The shared static override is updated first, so the reset button sees the new
                // default at once. The values are then persisted under fixed_page_width and
                // fixed_page_height; apply() writes in the background.
                AppFileTypes.overrideWidth = pageWidth;
                AppFileTypes.overrideHeight = pageHeight;
                editor.putInt("fixed_page_width", AppFileTypes.overrideWidth);
                editor.putInt("fixed_page_height", AppFileTypes.overrideHeight);
                editor.apply();
                AppUtils.showMessage(context, setDefaultButton.getRootView(), context.getString(R.string.successfully_applied_settings), 0);
            } else if (view == resetButton) {
                // Restores the values in AppFileTypes.overrideWidth and overrideHeight; these
                // bypass the 300 floor in onNumberSet.
                pageWidth = AppFileTypes.overrideWidth;
                pageHeight = AppFileTypes.overrideHeight;
                widthInput.setText(String.valueOf(pageWidth));
                heightInput.setText(String.valueOf(pageHeight));
            } else if (view == setToScreenButton) {
                Point screenSize = DisplayUtils.getDisplaySize(context, false);
                // Divides the screen pixels by displayScale and truncates: a 1080-pixel width at
                // scale 1.5 gives 720.
                pageWidth = (int) ((float) screenSize.x / AppSettings.displayScale);
                pageHeight = (int) ((float) screenSize.y / AppSettings.displayScale);
                widthInput.setText(String.valueOf(pageWidth));
                heightInput.setText(String.valueOf(pageHeight));
            }
        }
    }

    @Override
    public final void onConfirm() {
        if (session != null) {
            int width = pageWidth;
            int height = pageHeight;
            ReaderToolbar toolbar = session.toolbar;
            // Values from reset or set-to-screen never pass through onNumberSet, so 0 to 99 are
            // raised to 100 here; negative values are kept.
            if (width >= 0 && width < 100) {
                width = 100;
            }

            if (height >= 0 && height < 100) {
                height = 100;
            }

            PdfDocumentState document = session.document;
            document.width = width;
            document.height = height;
            SheetsApplication activity = toolbar.host;
            PageLayoutManager toolbarFragment = toolbar.controller;
            activity.database.updatePageSize(document);
            Song song = session.song;
            // The song must have at least one anchor, because get(0) throws on an empty list. The
            // size that getPageSize returns for that anchor goes to the task along with the
            // clamped width and height.
            Anchor anchor = (Anchor) song.anchors.get(0);
            PointF size = toolbarFragment.getPageSize(song, anchor);
            Song copySong = session.song;
            toolbarFragment.resetAndPost(true, new PageSizeUpdateTask(session, copySong, width, height, size, 0));
        }
    }
}
