/*
 * Decides which songs and song groups pass the library filter bar. It draws on the search box, the
 * search-mode spinner, the category spinners and the extra metronome, audio and text filters.
 * initialize binds the views and sets initialized; until then refreshAllLists and copyStateFrom
 * return at once. updateSearch and buildPatterns turn typed text into literal, case-insensitive
 * patterns, which matchesSong and matchesGroup test against song fields. Before a batch of
 * matches, buildIdSets turns each selected group list into a set of song ids, and clearTempSets
 * drops those sets afterwards. Named filter setups live as XML in user_filters.xml: saveFilter and
 * writeFilterXml write them, and applySavedFilter reads them back, while bulk updates mute the
 * listener so the list host gets one notifyChanged.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All filter state is held in mutable public fields that the matching methods read directly.
 * Callers must let an update finish before matching against it; otherwise a match sees
 * half-applied selections.
 */
public class FilterPanel implements FilterCallbacks, View.OnClickListener, AdapterView.OnItemSelectedListener, FilterSelectionListener {
    /**
     * Several bulk methods set this to null, change many fields, then restore it. This way the
     * host refreshes once instead of once per change.
     */
    public ListAdapterHost listener = null; // listener that's notified when the content changes
    public View contentView = null;

    public Spinner searchSpinner = null;
    public SpinnerFilter sourceTypeFilter = null;
    public SpinnerFilter keyFilter = null;
    public SpinnerFilter collectionFilter = null;
    public MultiSpinner difficultyFilter = null;
    public SpinnerFilter genreFilter = null;
    public MultiSpinner ratingFilter = null;

    public ClearableEditText searchEditText = null;
    public TintableImageButton clearButton = null;
    public TintableImageButton voiceButton = null;
    public TintableImageButton moreFiltersButton = null;
    public TintableImageButton availableFiltersButton = null;
    public TintableImageButton saveFilterButton = null;

    /**
     * Parallel lists with one literal pattern per search term and one reusable matcher per
     * pattern. matchesAllPatterns resets the shared matchers for each input rather than creating
     * new ones.
     */
    public final ArrayList<Pattern> searchPatterns = new ArrayList<Pattern>();
    public final ArrayList<Matcher> searchMatchers = new ArrayList<Matcher>();
    /**
     * Numbers parsed from the search text when every term starts with a digit. matchesSong
     * compares them with tempos in modes 0 and 10, and with externalSongId in modes 0 and 15.
     */
    public final BeatCounter numericSearch = new BeatCounter();
    /**
     * True only while the current search text parsed fully as numbers; when false, numericSearch
     * is ignored by matchesSong.
     */
    public boolean numericSearchActive = false;

    public SheetsApplication host = null;

    public WeakReference<Activity> activityRef;
    /**
     * Label of the extra first row that buildItems and filterItems insert at position 0 with a
     * leading space.
     */
    public String loadAllLabel = "";

    /**
     * One mode per category slot, read by matchesMode: 0 keeps songs in the selected groups, 1
     * keeps songs outside them, 2 keeps songs with no entries, 3 keeps songs with at least one.
     * Slots 1 to 10 are used by matchesSong and saved as Mode1 to Mode10; slot 0 is never read by
     * matchesSong.
     */
    public final int[] filterModes = new int[11];
    /**
     * Drives the green tint of the more-filters button; set while metronome, audio, text or
     * restored list filters are in effect.
     */
    public boolean filtersActive = false;
    public boolean initialized = false;

    /**
     * Set by matchesGroup to the number of songs in the last group tested that passed, then shown
     * by addCountedItem.
     */
    public int matchCount = 0;
    /**
     * Matches runs of Unicode nonspacing marks or any single listed punctuation character. It is
     * handed to AppUtils.normalizeSearchText for both search terms and the fields they are tested
     * against, so both sides go through the same step.
     */
    public final Matcher normalizeMatcher = Pattern.compile("\\p{Mn}+|[(){},.:;!?<>%'\"\\[\\]]").matcher("");
    public InputMethodManager inputMethodManager;
    public InputSyncWatcher searchTextWatcher;
    public String currentFilterName = "";

    /**
     * Raw text of the keyword and two custom filters; buildPatterns turns each into the matching
     * pattern and matcher lists below, which matchesSong requires to all match.
     */
    public String keywordFilterText = "";
    public String customFilterText = "";
    public String custom2FilterText = "";

    public final ArrayList<Pattern> keywordPatterns = new ArrayList<Pattern>();
    public final ArrayList<Matcher> keywordMatchers = new ArrayList<Matcher>();

    public final ArrayList<Pattern> customPatterns = new ArrayList<Pattern>();
    public final ArrayList<Matcher> customMatchers = new ArrayList<Matcher>();

    public final ArrayList<Pattern> custom2Patterns = new ArrayList<Pattern>();
    public final ArrayList<Matcher> custom2Matchers = new ArrayList<Matcher>();

    /**
     * Currently selected groups per category. An empty list means the category does not restrict
     * results, as collectIds then returns null.
     */
    public ArrayList<SortableSongList> sourceTypes = new ArrayList<SortableSongList>();
    public ArrayList<SortableSongList> keys = new ArrayList<SortableSongList>();
    public ArrayList<SortableSongList> collections = new ArrayList<SortableSongList>();
    /**
     * Selected difficulty and rating values kept as number lists rather than groups, because their
     * spinners hold plain integers.
     */
    public final BeatCounter difficulties = new BeatCounter();
    public ArrayList<SortableSongList> genres = new ArrayList<SortableSongList>();
    public final BeatCounter ratings = new BeatCounter();
    public ArrayList<SortableSongList> composers = new ArrayList<SortableSongList>();
    public ArrayList<SortableSongList> albums = new ArrayList<SortableSongList>();
    public ArrayList<SortableSongList> artists = new ArrayList<SortableSongList>();
    public ArrayList<SortableSongList> years = new ArrayList<SortableSongList>();
    public ArrayList<SortableSongList> signatures = new ArrayList<SortableSongList>();
    public ArrayList<SortableSongList> customGroups = new ArrayList<SortableSongList>();

    public String anyLabel;

    /**
     * Per-category song-id sets built by buildIdSets for one batch of matching. They stay null
     * when nothing is selected, so matchesMode lets every song through in modes 0 and 1.
     */
    public SparseBooleanArray sourceTypeIds;
    public SparseBooleanArray keyIds;
    public SparseBooleanArray collectionIds;
    public SparseBooleanArray genreIds;

    public SparseBooleanArray composerIds;
    public SparseBooleanArray albumIds;
    public SparseBooleanArray artistIds;
    public SparseBooleanArray yearIds;
    public SparseBooleanArray signatureIds;
    public SparseBooleanArray customGroupIds;
    public SparseBooleanArray difficultyIds;
    public SparseBooleanArray ratingIds;

    public String allFieldsLabel;
    public String nameLabel;
    public String artistLabel;
    public String albumLabel;
    public String genreLabel;
    public String composerLabel;
    public String keywordsLabel;
    public String customLabel;
    public String custom2Label;
    public String tempoLabel;
    public String keyLabel;
    public String signatureLabel;
    public String durationLabel;
    public String yearLabel;
    public String songIdLabel;
    public String filePathsLabel;

    /**
     * Names of saved filters shown by the available-filters menu, kept sorted and without
     * tempUserFilter.
     */
    public final ArrayList<String> savedFilterNames = new ArrayList<String>();

    public final TemplateFormatter titleProvider;
    public final TemplateFormatter subtitleProvider;

    /**
     * metronomeFilter and audioFilter use 0 for off and 1 or 2 for the two opposite restrictions
     * tested in matchesSong. searchMode is the position in the search spinner.
     */
    public int metronomeFilter = 0;
    public int audioFilter = 0;
    public int searchMode = 0;

    /**
     * Keeps the activity only through a weak reference, so this panel does not hold it alive;
     * getActivity falls back to host.activity once it is gone.
     */
    public FilterPanel(SheetsApplication host, Activity activity, TemplateFormatter tp, TemplateFormatter sp) {
        this.host = host;
        this.activityRef = new WeakReference<Activity>(activity);
        titleProvider = tp;
        subtitleProvider = sp;

        if (activity != null) {
            loadAllLabel = activity.getString(R.string.load_all);
            activity.getString(R.string.all_albums);
        }
    }

    /**
     * Must run once the layout exists. It reads the labels, finds the widgets, builds the
     * spinners, wires listeners and, when AppFlags.restoreTempFilter is set, restores the last
     * temporary filter.
     */
    public void initialize(Activity activity, View view) {
        if (loadAllLabel == null) {
            loadAllLabel = activity.getString(R.string.load_all);
            activity.getString(R.string.all_albums);
        }
        if (activityRef.get() == null) {
            activityRef = new WeakReference<Activity>(activity);
        }

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The labels must be read before populateSearchSpinner below, because that method builds
        // its item array from them.
        anyLabel = activity.getString(R.string.any);
        activity.getString(R.string.none);

        allFieldsLabel = activity.getString(R.string.all_fields);
        nameLabel = activity.getString(R.string.name);
        artistLabel = activity.getString(R.string.artist);
        albumLabel = activity.getString(R.string.album);
        genreLabel = activity.getString(R.string.genre);
        composerLabel = activity.getString(R.string.composer);
        keywordsLabel = activity.getString(R.string.keywords);
        customLabel = activity.getString(R.string.custom);
        custom2Label = activity.getString(R.string.custom2);
        tempoLabel = activity.getString(R.string.tempo);
        keyLabel = activity.getString(R.string.key);
        signatureLabel = activity.getString(R.string.sig);
        durationLabel = activity.getString(R.string.duration);
        yearLabel = activity.getString(R.string.year);
        songIdLabel = activity.getString(R.string.songId);
        filePathsLabel = activity.getString(R.string.file_paths_upper);

        contentView = view.findViewById(R.id.filters_content);

        searchSpinner = (Spinner) contentView.findViewById(R.id.searchSpinner);

        populateSearchSpinner();
        searchSpinner.setOnItemSelectedListener(this);

        // Each first argument equals the filterModes slot that matchesSong reads for the same
        // category: collections 1, genres 4, keys 5, source types 6.
        genreFilter = new SpinnerFilter(4,
                (Spinner) contentView.findViewById(R.id.genreSpinner));
        sourceTypeFilter = new SpinnerFilter(6,
                (Spinner) contentView.findViewById(R.id.typeSpinner));
        keyFilter = new SpinnerFilter(5,
                (Spinner) contentView.findViewById(R.id.keySpinner));
        collectionFilter = new SpinnerFilter(1,
                (Spinner) contentView.findViewById(R.id.collectionSpinner));

        genreFilter.adapter = new ItemAdapter(activity, GenreItem.COLUMNS, 4, host.database, null);
        sourceTypeFilter.adapter = new ItemAdapter(activity, SourceType.COLUMNS, 6, host.database, null);
        keyFilter.adapter = new ItemAdapter(activity, Key.COLUMNS, 5, host.database, null);
        collectionFilter.adapter = new ItemAdapter(activity, CollectionItem.COLUMNS, 1, host.database, new SpinnerCallback(this, 0));

        difficultyFilter = new MultiSpinner((Spinner) contentView.findViewById(R.id.difficultySpinner));
        ratingFilter = new MultiSpinner((Spinner) contentView.findViewById(R.id.ratingSpinner));

        genreFilter.listener = this;
        sourceTypeFilter.listener = this;
        keyFilter.listener = this;
        collectionFilter.listener = this;

        sourceTypeFilter.multiSelect = true;
        keyFilter.multiSelect = true;
        genreFilter.multiSelect = true;

        // Difficulty choices are the integers 1 to 15, held at list positions 0 to 14;
        // applySavedFilter depends on that offset of one.
        SelectionModel items = new SelectionModel();
        for (int i = 1; i < 16; i++) {
            items.add(new SelectableItem(Integer.valueOf(i)));
        }
        difficultyFilter.initialize(items, this, anyLabel, 20);

        // Rating choices are 0 to 5, so each rating value equals its list position, which
        // applySavedFilter uses as an index.
        items = new SelectionModel();
        for (int i = 0; i < 6; i++) {
            items.add(new SelectableItem(Integer.valueOf(i)));
        }
        ratingFilter.initialize(items, this, anyLabel, 10);

        clearButton = (TintableImageButton) contentView.findViewById(R.id.btnClearFilters);
        voiceButton = (TintableImageButton) contentView.findViewById(R.id.btnVoice);
        moreFiltersButton = (TintableImageButton) contentView.findViewById(R.id.btnMoreFilters);
        availableFiltersButton = (TintableImageButton) contentView.findViewById(R.id.btnAvailableFilters);
        saveFilterButton = (TintableImageButton) contentView.findViewById(R.id.btnSaveFilter);
        searchEditText = (ClearableEditText) contentView.findViewById(R.id.searchEditText);
        searchEditText.setClearIsAlwaysVisible(true);

        // Set before refreshAllLists, which returns at once while this flag is false.
        initialized = true;
        refreshAllLists();

        clearButton.setOnClickListener(this);
        moreFiltersButton.setOnClickListener(this);
        // The text-watch delay grows with library size: songs/50 + 230 ms, clamped to 250..650.
        // For example, 5000 songs gives 330 ms, 40000 songs gives 1030, which is clamped to 650,
        // and no database gives 650.
        long defDelay = host.database != null ? AppUtils.clampInt((int) (host.database.songs.size() / 50f + 230), 250, 650) : 650;
        searchTextWatcher = new InputSyncWatcher(this, defDelay);
        searchEditText.addTextChangedListener(searchTextWatcher);
        availableFiltersButton.setOnClickListener(this);
        saveFilterButton.setOnClickListener(this);

        // The voice button stays visible only when some installed activity handles the speech
        // recognition intent; otherwise it is hidden and gets no click listener.
        PackageManager pm = activity.getPackageManager();
        if (pm != null) {
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() == 0) {
                voiceButton.setVisibility(View.GONE);
            } else {
                voiceButton.setOnClickListener(this);
            }
        }

        // The file may be missing or unreadable; loadFilterDocument then returns null, and any
        // other failure here is swallowed, so initialization still completes.
        try {
            Document doc = loadFilterDocument(new File(StoragePaths.storageDir, "user_filters.xml"));
            if (doc != null) {
                XPath xPath =  XPathFactory.newInstance().newXPath();

                if (AppFlags.restoreTempFilter && selectNode(".//Filters/Filter[Name = \"tempUserFilter\"]", doc, xPath) != null) {
                    applySavedFilter("tempUserFilter", xPath);
                }

                loadSavedNames(doc, xPath);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lets the host decide; with no host attached the panel never blocks closing.
     */
    public final boolean canClose() {
        ListAdapterHost cb = listener;
        if (cb != null) {
            return cb.canClose();
        } else {
            return true;
        }
    }

    /**
     * The order of this array defines searchMode: 0 all fields, 1 name, 2 artist, 3 album, 4
     * genre, 5 composer, 6 keywords, 7 custom, 8 custom2, 9 custom group, 10 tempo, 11 key, 12
     * signature, 13 duration, 14 year, 15 song id, 16 file paths.
     */
    public final void populateSearchSpinner() {
        String[] items = {allFieldsLabel, nameLabel, artistLabel, albumLabel, genreLabel, composerLabel, keywordsLabel, customLabel, custom2Label, AppFlags.customGroupName, tempoLabel, keyLabel, signatureLabel, durationLabel, yearLabel, songIdLabel, filePathsLabel};

		ArrayAdapter<String> searchAdapter = new ArrayAdapter<String>(getActivity(), R.layout.ms_spinner_item_ellipses_end, items);
		searchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchSpinner.setAdapter(searchAdapter);
    }

    /**
     * Failures from the input method service are ignored, since hiding the keyboard is cosmetic.
     */
    public final void hideKeyboard() {
        if (inputMethodManager != null && searchEditText != null) {
            try {
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            } catch (Exception e) {}
        }
    }

    /**
     * Rebuilds the search patterns for the current searchMode and notifies the listener. Modes 13
     * and 16 keep the whole text as one unnormalized pattern, since durations and paths contain
     * spaces and punctuation; other modes split it into terms via buildPatterns.
     */
    public final void updateSearch(String searchText) {

        final BeatCounter numSearch = numericSearch;
        final int mode = searchMode;
        final ArrayList<Matcher> matchers = searchMatchers;
        final ArrayList<Pattern> pats = searchPatterns;

        // duration and file path searches use the whole text as one literal pattern
        if (mode == 13 || mode == 16) {
            pats.clear();
            matchers.clear();
            Pattern searchP = !searchText.isEmpty() ? Pattern.compile(searchText, Pattern.CASE_INSENSITIVE | Pattern.LITERAL) : null;

            if (searchP != null) {
                pats.add(searchP);
                matchers.add(searchP.matcher(""));
            }

            try {
                numSearch.size = 0;
                numericSearchActive = true;

                // charAt(0) is reached only with one pattern, so the text is non-empty. For
                // example, "245" gives one number 245, while "3:15" passes the digit test but
                // parseInt throws and the catch turns numeric search off.
                if (pats.size() == 1 && Character.isDigit(searchText.charAt(0))) {
                    numSearch.add(Integer.parseInt(searchText));
                } else {
                    numericSearchActive = false;
                }
            } catch (Exception e) {
                numericSearchActive = false;
            }
        } else {
            // checkNumeric is true, so plain searches also fill numericSearch for the tempo and
            // song-id modes.
            buildPatterns(searchText, pats, matchers, true);
        }

        if (listener != null) {
            listener.notifyChanged();
        }
    }

    /**
     * Uses the same formula as initialize, applied to the list size being built. For example, 0
     * songs gives 230 ms, which is clamped up to 250.
     */
    public final void updateWatcherDelay(int songCount) {
        int delay = AppUtils.clampInt((int)(230 + songCount / 50f), 250, 650);
        InputSyncWatcher watcher = searchTextWatcher;
        if (watcher != null) {
            watcher.delay = delay;
        }
    }

    /**
     * Called by a spinner when its checked items change. Group lists replace the stored list,
     * while difficulty and rating values are copied into their number lists, which are emptied
     * first so no stale value stays.
     */
    @Override
    public final void onSelectionChanged(MultiSpinner f, ArrayList selected) {

        if (f.equals(sourceTypeFilter)) {
            sourceTypes = selected;
        } else if (f.equals(keyFilter)) {
            keys = selected;
        } else if (f.equals(collectionFilter)) {
            collections = selected;
        } else if (f.equals(difficultyFilter)) {
            final BeatCounter diffs = difficulties;
            diffs.size = 0;

            for (Object item : selected) {
                diffs.add((Integer) item);
            }
        } else if (f.equals(genreFilter)) {
            genres = selected;
        } else if (f.equals(ratingFilter)) {
            final BeatCounter rates = ratings;
            rates.size = 0;

            for (Object item : selected) {
                rates.add((Integer) item);
            }
        }

        if (listener != null) {
            listener.notifyChanged();
        }
    }

    /**
     * Accessors through which FilterCallbacks users read and write filterModes by slot.
     */
    @Override
    public final int getIndex(int idx) {
        return filterModes[idx];
    }

    @Override
    public final void setIndex(int idx, int mode) {
        filterModes[idx] = mode;
    }

    /**
     * Any slot in mode 2 or 3 is a filter even with no groups selected, because those modes test
     * only whether a song has entries. For example, a single keyword pattern alone makes this
     * return false.
     */
    public final boolean hasNoFilters() {

        for (int fm : filterModes) {
            if (fm == 3 || fm == 2)
                return false;
        }

        return (audioFilter == 0 && metronomeFilter == 0 && searchPatterns.size() == 0
                && keywordPatterns.size() == 0 && customPatterns.size() == 0 && custom2Patterns.size() == 0
                && sourceTypes.size() == 0 && collections.size() == 0 && keys.size() == 0
                && difficulties.size == 0 && genres.size() == 0 && ratings.size == 0 && albums.size() == 0
                && artists.size() == 0 && composers.size() == 0 && customGroups.size() == 0
                && signatures.size() == 0 && years.size() == 0);
    }

    // builds the id sets if needed. CALL clearTempSets AFTER DONE WITH LISTS!!
    public final void buildIdSets() {
        // Each set is the union of song ids over the selected groups, so matchesMode can test a
        // song with one lookup instead of scanning every group.
        sourceTypeIds = collectIds(sourceTypes);
        keyIds = collectIds(keys);
        collectionIds = collectIds(collections);
        genreIds = collectIds(genres);
        composerIds = collectIds(composers);
        albumIds = collectIds(albums);
        artistIds = collectIds(artists);
        yearIds = collectIds(years);
        signatureIds = collectIds(signatures);
        customGroupIds = collectIds(customGroups);

        // Difficulty values are stored shifted down by one, so selecting 3 lets songs whose
        // difficulty field is 2 pass in matchesSong. Ratings are stored unshifted.
        final BeatCounter diffs = difficulties;
        if (diffs.size > 0) {
            difficultyIds = new SparseBooleanArray();

            for (int j = 0; j < diffs.size; j++) {
                difficultyIds.put(diffs.values[j] - 1, true);
            }
        }

        final BeatCounter rates = ratings;
        if (rates.size > 0) {
            ratingIds = new SparseBooleanArray();
            for (int j = 0; j < rates.size; j++) {
                ratingIds.put(rates.values[j], true);
            }
        }
    }

    // checks whether the group itself or any of its songs passes the filters, counting matching songs
    public final boolean matchesGroup(SortableSongList group, boolean alwaysSearchName, boolean buildSets) {
        // With no filters, every song counts and the group passes. This skips building the id sets
        // for the whole library.
        matchCount = 0;
        if (hasNoFilters()) {
            matchCount = group.songs.size();
            return true;
        }

        if (searchPatterns.size() > 0) {
            final int mode = searchMode;
            // The group's own name is tested only in all-fields or name mode, or when the caller
            // asks for it; a miss rejects the group before any song is checked.
            if ((mode == 0 || mode == 1 || alwaysSearchName) && !matchesSearch(group.toString())) {
                return false;
            }
        }

        // An empty group passes once its name has passed; a group with songs passes only if one of
        // its songs matches.
        boolean matched = group.songs.size() == 0;
        final int mode = searchMode;
        try {
            boolean searchSongs = mode != 0 && mode != 1;
            if (buildSets) {
                buildIdSets();
            }

            for (Object o : group.songs) {
                if (matchesSong((Song) o, searchSongs)) {
                    // Without song counts, the first matching song ends the scan and matchCount
                    // stays at 0. The finally block still clears the sets.
                    if (!AppFlags.showSongCount) {
                        return true;
                    }
                    matchCount++;
                    matched = true;
                }
            }
            return matched;
        } finally {
            if (buildSets) {
                clearTempSets();
            }
        }
    }

    // absolutely NO error catching!!!
    // CALL clearTempSets AFTER done!!!
    public final boolean matchesSong(Song s, boolean searchAudio) {
        // Applies every active filter in turn and rejects on the first failure. The order is
        // difficulty and rating sets, category modes, keyword and custom text, metronome, audio,
        // and last the search text when searchAudio is true. It needs buildIdSets first; otherwise
        // the id sets are null and category selections are ignored.
        if (difficultyIds != null && !difficultyIds.get(s.difficulty)) {
            return false;
        }
        if (ratingIds != null && !ratingIds.get(s.rating)) {
            return false;
        }

        // did the song itself match?
        int[] fm = filterModes;
        // One check per category with its own filterModes slot; a song must pass all ten.
        if (!matchesMode(s, fm[2], s.artists, artists, artistIds)
                || !matchesMode(s, fm[3], s.books, albums, albumIds)
                || !matchesMode(s, fm[4], s.genres, genres, genreIds)
                || !matchesMode(s, fm[8], s.composers, composers, composerIds)
                || !matchesMode(s, fm[5], s.keys, keys, keyIds)
                || !matchesMode(s, fm[6], s.sourceTypes, sourceTypes, sourceTypeIds)
                || !matchesMode(s, fm[9], s.signatures, signatures, signatureIds)
                || !matchesMode(s, fm[7], s.customGroups, customGroups, customGroupIds)
                || !matchesMode(s, fm[10], s.years, years, yearIds)
                || !matchesMode(s, fm[1], s.collections, collections, collectionIds)) {
            return false;
        }
        // Each text filter is applied only when it has patterns, and every term must occur in the
        // normalized field.
        if (keywordMatchers.size() > 0) {
            String tag = s.keywords;
            if (!matchesAllPatterns(tag, keywordMatchers, AppFlags.normalizeCharacters)) {
                return false;
            }
        }
        if (customMatchers.size() > 0) {
            String tag = s.custom;
            if (!matchesAllPatterns(tag, customMatchers, AppFlags.normalizeCharacters)) {
                return false;
            }
        }
        if (custom2Matchers.size() > 0) {
            String tag = s.custom2;
            if (!matchesAllPatterns(tag, custom2Matchers, AppFlags.normalizeCharacters)) {
                return false;
            }
        }

        // handle metronome filter
        if (metronomeFilter == 1 && s.tempos.size > 0 && s.tempos.values[0] > 10) {
            // Metronome filter 1 rejects songs whose first tempo is above 10. Filter 2 rejects
            // songs with no tempo or a first tempo of exactly 10.
            return false;
        } else if (metronomeFilter == 2 && (s.tempos.size == 0 || s.tempos.values[0] == 10)) {
            return false;
        }

        // Audio filter 1 keeps only songs without audio files, and 2 keeps only songs with at
        // least one.
        if ((audioFilter == 1 && s.audioFiles.size() > 0) || (audioFilter == 2 && s.audioFiles.size() == 0)) {
            return false;
        }

        // With searchAudio false, the search text is not checked here; matchesGroup passes false
        // in modes 0 and 1, where it already tested the group name.
        if (searchAudio) {
            // check the search criteria
            final ArrayList<Matcher> matchers = searchMatchers;
            if (matchers.size() > 0) {
                boolean matches = false;
                final int mode = searchMode;
                boolean allSearch = mode == 0;

                // In mode 0 each field below is tried in turn until one matches; in any other mode
                // only that mode's field is tried. Each field must contain every search term.
                if (allSearch || mode == 1) {
                    matches = matchesSearch(s.title);
                }

                if (!matches && (allSearch || mode == 2) && s.artists != null) {
                    for (Artist artist : s.artists) {
                        if (artist == null)
                            continue;
                        matches = matchesSearch(artist.name);
                        if (matches)
                            break;
                    }
                }

                if (!matches && (allSearch || mode == 3) && s.books != null) {
                    for (AlbumListItem album : s.books) {
                        matches = matchesSearch(album.title);
                        if (matches)
                            break;
                    }
                }

                if (!matches && (allSearch || mode == 5) && s.composers != null) {
                    for (ComposerItem composer : s.composers) {
                        matches = matchesSearch(composer.name);
                        if (matches)
                            break;
                    }
                }

                if (!matches && (allSearch || mode == 6)) {
                    String tag = s.keywords;
                    matches = tag != null && tag.length() > 0 && matchesSearch(s.keywords);
                }

                if (!matches && (allSearch || mode == 7)) {
                    String tag = s.custom;
                    matches = tag != null && tag.length() > 0 && matchesSearch(s.custom);
                }

                if (!matches && (allSearch || mode == 8)) {
                    String tag = s.custom2;
                    matches = tag != null && tag.length() > 0 && matchesSearch(s.custom2);
                }

                if (!matches && (allSearch || mode == 4) && s.genres != null) {
                    for (GenreItem genre : s.genres) {
                        matches = matchesSearch(genre.name);
                        if (matches)
                            break;
                    }
                }

                if (!matches && (allSearch || mode == 11) && s.keys != null) {
                    for (Key key : s.keys) {
                        matches = matchesSearch(key.name);
                        if (matches)
                            break;
                    }
                }

                if (!matches && (allSearch || mode == 12) && s.signatures != null) {
                    for (SignatureItem signature : s.signatures) {
                        matches = matchesSearch(signature.name);
                        if (matches)
                            break;
                    }
                }

                // Source types and collections are searched only in all-fields mode; no spinner
                // position selects them alone.
                if (!matches && allSearch && s.sourceTypes != null) {
                    for (SourceType sourceType : s.sourceTypes) {
                        matches = matchesSearch(sourceType.name);
                        if (matches)
                            break;
                    }
                }

                if (!matches && allSearch && s.collections != null) {
                    for (CollectionItem collection : s.collections) {
                        matches = matchesSearch(collection.title);
                        if (matches)
                            break;
                    }
                }

                if (!matches && (allSearch || mode == 14) && s.years != null) {
                    for (Year year : s.years) {
                        matches = matchesSearch(year.name);
                        if (matches)
                            break;
                    }
                }

                // The duration is formatted by Clock.formatDuration and tested without
                // normalization, matching the single unnormalized pattern updateSearch built for
                // this mode.
                if (!matches && mode == 13) {
                    String duration = Clock.formatDuration(s.duration);

                    int size = matchers.size();
                    matches = true;

                    for (int i = 0; i < size; i++) {
                        if (!matchers.get(i).reset(duration).find()) {
                            matches = false;
                            break;
                        }
                    }
                }

                final BeatCounter numSearch = numericSearch;

                // A song matches if any parsed number appears among its tempos. For example, "120
                // 140" matches songs that list tempo 120 or tempo 140.
                if (!matches && numericSearchActive && (allSearch || mode == 10)) {
                    for (int i = 0; i < numSearch.size; i++) {
                        matches = s.tempos.contains(numSearch.get(i));

                        if (matches)
                            break;
                    }

                }

                if (!matches && (allSearch || mode == 9) && s.customGroups != null) {
                    for (CustomGroupItem item : s.customGroups) {
                        matches = matchesSearch(item.name);
                        if (matches)
                            break;
                    }
                }

                // Song ids are compared for exact equality with any parsed number.
                if (!matches && numericSearchActive && (allSearch || mode == 15)) {
                    for (int i = 0; i < numSearch.size; i++) {
                        matches = s.externalSongId == numSearch.get(i);

                        if (matches)
                            break;
                    }
                }

                // A song passes when any one of its file paths contains the search text.
                if (!matches && mode == 16) {
                    for (Object file : s.files) {
                        String path = ((PdfDocumentState) file).path;

                        int size = matchers.size();
                        matches = true;
                        for (int i = 0; i < size; i++) {
                            if (!matchers.get(i).reset(path).find()) {
                                matches = false;
                                break;
                            }
                        }

                        if (matches)
                            break;
                    }
                }

                return matches;
            }
        }

        return true;
    }

    /**
     * Clears the output lists first, so empty or null text leaves no patterns and the caller sees
     * no filter. Non-empty terms are normalized and compiled as literal, case-insensitive
     * patterns. With checkNumeric, numericSearch is rebuilt as a side effect.
     */
    public final void buildPatterns(String searchText, ArrayList<Pattern> outPats, ArrayList<Matcher> outMatch, boolean checkNumeric) {
        outPats.clear();
        outMatch.clear();

        if (searchText == null || searchText.length() == 0)
            return;

        final BeatCounter numSearch = numericSearch;

        // Splitting on single spaces leaves empty strings for repeated spaces; those are skipped
        // below, and trailing empty strings are dropped by String.split.
        String[] tempSearch = searchText.split(" ");
        final int lastIdx = tempSearch.length - 1;

        if (checkNumeric) {
            numericSearchActive = true;
            numSearch.size = 0;
        }

        for (int i = 0; i < tempSearch.length; i++) {
            String searchStr = null;
            String itemToAdd;

            if (tempSearch[i].length() > 0) {
                itemToAdd = AppUtils.normalizeSearchText(normalizeMatcher, tempSearch[i], AppFlags.normalizeCharacters);
            } else {
                itemToAdd = null;
            }

            if (itemToAdd != null && itemToAdd.length() > 0) {
                // numeric search stays active only while every term starts with a digit
                if (checkNumeric && numericSearchActive) {
                    // A term such as "12b" starts with a digit but fails parseInt, which also ends
                    // numeric search and empties the list.
                    try {
                        if (Character.isDigit(itemToAdd.charAt(0))) {
                            numSearch.add(Integer.parseInt(itemToAdd));
                        } else {
                            numericSearchActive = false;
                            numSearch.size = 0;
                        }
                    } catch (Exception e) {
                        numericSearchActive = false;
                        numSearch.size = 0;
                    }
                }

                // Every term but the last carries a trailing space, so it must end a word in the
                // target. For example, "amaz grace" makes the patterns "amaz " and "grace", which
                // do not match "amazing grace".
                if (i < lastIdx) {
                    itemToAdd += " ";
                }

                searchStr = itemToAdd;
            }

            if (searchStr != null) {
                // LITERAL keeps characters such as "." or "(" from acting as regex operators.
                int flags = Pattern.CASE_INSENSITIVE | Pattern.LITERAL;
                outPats.add(Pattern.compile(searchStr, flags));
            }
        }

        for (int i = 0; i < outPats.size(); i++) {
            Pattern p = outPats.get(i);
            outMatch.add(p.matcher(""));
        }
    }

    // true only if every matcher finds the normalized input
    public final boolean matchesAllPatterns(String input, ArrayList<Matcher> pats, boolean normalizedMode) {
        // The input is normalized the same way as the terms. A term that matches anywhere in it
        // counts, so term order in the text does not matter.
        String normVal = AppUtils.normalizeSearchText(normalizeMatcher, input, normalizedMode);

        for (Matcher m: pats) {
            if (!m.reset(normVal).find()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Drops selected groups whose id no longer exists in the given map. Walking backwards keeps
     * removals from shifting entries not yet visited.
     */
    public static void pruneMissing(List<SortableSongList> items, SparseArray copy) {
        for (int i = (items.size() - 1); i >= 0; i--) {
            SortableSongList item = items.get(i);
            if (copy.get(item.id) == null) {
                items.remove(i);
            }
        }
    }

    /**
     * Brings the filter lists back in line with the database after it changes. It removes deleted
     * selections and rebuilds the four spinners while keeping selections by id; the listener stays
     * muted until the end.
     */
    public final void refreshAllLists() {

        SheetsApplication app = host;

        if (!initialized)
            return;

        // Nulled so the spinner rebuilds below do not each trigger a refresh; the saved value is
        // put back at the end.
        final ListAdapterHost tempListen = listener;

        // don't notify the listener while updating
        listener = null;
        try {
            pruneMissing(composers, app.database.composersById);
            pruneMissing(albums, app.database.booksById);
            pruneMissing(artists, app.database.artistsById);
            pruneMissing(years, app.database.diagramTextsById);
            pruneMissing(signatures, app.database.audioFilesById);
            pruneMissing(customGroups, app.database.customGroupsById);

            // The green button state is cleared only when metronome, audio and all three text
            // filters are unset.
            if (filtersActive && metronomeFilter == 0 && audioFilter == 0
                    && keywordFilterText.length() == 0 && customFilterText.length() == 0
                    && custom2FilterText.length() == 0) {
                filtersActive = false;
                moreFiltersButton.setColorFilterById(R.color.button_color);
            }
        } catch (Exception e) {}

        listener = null;

        // Each rebuilt spinner returns its new selected objects, which replace the stored lists so
        // they point at the current database instances.
        sourceTypes = refreshFilterList(sourceTypeFilter, app.database.sourceTypes, anyLabel, 20, this);
        keys = refreshFilterList(keyFilter, app.database.keys, anyLabel, 14, this);
        collections = refreshFilterList(collectionFilter, app.database.collections, anyLabel, 20, this);
        genres = refreshFilterList(genreFilter, app.database.genres, anyLabel, 20, this);

        // restore the listener
        listener = tempListen;
    }

    /**
     * Rebuilds only the collection spinner and notifies when asked, so callers that refresh more
     * afterwards can skip the extra notify.
     */
    public final void refreshCollectionFilter(boolean notify) {
        SpinnerFilter filter = collectionFilter;
        if (filter != null) {
            collections = refreshFilterList(filter, host.database.collections, anyLabel, 20, this);
            ListAdapterHost l = listener;
            if (l != null && notify) {
                l.notifyChanged();
            }
        }
    }

    /**
     * Refreshes the search of the current song list fragment when the host activity is a
     * HostActivity2. With syncOther, it also rebuilds the lists of the panel held as app.loader,
     * unless that panel is this one.
     */
    public final void notifyFiltersChanged(boolean syncOther) {
        SheetsApplication app = host;
        if (app != null) {
            HostActivity act = app.activity;
            if (act instanceof HostActivity2) {
                BaseSongListFragment songList = ((HostActivity2) act).songController.currentFragment;
                if (songList != null) {
                    songList.refreshSearch();
                }
            }
        }
        if (syncOther && app != null) {
            FilterPanel other = app.loader;
            if (other != this) {
                other.refreshAllLists();
            }
        }
    }

    /**
     * Keeps the previous selection by group id across a rebuild. New database objects with the
     * same id stay selected, and vanished ones drop out.
     */
    public static ArrayList<SortableSongList> refreshFilterList(MultiSpinner f, ArrayList items, String baseLabel, int maxItems, FilterPanel panel) {
        // For example, if genre id 7 was checked before a reload, the newly loaded genre with id 7
        // is checked after it, and a vanished id 9 simply has no entry to check.
        SparseBooleanArray selectedIds = new SparseBooleanArray();

        ArrayList oldItems = f.getSelectedItems();
        for (Object l : oldItems) {
            selectedIds.put(((SortableSongList) l).id, true);
        }

        SelectionModel baseItems = new SelectionModel();
        for (int i = 0; i < items.size(); i++) {
            SortableSongList l = (SortableSongList) items.get(i);
            baseItems.add(new SelectableItem((Comparable) l, selectedIds.get(l.id)));
        }

        f.initialize(baseItems, panel, baseLabel, maxItems);
        selectedIds.clear();

        return f.getSelectedItems();
    }

    /**
     * Does nothing when no filter is set. Otherwise the listener is muted while every filter is
     * reset, then notified once; a failure part way is swallowed, and the listener is still
     * restored.
     */
    public final void clearFilters() {
        if (!hasNoFilters()) {
            final ListAdapterHost tempListen = listener;
            listener = null;
            Arrays.fill(filterModes, 0);

            if (searchEditText != null && searchEditText.length() > 0) {
                searchEditText.setText("");
            }

            try {
                searchSpinner.setSelection(0, true);
                sourceTypeFilter.clearSelection();
                keyFilter.clearSelection();
                collectionFilter.clearSelection();
                difficultyFilter.clearSelection();
                genreFilter.clearSelection();
                ratingFilter.clearSelection();

                numericSearch.size = 0;

                composers.clear();
                albums.clear();
                artists.clear();
                years.clear();
                signatures.clear();
                customGroups.clear();

                metronomeFilter = 0;
                audioFilter = 0;

                keywordFilterText = "";
                customFilterText = "";
                custom2FilterText = "";

                keywordPatterns.clear();
                customPatterns.clear();
                custom2Patterns.clear();
                keywordMatchers.clear();
                customMatchers.clear();
                custom2Matchers.clear();

                if (filtersActive) {
                    filtersActive = false;
                    moreFiltersButton.setColorFilterById(R.color.button_color);
                }
            } catch (Exception e) {
            }
            listener = tempListen;

            if (listener != null) {
                listener.notifyChanged();
            }
        }
    }

    /**
     * Must follow every buildIdSets call; stale sets would otherwise keep filtering after
     * selections change.
     */
    public final void clearTempSets() {
        sourceTypeIds = null;
        keyIds = null;
        collectionIds = null;
        genreIds = null;
        difficultyIds = null;
        ratingIds = null;
        composerIds = null;
        albumIds = null;
        artistIds = null;
        yearIds = null;
        signatureIds = null;
        customGroupIds = null;
    }

    /**
     * Builds a group row and attaches matchCount from the preceding matchesGroup call when song
     * counts are shown.
     */
    public final void addCountedItem(String artistName, SortableSongList artistListing, TypedHolder holder) {
        LibraryListItem item = new LibraryListItem(artistName, "", artistListing, false, false);
        if (AppFlags.showSongCount) {
            if (AppFlags.showCountsInline) {
                // Inline style shows no number for 0 or 1 match and a number from 2 up; showCount
                // is true only for 0 matches.
                if (matchCount <= 1) {
                    item.count = "";
                    item.showCount = matchCount == 0;
                } else {
                    item.count = String.valueOf(matchCount);
                }
            } else {
                item.count = String.valueOf(matchCount);
            }
        }
        holder.addItem(item);
    }

    /**
     * Searches with the shared search matchers and the current normalization setting.
     */
    public final boolean matchesSearch(String searchText) {
        return matchesAllPatterns(searchText, searchMatchers, AppFlags.normalizeCharacters);
    }

    /**
     * Modes 2 and 3 look only at the song's own entries. Modes 0 and 1 look up the song id in the
     * union set. For example, with selected artists covering songs {1,2,5}, mode 1 rejects song 2
     * and keeps song 3.
     */
    public static boolean matchesMode(Song slib, int mode, SortableSongList[] items,
                                       List<SortableSongList> baseItems, SparseBooleanArray ids) {
        if (mode == 2) {
            return items == null || items.length == 0;
        } else if (mode == 3) {
            return items != null && items.length > 0;
        } else if (baseItems.isEmpty() || ids == null) {
            return true;
        } else {
            if (ids.get(slib.id)) {
                return mode == 0;
            } else {
                return mode == 1;
            }
        }
    }

    /**
     * For example, artists A with songs 1 and 2 and B with songs 2 and 5 give {1,2,5}. An empty
     * list gives null, which matchesMode treats as no restriction.
     */
    public static SparseBooleanArray collectIds(List<SortableSongList> items) {

        if (items.size() == 0) {
            return null;
        }

        final SparseBooleanArray ids = new SparseBooleanArray();
        for (SortableSongList item : items) {
            for (Object ss : item.songs) {
                ids.put(((Song) ss).id, true);
            }
        }

        return ids;
    }

    /**
     * Only the search spinner changes searchMode. Choosing the current position again does
     * nothing, while a new one re-parses the current text under the new mode.
     */
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        final Spinner sp = searchSpinner;

        if (adapterView == sp) {
            if (searchMode != position) {
                searchMode = position;
                Editable searchText = searchEditText.getText();
                String text = searchText != null ? searchText.toString() : "";
                updateSearch(text);

                final ListAdapterHost l = listener;
                if (l != null) {
                    l.notifyChanged();
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The available-filters button opens a menu of saved names only when at least one exists. The
     * save button offers save, save as and manage, in that order, handled by
     * FilterSaveMenuListener.
     */
    @Override
    public final void onClick(View view) {
        if (view == clearButton) {
            clearFilters();
        } else if (view == voiceButton) {
            if (listener != null) {
                listener.startVoiceInput();
            }
        } else if (view == moreFiltersButton) {
            new MoreFiltersDialog(getActivity(), this).show();
        } else if (view == availableFiltersButton) {
            ArrayList<String> filterNames = savedFilterNames;
            if (filterNames.size() == 0) {
                return;
            }

            PopupListMenu menu = new PopupListMenu(getActivity(), false);
            for (String name : filterNames) {
                ListItem item = new ListItem();
                item.title = name;
                menu.addItem(item);
            }
            menu.listener = new ItemClickListener(this, 0);
            menu.show(availableFiltersButton, availableFiltersButton);
        } else if (view == saveFilterButton) {
            Context c = getActivity();
            PopupListMenu menu2 = new PopupListMenu(c, false);
            ListItem item1 = new ListItem();
            item1.title = c.getString(R.string.saveText);
            item1.icon = c.getDrawable(R.drawable.save_button);
            ListItem item2 = new ListItem();
            item2.title = c.getString(R.string.afc_title_save_as);
            item2.icon = c.getDrawable(R.drawable.save_button);
            ListItem item3 = new ListItem();
            item3.title = c.getString(R.string.manage_filters);
            item3.icon = c.getDrawable(R.drawable.edit_button);

            menu2.addItem(item1);
            menu2.addItem(item2);
            menu2.addItem(item3);
            menu2.listener = new FilterSaveMenuListener(this, c);
            menu2.show(saveFilterButton, saveFilterButton);
        }
    }

    /**
     * May return null when the weak reference is cleared and there is no host application.
     */
    public final Activity getActivity() {
        Activity act = activityRef.get();
        if (act != null) {
            return act;
        } else {
            SheetsApplication app = host;
            if (app != null) {
                return app.activity;
            } else {
                return null;
            }
        }
    }

    /**
     * Replaces all current filters with the named saved filter from user_filters.xml. It clears
     * first, then restores the search text and spinners, the category selections, modes, toggles
     * and text filters. The finally block restores the listener and notifies it once, including on
     * an early return.
     */
    public final void applySavedFilter(String filterName, XPath xPath) {
        final int[] fm = filterModes;
        final SheetsApplication app = host;
        final ListAdapterHost tempListen = listener;

        // don't notify the listener while updating
        listener = null;
        clearFilters();
        try {
            final Document doc = loadFilterDocument(new File(StoragePaths.storageDir, "user_filters.xml"));
            if (doc == null)
                return;

            try {
                Node vers = (Node) xPath.compile(".//Version").evaluate(doc, XPathConstants.NODE);
                // A Version above 0 marks files whose selections were written by name, so items
                // are looked up by name first; otherwise the stored text is treated as an id.
                boolean versionUpdate = vers != null && AppUtils.parseIntOr(0, vers.getTextContent()) > 0;

                // The resolver answers any variable with filterName, so a name containing quotes
                // cannot break the XPath expression.
                xPath.setXPathVariableResolver(variableName -> filterName);
                Node filterNode = (Node) xPath.compile(".//Filters/Filter[Name = $filterName]").evaluate(doc, XPathConstants.NODE);
                if (filterNode == null) {
                    return;
                }

                Node spinData = (Node) xPath.evaluate("SearchSpinner", filterNode, XPathConstants.NODE);
                if (spinData != null) {
                    int pos = Integer.parseInt(spinData.getChildNodes().item(0).getTextContent());
                    searchSpinner.setSelection(pos, true);
                }

                Node searchData = (Node) xPath.evaluate("SearchText", filterNode, XPathConstants.NODE);
                if (searchData != null) {
                    String searchText = searchData.getChildNodes().item(0).getTextContent();
                    searchEditText.setText(searchText);
                }

                Node dData = (Node) xPath.evaluate("SelectedDifficulties", filterNode, XPathConstants.NODE);
                if (dData != null) {
                    NodeList items = dData.getChildNodes();
                    for (int i = 0; i < items.getLength(); i++) {
                        int val = Integer.parseInt(items.item(i).getTextContent());
                        ArrayList allItems = difficultyFilter.selectionModel.items;
                        // A stored difficulty d is at list position d - 1, because the spinner
                        // holds 1 to 15 at positions 0 to 14.
                        int itemPos = val - 1;
                        if (allItems.size() >= itemPos)
                            ((SelectableItem) allItems.get(itemPos)).selected = true;
                    }

                    difficultyFilter.updateSpinnerText();
                }

                ArrayList selected = difficultyFilter.selectionModel.getSelected();
                final BeatCounter diffs = difficulties;
                for (Object c : selected) {
                    diffs.add((Integer) c);
                }

                Node rData = (Node) xPath.evaluate("SelectedRatings", filterNode, XPathConstants.NODE);
                if (rData != null) {
                    NodeList items = rData.getChildNodes();
                    for (int i = 0; i < items.getLength(); i++) {
                        // Rating values are their own list positions, because the spinner holds 0
                        // to 5 at positions 0 to 5.
                        int val = Integer.parseInt(items.item(i).getTextContent());
                        ArrayList allItems = ratingFilter.selectionModel.items;
                        if (allItems.size() >= val)
                            ((SelectableItem) allItems.get(val)).selected = true;
                    }

                    ratingFilter.updateSpinnerText();
                }

                selected = ratingFilter.selectionModel.getSelected();
                final BeatCounter rates = ratings;
                for (Object c : selected) {
                    rates.add((Integer) c);
                }

                restoreSelectedItems(xPath, "SelectedSourceTypes", filterNode,
                        sourceTypeFilter.selectionModel, app.database.sourceTypesById, app.database, SourceType.COLUMNS, versionUpdate);
                sourceTypeFilter.updateSpinnerText();
                sourceTypes = sourceTypeFilter.selectionModel.getSelected();

                restoreSelectedItems(xPath, "SelectedKeys", filterNode,
                        keyFilter.selectionModel, app.database.keysById, app.database, Key.COLUMNS, versionUpdate);
                keyFilter.updateSpinnerText();
                keys = keyFilter.selectionModel.getSelected();

                // Slot 0 is neither saved nor restored, matching writeFilterXml.
                for (int i = 1; i < fm.length; i++) {
                    Node tempNode = (Node) xPath.evaluate("Mode" + i, filterNode, XPathConstants.NODE);
                    if (tempNode != null) {
                        fm[i] = Integer.parseInt(tempNode.getChildNodes().item(0).getTextContent());
                    }
                }

                restoreSelectedItems(xPath, "SelectedCollections", filterNode,
                        collectionFilter.selectionModel, app.database.collectionsById, app.database, CollectionItem.COLUMNS, versionUpdate);
                collectionFilter.updateSpinnerText();
                collections = collectionFilter.selectionModel.getSelected();

                restoreSelectedItems(xPath, "SelectedGenres", filterNode,
                        genreFilter.selectionModel, app.database.audioFileCache, app.database, GenreItem.COLUMNS, versionUpdate);
                genreFilter.updateSpinnerText();
                genres = genreFilter.selectionModel.getSelected();

                // The remaining categories have no spinner, so they are rebuilt as plain lists;
                // each found item also sets filtersActive.
                composers = restoreItems(xPath, "SelectedComposers", filterNode,
                        app.database.composersById, app.database, ComposerItem.COLUMNS, versionUpdate);
                albums = restoreItems(xPath, "SelectedAlbums", filterNode,
                        app.database.booksById, app.database, AlbumListItem.COLUMNS, versionUpdate);
                artists = restoreItems(xPath, "SelectedArtists", filterNode,
                        app.database.artistsById, app.database, Artist.COLUMNS, versionUpdate);
                years = restoreItems(xPath, "SelectedYears", filterNode,
                        app.database.diagramTextsById, app.database, Year.COLUMNS, versionUpdate);
                signatures = restoreItems(xPath, "SelectedSignatures", filterNode,
                        app.database.audioFilesById, app.database, SignatureItem.COLUMNS, versionUpdate);
                customGroups = restoreItems(xPath, "SelectedCustomGroups", filterNode,
                        app.database.customGroupsById, app.database, CustomGroupItem.COLUMNS, versionUpdate);

                // Only a non-zero toggle is applied and lights the more-filters button; zero keeps
                // the cleared value.
                Node mData = (Node) xPath.evaluate("MetronomeFilter", filterNode, XPathConstants.NODE);
                if (mData != null) {
                    int val = Integer.parseInt(mData.getChildNodes().item(0).getTextContent());
                    if (val != 0) {
                        metronomeFilter = val;
                        filtersActive = true;
                    }
                }

                mData = (Node) xPath.evaluate("AudioFilter", filterNode, XPathConstants.NODE);
                if (mData != null) {
                    int val = Integer.parseInt(mData.getChildNodes().item(0).getTextContent());
                    if (val != 0) {
                        audioFilter = val;
                        filtersActive = true;
                    }
                }

                keywordFilterText = readText(xPath, "KeyWordFilter", filterNode);
                customFilterText = readText(xPath, "CustomFilter", filterNode);
                custom2FilterText = readText(xPath, "Custom2Filter", filterNode);

                buildPatterns(keywordFilterText, keywordPatterns, keywordMatchers, false);
                buildPatterns(customFilterText, customPatterns, customMatchers, false);
                buildPatterns(custom2FilterText, custom2Patterns, custom2Matchers, false);

                if (filtersActive) {
                    moreFiltersButton.setColorFilterById(R.color.button_color_green);
                }

                // The temporary filter leaves no current name, so a later plain save does not
                // target it.
                if (!filterName.equals("tempUserFilter")) {
                    currentFilterName = filterName;
                } else {
                    currentFilterName = "";
                }
            } catch (XPathExpressionException e) {
            }
        } finally {
            // Runs on every exit path, including the early returns when the file or filter is
            // missing.
            listener = tempListen;
            if (tempListen != null) {
                tempListen.notifyChanged();
            }
        }
    }

    /**
     * Copies all filter state from another panel, including modes, search text, spinner
     * selections, lists, toggles and text filters. The listener stays null when this method
     * returns; the saved listener is handed to the task posted 500 ms later.
     */
    public final void copyStateFrom(FilterPanel other, boolean refreshOnly) {
        if (!initialized)
            return;

        final ListAdapterHost tempListen = listener;

        // don't notify the listener while updating
        listener = null;

        System.arraycopy(other.filterModes, 0, filterModes, 0, other.filterModes.length);

        Editable data = other.searchEditText.getText();
        String searchText = data != null ? data.toString() : "";

        searchEditText.setText(searchText);
        updateSearch(searchText);

        searchSpinner.setSelection(other.searchSpinner.getSelectedItemPosition(), true);

        sourceTypeFilter.selectionModel.copyFrom(other.sourceTypeFilter.selectionModel);
        sourceTypeFilter.updateSpinnerText();
        sourceTypes = sourceTypeFilter.getSelectedItems();

        keyFilter.selectionModel.copyFrom(other.keyFilter.selectionModel);
        keyFilter.updateSpinnerText();
        keys = keyFilter.getSelectedItems();

        collectionFilter.selectionModel.copyFrom(other.collectionFilter.selectionModel);
        collectionFilter.updateSpinnerText();
        collections = collectionFilter.getSelectedItems();

        difficultyFilter.selectionModel.copyFrom(other.difficultyFilter.selectionModel);
        difficultyFilter.updateSpinnerText();

        ArrayList copy = difficultyFilter.getSelectedItems();
        final BeatCounter diffs = difficulties;
        diffs.size = 0;
        for (Object c : copy) {
            diffs.add((Integer) c);
        }

        genreFilter.selectionModel.copyFrom(other.genreFilter.selectionModel);
        genreFilter.updateSpinnerText();
        genres = genreFilter.getSelectedItems();

        ratingFilter.selectionModel.copyFrom(other.ratingFilter.selectionModel);
        ratingFilter.updateSpinnerText();

        copy = ratingFilter.getSelectedItems();
        final BeatCounter rates = ratings;
        rates.size = 0;
        for (Object c : copy) {
            rates.add((Integer) c);
        }

        // New list objects are made, so later selection changes in one panel do not alter the
        // other's list; the group objects themselves are shared.
        composers = new ArrayList<SortableSongList>(other.composers);
        albums = new ArrayList<SortableSongList>(other.albums);
        artists = new ArrayList<SortableSongList>(other.artists);
        years = new ArrayList<SortableSongList>(other.years);
        signatures = new ArrayList<SortableSongList>(other.signatures);
        customGroups = new ArrayList<SortableSongList>(other.customGroups);

        metronomeFilter = other.metronomeFilter;
        audioFilter = other.audioFilter;

        keywordFilterText = other.keywordFilterText;
        customFilterText = other.customFilterText;
        custom2FilterText = other.custom2FilterText;

        buildPatterns(keywordFilterText, keywordPatterns, keywordMatchers, false);
        buildPatterns(customFilterText, customPatterns, customMatchers, false);
        buildPatterns(custom2FilterText, custom2Patterns, custom2Matchers, false);

        filtersActive = other.filtersActive;
        if (filtersActive) {
        	moreFiltersButton.setColorFilterById(R.color.button_color_green);
        }

        // The refresh is delayed on the search field's handler rather than run inline.
        long delay = 500;
        searchEditText.postDelayed(new PlaybackStartTask(this, tempListen, refreshOnly, 5), delay);
    }

    /**
     * Saves the current filters under filterName into user_filters.xml. An existing file gets
     * Version 1 and the filter replaced or, after a confirmation prompt, overwritten. A missing or
     * unreadable file, or one with no Filters element, is rebuilt from scratch with just this
     * filter.
     */
    public final void saveFilter(String filterName, boolean forceNew) {
        try {
            Document doc = loadFilterDocument(new File(StoragePaths.storageDir, "user_filters.xml"));

            XPath xPath =  XPathFactory.newInstance().newXPath();
            Node root = doc != null ? selectNode(".//Filters", doc, xPath) : null;

            if (doc != null && root != null) {
                Node vers = selectNode(".//Version", doc, xPath);

                // Writing Version 1 tells applySavedFilter that selections are stored by name.
                if (vers == null) {
                    Node rootElement = selectNode("UserFilters", doc, xPath);
                    Node newVers = doc.createElement("Version");
                    newVers.setTextContent("1");
                    rootElement.appendChild(newVers);
                } else {
                    vers.setTextContent("1");
                }

                xPath.setXPathVariableResolver(variableName -> filterName);
                Node filterNode = selectNode(".//Filters/Filter[Name = $filterName]", doc, xPath);
                boolean isTempFilter = filterName.equals("tempUserFilter");

                // The temporary filter is always replaced outright, without asking.
                if (isTempFilter && filterNode != null) {
                    root.removeChild(filterNode);
                }

                if (filterNode != null) {
                    final boolean nameEmpty = currentFilterName.isEmpty();

                    // A temporary save with no current named filter writes and returns directly;
                    // its old node was removed above.
                    if (!forceNew && nameEmpty && isTempFilter) {
                        writeFilterXml(root, doc, filterName);
                        saveFilterDocument(filterName, doc);
                        return;
                    }

                    // Save-as, or a save while no named filter is loaded, hits an existing name;
                    // the user is asked before OverwritePrompt replaces it.
                    if (forceNew || nameEmpty) {
                        final Context c = getActivity();
                        AppUtils.showConfirmDialog(c, c.getString(R.string.overwrite_filter_prompt, filterName),
                                new OverwritePrompt(0, this, root, filterNode, filterName, doc), null);
                        return;
                    }

                    // Saving over the loaded named filter drops its old node and its entry in
                    // savedFilterNames, which saveFilterDocument adds back.
                    if (!isTempFilter) {
                        root.removeChild(filterNode);
                        savedFilterNames.remove(currentFilterName);
                    }
                }

                writeFilterXml(root, doc, filterName);
                saveFilterDocument(filterName, doc);
                return;
            }
        } catch (OutOfMemoryError e) {
            // Out of memory while editing the document asks for a garbage collection and tells the
            // user, without rewriting the file.
            Runtime.getRuntime().gc();
            Activity act = activityRef.get();
            if (act != null) {
                String msg = act.getString(R.string.error_db_restart);
                AppUtils.showMessageDialog(act, msg, null);
            }
            return;
        }

        // Reached when no usable document exists; any failure here is ignored and nothing is
        // written.
        try {
            Document doc = XmlPrefsReader.documentBuilderFactory().newDocumentBuilder().newDocument();

            Element rootElem = doc.createElement("UserFilters");
            Node vers = doc.createElement("Version");
            vers.setTextContent("1");
            rootElem.appendChild(vers);

            Element root = doc.createElement("Filters");
            writeFilterXml(root, doc, filterName);
            rootElem.appendChild(root);
            doc.appendChild(rootElem);

            saveFilterDocument(filterName, doc);
        } catch (Exception | Error e) {
        }
    }

    /**
     * Rebuilds savedFilterNames from the document and sorts it; the temporary filter is left out.
     */
    public final void loadSavedNames(Document doc, XPath xPath) {
        final ArrayList<String> names = savedFilterNames;
        names.clear();

        Node filters = selectNode(".//Filters", doc, xPath);
        NodeList nl = filters.getChildNodes();

        if (nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                // Reads the text of each Filter's first child, which is its Name element as
                // writeFilterXml writes it first.
                String name = node.getChildNodes().item(0).getFirstChild().getTextContent();
                if (!name.equals("tempUserFilter")) {
                    names.add(name);
                }
            }
        }
        Collections.sort(names);
    }

    /**
     * Adds a child element holding plain text; the DOM escapes the value on output.
     */
    public static void appendTextElement(String name, String value, Element parent, Document doc) {
        Node elem = doc.createElement(name);
        elem.setTextContent(value);
        parent.appendChild(elem);
    }

    /**
     * Appends one Filter element under root holding this panel's state. Groups are stored by name
     * or title, and difficulty, rating, mode and toggle values as numbers; the search text and
     * text filters are stored only when non-empty.
     */
    public final void writeFilterXml(Node root, Document doc, String filterName) {

        if (root == null)
            return;

        Node filter = doc.createElement("Filter");
        Node filterData = doc.createElement("Name");
        filterData.setTextContent(filterName);
        filter.appendChild(filterData);

        Element selected;
        int i;
        int size;

        // Each group section is written only when something is selected, and applySavedFilter
        // treats a missing section as no selection.
        if (keys.size() > 0) {
            selected = doc.createElement("SelectedKeys");
            for (SortableSongList c : keys) {
                appendTextElement("Key", ((Key) c).name, selected, doc);
            }
            filter.appendChild(selected);
        }

        if (sourceTypes.size() > 0) {
            selected = doc.createElement("SelectedSourceTypes");
            for (SortableSongList c : sourceTypes) {
                appendTextElement("SourceType", ((SourceType) c).name, selected, doc);
            }
            filter.appendChild(selected);
        }

        if (collections.size() > 0) {
            selected = doc.createElement("SelectedCollections");
            for (SortableSongList c : collections) {
                appendTextElement("Collection", ((CollectionItem) c).title, selected, doc);
            }
            filter.appendChild(selected);
        }

        final BeatCounter diffs = difficulties;
        if (diffs.size > 0) {
            selected = doc.createElement("SelectedDifficulties");
            size = diffs.size;

            // This walks only the counted entries, skipping zeros. Difficulty
            // values start at 1, so a zero never stands for a selection.
            for (i = 0; i < size; i++) {
                int d = diffs.values[i];
                if (d != 0) {
                    appendTextElement("Difficulty", String.valueOf(d), selected, doc);
                }
            }
            filter.appendChild(selected);
        }

        if (genres.size() > 0) {
            selected = doc.createElement("SelectedGenres");
            for (SortableSongList c : genres) {
                appendTextElement("Genre", ((GenreItem) c).name, selected, doc);
            }
            filter.appendChild(selected);
        }

        final BeatCounter rates = ratings;
        if (rates.size > 0) {
            selected = doc.createElement("SelectedRatings");
            size = rates.size;
            for (i = 0; i < size; i++) {
                appendTextElement("Rating", String.valueOf(rates.get(i)), selected, doc);
            }

            filter.appendChild(selected);
        }

        if (composers.size() > 0) {
            selected = doc.createElement("SelectedComposers");
            for (SortableSongList c : composers) {
                appendTextElement("Composer", ((ComposerItem) c).name, selected, doc);
            }
            filter.appendChild(selected);
        }

        if (albums.size() > 0) {
            selected = doc.createElement("SelectedAlbums");
            for (SortableSongList c : albums) {
                appendTextElement("Album", ((AlbumListItem) c).title, selected, doc);
            }
            filter.appendChild(selected);
        }

        if (artists.size() > 0) {
            selected = doc.createElement("SelectedArtists");
            for (SortableSongList c : artists) {
                appendTextElement("Artist", ((Artist) c).name, selected, doc);
            }
            filter.appendChild(selected);
        }

        if (years.size() > 0) {
            selected = doc.createElement("SelectedYears");
            for (SortableSongList c : years) {
                appendTextElement("Year", ((Year) c).name, selected, doc);
            }
            filter.appendChild(selected);
        }

        if (signatures.size() > 0) {
            selected = doc.createElement("SelectedSignatures");
            for (SortableSongList c : signatures) {
                appendTextElement("Signature", ((SignatureItem) c).name, selected, doc);
            }
            filter.appendChild(selected);
        }

        if (customGroups.size() > 0) {
            selected = doc.createElement("SelectedCustomGroups");
            for (SortableSongList c : customGroups) {
                appendTextElement("CustomGroup", ((CustomGroupItem) c).name, selected, doc);
            }

            filter.appendChild(selected);
        }

        // Both toggles and the spinner position are always written, even when zero.
        Node mFilter = doc.createElement("MetronomeFilter");
        mFilter.setTextContent(String.valueOf(metronomeFilter));
        filter.appendChild(mFilter);

        mFilter = doc.createElement("AudioFilter");
        mFilter.setTextContent(String.valueOf(audioFilter));
        filter.appendChild(mFilter);

        mFilter = doc.createElement("SearchSpinner");
        mFilter.setTextContent(String.valueOf(searchSpinner.getSelectedItemPosition()));
        filter.appendChild(mFilter);

        // Writes Mode1 to Mode10, matching the loop in applySavedFilter.
        final int[] fm = filterModes;
        for (i = 1; i < fm.length; i++) {
            mFilter = doc.createElement("Mode" + i);
            mFilter.setTextContent(String.valueOf(fm[i]));
            filter.appendChild(mFilter);
        }

        // store searchText
        Editable data = searchEditText.getText();
        String query = data != null ? data.toString() : "";
        if (query.length() > 0) {
            mFilter = doc.createElement("SearchText");
            mFilter.setTextContent(query);
            filter.appendChild(mFilter);
        }

        if (!keywordFilterText.isEmpty()) {
            mFilter = doc.createElement("KeyWordFilter");
            mFilter.setTextContent(String.valueOf(keywordFilterText));
            filter.appendChild(mFilter);
        }

        // custom filter
        if (!customFilterText.isEmpty()) {
            mFilter = doc.createElement("CustomFilter");
            mFilter.setTextContent(String.valueOf(customFilterText));
            filter.appendChild(mFilter);
            // Saving a custom text filter also marks filters active for this panel.
            filtersActive = true;
        }

        // second custom filter
        if (!custom2FilterText.isEmpty()) {
            mFilter = doc.createElement("Custom2Filter");
            mFilter.setTextContent(String.valueOf(custom2FilterText));
            filter.appendChild(mFilter);
            filtersActive = true;
        }

        root.appendChild(filter);
    }

    /**
     * Builds the display rows for the given songs. Songs are skipped unless noCheck is set or they
     * pass matchesSong, titles and subtitles come from the two formatters, and the rows can be
     * sorted with a load-all row added first. The id sets are built once for the whole list and
     * cleared in the finally block.
     */
    public final TypedHolder buildItems(final List<Song> items, boolean addAllOption, boolean asRef, boolean asPush, boolean noCheck) {
        TypedHolder itemHolder = new TypedHolder(4);
        int size = items.size();
        updateWatcherDelay(size);
        TemplateFormatter tp = titleProvider;
        boolean plainText = tp.isTitleOnly();

        try {
            // One build for the whole list saves rebuilding the sets per song.
            buildIdSets();

            for (int i = 0; i < size; i++) {
                Song s = items.get(i);

                if (!noCheck && !matchesSong(s, true)) {
                    continue;
                }

                boolean audio = s.audioFiles.size() > 0;
                boolean multiAudio = s.audioFiles.size() > 1;

                LibraryListItem item = new LibraryListItem(tp.render(s), subtitleProvider.render(s), s, audio, multiAudio);
                // The index is the song's position in the input list, not in the filtered output.
                item.index = i;

                boolean hasSub = s.detail.length() > 0;

                // A detail line shows when the song has detail text, or when subtitles are enabled
                // and the title formatter renders more than the title.
                if ((!plainText && AppFlags.showSubtitles) || hasSub) {
                    if (hasSub) {
                        item.detail = s.detail;
                    }

                    item.showDetail();
                }

                itemHolder.addItem(item);
            }
        } finally {
            clearTempSets();
        }

        // Sorting failures are ignored, leaving the rows in input order.
        if (asRef) {
            try {
                itemHolder.flag = asPush;
                itemHolder.sortItems();
            } catch (Exception e) {}
        }

        // Added after sorting, so the load-all row stays first.
        if (addAllOption) {
            String lblAll = loadAllLabel;
            if (lblAll != null) {

                LibraryListItem baseItem = new LibraryListItem(" " + lblAll, "",  null, false, false);
                ((ArrayList) itemHolder.value).add(0, baseItem);

            }
        }
        return itemHolder;
    }

    /**
     * Removes in place the song rows that fail the filters; rows holding other data always stay.
     * Adds the load-all row at the top when asPush is set.
     */
    public final void filterItems(ArrayList<LibraryListItem> items, boolean asPush) {
        int size = items.size();
        updateWatcherDelay(size);

        try {
            buildIdSets();
            int k = 0;

            for (int i = 0; i < size; i++) {
                LibraryListItem item = items.get(i);
                BaseItem data = item.data;

                if (data instanceof Song) {
                    if (matchesSong((Song) data, true)) {
                        // k advances for every original row, removed ones included, so each kept
                        // row's index is its original position. For example, with rows S0 kept, S1
                        // removed and S2 kept, S2 gets index 2.
                        item.index = k;
                    } else {
                        items.remove(i);
                        i--;
                        size--;
                    }
                }
                k++;
            }
        } finally {
            clearTempSets();
        }

        // Added after filtering, so the load-all row is first and is never tested.
        if (asPush) {
            String lblAll = loadAllLabel;

            if (lblAll != null) {
                LibraryListItem baseItem = new LibraryListItem(" " + lblAll, "", null, false, false);
                items.add(0, baseItem);
            }
        }
    }

    /**
     * Returns the trimmed text of the named child, or "" when it is absent. When the element
     * exists, filtersActive is set to whether that text is non-empty.
     */
    public final String readText(XPath xPath, String tagName, Node filterNode) {
        String text = "";
        try {
            Node temp = (Node) xPath.evaluate(tagName, filterNode, XPathConstants.NODE);
            if (temp != null) {
                text = temp.getChildNodes().item(0).getTextContent().trim();
                filtersActive = text.length() > 0;
            }
        } catch (XPathExpressionException ignored) {
        }
        return text;
    }

    /**
     * Returns null for both an invalid expression and no match.
     */
    public static Node selectNode(String query, Document doc, XPath xPath) {
        try {
            return (Node) xPath.compile(query).evaluate(doc, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            return null;
        }
    }

    /**
     * Returns null when the file is missing or any exception or error occurs while parsing, so
     * callers treat both as no saved filters.
     */
    public final Document loadFilterDocument(File file) {
        try {
            final DocumentBuilder docBuilder = XmlPrefsReader.documentBuilderFactory().newDocumentBuilder();
            if (file.exists()) {
                try (InputStream in = FileOpener.openInputStream(getActivity(), file)) {
                    return docBuilder.parse(in);
                }
            }
        } catch (Exception | Error ignored) {
        }
        return null;
    }

    /**
     * Writes the whole document back to user_filters.xml as UTF-16. It then makes filterName
     * current and, for named filters, adds it to savedFilterNames, re-sorts and shows a success
     * toast. All failures are swallowed.
     */
    public final void saveFilterDocument(String filterName, Document doc) {
        ArrayList<String> names = savedFilterNames;
        try {
            Transformer transformer = null;
            // Asks for the Xalan transformer by class name; if no transformer can be made, the
            // file is still opened but nothing is transformed into it.
            final TransformerFactory factory = TransformerFactory.newInstance("org.apache.xalan.processor.TransformerFactoryImpl", null);

            try {
                transformer = factory.newTransformer();
            } catch (TransformerConfigurationException ignored) {}

            Context c = getActivity();
            DOMSource source = new DOMSource(doc);
            File file = new File(StoragePaths.storageDir, "user_filters.xml");
            try (OutputStream out = FileOpener.openOutputStream(c, file)) {
                StreamResult result = new StreamResult(out);
                if (transformer != null) {
                    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
                    transformer.transform(source, result);
                }
            }

            // The current name and the toast are reached only when writing did not throw.
            currentFilterName = filterName;

            if (!filterName.equals("tempUserFilter")) {
                names.add(filterName);
                Collections.sort(names);
                Toast.makeText(c, c.getString(R.string.save_successful, filterName), Toast.LENGTH_LONG).show();
            }
        } catch (Exception | Error ignored) {

        }
    }

    /**
     * Resolves each child of the query element to a database group: first by name when useName is
     * set, then by parsing the text as an id. Entries that resolve to nothing are dropped, and
     * each hit sets filtersActive.
     */
    public final ArrayList<SortableSongList> restoreItems(XPath xPath, String query, Node filterNode, SparseArray items, SongLibrary lib, ColumnSpec columns, boolean useName) {
        ArrayList<SortableSongList> list = new ArrayList<SortableSongList>();
        try {
            Node aData = (Node) xPath.evaluate(query, filterNode, XPathConstants.NODE);
            if (aData != null) {
                 NodeList aItems = aData.getChildNodes();
                 for (int i = 0; i < aItems.getLength(); i++) {
                     SortableSongList item = null;
                     if (useName) {
                         item = lib.findSortableListBy(columns, aItems.item(i).getTextContent(), items);
                     }

                     if (item == null) {
                         try {
                             int itemId = Integer.parseInt(aItems.item(i).getTextContent());
                             item = (SortableSongList) items.get(itemId);
                         } catch (Exception e) {
                         }
                     }
                     if (item != null) {
                         list.add(item);
                         filtersActive = true;
                     }
                 }
            }
        } catch (XPathExpressionException e) {
        }
        return list;
    }

    /**
     * Checks the spinner items matching the saved entries, resolving each entry by name or id like
     * restoreItems. It uses one forward cursor, so saved entries must come in spinner order.
     */
    public static void restoreSelectedItems(XPath xPath, String query, Node filterNode, SelectionModel items, SparseArray items2, SongLibrary lib, ColumnSpec columns, boolean useName) {
        try {
            Node aData = (Node) xPath.evaluate(query, filterNode, XPathConstants.NODE);
            if (aData != null) {
                NodeList aItems = aData.getChildNodes();
                int sz = aItems.getLength();
                int sector = 0;
                int commonSize = items.items.size();

                 for (int i = 0; i < sz; i++) {
                     SortableSongList item = null;
                     if (useName) {
                         item = lib.findSortableListBy(columns, aItems.item(i).getTextContent(), items2);
                     }

                     if (item == null) {
                         try {
                             int itemId = Integer.parseInt(aItems.item(i).getTextContent());
                             item = (SortableSongList) items2.get(itemId);
                         } catch (Exception e) {}
                     }

                     if (item != null) {
                         // Items passed over are unchecked, and the match is checked. The cursor
                         // moves past it, so the next search starts after it. For example, model
                         // [A,B,C,D] with saved [B,D] leaves A off, B on, C off, D on; saved [D,B]
                         // leaves only D on.
                         for (; sector < commonSize; sector++) {
                             SelectableItem refItem = items.items.get(sector);
                             if (refItem.value == item) {
                                 refItem.selected = true;
                                 sector++;
                                 break;
                             } else
                                 refItem.selected = false;
                         }
                     }
                 }
            }
        } catch (XPathExpressionException e) {
        }
    }
}
