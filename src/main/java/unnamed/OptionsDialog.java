/*
 * Drives several settings dialogs from one class. The mode chosen at construction decides the
 * title, which views bindViews stores into the six slot fields, and what onConfirm writes back.
 * Mode 1 edits the sync options of an AudioController held in extra and saves them to shared
 * preferences. Mode 3 shows a message with one checkbox per option and hands the checked states to
 * a listener. Mode 4 edits the song editor's crop, camera and text settings. onConfirm reads the
 * views that bindViews stored, so binding must happen first. Mode 5 blocks the back key, and
 * face-gesture callbacks show labels.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

import android.widget.Switch;

// One dialog class for several screens; what each slot field holds depends on the mode
public final class OptionsDialog extends BaseDialog implements FaceDetectorListener {

    /**
     * Selects the screen. Modes 0, 2 and 5 have no binding or confirm step in this class.
     */
    public final int mode;
    /**
     * What the slots hold depends on the mode. In mode 3, first is the option list, second the
     * message view, third the checkbox list, fourth the listener, fifth the title and sixth the
     * message. In modes 1 and 4 the slots hold the bound views. For gesture labels, first must
     * hold a HostActivity.
     */
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object sixth;
    /**
     * Holds the per-mode model: an AudioController in mode 1, the SongEditorActivity in mode 4,
     * and the initial checked states in mode 3.
     */
    public Object extra;

    public OptionsDialog(Context ctx, ArrayList<String> options, OptionsResultListener prompt, String title, String msg) {
        super(ctx, R.layout.msg_with_options);
        mode = 3;
        // The options are copied into a new list, so later changes to the caller's list don't
        // alter the checkboxes.
        ArrayList<String> optionsCopy = new ArrayList<String>();
        first = optionsCopy;
        ArrayList<CheckBox> checkboxes = new ArrayList<CheckBox>();
        third = checkboxes;
        // Starts empty, so every checkbox starts unchecked, because SparseBooleanArray.get returns
        // false for a missing key.
        extra = new SparseBooleanArray();
        optionsCopy.addAll(options);
        fourth = prompt;
        fifth = title;
        sixth = msg;
    }


    public OptionsDialog(SongEditorActivity songEditorActivity) {
        super(songEditorActivity, R.layout.song_editor_settings_dialog);
        mode = 4;
        this.extra = songEditorActivity;
    }

    /**
     * Used for the other modes. Any slot a mode reads but no constructor fills, such as extra in
     * mode 1 or first for the gesture labels, must be set by the caller before it is used.
     */
    public OptionsDialog(Context ctx, int customLayout, int mode) {
        super(ctx, customLayout);
        this.mode = mode;
    }


    private void noop() {
    }

    @Override
    public final String getTitle() {
        switch (this.mode) {
            case 0:
            case 2:
                return context.getString(R.string.folder_mappings);
            case 1:
                return context.getString(R.string.connection_settings_title);
            case 3:
                return (String)this.fifth;
            case 4:
                return context.getString(R.string.song_editor_settings_title);
            case 5:
                return context.getString(R.string.test_gestures);
        }
        // Unknown modes fall back to the gesture-test title.
        return context.getString(R.string.test_gestures);
    }

    @Override
    public final void bindViews(View root, DialogBuilder mBuilder) {
        CheckBox v;
        switch (this.mode) {
            // Copies the AudioController's current settings into the views, so the dialog opens
            // showing the saved state.
            case 1:
                this.first = (ClearableEditText)root.findViewById(R.id.editDeviceName);
                this.second = (CheckBox)root.findViewById(R.id.cbLetLeaderTurnPages);
                this.third = (CheckBox)root.findViewById(R.id.cbLetLeaderLoad);
                this.fourth = (CheckBox)root.findViewById(R.id.cbLetLeaderSyncSongs);
                this.fifth = (CheckBox)root.findViewById(R.id.cbLetLeaderSyncAnnotations);
                this.sixth = (Spinner)root.findViewById(R.id.spinnerMatchSongs);
                ((ClearableEditText)this.first).setText(((AudioController)this.extra).connectionName);
                ((CheckBox)this.second).setChecked(((AudioController)this.extra).syncPages);
                ((CheckBox)this.third).setChecked(((AudioController)this.extra).syncSongs);
                ((CheckBox)this.fourth).setChecked(((AudioController)this.extra).syncSetlists);
                ((CheckBox)this.fifth).setChecked(((AudioController)this.extra).syncAnnotations);
                ((Spinner)this.sixth).setSelection(((AudioController)this.extra).songMatchMode, true);
                return;
            case 4:
                this.first = (Spinner)root.findViewById(R.id.applyCropSpinner);
                this.second = (Switch)root.findViewById(R.id.autoCropSwitch);
                this.third = (Switch)root.findViewById(R.id.aggressiveSwitch);
                this.fourth = (Switch)root.findViewById(R.id.populateFieldsAudioSwitch);
                this.fifth = (Switch)root.findViewById(R.id.capitalizeEachWordSwitch);
                this.sixth = (Spinner)root.findViewById(R.id.cameraModeSpinner);
                // Fills the crop spinner from a string array. Its selected position is stored
                // directly as the activity's applyCrop index.
                SpinnerUtils.fillFromArray(context, (Spinner)this.first, R.array.apply_rotation_crop_choices);
                // Spinner position 0 means the new camera mode and 1 the legacy one; onConfirm
                // reads it back with the same mapping.
                final String[] itemArray = new String[2];
                SongEditorActivity songEditorActivity = (SongEditorActivity)this.extra;
                itemArray[0] = songEditorActivity.getString(R.string.camera_mode_auto);
                itemArray[1] = songEditorActivity.getString(R.string.camera_mode_legacy);

                final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(songEditorActivity, R.layout.ms_spinner_item, itemArray);
                spinnerAdapter.setDropDownViewResource(17367049);

                ((Spinner)sixth).setAdapter(spinnerAdapter);
                ((Spinner)sixth).setSelection(songEditorActivity.useNewCameraMode ? 0 : 1, true);

                ((Spinner)first).setSelection(songEditorActivity.applyCrop, true);
                ((Switch)second).setChecked(songEditorActivity.autoCrop);
                ((Switch)third).setChecked(AppFlags.aggressivelyCrop);
                ((Switch)fourth).setChecked(AppFlags.useAudioForFields);
                ((Switch)fifth).setChecked(AppFlags.capitalizeEachWord);
                return;

            // Shows one checkbox per option in option order and adds each to the same list that
            // onConfirm reads back.
            case 3:
                Context context = this.context;
                ArrayList<CheckBox> rebuilt = (ArrayList<CheckBox>)this.third;
                ArrayList<String> options = (ArrayList<String>)this.first;
                this.second = (TextView)root.findViewById(R.id.msg);
                ((TextView)this.second).setText((String)this.sixth);
                // An empty message hides its view (8 is View.GONE), so no blank gap remains above
                // the checkboxes.
                if (((String)this.sixth).length() == 0) {
                    ((TextView)this.second).setVisibility(8);
                }
                for (int i = 0; i < options.size(); ++i) {
                    // The first four options reuse cb1 to cb4 from the layout. From the fifth
                    // option on, checkboxes are created in code.
                    if (i == 0) {
                        v = (CheckBox)root.findViewById(R.id.cb1);
                    }
                    else if (i == 1) {
                        v = (CheckBox)root.findViewById(R.id.cb2);
                    }
                    else if (i == 2) {
                        v = (CheckBox)root.findViewById(R.id.cb3);
                    }
                    else if (i == 3) {
                        v = (CheckBox)root.findViewById(R.id.cb4);
                    }
                    else {
                        v = new ThemedCheckBox(context, null);
                        // A created checkbox is attached only when the root is a LinearLayout.
                        // Otherwise it still joins the list and its state is still read on
                        // confirm, but it is never shown.
                        if (root instanceof LinearLayout) {
                            final LinearLayout linearLayout = (LinearLayout)root;
                            // -2 is WRAP_CONTENT for both width and height.
                            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                            // Copies the first checkbox's top margin so added rows are spaced like
                            // the layout's own rows. By the fifth option the list already holds
                            // cb1 at index 0.
                            layoutParams.topMargin = ((LinearLayout.LayoutParams)rebuilt.get(0).getLayoutParams()).topMargin;
                            linearLayout.addView((View)v, (ViewGroup.LayoutParams)layoutParams);
                        }
                    }
                    // The initial state is looked up in extra by option index.
                    v.setChecked(((SparseBooleanArray)this.extra).get(i));
                    // Layout checkboxes are made visible only when an option uses them, so unused
                    // ones keep the visibility the layout gives them.
                    v.setVisibility(0);
                    v.setText((CharSequence)options.get(i));
                    rebuilt.add(v);
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onDialogShown() {
        switch (this.mode) {
            default:
                return;
        }
    }

    @Override
    public final void onConfirm() {
        switch (this.mode) {
            case 1: {
                final AudioController controller = (AudioController)this.extra;
                controller.connectionName = ((ClearableEditText)this.first).getText().toString();
                // An empty name falls back to AppUtils.getDeviceName before it is saved.
                if (controller.connectionName.length() == 0) {
                    controller.connectionName = AppUtils.getDeviceName(context);
                }
                controller.syncPages = ((CheckBox)this.second).isChecked();
                controller.syncSongs = ((CheckBox)this.third).isChecked();
                controller.syncSetlists = ((CheckBox)this.fourth).isChecked();
                controller.syncAnnotations = ((CheckBox)this.fifth).isChecked();
                // The spinner index itself is stored as the match mode, so the order of the
                // spinner's entries defines the saved values.
                controller.songMatchMode = ((Spinner)this.sixth).getSelectedItemPosition();
                // The keys pair with the checkboxes bound in bindViews: syncSongs is saved as
                // let_master_load_songs and syncSetlists as let_master_sync_songs.
                final SharedPreferences.Editor edit = context.getSharedPreferences("connect_devices_settings", 0).edit();
                edit.putInt("match_songs_using", controller.songMatchMode);
                edit.putBoolean("let_master_turn_pages", controller.syncPages);
                edit.putBoolean("let_master_load_songs", controller.syncSongs);
                edit.putBoolean("let_master_sync_songs", controller.syncSetlists);
                edit.putBoolean("let_master_sync_annotations", controller.syncAnnotations);
                edit.putString("device_name", controller.connectionName);
                edit.apply();
                return;
            }
            case 4: {
                SongEditorActivity activity = (SongEditorActivity)this.extra;
                // Computed before AppFlags.capitalizeEachWord is overwritten below, so it is true
                // exactly when the switch changes that flag. Computed after the overwrite, it
                // would always be false.
                boolean capitalizeFields = AppFlags.capitalizeEachWord != ((Switch)this.fifth).isChecked();
                activity.applyCrop = ((Spinner)this.first).getSelectedItemPosition();
                activity.autoCrop = ((Switch)this.second).isChecked();

                boolean oldCameraMode = activity.useNewCameraMode;
                activity.useNewCameraMode = ((Spinner)this.sixth).getSelectedItemPosition() == 0;

                AppFlags.useAudioForFields = ((Switch)this.fourth).isChecked();

                // Crop and camera choices go to the song_editor_settings file. The three flags go
                // to the preferences from PreferencesProvider.
                final SharedPreferences.Editor editorPrefs = activity.getSharedPreferences("song_editor_settings", 0).edit();
                editorPrefs.putInt("apply_crop", activity.applyCrop);
                editorPrefs.putBoolean("auto_crop", activity.autoCrop);
                editorPrefs.putBoolean("use_new_camera_mode", activity.useNewCameraMode);
                Matcher matcher = AppUtils.matcher;
                editorPrefs.apply();

                AppFlags.aggressivelyCrop = ((Switch)this.third).isChecked();
                AppFlags.capitalizeEachWord = ((Switch)this.fifth).isChecked();
                final SharedPreferences.Editor sharedPrefs = PreferencesProvider.getPreferences(activity).edit();
                sharedPrefs.putBoolean("aggressively_crop", AppFlags.aggressivelyCrop);
                sharedPrefs.putBoolean("use_audio_for_fields", AppFlags.useAudioForFields);
                sharedPrefs.putBoolean("capitalize_each_word", AppFlags.capitalizeEachWord);
                sharedPrefs.apply();

                // The fields are updated only when the flag changed. Example: flag true and switch
                // off gives true here, and the title and keywords fields get TYPE_CLASS_TEXT
                // without word capitalization.
                if (capitalizeFields) {
                    final FieldsTabFragment field = activity.editorData.songInfoFragment;
                    // The fields tab may not exist yet, and then nothing is updated.
                    if (field != null) {
                        int inputType;
                        if (AppFlags.capitalizeEachWord) {
                            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                        } else {
                            inputType = InputType.TYPE_CLASS_TEXT;
                        }

                        if (field.popupView != null) {
                            field.hidePopup();
                        }

                        field.titleEdit.setInputType(inputType);
                        field.keywordsEdit.setInputType(inputType);
                    }
                }

                return;
            }

            case 3: {
                final ArrayList<CheckBox> checkboxes = (ArrayList<CheckBox>)this.third;
                final OptionsResultListener prompt = (OptionsResultListener)this.fourth;
                // The result has one entry per checkbox in list order, so index i answers option
                // i, including any checkboxes created in code.
                final boolean[] checked = new boolean[checkboxes.size()];

                for (int i = 0; i < checkboxes.size(); ++i) {
                    checked[i] = checkboxes.get(i).isChecked();
                }

                prompt.onOptionsChosen(checked);
                return;
            }
            default:
                break;
        }
    }

    @Override
    public void configureDialog(final AlertDialogInstance alertDialogInstance) {
        switch (this.mode) {
            default:
                return;
        }
    }

    /**
     * Mode 5 refuses the back key. Every other mode defers to the base dialog.
     */
    @Override
    public boolean isBackAllowed() {
        switch (this.mode) {
            case 5:
                return false;
            default:
                return super.isBackAllowed();
        }
    }

    /**
     * Every gesture callback below ends here. The label is posted to the UI thread of the
     * HostActivity held in first, so first must hold one whenever a callback fires.
     */
    public void showLabel(final int labelResId) {
        ((HostActivity)this.first).runOnUiThread(new IndexedRunnable(labelResId, 19, this));
    }

    @Override
    public void onCameraError(final String s) {
    }

    @Override
    public void onTurnHeadLeft() {
        this.showLabel(R.string.turn_left_label);
    }

    @Override
    public void onTurnHeadRight() {
        this.showLabel(R.string.turn_right_label);
    }

    @Override
    public void onTiltHeadUp() {
        this.showLabel(R.string.tilt_head_up_label);
    }

    @Override
    public void onTiltHeadDown() {
        this.showLabel(R.string.tilt_head_down_label);
    }

    @Override
    public void onLeftWink() {
        this.showLabel(R.string.left_wink_label);
    }

    @Override
    public void onRightWink() {
        this.showLabel(R.string.right_wink_label);
    }

    @Override
    public void onSmile() {
        this.showLabel(R.string.smile_label);
    }

    @Override
    public void onRaiseEyebrows() {
        this.showLabel(R.string.raise_eyebrows_label);
    }

    @Override
    public void onOpenMouth() {
        this.showLabel(R.string.open_mouth_label);
    }

    @Override
    public void onMoveLipsLeft() {
        this.showLabel(R.string.move_lips_left_label);
    }

    @Override
    public void onMoveLipsRight() {
        this.showLabel(R.string.move_lips_right_label);
    }
}
