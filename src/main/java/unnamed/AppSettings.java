/*
 * Collects the reader's and library's display settings as one flat set of static fields shared by
 * the whole program. Most fields start at Java's defaults of false and 0, and the float factors
 * start at 1.0. Several names repeat fields in AppFlags or AppFileTypes, but those are separate
 * variables. init copies screen facts from the context's resources into density, displayDensity,
 * isTablet and isLargeScreen. putInt writes one preference without touching any field here, and
 * compareText orders titles through the shared collator once one exists.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

/**
 * The reader's and library's display settings, held in static fields. PreferenceLoader fills the
 * stored ones at start and after each change; init fills the screen's.
 */
public abstract class AppSettings {
    /** Text size of new song notes, as song_notes_text_size defaults to. */
    public static final int DEFAULT_NOTES_TEXT_SIZE = 24;
    public static boolean alignFirstToTop;
    public static boolean allowHighQualityZoom;
    public static boolean allowZoomBelowFit;
    public static boolean allowZoomLess100;
    public static boolean alphabetOnLeft;
    public static boolean alwaysShowSeparator;
    public static boolean alwaysShowTitleBar;
    public static boolean annotationsEnabled;
    public static boolean applyPageScaling;
    public static int applyPanToAllPages;
    public static int applyZoomToAllPages;
    /**
     * Twelve slots, all starting true; the array is final but each element can be assigned, and an
     * index outside 0..11 throws ArrayIndexOutOfBoundsException.
     */
    public static final boolean[] ascendingFlags = {true, true, true, true, true, true, true, true, true, true, true, true};
    /**
     * A separate variable from AppFlags.autoReloadLastPage, though both start false; assigning one
     * never changes the other.
     */
    public static boolean autoReloadLastPage;
    public static int backgroundColorMode;
    public static int backgroundIndex;
    public static boolean bitmapFilterEnabled;
    public static int bkColor;
    public static int capoBackColor;
    public static boolean capoBold;
    public static int capoColor;
    public static boolean capoItalic;
    public static int capoScorePosition;
    public static int capoTextSize;
    public static int clockBackColor;
    public static boolean clockBold;
    public static int clockColor;
    public static boolean clockItalic;
    public static int clockScorePosition;
    public static int clockTextSize;
    public static int colorMode;
    public static int colorTheme;
    public static boolean compactMode;
    public static boolean compactRows;
    public static int customBackgroundColor;
    public static int customColor;
    public static String customGroupLabel = "";
    public static int customPageColorTone;
    public static boolean customTitleFormat;
    public static boolean darkMode;
    public static boolean darkTheme;
    public static int defaultHalfPageSliderColor;
    public static float defaultRadius;
    /**
     * The float factors in this class start at 1.0 rather than Java's 0.0f. Multiplying a size by
     * one of them before it is assigned therefore leaves the size unchanged instead of collapsing
     * it to zero.
     */
    public static float defaultScale = 1.0F;
    public static int defaultTextSize;
    /**
     * Separate from AppFileTypes.defaultZoom; both start at 1.0 and assigning one leaves the other
     * unchanged.
     */
    public static float defaultZoom = 1.0F;
    public static float defaultZoomScale = 1.0F;
    public static boolean deferredLoad;
    public static boolean delayedZoomSave;
    /**
     * init sets both density and displayDensity to the same metrics.density. A screen reporting
     * 2.0 makes both 2.0, and code reading them before init sees 1.0.
     */
    public static float density = 1.0F;
    public static boolean dimStatusBar;
    public static boolean disabled;
    public static float displayDensity = 1.0F;
    public static float displayScale = 1.0F;
    public static boolean drawAsSaved;
    public static boolean drawHighlightBehind;
    public static boolean drawLinkBorders;
    public static boolean drawLinkNumbers;
    public static boolean drawOptions;
    public static boolean drawWhite;
    public static boolean dualPageAllowed;
    public static boolean dualPageEnabled;
    public static boolean dualPageOffset;
    public static boolean enableAnchors;
    public static boolean enablePinchZoom;
    public static boolean fastLayout;
    public static boolean fastRender;
    public static boolean fastSeek;
    public static boolean firstPageAtTop;
    public static boolean fixedZoom;
    public static boolean forceDraw;
    public static int forceOrientation;
    /**
     * fullScreen, fullScreenMode and fullscreen are three independent fields; assigning one leaves
     * the other two as they were.
     */
    public static boolean fullScreen;
    public static boolean fullScreenMode;
    public static boolean fullscreen;
    public static boolean globalZoom;
    public static int gridSize;
    public static boolean halfPageScroll;
    public static int halfPageSliderColor;
    public static boolean halfPageTurns;
    public static int haloAlpha;
    public static boolean hideAudioPlayer;
    public static boolean hideBars;
    public static boolean hideCursorInPerf;
    public static boolean hidePageBar;
    public static boolean hidePanButton;
    public static boolean hideStatusBar;
    public static boolean hideSystemBars;
    public static boolean highContrast;
    public static int highlightColor;
    public static boolean highlightMode;
    public static float highlightScale = 1.0F;
    public static boolean immersive;
    public static int infoAlign;
    public static int infoBackground;
    public static boolean infoBold;
    public static boolean infoItalic;
    public static int infoTextColor;
    public static int infoTextSize;
    public static boolean instantPageTurns;
    public static boolean invertColors;
    /**
     * isLargeScreen and isTablet are computed independently by init and can disagree, since one
     * uses the configured size class and the other the shorter side in dp.
     */
    public static boolean isLargeScreen;
    public static boolean isTablet;
    public static float landscapeScale = 1.0F;
    public static boolean largeLayout;
    public static boolean lightTheme;
    public static boolean limitZoomResolution;
    public static int linkBorderTransparency;
    public static int linkNumberTransparency;
    public static int linkPointSize;
    public static boolean liveHighlights;
    public static boolean liveZoomUpdate;
    public static boolean lockZoom;
    public static boolean loopSetlist;
    public static float markerScale = 1.0F;
    public static boolean nativeRenderingEnabled;
    public static int nextUpMode;
    public static boolean nightMode;
    public static boolean nightTheme;
    public static boolean noPageGap;
    public static int numberAlpha;
    public static float outlineWidthFactor = 1.0F;
    public static int overlayGesture;
    public static int overlayPadding;
    public static int pageAlignment;
    public static int pageBackground;
    public static int pageColorTone;
    public static int pageCountAlign;
    public static int pageCountBackground;
    public static boolean pageCountBold;
    public static boolean pageCountItalic;
    public static int pageCountTextColor;
    public static int pageCountTextSize;
    public static float pageLabelScale = 1.0F;
    public static int pageLayoutMode;
    public static boolean pageReadyCallback;
    public static float pageScale = 1.0F;
    public static int pageSliderVisibility;
    public static boolean panWhenZoomed;
    public static int pdfOpenFlags;
    public static boolean pdfOpenOption;
    public static int penColor;
    public static boolean penColorMode;
    public static boolean perPageZoom;
    public static boolean performanceMode;
    public static boolean preferClassicalTerminology;
    public static boolean preserveZoom;
    public static boolean previewNextSong;
    public static boolean previewPageOnly;
    public static boolean promptPdfChanges;
    public static int qabLocation;
    public static int readerMode;
    public static boolean rebuildOnRelease;
    public static boolean redrawHighlights;
    public static boolean refreshPagesOnZoom;
    public static boolean removeGaps;
    public static boolean renderLibraryEnabled;
    public static float renderScale = 1.0F;
    public static boolean repeatMode;
    public static boolean rerenderOnZoomReset;
    public static boolean resetPanAndZoomOnLoad;
    public static boolean resetViewOnChange;
    public static boolean scrollBetweenSongs;
    public static int scrollMode;
    public static boolean scrollModeOverlay;
    public static boolean scrollToTop;
    public static int seekMode;
    public static boolean separateSongsInTwoPageMode;
    public static boolean settings;
    public static boolean sharedZoom;
    public static boolean showBorders;
    public static boolean showCapo;
    public static boolean showCapoOnNextUp;
    public static boolean showCapoOnScore;
    public static boolean showCaption;
    public static boolean showCaptionTitleBar;
    public static boolean showClockOnScore;
    public static boolean showDetails;
    public static boolean showFormattedTitles;
    public static boolean showHalfLandscape;
    public static boolean showHalfPageIndicatorAll;
    public static boolean showHalo;
    public static boolean showInfo;
    public static int showNextUpMode;
    public static boolean showNumbers;
    public static boolean showPageButtons;
    public static boolean showPageCount;
    public static boolean showPreview;
    public static boolean showSingleSongHints;
    public static boolean showSongLabel;
    /**
     * Starts false here, whereas AppFlags.showTerminology starts true. The two are separate
     * fields, so which one a screen reads decides the default it sees.
     */
    public static boolean showTerminology;
    public static boolean showToolbar;
    public static boolean simplifiedSearch;
    public static boolean skipSavingZoom;
    public static boolean skipSingleSong;
    public static int songNotesTextAlignment;
    /**
     * The field starts at 0, not at DEFAULT_NOTES_TEXT_SIZE, so it holds 0 until something assigns
     * it.
     */
    public static int songNotesTextSize;
    public static boolean sortAscending;
    public static boolean stackPagesVertically;
    public static boolean staffStyle;
    public static float strokeScale = 1.0F;
    public static boolean suppressLayoutCache;
    public static float textScale = 1.0F;
    public static int theme;
    public static int themeColor;
    public static boolean toolbarHidden;
    public static boolean toolbarPinned;
    public static int toolsMode;
    public static boolean transitionsEnabled;
    public static boolean turnPastEnd;
    public static boolean twoPageAllowed;
    public static float uiScale = 1.0F;
    public static float unitScale = 1.0F;
    public static boolean useBackBuffer;
    public static boolean useCache;
    public static boolean useDarkTheme;
    public static boolean useDelayedScroll;
    public static boolean useDrawingLayer;
    public static boolean useFormattedTitles;
    public static boolean useGridLayout;
    public static boolean useHalfPageTurn;
    public static boolean useNativeRenderer;
    public static boolean usePageLabels;
    public static boolean usePdfPageLabels;
    public static boolean useRealScreenSize;
    public static boolean useTwoPane;
    public static boolean useVertHalfPageTurns;
    public static boolean useVerticalGap;
    public static int verticalAlignment;
    public static boolean verticalLayout;
    public static boolean whiteTheme;
    public static boolean wrapSetlist;
    public static boolean zoomEnabled;
    public static int zoomScope;

    /**
     * Reads the screen's density and size class.
     */
    public static void init(Context context) {
        // Metrics and configuration come from the context's resources, so they reflect the state
        // at the moment init is called. A later rotation or resize changes these fields only if
        // init runs again.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        displayDensity = metrics.density;
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp is the shorter screen side in dp and does not change with
        // rotation. A device whose shorter side is 600dp counts as a tablet in either orientation;
        // one at 411dp never does.
        isTablet = configuration.smallestScreenWidthDp >= 600;
        // screenLayout packs several attributes, and the mask keeps only the size bits. Size
        // values grow from UNDEFINED (0) through SMALL and NORMAL to LARGE and XLARGE, so >= LARGE
        // is true only for the last two.
        isLargeScreen = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Stores one int setting in the default preferences.
     */
    public static void putInt(Context context, String key, int value) {
        // apply() updates the in-memory preferences at once and writes them to storage in the
        // background without reporting failure. No field in this class changes, so a matching
        // field keeps its old value until something assigns it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Compares two titles in the app's language, ignoring case and accents where a collator is set.
     */
    public static int compareText(String a, String b) {
        // Uses the collator only if one already exists, for example after AppFlags.collator() has
        // run, and never creates one. Unlike AppFlags.compareText, it ignores
        // useLanguageSortingRules.
        if (GlobalState.collator != null) {
            return GlobalState.collator.compare(a, b);
        }
        // Fallback before any collator exists: "apple" against "Banana" is negative, since only
        // case is folded. "Éclair" against "eclair" is non-zero because accents still count.
        return a.compareToIgnoreCase(b);
    }
}
