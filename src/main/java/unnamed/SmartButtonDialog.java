package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Editor for one smart button; every change goes into editedData, and originalData is passed back
 * unchanged on save so the caller can tell which button was edited.
 */
public final class SmartButtonDialog extends BaseDialog implements CommandListener, DragSortListView.DropListener, DragSortListView.RemoveListener, OptionChangeListener, OptionListener, MidiEventListener {
    public final SmartButtonSaveListener saveCallback;
    public final ElementData editedData;
    public boolean songLoaded = false;
    public Song currentPageInfo;
    public int maxPage = 0;
    public boolean updatingPageText = false;
    public final IndexedTask dialogTask = new IndexedTask(this, 3);
    public final String pagesLabel;
    public final SheetsApplication dialogHost;
    public final SongLibrary pageSource;

    public EditText pageEdit;
    public View pageLayout;
    public View fileLayout;
    public View audioFileLayout;
    public View audioFileLayout2;
    public View urlLayout;
    public TextView songNameLabel;
    public TintableImageButton findSongButton;
    public CheckableAdapter commandListAdapter;
    public DragSortListView commandList;
    public ClearableEditText labelEdit;
    public Spinner sizeSpinner;
    public SpinnerHelper sizeSpinnerHelper;
    public Spinner actionSpinner;
    public SpinnerHelper actionSpinnerHelper;
    public SpinnerHelper audioFileSpinnerHelper;
    public View loadSongLayout;
    public View midiLayout;
    public TintableImageButton midiEditButton;
    public TintableImageButton midiListenButton;
    public TextView maxPageLabel;
    public TextView fileLabel;
    public TintableImageButton fileButton;
    public TintableImageButton newCommandButton;
    public ImageButton genosLinkButton;
    public ImageButton timeLinkButton;
    public EditText urlEdit;
    public EditText startTimeEdit;
    public ElementData originalData;
    public ProgressDialog progressDialog;
    public final MidiCommandFormatter commandFormatter;
    public boolean awaitingSysex;
    public boolean awaitingSysexTail;
    public MidiCommand pendingCommand;

    /**
     * Edit mode: the button is copied first, so cancelling the dialog leaves the original
     * untouched.
     */
    public SmartButtonDialog(HostActivity activityRef, SheetsApplication activityHost2, ElementData smartButton, SmartButtonSaveListener smartButtonSaveListener) {
        super(activityRef, R.layout.smart_button_dialog);
        this.pagesLabel = activityRef.getString(R.string.pages);
        this.originalData = smartButton;
        this.editedData = smartButton.copyWithStyle(smartButton.style);
        this.saveCallback = smartButtonSaveListener;
        this.commandFormatter = new MidiCommandFormatter(activityRef, false);
        this.dialogHost = activityHost2;
        this.pageSource = activityHost2.database;
    }

    /**
     * New-button mode: originalData stays null, which later picks the "new" title and reloads the
     * last used size and action.
     */
    public SmartButtonDialog(HostActivity activityRef, SheetsApplication activityHost2, Song song, SmartButtonSaveListener smartButtonSaveListener) {
        super(activityRef, R.layout.smart_button_dialog);
        this.pagesLabel = activityRef.getString(R.string.pages);
        ElementData smartButton = new ElementData();
        this.editedData = smartButton;
        // -1 in id and valueA marks a button not saved yet that has no song linked.
        smartButton.id = -1;
        smartButton.valueA = -1;
        smartButton.marginX = 1.0f;
        smartButton.marginY = 1.0f;
        smartButton.flagged = false;
        smartButton.text = "";
        smartButton.order = 1;
        smartButton.extra = 1;
        smartButton.children = new ArrayList();
        this.editedData.style = song;
        this.saveCallback = smartButtonSaveListener;
        this.commandFormatter = new MidiCommandFormatter(activityRef, false);
        this.dialogHost = activityHost2;
        this.pageSource = activityHost2.database;
    }

    /**
     * Resume mode: editing carries on from a working copy made earlier, and the original is kept
     * for the save callback.
     */
    public SmartButtonDialog(HostActivity activityRef, SheetsApplication activityHost2, ElementData smartButton, ElementData smartButton2, SmartButtonSaveListener smartButtonSaveListener) {
        super(activityRef, R.layout.smart_button_dialog);
        this.pagesLabel = activityRef.getString(R.string.pages);
        this.originalData = smartButton;
        this.editedData = smartButton2;
        this.saveCallback = smartButtonSaveListener;
        this.commandFormatter = new MidiCommandFormatter(activityRef, false);
        this.dialogHost = activityHost2;
        this.pageSource = activityHost2.database;
    }

    /**
     * Shows a song's page details. Picking a different song resets the page to the first one,
     * because the stored page index belongs to the old song.
     */
    public final void showPageInfo(Song song) {
        int i;
        this.songNameLabel.setText(song.title);
        if (song.id != this.editedData.valueA) {
            ElementData smartButton = this.editedData;
            smartButton.valueA = song.id;
            smartButton.valueB = 0;
            i = smartButton.valueA;
        } else {
            i = this.editedData.valueA;
        }
        // The page row is shown only when the button points at a real song, meaning valueA is 0 or
        // more.
        this.pageLayout.setVisibility(i >= 0 ? 0 : 8);
        this.maxPage = song.pageCount;
        // The flag stays set while the text is filled in from code, so the page text watcher can
        // tell this apart from typing.
        this.updatingPageText = true;
        // valueB is zero-based and the field is one-based, so stored page 0 shows as "1".
        this.pageEdit.setText(String.valueOf(this.editedData.valueB + 1));
        this.updatingPageText = false;
        this.maxPageLabel.setText("(" + song.pageCount + " " + this.pagesLabel + ")");
    }

    /**
     * Runs only once per dialog. songLoaded stops a second text watcher and click listener being
     * added when the action switches back to this mode.
     */
    public final void showPageSelection() {
        if (this.songLoaded) {
            return;
        }
        this.songNameLabel.setText(this.context.getString(R.string.none));
        this.findSongButton.setOnClickListener(new ClickActionListener(this, 4));
        this.loadSongLayout.setVisibility(0);
        this.songLoaded = true;
        if (this.editedData.valueA >= 0) {
            // If the stored song id no longer matches a song, the label stays at "none".
            Song h2 = this.pageSource.getSong(this.editedData.valueA);
            if (h2 != null) {
                showPageInfo(h2);
            }
        }
        this.pageEdit.addTextChangedListener(new PageNumberWatcher(this, 1));
    }

    /**
     * Rebuilds the command list adapter from editedData.children. Pass true to keep the scroll
     * position after a remove, move or replace.
     */
    public final void refreshCommandList(boolean z) {
        int i = -1;
        int firstVisiblePosition = z ? this.commandList.getFirstVisiblePosition() : -1;
        ColoredArrayAdapter coloredArrayAdapter = this.commandListAdapter;
        if (coloredArrayAdapter != null) {
            // The selection is read from the old adapter before it is replaced, then put back only
            // if that index still exists in the new list.
            i = coloredArrayAdapter.selectedIndex;
        }
        ArrayList arrayList = this.editedData.children;
        // A null children list counts as an empty list.
        int size = arrayList != null ? arrayList.size() : 0;
        String[] strArr = new String[size];
        if (size > 0) {
            for (int i2 = 0; i2 < size; i2++) {
                strArr[i2] = this.commandFormatter.format((MidiCommand) this.editedData.children.get(i2));
            }
        }
        CheckableAdapter checkableAdapter = new CheckableAdapter(this.context, strArr, true);
        this.commandListAdapter = checkableAdapter;
        if (i >= 0 && i < size) {
            checkableAdapter.selectedIndex = i;
        }
        this.commandList.setAdapter(checkableAdapter);
        // A first-load refresh does not restore the scroll position.
        if (!z || firstVisiblePosition < 0) {
            return;
        }
        AbsListView absListView = this.commandList;
        if (absListView != null) {
            absListView.setSelectionFromTop(firstVisiblePosition, 0);
        }
    }

    @Override
    public void bindViews(View view, DialogBuilder dialogBuilder) {
        this.labelEdit = (ClearableEditText) view.findViewById(R.id.editLabel);
        this.actionSpinner = (Spinner) view.findViewById(R.id.spinnerAction);
        this.sizeSpinner = (Spinner) view.findViewById(R.id.spinnerButtonSize);
        this.songNameLabel = (TextView) view.findViewById(R.id.labelSongName);
        this.findSongButton = (TintableImageButton) view.findViewById(R.id.btnFindSong);
        this.midiLayout = view.findViewById(R.id.midiLayout);
        this.loadSongLayout = view.findViewById(R.id.loadSongLayout);
        this.pageLayout = view.findViewById(R.id.pageLayout);
        this.fileLayout = view.findViewById(R.id.fileLayout);
        this.audioFileLayout = view.findViewById(R.id.audioFileLayout);
        this.audioFileLayout2 = view.findViewById(R.id.audioFileLayout2);
        this.urlLayout = view.findViewById(R.id.urlLayout);
        this.pageEdit = (EditText) view.findViewById(R.id.editPage);
        this.maxPageLabel = (TextView) view.findViewById(R.id.maxPageLabel);
        this.commandList = (DragSortListView) view.findViewById(R.id.midiCommandList);
        this.newCommandButton = (TintableImageButton) view.findViewById(R.id.btnNewCmd);
        this.midiEditButton = (TintableImageButton) view.findViewById(R.id.btnEditCmd);
        this.midiListenButton = (TintableImageButton) view.findViewById(R.id.btnListen);
        this.fileLabel = (TextView) view.findViewById(R.id.labelFile);
        this.fileButton = (TintableImageButton) view.findViewById(R.id.btnFile);
        this.genosLinkButton = (ImageButton) view.findViewById(R.id.btnGenosLink);
        this.timeLinkButton = (ImageButton) view.findViewById(R.id.btnTimeLink);
        this.startTimeEdit = (EditText) view.findViewById(R.id.editStartTime);
        this.urlEdit = (EditText) view.findViewById(R.id.editUrl);
        this.audioFileSpinnerHelper = new SpinnerHelper((Spinner) view.findViewById(R.id.spinnerAudioFile));
        SpinnerUtils.fillFromArray(this.context, this.actionSpinner, R.array.smart_button_actions);
        Context context = this.context;
        SpinnerUtils.fillFromArray(context, this.sizeSpinner, R.array.smart_button_sizes);
        SheetsApplication activityHost2 = this.dialogHost;
        // The audio file choices come from the song open in the host, so the audio picker is
        // filled only when a song is open.
        Song song = (Song) activityHost2.sheetView.viewState.currentSong;
        this.currentPageInfo = song;
        if (song != null) {
            ArrayList<String> audioNames = new ArrayList<>();
            Iterator nameIterator = this.currentPageInfo.audioFiles.iterator();
            while (nameIterator.hasNext()) {
                audioNames.add(((AudioFile) nameIterator.next()).getName());
            }
            ArrayAdapter<String> audioAdapter = new ArrayAdapter<>(context, R.layout.audio_list_ellipses_end, audioNames);
            audioAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.audioFileSpinnerHelper.applyAdapter(audioAdapter);
            boolean z = false;
            // Mode 13 keeps the audio file path in text and the start time in valueA.
            if (this.editedData.mode == 13) {
                // Select the audio file by its full path first, then by its file name
                int i3 = 0;
                Iterator pathIterator = this.currentPageInfo.audioFiles.iterator();
                while (pathIterator.hasNext()) {
                    if (((AudioFile) pathIterator.next()).path.equals(this.editedData.text)) {
                        this.audioFileSpinnerHelper.selectPosition(i3);
                        this.startTimeEdit.setText(Clock.formatDuration(this.editedData.valueA));
                        this.startTimeEdit.setEnabled(true);
                        z = true;
                        break;
                    }
                    i3++;
                }
                // A name-only match allows for the audio file having moved to another folder while
                // keeping its name.
                if (!z) {
                    String fileNameFromPath = FileHelper.getFileNameFromPath(this.editedData.text);
                    int i2 = 0;
                    Iterator it = this.currentPageInfo.audioFiles.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        if (((AudioFile) it.next()).getName().equals(fileNameFromPath)) {
                            this.audioFileSpinnerHelper.selectPosition(i2);
                            this.startTimeEdit.setText(Clock.formatDuration(this.editedData.valueA));
                            this.startTimeEdit.setEnabled(true);
                            z = true;
                            break;
                        }
                        i2++;
                    }
                }
            }
            // If no stored file matches, the first audio file is picked at 0:00. In mode 13 this
            // is also written into editedData so it matches what the spinner shows.
            if (!z && audioNames.size() > 0) {
                this.audioFileSpinnerHelper.selectPosition(0);
                this.startTimeEdit.setEnabled(true);
                this.startTimeEdit.setText("0:00");
                if (this.editedData.mode == 13) {
                    ElementData smartButton = this.editedData;
                    smartButton.text = ((AudioFile) this.currentPageInfo.audioFiles.get(0)).path;
                    this.editedData.valueA = 0;
                }
            }
            SpinnerHelper spinnerSelector = this.audioFileSpinnerHelper;
            spinnerSelector.listener = new SmartButtonSpinnerListener(this, 4);
            // The keyboard is turned off so the start time can only be set through the touch
            // handler.
            this.startTimeEdit.setKeyListener(null);
            this.startTimeEdit.setFocusable(true);
            this.startTimeEdit.setOnTouchListener(new TouchDispatcher(this, 18));
        }
        this.urlEdit.addTextChangedListener(new PageNumberWatcher(this, 0));
        this.newCommandButton.setOnClickListener(new ClickActionListener(this, 5));
        this.midiEditButton.setOnClickListener(new ClickActionListener(this, 6));
        this.midiListenButton.setOnClickListener(new ClickActionListener(this, 0));
        this.fileButton.setOnClickListener(new ClickActionListener(this, 1));
        this.genosLinkButton.setOnClickListener(new ClickActionListener(this, 2));
        this.timeLinkButton.setOnClickListener(new ClickActionListener(this, 3));
        String str = this.editedData.label;
        if (str != null) {
            this.labelEdit.setText(str);
        }
        this.commandList.setOnItemClickListener(new IndexedItemClickListener(this, 18));
        this.commandList.setRemoveListener(this);
        this.commandList.setDropListener(this);
        refreshCommandList(false);
        SpinnerHelper spinnerSelector2 = new SpinnerHelper(this.sizeSpinner);
        this.sizeSpinnerHelper = spinnerSelector2;
        // A new button starts from the size saved in display_settings. The code below may override
        // it with the last size used in this dialog.
        if (this.originalData == null) {
            this.editedData.order = context.getSharedPreferences("display_settings", 0).getInt("button_size", this.editedData.order);
        }
        // The size spinner is offset by 2 from order, so order 1 selects position 3.
        this.sizeSpinnerHelper.selectPosition(this.editedData.order + 2);
        this.sizeSpinnerHelper.listener = new SmartButtonSpinnerListener(this, 0);
        SpinnerHelper spinnerSelector3 = new SpinnerHelper(this.actionSpinner);
        this.actionSpinnerHelper = spinnerSelector3;
        spinnerSelector3.selectPosition(this.editedData.mode);
        this.actionSpinnerHelper.listener = new SmartButtonSpinnerListener(this, 5);
        // The MIDI command section is shown only for mode 0.
        if (this.editedData.mode > 0) {
            this.midiLayout.setVisibility(8);
        }
        int i4 = this.editedData.mode;
        if (i4 == 9) {
            this.fileLayout.setVisibility(0);
            this.fileLabel.setText(this.editedData.text);
        } else if (i4 == 13) {
            this.audioFileLayout.setVisibility(0);
            this.audioFileLayout2.setVisibility(0);
        } else if (i4 == 14) {
            this.urlLayout.setVisibility(0);
            this.urlEdit.setText(this.editedData.text);
        } else if (i4 == 7) {
            showPageSelection();
        }
        // MIDI listeners are added only when a device exists and output is on. dismissListener is set
        // only here.
        if (this.dialogHost.midiDevice != null && MidiSettings.isOutputEnabled()) {
            this.genosLinkButton.setOnLongClickListener(new LongClickHandler(this, 9));
            if (this.dialogHost.midiDevice.isGenosConnected()) {
                this.genosLinkButton.setVisibility(0);
            }
            this.dialogHost.midiDevice.addListeners(this, this, this);
            this.dismissListener = new IndexedDialogAction(this, 2);
        }
        // Runs after the spinner listeners are attached, and setSelection(..., true) is animated,
        // so a restored size or action also fires its listener and updates editedData.
        if (this.originalData == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("smart_button", 0);
            int i5 = sharedPreferences.getInt("button_size", this.sizeSpinner.getSelectedItemPosition());
            if (this.sizeSpinner.getSelectedItemPosition() != i5) {
                this.sizeSpinner.setSelection(i5, true);
            }
            int i6 = sharedPreferences.getInt("button_action", this.actionSpinner.getSelectedItemPosition());
            if (this.actionSpinner.getSelectedItemPosition() != i6) {
                this.actionSpinner.setSelection(i6, true);
            }
        }
    }

    @Override
    public String getTitle() {
        return this.context.getString(this.originalData != null ? R.string.edit_smart_button_title : R.string.new_smart_button_title);
    }

    @Override
    public void onOptionChanged(String str, boolean z) {
        // A true flag is ignored. Otherwise the work is posted to the list view so it runs on the
        // UI thread.
        if (z) {
            return;
        }
        this.commandList.post(new UsbAttachRunnable(this, str, 1));
    }

    @Override
    public void onStart(String str) {
    }

    /**
     * Runs on the MIDI thread, so any UI work is posted. Two replies are expected in turn: a first
     * reply with a 7-byte prefix, then a status reply with an 11-byte prefix.
     */
    @Override
    public void onSysex(String str, byte[] bArr, int i, String str2) {
        // No reply can be matched without the device's byte strings (see MidiCommand).
        if (MidiCommand.SYSEX_REPLY_PREFIX == null) {
            return;
        }
        // First reply: keep a copy of the message as the pending command
        if (this.awaitingSysex && i > 7) {
            for (int i2 = 0; i2 < 7; i2++) {
                if (bArr[i2] != MidiCommand.SYSEX_REPLY_PREFIX[i2]) {
                    return;
                }
            }
            byte[] bArr2 = new byte[i];
            System.arraycopy(bArr, 0, bArr2, 0, i);
            // The copy is changed, not the device buffer, because the buffer may be reused by the
            // caller.
            bArr2[7] = 0;
            this.pendingCommand = new MidiCommand("", -1, 0, MidiSettings.receiveCount, bArr2, true, false, "", "");
            this.awaitingSysex = false;
            this.commandList.post(new SmartButtonMidiRunnable(this, 0));
            return;
        }
        // Second reply: add the pending command, a delay and the status message
        if (this.awaitingSysexTail && i > 11) {
            for (int i3 = 0; i3 < 11; i3++) {
                if (bArr[i3] != MidiCommand.SYSEX_STATUS_PREFIX[i3]) {
                    return;
                }
            }
            // The second-to-last byte holds the status. Byte.MAX_VALUE (127) takes the other path
            // and adds no commands.
            byte b = bArr[i - 2];
            if (b == Byte.MAX_VALUE) {
                this.commandList.post(new SmartButtonMidiRunnable(this, 1));
            } else {
                byte[] bArr3 = new byte[12];
                System.arraycopy(MidiCommand.SYSEX_STATUS_MESSAGE, 0, bArr3, 0, 12);
                // The received status goes into byte 10 of a 12-byte copy of the fixed status
                // message.
                bArr3[10] = b;
                // The order of these three matters: the pending command, a command built with type
                // 8 and 500 as a value, then the status message.
                this.editedData.children.add(this.pendingCommand);
                this.editedData.children.add(new MidiCommand("", -1, 8, 0, MidiSettings.receiveCount, 0, 0, 0, 500, true, false, false, false, false, "", ""));
                this.editedData.children.add(new MidiCommand("", -1, 0, MidiSettings.receiveCount, bArr3, true, false, "", ""));
                this.pendingCommand = null;
                this.commandList.post(new SmartButtonMidiRunnable(this, 2));
            }
            this.awaitingSysexTail = false;
        }
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onControlChange(int i, int i2, int i3, String str) {
    }

    @Override
    public void onStop(String str) {
    }

    @Override
    public void onNoteOn(int i, int i2, String str) {
    }

    @Override
    public void onNoteOff(int i, int i2, String str) {
    }

    @Override
    public void onSongSelect(int i, String str) {
    }

    @Override
    public void onContinue(String str) {
    }

    @Override
    public void onProgramChange(int i, int i2, String str) {
    }

    @Override
    public void remove(int i) {
        // children.remove(int) removes by index. An index out of range throws.
        this.editedData.children.remove(i);
        refreshCommandList(true);
    }

    @Override
    public void onPitchWheel(int i, int i2) {
    }

    @Override
    public void drop(int i, int i2) {
        ArrayList arrayList = this.editedData.children;
        // Removes before inserting, so i2 is taken as a position in the shortened list.
        arrayList.add(i2, (MidiCommand) arrayList.remove(i));
        refreshCommandList(true);
    }

    @Override
    public void onCommandSaved(MidiCommand midiCommand, MidiCommand midiCommand2) {
        // A null second argument means a new command, which is added at the end. An old command
        // that is no longer in the list is ignored.
        if (midiCommand2 != null) {
            int indexOf = this.editedData.children.indexOf(midiCommand2);
            if (indexOf >= 0) {
                this.editedData.children.remove(indexOf);
                this.editedData.children.add(indexOf, midiCommand);
            }
        } else {
            this.editedData.children.add(midiCommand);
        }
        refreshCommandList(true);
    }

    @Override
    public void onConfirm() {
        // Without a callback nothing is saved, not even the remembered spinner positions.
        if (this.saveCallback != null) {
            SharedPreferences.Editor edit = this.context.getSharedPreferences("smart_button", 0).edit();
            edit.putInt("button_size", this.sizeSpinner.getSelectedItemPosition());
            edit.putInt("button_action", this.actionSpinner.getSelectedItemPosition());
            edit.apply();
            // The label is read from the field only here, when saving, not while it is typed.
            this.editedData.label = this.labelEdit.getText().toString();
            this.saveCallback.onSave(this.editedData, this.originalData);
        }
    }

    @Override
    public void setOption(String str, boolean z) {
        if (z) {
            return;
        }
        this.commandList.post(new UsbAttachRunnable(this, str, 0));
    }
}
