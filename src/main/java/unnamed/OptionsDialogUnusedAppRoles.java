// App roles moved out of OptionsDialog (mode 2 sync folder mappings list, mode 4's files-tab camera views, mode 5 face gesture test) that no code in the tree constructs; they need classes the tree lacks (MappingListAdapter, SyncMappingsListener, editor fragments, FaceGestureSession, FacePreviewSurfaceView). Out of the build.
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
import com.quabevel.mobilesheetspro.core.face.FacePreviewSurfaceView;
import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import android.widget.Switch;

final class OptionsDialogUnusedAppRoles {
    public final int mode;
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object sixth;
    public Object extra;

    // from constructors:
    /**
     * Mode 5 is the face gesture test; first holds the host activity, fourth the detection state
     * passed on to the session.
     */
    public OptionsDialog(HostActivity activity, DialogState detectionState) {
        super(activity, R.layout.test_face_gesture_dialog);
        mode = 5;
        this.extra = new GestureDialogCallback(this, 1);
        this.first = activity;
        this.fourth = detectionState;
    }

    // from bindViews:
            case 2:
                this.fourth = (ListView)root.findViewById(R.id.lvMappings);
                this.fifth = (TintableImageButton)root.findViewById(R.id.btnNewMapping);
                ((ListView)this.fourth).setOnItemClickListener(new ItemClickListener(this, 8));
                ((TintableImageButton)this.fifth).setOnClickListener(new ViewClickDispatcher(this, 14));
                // Mode 2 shows the list held in first; onConfirm copies it back into second.
                ArrayList items = (ArrayList)this.first;
                EraserValueListener listener = new EraserValueListener(this, 19);
                MappingListAdapter adapter = new MappingListAdapter();
                adapter.items = items;
                adapter.inflater = LayoutInflater.from(mContext);
                adapter.listener = listener;
                this.sixth = adapter;
                ((ListView)this.fourth).setAdapter(adapter);
                return;

    // from bindViews-default:
                // Mode 5 keeps the root so onDialogShown can cap its height.
                this.sixth = root;
                this.second = (FacePreviewSurfaceView)root.findViewById(R.id.preview_surface_view);
                this.fifth = (TextView)root.findViewById(R.id.lblGesture);

    // from onDialogShown:
            case 5: {
                ((FaceGestureSession)this.third).attach((HostActivity)this.first);
                // At most 70% of the screen height, capped at 700dp
                float h = Math.min(mContext.getResources().getDisplayMetrics().heightPixels * 0.7f, Settings2.density * 700.f);
                ((View)this.sixth).getLayoutParams().height = (int)h;
                return;
            }

    // from onConfirm:
            case 2: {
                final ArrayList<StringPair> target = (ArrayList<StringPair>)this.second;
                // The working list is copied pair by pair, so the target shares no StringPair
                // objects with the list being edited.
                target.clear();
                final Iterator<StringPair> iterator = ((ArrayList<StringPair>)this.first).iterator();
                while (iterator.hasNext()) {
                    final StringPair pair = iterator.next();
                    target.add(new StringPair(pair.first, pair.second));
                }
                final SyncMappingsListener listener = (SyncMappingsListener)this.extra;
                if (listener != null) {
                    final SyncToDeviceActivity activity = listener.activity;
                    final int syncMode = SyncToDeviceActivity.syncMode;
                    final SyncOptions options = activity.syncOptions;
                    final ArrayList mappings = new ArrayList<StringPair>(target);

                    final SharedPreferences.Editor edit2 = activity.getSharedPreferences("sync_devices_settings", 0).edit();
                    // The count key tells readers how many indexed folder_name_/folder_path_
                    // entries to load.
                    edit2.putInt("number_folder_mappings", mappings.size());

                    if (options.folderMappings.size() > mappings.size()) {
                        for (int i = options.folderMappings.size() - 1; i < mappings.size(); ++i) {
                            edit2.remove("folder_name_" + i);
                            edit2.remove("folder_path_" + i);
                        }
                    }

                    for (int j = 0; j < mappings.size(); ++j) {
                        final StringPair mPair = (StringPair)mappings.get(j);
                        // Entries are stored as folder_name_N and folder_path_N for N from 0 to
                        // count - 1.
                        edit2.putString(ClassMapHelper.join(j, "folder_name_"), mPair.first);
                        edit2.putString("folder_path_" + j, mPair.second);
                    }

                    // The in-memory options are replaced only after the preferences have been
                    // written into the editor.
                    options.folderMappings.clear();
                    options.folderMappings.addAll(mappings);
                    Matcher matcher = AppUtils.matcher;
                    edit2.apply();
                }
                return;
            }

    // from onConfirm (mode 4, after the preferences and input types): the files tab's camera views
    // (primary/secondary/tertiary action, mode-changed notice) that the build's files tab does not have:
                final SongEditorFilesFragment filesFragment = activity.editorFragments.filesFragment;
                if (filesFragment != null) {
                    // A camera mode change only shows the mode changed notice; images are not
                    // reloaded here.
                    boolean refreshImages = oldCameraMode != activity.useNewCameraMode;
                    final Displayable displayable = filesFragment.owner.fileList.find(filesFragment.selection.current.id);
                    if (displayable != null) {
                        filesFragment.primaryActionView.setVisibility(displayable.hasPrimaryAction() ? View.VISIBLE : View.GONE);
                        filesFragment.secondaryActionView.setVisibility(displayable.hasSecondaryActions() ? View.VISIBLE : View.GONE);
                        // The tertiary action follows the secondary-action flag, and stays visible
                        // even when nothing is selected.
                        filesFragment.tertiaryActionView.setVisibility(displayable.hasSecondaryActions() ? View.VISIBLE : View.GONE);
                    }
                    else {
                        filesFragment.primaryActionView.setVisibility(View.GONE);
                        filesFragment.secondaryActionView.setVisibility(View.GONE);
                        filesFragment.tertiaryActionView.setVisibility(View.VISIBLE);
                    }

                    if (refreshImages) {
                        filesFragment.modeChangedView.setVisibility(View.VISIBLE);
                    }
                }

                return;
            }

    // from configureDialog:
            case 5:
                // The session reports gestures back through this dialog's listener methods; it is
                // kept in third for onDialogShown.
                DialogState session = new FaceGestureSession(((HostActivity)this.first), ((DialogState)this.fourth), ((FacePreviewSurfaceView)this.second), this, new GestureDialogCallback(this, 0));
                this.third = session;
                session.start();
                return;

    // from bindViews (mode 0: the folder mapping dialog of MappingsFragment, which nothing in the tree creates):
            case 0:
                // Mode 0: third and fourth become the device and backup path fields, replacing
                // whatever those slots held before binding.
                this.third = (EditText)root.findViewById(R.id.editDevicePath);
                this.fourth = (EditText)root.findViewById(R.id.editBackupPath);
                // When first is set the mapping is being edited, and second must then hold the
                // matching backup pair.
                if (first != null) {
                    ((EditText)this.third).setText(((StringPair)first).second);
                    ((EditText)this.fourth).setText(((StringPair)second).second);
                }
                // The path listeners are only installed when hosted by an Activity, which the
                // touch handler presumably needs for launching a picker.
                if (context instanceof Activity) {
                    this.fifth = (Activity)context;
                    ((EditText)this.third).setKeyListener(null);
                    ((EditText)this.third).setFocusable(true);
                    ((EditText)this.third).setOnTouchListener(new TouchDispatcher(this, 1));
                    ((EditText)this.third).addTextChangedListener(new FieldTextWatcher(this, 0));
                    ((EditText)this.fourth).addTextChangedListener(new FieldTextWatcher(this, 1));
                    return;
                }
                return;

    // from onDialogShown (mode 0):
            case 0: {
                // -1 is the positive button
                View positiveButton = dialog.getButton(-1);
                // Mode 0 keeps the button and sets its initial state; an empty path field leaves
                // it disabled.
                extra = positiveButton;
                positiveButton.setEnabled(((EditText)this.third).length() > 0 && ((EditText)this.fourth).length() > 0);
                return;
            }

    // from onConfirm (mode 0):
            case 0: {
                // Mode 0 saves nothing unless sixth holds the mappings host.
                if (this.sixth == null) {
                    return;
                }
                MappingsFragment mappings = (MappingsFragment)this.sixth;
                StringPair existing = (StringPair)this.first;
                EditText devicePath = (EditText)this.third;
                // An edited mapping is updated in place; a new one is appended to both lists.
                if (existing != null) {
                    existing.second = devicePath.getText().toString();
                    ((StringPair)this.second).second = ((EditText)this.fourth).getText().toString();
                    mappings.adapter.notifyDataSetChanged();
                }
                else {
                    final StringPair m3 = new StringPair("", devicePath.getText().toString());
                    final StringPair m4 = new StringPair("", ((EditText)this.fourth).getText().toString());

                    ArrayList<StringPair> mPairs = mappings.mappings;
                    // Its key is the list size before appending, so keys run 0, 1, 2 in insertion
                    // order.
                    m3.first = String.valueOf(mPairs.size());

                    ArrayList<StringPair> mPairs2 = mappings.backupMappings;
                    m4.first = String.valueOf(mPairs2.size());

                    mPairs.add(m3);
                    mPairs2.add(m4);

                    mappings.adapter.notifyDataSetChanged();
                }
                return;
            }
}
