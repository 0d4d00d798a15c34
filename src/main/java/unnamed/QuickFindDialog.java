/*
 * Quick-find dialog that filters songs, either the whole library or one setlist's songs, by free
 * search text and, outside setlist mode, by three multi-select spinners for type, key and
 * collection. bindViews wires the views and spinners, seeds each spinner's selection and calls
 * refreshResults. Spinner changes arrive in onSelectionChanged, which stores the new selection and
 * refreshes. refreshResults turns the three selections into id sets that matchesSong reads, builds
 * a list item for every song that passes, records each item's pool index in indexMap, then sorts
 * the items and installs a new adapter plus alphabet index.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QuickFindDialog extends BaseDialog implements FilterCallbacks, HostedDialog {
    public final ArrayList list = new ArrayList<>();
    public String anyLabel;
    public View layout;
    public ClearableEditText searchEdit;
    /**
     * Search terms combined with AND: a field matches only if every matcher finds its term in that
     * field's normalized text. When the list is empty, no text filtering happens.
     */
    public final ArrayList<Matcher> searchMatchers = new ArrayList<>();
    /**
     * Consulted only when useIdFilter is true and search terms exist: a song then also matches if
     * its id, or any id in its linkedIds, is in this list.
     */
    public final IntList selectedIds = new IntList();
    public boolean useIdFilter = false;
    public final ResultListener listener;
    public final SongLibrary library;
    public final SheetsApplication owner;
    public AlphabetList alphabetIndex;
    public final String title;
    public DialogHost callback;
    /**
     * Matches runs of Unicode nonspacing marks (combining accents) or single punctuation
     * characters. The one Matcher is reused for every normalization, so each matchesText call
     * depends on it.
     */
    public final Matcher normalizer = Pattern.compile("\\p{Mn}+|[(){},.:;!?<>%'\"\\[\\]]").matcher("");
    public ListView itemList;
    public SongAdapter adapter;
    public boolean setlistMode;
    public Setlist setlist = null;
    /**
     * Zero-based setlist slot for the chosen song; -1 when no setlist is given, and it defaults to
     * the end of the setlist otherwise.
     */
    public int position = -1;
    public SeekBar positionSeekBar;
    public TextView positionValue;
    /**
     * Maps each displayed item to its index in the song pool of the last refresh, so the pool
     * index survives the sort that reorders items. Cleared at the start of every refresh.
     */
    public final HashMap<LibraryListItem, Integer> indexMap = new HashMap<>();
    /**
     * Selected-id sets, non-null only while refreshResults runs; matchesSong reads them for every
     * song.
     */
    public SparseBooleanArray typeSelections, keySelections, collectionSelections;
    /**
     * Passed as the match mode to FilterPanel.matchesMode for each filter; all start at 0.
     */
    public int typeIndex = 0, keyIndex = 0, collectionIndex = 0;
    public SpinnerFilter typeFilter = null, keyFilter = null, collectionFilter = null;
    /**
     * Current selection of each spinner, replaced by onSelectionChanged and turned into the id
     * sets above on each refresh.
     */
    public ArrayList<SortableSongList> typeItems = new ArrayList<>(), keyItems = new ArrayList<>(), collectionItems = new ArrayList<>();

    /**
     * Leaves setlist null and setlistMode false, so the position row is hidden and the whole
     * library is searched.
     */
    public QuickFindDialog(Context context, SheetsApplication owner, String title, ResultListener listener) {
        super(context, R.layout.quick_find_song_dialog);
        this.owner = owner;
        this.library = owner.database;
        this.listener = listener;
        this.title = title;
    }

    public QuickFindDialog(HostActivity activity, SheetsApplication owner, Setlist setlist, String title, boolean setlistMode, ResultListener listener) {
        super(activity, R.layout.quick_find_song_dialog);
        this.owner = owner;
        this.library = owner.database;
        this.listener = listener;
        this.title = title;
        this.setlist = setlist;
        // Appends at the end by default: with 5 songs the position is 5, which the label shows as
        // 6.
        this.position = setlist != null ? setlist.songs.size() : 0;
        this.setlistMode = setlistMode;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final void applyDialogHeight(boolean fullscreen) {
        // Always 75% of the screen height, whatever fullscreen says: 1920 px gives 1440 px.
        float heightFraction = context.getResources().getDisplayMetrics().heightPixels * 0.75F;
        layout.getLayoutParams().height = (int) heightFraction;
    }

    @Override
    public final void onDialogShown() {
    }

    @Override
    public final void configureDialog(AlertDialogInstance dialog) {
        dialog.setOnDismissListener(new ActionCallback(this, 28));
    }

    @Override
    public final void bindViews(View view, DialogBuilder builder) {
        layout = view;
        // The slot picker appears only when adding to a setlist outside setlist mode. Max equals
        // the song count, so progress 0..size covers every insertion slot, and the label is shown
        // 1-based.
        if (setlist != null && !setlistMode) {
            positionSeekBar = (SeekBar) view.findViewById(R.id.seekPosSetlist);
            positionValue = (TextView) view.findViewById(R.id.positionSetlistValue);
            positionSeekBar.setMax(setlist.songs.size());
            positionSeekBar.setProgress(position);
            positionValue.setText(String.valueOf(position + 1));
            positionSeekBar.setOnSeekBarChangeListener(new SliderChangeListener(this, 6));
        } else {
            // 8 is View.GONE, so the hidden row takes no space.
            view.findViewById(R.id.positionLayout).setVisibility(8);
        }

        if (setlistMode) {
            // Setlist mode builds no spinner filters, so their row is hidden too.
            view.findViewById(R.id.topRowLayout).setVisibility(8);
        }

        anyLabel = context.getString(R.string.any);
        searchEdit = (ClearableEditText) view.findViewById(R.id.searchEdit);
        itemList = (ListView) view.findViewById(R.id.listItems);
        ListView alphabetItems = (ListView) view.findViewById(R.id.alphabetItems);
        // Alphabet taps come back to this dialog through FilterCallbacks.
        FilterCallbackAdapter indexCallback = new FilterCallbackAdapter(this, 0);
        alphabetIndex = new AlphabetList(alphabetItems, null, indexCallback, false);

        // Move the alphabet index to the left side of the song list
        if (AppSettings.alphabetOnLeft) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) alphabetItems.getLayoutParams();
            // Clears ALIGN_PARENT_RIGHT (11), since a verb with anchor 0 removes the rule, then
            // sets ALIGN_PARENT_LEFT (9).
            layoutParams.addRule(11, 0);
            layoutParams.addRule(9);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) itemList.getLayoutParams();
            // Removes LEFT_OF (0) and places the song list RIGHT_OF (1) the alphabet column so the
            // two do not overlap.
            layoutParams2.addRule(0, 0);
            layoutParams2.addRule(1, R.id.alphabetItems);
        }

        // Search text edits go through this watcher, which rebuilds the search terms.
        searchEdit.addTextChangedListener(new InputSyncWatcher(12, this, false) );
        itemList.setOnItemClickListener(new ItemClickListener(this, 15));

        // In setlist mode the three filters stay null and matchesSong skips them entirely.
        if (!setlistMode) {
            Spinner typeSpinner = (Spinner) view.findViewById(R.id.typeSpinner);
            typeFilter = new SpinnerFilter(6, typeSpinner);
            Spinner keySpinner = (Spinner) view.findViewById(R.id.keySpinner);
            keyFilter = new SpinnerFilter(5, keySpinner);
            Spinner collectionSpinner = (Spinner) view.findViewById(R.id.collectionSpinner);
            collectionFilter = new SpinnerFilter(1, collectionSpinner);
            typeFilter.multiSelect = true;
            keyFilter.multiSelect = true;
            collectionFilter.multiSelect = true;
            SheetsApplication owner = this.owner;
            typeFilter.adapter = new ItemAdapter(context, SourceType.COLUMNS, 6, owner.database, null);
            keyFilter.adapter = new ItemAdapter(context, Key.COLUMNS, 5, owner.database, null);
            collectionFilter.adapter = new ItemAdapter(context, CollectionItem.COLUMNS, 1, owner.database, new SwitchRunnable(this, 7));
            typeFilter.lookup = new FontLookup(context, 6, owner.database, new SpinnerCallback(this, 0));
            keyFilter.lookup = new FontLookup(context, 5, owner.database, new SpinnerCallback(this, 1));
            collectionFilter.lookup = new FontLookup(context, 1, owner.database, new SpinnerCallback(this, 2));
            typeFilter.listener = new QuickFindTypeListener(this);
            keyFilter.listener = new SemverCallbacks(this);
            collectionFilter.listener = new MultiTypeWrapper(this, 28);
            // One scratch array is reused by all three calls; buildFilteredList clears it before
            // returning, so marks from one filter never reach the next.
            SparseBooleanArray selections = new SparseBooleanArray();
            // The last argument is the item limit passed to the spinner: 20 for type and
            // collection, 14 for key.
            typeItems = buildFilteredList(typeFilter, library.sourceTypes, selections, anyLabel, 20);
            keyItems = buildFilteredList(keyFilter, library.keys, selections, anyLabel, 14);
            collectionItems = buildFilteredList(collectionFilter, library.collections, selections, anyLabel, 20);
        }

        // Fills the list once the views and the initial selections exist.
        refreshResults();
    }

    /**
     * Carries the filter's current selection over to a freshly built item list. It marks each
     * selected id in the caller's scratch array, wraps every item with its marked state,
     * initializes the filter, clears the scratch array and returns the selection as the filter
     * reports it after initialization. Items that share an id share one mark.
     */
    public final ArrayList<SortableSongList> buildFilteredList(MultiSpinner filter, ArrayList<? extends SortableSongList> items, SparseBooleanArray selections, String allLabel, int maxItems) {
        ArrayList<SortableSongList> selectedItems = filter.getSelectedItems();

        for (SortableSongList item : selectedItems) {
            selections.put(item.id, true);
        }

        SelectionModel itemList = new SelectionModel();
        for (SortableSongList item : items) {
            // Ids absent from the scratch array read as false, so unselected items start
            // unchecked.
            itemList.add(new SelectableItem((Comparable) item, selections.get(item.id)));
        }

        filter.initialize(itemList, this, allLabel, maxItems);
        selections.clear();
        return filter.getSelectedItems();
    }

    @Override
    public final void onSelectionChanged(MultiSpinner filter, ArrayList items) {
        // A filter that is none of the three changes no selection but still triggers a refresh.
        if (filter.equals(typeFilter)) {
            typeItems = items;
        } else if (filter.equals(keyFilter)) {
            keyItems = items;
        } else if (filter.equals(collectionFilter)) {
            collectionItems = items;
        }

        refreshResults();
    }

    public final boolean matchesSong(Song song) {
        // Outside setlist mode all three spinner filters must accept the song. The id sets are
        // filled only inside refreshResults, so this relies on being called from there.
        boolean matchesFilters = setlistMode
                || (FilterPanel.matchesMode(song, keyIndex, song.keys, keyItems, keySelections)
                && FilterPanel.matchesMode(song, typeIndex, song.sourceTypes, typeItems, typeSelections)
                && FilterPanel.matchesMode(song, collectionIndex, song.collections, collectionItems, collectionSelections));

        if (!matchesFilters) {
            return false;
        }

        // With no search terms, every song that passes the filters matches.
        if (searchMatchers.size() > 0) {
            // Fields are tried in a fixed order and the first matching field wins. All terms must
            // fit within one field: for terms "blue" and "moon", a title "Blue Moon" matches, but
            // a title "Blue" with an artist "Moon" does not.
            boolean titleMatch = matchesText(song.title);

            if (!titleMatch && song.artists != null) {
                for (Artist artist : song.artists) {
                    // Null artist entries are skipped; the other collection loops assume non-null
                    // elements.
                    if (artist != null && (titleMatch = matchesText(artist.name))) {
                        break;
                    }
                }
            }

            if (!titleMatch && song.books != null) {
                for (AlbumListItem album : song.books) {
                    if (titleMatch = matchesText(album.title)) {
                        break;
                    }
                }
            }

            if (!titleMatch && song.composers != null) {
                for (ComposerItem composer : song.composers) {
                    if (titleMatch = matchesText(composer.name)) {
                        break;
                    }
                }
            }

            // Empty strings are skipped; they cannot match once any term is present.
            if (!titleMatch && song.keywords != null && song.keywords.length() > 0) {
                titleMatch = matchesText(song.keywords);
            }

            if (!titleMatch && song.detail != null && song.detail.length() > 0) {
                titleMatch = matchesText(song.detail);
            }

            if (!titleMatch && song.comments != null && song.comments.length() > 0) {
                titleMatch = matchesText(song.comments);
            }

            if (!titleMatch && song.genres != null) {
                for (GenreItem genre : song.genres) {
                    if (titleMatch = matchesText(genre.name)) {
                        break;
                    }
                }
            }

            if (!titleMatch && song.keys != null) {
                for (Key key : song.keys) {
                    if (titleMatch = matchesText(key.name)) {
                        break;
                    }
                }
            }

            if (!titleMatch && song.signatures != null) {
                for (SignatureItem signature : song.signatures) {
                    if (titleMatch = matchesText(signature.name)) {
                        break;
                    }
                }
            }

            if (!titleMatch && song.sourceTypes != null) {
                for (SourceType sourceType : song.sourceTypes) {
                    if (titleMatch = matchesText(sourceType.name)) {
                        break;
                    }
                }
            }

            if (!titleMatch && song.collections != null) {
                for (CollectionItem collection : song.collections) {
                    if (titleMatch = matchesText(collection.title)) {
                        break;
                    }
                }
            }

            if (!titleMatch && song.years != null) {
                for (Year year : song.years) {
                    if (titleMatch = matchesText(year.name)) {
                        break;
                    }
                }
            }

            // The id checks sit inside the text branch, so with no search text the selected ids
            // have no effect.
            if (!titleMatch && useIdFilter) {
                for (int i = 0; i < selectedIds.size; i++) {
                    if (titleMatch = song.linkedIds.contains(selectedIds.get(i))) {
                        break;
                    }
                }
            }

            if (!titleMatch && song.customGroups != null) {
                for (CustomGroupItem group : song.customGroups) {
                    if (titleMatch = matchesText(group.name)) {
                        break;
                    }
                }
            }

            if (!titleMatch && useIdFilter) {
                for (int i = 0; i < selectedIds.size; i++) {
                    if (titleMatch = song.id == selectedIds.get(i)) {
                        break;
                    }
                }
            }

            return titleMatch;
        }

        return true;
    }

    /**
     * Normalizes the text with the shared normalizer and the simplifiedSearch setting, then
     * requires every term to be found. Any miss returns false, and an empty term list returns
     * true.
     */
    public final boolean matchesText(String text) {
        String normalized = AppUtils.normalizeSearchText(normalizer, text, AppSettings.simplifiedSearch);

        for (Matcher matcher : searchMatchers) {
            if (!matcher.reset(normalized).find()) {
                return false;
            }
        }

        return true;
    }

    public final void refreshResults() {
        indexMap.clear();
        TypedHolder filterResult = new TypedHolder(4);
        SheetsApplication owner = this.owner;
        // Setlist mode searches only that setlist's songs, so indexMap values are positions within
        // the setlist.
        ArrayList<Song> songPool = setlistMode ? setlist.songs : owner.database.songs;
        int poolSize = songPool.size();
        // When titles alone are rendered, extra detail is shown only for songs that have notes.
        boolean showFavoriteStar = owner.titleFormatter.isTitleOnly();

        // Turns each spinner's chosen items into id sets for matchesSong. In setlist mode they
        // stay null and are never read.
        if (!setlistMode) {
            typeSelections = FilterPanel.collectIds(typeItems);
            keySelections = FilterPanel.collectIds(keyItems);
            collectionSelections = FilterPanel.collectIds(collectionItems);
        }

        // The finally block clears the id sets even if a song throws, so stale selections never
        // outlive the pass.
        try {
            for (int index = 0; index < poolSize; index++) {
                Song song = songPool.get(index);
                if (matchesSong(song)) {
                    // The last two flags record whether the song has at least one file and more
                    // than one.
                    LibraryListItem listItem = new LibraryListItem(owner.titleFormatter.render(song), owner.captionFormatter.render(song), song, song.files.size() > 0, song.files.size() > 1);
                    indexMap.put(listItem, index);
                    boolean hasNotes = song.detail.length() > 0;

                    // Details are shown when titles carry more than the title and showDetails is
                    // on, or whenever the song has notes; only notes replace the item's detail
                    // text.
                    if ((!showFavoriteStar && AppSettings.showDetails) || hasNotes) {
                        if (hasNotes) {
                            listItem.detail = song.detail;
                        }
                        listItem.showDetail();
                    }

                    filterResult.addItem(listItem);
                }
            }
        } finally {
            typeSelections = null;
            keySelections = null;
            collectionSelections = null;
        }

        // Sorting happens after indexMap is filled; because it is keyed by item rather than
        // position, the lookups stay valid.
        filterResult.sortItems();
        SongAdapter adapter = this.adapter = new SongAdapter(context);
        // Dark theme or night mode picks the dark layouts; compactRows then picks the small
        // variant of either.
        int layoutId = (!AppSettings.darkTheme && !AppSettings.nightMode)
                ? (AppSettings.compactRows ? R.layout.list_complex_small : R.layout.list_complex)
                : (AppSettings.compactRows ? R.layout.list_complex_small_dark : R.layout.list_complex_dark);
        float fontScale = AppSettings.textScale;
        filterResult.buildAdapter(context, adapter, layoutId, R.id.list_complex_caption, R.id.list_complex_icon, 0, true, fontScale, true, false);
        itemList.setAdapter(adapter);
        // The alphabet index is rebuilt from the new adapter's items, so it always matches the
        // visible list.
        alphabetIndex.setItems(adapter.items, true, true);
    }

    @Override
    public final boolean shouldKeepOpen() {
        return false;
    }

    @Override
    public final void hideKeyboardAndResize() {
        // "input_method" is Context.INPUT_METHOD_SERVICE; a null manager skips hiding the keyboard
        // but still resizes.
        InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }

        // Same 75% height rule as applyDialogHeight.
        float heightFraction = context.getResources().getDisplayMetrics().heightPixels * 0.75F;
        layout.getLayoutParams().height = (int) heightFraction;
    }

    @Override
    public final boolean isCancelable() {
        return true;
    }

    @Override
    public final void setCallback(DialogHost callback) {
        this.callback = callback;
    }

    // The compiled search terms behind searchMatchers, rebuilt on each search text change.
    public final ArrayList<Pattern> searchPatterns = new ArrayList<>();
}
