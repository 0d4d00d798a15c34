/*
 * Defers the dialog's content until it is created. DialogBuilder writes the title, icon, message,
 * list and view into the Controller, and onCreate applies them before AppCompat's own onCreate
 * builds the layout. The shown title, message and icon views are found afterwards. Buttons skip
 * this wait: Controller.setButton hands them straight to the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialog. DialogBuilder.createDialog fills controller with the title, message,
 * buttons, list and custom view; they are handed to the AppCompat alert dialog when it is created.
 */
public class AlertDialogInstance extends AlertDialog {
    public final Controller controller;

    public AlertDialogInstance(Context context, int themeResId) {
        // resolveDialogTheme must be static because it runs inside the super call, before the
        // instance exists.
        super(context, resolveDialogTheme(context, themeResId));
        // The Controller reads layout ids from the dialog's context, so it can only be built after
        // super has set that context.
        this.controller = new Controller(this);
    }

    /**
     * A full resource id (package byte set) is a theme of its own; anything else, 0 included,
     * takes the theme's alertDialogTheme.
     */
    public static int resolveDialogTheme(Context context, int resid) {
        // Example: 0x7F0A0001 has top byte 0x7F and is used as given; 0 has top byte 0 and falls
        // through to the attribute lookup.
        if (((resid >>> 24) & 0xFF) >= 1) {
            return resid;
        }
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Controller c = this.controller;
        // A custom title view takes the place of the title and icon, which are then not applied at
        // all.
        if (c.customTitleView != null) {
            setCustomTitle(c.customTitleView);
        } else {
            if (c.title != null) {
                setTitle(c.title);
            }
            if (c.icon != null) {
                setIcon(c.icon);
            } else if (c.iconId != 0) {
                setIcon(c.iconId);
            }
        }
        if (c.message != null) {
            setMessage(c.message);
        }
        if (c.listView != null) {
            c.listView.setAdapter(c.adapter);
            // With checkedItem at -1 nothing is checked; otherwise that row is checked and
            // scrolled into view.
            if (c.checkedItem > -1) {
                c.listView.setItemChecked(c.checkedItem, true);
                c.listView.setSelection(c.checkedItem);
            }
        }
        // A custom view takes the content area; otherwise the list does.
        if (c.view != null) {
            setView(c.view);
        } else if (c.listView != null) {
            setView(c.listView);
        }
        // The content is set before super.onCreate, which installs the layout, so the lookups
        // below only find views after this call.
        super.onCreate(savedInstanceState);
        // Any of these lookups gives null when the installed layout lacks that id.
        c.titleView = findViewById(androidx.appcompat.R.id.alertTitle);
        c.messageView = findViewById(android.R.id.message);
        c.iconView = findViewById(android.R.id.icon);
    }

    /**
     * The parts of the dialog as DialogBuilder sets them. The views are found once the dialog is
     * created; before that they are null.
     */
    public static final class Controller {
        public final AlertDialogInstance dialog;
        public View customTitleView;
        public CharSequence title;
        public TextView titleView;
        public Drawable icon;
        public int iconId;
        public ImageView iconView;
        public CharSequence message;
        public TextView messageView;
        public final int listLayout;
        public final int singleChoiceItemLayout;
        public final int listItemLayout;
        public ListAdapter adapter;
        /**
         * -1 means no list item starts checked.
         */
        public int checkedItem = -1;
        public ListView listView;
        public View view;
        public boolean viewSpacingSpecified;

        public Controller(AlertDialogInstance dialog) {
            this.dialog = dialog;
            // The three layout ids come from the theme's alertDialogStyle; an id the style doesn't
            // set reads as 0.
            TypedArray a = dialog.getContext().obtainStyledAttributes(null, androidx.appcompat.R.styleable.AlertDialog, androidx.appcompat.R.attr.alertDialogStyle, 0);
            this.listLayout = a.getResourceId(androidx.appcompat.R.styleable.AlertDialog_listLayout, 0);
            this.singleChoiceItemLayout = a.getResourceId(androidx.appcompat.R.styleable.AlertDialog_singleChoiceItemLayout, 0);
            this.listItemLayout = a.getResourceId(androidx.appcompat.R.styleable.AlertDialog_listItemLayout, 0);
            a.recycle();
        }

        /**
         * Unlike the other parts, buttons go to the dialog at once rather than waiting for
         * onCreate.
         */
        public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
            this.dialog.setButton(whichButton, text, listener);
        }
    }
}
