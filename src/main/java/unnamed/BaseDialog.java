/*
 * Gives every dialog one build path. showDialog fills DialogBuilder's DialogParams with the
 * inflated layout, title, cancel flag and key listener, then hands the view and builder to
 * bindViews. It adds only the buttons whose has...Button hooks answer true, creates the dialog,
 * attaches the show and dismiss listeners and calls configureDialog before showing it. The same
 * object serves as click, show, dismiss and key listener, so every callback routes back into the
 * overridable hooks. Subclasses must supply getTitle and bindViews; every other hook has a
 * default.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;

/**
 * Base of the app's dialogs: a layout shown in an AlertDialogInstance with a title and OK/Cancel
 * buttons (and an optional extra one). showDialog inflates layoutId, lets bindViews fill it, then
 * creates and shows the dialog. OK runs onConfirm, Cancel runs onCancel, the extra button
 * onExtraClick; any button closes the dialog. onDialogShown runs once it is on screen, onDismissed
 * (and dismissListener) once it is gone.
 */
public abstract class BaseDialog implements DialogInterface.OnClickListener, DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener, DialogInterface.OnKeyListener {
    public final Context context;
    public final int layoutId;
    /**
     * Null until showDialog runs, so dismiss before the first show does nothing; each showDialog
     * call replaces it with a new instance.
     */
    public AlertDialogInstance dialog;
    /**
     * Optional outside listener, called after onDismissed with the same DialogInterface; when
     * null, only onDismissed runs.
     */
    public DialogInterface.OnDismissListener dismissListener;

    public BaseDialog(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public abstract String getTitle();

    public abstract void bindViews(View view, DialogBuilder builder);

    public boolean isCancelable() {
        return true;
    }

    public boolean hasPositiveButton() {
        return true;
    }

    public boolean hasNegativeButton() {
        return true;
    }

    public boolean hasExtraButton() {
        return false;
    }

    public String getPositiveText() {
        return this.context.getString(R.string.okText);
    }

    public String getCloseText() {
        return this.context.getString(R.string.cancelText);
    }

    public String getExtraText() {
        return "";
    }

    /**
     * While this answers false the back key is swallowed, so the dialog stays open.
     */
    public boolean isBackAllowed() {
        return true;
    }

    public void onConfirm() {
    }

    public void onCancel() {
    }

    public void onExtraClick() {
    }

    public void onDialogShown() {
    }

    public void onDismissed() {
    }

    /**
     * Runs after the dialog is created and before it is shown, for listeners of its own.
     */
    public void configureDialog(AlertDialogInstance dialog) {
    }

    public void showDialog() {
        DialogBuilder builder = new DialogBuilder(this.context);
        DialogParams params = (DialogParams) builder.target;
        // Inflated with no parent, so the root's layout parameters are not resolved against a
        // container; the view then becomes the builder's custom content.
        View view = params.inflater.inflate(this.layoutId, null);
        params.customView = view;
        params.title = getTitle();
        params.cancelable = isCancelable();
        // With this as key listener, every key event reaches onKey, which decides whether the back
        // key is swallowed.
        params.onKeyListener = this;
        // bindViews runs before the buttons are added and before createDialog, so changes a
        // subclass makes through the builder argument are taken into the dialog.
        bindViews(view, builder);
        // Each button uses this object as its click listener, so onClick maps the pressed button
        // back to onConfirm, onCancel or onExtraClick.
        if (hasPositiveButton()) {
            builder.setPositiveButtonText(getPositiveText(), this);
        }
        if (hasNegativeButton()) {
            builder.setNegativeButtonText(getCloseText(), this);
        }
        if (hasExtraButton()) {
            builder.setNeutralButton(getExtraText(), this);
        }
        AlertDialogInstance dialog = builder.createDialog();
        this.dialog = dialog;
        // The listeners are attached after createDialog but before show, so onDialogShown also
        // runs for the first showing.
        dialog.setOnShowListener(this);
        dialog.setOnDismissListener(this);
        configureDialog(dialog);
        dialog.show();
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onConfirm();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            onCancel();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            onExtraClick();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        onDialogShown();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        onDismissed();
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialogInterface);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Returning true consumes the event. Example: while isBackAllowed answers false,
        // KEYCODE_BACK gives true and the dialog stays open; any other key, or back while it is
        // allowed, gives false and gets the default handling. The test applies to both key-down
        // and key-up events.
        return keyCode == KeyEvent.KEYCODE_BACK && !isBackAllowed();
    }

    /** Whether pressing a button may close the dialog; a dialog that must stay open answers false. */
    public boolean allowsDismiss() {
        return true;
    }
}
