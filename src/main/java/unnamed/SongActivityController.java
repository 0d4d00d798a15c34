/*
 * Runs the song library screen and hands songs over to the reader. The constructor builds the
 * reader, the pedal handler, the face gesture handler and the export controller inside the shared
 * SheetsApplication (appState). It also binds the toolbar buttons to onClick and prepares the two
 * slide listeners for the filters panel. Tab fragments report through onTabDeselected and
 * updateTabTitle, which keep currentFragment and the tab counts up to date. Database callbacks
 * become messages on uiHandler, and handleMessage then shows or closes the progress dialog and
 * starts the chain of start-up prompts. playSong and playItem slide the library away and give the
 * reader a song or setlist, while onActivityResult routes each activity answer by its request code
 * to import, export, voice search or reload work.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.speech.SpeechRecognizer;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.radaee.comm.Global;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.activities.BatchImportActivity;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

/**
 * Serves as the click listener for the seven toolbar buttons wired in the constructor, as the
 * LoadListener whose database callbacks become uiHandler messages, and as the Handler.Callback
 * whose handleMessage consumes those messages.
 */
public final class SongActivityController
implements View.OnClickListener,
        LoadListener, Handler.Callback {
    /**
     * Path of the CSV index that is waiting for its PDF; an empty string means no CSV is chosen
     * yet. importCsvFromList and openCsvPicker call length() on it, so it has to hold a string,
     * not null, before either of them runs.
     */
    public String pendingCsvPath;
    public CloudDownloadTask pdfSongPicker;
    /**
     * Song that exportFile works on: the size of its files list decides whether a text file may be
     * combined with it, and it is the song handed to ExportSongTask.
     */
    public Song songList;
    /**
     * Holds either the text of an exported song list or the path of a PDF built from it.
     * onActivityResult tells the two apart for requests 132 and 144 by a trailing .pdf, then
     * copies the file or writes the text.
     */
    public String lastExportName;
    public Song pendingSong;
    public boolean batchFlag;
    /**
     * Once its cloud service has started, that service receives every activity result before the
     * request-code handling in onActivityResult runs.
     */
    public CloudDownloadTask pdfPlaybackCallbacks;
    /**
     * Its payload is read as a ChainState; if that session's service has started, it also receives
     * every activity result.
     */
    public ProgressInfo audioPlaybackCallbacks;
    /**
     * Fragment of the tab now shown, set by updateTabTitle. Most refresh paths fall back to it,
     * and the previous button's enabled state follows its canGoBack.
     */
    public BaseSongListFragment currentFragment = null;
    public ProgressDialog loadingDialog = null;
    public TabPagerController pagerAdapter = null;
    public boolean pendingRefresh = false;
    /**
     * Tab index still waiting to be acted on, where -1 means none. scrollToCurrentTab consumes it
     * only once that tab's fragment has built its views, and resets it to -1 before posting the
     * work.
     */
    public int currentTabIndex = -1;
    /**
     * Visibility of the audio panel recorded by showFiltersPanel before the panel is hidden for
     * the slide. It is GONE when fadeMode is 0 and fadeOut is non-zero, and otherwise the panel's
     * visibility at that moment.
     */
    public int pendingVisibility = View.GONE;
    public int lastTabIndex = -1;
    /**
     * Set to true when a filters slide starts. While it is set, showFiltersPanel and
     * hideFiltersPanel do not start a second slide; each posts a retry 250 ms later, which is the
     * length of one slide.
     */
    public boolean filtersAnimating = false;
    public SortableSongList currentSearchGroup = null;
    /**
     * Songs stepped through by nextSongIn; a null list or a list with a single entry means there
     * is no next song. playItem clears it together with playlistPosition.
     */
    public ArrayList playlistSongs = null;
    /**
     * Index into playlistSongs when stepping by position; -1 makes nextSongIn look up the given
     * song by identity instead.
     */
    public int playlistPosition = -1;
    /**
     * Posted by showFiltersPanel as its retry while a slide is still running, and the next field
     * is hideFiltersPanel's retry. Keeping both as fields lets removeCallbacks drop an earlier
     * pending retry before a new one is posted, so at most one of each waits in the queue.
     */
    public final SongActivityTask hideFiltersRunnable = new SongActivityTask(this, 0);
    public final SongActivityTask showFiltersRunnable = new SongActivityTask(this, 1);
    /**
     * Weak, so this controller does not keep a finished activity reachable; getHostActivity falls
     * back to appState.activity once it is cleared.
     */
    public WeakReference activityRef;
    /**
     * Created with this controller as its weakly held target. The database callbacks and
     * onServiceReady send it the codes 0, 1, 2, 3 and 10, and handleMessage interprets them.
     */
    public MainHandler uiHandler;
    public SheetsApplication appState;
    public final ViewGroup mainLayout;
    public View buttonHolder;
    public final TintableImageButton previousButton;
    public final TintableImageButton filtersButton;
    public final TintableImageButton perfModeButton;
    public final TintableImageButton connectDevicesButton;
    public final TintableImageButton forwardButton;
    public final TintableImageButton selectNoneButton;
    public final TintableImageButton selectAllButton;
    /**
     * End listener of the slide that brings the library in (used by showFiltersPanel); it runs
     * task kind 3 when the slide ends. showFiltersListener is the counterpart used by
     * hideFiltersPanel, and it runs kind 4.
     */
    public final ViewAnimationEndListener hideFiltersListener;
    public final ViewAnimationEndListener showFiltersListener;
    /**
     * Whether the filter panel is shown. It is read from the ShowFilters preference, which
     * defaults to true when unset, and the filters button flips it and saves it.
     */
    public boolean filtersVisible;
    public ExportController exportController;
    /**
     * Action bar item that replaces the filters button when the button bar is hidden. It may be
     * null; updateFiltersButton then looks it up again.
     */
    public ActionMenuItem filtersMenuItem;

    /**
     * Has to run after the activity's layout exists, because mainLayout and every button are found
     * by id here and used at once. It also puts a new reader, pedal handler (sessionState) and
     * face gesture controller into appState, all bound to this activity.
     */
    public SongActivityController(HostActivity2 activity) {
        this.activityRef = new WeakReference<>(activity);
        MainHandler handler = new MainHandler(7);
        handler.target = new WeakReference<>(this);
        this.uiHandler = handler;
        (this.appState = (SheetsApplication) activity.getApplicationContext()).openDocument(activity, this);
        LocaleSettings.loadState = 0;
        this.appState.sheetView = new ReaderController(this.appState);
        PageLayoutManager reader = this.appState.sheetView;
        reader.contextRef = new WeakReference<>(activity);
        // A landscape orientation starts the reader in dual-page mode. The tool panels follow the
        // same flag below, and onSyncState switches the mode later.
        this.appState.sheetView.dualPageMode = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.appState.sheetView.attachToView(activity.getWindow().getDecorView(), true);
        SheetsApplication app = this.appState;
        PageLayoutManager readerBase = app.sheetView;
        PedalKeyHandler keyHandler = new PedalKeyHandler(readerBase);
        keyHandler.lastScrollTime = 0L;
        keyHandler.scrollStep = 0;
        keyHandler.linkIndex = 0;
        keyHandler.tabIndex = 0;
        keyHandler.lastSection = null;
        keyHandler.lastTabSection = null;
        keyHandler.linkIndexValid = true;
        keyHandler.tabIndexFlag = true;
        // With 2 core threads, at most 4 threads, a queue of 4 and 20 s idle time, the executor
        // adds threads beyond 2 only once 4 tasks are queued. A ninth task that arrives while 4
        // run and 4 wait is rejected by the default policy with RejectedExecutionException.
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(4);
        // These raw thresholds are in place while loadPedalSettings runs. Right after it, each one
        // is replaced by the same number multiplied by the display density.
        keyHandler.touchStartX = 150.0F;
        keyHandler.scrollThreshold = 75.0F;
        keyHandler.touchEndX = 300.0F;
        keyHandler.touchStartY = 30.0F;
        keyHandler.touchEndY = 100.0F;
        keyHandler.flingVelocity = 20.0F;
        keyHandler.pedalActions = new PedalAction[6];
        keyHandler.fragment = readerBase.activityHost;
        TimeUnit unit = TimeUnit.SECONDS;
        keyHandler.scrollExecutor = new ThreadPoolExecutor(2, 4, 20L, unit, queue);
        keyHandler.loadPedalSettings();
        float density = readerBase.getActivity().getResources().getDisplayMetrics().density;
        // For example, at density 2.0 touchStartX becomes 300 px and flingVelocity becomes 40 px,
        // so the gesture distances scale with the screen density.
        keyHandler.touchStartX = 150.0F * density;
        keyHandler.scrollThreshold = 75.0F * density;
        keyHandler.touchEndX = 300.0F * density;
        keyHandler.touchStartY = 30.0F * density;
        keyHandler.touchEndY = 100.0F * density;
        keyHandler.flingVelocity = 20.0F * density;
        app.sessionState = keyHandler;
        // Face gestures run the pedal handler's actions (the reader starts and stops the tracker).
        app.callbacks = new FaceGestureController(activity);
        this.mainLayout = (ViewGroup) activity.findViewById(R.id.mainRelativeLayout);
        // setDefaultFocusHighlightEnabled exists only from API 26, so the call is guarded by that
        // version check.
        if (SdkVersion.isAtLeast(26)) {
            this.mainLayout.setDefaultFocusHighlightEnabled(false);
        }
        this.buttonHolder = activity.findViewById(R.id.buttonHolder);
        this.previousButton = (TintableImageButton) activity.findViewById(R.id.btnPrevious);
        this.filtersButton = (TintableImageButton) activity.findViewById(R.id.btnFilters);
        this.perfModeButton = (TintableImageButton) activity.findViewById(R.id.btnPerfMode);
        this.connectDevicesButton = (TintableImageButton) activity.findViewById(R.id.btnConnectDevices);
        this.forwardButton = (TintableImageButton) activity.findViewById(R.id.btnForward);
        this.selectNoneButton = (TintableImageButton) activity.findViewById(R.id.btnSelectNone);
        this.selectAllButton = (TintableImageButton) activity.findViewById(R.id.btnSelectAll);
        // Previous and forward start with their disabled icons. startPlayback, playItem and
        // playSong switch forward to its active icon, and updateTabTitles sets previous from
        // canGoBack.
        this.previousButton.setIconState(R.drawable.previous_small_disabled, false);
        this.forwardButton.setIconState(R.drawable.forward_small_disabled, false);
        this.previousButton.setOnClickListener(this);
        this.filtersButton.setOnClickListener(this);
        this.perfModeButton.setOnClickListener(this);
        this.connectDevicesButton.setOnClickListener(this);
        this.forwardButton.setOnClickListener(this);
        this.selectNoneButton.setOnClickListener(this);
        this.selectAllButton.setOnClickListener(this);
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
        ReaderController tabHost = this.appState.sheetView;
        ViewGroup tabWidget = tabHost.container;
        ReaderToolbar readerToolbar = tabHost.overlay;
        LinearLayout linearLayout = readerToolbar.contentLayout;
        RelativeLayout relativeLayout = readerToolbar.rootLayout;
        // Both slide listeners get the same four views: the reader container, the toolbar's
        // content and root layouts, and mainLayout. These are exactly the views that the two slide
        // methods animate.
        this.hideFiltersListener = new ViewAnimationEndListener(tabWidget);
        this.hideFiltersListener.addView(linearLayout);
        this.hideFiltersListener.addView(relativeLayout);
        this.hideFiltersListener.addView(this.mainLayout);
        this.hideFiltersListener.endAction = new SongActivityTask(this, 3);
        this.showFiltersListener = new ViewAnimationEndListener(tabWidget);
        this.showFiltersListener.addView(linearLayout);
        this.showFiltersListener.addView(relativeLayout);
        this.showFiltersListener.addView(this.mainLayout);
        this.showFiltersListener.endAction = new SongActivityTask(this, 4);
        // Task kind 5 waits until mainLayout has been laid out, so it runs once the layout's size
        // is known.
        DisplayUtils.runOnNextLayout(this.mainLayout, new SongActivityTask(this, 5));
        this.filtersVisible = PreferencesProvider.getPreferences(activity).getBoolean("ShowFilters", true);
        activity.getWindow().setSoftInputMode(3);
        this.perfModeButton.setToggled(AppSettings.performanceMode);
        this.mainLayout.requestFocus();
        ReaderController controller = this.appState.sheetView;
        // Tool panels are expanded in dual-page mode and collapsed otherwise; onSyncState repeats
        // this when the mode changes.
        controller.overlay.setToolPanelsExpanded(controller.dualPageMode);
        activity.navigation.listener = new NavigationListener(this, 26);
        SheetsApplication application = this.appState;
        ExportController export = new ExportController();
        export.mode = 2;
        export.selectedSongs = null;
        export.groups = null;
        export.cloudType = ExportTarget.Local;
        export.buffer = new StringBuilder();
        export.hasAccount = false;
        export.activityRef = new WeakReference<>(activity);
        export.repo = application;
        this.exportController = export;
        // Can be null when the action menu has no such item; updateFiltersButton repeats the
        // lookup in that case.
        this.filtersMenuItem = activity.actionMenu.findItem(R.id.ab_toggle_filters);
        // Without the button bar the filters button cannot be reached, so the action bar item is
        // enabled instead and titled after the current filtersVisible state.
        if (!AppFlags.showButtonBar) {
            this.buttonHolder.setVisibility(View.GONE);
            ActionMenuItem item = this.filtersMenuItem;
            if (item != null) {
                if (!item.enabled) {
                    item.enabled = true;
                }
                if (this.filtersVisible) {
                    item.setTitle(activity.getString(R.string.ab_hide_filters));
                } else {
                    item.setTitle(activity.getString(R.string.ab_show_filters));
                }
            }
        }
        Context context = this.getHostActivity();
        // The plain toolbar border is used only when neither lightTheme nor darkTheme is set;
        // either flag selects the dark border.
        this.buttonHolder.setBackground(context.getDrawable(!AppSettings.lightTheme && !AppSettings.darkTheme ? R.drawable.border_toolbar : R.drawable.border_toolbar_dark));
    }

    /**
     * Starts a voice search in one of three ways: an on-device recognizer read by
     * VoiceRecognitionListener, the recognizer activity answered in onActivityResult under request
     * 106, or a snackbar saying that no recognizer exists. A null activity does nothing.
     */
    public static void startVoiceSearch(Activity activity, String packageName, FilterPanel filterPanel, ArrayList list, DialogInterface.OnClickListener clickListener, boolean noOnDevice, View snackbarAnchor) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            // Example: an app locale tag of de-DE is passed as the string de-DE, while the tag en
            // selects Locale.US, as forceEnglish does.
            if (LocaleSettings.forceEnglish) {
                intent.putExtra("android.speech.extra.LANGUAGE", Locale.US);
            } else {
                String string = LocaleSettings.appLocale.toLanguageTag();
                if (string.equals("en")) {
                    intent.putExtra("android.speech.extra.LANGUAGE", Locale.US);
                } else {
                    intent.putExtra("android.speech.extra.LANGUAGE", string);
                }
            }
            intent.putExtra("calling_package", packageName);
            intent.putExtra("android.speech.extra.PROMPT", activity.getString(R.string.voice_hint));
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            // Queried with a bare RECOGNIZE_SPEECH intent without the extras, only to count the
            // activities that can answer it.
            List<ResolveInfo> recognizers = activity.getPackageManager().queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
            // The on-device path is taken only on API 31+, when on-device recognition is available
            // and noOnDevice is false, and only if no recognizer activity exists or the device is
            // offline. An online device that has a recognizer activity uses the activity instead.
            if ((recognizers.size() == 0 || !AppUtils.isNetworkConnected(activity)) && SdkVersion.isAtLeast(31) && SpeechRecognizer.isOnDeviceRecognitionAvailable(activity) && !noOnDevice) {
                // Any result other than 0 (PERMISSION_GRANTED) requests RECORD_AUDIO under code
                // 303 and returns, so no listening starts in this call.
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0) {
                    androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 303);
                    return;
                }
                SpeechRecognizer speechRecognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(activity);
                View resultsView = activity.getLayoutInflater().inflate(R.layout.import_results_dialog, null);
                TextView resultsText = (TextView) resultsView.findViewById(R.id.resultsText);
                resultsText.setMovementMethod(new ScrollingMovementMethod());
                resultsText.setText(activity.getString(R.string.voice_rec_msg));
                // A one-element array, so that the cancel button's listener and the recognition
                // listener share one mutable flag.
                boolean[] cancelled = new boolean[1];
                DialogBuilder builder = AppUtils.createAlertDialogBuilder(activity);
                String title = activity.getString(R.string.quick_voice_search);
                DialogParams params = (DialogParams) builder.target;
                params.title = title;
                params.customView = resultsView;
                // The dialog is built before listening starts so that the recognition listener can
                // write to resultsText and close the dialog.
                builder.setNegativeButtonText(activity.getString(R.string.cancelText), new ClickListener(9, cancelled, speechRecognizer));
                AlertDialogInstance dialog = builder.createDialog();
                speechRecognizer.setRecognitionListener(new VoiceRecognitionListener(resultsText, speechRecognizer, dialog, cancelled, activity, packageName, filterPanel, list, clickListener, snackbarAnchor));
                speechRecognizer.startListening(intent);
                return;
            }
            if (recognizers.size() > 0) {
                activity.startActivityForResult(intent, 106);
                return;
            }
            // Reached only when no recognizer activity exists and the on-device path was not
            // taken.
            PopupMessage toast = SnackbarFactory.makeSnackbar(activity, snackbarAnchor, activity.getString(R.string.no_voice_rec), 1);
            toast.gravity = 17;
            toast.show(0, 0);
            return;
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            // The recognizer activity could not be started, so the voice button is hidden and the
            // search is no longer offered.
            AppUtils.showMessageDialog(activity, activity.getString(R.string.no_voice_rec_func), null);
            filterPanel.voiceButton.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Matches spoken phrases against the titles of list entries. phrases holds the recognizer
     * results and rows the LibraryListItem rows. The chosen row is reported by its index in
     * rows.
     */
    public static void showSearchMatches(Activity activity, ArrayList phrases, ArrayList rows, DialogInterface.OnClickListener selectionListener) {
        // A null list ends with the no-matches message. onActivityResult passes null when the
        // results extra is missing, because getStringArrayListExtra returns null for a missing
        // extra.
        if (phrases == null) {
            AppUtils.showMessageDialog(activity, activity.getString(R.string.no_matches_found), null);
            return;
        }
        // Empty phrases are removed in place. After each removal i is stepped back, so the element
        // that shifted into that slot is checked too.
        for (int i = 0; i < phrases.size(); i++) {
            if (((String) phrases.get(i)).length() == 0) {
                phrases.remove(i);
                i--;
            }
        }
        if (phrases.size() == 0) {
            AppUtils.showMessageDialog(activity, activity.getString(R.string.no_matches_found), null);
            return;
        }
        ArrayList list = new ArrayList<>();
        ArrayList lowerPhrases = new ArrayList<>();
        ArrayList encodedPhrases = new ArrayList<>();
        // One EmojiMatcher is reused for every phrase and title: each use sets input and
        // inputLength, and the output of transform is copied into a new String right after.
        EmojiMatcher emojiMatcher = new EmojiMatcher();
        emojiMatcher.output = new StringBuffer();
        emojiMatcher.alternateOutput = new StringBuffer();
        BeatCounter beatCounter = new BeatCounter();
        for (Object spoken : phrases) {
            String lowerPhrase = ((String) spoken).toLowerCase(LocaleSettings.getLocale());
            // Phrases that differ only by case are kept once. The encoded form is added to
            // encodedPhrases at the same time, so both lists stay in the same order.
            if (!lowerPhrases.contains(lowerPhrase)) {
                lowerPhrases.add(lowerPhrase);
                // A phrase is lower-cased and then upper-cased before it is encoded. Titles go
                // through the same two steps below, so both sides are encoded from the same case
                // form.
                String upper = lowerPhrase.toUpperCase(LocaleSettings.getLocale());
                emojiMatcher.input = upper;
                emojiMatcher.inputLength = upper.length();
                emojiMatcher.transform();
                encodedPhrases.add(new String((StringBuffer) emojiMatcher.output));
            }
        }
        // n counts every entry of rows, including rows with no item. This keeps the indices
        // stored in beatCounter aligned with rows positions.
        int n = 0;
        for (Object element : rows) {
            LibraryListItem listEntry = (LibraryListItem) element;
            BaseItem song = listEntry.data;
            // A row without an item cannot match, but it still advances n.
            if (song == null) {
                ++n;
                continue;
            }
            // Example: the phrase moon is contained in the lower-cased title moonlight sonata, so
            // that row is listed. Only the first phrase that matches counts; the other phrases are
            // not tried for that row.
            String title = song.toString().toLowerCase(LocaleSettings.getLocale());
            boolean matched = false;
            for (Object term : lowerPhrases) {
                if (title.contains((String) term)) {
                    list.add(listEntry.title);
                    beatCounter.add(n);
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                // fall back to comparing the encoded forms of the words
                String upperTitle = listEntry.data.toString().toLowerCase(LocaleSettings.getLocale()).toUpperCase(LocaleSettings.getLocale());
                emojiMatcher.input = upperTitle;
                emojiMatcher.inputLength = upperTitle.length();
                emojiMatcher.transform();
                String encodedTitle = new String((StringBuffer) emojiMatcher.output);
                for (Object encoded : encodedPhrases) {
                    String encodedPhrase = (String) encoded;
                    // The encoded title has to start or end with the encoded phrase. A match in
                    // the middle does not count here, unlike in the plain test above.
                    if (encodedTitle.startsWith(encodedPhrase) || encodedTitle.endsWith(encodedPhrase)) {
                        list.add(listEntry.title);
                        beatCounter.add(n);
                        break;
                    }
                }
            }
            ++n;
        }
        // Each matched row adds its title to list and its index to beatCounter in the same step,
        // so the i-th entry shown pairs with the i-th stored index. ClickListener kind 11 hands
        // that stored index to selectionListener.
        if (list.size() > 0) {
            DialogBuilder listBuilder = AppUtils.createAlertDialogBuilder(activity);
            DialogParams params = (DialogParams) listBuilder.target;
            ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, list);
            ClickListener clickListener = new ClickListener(11, beatCounter, selectionListener);
            params.adapter = adapter;
            params.itemClickListener = clickListener;
            params.listItemsEnabled = true;
            params.title = activity.getString(R.string.matches_found);
            listBuilder.show();
            return;
        }
        AppUtils.showMessageDialog(activity, activity.getString(R.string.no_matches_found), null);
    }

    /** The tab that was shown is left: its fragment is told it is hidden. */
    public final void onTabDeselected(TitledItem titledItem) {
        ((BaseSongListFragment) titledItem.fragment).onVisibilityChanged(false);
    }

    /**
     * Called when a tab becomes shown: it tells the fragment, then titles the tab with a count.
     * Example: a fragment showing 12 of 40 items gets "Songs (12/40)", and one showing all 40 gets
     * "Songs (40)".
     */
    public final void updateTabTitle(TitledItem titledItem) {
        BaseSongListFragment baseSongListFragment = (BaseSongListFragment) titledItem.fragment;
        baseSongListFragment.onVisibilityChanged(true);
        int n = baseSongListFragment.shownCount;
        int n2 = baseSongListFragment.getItemCount();
        // A group fragment that shows one group is titled with its full count instead.
        // currentGroup is cleared for the getItemCount call and put back right after, so the
        // fragment keeps showing the group.
        SortableSongList group = baseSongListFragment instanceof LibraryGroupFragment ? ((LibraryGroupFragment) baseSongListFragment).currentGroup : null;
        if (group != null) {
            LibraryGroupFragment groupFragment = (LibraryGroupFragment) baseSongListFragment;
            groupFragment.currentGroup = null;
            int total = baseSongListFragment.getItemCount();
            groupFragment.currentGroup = group;
            titledItem.displayName = titledItem.title + " (" + total + ")";
        } else {
            String string = titledItem.title;
            if (n2 == n) {
                titledItem.displayName = string + " (" + n + ")";
            } else {
                titledItem.displayName = string + " (" + n + "/" + n2 + ")";
            }
        }
        // Only a change of fragment updates currentFragment and the state of the previous button.
        if (this.currentFragment != baseSongListFragment) {
            this.currentFragment = baseSongListFragment;
            this.updateTabTitles();
        }
    }

    /**
     * Refreshes tabs 0 and 2 if they have fragments, then refreshes the current fragment unless it
     * was among them. n is overwritten for every tab that has a fragment, so in the end it tells
     * only whether the last such tab is the current one.
     */
    public final void resumeVisiblePages() {
        Activity hostActivity = this.getHostActivity();
        if (hostActivity != null && !hostActivity.isFinishing()) {
            TabPagerController pager = this.pagerAdapter;
            if (pager != null) {
                TitledItem[] tabs = {pager.getTab(0), this.pagerAdapter.getTab(2)};
                int n = 0;
                for (int i = 0; i < 2; ++i) {
                    Fragment fragment = tabs[i].fragment;
                    if (fragment != null) {
                        BaseSongListFragment listFragment = (BaseSongListFragment) fragment;
                        listFragment.refreshSelection(true);
                        n = listFragment == this.currentFragment ? 1 : 0;
                    }
                }
                BaseSongListFragment baseSongListFragment = this.currentFragment;
                if (baseSongListFragment != null && n == 0) {
                    baseSongListFragment.refreshSelection(true);
                }
            }
        }
    }

    /**
     * Works like resumeVisiblePages, but for tabs 0, 1 and 12, and n latches: once any refreshed
     * tab is the current fragment, n stays 1 and the current fragment is not refreshed a second
     * time.
     */
    public final void resumeAdjacentPages() {
        Activity hostActivity = this.getHostActivity();
        if (hostActivity != null && !hostActivity.isFinishing()) {
            TitledItem[] tabs = {this.pagerAdapter.getTab(0), this.pagerAdapter.getTab(1), this.pagerAdapter.getTab(12)};
            int n = 0;
            for (int i = 0; i < 3; ++i) {
                Fragment fragment = tabs[i].fragment;
                if (fragment != null) {
                    BaseSongListFragment listFragment = (BaseSongListFragment) fragment;
                    listFragment.refreshSelection(true);
                    if (n == 0 && listFragment != this.currentFragment) {
                        n = 0;
                    } else {
                        n = 1;
                    }
                }
            }
            BaseSongListFragment baseSongListFragment = this.currentFragment;
            if (baseSongListFragment != null && n == 0) {
                baseSongListFragment.refreshSelection(true);
            }
        }
    }

    /**
     * Sets autoLoad on every tab fragment that exists; only the current fragment is refreshed
     * right away.
     */
    public final void markPagesForReload() {
        Activity hostActivity = this.getHostActivity();
        if (hostActivity != null && !hostActivity.isFinishing()) {
            TabPagerController pager = this.pagerAdapter;
            if (pager != null) {
                TitledItem[] tabStates = pager.tabStates;
                if (tabStates != null) {
                    for (TitledItem titledItem : tabStates) {
                        Fragment fragment = titledItem.fragment;
                        if (fragment != null) {
                            ((BaseSongListFragment) fragment).autoLoad = true;
                        }
                    }
                }
            }
            BaseSongListFragment baseSongListFragment = this.currentFragment;
            if (baseSongListFragment != null) {
                baseSongListFragment.refreshSelection(true);
            }
        }
    }

    /**
     * Reverses what startPlayback turns on: the reader overlay is hidden and face tracking is
     * stopped. The lists and the recent tab are then refreshed.
     */
    public final void onResumeState() {
        // When the reader's measuring flag is set, the filters slide back in. If the metronome
        // flag is off and deferredLoad or useDelayedScroll is set, the system UI flags are cleared
        // first.
        if (this.appState.sheetView.measuring) {
            if (!LocaleSettings.isMetronomeOn && (AppSettings.deferredLoad || AppSettings.useDelayedScroll)) {
                this.getHostActivity().getWindow().getDecorView().setSystemUiVisibility(0);
            }
            this.showFiltersPanel();
        }
        this.appState.sheetView.setOverlayVisible(false);
        FaceGestureController callbacks = this.appState.callbacks;
        if (callbacks != null && LocaleSettings.faceGesturesEnabled) {
            FaceTracker dialogState = (FaceTracker) callbacks.pending;
            if (dialogState != null) {
                dialogState.stopTracking();
            }
        }
        // A pending reset of the setlist panel refreshes the current fragment once and clears the
        // flag. Otherwise the current fragment is refreshed only if it is tab 12.
        if (this.appState.sheetView.setlistPanel.pendingReset) {
            BaseSongListFragment baseSongListFragment = this.currentFragment;
            if (baseSongListFragment != null) {
                baseSongListFragment.refreshSelection(true);
            }
            this.appState.sheetView.setlistPanel.pendingReset = false;
        } else {
            TitledItem titledItem = this.pagerAdapter.getTab(12);
            BaseSongListFragment baseSongListFragment = this.currentFragment;
            if (baseSongListFragment == titledItem.fragment && baseSongListFragment != null) {
                baseSongListFragment.refreshSelection(true);
            }
        }
        // Then the recent tab (tab 0) lists what was opened meanwhile (RecentAddTask), with its count.
        Fragment recentTab = this.pagerAdapter.getTab(0).fragment;
        if (recentTab != null) {
            this.mainLayout.post(new SwitchRunnable(recentTab, 11));
        }
        AppUtils.setSystemBarsVisible(this.getHostActivity(), !LocaleSettings.sortAscending);
        SheetsApplication app = this.appState;
        Context context = (Context) this.activityRef.get();
        ArrayList queuedCallbacks = app.pendingCallbacks;
        try {
            if (queuedCallbacks.size() > 0 && context != null) {
                if (queuedCallbacks.remove(0) == null) {
                    AppUtils.createAlertDialogBuilder(context);
                    throw null;
                }
                throw new ClassCastException();
            }
        }
        catch (Exception exception) {
        }
    }

    public final void onFreeUpgradePrompt() {
        HostActivity2 activity = this.getMainActivity();
        // Without a reader, nothing is shown; the metadata is marked dirty and the app restarts
        // instead.
        if (this.appState.sheetView == null) {
            if (activity != null) {
                LocaleSettings.markMetadataDirty();
                activity.restartApp();
            }
            return;
        }
        activity.setBusy(false);
        SheetsApplication app = this.appState;
        // The audio controller is created on first use and kept in appState for later calls.
        if (app.audioPlayer == null) {
            app.audioPlayer = new AudioController(this, app, app.sheetView);
            this.appState.audioPlayer.activity = activity;
        }
        // When both PdfLibrary checks hold, the connect devices dialog opens; otherwise a warning
        // offers OK, Cancel and a purchase button.
        if (PdfLibrary.lisl() && !PdfLibrary.lnisl()) {
            new ConnectDevicesDialog(activity, this.appState.audioPlayer).showDialog();
            return;
        }
        DialogBuilder alertDialogBuilder = AppUtils.createAlertDialogBuilder(activity);
        Resources resources = activity.getResources();
        String message = resources.getString(R.string.free_version_warning);
        ((DialogParams) alertDialogBuilder.target).message = message;
        alertDialogBuilder.setPositiveButtonText(resources.getString(R.string.okText), new ClickListener(12, this, activity));
        alertDialogBuilder.setNegativeButtonText(resources.getString(R.string.cancelText), null);
        alertDialogBuilder.setNeutralButton(resources.getString(R.string.purchase), new PurchaseListener(activity, 0));
        alertDialogBuilder.show();
    }

    /**
     * Sets appState.migrating after showing the message. playItem and playSong show this message
     * only while migrating is false, so after the first song it no longer appears.
     */
    public final void showPerfModeToast() {
        Context context = this.getHostActivity();
        PopupMessage toast = SnackbarFactory.makeSnackbar(context, this.mainLayout.getRootView(), context.getString(R.string.perf_mode_enabled), 1);
        toast.gravity = 17;
        toast.show(0, 0);
        this.appState.migrating = true;
    }

    /**
     * The dialog is indeterminate and cannot be cancelled, not even by an outside touch, so it
     * stays until handleMessage dismisses it. Any failure while building or showing it is ignored.
     */
    public final void showInitialDbProgress() {
        try {
            HostActivity activity = this.getHostActivity();
            (this.loadingDialog = new ProgressDialog(activity, 0)).setIndeterminate(true);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.setMessage(activity.getResources().getString(R.string.initial_db));
            // Once the new library is set up, the start-up prompts follow (getting started, ...).
            this.loadingDialog.setOnDismissListener(new ActionCallback(this, 15));
            this.loadingDialog.show();
        }
        catch (Exception exception) {
        }
    }

    /**
     * Gives the screen to the reader: the keyboard is hidden, fullscreen is applied, the filters
     * slide away unless measuring is set, the overlay is shown and face detection starts.
     */
    public final void startPlayback() {
        this.appState.loader.hideKeyboard();
        ReaderToolbar.applyFullscreen(this.appState.sheetView.getActivity());
        if (!this.appState.sheetView.measuring) {
            this.hideFiltersPanel();
        }
        HostActivity2 mainActivity = this.getMainActivity();
        if (mainActivity != null) {
            mainActivity.navigation.refresh();
            // 128 is FLAG_KEEP_SCREEN_ON. It is added only when pageCount is 1, and
            // LocaleSettings.isDarkTheme is set to true right after, so the flag is not added
            // again on later calls.
            if (LocaleSettings.pageCount == 1 && !LocaleSettings.isDarkTheme) {
                mainActivity.getWindow().addFlags(128);
                LocaleSettings.isDarkTheme = true;
            }
            // When density is 1, the activity's wake lock is acquired unless it is already held.
            if (LocaleSettings.density == 1) {
                PowerManager.WakeLock wakeLock = mainActivity.wakeLock;
                if (wakeLock != null && !wakeLock.isHeld()) {
                    AppUtils.acquireWakeLock(mainActivity.wakeLock);
                }
            }
        }
        this.appState.sheetView.setOverlayVisible(true);
        FaceGestureController callbacks = this.appState.callbacks;
        if (callbacks != null && LocaleSettings.faceGesturesEnabled) {
            callbacks.startFaceDetection();
        }
        this.forwardButton.setIconState(R.drawable.forward_small, true);
    }

    /**
     * Slides the library in from the left while the reader views slide out to the right; both
     * slides take 250 ms.
     */
    public final void showFiltersPanel() {
        View view = this.mainLayout;
        // A slide is still running, so this request is replaced by a single retry 250 ms later.
        if (this.filtersAnimating) {
            SongActivityTask task = this.hideFiltersRunnable;
            view.removeCallbacks(task);
            view.postDelayed(task, 250L);
            return;
        }
        // Without a reader there is nothing to slide against, so the call returns and
        // filtersAnimating stays false.
        ReaderController reader = this.appState.sheetView;
        if (reader == null) {
            return;
        }
        this.filtersAnimating = true;
        View container = reader.container;
        ReaderToolbar toolbar = reader.overlay;
        View contentLayout = toolbar.contentLayout;
        View overlayLayout = toolbar.rootLayout;
        PlayerPanel playerPanel = reader.audioManager;
        if (playerPanel.fadeMode == 0 && playerPanel.fadeOut != 0) {
            this.pendingVisibility = View.GONE;
        } else {
            this.pendingVisibility = playerPanel.contentView.getVisibility();
        }
        this.appState.sheetView.audioManager.contentView.clearAnimation();
        PlayerPanel commandBar = this.appState.sheetView.audioManager;
        // The audio panel is hidden if it was visible or hidden by the user, and hiddenByUser is
        // cleared in both cases.
        if (commandBar.hiddenByUser || commandBar.contentView.getVisibility() == View.VISIBLE) {
            commandBar.contentView.setVisibility(View.GONE);
        }
        commandBar.hiddenByUser = false;
        // mainLayout is made visible before its width is read and before its slide starts, so it
        // is drawn while it enters.
        view.setVisibility(View.VISIBLE);
        int width = view.getWidth();
        // Running animations are cleared first, so that an unfinished slide does not overlap the
        // new one.
        container.clearAnimation();
        contentLayout.clearAnimation();
        overlayLayout.clearAnimation();
        view.clearAnimation();
        // Example with a width of 1080 px: the reader views move from 0 to +1080 while mainLayout
        // moves from -1080 to 0. A TranslateAnimation shifts only where the views are drawn, not
        // where they are laid out.
        Animation animation = new TranslateAnimation(0.0f, width, 0.0f, 0.0f);
        animation.setFillBefore(true);
        animation.setDuration(250L);
        container.startAnimation(animation);
        contentLayout.startAnimation(animation);
        overlayLayout.startAnimation(animation);
        Animation animation2 = new TranslateAnimation(-width, 0.0f, 0.0f, 0.0f);
        animation2.setFillBefore(true);
        animation2.setDuration(250L);
        // Only mainLayout's animation carries the end listener, so the end action runs once per
        // slide and not once per view.
        animation2.setAnimationListener(this.hideFiltersListener);
        view.startAnimation(animation2);
    }

    @Override
    public final void onUpgraded(boolean visible) {
        // false posts message 1, so handleMessage closes the progress dialog and reports the
        // failure; true sends nothing.
        if (!visible) {
            this.uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Mirror of showFiltersPanel: the reader views slide in from the right while the library
     * leaves to the left.
     */
    public final void hideFiltersPanel() {
        View view = this.mainLayout;
        if (this.filtersAnimating) {
            SongActivityTask task = this.showFiltersRunnable;
            view.removeCallbacks(task);
            view.postDelayed(task, 250L);
            return;
        }
        ReaderController reader = this.appState.sheetView;
        if (reader == null) {
            return;
        }
        this.filtersAnimating = true;
        View container = reader.container;
        ReaderToolbar toolbar = reader.overlay;
        View contentLayout = toolbar.contentLayout;
        View overlayLayout = toolbar.rootLayout;
        // The reader views are made visible before the slide so that they can be seen while they
        // enter.
        contentLayout.setVisibility(View.VISIBLE);
        toolbar.rootLayout.setVisibility(View.VISIBLE);
        this.appState.sheetView.container.setVisibility(View.VISIBLE);
        int width = view.getWidth();
        container.clearAnimation();
        contentLayout.clearAnimation();
        overlayLayout.clearAnimation();
        view.clearAnimation();
        Animation animation = new TranslateAnimation(width, 0.0f, 0.0f, 0.0f);
        animation.setFillBefore(true);
        animation.setDuration(250L);
        container.startAnimation(animation);
        contentLayout.startAnimation(animation);
        overlayLayout.startAnimation(animation);
        Animation animation2 = new TranslateAnimation(0.0f, -width, 0.0f, 0.0f);
        animation2.setFillBefore(true);
        animation2.setDuration(250L);
        animation2.setAnimationListener(this.showFiltersListener);
        view.startAnimation(animation2);
    }

    /**
     * Imports fileList in the background behind a cancelable progress dialog. Only dedupeOption 1
     * turns duplicate detection on; any other value leaves it off.
     */
    public final void importFiles(List fileList, int type, boolean replaceExisting, TagLists tags, int dedupeOption, String selectedSheetsCsv, boolean batchMode, boolean fromShareSheet) {
        this.pendingRefresh = false;
        this.batchFlag = batchMode;
        this.pendingSong = null;
        HostActivity activity = this.getHostActivity();
        String importMessage = activity.getString(R.string.import_file_msg);
        String croppingMessage = activity.getString(R.string.cropping_file_msg);
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.importing_title));
        progressDialog.setMessage(activity.getString(R.string.initializing_import_msg));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new ImportCancelListener(0, activity, this, progressDialog));
        progressDialog.setCanceledOnTouchOutside(false);
        // If the dialog cannot be shown, the import does not start and the user is told that it
        // was cancelled.
        try {
            progressDialog.show();
        }
        catch (Exception exception) {
            AppUtils.showMessageDialog(activity, activity.getString(R.string.import_cancelled), null);
            return;
        }
        // ProgressInfo carries the dialog and both messages, so the helper can switch the dialog
        // text between importing and cropping.
        ImportHelper importHelper = new ImportHelper(new ProgressInfo(this, progressDialog, importMessage, croppingMessage, tags, 7), activity, this.appState, type, false, fromShareSheet);
        // The helper's fifth argument switches the index import's page crop on; this choice is apart.
        importHelper.replaceExisting = replaceExisting;
        if (dedupeOption == 1) {
            importHelper.dedupEnabled = true;
        }
        new MsfImportTask(this, importHelper, fileList, tags, progressDialog, selectedSheetsCsv).execute(new Void[0]);
    }

    /**
     * A null document state does nothing. Otherwise the file at path is checked against the song's
     * files and then handed to ExportSongTask together with songList.
     */
    public final void exportFile(PdfDocumentState pdfDocumentState, String path) {
        if (pdfDocumentState == null) {
            return;
        }
        HostActivity activity = this.getHostActivity();
        int docType = pdfDocumentState.type;
        int fileType = FileEntry.getFileType(path);
        // File type 8 is converted to a PNG first. On success the new path is used and counts as
        // type 0; on failure the original path and type 8 stay.
        if (fileType == 8) {
            String converted = FileHelper.tiffToPng(activity, new File(path));
            if (converted != null) {
                path = converted;
                fileType = 0;
            }
        }
        // Types 2 and 3 are the text types. The first branch covers a non-text document in a song
        // with at most one file, or a non-text file; there only an unsupported type (-1) stops the
        // export. In every other case the export stops if the song already has more than one file,
        // and the message is the text one only when docType is 2.
        boolean textType = fileType == 2 || fileType == 3;
        if (docType != 2 && docType != 3 && (this.songList.files.size() <= 1 || !textType)) {
            if (fileType == -1) {
                AppUtils.showMessageDialog(activity, activity.getString(R.string.unsupported_file_type), null);
                return;
            }
        } else if (this.songList.files.size() > 1) {
            AppUtils.showMessageDialog(activity, activity.getString(docType == 2 ? R.string.cant_combine_text : R.string.cant_combine_chord_pro), null);
            return;
        }
        Song song = this.songList;
        PlaybackState state = this.appState.sheetView.viewState;
        boolean inUse = true;
        // The song counts as in use when it is the reader's current song or belongs to the
        // reader's setlist. Only then is the reader reset, and a reset that fails is ignored.
        if (song != state.currentSong) {
            SortableSongList currentList = (Setlist) state.setlist;
            if (currentList == null || !currentList.songs.contains(song)) {
                inUse = false;
            }
        }
        if (inUse) {
            try {
                this.appState.sheetView.resetState(false);
            }
            catch (Exception exception) {
            }
        }
        ExportSongTask exportSongTask = new ExportSongTask(activity, this.songList, pdfDocumentState, new File(path), this.appState);
        exportSongTask.completionListener = new SongFileCallback(this, 1);
        exportSongTask.show();
    }

    /**
     * Flips performance mode, saves it, and rearranges the audio panel and the toolbar for the new
     * mode.
     */
    public final void togglePerfMode() {
        this.appState.migrating = true;
        // The ^= true flips the static flag, and the expression yields the new value.
        boolean enabled = AppSettings.performanceMode ^= true;
        this.perfModeButton.setToggled(enabled);
        Context context = this.getHostActivity();
        SharedPreferences.Editor editor = PreferencesProvider.getPreferences(context).edit();
        editor.putBoolean("performance_mode", AppSettings.performanceMode);
        Matcher matcher = AppUtils.punctuationMatcher;
        editor.apply();
        int messageId = AppSettings.performanceMode ? R.string.perf_mode_enabled : R.string.perf_mode_disabled;
        PopupMessage toast = SnackbarFactory.makeSnackbar(context, this.mainLayout.getRootView(), context.getString(messageId), 0);
        toast.gravity = 17;
        toast.show(0, 0);
        ReaderController reader = this.appState.sheetView;
        if (reader != null) {
            reader.overlay.updateLayout();
            ReaderController sheetView = this.appState.sheetView;
            PlayerPanel playerPanel = sheetView.audioManager;
            int mode = AudioPlaybackSettings.audioMode;
            // Audio mode 2, or mode 1 with performance mode on, hides the panel and marks it as
            // paused for performance. Any other combination may bring back a panel that was paused
            // that way.
            if (mode != 2 && (mode != 1 || !AppSettings.performanceMode)) {
                // The panel hidden for performance mode is shown again only when it would be
                // visible in the reader and has tracks.
                if (playerPanel.pausedForPerformance) {
                    playerPanel.pausedForPerformance = false;
                    // The panel is shown again only while measuring is set and it has tracks, and
                    // only if fadeOut is 0, or fadeOut is 1 with the bottom bar visible.
                    if (sheetView.measuring && (sheetView.overlay.bottomBarVisible && playerPanel.fadeOut == 1 || playerPanel.fadeOut == 0) && playerPanel.playlistManager.tracks.size() > 0) {
                        playerPanel.showPanel();
                    }
                }
            } else {
                playerPanel.pausedForPerformance = true;
                playerPanel.hidePanel();
            }
            this.appState.sheetView.updatePointerCaptureHelper();
        }
        boolean performanceMode = AppSettings.performanceMode;
        SheetsApplication app = this.appState;
        // The toolbar is hidden in performance mode and shown otherwise; without a reader neither
        // happens.
        if (performanceMode) {
            ReaderController sheetView = app.sheetView;
            if (sheetView != null) {
                sheetView.overlay.hideToolbar(false);
                return;
            }
        } else {
            ReaderController sheetView = app.sheetView;
            if (sheetView != null) {
                sheetView.overlay.showToolbar();
            }
        }
    }

    /**
     * Posted to the reader instead of run here. It is dropped when the activity is gone or
     * finishing, or when there is no application state or reader.
     */
    public final void dispatchAction(RecentItem recentItem) {
        Activity activity = this.getHostActivity();
        if (activity != null && !activity.isFinishing()) {
            SheetsApplication app = this.appState;
            if (app != null) {
                PageLayoutManager reader = app.sheetView;
                if (reader != null) {
                    reader.postTask(true, new RecentAddTask(this, recentItem, activity));
                }
            }
        }
    }

    /**
     * Only songs with a non-negative id are recorded.
     */
    public final void addRecentSong(Song song) {
        if (song != null && song.id >= 0) {
            this.dispatchAction(new RecentItem(-1, song));
        }
    }

    /**
     * Acts only when the requested mode differs from the reader's current one, so repeated calls
     * with the same value do nothing.
     */
    public final void onSyncState(boolean dualPage) {
        SheetsApplication app = this.appState;
        if (app != null) {
            ReaderController reader = app.sheetView;
            if (reader != null && dualPage != reader.dualPageMode) {
                reader.setDualPage(dualPage);
                this.appState.sheetView.overlay.setToolPanelsExpanded(dualPage);
                BaseSongListFragment baseSongListFragment = this.currentFragment;
                if (baseSongListFragment != null) {
                    baseSongListFragment.refreshSearch();
                }
            }
        }
    }

    @Override
    public final void onUpgradeStarted() {
        this.uiHandler.sendEmptyMessage(10);
    }

    /**
     * Shown only when showHints is set and closing is false. Example: listTextSize 7 gives an
     * interval of 7 × 86,400 × 1,000 = 604,800,000 ms, so the reminder appears once 7 days have
     * passed since lastSyncTime.
     */
    public final void showBackupReminder() {
        if (LocaleSettings.showHints && !this.appState.closing) {
            long now = System.currentTimeMillis();
            long interval = LocaleSettings.listTextSize * 86400 * 1000L;
            HostActivity activity = this.getHostActivity();
            if (now - LocaleSettings.lastSyncTime >= interval && activity != null) {
                try {
                    DialogBuilder builder = AppUtils.createAlertDialogBuilder(activity);
                    DialogParams params = (DialogParams) builder.target;
                    params.title = activity.getString(R.string.backup_reminder_title);
                    params.message = activity.getString(R.string.backup_reminder_message, Integer.valueOf(LocaleSettings.listTextSize));
                    builder.setPositiveButtonText(activity.getString(R.string.yesText), new PromptListener(activity, 3));
                    builder.setNegativeButtonText(activity.getString(R.string.noText), null);
                    builder.setNeutralButton(activity.getString(R.string.ab_settings), new PromptListener(activity, 4));
                    builder.show();
                }
                catch (Exception exception) {
                }
            }
        }
        SheetsApplication app = this.appState;
        // closing is set whether or not the reminder was shown. handleMessage case 0 runs the
        // start-up prompts only while it is false, so they do not run again while it stays set.
        app.closing = true;
        // Starts ServiceStarter kind 4 on a new thread only when the application is not ready and
        // a network is available.
        if (!app.ready) {
            HostActivity2 mainActivity = (HostActivity2) this.activityRef.get();
            if (mainActivity != null && !SheetsApplication.instance.ready && NetworkUtils.isNetworkAvailable(mainActivity, true)) {
                new Thread(new ServiceStarter(mainActivity, 4)).start();
            }
        }
    }

    @Override
    public final void onInitialized(boolean visible) {
        if (!visible) {
            this.uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * The dialog appears only when hasStorageAccess and enableAudio are both set and appState is
     * not initialized; its dismiss listener receives the don't-show-again box. In every other case
     * the backup reminder follows directly.
     */
    public final void showBooxDialogOrBackup() {
        if (LocaleSettings.hasStorageAccess && !this.appState.initialized && LocaleSettings.enableAudio) {
            HostActivity hostActivity = this.getHostActivity();
            DialogBuilder alertDialogBuilder = new DialogBuilder(hostActivity, R.style.AppCompatLightAlertDialogStyle);
            DialogParams params = (DialogParams) alertDialogBuilder.target;
            View view = hostActivity.getLayoutInflater().inflate(R.layout.boox_switch_dialog, null);
            String string = hostActivity.getString(R.string.boox_message_1);
            ((TextView) view.findViewById(R.id.message)).setText(string);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbDontShowAgain);
            params.customView = view;
            alertDialogBuilder.setPositiveButtonText(hostActivity.getString(R.string.okText), null);
            alertDialogBuilder.setNeutralButton(hostActivity.getString(R.string.view_fastspring_store), new PromptListener(hostActivity, 2));
            params.dismissListener = new DialogDismissListener(this, checkBox, hostActivity, 1);
            alertDialogBuilder.show();
            return;
        }
        this.showBackupReminder();
    }

    @Override
    public final void onInitializeStarted() {
        this.uiHandler.sendEmptyMessage(2);
    }

    @Override
    public final void onLibraryLoading() {
    }

    /**
     * First step of the start-up prompt chain: the getting started dialog, otherwise the
     * terminology choice, otherwise the next step. Whenever a dialog is shown, this method
     * returns, and that dialog's dismiss callback decides what comes next.
     */
    public final void showWelcomeOrTerminology() {
        if (AppFlags.showGettingStarted) {
            HostActivity hostActivity = this.getHostActivity();
            ContextHolder runnable = new ContextHolder(this, 25);
            GettingStartedDialog gettingStartedDialog = new GettingStartedDialog(hostActivity, R.layout.library_getting_started);
            gettingStartedDialog.dismissCallback = null;
            gettingStartedDialog.cancelable = false;
            gettingStartedDialog.compactLayout = SdkVersion.isAtLeast(30);
            gettingStartedDialog.showCloseButton = true;
            gettingStartedDialog.dismissCallback = runnable;
            gettingStartedDialog.show();
            return;
        }
        // The terminology choice is offered only when the app's language equals the language of
        // LocaleSettings.LOCALE.
        if (AppFlags.showTerminology && LocaleSettings.getLocale().getLanguage().equals(LocaleSettings.LOCALE.getLanguage())) {
            HostActivity2 mainActivity = this.getMainActivity();
            DialogBuilder alertDialogBuilder = AppUtils.createAlertDialogBuilder(mainActivity);
            DialogParams params = (DialogParams) alertDialogBuilder.target;
            params.title = mainActivity.getString(R.string.select_pref_term_title);
            View view = mainActivity.getLayoutInflater().inflate(R.layout.library_preferred_terminology, null);
            params.customView = view;
            CompoundButton modernButton = (RadioButton) view.findViewById(R.id.rbModern);
            CompoundButton classicalButton = (RadioButton) view.findViewById(R.id.rbClassical);
            modernButton.setOnCheckedChangeListener(new TerminologyListener(0));
            classicalButton.setOnCheckedChangeListener(new TerminologyListener(1));
            alertDialogBuilder.setPositiveButtonText(mainActivity.getString(R.string.okText), null);
            Dialog dialog = alertDialogBuilder.createDialog();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogDismissListener(1, this, mainActivity));
            dialog.show();
            return;
        }
        this.showBooxDialogOrBackup();
    }

    /**
     * The work is posted to connectDevicesButton, which only provides a view whose queue runs it.
     * If the fragment is missing or its views are not built, the index is kept for a later call.
     */
    public final void scrollToCurrentTab() {
        int n = this.currentTabIndex;
        if (n >= 0) {
            TitledItem titledItem = this.pagerAdapter.tabStates[n];
            Fragment fragment = titledItem.fragment;
            if (fragment != null && ((BaseSongListFragment) fragment).viewsInitialized) {
                this.currentTabIndex = -1;
                DeleteSongsListener task = new DeleteSongsListener(6, this, titledItem);
                this.connectDevicesButton.post(task);
            }
        }
    }

    /**
     * Returns true once a CSV and a PDF are paired and shown for import. The PDF is looked for in
     * this order: a listed file with the CSV's base name plus .pdf, then any listed PDF, then that
     * .pdf beside the CSV on disk. Example: /music/index.csv looks for index.pdf.
     */
    public final boolean importCsvFromList(List stringList) {
        if (this.pendingCsvPath.length() == 0) {
            String string = "";
            for (int i = 0; i < stringList.size(); ++i) {
                if (!FileHelper.getFileExtension((String) stringList.get(i)).equalsIgnoreCase("csv")) continue;
                string = (String) stringList.get(i);
                this.pendingCsvPath = string;
                break;
            }
            // No CSV in the list and none pending, so there is nothing to import.
            if (string.length() == 0) {
                return false;
            }
        }
        String pdfPath = FileHelper.getPathWithoutExtension(this.pendingCsvPath) + ".pdf";
        String pdfName = FileHelper.getFileNameFromPath(pdfPath);
        for (String string3 : (List<String>) stringList) {
            if (!FileHelper.getFileNameFromPath(string3).equals(pdfName)) continue;
            this.showImportIndex(this.pendingCsvPath, string3);
            return true;
        }
        for (String string4 : (List<String>) stringList) {
            if (!FileHelper.getFileExtension(string4).equalsIgnoreCase("pdf")) continue;
            this.showImportIndex(this.pendingCsvPath, string4);
            return true;
        }
        if (new File(pdfPath).exists()) {
            this.showImportIndex(this.pendingCsvPath, pdfPath);
            return true;
        }
        // When this returns false, the CSV path stays pending, so onActivityResult can ask for its
        // PDF next.
        return false;
    }

    /**
     * Returns true when an import must not start. With 8 or more songs, and unless
     * PdfLibrary.lisl() holds, it shows one of two dialogs chosen by PdfLibrary.calw(). Without
     * application state or a library it also returns true, so callers do not go on.
     */
    public final boolean isSongLimitReached() {
        Integer limit = 8;
        SheetsApplication sheetsApplication = this.appState;
        if (sheetsApplication != null) {
            SongLibrary songLibrary = sheetsApplication.database;
            if (songLibrary != null) {
                if (songLibrary.songs.size() >= 8 && !PdfLibrary.lisl()) {
                    HostActivity hostActivity = this.getHostActivity();
                    DialogBuilder alertDialogBuilder = AppUtils.createAlertDialogBuilder(hostActivity);
                    DialogParams alertParams = (DialogParams) alertDialogBuilder.target;
                    Resources resources = hostActivity.getResources();
                    if (PdfLibrary.calw()) {
                        alertParams.message = resources.getString(R.string.eight_song_limit, limit);
                        alertDialogBuilder.setPositiveButtonText(resources.getString(R.string.okText), null);
                        alertDialogBuilder.show();
                        return true;
                    }
                    alertParams.message = resources.getString(R.string.free_song_limit, limit);
                    alertParams.title = resources.getString(R.string.free_song_title);
                    alertDialogBuilder.setPositiveButtonText(resources.getString(R.string.yesText), new PromptListener(hostActivity, 1));
                    alertDialogBuilder.setNegativeButtonText(resources.getString(R.string.noText), null);
                    alertDialogBuilder.show();
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the export content in lastExportName, then opens a chooser whose answer arrives in
     * onActivityResult. For SAF that chooser is the system's create-document picker under 144; for
     * other targets it is the app's file chooser under 132, starting at the last local browse path
     * or at the cloud storage's path.
     */
    public final void exportToStorage(String exportName, String fileName, ExportTarget exportTarget) {
        this.lastExportName = exportName;
        HostActivity activity = this.getHostActivity();
        String browsePath;
        if (exportTarget == ExportTarget.Local) {
            browsePath = FileHelper.resolveBrowsePath(activity, FileHelper.getPreferenceString(activity, "lastBrowsePath", ""));
        } else {
            if (exportTarget == ExportTarget.SAF) {
                try {
                    Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("*/*");
                    AppUtils.addFileChooserExtras(intent);
                    intent.putExtra("android.intent.extra.TITLE", fileName);
                    activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.export_select_dialog_title)), 144);
                    return;
                }
                catch (Exception exception) {
                    // No app on the device can handle the picker intent, so a snackbar says so and
                    // nothing is exported.
                    AppUtils.showSnackbarMessage(activity, this.mainLayout.getRootView(), "Unable to find a supported application on the device.", 1);
                    return;
                }
            }
            browsePath = CloudFileManager.getBrowsePath(activity, exportTarget);
        }
        FileHelper.launchFileChooser(activity, 132, browsePath, activity.getString(R.string.export_select_dialog_title), null, fileName, exportTarget);
    }

    /**
     * Prefers the weakly held activity and falls back to appState.activity, so it can still return
     * an activity after its own reference is cleared. It returns null only when both are missing.
     */
    public final HostActivity getHostActivity() {
        Reference reference = this.activityRef;
        HostActivity activity = reference != null ? (HostActivity) reference.get() : null;
        if (activity != null) {
            return activity;
        }
        SheetsApplication app = this.appState;
        if (app != null) {
            return app.activity;
        }
        return null;
    }

    /**
     * Returns null when the host activity is missing or is not a HostActivity2.
     */
    public final HostActivity2 getMainActivity() {
        HostActivity hostActivity = this.getHostActivity();
        if (hostActivity instanceof HostActivity2) {
            return (HostActivity2) hostActivity;
        }
        return null;
    }

    @Override
    public final void onLoaded() {
        this.uiHandler.sendEmptyMessage(0);
    }

    /**
     * Works in two modes. With playlistPosition below 0, the song is found by identity and the
     * entry after it is returned, wrapping to the first, and advance is ignored. Otherwise the
     * position steps by one, wrapping to 0, and is stored only when advance is true. Example:
     * three songs at position 2 give index 0. The result is null for no list, a one-song list, a
     * song that is not found, or a next entry equal to the current one.
     */
    public final Song nextSongIn(Song song, boolean advance) {
        ArrayList list = this.playlistSongs;
        if (list != null && list.size() != 1) {
            int position = this.playlistPosition;
            int next = 0;
            if (position < 0) {
                int index = list.indexOf(song);
                if (index >= 0) {
                    int candidate = index + 1;
                    Song nextSong = (Song) this.playlistSongs.get(candidate < this.playlistSongs.size() ? candidate : next);
                    if (nextSong != song) {
                        return nextSong;
                    }
                }
            } else {
                int candidate = position + 1;
                if (candidate < list.size()) {
                    next = candidate;
                }
                if (advance) {
                    this.playlistPosition = next;
                }
                if (next != position) {
                    return (Song) this.playlistSongs.get(next);
                }
            }
        }
        return null;
    }

    /**
     * Searches the rows of the current adapter. The results come back through request 106 or the
     * on-device listener, with SearchCallback kind 1 receiving the chosen row.
     */
    public final void showSearchDialog() {
        BaseSongListFragment baseSongListFragment = this.currentFragment;
        if (baseSongListFragment != null && baseSongListFragment.getAdapter() != null) {
            startVoiceSearch(this.getHostActivity(), this.getHostActivity().getPackageName(), this.appState.loader, this.currentFragment.getAdapter().items, new SearchCallback(this, 1), false, this.mainLayout.getRootView());
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == this.previousButton) {
            BaseSongListFragment baseSongListFragment = this.currentFragment;
            if (baseSongListFragment != null) {
                baseSongListFragment.goBack();
                return;
            }
        } else if (view == this.forwardButton) {
            PageLayoutManager reader = this.appState.sheetView;
            // Forward works only while the reader has a setlist. A resumed main activity defers
            // the start through runWhenReady; otherwise playback starts at once.
            if (reader != null && (Setlist) reader.viewState.setlist != null) {
                HostActivity2 mainActivity = this.getMainActivity();
                if (mainActivity != null && mainActivity.isResumed) {
                    mainActivity.runWhenReady(new SongActivityTask(this, 6));
                    this.appState.loader.hideKeyboard();
                } else {
                    this.startPlayback();
                }
                return;
            }
        } else {
            if (view == this.filtersButton) {
                SharedPreferences.Editor editor = PreferencesProvider.getPreferences(this.getHostActivity()).edit();
                // The ^= flips filtersVisible, and the new value is the one saved.
                editor.putBoolean("ShowFilters", this.filtersVisible ^= true);
                Matcher matcher = AppUtils.punctuationMatcher;
                editor.apply();
                this.updateFiltersButton();
                return;
            }
            if (view == this.perfModeButton) {
                this.togglePerfMode();
                return;
            }
            if (view == this.connectDevicesButton) {
                this.onFreeUpgradePrompt();
                return;
            }
            if (view == this.selectNoneButton) {
                this.getMainActivity().navigation.refresh();
                return;
            }
            if (view == this.selectAllButton) {
                BaseSongListFragment baseSongListFragment = this.currentFragment;
                if (baseSongListFragment != null) {
                    BaseSongAdapter adapter = baseSongListFragment.getAdapter();
                    if (adapter != null) {
                        ArrayList selected = adapter.selectedItems;
                        // Acts only while adapter.active is set and at least one row is selected.
                        if (adapter.active && selected.size() != 0) {
                            // select every entry of the same kind as the first selected one
                            Class clazz = ((LibraryListItem) selected.get(0)).data.getClass();
                            selected.clear();
                            ArrayList list = adapter.items;
                            int n = list.size();
                            for (int i = 0; i < n; ++i) {
                                LibraryListItem listEntry = (LibraryListItem) list.get(i);
                                BaseItem item = listEntry.data;
                                // Rows without an item, or with an item of another class, are
                                // skipped. For example, if the first selected item is a Song, only
                                // Song rows end up checked.
                                if (item == null || item.getClass() != clazz) continue;
                                listEntry.checked = true;
                                selected.add(listEntry);
                            }
                            // The list is redrawn first, and then any selection listener is told
                            // that the selection changed.
                            adapter.notifyDataSetChanged();
                            GroupSelectionListener listener = adapter.selectionCallback;
                            if (listener != null) {
                                listener.onSelectionChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The reader's resources are released before the batch import screen opens. Its answer arrives
     * under 116, where the tabs are reloaded.
     */
    public final void openBatchImport(boolean audio) {
        HostActivity hostActivity = this.getHostActivity();
        if (hostActivity == null) {
            return;
        }
        SheetsApplication app = this.appState;
        if (app != null) {
            ReaderController reader = app.sheetView;
            if (reader != null) {
                reader.releaseResources();
            }
        }
        Intent intent = new Intent(hostActivity.getBaseContext(), BatchImportActivity.class);
        if (audio) {
            intent.putExtra("batch_import_audio", true);
        }
        hostActivity.startActivityForResult(intent, 116);
    }

    /**
     * Acts only for a main activity that is not finishing. reloadOnResume is set after message 3
     * is queued; handleMessage case 3 clears the flag and restarts at once when the activity is
     * resumed, and otherwise the flag is left for the next resume.
     */
    public final void onServiceReady() {
        HostActivity2 mainActivity = this.getMainActivity();
        if (mainActivity != null && !mainActivity.isFinishing()) {
            mainActivity.prepareShutdown();
            Global.a(mainActivity, PdfLibrary.getFfK());
            this.uiHandler.sendEmptyMessage(3);
            mainActivity.reloadOnResume = true;
        }
    }

    public final void playItem(Setlist setlist, int position, int page) {
        SheetsApplication app = this.appState;
        // Without application state nothing can play. The error is shown on the activity or, once
        // that is gone, on the context of connectDevicesButton.
        if (app == null) {
            Reference reference = this.activityRef;
            if (reference != null && reference.get() != null) {
                AppUtils.showMessageDialog((Context) this.activityRef.get(), ((HostActivity2) this.activityRef.get()).getString(R.string.error_db_restart), null);
                return;
            }
            View view = this.connectDevicesButton;
            AppUtils.showMessageDialog(view.getContext(), view.getContext().getString(R.string.error_db_restart), null);
            return;
        }
        // The performance mode message is shown only until showPerfModeToast sets migrating.
        if (AppSettings.performanceMode && !app.migrating) {
            this.showPerfModeToast();
        }
        // Setlists with a negative id are not added to the recent items.
        if (setlist.id >= 0) {
            this.dispatchAction(new RecentItem(-1, setlist));
        }
        // Opening a setlist ends any playlist stepping that nextSongIn was doing.
        this.playlistSongs = null;
        this.currentSearchGroup = null;
        this.playlistPosition = -1;
        FilterPanel loader = this.appState.loader;
        HostActivity2 mainActivity = this.getMainActivity();
        // A resumed main activity runs the load later through runWhenReady with PlaySetlistTask
        // kind 0; otherwise the load runs below.
        if (mainActivity != null && mainActivity.isResumed) {
            mainActivity.runWhenReady(new PlaySetlistTask(this, setlist, position, page, 0));
            if (loader != null) {
                loader.hideKeyboard();
                return;
            }
        } else {
            // With scrollOnLoad the filters are cleared: 100 ms later when useDelayedScroll is
            // set, at once otherwise.
            if (DefaultAutoScrollSettings.defaultConfig.scrollOnLoad && this.appState != null && loader != null) {
                if (AppSettings.useDelayedScroll) {
                    loader.searchEditText.postDelayed(new SpinnerCallback(loader, 1), 100L);
                } else {
                    loader.clearFilters();
                }
            }
            SheetsApplication application = this.appState;
            if (application != null && application.sheetView != null) {
                this.startPlayback();
                // Example: viewMode 3 with transitions on waits 100 ms, and anything else waits 25
                // ms. The delay applies only with useDelayedScroll, or with deferredLoad on API
                // 30+; otherwise the setlist loads at once.
                int delayMs = this.appState.sheetView.viewMode == 3 && AppSettings.transitionsEnabled ? 100 : 25;
                if (!AppSettings.useDelayedScroll && (!SdkVersion.isAtLeast(30) || !AppSettings.deferredLoad)) {
                    this.appState.sheetView.loadSong(setlist, position, page);
                } else {
                    this.appState.sheetView.pagesView.postDelayed(new PlaySetlistTask(this, setlist, position, page, 1), delayMs);
                }
                this.forwardButton.setIconState(R.drawable.forward_small, true);
            }
        }
    }

    /**
     * Follows the same flow as playItem for a single song. It leaves the playlist fields as they
     * are, and any failure while starting is shown in a snackbar with its stack trace printed.
     */
    public final void playSong(int position, Song song) {
        SheetsApplication app = this.appState;
        if (app == null) {
            if (this.activityRef.get() != null) {
                AppUtils.showMessageDialog((Context) this.activityRef.get(), ((HostActivity2) this.activityRef.get()).getString(R.string.error_db_restart), null);
                return;
            }
            View view = this.connectDevicesButton;
            AppUtils.showMessageDialog(view.getContext(), view.getContext().getString(R.string.error_db_restart), null);
            return;
        }
        if (AppSettings.performanceMode && !app.migrating) {
            this.showPerfModeToast();
        }
        this.addRecentSong(song);
        FilterPanel loader = this.appState.loader;
        HostActivity2 mainActivity = this.getMainActivity();
        if (mainActivity != null && mainActivity.isResumed) {
            mainActivity.runWhenReady(new PlaySongTask(this, song, position, 0));
            if (loader != null) {
                loader.hideKeyboard();
            }
            return;
        }
        if (loader != null) {
            loader.hideKeyboard();
        }
        try {
            if (DefaultAutoScrollSettings.defaultConfig.scrollOnLoad && loader != null) {
                if (AppSettings.useDelayedScroll) {
                    loader.searchEditText.postDelayed(new SpinnerCallback(loader, 1), 100L);
                } else {
                    loader.clearFilters();
                }
            }
            this.startPlayback();
            if (!AppSettings.useDelayedScroll && (!SdkVersion.isAtLeast(30) || !AppSettings.deferredLoad)) {
                this.appState.sheetView.showUnnamedSong(position, song);
            } else {
                PageLayoutManager reader = this.appState.sheetView;
                int delayMs = reader.viewMode == 3 && AppSettings.transitionsEnabled ? 100 : 25;
                reader.pagesView.postDelayed(new PlaySongTask(this, song, position, 1), delayMs);
            }
            this.forwardButton.setIconState(R.drawable.forward_small, true);
        }
        catch (Exception exception) {
            Context context = this.getHostActivity();
            AppUtils.showSnackbarMessage(context, this.mainLayout.getRootView(), context.getString(R.string.err_init_song), 1);
            exception.printStackTrace();
        }
    }

    /**
     * Every result is first offered to each cloud service this controller holds that has started,
     * and is then handled by request code. Several blocks can see the same result, and codes with
     * no block do nothing here.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        CloudDownloadTask cloudTask = this.pdfPlaybackCallbacks;
        if (cloudTask != null && cloudTask.cloudServices.service.isStarted()) {
            this.pdfPlaybackCallbacks.cloudServices.service.onActivityResult(requestCode, resultCode, data);
        }
        ExportController controller = this.exportController;
        if (controller != null) {
            ChainState session = controller.cloudSession;
            if (session != null) {
                ActivityDelegate service = session.manager.service;
                if (service != null && service.isStarted()) {
                    controller.cloudSession.manager.service.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        ProgressInfo info = this.audioPlaybackCallbacks;
        if (info != null) {
            ChainState session = (ChainState) info.payload;
            if (session != null) {
                ActivityDelegate service = session.manager.service;
                if (service != null && service.isStarted()) {
                    ((ChainState) info.payload).manager.service.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        // Back from the song editor with a saved song (a new one, 100, or an edited one, 101), from
        // the batch edit of songs (124) or from the group editor with a saved group (104): the tab
        // shown lists them.
        if ((requestCode == 100 || requestCode == 101 || requestCode == 124 || requestCode == 104) && resultCode == Activity.RESULT_OK && this.currentFragment != null) {
            this.currentFragment.refreshSelection(true);
        }
        // The phrases the recognizer activity heard for the voice search (106): the listed rows
        // they match are offered, and the one picked opens (SearchCallback).
        if (requestCode == 106 && resultCode == Activity.RESULT_OK && data != null && this.currentFragment != null && this.currentFragment.getAdapter() != null) {
            showSearchMatches(this.getHostActivity(), data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS), this.currentFragment.getAdapter().items, new SearchCallback(this, 1));
        }
        // Back from the text editor with a saved text (126) or from the ChordPro settings (150):
        // the reader lays the song out again.
        if ((requestCode == 126 || requestCode == 150) && resultCode == Activity.RESULT_OK) {
            // An edited ABC file is drawn again from its text, not taken from the render cache.
            Song edited = this.appState.sheetView.viewState.currentSong;
            if (requestCode == 126 && edited != null) {
                for (Object file : edited.files) {
                    ImageRenderFactory.getInstance().removeCached((PdfDocumentState) file);
                }
            }
            this.appState.sheetView.reloadCurrentSong();
            this.appState.sheetView.notifyRedraw();
        }
        // Back from the song editor the reader or its audio panel opened (102): the reader let go
        // of the song's pages before the editor opened, so it lays the song out again as it now
        // is, and the tab shown lists the saved song.
        if (requestCode == 102) {
            if (this.appState != null && this.appState.sheetView != null) {
                this.appState.sheetView.reloadCurrentSong();
            }
            if (resultCode == Activity.RESULT_OK && this.currentFragment != null) {
                this.currentFragment.refreshSelection(true);
            }
        }
        // The files picked in the app's file chooser from a storage of the Import menu (118): local
        // ones are imported as songs, cloud ones are downloaded first (CloudDownloadTask).
        if (requestCode == 118 && resultCode == Activity.RESULT_OK && data != null) {
            new IntentFileImporter(this.getHostActivity(), this::importFileList).handleFileChooserResult(data);
        }
        // The files picked through openFilePicker are imported as songs.
        if (requestCode == 119 && resultCode == Activity.RESULT_OK && data != null) {
            new IntentFileImporter(this.getHostActivity(), this::importFileList).handleIntent(data);
        }
        // The images picked on the annotation editor's stamp board (system picker 145, file
        // chooser 137) become custom stamps.
        if ((requestCode == 145 || requestCode == 137) && resultCode == Activity.RESULT_OK && data != null && this.appState.sheetView != null) {
            IntentFileImporter stampImporter = new IntentFileImporter(this.getHostActivity(), this.appState.sheetView.quickController::importStamps);
            if (requestCode == 145) {
                stampImporter.handleIntent(data);
            } else {
                stampImporter.handleFileChooserResult(data);
            }
        }
        // The files picked for a CSV index (DialogChoiceListener kind 0): the CSV with its PDF is
        // shown for import; a CSV alone asks for its PDF next.
        if (requestCode == 151 && resultCode == Activity.RESULT_OK && data != null) {
            IntentFileImporter csvImporter = new IntentFileImporter(this.getHostActivity(), list -> {
                if (!this.importCsvFromList(list) && this.pendingCsvPath.length() > 0) {
                    this.openCsvPicker();
                }
            });
            // The CSV is no song file type, so any type is taken here.
            csvImporter.supportsExtensions = true;
            csvImporter.handleIntent(data);
        }
        // Back from the sync to device screen (131, SyncMenuItemClickListener): a sync may have
        // changed the library, so the lists show it as it now is.
        if (requestCode == 131) {
            if (this.currentFragment != null) {
                this.currentFragment.refreshSelection(true);
            }
        }
        // The folder import (openBatchImport) added songs: the lists show them.
        if (requestCode == 116 && resultCode == Activity.RESULT_OK) {
            this.markPagesForReload();
            if (this.currentFragment != null) {
                this.currentFragment.refreshSelection(true);
            }
        }
        // The export file chooser's answer (songs 121, groups 122, setlist files 127) goes to the
        // export controller that asked for it.
        if (controller != null && resultCode == Activity.RESULT_OK && (requestCode == 121 || requestCode == 122 || requestCode == 127)) {
            // Clears a system-picker URI left from an earlier export, since this answer comes from
            // the app's file chooser.
            controller.fileUri = null;
            // The storage the chooser browsed is where the export goes; a cloud one uploads
            // through the controller's cloud session for that provider.
            controller.cloudType = ExportTarget.fromInt(data.getIntExtra(com.quabevel.mobilesheetspro.cloud.FileChooserActivity.EXTRA_STORAGE_TYPE, ExportTarget.Local.toInt()));
            // A new cloud session is made only for a cloud storage whose type no existing session
            // matches; local storage keeps whatever session exists.
            if (!CloudFileManager.isLocalType(controller.cloudType) && (controller.cloudSession == null || controller.cloudSession.manager.provider.type != controller.cloudType)) {
                controller.cloudSession = new ChainState(this.getHostActivity(), controller.cloudType);
            }
            java.util.List files = com.quabevel.mobilesheetspro.cloud.FileChooserActivity.getSelectedFiles(this.getHostActivity(), data);
            if (files != null && !files.isEmpty()) {
                controller.onFileChosen(((CloudFile) files.get(0)).getAbsolutePath(), files, requestCode, data);
            }
        }
        // The system picker's answer for an archive of songs (140) or groups (142), a folder for song files (141) or a
        // setlist file (143): the export is written in the cache, then copied to the chosen document or folder
        // (ExportCompleteCallback, ExportChoiceListener).
        if (controller != null && resultCode == Activity.RESULT_OK && (requestCode == 140 || requestCode == 141 || requestCode == 142 || requestCode == 143) && data != null && data.getData() != null) {
            controller.fileUri = data.getData();
            // Song, group and setlist exports are written under ms_files in the cache, while the
            // folder case (141) uses the cache root.
            controller.onFileChosen(FileHelper.getCacheDirectoryPath(this.getHostActivity(), true) + (requestCode != 141 ? "/ms_files" : ""), null, requestCode, data);
        }
        // The song list export's answer (132): the list's text, or the PDF made of it
        // (lastExportName ends in .pdf), goes to the file chosen; a PDF that could not be made
        // (no lastExportName) fails as a file that could not be written.
        if (resultCode == Activity.RESULT_OK && requestCode == 132) {
            java.util.List files = com.quabevel.mobilesheetspro.cloud.FileChooserActivity.getSelectedFiles(this.getHostActivity(), data);
            HostActivity activity = this.getHostActivity();
            if (files != null && !files.isEmpty()) {
                String path = ((CloudFile) files.get(0)).getAbsolutePath();
                try {
                    if (this.lastExportName == null) {
                        throw new java.io.FileNotFoundException();
                    }
                    if (this.lastExportName.endsWith(".pdf")) {
                        FileHelper.moveFile(this.lastExportName, path);
                    } else {
                        // Written as UTF-8; try-with-resources closes the stream even when the
                        // write fails.
                        try (java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(path), "UTF-8")) {
                            out.write(this.lastExportName);
                        }
                    }
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.export_file_success, path), null);
                } catch (Exception e) {
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.failed_create_file, path), null);
                }
            }
        }
        // The same answer from the system's create-document picker (144): written to the document
        // through the content resolver.
        if (resultCode == Activity.RESULT_OK && requestCode == 144 && data != null && data.getData() != null) {
            HostActivity activity = this.getHostActivity();
            try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(data.getData())) {
                if (this.lastExportName == null) {
                    throw new java.io.FileNotFoundException();
                }
                if (this.lastExportName.endsWith(".pdf")) {
                    try (java.io.InputStream in = new java.io.FileInputStream(this.lastExportName)) {
                        // The PDF is copied 4096 bytes at a time until read returns -1.
                        byte[] buf = new byte[4096];
                        for (int len; (len = in.read(buf)) != -1; ) {
                            out.write(buf, 0, len);
                        }
                    }
                } else {
                    out.write(this.lastExportName.getBytes("UTF-8"));
                }
                AppUtils.showMessageDialog(activity, activity.getString(R.string.export_file_success, data.getData().toString()), null);
            } catch (Exception e) {
                AppUtils.showMessageDialog(activity, activity.getString(R.string.failed_create_file, data.getData().toString()), null);
            }
        }
    }

    /**
     * Import from a storage of the Import menu: a cloud service, or this device, is browsed in the
     * app's file chooser (118); a document provider, or this device on Android 11+ without full
     * storage access, through the system's picker (openFilePicker), as the export chooses.
     */
    public final void importFromStorage(ExportTarget type) {
        // The app's chooser path checks the song limit here and the picker path checks it inside
        // openFilePicker, so both stop at the limit before anything opens.
        if (type == ExportTarget.SAF || type == ExportTarget.Local && SdkVersion.isAtLeast(30) && !StoragePaths.legacyAccess) {
            this.openFilePicker();
        } else if (!this.isSongLimitReached()) {
            HostActivity activity = this.getHostActivity();
            FileHelper.startFileChooser(activity, 118, null, activity.getString(R.string.select_file), FileChooserMode.FilesOnly, true, null, true, type, false, false, 0);
        }
    }

    /**
     * Lets the user pick several files of any type; the answer arrives under 119.
     */
    public final void openFilePicker() {
        if (!this.isSongLimitReached()) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("*/*");
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            AppUtils.addFileChooserExtras(intent);
            HostActivity activity = this.getHostActivity();
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_file)), 119);
        }
    }

    /**
     * With filters shown, the panel is visible and the button highlighted. With filters hidden,
     * the panel is gone and the button is black when no filter is set and light blue otherwise, so
     * a hidden but active filter still shows on the button.
     */
    public final void updateFiltersButton() {
        FilterPanel filterPanel = this.appState.loader;
        boolean visible = this.filtersVisible;
        TintableImageButton button = this.filtersButton;
        if (filterPanel != null) {
            View view = filterPanel.contentView;
            if (visible) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                button.highlight();
            } else {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                button.setColorFilterById(this.appState.loader.hasNoFilters() ? R.color.button_color_black : R.color.button_color_light_blue);
            }
        } else if (visible) {
            button.highlight();
        } else {
            button.unhighlight();
        }
        HostActivity2 mainActivity = this.getMainActivity();
        // Without the button bar, the action bar item is titled to say whether the next tap shows
        // or hides the filters.
        if (!AppFlags.showButtonBar) {
            ActionMenuItem actionMenuItem = this.filtersMenuItem;
            if (actionMenuItem == null) {
                actionMenuItem = mainActivity.actionMenu.findItem(R.id.ab_toggle_filters);
                this.filtersMenuItem = actionMenuItem;
            }
            if (actionMenuItem != null) {
                if (this.filtersVisible) {
                    actionMenuItem.setTitle(mainActivity.getString(R.string.ab_hide_filters));
                    return;
                }
                actionMenuItem.setTitle(mainActivity.getString(R.string.ab_show_filters));
            }
        }
    }

    /**
     * The prompt is null for the first pick and asks for the PDF once a CSV is pending. The result
     * of the pick goes to SongFileCallback kind 3.
     */
    public final void openCsvPicker() {
        if (!this.isSongLimitReached()) {
            String string = this.pendingCsvPath.length() == 0 ? null : this.getHostActivity().getString(R.string.select_pdf_for_csv);
            FilePicker.pick(this.getHostActivity(), string, new SongFileCallback(this, 3));
        }
    }

    /**
     * The dialog is registered with the activity before it is shown; the songs chosen in it go to
     * ImportTarget.
     */
    public final void showImportIndex(String csvPath, String pdfPath) {
        HostActivity2 activity = this.getMainActivity();
        ImportTarget importTarget = new ImportTarget(this, activity);
        SongImportDialog songImportDialog = new SongImportDialog(activity, R.layout.import_index_layout);
        songImportDialog.favoriteAdapter = null;
        songImportDialog.importedItems = new ArrayList<>();
        songImportDialog.pageCount = 0;
        songImportDialog.lvSongs = null;
        songImportDialog.importPath = csvPath;
        songImportDialog.fileName = pdfPath;
        songImportDialog.importTarget = importTarget;
        activity.registerDialog(songImportDialog);
        songImportDialog.showDialog();
    }

    /**
     * Chooses between a direct import and the import settings dialog. Lists made only of
     * current-format .msf backups and .mss files go straight to importFiles; anything else, or an
     * .msf in another format, opens the dialog. An empty list does nothing.
     */
    public final void importFileList(List fileList) {
        if (fileList.size() == 0) {
            return;
        }
        Iterator iterator = fileList.iterator();
        boolean needsSettings = false;
        boolean hasOtherFiles;
        // The loop stops at the first file of neither kind and sets hasOtherFiles. If every file
        // is a backup, the loop ends with hasOtherFiles false.
        while (true) {
            if (!iterator.hasNext()) {
                hasOtherFiles = false;
                break;
            }
            String path = (String) iterator.next();
            String extension = FileHelper.getFileExtension(path);
            boolean isMsf;
            // Names ending in .msf or .msf.txt count as backups; any other name is tested with
            // msfTempMatcher, which is reset to this path first.
            if (!extension.equalsIgnoreCase("msf") && !path.endsWith(".msf.txt")) {
                Matcher matcher = FileHelper.msfTempMatcher;
                matcher.reset(path);
                isMsf = matcher.matches();
            } else {
                isMsf = true;
            }
            boolean isMss = extension.equalsIgnoreCase("mss") || path.endsWith(".mss.xml");
            if (!isMsf && !isMss) {
                hasOtherFiles = true;
                needsSettings = true;
                break;
            }
            if (!isMss) {
                HostActivity activity = this.getHostActivity();
                boolean isCurrentFormat = false;
                InputStream inputStream = null;
                DataInputStream dataStream = null;
                try {
                    inputStream = FileOpener.openInputStreamForPath(activity, path);
                    dataStream = new DataInputStream(inputStream);
                    // backup files start with a magic number followed by a header and format version
                    if (dataStream.readInt() == -15755212 && ImportHelper.isValidHeader(dataStream)) {
                        // Only version 2 counts as current. Any failure to open or read the file
                        // leaves isCurrentFormat false, which also sends the list to the settings
                        // dialog.
                        isCurrentFormat = dataStream.readInt() == 2;
                    }
                }
                catch (Exception exception) {
                }
                finally {
                    try {
                        if (dataStream != null) {
                            dataStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                    catch (Exception exception) {
                    }
                }
                if (!isCurrentFormat) {
                    needsSettings = true;
                }
            }
        }
        // Example: [a.msf in version 2, b.pdf] stops at b.pdf with hasOtherFiles true, so the
        // dialog opens for both files with libraryFilesOnly false. [a.msf in version 1] opens the
        // dialog with libraryFilesOnly true.
        if (needsSettings) {
            HostActivity hostActivity = this.getHostActivity();
            SheetsApplication app = this.appState;
            ImportSettingsListener settingsListener = new ImportSettingsListener(this);
            ImportSettingsDialog settingsDialog = new ImportSettingsDialog(hostActivity, R.layout.import_settings_dialog);
            settingsDialog.replaceExisting = false;
            settingsDialog.createSongs = true;
            settingsDialog.useFolderNames = false;
            settingsDialog.keepOpen = false;
            settingsDialog.selectedFolder = null;
            settingsDialog.selectedTags = null;
            settingsDialog.libraryFilesOnly = false;
            settingsDialog.listener = settingsListener;
            settingsDialog.files = fileList;
            GroupImportOptions options = new GroupImportOptions(settingsDialog, hostActivity, app, 3);
            settingsDialog.options = options;
            if (!hasOtherFiles) {
                settingsDialog.libraryFilesOnly = true;
            }
            // When a group tab shows one group, that group is preselected in the options according
            // to its type code; codes outside 0 to 10 add nothing.
            BaseSongListFragment fragment = this.currentFragment;
            if (fragment instanceof LibraryGroupFragment) {
                SortableSongList group = ((LibraryGroupFragment) fragment).currentGroup;
                if (group != null) {
                    switch (group.getTypeCode()) {
                        case 0: {
                            options.setlists.add((Setlist) group);
                            break;
                        }
                        case 1: {
                            options.collections.add((CollectionItem) group);
                            break;
                        }
                        case 2: {
                            options.artists.add((Artist) group);
                            break;
                        }
                        case 3: {
                            options.albums.add((AlbumListItem) group);
                            break;
                        }
                        case 4: {
                            options.genres.add((GenreItem) group);
                            break;
                        }
                        case 5: {
                            options.keys.add((Key) group);
                            break;
                        }
                        case 6: {
                            options.sourceTypes.add((SourceType) group);
                            break;
                        }
                        case 7: {
                            options.customGroups.add((CustomGroupItem) group);
                            break;
                        }
                        case 8: {
                            options.composers.add((ComposerItem) group);
                            break;
                        }
                        case 9: {
                            options.signatures.add((SignatureItem) group);
                            break;
                        }
                        case 10: {
                            options.years.add((Year) group);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            settingsDialog.show();
            return;
        }
        // Every file is a current backup, so the list is imported with type 0, no replacing, empty
        // tags and no duplicate detection.
        this.importFiles(fileList, 0, false, new TagLists(), 0, null, false, AppFlags.defaultImportFlag);
    }

    /**
     * The previous button is enabled only when the current fragment can go back; without a current
     * fragment it keeps its state.
     */
    public final void updateTabTitles() {
        BaseSongListFragment baseSongListFragment = this.currentFragment;
        if (baseSongListFragment != null) {
            this.previousButton.setEnabledState(baseSongListFragment.canGoBack());
        }
    }

    /**
     * Messages of uiHandler, posted from the database callbacks: 2 creating the library and 10
     * upgrading it show the progress dialog, 1 a failed creation or upgrade closes it and says so,
     * 0 the loaded library closes it and reloads the tabs, 3 the PDF library set up again rebuilds
     * a resumed screen at once (otherwise on its next resume).
     */
    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                // Read before the dismissal below, because dismissing changes isShowing.
                boolean setUpShown = this.loadingDialog != null && this.loadingDialog.isShowing();
                AppUtils.dismissDialogSafely(this.loadingDialog);
                // The library is open: the filter panel over its tabs is bound once and tells this
                // screen when its search or filters change.
                FilterPanel filters = this.appState.loader;
                if (filters != null && !filters.initialized) {
                    filters.initialize(this.getHostActivity(), this.mainLayout);
                    filters.listener = new MultiTypeWrapper(this, 29);
                    this.updateFiltersButton();
                }
                this.markPagesForReload();
                // An ordinary start shows no set-up dialog, whose dismissal (ActionCallback 15)
                // runs the start-up prompts; they run here then, once a session (up to the backup
                // reminder).
                if (!setUpShown && !this.appState.closing) {
                    this.showWelcomeOrTerminology();
                }
                return true;
            }
            case 1: {
                AppUtils.dismissDialogSafely(this.loadingDialog);
                HostActivity activity = this.getHostActivity();
                // The failure message is skipped when the activity is gone or finishing.
                if (activity != null && !activity.isFinishing()) {
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.db_update_failed), null);
                }
                return true;
            }
            // Creating (2) and upgrading (10) show the same progress dialog.
            case 2:
            case 10:
                this.showInitialDbProgress();
                return true;
            case 3: {
                HostActivity2 activity = this.getMainActivity();
                if (activity != null && activity.isResumed) {
                    activity.reloadOnResume = false;
                    activity.restartApp();
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The library's part in opening a song in the reader from elsewhere (a smart button): the song
     * is recorded among the recent songs; the reader then shows it.
     */
    public final void openSong(Song song) {
        this.addRecentSong(song);
    }
}
