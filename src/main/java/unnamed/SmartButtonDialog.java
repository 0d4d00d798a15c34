/*
 * Edits a smart button in a dialog: its label, size and action, plus the details for that action,
 * such as a song and page, a file, an audio file with start time, a URL or a list of MIDI
 * commands. Changes go to editedData, which is the result of copyWithStyle, a caller-supplied
 * working copy or a new default button; onConfirm passes it with originalData to the save
 * listener. bindViews looks up the views, fills the spinners, restores the audio selection and
 * shows the layout for the current mode, while numbered listener classes route events back here.
 * The command list is rebuilt after each removal, drag, save or sysex capture.
 */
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

public final class SmartButtonDialog extends BaseDialog implements CommandListener, DragSortListView.DropListener, DragSortListView.RemoveListener, OptionChangeListener, OptionListener, MidiEventListener {
    /**
     * May be null; onConfirm then saves nothing, not even the spinner preferences.
     */
    public final SmartButtonSaveListener saveCallback;
    /**
     * The button being edited; command-list changes, page choice and audio selection are written
     * here, and it is the object handed to onSave.
     */
    public final ElementData editedData;
    /**
     * Makes showPageSelection run only once, so its click listener and text watcher are not
     * attached twice.
     */
    public boolean songLoaded = false;
    /**
     * The song open in the sheet view when the views were bound, or null; its audio files fill the
     * audio spinner.
     */
    public Song currentPageInfo;
    public int maxPage = 0;
    /**
     * True only while showPageInfo writes the page text.
     */
    public boolean updatingPageText = false;
    public final IndexedTask dialogTask = new IndexedTask(this, 3);
    /**
     * Suffix for the page count label, for example "(10 " + pagesLabel + ")".
     */
    public final String pagesLabel;
    public final SheetsApplication dialogHost;
    /**
     * The application's database, used to look up the stored song by the id in editedData.valueA.
     */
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
    /**
     * Null when a new button is being created; this selects the title, the size default from
     * display_settings and the restore of the last used spinner positions.
     */
    public ElementData originalData;
    public ProgressDialog progressDialog;
    public final MidiCommandFormatter commandFormatter;
    /**
     * Set while the first sysex reply is awaited; cleared by the first reply whose 7-byte prefix
     * matches.
     */
    public boolean awaitingSysex;
    /**
     * Set while the second (status) reply is awaited; cleared by any status reply that matches,
     * whatever its status byte.
     */
    public boolean awaitingSysexTail;
    /**
     * The first captured reply, kept until the status reply adds it to the command list.
     */
    public MidiCommand pendingCommand;

    /**
     * Edits the result of copyWithStyle with the button's own style; originalData keeps the passed
     * button for onSave.
     */
    public SmartButtonDialog(HostActivity activityRef, SheetsApplication host, ElementData smartButton, SmartButtonSaveListener smartButtonSaveListener) {
        super(activityRef, R.layout.smart_button_dialog);
        this.pagesLabel = activityRef.getString(R.string.pages);
        this.originalData = smartButton;
        this.editedData = smartButton.copyWithStyle(smartButton.style);
        this.saveCallback = smartButtonSaveListener;
        this.commandFormatter = new MidiCommandFormatter(activityRef, false);
        this.dialogHost = host;
        this.pageSource = host.database;
    }

    /**
     * New button for a song: valueA -1 means no song, order 1 puts the size spinner at position 3,
     * and originalData stays null.
     */
    public SmartButtonDialog(HostActivity activityRef, SheetsApplication host, Song song, SmartButtonSaveListener smartButtonSaveListener) {
        super(activityRef, R.layout.smart_button_dialog);
        this.pagesLabel = activityRef.getString(R.string.pages);
        ElementData smartButton = new ElementData();
        this.editedData = smartButton;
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
        this.dialogHost = host;
        this.pageSource = host.database;
    }

    /**
     * The caller supplies the working copy, so edits continue on that object instead of a new
     * copy.
     */
    public SmartButtonDialog(HostActivity activityRef, SheetsApplication host, ElementData smartButton, ElementData workingCopy, SmartButtonSaveListener smartButtonSaveListener) {
        super(activityRef, R.layout.smart_button_dialog);
        this.pagesLabel = activityRef.getString(R.string.pages);
        this.originalData = smartButton;
        this.editedData = workingCopy;
        this.saveCallback = smartButtonSaveListener;
        this.commandFormatter = new MidiCommandFormatter(activityRef, false);
        this.dialogHost = host;
        this.pageSource = host.database;
    }

    public final void showPageInfo(Song song) {
        int songId;
        this.songNameLabel.setText(song.title);
        // Picking a different song resets the page index valueB to 0; re-selecting the same song
        // keeps it. Example: valueA 7 and song id 42 with 10 pages gives valueA 42, valueB 0, page
        // text "1" and label "(10 pages)".
        if (song.id != this.editedData.valueA) {
            ElementData smartButton = this.editedData;
            smartButton.valueA = song.id;
            smartButton.valueB = 0;
            songId = smartButton.valueA;
        } else {
            songId = this.editedData.valueA;
        }
        // 0 and 8 are View.VISIBLE and View.GONE; a negative song id hides the page row.
        this.pageLayout.setVisibility(songId >= 0 ? 0 : 8);
        this.maxPage = song.pageCount;
        this.updatingPageText = true;
        // valueB is zero-based and shown one-based, so page index 0 appears as "1".
        this.pageEdit.setText(String.valueOf(this.editedData.valueB + 1));
        this.updatingPageText = false;
        this.maxPageLabel.setText("(" + song.pageCount + " " + this.pagesLabel + ")");
    }

    public final void showPageSelection() {
        if (this.songLoaded) {
            return;
        }
        // Starts with the "none" label, and a stored song replaces it only if the database still
        // returns it.
        this.songNameLabel.setText(this.context.getString(R.string.none));
        this.findSongButton.setOnClickListener(new ClickActionListener(this, 4));
        this.loadSongLayout.setVisibility(0);
        this.songLoaded = true;
        if (this.editedData.valueA >= 0) {
            Song song = this.pageSource.getSong(this.editedData.valueA);
            if (song != null) {
                showPageInfo(song);
            }
        }
        // The watcher is added after showPageInfo has filled the page field, so that first fill
        // does not reach it.
        this.pageEdit.addTextChangedListener(new PageNumberWatcher(this, 1));
    }

    public final void refreshCommandList(boolean keepScrollPosition) {
        int selectedIndex = -1;
        // The scroll position is read before setAdapter, because the new adapter replaces the old
        // list contents.
        int firstVisiblePosition = keepScrollPosition ? this.commandList.getFirstVisiblePosition() : -1;
        ColoredArrayAdapter coloredArrayAdapter = this.commandListAdapter;
        if (coloredArrayAdapter != null) {
            selectedIndex = coloredArrayAdapter.selectedIndex;
        }
        ArrayList children = this.editedData.children;
        int size = children != null ? children.size() : 0;
        String[] commandTexts = new String[size];
        if (size > 0) {
            for (int index = 0; index < size; index++) {
                // Each command's text comes from MidiCommandFormatter, in the order of
                // editedData.children.
                commandTexts[index] = this.commandFormatter.format((MidiCommand) this.editedData.children.get(index));
            }
        }
        CheckableAdapter checkableAdapter = new CheckableAdapter(this.context, commandTexts, true);
        this.commandListAdapter = checkableAdapter;
        // The old selection carries over only while it is still in range; for example, index 4 is
        // dropped once the list has 3 entries.
        if (selectedIndex >= 0 && selectedIndex < size) {
            checkableAdapter.selectedIndex = selectedIndex;
        }
        this.commandList.setAdapter(checkableAdapter);
        if (!keepScrollPosition || firstVisiblePosition < 0) {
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
        // With no open song, the whole audio section, including its spinner listener and
        // start-time touch handling, is left unset.
        Song song = this.dialogHost.sheetView.viewState.currentSong;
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
            boolean audioFileFound = false;
            if (this.editedData.mode == 13) {
                // Select the audio file by its full path first, then by its file name
                int pathPosition = 0;
                Iterator pathIterator = this.currentPageInfo.audioFiles.iterator();
                while (pathIterator.hasNext()) {
                    if (((AudioFile) pathIterator.next()).path.equals(this.editedData.text)) {
                        this.audioFileSpinnerHelper.selectPosition(pathPosition);
                        // In audio mode (13), valueA holds the start time, shown through
                        // Clock.formatDuration.
                        this.startTimeEdit.setText(Clock.formatDuration(this.editedData.valueA));
                        this.startTimeEdit.setEnabled(true);
                        audioFileFound = true;
                        break;
                    }
                    pathPosition++;
                }
                if (!audioFileFound) {
                    String fileNameFromPath = FileHelper.getFileNameFromPath(this.editedData.text);
                    int namePosition = 0;
                    Iterator it = this.currentPageInfo.audioFiles.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        if (((AudioFile) it.next()).getName().equals(fileNameFromPath)) {
                            this.audioFileSpinnerHelper.selectPosition(namePosition);
                            this.startTimeEdit.setText(Clock.formatDuration(this.editedData.valueA));
                            this.startTimeEdit.setEnabled(true);
                            audioFileFound = true;
                            break;
                        }
                        namePosition++;
                    }
                }
            }
            // No stored file matched: the first file is selected with start "0:00", and in audio
            // mode the button is pointed at that file with start 0, so what is saved matches what
            // is shown.
            if (!audioFileFound && audioNames.size() > 0) {
                this.audioFileSpinnerHelper.selectPosition(0);
                this.startTimeEdit.setEnabled(true);
                this.startTimeEdit.setText("0:00");
                if (this.editedData.mode == 13) {
                    ElementData smartButton = this.editedData;
                    smartButton.text = ((AudioFile) this.currentPageInfo.audioFiles.get(0)).path;
                    this.editedData.valueA = 0;
                }
            }
            this.audioFileSpinnerHelper.listener = new SmartButtonSpinnerListener(this, 4);
            // With no key listener the start time cannot be typed; the field stays focusable, and
            // touches go to TouchDispatcher 18.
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
        String label = this.editedData.label;
        if (label != null) {
            this.labelEdit.setText(label);
        }
        this.commandList.setOnItemClickListener(new IndexedItemClickListener(this, 18));
        this.commandList.setRemoveListener(this);
        this.commandList.setDropListener(this);
        refreshCommandList(false);
        this.sizeSpinnerHelper = new SpinnerHelper(this.sizeSpinner);
        if (this.originalData == null) {
            // A new button takes its default size from display_settings "button_size", and falls
            // back to the current order.
            this.editedData.order = context.getSharedPreferences("display_settings", 0).getInt("button_size", this.editedData.order);
        }
        // The spinner position is order + 2; for example, order 1 selects position 3 and order -2
        // selects position 0.
        this.sizeSpinnerHelper.selectPosition(this.editedData.order + 2);
        this.sizeSpinnerHelper.listener = new SmartButtonSpinnerListener(this, 0);
        SpinnerHelper actionHelper = new SpinnerHelper(this.actionSpinner);
        this.actionSpinnerHelper = actionHelper;
        // Action spinner positions equal mode values, so mode 7 selects the seventh entry counting
        // from zero.
        actionHelper.selectPosition(this.editedData.mode);
        this.actionSpinnerHelper.listener = new SmartButtonSpinnerListener(this, 5);
        // Only mode 0 keeps the MIDI command layout visible.
        if (this.editedData.mode > 0) {
            this.midiLayout.setVisibility(8);
        }
        int mode = this.editedData.mode;
        // At most one detail layout is shown: a file for 9, audio for 13, a URL for 14, and song
        // and page selection for 7.
        if (mode == 9) {
            this.fileLayout.setVisibility(0);
            this.fileLabel.setText(this.editedData.text);
        } else if (mode == 13) {
            this.audioFileLayout.setVisibility(0);
            this.audioFileLayout2.setVisibility(0);
        } else if (mode == 14) {
            this.urlLayout.setVisibility(0);
            this.urlEdit.setText(this.editedData.text);
        } else if (mode == 7) {
            showPageSelection();
        }
        // MIDI listeners are added only when a device exists and output is on. dismissListener is set
        // only here.
        if (this.dialogHost.midiDevice != null && MidiSettings.isOutputEnabled()) {
            this.genosLinkButton.setOnLongClickListener(new LongClickHandler(this, 9));
            if (this.dialogHost.midiDevice.isGenosConnected()) {
                this.genosLinkButton.setVisibility(0);
            }
            // The dialog registers itself as each of the three listener types it implements.
            this.dialogHost.midiDevice.addListeners(this, this, this);
            this.dismissListener = new IndexedDialogAction(this, 2);
        }
        if (this.originalData == null) {
            // New buttons restore the last size and action positions from the "smart_button"
            // preferences that onConfirm writes; these override the display_settings size chosen
            // above.
            SharedPreferences sharedPreferences = context.getSharedPreferences("smart_button", 0);
            int savedSize = sharedPreferences.getInt("button_size", this.sizeSpinner.getSelectedItemPosition());
            if (this.sizeSpinner.getSelectedItemPosition() != savedSize) {
                this.sizeSpinner.setSelection(savedSize, true);
            }
            int savedAction = sharedPreferences.getInt("button_action", this.actionSpinner.getSelectedItemPosition());
            if (this.actionSpinner.getSelectedItemPosition() != savedAction) {
                this.actionSpinner.setSelection(savedAction, true);
            }
        }
    }

    @Override
    public String getTitle() {
        return this.context.getString(this.originalData != null ? R.string.edit_smart_button_title : R.string.new_smart_button_title);
    }

    @Override
    public void onOptionChanged(String optionName, boolean isChecked) {
        // Only an unchecked option acts, and the work is posted to the command list's view rather
        // than done inline.
        if (isChecked) {
            return;
        }
        this.commandList.post(new UsbAttachRunnable(this, optionName, 1));
    }

    @Override
    public void onStart(String source) {
    }

    @Override
    public void onSysex(String deviceName, byte[] data, int length, String source) {
        // No reply can be matched without the device's byte strings (see MidiCommand).
        if (MidiCommand.SYSEX_REPLY_PREFIX == null) {
            return;
        }
        // First reply: keep a copy of the message as the pending command
        if (this.awaitingSysex && length > 7) {
            // The first 7 bytes must match the reply prefix; length > 7 also makes sure byte 7
            // exists before it is zeroed.
            for (int index = 0; index < 7; index++) {
                if (data[index] != MidiCommand.SYSEX_REPLY_PREFIX[index]) {
                    return;
                }
            }
            byte[] reply = new byte[length];
            System.arraycopy(data, 0, reply, 0, length);
            // Only the copy is changed; byte 7 is cleared in it before it becomes a MidiCommand.
            reply[7] = 0;
            this.pendingCommand = new MidiCommand("", -1, 0, MidiSettings.receiveCount, reply, true, false, "", "");
            this.awaitingSysex = false;
            // UI work is posted to the list view, not done in the callback.
            this.commandList.post(new SmartButtonMidiRunnable(this, 0));
            return;
        }
        // Second reply: add the pending command, a delay and the status message
        if (this.awaitingSysexTail && length > 11) {
            for (int index = 0; index < 11; index++) {
                if (data[index] != MidiCommand.SYSEX_STATUS_PREFIX[index]) {
                    return;
                }
            }
            // The status is the second-to-last byte of the reply.
            byte status = data[length - 2];
            // A status of Byte.MAX_VALUE (127) adds nothing and leaves pendingCommand in place.
            if (status == Byte.MAX_VALUE) {
                this.commandList.post(new SmartButtonMidiRunnable(this, 1));
            } else {
                byte[] statusMessage = new byte[12];
                System.arraycopy(MidiCommand.SYSEX_STATUS_MESSAGE, 0, statusMessage, 0, 12);
                // Byte 10 of a copy of SYSEX_STATUS_MESSAGE takes the received status; for
                // example, status 5 sets statusMessage[10] to 5.
                statusMessage[10] = status;
                this.editedData.children.add(this.pendingCommand);
                // The middle command is built with type 8 and the value 500.
                this.editedData.children.add(new MidiCommand("", -1, 8, 0, MidiSettings.receiveCount, 0, 0, 0, 500, true, false, false, false, false, "", ""));
                this.editedData.children.add(new MidiCommand("", -1, 0, MidiSettings.receiveCount, statusMessage, true, false, "", ""));
                this.pendingCommand = null;
                this.commandList.post(new SmartButtonMidiRunnable(this, 2));
            }
            // Cleared after either outcome, so only one status reply is handled for each capture.
            this.awaitingSysexTail = false;
        }
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onControlChange(int channel, int controller, int value, String source) {
    }

    @Override
    public void onStop(String source) {
    }

    @Override
    public void onNoteOn(int channel, int note, String source) {
    }

    @Override
    public void onNoteOff(int channel, int note, String source) {
    }

    @Override
    public void onSongSelect(int song, String source) {
    }

    @Override
    public void onContinue(String source) {
    }

    @Override
    public void onProgramChange(int channel, int program, String source) {
    }

    @Override
    public void remove(int position) {
        // The position comes from DragSortListView; the list is rebuilt and the scroll position
        // kept.
        this.editedData.children.remove(position);
        refreshCommandList(true);
    }

    @Override
    public void onPitchWheel(int channel, int value) {
    }

    @Override
    public void drop(int from, int to) {
        ArrayList children = this.editedData.children;
        // Removes before inserting, so the to index is taken as a position in the shortened list.
        children.add(to, (MidiCommand) children.remove(from));
        refreshCommandList(true);
    }

    @Override
    public void onCommandSaved(MidiCommand command, MidiCommand original) {
        if (original != null) {
            // The original is found with indexOf (equals) and replaced at the same position; if it
            // is no longer in the list, the edit is dropped.
            int position = this.editedData.children.indexOf(original);
            if (position >= 0) {
                this.editedData.children.remove(position);
                this.editedData.children.add(position, command);
            }
        } else {
            // A new command (original null) is added at the end.
            this.editedData.children.add(command);
        }
        refreshCommandList(true);
    }

    @Override
    public void onConfirm() {
        if (this.saveCallback != null) {
            // The size and action positions are stored for the next new button's defaults before
            // onSave runs.
            SharedPreferences.Editor edit = this.context.getSharedPreferences("smart_button", 0).edit();
            edit.putInt("button_size", this.sizeSpinner.getSelectedItemPosition());
            edit.putInt("button_action", this.actionSpinner.getSelectedItemPosition());
            edit.apply();
            // The label is copied from the text field only here, at confirm time.
            this.editedData.label = this.labelEdit.getText().toString();
            this.saveCallback.onSave(this.editedData, this.originalData);
        }
    }

    @Override
    public void setOption(String name, boolean value) {
        // Like onOptionChanged, but it posts UsbAttachRunnable with 0 instead of 1.
        if (value) {
            return;
        }
        this.commandList.post(new UsbAttachRunnable(this, name, 0));
    }
}
