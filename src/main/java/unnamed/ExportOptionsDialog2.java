/*
 * Shows one of two dialogs chosen by mode. Mode 0 asks for export choices through four check boxes
 * whose states persist in the msf_export_settings preferences, with an optional name field; mode 1
 * asks for a name plus a variable list of labelled options. Several fields hold different types
 * per mode: in mode 0 checkBoxes, checkedStates, callback and audioBox are the four CheckBoxes and
 * choices is the listener, while in mode 1 they hold the box list, the initial SparseBooleanArray
 * states, the OptionsSelectionListener and an optional message String. bindViews must run before
 * onDialogShown and onConfirm, since both use views it stores.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.regex.Matcher;

public final class ExportOptionsDialog2 extends BaseDialog {
   public final String title;
   public Object callback;
   /**
    * In mode 0, true keeps the name field shown and ties the OK button to it; in mode 1, true
    * disables editing of the name field.
    */
   public boolean readOnly;
   public final String initialText;
   public EditText nameField;
   public final Object choices;
   public Object audioBox;
   public int mode;
   public Object checkBoxes;
   public Object checkedStates;

   /**
    * Mode 0 with a name field: initialText must be non-null, since onDialogShown reads its length
    * without a null check.
    */
   public ExportOptionsDialog2(Activity activity, String title, String initialText, DispatchingListener listener) {
      super(activity, R.layout.msf_export_options_dialog);
      this.mode = 0;
      this.readOnly = true;
      this.title = title;
      this.initialText = initialText;
      this.choices = listener;
   }

   /**
    * Mode 1: the options are copied into a new list, so later changes to the caller's list do not
    * reach the dialog.
    */
   public ExportOptionsDialog2(HostActivity host, String title, String initialText, ArrayList options, OptionsSelectionListener listener) {
      super(host, R.layout.name_with_options_dialog);
      this.mode = 1;
      this.choices = new ArrayList();
      this.checkBoxes = new ArrayList();
      this.checkedStates = new SparseBooleanArray();
      this.audioBox = null;
      this.readOnly = false;
      ((ArrayList)this.choices).addAll(options);
      this.title = title;
      this.initialText = initialText;
      this.callback = listener;
   }

   /**
    * The message is kept in audioBox; bindViews shows it in the message view above the options.
    */
   public ExportOptionsDialog2(HostActivity host, String title, String message, String initialText, ArrayList options, OptionsSelectionListener listener) {
      this(host, title, initialText, options, listener);
      this.mode = 1;
      this.audioBox = message;
   }

   /**
    * readOnly false hides the text layout in bindViews, so no name is asked for.
    */
   public ExportOptionsDialog2(Activity activity, String title, OptionsListener listener) {
      super(activity, R.layout.msf_export_options_dialog);
      this.mode = 0;
      this.title = title;
      this.readOnly = false;
      this.initialText = "";
      this.choices = listener;
   }

   @Override
   public final String getTitle() {
      String title = this.title;
      switch(this.mode) {
      case 0:
         return title;
      default:
         return title;
      }
   }

   @Override
   public final void onDialogShown() {
      int mode = this.mode;
      String text = this.initialText;
      switch(mode) {
      case 0:
         if (this.readOnly) {
            // -1 is DialogInterface.BUTTON_POSITIVE; with no initial text the OK button starts
            // disabled, and a ButtonTextEnabler bound to it is attached to the name field.
            Button okButton = this.dialog.getButton(-1);
            if(text.length() > 0) {
               this.nameField.setText(text);
            } else {
               okButton.setEnabled(false);
            }

            this.nameField.addTextChangedListener(new ButtonTextEnabler(okButton, 1));
         }

         return;
      default:
         Button okButton = this.dialog.getButton(-1);
         if(null != text && text.length() > 0) {
            this.nameField.setText(text);
            this.nameField.selectAll();
            // selectAll is followed by setSelection at the text length, so the caret ends after
            // the prefilled name; e.g. "Set A" leaves it at 5.
            this.nameField.setSelection(text.length());
         } else {
            okButton.setEnabled(false);
         }

         this.nameField.addTextChangedListener(new ButtonTextEnabler(okButton, 5));
         this.nameField.postDelayed(new SwitchRunnable(this, 13), 100L);
         return;
      }
   }

   @Override
   public final void onConfirm() {
      switch(this.mode) {
      // Arguments follow the bindViews order after the entered name: metadata, annotations, MIDI
      // commands, audio files.
      case 0:
         ((OptionsListener)this.choices).onOptionsSelected(this.nameField.getText().toString(), ((CheckBox)this.checkBoxes).isChecked(), ((CheckBox)this.checkedStates).isChecked(), ((CheckBox)this.callback).isChecked(), ((CheckBox)this.audioBox).isChecked());
         break;
      default:
         ArrayList boxes = (ArrayList)this.checkBoxes;
         OptionsSelectionListener listener = (OptionsSelectionListener)this.callback;
         if(listener != null) {
            // checked[i] is the state of box i, which bindViews made for option i; e.g. six
            // options give six flags. Nothing is reported when no listener was given.
            boolean[] checked = new boolean[boxes.size()];

            for(int index = 0; index < boxes.size(); ++index) {
               checked[index] = ((CheckBox)boxes.get(index)).isChecked();
            }

            listener.onOptionsSelected(this.nameField.getText().toString(), checked);
         }
      }

   }

   @Override
   public final void bindViews(View view, DialogBuilder builder) {
      int mode = this.mode;
      Context context = this.context;
      switch(mode) {
      case 0:
         this.nameField = (EditText)view.findViewById(R.id.nameEditText);
         this.checkBoxes = (CheckBox)view.findViewById(R.id.cbMetadata);
         this.checkedStates = (CheckBox)view.findViewById(R.id.cbAnnotations);
         this.callback = (CheckBox)view.findViewById(R.id.cbMidiCommands);
         this.audioBox = (CheckBox)view.findViewById(R.id.cbAudioFiles);
         if(!this.readOnly) {
            view.findViewById(R.id.textLayout).setVisibility(8);
         }

         // A box defaults to checked when its key is absent; each box then gets a
         // SettingToggleListener numbered 0 to 3 in the same order as the keys read here.
         SharedPreferences prefs = context.getSharedPreferences("msf_export_settings", 0);
         ((CheckBox)this.checkBoxes).setChecked(prefs.getBoolean("include_metadata", true));
         ((CheckBox)this.checkedStates).setChecked(prefs.getBoolean("include_annotations", true));
         ((CheckBox)this.callback).setChecked(prefs.getBoolean("include_midi", true));
         ((CheckBox)this.audioBox).setChecked(prefs.getBoolean("include_audio", true));
         ((CheckBox)this.checkBoxes).setOnCheckedChangeListener(new SettingToggleListener(this, 0));
         ((CheckBox)this.checkedStates).setOnCheckedChangeListener(new SettingToggleListener(this, 1));
         ((CheckBox)this.callback).setOnCheckedChangeListener(new SettingToggleListener(this, 2));
         ((CheckBox)this.audioBox).setOnCheckedChangeListener(new SettingToggleListener(this, 3));
         break;
      default:
         ArrayList boxes = (ArrayList)this.checkBoxes;
         ArrayList options = (ArrayList)this.choices;
         String message = (String)this.audioBox;
         EditText nameEdit = (EditText)view.findViewById(R.id.nameEditText);
         this.nameField = nameEdit;
         if(this.readOnly) {
            nameEdit.setEnabled(false);
         }

         if(message != null) {
            TextView messageView = (TextView)view.findViewById(R.id.textMsg);
            messageView.setVisibility(0);
            messageView.setText(message);
         }

         // The first four options use the layout's check boxes; further ones are added at runtime.
         for(int index = 0; index < options.size(); ++index) {
            CheckBox box;
            if(index == 0) {
               box = (CheckBox)view.findViewById(R.id.cb1);
            } else if(index == 1) {
               box = (CheckBox)view.findViewById(R.id.cb2);
            } else if(index == 2) {
               box = (CheckBox)view.findViewById(R.id.cb3);
            } else if(index == 3) {
               box = (CheckBox)view.findViewById(R.id.cb4);
            } else {
               // Options past the fourth get a new ThemedCheckBox, attached only when the root
               // view is a LinearLayout; it is added to boxes either way, so onConfirm reports it.
               box = new ThemedCheckBox(context, null);
               if(view instanceof LinearLayout) {
                  LinearLayout layout = (LinearLayout)view;
                  // -2 is LayoutParams.WRAP_CONTENT in both directions; the top margin is copied
                  // from the first box, which index 0 added to boxes earlier in this loop.
                  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                  params.topMargin = ((LinearLayout.LayoutParams)((CheckBox)boxes.get(0)).getLayoutParams()).topMargin;
                  layout.addView(box, params);
               }
            }

            // States come from setChecked2; an index never set reads as false from the
            // SparseBooleanArray.
            box.setChecked(((SparseBooleanArray)this.checkedStates).get(index));
            box.setVisibility(0);
            box.setText((CharSequence)options.get(index));
            boxes.add(box);
         }
      }

   }

   /**
    * Writes to the same preferences file bindViews reads; apply() updates memory at once and
    * writes to disk in the background.
    */
   public void saveSetting(String key, boolean value) {
      SharedPreferences.Editor editor = this.context.getSharedPreferences("msf_export_settings", 0).edit();
      editor.putBoolean(key, value);
      Matcher matcher = AppUtils.sharedMatcher;
      editor.apply();
   }

   /**
    * Valid only in mode 1, where checkedStates is a SparseBooleanArray, and it only takes effect
    * if called before bindViews copies the states into the boxes.
    */
   public void setChecked2(int index, boolean checked) {
     ((SparseBooleanArray)this.checkedStates).put(index, checked);
   }
}
