/*
 * Dialog for a song's metronome playback settings. bindViews fills the switches and number fields
 * from the song's MetronomeSettings, from the anchor at songIndex and from the global flags given
 * to the constructor; the step buttons then change the number fields by one. On confirm,
 * saveSongSettings writes the fields back into the settings, the anchor and, if any changed, the
 * shared preferences. onConfirm then pushes the flags and audio offset into the MetronomeOverlay
 * held by playbackHolder and posts a task that saves the beats. bindViews has to run before the
 * other methods, because every view field is null until it does.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

import java.util.ArrayList;

import android.widget.Switch;

public final class MetronomePlaybackDialog extends BaseDialog {
	public final Song song;
	/**
	 * Holds the song's own MetronomeSettings reference, so writes in saveSongSettings change the
	 * song directly.
	 */
	public final MetronomeSettings settings;
	
	public ImageButton minusCountButton;
	public ImageButton plusCountButton;
	public EditText countEdit;
	/**
	 * onConfirm reads this to decide whether the overlay starts after the beats are saved; it is
	 * false unless something sets it.
	 */
	public boolean autoStartPending = false;
	public EditText beatsEdit;
	public Switch autoStartSwitch;
	public Switch countInSwitch;
	public Switch stopMetSwitch;
	public ImageButton minusBeatsButton;
	public ImageButton plusBeatsButton;
	public ImageButton minusAudioOffsetButton;
	public ImageButton plusAudioOffsetButton;
	public Button applyAllSongsButton;
	public Button applyAllButton;
	public EditText audioOffsetEdit;
	public Switch preventDelaySwitch;
	public Switch keepOnSwitch;
	public View numCountLayout;
	public Switch autoTurnSwitch;
	/**
	 * Its value must be a MetronomeOverlay, because onConfirm casts it to one.
	 */
	public final ContextHolder playbackHolder;
	public final int songIndex;
	/**
	 * Used only inside onConfirm's posted task, to save beats for one anchor or for all of them.
	 */
	public final SongLibrary metronome;
	public final ArrayList items;
	/**
	 * This and the next three fields hold the global values as loaded by the caller.
	 * saveSongSettings compares the controls against them to decide whether preferences need
	 * writing, and defaultAudioOffset is also the fallback when the offset field does not parse.
	 */
	public final boolean stopMetOnAnnot;
	public final boolean preventDelay;
	public final boolean keepOn;
	public final int defaultAudioOffset;

	public MetronomePlaybackDialog(Activity activity, ArrayList items, Song song, int songIndex, ContextHolder playbackHolder, SongLibrary metronome, boolean stopMetOnAnnot, boolean preventDelay, boolean keepOn, int defaultAudioOffset) {
		super(activity, R.layout.metronome_playback_dialog);
		this.items = items;
		this.song = song;
		this.settings = song.metronome;
		this.playbackHolder = playbackHolder;
		this.songIndex = songIndex;
		this.metronome = metronome;
		this.stopMetOnAnnot = stopMetOnAnnot;
		this.preventDelay = preventDelay;
		this.keepOn = keepOn;
		this.defaultAudioOffset = defaultAudioOffset;
	}

	/**
	 * Number fields that do not parse fall back: the offset to defaultAudioOffset, the count and
	 * the beats to 0. For example, an empty beats field stores beatsPerPage 0.
	 */
	public final void saveSongSettings(Anchor annot) {
		int offset = defaultAudioOffset;
		try {
			offset = Integer.parseInt(audioOffsetEdit.getText().toString());
		} catch (NumberFormatException ex) {}

		settings.autoStart = autoStartSwitch.isChecked();
		settings.countIn = countInSwitch.isChecked();
		// Global preferences are written only when one of them changed
		if (stopMetOnAnnot != stopMetSwitch.isChecked() ||
			keepOn != keepOnSwitch.isChecked() ||
			preventDelay != preventDelaySwitch.isChecked() ||
			defaultAudioOffset != offset) {
			// Mode 0 opens the preferences privately, and apply commits the edits in the
			// background without blocking the dialog.
			SharedPreferences.Editor editor = context.getSharedPreferences("metronome_settings", 0).edit();
			editor.putBoolean("stop_met_when_annot", stopMetSwitch.isChecked());
			editor.putBoolean("prevent_delay", preventDelaySwitch.isChecked());
			editor.putBoolean("keep_on_when_switching", keepOnSwitch.isChecked());
			editor.putInt("met_audio_offset", offset);
			editor.apply();
		}

		try {
			settings.numberCount = Integer.parseInt(countEdit.getText().toString());
		} catch (NumberFormatException ex) {
			settings.numberCount = 0;
		}

		try {
			annot.beatsPerPage = Integer.parseInt(beatsEdit.getText().toString());
		} catch (NumberFormatException ex) {
			annot.beatsPerPage = 0;
		}

		settings.autoTurn = autoTurnSwitch.isChecked();
	}

	public final void onButtonClick(ImageButton button) {
		onStepButtonClick(button);
	}

	@Override
	public final void onDialogShown() {
	}

	/**
	 * Finds the clicked button by identity among the six step buttons, then adds or subtracts one
	 * from the value that AppUtils.parseIntOr reads from the matching field. Minus steps that
	 * would go below 0 are dropped: a count of 0 stays 0. Offset plus steps stop below 3000, so
	 * 2999 plus one is rejected. Count and beats have no upper limit, and any other button does
	 * nothing.
	 */
	public final void onStepButtonClick(ImageButton bt) {
		int val = 0;
		if (bt == minusCountButton) {
			val = AppUtils.parseIntOr(0, countEdit.getText().toString()) - 1;
			if (val >= 0) {
				countEdit.setText(String.valueOf(val));
			}
		} else if (bt == plusCountButton) {
			val = AppUtils.parseIntOr(0, countEdit.getText().toString()) + 1;
			countEdit.setText(String.valueOf(val));
		} else if (bt == minusBeatsButton) {
			val = AppUtils.parseIntOr(0, beatsEdit.getText().toString()) - 1;
			if (val >= 0) {
				beatsEdit.setText(String.valueOf(val));
			}
		} else if (bt == plusBeatsButton) {
			val = AppUtils.parseIntOr(0, beatsEdit.getText().toString()) + 1;
			beatsEdit.setText(String.valueOf(val));
		} else if (bt == minusAudioOffsetButton) {
			val = AppUtils.parseIntOr(0, audioOffsetEdit.getText().toString()) - 1;
			if (val >= 0) {
				audioOffsetEdit.setText(String.valueOf(val));
			}
		} else if (bt == plusAudioOffsetButton) {
			val = AppUtils.parseIntOr(0, audioOffsetEdit.getText().toString()) + 1;
			if (val < 3000) {
				audioOffsetEdit.setText(String.valueOf(val));
			}
		}
	}

	public final void onResumed() {
	}

	@Override
	public final String getTitle() {
		return context.getString(R.string.metronomePlaybackTitle);
	}

	/**
	 * Takes its window token from countEdit, so it needs bindViews to have run; if there is no
	 * input manager, nothing happens.
	 */
	public final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
		if (imm != null) {
			imm.hideSoftInputFromWindow(this.countEdit.getWindowToken(), 0);
		}
	}

	@Override
	public final void onConfirm() {
		Anchor annot;
		// The anchor at songIndex receives the beats-per-page value and is the one saved when
		// settingsChanged is false.
		annot = song.getAnchor(songIndex);
		saveSongSettings(annot);

		// Parsed again with the same fallback as in saveSongSettings, so both see the same offset.
		int audioOffset = this.defaultAudioOffset;
		try {
			audioOffset = Integer.parseInt(this.audioOffsetEdit.getText().toString());
		} catch (NumberFormatException ex) {}

		boolean autoStart = this.autoStartPending;
		boolean stopMetOnAnnot = stopMetSwitch.isChecked();
		boolean preventDelay = preventDelaySwitch.isChecked();
		boolean keepOn = keepOnSwitch.isChecked();
		ContextHolder playbackHolder = this.playbackHolder;
		MetronomeOverlay overlay = (MetronomeOverlay)playbackHolder.value;
		// Switch states are copied into locals before posting, but settingsChanged is read only
		// when the task runs. If it is set, beats are saved for every anchor of the song,
		// otherwise only for the current anchor; after that the overlay starts or resumes when
		// autoStart is true.
		overlay._host.postTask(true, () -> {
			if (settingsChanged) {
				for (Object pageAnchor : song.anchors) metronome.saveMetronomeBeats(song, (Anchor) pageAnchor);
			} else {
				metronome.saveMetronomeBeats(song, annot);
			}
			if (autoStart) {
				overlay.startOrResume();
			}
		});
		overlay._enabled = stopMetOnAnnot;
		overlay._preventDelay = preventDelay;
		overlay._keepOnWhenSwitching = keepOn;
		// The player is touched only when the offset actually changed and the overlay has a
		// player.
		if (audioOffset != overlay._syncDelay) {
			overlay._syncDelay = audioOffset;
			PlayerWrapper player = overlay._playerWrapper;
			// Seeking happens only while the player is stopped and the new delay is positive.
			if (player != null && !player.isPlaying() && overlay._syncDelay > 0) {
				int duration = overlay._playerWrapper.getDuration();
				int audioOff = overlay._syncDelay;
				// Offsets past the end wrap around the track: with a duration of 2000 and an
				// offset of 2500 the position becomes 500. A duration of 0 takes the else branch,
				// so there is never a modulo by zero.
				if (audioOff >= duration && duration != 0) {
					overlay._playerWrapper.setPosition(audioOff % duration);
				} else {
					overlay._playerWrapper.setPosition(audioOff);
				}

				overlay._playerWrapper.setPosition(overlay._syncDelay);
			}
		}

		// The prevent-delay flag reaches the player whenever one exists, even if the offset did
		// not change.
		PlayerWrapper player = overlay._playerWrapper;
		if (player != null) {
			player.setPreventDelay(preventDelay);
		}

	}

	@Override
	public final void bindViews(View parentView, DialogBuilder dialog) {
		dialog.setCancelable();
		
		this.autoStartSwitch = parentView.findViewById(R.id.switchAutoStart);
		this.countInSwitch = parentView.findViewById(R.id.switchCountIn);
        this.countEdit = parentView.findViewById(R.id.editNumCount);
		this.stopMetSwitch = parentView.findViewById(R.id.switchStopMet);
		this.minusCountButton = parentView.findViewById(R.id.btnMinusCount);
		this.plusCountButton = parentView.findViewById(R.id.btnPlusCount);
        this.beatsEdit = parentView.findViewById(R.id.beatsPerPageEdit);
        this.minusBeatsButton = parentView.findViewById(R.id.btnMinusBeats);
		this.plusBeatsButton = parentView.findViewById(R.id.btnPlusBeats);
		this.autoTurnSwitch = parentView.findViewById(R.id.switchAutoTurn);
		this.applyAllSongsButton = parentView.findViewById(R.id.btnApplyToAllSongs);
		this.applyAllButton = parentView.findViewById(R.id.btnApplyToAll);
		this.preventDelaySwitch = parentView.findViewById(R.id.switchPreventDelay);
		this.keepOnSwitch = parentView.findViewById(R.id.switchKeepOn);
		this.audioOffsetEdit = parentView.findViewById(R.id.audioOffsetEdit);
		this.minusAudioOffsetButton = parentView.findViewById(R.id.btnMinusAudioOffset);
		this.plusAudioOffsetButton = parentView.findViewById(R.id.btnPlusAudioOffset);
		this.numCountLayout = parentView.findViewById(R.id.numCountLayout);
		
		// Both apply buttons use the same listener class, told apart by the code 0 or 1.
		this.applyAllSongsButton.setOnClickListener(new SettingsApplyClickListener(this, 0));
		this.applyAllButton.setOnClickListener(new SettingsApplyClickListener(this, 1));

		final MetronomeSettings settings = this.settings;
		this.autoStartSwitch.setChecked(settings.autoStart);
		this.countInSwitch.setChecked(settings.countIn);
		this.stopMetSwitch.setChecked(this.stopMetOnAnnot);
		
		// The count field and its step buttons are enabled only when count-in is on;
		// numCountLayout below is shown under the same condition.
		this.countEdit.setEnabled(settings.countIn);
		this.minusCountButton.setEnabled(settings.countIn);
		this.plusCountButton.setEnabled(settings.countIn);
		
		this.countEdit.setText(String.valueOf(settings.numberCount));
		
		// Beats per page come from the anchor at songIndex, the same anchor that onConfirm later
		// saves.
		Anchor annot = this.song.getAnchor(this.songIndex);
		this.beatsEdit.setText(String.valueOf(annot.beatsPerPage));
		// The offset field starts from defaultAudioOffset passed in by the caller, not from the
		// overlay's current delay.
		this.audioOffsetEdit.setText(String.valueOf(this.defaultAudioOffset));
		
		this.autoTurnSwitch.setChecked(settings.autoTurn);
		this.preventDelaySwitch.setChecked(this.preventDelay);
		this.keepOnSwitch.setChecked(this.keepOn);
		// This listener is attached after setChecked above, so filling in the initial state does
		// not trigger it.
		this.countInSwitch.setOnCheckedChangeListener(new CheckedChangeHandler(this, 6));
		this.numCountLayout.setVisibility(settings.countIn ? View.VISIBLE : View.GONE);
		// One HeartbeatThread is built for each step button, given this dialog and that button;
		// none of them are stored in the dialog.
		new HeartbeatThread(this, this.minusCountButton);
		new HeartbeatThread(this, this.plusCountButton);
		new HeartbeatThread(this, this.minusBeatsButton);
		new HeartbeatThread(this, this.plusBeatsButton);
		new HeartbeatThread(this, this.minusAudioOffsetButton);
		new HeartbeatThread(this, this.plusAudioOffsetButton);
		// Watches edits to the offset field through an InputSyncWatcher created with code 9 and
		// false.
		this.audioOffsetEdit.addTextChangedListener(new InputSyncWatcher(9, this, false));
	}

	/** Set when a button of the dialog changed the song's anchors (the beats per page). */
	public boolean settingsChanged;
}
