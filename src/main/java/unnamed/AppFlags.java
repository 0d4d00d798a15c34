/*
 * Holds the library settings as static fields that any code can read or assign, along with a sort
 * method and direction for each tab kind and the rule used to compare display texts. The static
 * initializer makes every tab start ascending, while every tab's sort method starts at 0.
 * compareText checks useLanguageSortingRules on each call, so flipping it takes effect on the next
 * comparison. The Collator it may use is created once, on first need, and kept in GlobalState for
 * reuse.
 */
package unnamed;

import java.text.Collator;

/**
 * Library and display settings held in static fields; PreferenceLoader fills them from the
 * preferences, the library screens read them (and keep the sort state of each tab here).
 */
public abstract class AppFlags {
    // Number of library lists with their own sort settings (one per tab kind).
    public static final int SORT_SLOTS = 14;

    public static boolean preferClassicalTerminology = false;
    public static boolean autoReloadLastPage = false;
    public static boolean showHelp = true;
    public static boolean showTerminology = true;
    public static String initialLoadSection = "Songs";
    public static boolean largeLetters = false;
    public static boolean loadEntireSetlist = true;
    public static boolean showSimpleSongTitles = false;
    public static boolean enableSortIgnore = true;
    public static String songTitleFormat = "%TITLE%";
    public static String songCaptionFormat = "%ARTISTS% - %ALBUMS%";
    public static boolean setlistShareShowTitle = true;
    public static String setlistShareSongFormat = "%TITLE%";
    public static String customGroupName = "";
    public static boolean showSongCount = false;
    public static boolean showSetlistDuration = false;
    public static boolean aggressivelyCrop = false;
    // Sort of the songs tab: 0 by title, 1 date created, 2 date modified, 3 numerically, 4..9 by a
    // field.
    public static int sortSongsBy = 0;
    public static boolean sortSongsAscending = true;
    public static boolean useFormattedTitlesForSorting = true;
    public static boolean clearFiltersAfterLoad = false;
    public static boolean resetFiltersExitingGroupEditor = true;
    public static boolean autoLoadNextSong = false;
    public static boolean skipOneSongGroups = false;
    public static boolean associateAudioAutomatically = false;
    public static boolean useAudioForFields = false;
    public static boolean importPdfBookmarks = false;
    public static boolean leftHandAlphabetList = false;
    public static boolean normalizeCharacters = true;
    public static boolean useLanguageSortingRules = true;
    public static boolean persistFilters = false;
    public static boolean showLetterListTap = false;
    public static boolean joinImportedImages = true;
    public static boolean calcDurUsingAudio = false;
    public static boolean capitalizeEachWord = true;
    public static boolean autoSaveOnBack = true;
    public static boolean extractPdfMetadata = false;
    public static boolean resumeViewingStartup = false;
    public static boolean enableLibrarySwipes = true;
    // Sort mode and direction of each group list, by sort slot.
    public static final int[] sortingMethods = new int[SORT_SLOTS];
    public static final boolean[] groupAscending = new boolean[SORT_SLOTS];
    public static boolean showLibraryFloatingToolbar = false;
    /**
     * Starts null, as does ignoredArticles below, so code reading either before it is assigned
     * gets null.
     */
    public static String unknownLabel = null;
    public static String[] ignoredArticles = null;
    public static float libraryTextSize = 18.0F;
    public static int alternateRowColor = 2;
    public static int textAlignment = 0;

    public static boolean compactLists = false;
    public static boolean useCompactCountLayout = false;
    public static boolean showDetails = false;
    public static boolean showSubtitles = false;
    public static boolean showCountsInline = false;
    public static boolean openSingleSongGroups = false;

    static {
        // Java starts a boolean array all false, so without this loop every slot would start with
        // ascending off; sortingMethods is left at 0 in each slot.
        for (int i = 0; i < SORT_SLOTS; i++) {
            groupAscending[i] = true;
        }
    }

    /**
     * Builds the shared Collator on the first call, for the default locale of that moment, and
     * returns the same instance afterwards. A later locale change is therefore not reflected while
     * that instance stays in GlobalState. AppSettings.compareText uses this instance too once it
     * exists.
     */
    static Collator collator() {
        if (GlobalState.collator == null) {
            GlobalState.collator = Collator.getInstance();
            // PRIMARY strength: case and accents don't count.
            GlobalState.collator.setStrength(Collator.PRIMARY);
        }
        return GlobalState.collator;
    }

    // Compares display texts (titles, names, keys) by the language's sorting rules when these are
    // on, else ignoring case only.
    public static int compareText(String first, String second) {
        // With the rules on, "Éclair" and "eclair" compare as equal at PRIMARY strength. With them
        // off, compareToIgnoreCase returns non-zero because É and e differ by more than case.
        if (useLanguageSortingRules) {
            return collator().compare(first, second);
        }
        return first.compareToIgnoreCase(second);
    }

    // Flags the library screens read that no preference sets here; they keep these defaults.
    public static boolean showButtonBar = true;
    public static boolean showGettingStarted = false;
    public static boolean defaultImportFlag = false;
    public static boolean restoreTempFilter = false;
    public static boolean resumeSetlistPosition = false;
    public static boolean useSongIndex = false;
    public static boolean alphabetOnTop = false;
    public static boolean loadSetlistOnSongTap = true;
    /** After a cloud download during sync, also fetch the audio files of the same name beside it. */
    public static boolean downloadMatchingFiles;

    // Song lists exported as text or PDF: the template each song is written with, and whether each
    // list starts with its name as a header.
    public static String songTemplate = "%TITLE%";
    public static boolean includeGroupHeaders = true;

    // Whether a backward pedal move on the first song of a setlist stays there instead of turning.
    public static boolean allowPageTurn = false;
    /** Whether the eraser loupe is shown to the right of the finger first (left otherwise). */
    public static boolean loupeOnRight = false;
}
