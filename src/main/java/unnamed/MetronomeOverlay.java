/*
 * Runs a metronome overlay. It is a panel of controls for tempo, time signature, beat unit,
 * subdivision, sound, playback mode and volume, plus four beat indicator views laid over the
 * activity's root view. Sound is made by building one accented beat and one normal beat into two
 * byte buffers, joining them into a one-measure 16-bit mono WAV in the cache folder, and looping
 * that file through a PlayerWrapper. The _wantsAudioPrepare and _loadPending flags hand a start
 * request between prepareAudio, onLoadSuccess and playLoop. Each settings change stops playback,
 * clears _loopReady and calls refreshLoop to rebuild. Settings persist in the "metronome_settings"
 * preferences, and per-song values persist through host tasks and the database.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daasuu.bl.BubbleLayout;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;
import com.quabevel.ui.AutoScaleTextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * The one object is the listener for all of its own widgets, spinners and player callbacks, so
 * each handler first checks which view or spinner fired.
 */
public final class MetronomeOverlay
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, PlayerCallbacks, NumberSetListener,
        PlayerListener, View.OnTouchListener, ItemEventListener {
    /**
     * Shared by all instances. It sets the byte sizes of the buffers, the tick lengths and the
     * rate written into the WAV header, which must all agree.
     */
    public static int sampleRate = 44100;
    /**
     * Set after the first lookup even when the property is missing, so later instances keep 44100
     * and skip the lookup.
     */
    public static boolean sampleRateDetected;

    /**
     * Holds the activity weakly; most methods fetch it and return early when it is gone.
     */
    public final WeakReference _activityRef;
    public final ReaderController _host;
    public final SheetsApplication _app;
    /**
     * Pairs of normal and accent click resources. loadClickSounds picks one index of each pair
     * from the selected sound.
     */
    public final int[] _soundResIds;
    public final View _view;

    // Layout references
    public final TextView _tempoValueView;
    public final Button _tapButton;
    public final TextView _tempoDescView;
    public final ImageButton _tempoDownBtn;
    public final ImageButton _tempoUpBtn;
    public final SeekBar _tempoBar;
    public final CheckBox _accentFirstCb;
    public final TextView _beatNumView;
    public final TextView _measureNumView;
    public final ToggleButton _startStopBtn;
    public final SeekBar _volumeBar;
    public final ImageButton _optionsBtn;
    public final ImageButton _displayBtn;
    public final ImageButton _addTempoBtn;
    public final ImageButton _deleteTempoBtn;
    public final ImageButton _panBtn;
    public final TempoArcView _arcView;
    public final TempoRingView _ringView;
    public final OverlayBitmapView _pendulumView;
    public final TempoBarView _barView;
    public final FrameLayout _contentView;

    // Spinners
    public final SpinnerHelper _tempoSpinner;
    public final SpinnerHelper _signatureSpinner;
    public final SpinnerHelper _noteValueSpinner;
    public final SpinnerHelper _soundSpinner;
    public final SpinnerHelper _subdivisionSpinner;
    public final SpinnerHelper _modeSpinner;
    public ArrayAdapter _tempoSpinnerAdapter;

    public PopupWindow _valuePopup;
    public TextView _valueText;
    public WeakReference _ownerRef;

    // Click sounds and the generated measure buffers
    public int _cachedNormalResId = -1;
    public int _cachedAccentResId = -2;
    /**
     * _tickBufferA receives one accented beat, _tickBufferB one normal beat, each with its
     * subdivision ticks. writeWavLoop joins them into a measure.
     */
    public byte[] _tickBufferA = null;
    public byte[] _tickBufferB = null;
    /**
     * _normalSprite holds the normal click and _volumeDividerSprite the accent click, as PCM bytes
     * without the WAV header.
     */
    public byte[] _normalSprite = null;
    public byte[] _volumeDividerSprite = null;
    /**
     * Subdivision tick data, always read from R.raw.ping; its being null tells the fill methods
     * that no sounds have been loaded yet.
     */
    public byte[] _pendulumTicks = null;
    /**
     * Valid byte counts in the two tick buffers; writeWavLoop copies only this much of each.
     */
    public int _tickBufferBLength = 0;
    public int _tickBufferALength = 0;
    public boolean _subdivided;
    /**
     * Set at the start of fillAccentBuffer and cleared by every change that makes the current loop
     * stale.
     */
    public boolean _loopReady = false;
    public int _normalSoundLength = 0;
    public int _accentSoundLength = 0;
    public int _subTickLength = 0;
    /**
     * A byte count per tick slot despite the name, kept even so that a 16-bit sample is never
     * split.
     */
    public int _tickSampleCount = 0;
    /**
     * Main clicks written in the current fill pass; once one is written, reaching the end of the
     * subdivision cycle ends the pass.
     */
    public int _beatsWritten = 0;
    public int _loopCounter = 0;
    public int _subTickCounter = 0;
    public float _volumeLeft = 1.0F;
    public float _volumeRight = 1.0F;
    /**
     * _volumeLeft and _volumeRight are derived from this value by the formula in applyVolume.
     */
    public float _volumeDividerPos = 0.5F;     // speaker balance, 0..1
    public String _loopFile = null;          // path to cached WAV loop file
    /**
     * A pending request to start the sound once a loop file exists and is loaded. Callers that
     * stop playback set it again after stopPlayback, because stopPlayback clears it.
     */
    public boolean _wantsAudioPrepare = false;
    public final Object _loadLock = new Object();     // guards creation of _playerWrapper
    /**
     * While true, start requests are only recorded, so that no second load is issued.
     */
    public boolean _loadPending = false;      // true while an audio load is in progress
    public boolean _loopLoaded = false;
    /**
     * playLoop stores here the fraction of a millisecond that its integer loop end leaves out of
     * the measure length.
     */
    public double _audioPositionSeconds = 0.0;
    public double _audioIntervalFraction = 0.0;

    // State
    public volatile boolean _anim1Running = false;
    /**
     * Copied from the setting's count-in flag at start. While it is set, the first press of the
     * start button clears it instead of stopping.
     */
    public volatile boolean _countInActive = false;
    /**
     * With 1, playback skips the audio file and uses only the handler tasks. With 2,
     * scheduleVisual and advanceVisual draw nothing.
     */
    public int _playbackMode = 0;
    /**
     * Loaded from the "stop_met_when_annot" preference and only passed on to the playback options
     * dialog.
     */
    public boolean _enabled = true;
    public boolean _preventDelay = false;
    public MetronomeSettings _setting = null;
    /**
     * _visualCount is the current beat within the measure and _visualCountB the current sub-beat.
     * advanceVisual combines them into one index.
     */
    public int _visualCount = 0;
    public int _visualCountB = 0;
    /**
     * Set to the subdivision setting plus one, so 1 means no subdivision.
     */
    public int _measureSubdivisions = 0;
    /**
     * Set to the signature spinner index plus 2; the default 4 matches the constructor's selection
     * of index 2.
     */
    public int _beatsPerMeasure = 4;
    public int _beatUnit = 4;
    /**
     * Kept within 10 to 280 by setTempo. 10 is also the slider's zero point, since progress is the
     * tempo minus 10.
     */
    public int _tempoBpm = 10;
    public int _selectedSound = 0;
    public float _volume = 1.0F;
    /**
     * Milliseconds per beat, set by updateBeatTiming; _subdivisionDurationMs is 0 when there are
     * no subdivisions.
     */
    public double _beatDurationMs = 0.0;
    public double _subdivisionDurationMs = 0.0;
    /**
     * The last tempo suggested by tap tempo, in bpm, used to judge whether the next tap is
     * consistent; _lastTapTimeMs holds the tap time.
     */
    public long _lastTap = 0L;
    public long _lastTapTimeMs = 0L;
    /**
     * Index into _setting.tempos of the tempo shown and saved.
     */
    public int _selectedTempoIdx = 0;
    public boolean _accentFirstBeat = false;
    /**
     * Ring buffer of accepted tap-tempo values; _tapCursor is the next slot and _tapCount the
     * number averaged.
     */
    public final float[] _tapHistory = new float[30];
    public int _tapCount = 0;
    public int _tapCursor = 0;
    public int _tempoDisplay = -1;       // visual indicator mode: 0=bar, 1=ring, 2=pendulum, 3=arc
    public int _displayColor = 0;
    /**
     * Vertical offset of the indicators in dp, persisted as "vertical_offset" and applied in the
     * constructor and setVerticalOffset.
     */
    public int _yOffset;
    public View _displayView = null;
    /**
     * Remembers whether a tempo drag stopped running playback, so that the end of the drag can
     * request a restart.
     */
    public boolean _isDraggingTempo = false;
    public int _beatCounter = 0;
    public int _tickCounter = 0;
    public int _subBeatCounter = 0;
    /**
     * The measure number shown, reset to 1 at each start.
     */
    public int _visualCountC = 0;
    public int _volumePercent = 100;
    public PlayerWrapper _playerWrapper = null;
    public int _loopIteration = 0;
    public long _measureOffset = 0L;
    public boolean _keepOnWhenSwitching = false;
    public int _syncDelay = 0;               // value of the "met_audio_offset" setting

    /**
     * Bound to the looper of the thread that builds the overlay; the beat tasks and offset task
     * run on it.
     */
    public final Handler _handler = new Handler();
    /**
     * scheduleLoop posts _anim1 with a delay in mode 1 and posts _anim2 at once in other modes.
     */
    public final BeatTickTask _anim1 = new BeatTickTask(this, 0);
    public final BeatTickTask _anim2 = new BeatTickTask(this, 1);
    /**
     * Each tempo button press removes this task and posts it again 250 ms later, so a quick run of
     * presses triggers it only once, after the last press.
     */
    public final UiTask _measureRunnable = new UiTask(this, 3);
    /**
     * Matches the length of _tapHistory; the tap averaging keeps both the count and the cursor
     * within it.
     */
    private static final int MAX_RHYTHM_TAPS = 30;

    /**
     * Builds the panel and the indicator views, wires every listener to this object, and restores
     * the saved preferences. The activity must have a view with id overlayBottomLayout for the
     * inflate parent.
     */
    public MetronomeOverlay(Activity activity, ReaderController host) {
        _activityRef = new WeakReference<>(activity);
        this._host = host;
        _app = (SheetsApplication) activity.getApplicationContext();
        _soundResIds = new int[]{R.raw.ping, R.raw.wooden_accent, R.raw.wooden, R.raw.ping_accent, R.raw.digital_accent,
                R.raw.digital, R.raw.hihat_accent, R.raw.hihat, R.raw.drum_accent, R.raw.drum, R.raw.bongo_accent,
                R.raw.bongo, R.raw.cowbell_accent, R.raw.cowbell, R.raw.metal_accent, R.raw.metal,
                R.raw.woodblock_accent, R.raw.woodblock, R.raw.drum, R.raw.drum_accent};
        // Reads the device output rate once, so that the generated clicks need no resampling;
        // 44100 remains when the property is absent.
        if (!sampleRateDetected) {
            AudioManager audioManager = (AudioManager) activity.getSystemService("audio");
            if (audioManager != null) {
                String property = audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
                if (property != null) {
                    sampleRate = Integer.parseInt(property);
                }
            }
            sampleRateDetected = true;
        }
        // Room for six seconds of 16-bit mono audio
        int bufferSize = sampleRate * 12;
        // 12 bytes per hertz fit exactly one beat at the 10 bpm floor: 6000 ms × 44100 × 2 / 1000
        // = 529200 bytes, the same as 44100 × 12.
        _tickBufferA = new byte[bufferSize];
        _tickBufferB = new byte[bufferSize];
        // The parent is passed only so that layout params resolve; attachToRoot is false, so the
        // panel is not added here.
        _view = activity.getLayoutInflater()
                .inflate(R.layout.metronome_window, (ViewGroup) activity.findViewById(R.id.overlayBottomLayout), false);
        _tempoValueView = (TextView) _view.findViewById(R.id.tempoValueLabel);
        _tapButton = (Button) _view.findViewById(R.id.tapTempoButton);
        _tempoDescView = (TextView) _view.findViewById(R.id.tempoDescription);
        _tempoDownBtn = (ImageButton) _view.findViewById(R.id.minusTempoButton);
        _tempoUpBtn = (ImageButton) _view.findViewById(R.id.plusTempoButton);
        _tempoBar = (SeekBar) _view.findViewById(R.id.tempoSlider);
        _accentFirstCb = (CheckBox) _view.findViewById(R.id.checkAccentFirst);
        _beatNumView = (TextView) _view.findViewById(R.id.beatCountNum);
        _measureNumView = (TextView) _view.findViewById(R.id.measureCountNum);
        _startStopBtn = (ToggleButton) _view.findViewById(R.id.buttonStartMetronome);
        _volumeBar = (SeekBar) _view.findViewById(R.id.volumeSlider);
        _optionsBtn = (ImageButton) _view.findViewById(R.id.metOptionsButton);
        _displayBtn = (ImageButton) _view.findViewById(R.id.metDisplayButton);
        _addTempoBtn = (ImageButton) _view.findViewById(R.id.metAddButton);
        _deleteTempoBtn = (ImageButton) _view.findViewById(R.id.metDeleteButton);
        _panBtn = (ImageButton) _view.findViewById(R.id.btnPanAudio);
        ((AutoScaleTextView) _view.findViewById(R.id.metronomeTitle)).enableAutoScale();
        // Shows and hides the value popup above the thumb while the volume bar is touched.
        _volumeBar.setOnTouchListener(this);
        _tempoSpinner = new SpinnerHelper(0, (Spinner) _view.findViewById(R.id.tempoSpinner));
        Spinner beatsSpinner = (Spinner) _view.findViewById(R.id.beatsPerMeasureSpinner);
        _signatureSpinner = new SpinnerHelper(0, beatsSpinner);
        // Each spinner is filled from its array; the spinner index, not the text, is what
        // onItemEvent receives.
        SpinnerUtils.fillFromArray(activity, beatsSpinner, R.array.beatsPerMeasure);
        Spinner unitSpinner = (Spinner) _view.findViewById(R.id.beatUnitSpinner);
        _noteValueSpinner = new SpinnerHelper(0, unitSpinner);
        SpinnerUtils.fillFromArray(activity, unitSpinner, R.array.beatUnitArray);
        Spinner soundSpinner = (Spinner) _view.findViewById(R.id.beatSoundSpinner);
        _soundSpinner = new SpinnerHelper(0, soundSpinner);
        SpinnerUtils.fillFromArray(activity, soundSpinner, R.array.beatSounds);
        Spinner subSpinner = (Spinner) _view.findViewById(R.id.beatSubSpinner);
        _subdivisionSpinner = new SpinnerHelper(0, subSpinner);
        SpinnerUtils.fillFromArray(activity, subSpinner, R.array.beatSubArray);
        Spinner modeSpinner = (Spinner) _view.findViewById(R.id.modeSpinner);
        _modeSpinner = new SpinnerHelper(0, modeSpinner);
        SpinnerUtils.fillFromArray(activity, modeSpinner, R.array.modes);
        // The indicators are added to the window's root frame, so they float above all content and
        // are not held inside the panel.
        _contentView = (FrameLayout) activity.getWindow().getDecorView().getRootView();
        // One listener object gives the first-beat information to both the arc and the ring.
        MetronomeListener listener = new MetronomeListener(this);
        SharedPreferences prefs = activity.getSharedPreferences("metronome_settings", 0);
        _yOffset = prefs.getInt("vertical_offset", 0);
        float density = activity.getResources().getDisplayMetrics().density;

        TempoArcView arcView = new TempoArcView(activity);
        arcView.fadeAnimation = null;
        arcView.paint = null;
        new AlphaAnimation(1.0F, 0.0F);
        arcView.radius = 30.0F;
        arcView.currentBeat = 0;
        arcView.interpolator = new AccelerateInterpolator(1.5F);
        // Converts the 30 dp radius to pixels; at density 2 it becomes 60 px.
        arcView.radius = arcView.getContext().getResources().getDisplayMetrics().density * arcView.radius;
        arcView.setFocusable(false);
        arcView.setClickable(false);
        arcView.setFocusableInTouchMode(false);
        _arcView = arcView;
        // Sizes in dp converted with rounding. At density 2: width 120 px, height 250 + 120 = 370
        // px, left margin (int) 50.5 = 50, and top margin 50 when _yOffset is 0.
        int arcWidth = (int) (60.0F * density + 0.5F);
        ViewGroup.MarginLayoutParams arcParams = new FrameLayout.LayoutParams(arcWidth, (int) (125.0F * density + 0.5F) + arcWidth);
        float left = 25.0F * density + 0.5F;
        int leftMargin = (int) left;
        arcParams.setMargins(leftMargin, (int) (_yOffset * density + left), 0, 0);
        _arcView.setLayoutParams(arcParams);
        _arcView.setVisibility(View.GONE);
        _arcView.setFirstBeatProvider(listener);

        // -1 is MATCH_PARENT, so the ring covers the whole root frame.
        _ringView = new TempoRingView(activity);
        _ringView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        _ringView.setVisibility(View.GONE);
        _ringView.setFirstBeatProvider(listener);

        OverlayBitmapView pendulumView = new OverlayBitmapView(activity);
        pendulumView.paint = null;
        // The pendulum starts flipped; scheduleVisual relies on this, flipping only when it is not
        // flipped, so every start shows the same side.
        pendulumView.flipped = true;
        pendulumView.normalBitmap = null;
        pendulumView.flippedBitmap = null;
        pendulumView.setFocusable(false);
        pendulumView.setClickable(false);
        pendulumView.setFocusableInTouchMode(false);
        try {
            pendulumView.normalBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.metronome_left);
            pendulumView.flippedBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.metronome_right);
        } catch (OutOfMemoryError e) {
            // the pendulum then has no picture to draw
        }
        _pendulumView = pendulumView;
        // 150 dp, shared as the height of the pendulum and the bar.
        int indicatorHeight = (int) (150.0F * density + 0.5F);
        // -2 is WRAP_CONTENT, so the pendulum takes the width of its bitmap.
        ViewGroup.MarginLayoutParams pendParams = new FrameLayout.LayoutParams(-2, indicatorHeight);
        pendParams.setMargins((int) (15.0F * density + 0.5F), (int) (_yOffset * density + (30.0F * density + 0.5F)), 0, 0);
        _pendulumView.setLayoutParams(pendParams);
        _pendulumView.setVisibility(View.GONE);

        TempoBarView barView = new TempoBarView(activity);
        barView.fillPaint = null;
        barView.strokePaint = null;
        barView.textPaint = null;
        barView.highlightedBeat = -1;
        barView.beatCount = 0;
        barView.lastWidth = -1;
        barView.lastHeight = -1;
        barView.textSize = 18;
        barView.padding = 8;
        barView.boxSize = 50;
        barView.spacing = 10;
        barView.rect = new RectF();
        barView.setFocusable(false);
        barView.setClickable(false);
        barView.setFocusableInTouchMode(false);
        float barDensity = barView.getContext().getResources().getDisplayMetrics().density;
        // Only boxSize and spacing are scaled by density here; textSize and padding keep their raw
        // values.
        barView.boxSize = (int) (barView.boxSize * barDensity);
        barView.spacing = (int) (barView.spacing * barDensity);
        _barView = barView;
        ViewGroup.MarginLayoutParams barParams = new FrameLayout.LayoutParams(-1, indicatorHeight);
        barParams.setMargins(leftMargin, (int) (_yOffset * density + left), 0, 0);
        _barView.setLayoutParams(barParams);
        _barView.setVisibility(View.GONE);

        // Added in this order, so a later view draws above an earlier one where they overlap.
        _contentView.addView(_arcView);
        _contentView.addView(_ringView);
        _contentView.addView(_pendulumView);
        _contentView.addView(_barView);
        _tempoBar.setProgress(_tempoBpm - 10);
        // Index 2 means 4 beats per measure, since onItemEvent adds 2 to the index.
        _signatureSpinner.spinner.setSelection(2);
        _tapButton.setOnClickListener(this);
        _startStopBtn.setOnClickListener(this);
        _tempoDownBtn.setOnClickListener(this);
        _tempoUpBtn.setOnClickListener(this);
        _optionsBtn.setOnClickListener(this);
        _displayBtn.setOnClickListener(this);
        _addTempoBtn.setOnClickListener(this);
        _deleteTempoBtn.setOnClickListener(this);
        _panBtn.setOnClickListener(this);
        _accentFirstCb.setOnCheckedChangeListener(this);
        _signatureSpinner.listener = this;
        _noteValueSpinner.listener = this;
        _subdivisionSpinner.listener = this;
        _soundSpinner.listener = this;
        _modeSpinner.listener = this;
        _tempoSpinner.listener = this;
        _tempoBar.setOnSeekBarChangeListener(this);
        _volumeBar.setOnSeekBarChangeListener(this);
        for (int i = 0; i < 30; i++) {
            _tapHistory[i] = 0.0F;
        }
        // Preferences override the field defaults; missing keys fall back to the values given
        // here.
        _playbackMode = prefs.getInt("playback_mode", 0);
        _volumePercent = prefs.getInt("volume", 100);
        // _tempoDisplay starts at -1, so a stored mode of 0 to 3 always differs and selects its
        // view. save is false, so nothing is written back.
        applyDisplayMode(prefs.getInt("display_mode", 0), false);
        applyColor(prefs.getInt("color", -16776961), false);
        _volumeBar.setProgress(_volumePercent);
        _volume = _volumePercent / 100.0F;
        // Balance 0.5 gives both channels 1.0. Balance 0.75 gives left 1 − 0.25 × 2 = 0.5 and
        // right 1.0.
        float balance = prefs.getFloat("speaker_balance", 0.5F);
        _volumeDividerPos = balance;
        _volumeLeft = balance <= 0.5F ? 1.0F : 1.0F - (balance - 0.5F) * 2.0F;
        _volumeRight = balance >= 0.5F ? 1.0F : 1.0F - (0.5F - balance) * 2.0F;
        _enabled = prefs.getBoolean("stop_met_when_annot", _enabled);
        _preventDelay = prefs.getBoolean("prevent_delay", _preventDelay);
        _keepOnWhenSwitching = prefs.getBoolean("keep_on_when_switching", false);
        _syncDelay = prefs.getInt("met_audio_offset", 0);
        setTempo(_tempoBpm);
        updateBeatTiming();
        _tempoValueView.setClickable(true);
        _tempoValueView.setOnTouchListener(new ActionTouchListener(2, this, host));
    }

    /**
     * Little-endian 32-bit value, as the RIFF header needs. For example, 44100 (0xAC44) is written
     * as 0x44, 0xAC, 0x00, 0x00.
     */
    public static void writeIntLe(DataOutputStream out, int value) throws IOException {
        out.writeByte(value & 255);
        out.writeByte(value >> 8 & 255);
        out.writeByte(value >> 16 & 255);
        out.writeByte(value >> 24 & 255);
    }

    // Writes the low byte followed by a zero byte
    public static void writeShortLe(DataOutputStream out, short value) throws IOException {
        // Every value passed here (1, 1, 2, 16) is below 256, so the high byte is 0.
        out.writeByte(value & 255);
        out.writeByte(0);
    }

    /**
     * Each bound is exclusive: 119 gives Moderato and 120 gives Allegro; anything from 200 up is
     * Prestissimo.
     */
    public static String tempoMarking(int t) {
        if (t < 40) return "Lento assai";
        if (t < 60) return "Largo";
        if (t < 66) return "Larghetto";
        if (t < 76) return "Adagio";
        if (t < 108) return "Andante";
        if (t < 120) return "Moderato";
        if (t < 140) return "Allegro";
        if (t < 168) return "Vivace";
        if (t < 200) return "Presto";
        return "Prestissimo";
    }

    /**
     * Creates the player only once and starts loading _loopFile. Later calls only update the start
     * flag, which onLoadSuccess reads once the load completes.
     */
    public final void prepareAudio(boolean startPlaying) {
        // The lock keeps two callers from each creating a player.
        synchronized (_loadLock) {
            // Create the player on first use and load the loop file
            if (_playerWrapper == null) {
                // Passing this as the callback routes load results to onLoadSuccess and
                // onLoadFailure.
                PlayerWrapper wrapper = _playerWrapper = new PlayerWrapper(_app.activity, this,
                        true, true, false);
                try {
                    _loopLoaded = false;
                    // Set before load so that a start request made while loading is recorded
                    // instead of starting a second load.
                    _loadPending = true;
                    wrapper.setIgnoreDisableAudio(true);
                    _playerWrapper.load(_app.activity, _loopFile, false);
                    _playerWrapper.setPreventDelay(_preventDelay);
                    _playerWrapper.setVolume(_volume, _volumeLeft, _volumeRight, false);
                } catch (Exception e) {
                    // ignore
                }
            }
            // onLoadSuccess() reads this flag to decide whether to start playing as soon as the
            // loop file is loaded.
            _wantsAudioPrepare = startPlaying;
        }
    }

    /**
     * Shows the current indicator and puts it on the first beat of a measure; mode 2 has no
     * visual.
     */
    public final void scheduleVisual(long measureDuration) {
        if (_playbackMode == 2) return;
        _displayView.setVisibility(View.VISIBLE);

        if (_tempoDisplay == 3) {
            _arcView.showBeat(0, measureDuration);
        } else if (_tempoDisplay == 1) {
            _ringView.showBeat(0, measureDuration);
        } else if (_tempoDisplay == 0) {
            // Clears the old highlight before drawing beat 0. With 4 beats and 2 subdivisions the
            // bar has 8 boxes.
            _barView.highlightedBeat = -1;
            int totalBeats = _measureSubdivisions > 1
                    ? _measureSubdivisions * _beatsPerMeasure
                    : _beatsPerMeasure;
            _barView.showBeat(0, totalBeats);
        } else if (_tempoDisplay == 2 && !_pendulumView.flipped) {
            OverlayBitmapView pv = _pendulumView;
            pv.flipped = !pv.flipped;
            pv.invalidate();
        }
    }

    @Override
    public final void onPlaybackEvent() {
    }

    /**
     * Synchronized with startOrResume and refreshLoop, so a start and a stop never interleave. It
     * resets the toggle, the player, the handler tasks, the labels and the beat position.
     */
    public final synchronized void stopPlayback() {
        _startStopBtn.setChecked(false);
        if (_playerWrapper != null) {
            _playerWrapper.stop(null);
        }
        _loopReady = false;
        if (_displayView != null) {
            _displayView.setVisibility(View.GONE);
        }
        _anim1Running = false;
        // Both beat tasks are removed, so no queued tick fires after the stop.
        _handler.removeCallbacks(_anim1);
        _handler.removeCallbacks(_anim2);
        _beatNumView.setText("");
        _measureNumView.setText("");
        _visualCount = 0;
        _visualCountB = 0;
        _wantsAudioPrepare = false;
    }

    /**
     * Moves the indicator to the current beat. With subdivisions the index counts sub-beats: beat
     * 2 with 3 subdivisions and sub-beat 1 is box 2 × 3 + 1 = 7. The pendulum flips on every call.
     */
    public final void advanceVisual(long measureDuration) {
        if (_playbackMode == 2) return;

        if (_measureSubdivisions > 1) {
            if (_tempoDisplay == 3) {
                _arcView.showBeat(_visualCount * _measureSubdivisions + _visualCountB, measureDuration);
            } else if (_tempoDisplay == 1) {
                _ringView.showBeat(_visualCount * _measureSubdivisions + _visualCountB, measureDuration);
            } else if (_tempoDisplay == 2) {
                OverlayBitmapView pv = _pendulumView;
                pv.flipped = !pv.flipped;
                pv.invalidate();
            } else if (_tempoDisplay == 0) {
                int total = _measureSubdivisions * _beatsPerMeasure;
                _barView.showBeat(_visualCount * _measureSubdivisions + _visualCountB, total);
            }
        } else if (_tempoDisplay == 3) {
            _arcView.showBeat(_visualCount, measureDuration);
        } else if (_tempoDisplay == 1) {
            _ringView.showBeat(_visualCount, measureDuration);
        } else if (_tempoDisplay == 2) {
            OverlayBitmapView pv = _pendulumView;
            pv.flipped = !pv.flipped;
            pv.invalidate();
        } else if (_tempoDisplay == 0) {
            _barView.showBeat(_visualCount, _beatsPerMeasure);
        }
    }

    /**
     * Writes the current tempo into the setting's tempo list and posts a task to persist it. An
     * empty list gets the tempo appended; otherwise the selected entry is overwritten.
     */
    public final void saveTempo() {
        Song song = _host.viewState.currentSong;
        int idx = _selectedTempoIdx;
        int bpm = _tempoBpm;
        BeatCounter tempos = _setting.tempos;
        if (tempos.size == 0) {
            tempos.add(bpm);
            _host.postTask(true, new TempoTask(this, bpm, song));
        } else {
            tempos.setAt(idx, bpm);
            _host.postTask(true, new TempoTask(this, song, idx));
        }
    }

    /**
     * Keeps the popup 28 px below the top of the volume bar and centered on the thumb by popupX.
     */
    public final void updateValuePopup() {
        float x = _view.getX() + popupX();
        float y = _view.getY();
        _valuePopup.update((int) x, (int) (_volumeBar.getY() + y + 28.0f), -1, -1);
    }

    /**
     * Applies an entered tempo through the same steps as a tempo change from the spinner: clamp,
     * timing, restart request, save, list refresh and loop rebuild.
     */
    @Override
    public final void onNumberSet(View view, int value) {
        setTempo(value);
        updateBeatTiming();
        if (_anim1Running) {
            stopPlayback();
            _wantsAudioPrepare = true;
        }
        saveTempo();
        // The tempo list is shown only when a song has more than one tempo, so only then is it
        // refreshed.
        if (_setting.tempos.size > 1) {
            refreshTempoList();
        }
        _loopReady = false;
        refreshLoop();
    }

    /**
     * Returns the PCM bytes of a raw WAV resource. The data size is the resource length minus a
     * 44-byte header, so an 8844-byte file gives 8800 bytes, or 4400 16-bit samples. Returns null
     * when the activity is gone or reading fails.
     */
    public final byte[] readRawResource(int resId) {
        Activity activity = (Activity) _activityRef.get();
        if (activity == null) return null;
        try {
            AssetFileDescriptor afd = activity.getResources().openRawResourceFd(resId);
            // The descriptor is opened only to learn the length, then closed before the stream is
            // opened.
            long dataSize = afd.getLength() - 44L;
            afd.close();

            InputStream is = activity.getResources().openRawResource(resId);
            int size = (int) dataSize;
            byte[] buffer = new byte[size];

            // Skip the 44-byte WAV header
            is.read(buffer, 0, 44);

            // Read all remaining data
            long bytesRead = 0L;
            while (bytesRead < dataSize) {
                int offset = 0;
                while (offset < size) {
                    int n = is.read(buffer, offset, size - offset);
                    if (n < 0) break;
                    offset += n;
                    bytesRead += n;
                }
            }
            is.close();
            return buffer;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public final void onPlaybackComplete(PlayerWrapper pw) {
    }

    @Override
    public final void onLoadSuccess(PlayerWrapper pw) {
        // Cleared on every load result, so start requests stop being merely recorded.
        _loadPending = false;
        // Only a load of the current _loopFile counts; a load of an older file leaves _loopLoaded
        // unchanged.
        if (pw.getLoadedFile().equals(_loopFile)) {
            _loopLoaded = true;
            // A load while the metronome runs with sound (a loop queued behind the one that
            // started it) stops the player, so the loop is started again.
            if (_wantsAudioPrepare || _anim1Running && _playbackMode != 1) {
                playLoop();
                _wantsAudioPrepare = false;
            }
        }
    }

    @Override
    public final void onLoadFailure(PlayerWrapper pw) {
        _loopLoaded = false;
        _loadPending = false;
    }

    // Builds one beat of the accented click (with its subdivision ticks) in _tickBufferA
    public final void fillClickBuffer() {
        // With subdivisions of 3, the counter starts at 3. The first pass rolls it to 0 and writes
        // the accent, the next two write ticks, and the fourth finds a beat written and returns.
        // The buffer then holds 3 slots of _tickSampleCount bytes each.
        byte[] buf = _tickBufferA;
        try {
            _tickBufferALength = 0;
            _beatsWritten = 0;
            _subTickCounter = _measureSubdivisions;
            _subdivided = _subTickCounter > 1;

            // 2 bytes per sample. At 44100 Hz and 13 bpm, one beat is 4615.38 ms × 88.2 ≈ 407076.9
            // bytes, which rounds to 407077 and drops to the even 407076.
            int tickBytes = _subdivided
                    ? (int) Math.round(_subdivisionDurationMs * sampleRate * 2.0 / 1000.0)
                    : (int) Math.round(_beatDurationMs * sampleRate * 2.0 / 1000.0);
            _tickSampleCount = tickBytes;
            if (tickBytes % 2 != 0)
                _tickSampleCount = tickBytes - 1;

            if (_pendulumTicks == null)
                loadClickSounds();

            // Each sound is cut to one slot, so a click never runs into the next slot.
            _normalSoundLength = Math.min(_normalSprite.length, _tickSampleCount);
            _accentSoundLength = Math.min(_volumeDividerSprite.length, _tickSampleCount);
            _subTickLength = Math.min(_pendulumTicks.length, _tickSampleCount);

            int len = 0;
            do {
                int pos = _tickBufferALength;
                // Stops before writing a slot that would not fit in the fixed buffer.
                if (pos >= buf.length || buf.length - pos < _tickSampleCount) return;
                boolean useAccentBeat = true;
                if (_subdivided) {
                    if (++_subTickCounter < _measureSubdivisions) {
                        len = _subTickLength;
                        System.arraycopy(_pendulumTicks, 0, buf, pos, len);
                        pos = _tickBufferALength + len;
                        _tickBufferALength = pos;
                        useAccentBeat = false;
                    } else {
                        _subTickCounter = 0;
                        // Reaching the end of the cycle after a main click ends the beat; on the
                        // first pass the counter was primed to roll over here so that the accent
                        // comes first.
                        if (_beatsWritten > 0) return;
                    }
                }

                if (useAccentBeat) {
                    _beatsWritten++;
                    len = _accentSoundLength;
                    System.arraycopy(_volumeDividerSprite, 0, buf, pos, len);
                    pos = _tickBufferALength + len;
                    _tickBufferALength = pos;
                }

                // Zero-pad to _tickSampleCount
                int padEnd = _tickBufferALength + (_tickSampleCount - len);
                for (; pos < padEnd && pos < buf.length; pos++)
                    buf[pos] = 0;
                _tickBufferALength = padEnd;
                if (_tickBufferALength > buf.length)
                    _tickBufferALength = buf.length;
            } while (_subdivided);
        } catch (OutOfMemoryError e) {
            // suppressed
        }
    }

    // Builds one beat of the normal click (with its subdivision ticks) in _tickBufferB
    public final void fillAccentBuffer() {
        // The same slot layout as fillClickBuffer, but with the normal click.
        byte[] buf = _tickBufferB;
        _loopReady = true;
        try {
            _tickBufferBLength = 0;
            _beatsWritten = 0;
            // Primed to the subdivision count, so the first pass rolls over and writes the main
            // click before any ticks.
            _subTickCounter = _measureSubdivisions;
            // With an accented first beat the sizes computed by fillClickBuffer() are reused
            if (!_accentFirstBeat) {
                _subdivided = _subTickCounter > 1;

                int tickBytes = _subdivided
                        ? (int) Math.round(_subdivisionDurationMs * sampleRate * 2.0 / 1000.0)
                        : (int) Math.round(_beatDurationMs * sampleRate * 2.0 / 1000.0);
                _tickSampleCount = tickBytes;
                if (tickBytes % 2 != 0)
                    _tickSampleCount = tickBytes - 1;

                if (_pendulumTicks == null)
                    loadClickSounds();

                _normalSoundLength = Math.min(_normalSprite.length, _tickSampleCount);
                _accentSoundLength = Math.min(_volumeDividerSprite.length, _tickSampleCount);
                _subTickLength = Math.min(_pendulumTicks.length, _tickSampleCount);
            }

            int len = 0;
            do {
                int pos = _tickBufferBLength;
                if (pos >= buf.length || buf.length - pos < _tickSampleCount) return;
                boolean useNormalBeat = true;
                if (_subdivided) {
                    if (++_subTickCounter < _measureSubdivisions) {
                        len = _subTickLength;
                        System.arraycopy(_pendulumTicks, 0, buf, pos, len);
                        pos = _tickBufferBLength + len;
                        _tickBufferBLength = pos;
                        useNormalBeat = false;
                    } else {
                        _subTickCounter = 0;
                        if (_beatsWritten > 0) return;
                    }
                }

                if (useNormalBeat) {
                    _beatsWritten++;
                    len = _normalSoundLength;
                    System.arraycopy(_normalSprite, 0, buf, pos, len);
                    pos = _tickBufferBLength + len;
                    _tickBufferBLength = pos;
                }

                // Zero-pad to _tickSampleCount
                int padEnd = _tickBufferBLength + (_tickSampleCount - len);
                for (; pos < padEnd && pos < buf.length; pos++)
                    buf[pos] = 0;
                _tickBufferBLength = padEnd;
                if (_tickBufferBLength > buf.length)
                    _tickBufferBLength = buf.length;
            } while (_subdivided);
        } catch (OutOfMemoryError e) {
            // Out-of-memory ends the build and posts a task to the UI thread.
            Activity activity = (Activity) _activityRef.get();
            activity.runOnUiThread(new UiTask(this, 5));
        }
    }

    /**
     * Applies a spinner selection to the song's setting and, for most spinners, posts a task to
     * persist it. The common tail stops playback, requests a restart and rebuilds the loop.
     * Nothing happens before a setting is loaded.
     */
    @Override
    public final void onItemEvent(SpinnerHelper spinner, int value) {
        if (_setting == null) return;

        if (spinner == _signatureSpinner) {
            _setting.sig1 = value;
            _visualCount = 0;
            // Index 0 is 2 beats, so the spinner index plus 2 is the beat count.
            _beatsPerMeasure = value + 2;
            _beatNumView.setText(String.valueOf(1));
            Song song = _host.viewState.currentSong;
            _host.postTask(true, new SongTask(this, song, 3));
        } else if (spinner == _noteValueSpinner) {
            // The stored code and the beat unit follow different orders: index 0 is unit 2 and
            // code 2, index 1 is unit 4 and code 0, index 2 is unit 8 and code 1.
            _setting.sig2 = value == 0 ? 2 : (value == 2 ? 1 : 0);

            if (value == 0) _beatUnit = 2;
            else if (value == 1) _beatUnit = 4;
            else if (value == 2) _beatUnit = 8;
            // Loads the subdivision choices for the new unit and selects the first one.
            setSubdivisionSounds(_beatUnit);

            Song song = _host.viewState.currentSong;
            _host.postTask(true, new SongTask(this, song, 4));

            // setSubdivision(0) runs only when a subdivision was set; otherwise the method ends
            // here, without the stop and rebuild below.
            if (_setting.subdivision == 0) {
                return;
            }
            setSubdivision(0);
        } else if (spinner == _subdivisionSpinner) {
            setSubdivision(value);
        } else if (spinner == _soundSpinner) {
            // Compared before assigning, so the sounds are reloaded and persisted only on a real
            // change.
            boolean soundChanged = (_setting.soundFx != value);
            _setting.soundFx = value;
            _selectedSound = value;
            if (soundChanged) {
                loadClickSounds();
                Song song = _host.viewState.currentSong;
                _host.postTask(true, new SongTask(this, song, 5));
            }
        } else if (spinner == _modeSpinner) {
            // The mode is a device preference, not a song setting, so it goes to shared
            // preferences instead of a song task.
            _playbackMode = value;
            Activity activity = (Activity) _activityRef.get();
            if (activity != null) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("metronome_settings", 0).edit();
                editor.putInt("playback_mode", _playbackMode);
                Matcher matcher = AppUtils.matcher;
                editor.apply();
            }
        } else if (spinner == _tempoSpinner) {
            _selectedTempoIdx = value;
            setTempo(_setting.tempos.get(value));
            updateBeatTiming();
        }

        // A running metronome is stopped and marked to restart, so the rebuilt loop plays at the
        // new setting.
        if (_anim1Running) {
            stopPlayback();
            _wantsAudioPrepare = true;
        }
        _loopReady = false;
        refreshLoop();
    }

    // Writes one measure of the click buffers to a 16-bit mono WAV file in the cache folder
    // and sets _loopFile.
    public final void writeWavLoop() {
        // A time-stamped name, so a new file never reuses the path of the loop the player still
        // has loaded.
        String baseName = "metronome_loop" + System.currentTimeMillis();
        String fileName = baseName.concat(".wav");
        String cacheDir = _app.activity.getCacheDir().getAbsolutePath();
        File file = new File(cacheDir, fileName);
        int counter = 0;

        // Deletes a leftover file of the same name; if deletion fails, it tries the name with a
        // counter until one is free or deletable.
        while (file.exists()) {
            if (!file.delete()) {
                fileName = baseName + counter + ".wav";
                counter++;
                file = new File(cacheDir, fileName);
            }
        }

        int rate = sampleRate;
        try {
            int byteRate = rate * 2;
            try (FileOutputStream fos = new FileOutputStream(file, false);
                 DataOutputStream os = new DataOutputStream(fos)) {
                int beats = _beatsPerMeasure;
                boolean accentFirst = _accentFirstBeat;
                int offset;
                int sounds;
                // With an accented first beat, the measure is one accented beat followed by beats
                // − 1 normal beats; otherwise it has beats normal beats.
                if (accentFirst) {
                    offset = _tickBufferALength;
                    sounds = beats - 1;
                } else {
                    offset = 0;
                    sounds = beats;
                }

                // At 120 bpm in 4/4 and 44100 Hz, each buffer holds 44100 bytes, so the total is
                // 176400 bytes either way.
                int totalSize = _tickBufferBLength * sounds + offset;

                int currentRate = sampleRate;
                // When rounding makes the buffers shorter than the exact measure, 1 ms of silence
                // is added. At 13 bpm, 4 × 407076 = 1628304 is below the exact 1628307.7, so 88
                // bytes are added.
                if (_beatDurationMs * currentRate * 2.0 / 1000.0 * beats > totalSize) {
                    totalSize += currentRate * 2 / 1000;
                }

                byte[] data = new byte[totalSize];
                int writePos = 0;

                if (accentFirst) {
                    System.arraycopy(_tickBufferA, 0, data, 0, _tickBufferALength);
                    writePos = _tickBufferALength;
                }

                for (int i = 0; i < sounds; i++) {
                    System.arraycopy(_tickBufferB, 0, data, writePos, _tickBufferBLength);
                    writePos += _tickBufferBLength;
                }

                for (int i = writePos; i < totalSize; i++) {
                    data[i] = 0;
                }

                // A 44-byte header: the RIFF size is the data plus 36, then a 16-byte fmt chunk
                // for PCM (1), mono (1), the rate, 2 bytes per frame, 16 bits per sample, then the
                // data chunk.
                os.writeBytes("RIFF");
                writeIntLe(os, totalSize + 36);
                os.writeBytes("WAVE");
                os.writeBytes("fmt ");
                writeIntLe(os, 16);
                writeShortLe(os, (short) 1);
                writeShortLe(os, (short) 1);
                writeIntLe(os, rate);
                writeIntLe(os, byteRate);
                writeShortLe(os, (short) 2);
                writeShortLe(os, (short) 16);
                os.writeBytes("data");
                writeIntLe(os, totalSize);
                os.write(data);
            }
        } catch (Exception e) {
            // On failure _loopFile keeps its old path, so an earlier loop can still be played.
            return;
        }

        // The flags are reset before the UI task is posted, so the new file is loaded fresh when a
        // start was requested.
        _loopFile = file.getAbsolutePath();
        if (_wantsAudioPrepare) {
            _anim1Running = false;
            _loadPending = false;
            _loopLoaded = false;
            _app.activity.runOnUiThread(new UiTask(this, 7));
            return;
        }
        _app.activity.runOnUiThread(new UiTask(this, 4));
    }

    /**
     * Milliseconds per beat: 120 bpm gives 500 ms, and with 3 subdivisions each sub-beat is 166.67
     * ms.
     */
    public final void updateBeatTiming() {
        double measureMs = 60000.0 / _tempoBpm;
        _beatDurationMs = measureMs;
        if (_measureSubdivisions <= 1) {
            _subdivisionDurationMs = 0.0;
        } else {
            _subdivisionDurationMs = measureMs / _measureSubdivisions;
        }
    }

    /**
     * X of the thumb center minus half the popup width, relative to the panel. With width 400,
     * paddings 20 and progress 50: track 360, center 180 + 20 = 200.
     */
    public final float popupX() {
        int trackWidth = _volumeBar.getWidth() - _volumeBar.getPaddingLeft() - _volumeBar.getPaddingRight();
        float paddingLeft = _volumeBar.getPaddingLeft();
        int thumbCenter = (int) (_volumeBar.getProgress() * trackWidth / 100.0f + paddingLeft);
        return thumbCenter + (_volumeBar.getX() - _valuePopup.getContentView().getWidth() / 2.0f);
    }

    /**
     * Only 8 and 2 have their own lists; every other value uses the default list.
     */
    public final void setSubdivisionSounds(int noteValue) {
        int arrayId;
        if (noteValue == 8) {
            arrayId = R.array.beatSubHalfArray;
        } else if (noteValue == 2) {
            arrayId = R.array.beatSubArray2;
        } else {
            arrayId = R.array.beatSubArray;
        }
        Activity activity = (Activity) _activityRef.get();
        if (activity == null) return;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, arrayId, R.layout.ms_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _subdivisionSpinner.spinner.setAdapter(adapter);
        _subdivisionSpinner.spinner.setSelection(0);
    }

    /**
     * The timing is always recomputed, but a persist task is posted only when the stored value
     * changed. The count is the value plus one, so 0 means no subdivision.
     */
    public final void setSubdivision(int value) {
        boolean changed = (_setting.subdivision != value);
        _setting.subdivision = value;
        _visualCountB = 0;
        _measureSubdivisions = value + 1;
        _loopReady = false;
        updateBeatTiming();
        if (changed) {
            Song song = _host.viewState.currentSong;
            _host.postTask(true, new SongTask(this, song, 2));
        }
    }

    /**
     * Starts playback or, if it is already running, only records a start request when the player
     * or loop file is missing. Nothing happens before a setting is loaded.
     */
    public final synchronized void startOrResume() {
        if (_setting == null) return;
        if (_anim1Running) {
            if (_playerWrapper == null || _loopFile == null) {
                _wantsAudioPrepare = true;
            }
            return;
        }

        _startStopBtn.setChecked(true);
        _beatCounter = 0;
        _loopIteration = 0;
        _tickCounter = 0;
        _visualCountC = 1;
        _subBeatCounter = 0;
        // Count-in comes from the song's setting and is cleared by the first press of the start
        // button.
        _countInActive = _setting.countIn;
        _anim1Running = true;
        _beatNumView.setText(String.valueOf(_visualCount + 1));
        _measureNumView.setText(String.valueOf(_visualCountC));

        // Audio modes start the loop at once, record the request while a load is running, or
        // create the player with prepareAudio(true) so that onLoadSuccess starts it.
        if (_playbackMode != 1) {
            if (_loopFile != null && new File(_loopFile).exists()) {
                if (_playerWrapper != null) {
                    playLoop();
                } else if (_loadPending) {
                    _wantsAudioPrepare = true;
                } else {
                    prepareAudio(true);
                }
            } else {
                // With no loop file on disk, the start waits for a rebuild; the rebuild is
                // triggered here only at 10 bpm or when a file path was recorded.
                _wantsAudioPrepare = true;
                if (_tempoBpm == 10 || _loopFile != null) {
                    refreshLoop();
                }
            }
        } else {
            _measureOffset = 0L;
            // Mode 1 ticks once per sub-beat when subdivided, otherwise once per beat; at 120 bpm
            // the delay is 500 ms.
            long beatDurationMs = (long) (_measureSubdivisions > 1 ? _subdivisionDurationMs : _beatDurationMs);
            scheduleLoop(beatDurationMs);
            scheduleVisual(beatDurationMs);
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checks both fields, so a mismatch in either one is corrected and persisted.
        if (this._accentFirstBeat != isChecked || this._setting.accentFirst != isChecked) {
            this._accentFirstBeat = isChecked;
            this._setting.accentFirst = isChecked;

            if (_anim1Running) {
                stopPlayback();
                _wantsAudioPrepare = true;
            }
            _loopReady = false;
            refreshLoop();

            Song song = _host.viewState.currentSong;
            _host.postTask(true, new SongTask(this, song, 0));
        }
    }

    @Override
    public final void onClick(View view) {
        // Tap tempo: each interval under 2 s gives a suggested tempo, and consistent suggestions
        // are averaged. Any tap stops a running metronome without requesting a restart.
        if (view == _tapButton) {
            if (_anim1Running) {
                stopPlayback();
            }
            long now = Clock.now();
            long delta = now - _lastTapTimeMs;
            boolean resetTap = delta > 2000L;
            // A tap at the same millisecond as the previous one, or the first tap, only records
            // the time.
            if (_lastTapTimeMs != 0L && _lastTapTimeMs != now && !resetTap) {
                // 500 ms between taps gives ceil(60000 / 500) = 120 bpm, kept within 10 to 280.
                long suggested = (long) Math.ceil(60000.0 / delta);
                if (suggested >= 10L) {
                    if (suggested > 280L) {
                        suggested = 280L;
                    }
                } else {
                    suggested = 10L;
                }
                // A suggestion within 30 bpm of the last one is accepted. Since _lastTap starts at
                // 0, the first interval of 30 bpm or more is rejected and only primes _lastTap;
                // intervals of 500 ms then 520 ms give 120 and 116, and the second is accepted.
                if (Math.abs(_lastTap - suggested) < 30L) {
                    _lastTap = suggested;
                    _tapHistory[_tapCursor] = (float) suggested;
                    _tapCursor++;
                    _tapCount++;

                    // Averages the filled slots; at the cap the count stays at 29 while the cursor
                    // wraps, so the newest value overwrites the oldest.
                    float avg = 0.0f;
                    int i = 0;
                    while (i < _tapCount) {
                        avg += _tapHistory[i];
                        i++;
                    }
                    avg = avg / (float) _tapCount;

                    if (_tapCount >= MAX_RHYTHM_TAPS) {
                        _tapCount = MAX_RHYTHM_TAPS - 1;
                    }
                    if (_tapCursor >= MAX_RHYTHM_TAPS) {
                        _tapCursor = 0;
                    }

                    // Truncates, so an average of 118.5 sets 118.
                    setTempo((int) (long) avg);
                    updateBeatTiming();
                    saveTempo();
                    if (_setting.tempos.size > 1) {
                        refreshTempoList();
                    }
                    _loopReady = false;
                    refreshLoop();
                } else {
                    // An inconsistent tap restarts the history from this suggestion.
                    _lastTap = suggested;
                    _tapCount = 0;
                    _tapCursor = 0;
                }
            } else if (resetTap) {
                _tapCount = 0;
                _tapCursor = 0;
            }
            _lastTapTimeMs = now;
            return;
        }

        if (view == _startStopBtn) {
            if (_anim1Running) {
                // The click has already toggled the button, so it is checked again to show that
                // the metronome keeps running after the count-in is skipped.
                if (_countInActive) {
                    _countInActive = false;
                    _startStopBtn.setChecked(true);
                    AppUtils.showToastRes(_host.getActivity(), _view.getRootView(), R.string.skip_count_in, 0);
                    return;
                }
                stopPlayback();
                return;
            }
            startOrResume();
            return;
        }

        if (view == _tempoDownBtn) {
            int bpm = _tempoBpm;
            // At the 10 bpm floor the press does nothing.
            if (bpm > 10) {
                if (_anim1Running) {
                    stopPlayback();
                    _wantsAudioPrepare = true;
                }
                setTempo(bpm - 1);
                updateBeatTiming();
                // No save or loop rebuild happens in this branch; the delayed _measureRunnable is
                // posted instead.
                _tempoUpBtn.removeCallbacks(_measureRunnable);
                _tempoUpBtn.postDelayed(_measureRunnable, 250L);
                return;
            }
        } else if (view == _tempoUpBtn) {
            int bpm = _tempoBpm;
            if (bpm < 280) {
                if (_anim1Running) {
                    stopPlayback();
                    _wantsAudioPrepare = true;
                }
                setTempo(bpm + 1);
                updateBeatTiming();
                _tempoUpBtn.removeCallbacks(_measureRunnable);
                _tempoUpBtn.postDelayed(_measureRunnable, 250L);
                return;
            }
        } else if (view == _optionsBtn) {
            Activity activity = (Activity) _activityRef.get();
            if (activity != null) {
                MetronomePlaybackDialog dialog = new MetronomePlaybackDialog(activity,
                        _host.viewState.setlist != null ? ((Setlist) _host.viewState.setlist).songs : null,
                        _host.viewState.currentSong,
                        _host.viewState.pageInSong,
                        new ContextHolder(this, 0),
                        _app.database,
                        _enabled,
                        _preventDelay,
                        _keepOnWhenSwitching,
                        _syncDelay);
                dialog.showDialog();
            }
        } else if (view == _displayBtn) {
            Activity activity = (Activity) _activityRef.get();
            if (activity != null) {
                new DisplayModeDialog(activity, _tempoDisplay, _displayColor, _yOffset,
                        new MetronomeListener(this)).showDialog();
            }
        } else if (view == _addTempoBtn) {
            SongRepository db = _app.database;
            // The new tempo of 10 bpm goes into the database at the end of the list; if the insert
            // fails an error is shown, but the in-memory list still grows.
            if (!db.insertTempo(10, _setting.tempos.size, _host.viewState.currentSong)) {
                showError();
            }
            _setting.tempos.add(10);
            if (_deleteTempoBtn.getVisibility() != View.VISIBLE) {
                _deleteTempoBtn.setVisibility(View.VISIBLE);
            }
            if (_tempoSpinner.spinner.getVisibility() != View.VISIBLE) {
                _tempoSpinner.spinner.setVisibility(View.VISIBLE);
            }
            BeatCounter tempos = _setting.tempos;
            int lastIdx = tempos.size - 1;
            _selectedTempoIdx = lastIdx;
            setTempo(tempos.get(lastIdx));
            if (_anim1Running) {
                stopPlayback();
                _wantsAudioPrepare = true;
            }
            refreshTempoList();
            _loopReady = false;
            refreshLoop();
        } else if (view == _deleteTempoBtn) {
            BeatCounter tempos = _setting.tempos;
            // The last remaining tempo cannot be deleted.
            if (tempos.size == 1) return;
            tempos.removeAt(_selectedTempoIdx);
            SongRepository db = _app.database;
            Song song = _host.viewState.currentSong;
            if (song != null) {
                // All tempo rows of the song are deleted and rewritten from the song's list, so
                // the stored indexes stay dense from 0.
                db.database.delete("Tempos", "SongId = ?",
                        new String[]{String.valueOf(song.id)});
                int i = 0;
                while (true) {
                    BeatCounter songTempos = song.tempos;
                    if (i >= songTempos.size) break;
                    db.insertTempo(songTempos.get(i), i, song);
                    i++;
                }
            } else {
                showError();
            }
            // Selection moves to the previous entry and wraps to the last: deleting index 0 of 90,
            // 120, 140 leaves 120, 140 and selects 140.
            int idx = _selectedTempoIdx - 1;
            _selectedTempoIdx = idx;
            if (idx < 0) {
                idx = _setting.tempos.size - 1;
                _selectedTempoIdx = idx;
            }
            setTempo(_setting.tempos.get(idx));
            if (_anim1Running) {
                stopPlayback();
                _wantsAudioPrepare = true;
            }
            // With one tempo left, the list and the delete button are hidden again.
            if (_setting.tempos.size == 1) {
                _deleteTempoBtn.setVisibility(View.GONE);
                _tempoSpinner.spinner.setVisibility(View.GONE);
            }
            refreshTempoList();
            _loopReady = false;
            refreshLoop();
        } else if (view == _panBtn) {
            Activity activity = (Activity) _activityRef.get();
            if (activity != null) {
                PanDialog dialog = new PanDialog(activity,
                        new MultiListener(6, this, activity),
                        (int) (_volumeDividerPos * 100.0f),
                        false,
                        false);
                dialog.showAt(_panBtn);
            }
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled, so the setProgress calls in setTempo and the constructor do
        // not loop back here.
        if (!fromUser) return;

        if (seekBar == _tempoBar) {
            // Only the fields and labels change during a drag; saving, notifying the host and
            // rebuilding wait for onStopTrackingTouch.
            _tempoBpm = progress + 10;
            updateBeatTiming();
            _tempoValueView.setText(_tempoBpm + " bpm");
            _tempoDescView.setText(tempoMarking(_tempoBpm));
        } else if (seekBar == _volumeBar) {
            _volumePercent = progress;
            _volume = progress / 100.0f;
            // Volume changes reach the player live only while it runs; otherwise the next load
            // applies them.
            if (_anim1Running && _playerWrapper != null) {
                applyVolume();
            }
            if (_valuePopup != null) {
                updateValuePopup();
                _valueText.setText(String.valueOf(_volumePercent));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging the tempo stops a running metronome, and remembers that it ran so that the end
        // of the drag can restart it.
        if (seekBar != _tempoBar) return;
        if (_anim1Running) {
            _isDraggingTempo = true;
            stopPlayback();
        } else {
            _isDraggingTempo = false;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == _tempoBar) {
            saveTempo();
            Activity activity = (Activity) _activityRef.get();
            if (activity instanceof HostActivity2) {
                ((HostActivity2) activity).onTempoChanged(_tempoBpm);
            }
            if (_setting.tempos.size > 1) {
                refreshTempoList();
            }
            // Requests a restart only when the drag stopped a running metronome.
            if (_isDraggingTempo) {
                _wantsAudioPrepare = true;
            }
            _loopReady = false;
            refreshLoop();
        } else if (seekBar == _volumeBar) {
            Activity activity = (Activity) _activityRef.get();
            if (activity != null) {
                SharedPreferences.Editor editor = activity.getSharedPreferences("metronome_settings", 0).edit();
                // Volume is persisted once at the end of the drag instead of at each step.
                editor.putInt("volume", _volumePercent);
                Matcher matcher = AppUtils.matcher;
                editor.apply();
            }
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returns false in every case, so the seek bar still handles the touch itself.
        if (v != _volumeBar) return false;

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            SheetsApplication app = _app;
            BubbleLayout bubble = (BubbleLayout) app.activity.getLayoutInflater()
                    .inflate(R.layout.slider_popup_bubble, null);
            _valuePopup = PopupHelper.create(app.activity, bubble);

            _valueText = (TextView) bubble.findViewById(R.id.valueText);
            _valueText.setText(String.valueOf(_volumeBar.getProgress()));

            // The popup is placed 25 px left of the computed position and 28 px below the top of
            // the bar; a task runs 50 ms later, once the bubble has been shown.
            float popupX = popupX() + _view.getX() - 25.0f;
            float popupY = _volumeBar.getY() + _view.getY() + 28.0f;

            _valuePopup.showAtLocation(_view, 0, (int) popupX, (int) popupY);
            bubble.postDelayed(new UiTask(this, 6), 50L);
            return false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            _valuePopup.dismiss();
            _valuePopup = null;
            _valueText = null;
        }

        return false;
    }

    /**
     * In mode 1 the first tick is delayed by delayMs. Otherwise any queued _anim2 is removed
     * before posting, so only one copy is ever pending.
     */
    public final void scheduleLoop(long delayMs) {
        if (_playbackMode == 1) {
            _handler.postDelayed(_anim1, delayMs);
        } else {
            _handler.removeCallbacks(_anim2);
            _handler.post(_anim2);
        }
    }

    /**
     * Rebuilds the loop by posting a task. Modes other than 1 post it to the sheet view when there
     * is one; with no sheet view in those modes nothing is posted.
     */
    public final synchronized void refreshLoop() {
        int mode = _playbackMode;
        if (mode != 1) {
            PageLayoutManager sheetView = _app.sheetView;
            if (sheetView != null) {
                sheetView.postTask(true, new UiTask(this, 0));
                return;
            }
        }
        if (mode == 1) {
            // In mode 1 with a start pending, the flags are reset first, the same as writeWavLoop
            // does, before the UI task is posted.
            if (_wantsAudioPrepare) {
                _anim1Running = false;
                _loadPending = false;
                _loopLoaded = false;
                _app.activity.runOnUiThread(new UiTask(this, 7));
            } else {
                _app.activity.runOnUiThread(new UiTask(this, 8));
            }
        }
    }

    /**
     * Picks the normal and accent click for the selected sound and reads each only when its
     * resource changed. Sound 3, for example, uses index 7 (hihat) and index 6 (hihat_accent); 0
     * and any unlisted value use indexes 2 and 1.
     */
    public final void loadClickSounds() {
        int clickSoundFile;
        int rawId;
        switch (_selectedSound) {
            case 1:
                clickSoundFile = _soundResIds[0];
                break;
            case 2:
                clickSoundFile = _soundResIds[5];
                break;
            case 3:
                clickSoundFile = _soundResIds[7];
                break;
            case 4:
                clickSoundFile = _soundResIds[9];
                break;
            case 5:
                clickSoundFile = _soundResIds[11];
                break;
            case 6:
                clickSoundFile = _soundResIds[13];
                break;
            case 7:
                clickSoundFile = _soundResIds[15];
                break;
            case 8:
                clickSoundFile = _soundResIds[17];
                break;
            case 9:
                clickSoundFile = _soundResIds[19];
                break;
            default:
                clickSoundFile = _soundResIds[2];
                break;
        }

        switch (_selectedSound) {
            case 1:
                rawId = _soundResIds[3];
                break;
            case 2:
                rawId = _soundResIds[4];
                break;
            case 3:
                rawId = _soundResIds[6];
                break;
            case 4:
                rawId = _soundResIds[8];
                break;
            case 5:
                rawId = _soundResIds[10];
                break;
            case 6:
                rawId = _soundResIds[12];
                break;
            case 7:
                rawId = _soundResIds[14];
                break;
            case 8:
                rawId = _soundResIds[16];
                break;
            case 9:
                rawId = _soundResIds[18];
                break;
            default:
                rawId = _soundResIds[1];
                break;
        }

        if (_cachedNormalResId != clickSoundFile) {
            _normalSprite = readRawResource(clickSoundFile);
            _cachedNormalResId = clickSoundFile;
        }
        // Cuts the normal sound to the current slot size; before the first fill the slot size is
        // 0.
        _normalSoundLength = Math.min(_normalSprite.length, _tickSampleCount);

        if (_cachedAccentResId != rawId) {
            _volumeDividerSprite = readRawResource(rawId);
            _cachedAccentResId = rawId;
        }

        // The subdivision tick is the same for every sound, so it is read only once.
        if (_pendulumTicks == null) {
            _pendulumTicks = readRawResource(R.raw.ping);
        }
    }

    /**
     * Shows the tempo list as text in the spinner and reselects the current index.
     */
    public final void refreshTempoList() {
        Activity activity = (Activity) _activityRef.get();
        if (activity == null) return;

        ArrayList list = new ArrayList();
        int i = 0;
        while (i < _setting.tempos.size) {
            list.add(String.valueOf(_setting.tempos.get(i)));
            i++;
        }

        // The adapter is created once; later calls replace its contents, so the spinner keeps the
        // same adapter.
        if (_tempoSpinnerAdapter == null) {
            _tempoSpinnerAdapter = new ArrayAdapter(activity, R.layout.ms_spinner_item, list);
            _tempoSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            _tempoSpinner.spinner.setAdapter(_tempoSpinnerAdapter);
        } else {
            _tempoSpinnerAdapter.clear();
            _tempoSpinnerAdapter.addAll(list);
        }

        _tempoSpinnerAdapter.notifyDataSetChanged();
        _tempoSpinner.spinner.setSelection(_selectedTempoIdx);
    }

    public final void applyColor(int color, boolean save) {
        // Only the arc, the ring and the bar take a color; the pendulum keeps its bitmaps.
        if (color != _displayColor) {
            if (_tempoDisplay == 3) {
                TempoArcView arc = _arcView;
                arc.setColor(color);
            } else if (_tempoDisplay == 1) {
                TempoRingView ring = _ringView;
                ring.setColor(color);
            } else if (_tempoDisplay == 0) {
                TempoBarView bar = _barView;
                bar.setColor(color);
            }
            _displayColor = color;
            if (save) {
                Activity activity = (Activity) _activityRef.get();
                if (activity != null) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("metronome_settings", 0).edit();
                    editor.putInt("color", _displayColor);
                    Matcher matcher = AppUtils.matcher;
                    editor.apply();
                }
            }
        }
    }

    public final void applyDisplayMode(int mode, boolean save) {
        // Hides the old indicator before switching, so only one is ever visible, and shows the new
        // one at once if the metronome is running.
        if (mode != _tempoDisplay) {
            if (_displayView != null) {
                _displayView.setVisibility(View.GONE);
            }
            _tempoDisplay = mode;
            if (_tempoDisplay == 3) {
                _displayView = _arcView;
                _arcView.setColor(_displayColor);
            } else if (_tempoDisplay == 1) {
                _displayView = _ringView;
                _ringView.setColor(_displayColor);
            } else if (_tempoDisplay == 2) {
                _displayView = _pendulumView;
            } else if (_tempoDisplay == 0) {
                _displayView = _barView;
            }
            if (_anim1Running && _displayView != null) {
                _displayView.setVisibility(View.VISIBLE);
            }
            if (save) {
                Activity activity = (Activity) _activityRef.get();
                if (activity != null) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("metronome_settings", 0).edit();
                    editor.putInt("display_mode", _tempoDisplay);
                    Matcher matcher = AppUtils.matcher;
                    editor.apply();
                }
            }
        }
    }

    /**
     * Splits the balance into channel gains: below 0.5 the right side fades and above it the left
     * side fades. For example, 0.25 gives left 1.0 and right 0.5.
     */
    public final void applyVolume() {
        float balance = _volumeDividerPos;
        float volLeft = balance <= 0.5f ? 1.0f :
                1.0f - (balance - 0.5f) * 2.0f;
        _volumeLeft = volLeft;
        float volRight = balance >= 0.5f ? 1.0f :
                1.0f - (0.5f - balance) * 2.0f;
        _volumeRight = volRight;
        if (_playerWrapper != null) {
            PlayerWrapper pw = _playerWrapper;
            pw.setVolume(_volume,
                    volLeft, volRight, false);
        }
    }

    /**
     * Clamps to 10 to 280, so 300 becomes 280 with slider progress 270. Views and the host
     * activity are updated only when the value changes.
     */
    public final void setTempo(int bpm) {
        if (bpm < 10) bpm = 10;
        else if (bpm > 280) bpm = 280;

        if (_tempoBpm != bpm) {
            _tempoBpm = bpm;
            String marking = tempoMarking(bpm);
            if (!_tempoDescView.getText().equals(marking)) {
                _tempoDescView.setText(tempoMarking(_tempoBpm));
            }
            _tempoValueView.setText(_tempoBpm + " bpm");
            _tempoBar.setProgress(_tempoBpm - 10);
            Activity activity = (Activity) _activityRef.get();
            if (activity instanceof HostActivity2) {
                ((HostActivity2) activity).onTempoChanged(bpm);
            }
        }
    }

    /**
     * The raw offset is saved, but the margins use a value clamped so that each indicator stays on
     * screen: the bar needs 100 dp and the arc and pendulum 200 dp.
     */
    public final void setVerticalOffset(int offset) {
        _yOffset = offset;
        SharedPreferences.Editor editor = _app.activity.getSharedPreferences("metronome_settings", 0).edit();
        editor.putInt("vertical_offset", _yOffset);
        editor.apply();

        float density = _app.activity.getResources().getDisplayMetrics().density;
        int clampedOffset = offset;
        // With density 2 and a bottom of 1000 px (500 dp), an offset of 450 is clamped to 400 for
        // the bar and then to 300 for the arc and pendulum.
        if ((clampedOffset + 100) * density > _contentView.getBottom()
                && _contentView.getBottom() / density >= 100.0f) {
            clampedOffset = (int) (_contentView.getBottom() / density - 100.0f);
        }
        FrameLayout.LayoutParams barParams = (FrameLayout.LayoutParams) _barView.getLayoutParams();
        float left = 25.0f * density + 0.5f;
        int leftMargin = (int) left;
        barParams.setMargins(leftMargin, (int) (clampedOffset * density + left), 0, 0);
        _barView.setLayoutParams(barParams);

        if ((clampedOffset + 200) * density > _contentView.getBottom()
                && _contentView.getBottom() / density >= 200.0f) {
            clampedOffset = (int) (_contentView.getBottom() / density - 200.0f);
        }
        FrameLayout.LayoutParams arcParams = (FrameLayout.LayoutParams) _arcView.getLayoutParams();
        float offsetPx = clampedOffset * density;
        arcParams.setMargins(leftMargin, (int) (left + offsetPx), 0, 0);
        FrameLayout.LayoutParams pendParams = (FrameLayout.LayoutParams) _pendulumView.getLayoutParams();
        pendParams.setMargins((int) (15.0f * density + 0.5f),
                (int) (density * 30.0f + 0.5f + offsetPx), 0, 0);
        _pendulumView.setLayoutParams(pendParams);

        // A bottom of 0 means the root view has no size yet, so the clamped offset is applied
        // again after the next layout.
        if (_contentView.getBottom() == 0) {
            DisplayUtils.runOnNextLayout(_contentView, new OffsetTask(this, clampedOffset, 0));
        }
    }

    public final void showError() {
        Activity activity = (Activity) _activityRef.get();
        if (activity != null) {
            // Posted to the UI thread, because callers can run on other threads.
            activity.runOnUiThread(() -> AppUtils.showError(activity, activity.getString(R.string.db_update_failed), null));
        }
    }

    // Starts looping the loaded WAV file, or loads it first if needed.
    public final void playLoop() {
        // The loop end is a whole number of milliseconds: 13 bpm in 4/4 gives 18461.538 ms, so the
        // loop ends at 18461 and 0.538 is stored.
        if (_loopLoaded) {
            _loopCounter = 0;

            // Loop length is one measure: beat duration × beats per measure
            double loopDuration = _beatDurationMs * _beatsPerMeasure;
            int loopMs = (int) loopDuration;
            double loopEnd = loopMs;
            _audioPositionSeconds = loopDuration - loopEnd;

            _playerWrapper.loopBetween(0.0, loopEnd);

            // With a sync delay set, the player starts muted and the offset task is handed the
            // loop length; otherwise it starts from position 0.
            if (_syncDelay != 0) {
                _playerWrapper.setVolume(0.0f, 1.0f, 1.0f, false);
                _handler.post(new OffsetTask(this, loopMs, 1));
            } else {
                _playerWrapper.setPosition(0.0);
            }
            _playerWrapper.play();

            // The beat tasks use the handler, so off the main thread they are scheduled through a
            // UI task instead.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                scheduleLoop(0L);
                if (_playbackMode != 2) {
                    scheduleVisual(0L);
                }
                return;
            }
            _app.activity.runOnUiThread(new UiTask(this, 1));
            return;
        }
        // While a load is already running, the request is only recorded. onLoadSuccess() then
        // starts the loop.
        if (_loadPending) {
            _wantsAudioPrepare = true;
            return;
        }
        prepareAudio(true);
    }

    /** The setlist the metronome settings were last loaded for (set by ReaderController). */
    public WeakReference lastSetlistRef = new WeakReference(null);
}
