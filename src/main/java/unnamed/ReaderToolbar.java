package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;
import com.quabevel.mobilesheetspro.ui.activities.ChordProSettingsActivity;
import com.quabevel.mobilesheetspro.ui.activities.SettingsActivity;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;
import com.quabevel.mobilesheetspro.ui.common.ScaledTextDropdown;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import com.quabevel.ui.TitleTextView;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

/**
 * One instance is the click, long-click and touch listener of the toolbar views, and it passes
 * itself to the number entry dialogs as their NumberSetListener, so every callback can compare the
 * view it gets against the button fields below.
 */
public final class ReaderToolbar implements View.OnClickListener, View.OnTouchListener, NumberSetListener, View.OnLongClickListener {
    public TintableImageButton editButton;
    /**
     * Typed as ReaderController, yet several methods read it through a PageLayoutManager variable,
     * so ReaderController must be assignable to that type. Its viewState supplies the setlist,
     * song, song index and page that most methods here work from.
     */
    public ReaderController controller;
    /**
     * The tool panel opened last. releaseActiveTool only closes it and keeps the reference, so
     * selectActiveTool can reopen it the next time the toolbar shows. clearActiveTool drops it.
     */
    public PanelToggleButton activeTool;
    /**
     * The next-song banner. updateNextSong fills or hides it, and while it is shown its height
     * adds to the top inset in updateLayout.
     */
    public NextUpBanner autoScroller;
    public PanelToggleButton pageTool;
    public LinearLayout contentLayout;
    public RelativeLayout rootLayout;
    /**
     * The top and bottom padding that updateLayout last set on the page container. They are
     * compared against fresh values so setPadding runs only on a change.
     */
    public int lastTopInset;
    public int lastBottomInset;
    public TextView pageCountView;
    public PanelToggleButton textTool;
    public TextView captionView;
    public PanelToggleButton drawTool;
    /**
     * Text written before the total in the page count overlay, separated by one space.
     */
    public String pagesLabelPrefix;
    public PanelToggleButton markTool;
    /**
     * Margins used by updateLayout: topMarginBase is added below the top inset, spacing pads the
     * sides and the bottom, and itemGap separates overlays stacked in one corner.
     */
    public int topMarginBase;
    public int spacing;
    public PanelToggleButton highlightTool;
    public int itemGap;
    public View bottomBar;
    /**
     * Page count styling applied last, so applyPageCountSettings can skip unchanged work.
     * lastTypefaceStyle uses the Typeface style numbers: 0 normal, 1 bold, 2 italic, 3 bold
     * italic.
     */
    public int lastBackgroundColor;
    public int lastTypefaceStyle;
    public int lastTextAlign;
    public View headerView;
    /**
     * Layout params of the quick action box. showToolbar triples its bottom margin and hideToolbar
     * divides it by 3, so the two calls must alternate for the margin to return to its start
     * value.
     */
    public RelativeLayout.LayoutParams bottomLayoutParams;
    /**
     * Set when the overlays must be placed again even though the insets did not change.
     * updateLayout clears it only after a pass that ends with no bar animation running.
     */
    public boolean layoutDirty;
    /**
     * The enabled states of the info text, page count and caption seen last, so their apply
     * methods can tell when a setting was switched.
     */
    public boolean lastInfoEnabled;
    public View bottomToolbar;
    public boolean lastTextEnabled;
    public boolean lastCaptionState;
    public LibraryWindowView libraryWindow;
    /**
     * Whether the library window existed when link or position mode began; it is hidden for the
     * mode and shown again when the mode ends.
     */
    public boolean libraryWasVisible;
    public TitleTextView titleView;
    public NotePanel infoPanel;
    public TextView pageNumberView;
    public InfoTextHolder infoText;
    public SmartButtonController smartButtonEditor;
    public Button cancelButton;
    /**
     * Clock/info overlay styling applied last, on the same scheme as the page count fields.
     */
    public int lastInfoBackground;
    public SheetsApplication host;
    public int lastInfoTypeface;
    public LinkMarkerOverlay linkOverlay;
    public int lastInfoAlign;
    public SmartButtonController positionOverlay;
    /**
     * Icons for the display button, chosen by view mode in updateModeButtons, and the scale icons
     * chosen by updateTurnIcon.
     */
    public Drawable spareIcon1;
    public PageSeekController seekBarController;
    public Drawable spareIcon2;
    public TintableImageButton pageToolButton;
    public Drawable spareIcon3;
    public TintableImageButton textToolButton;
    public Drawable defaultIcon;
    public TintableImageButton drawToolButton;
    public Drawable fitScreenIcon;
    public TintableImageButton markToolButton;
    public Drawable fitWidthIcon;
    public ImageButton menuButton;
    public Drawable fitHeightIcon;
    public TintableImageButton audioButton;
    public Drawable fitFullIcon;
    public TintableImageButton highlightToolButton;
    public OverlayManager overlayManager;
    /**
     * linkMode and positionMode each replace the header buttons with the cancel button and force
     * the bottom inset to 0 in updateLayout.
     */
    public boolean linkMode;
    public ImageButton settingsButton;
    public boolean positionMode;
    public TintableImageButton activeButton;
    /**
     * Half-page selection step: 0 none, 1 waiting for the first half, 2 waiting for the second
     * half.
     */
    public int currentMode;
    public TintableImageButton moreMenuButton;
    /**
     * Whether the player panel view was visible before a mode hid it. Half-page, link and position
     * modes all write it, and each restores the panel on exit only if it was visible.
     */
    public boolean wasNotesVisible;
    public TintableImageButton toolsMenuButton;
    /**
     * Whether the toolbar was already shown when position mode began; if not, leaving the mode
     * hides it again.
     */
    public boolean barsShownBeforePositionMode;
    public TintableImageButton panButton;
    public ImageButton backButton;
    /**
     * While set, showToolbar and hideToolbar leave the top header bar alone.
     */
    public boolean keepVisible;
    public ImageButton halfPageButton;
    public boolean hovering;
    public ImageButton displayButton;
    /**
     * Back clicks within 500 ms of this clock value are ignored.
     */
    public long lastBackPressTime;
    public ImageButton scaleButton;
    /**
     * Set whenever a bar starts sliding; updateLayout keeps running every frame until more than
     * 200 ms have passed since animStartTime, then clears it.
     */
    public boolean animatingBars;
    public long animStartTime;
    public ImageButton pageTurnButton;
    /**
     * Whether the bottom toolbar is shown or sliding in. showToolbar and hideToolbar return at
     * once when it already has the wanted value.
     */
    public boolean bottomBarVisible;
    /**
     * Whether the top header bar is shown, as last set by setTopBarVisible.
     */
    public boolean wasShown;
    public TintableImageButton setlistButton;
    /**
     * The night mode that toolbar colors were last updated for; applySettings compares it to the
     * global setting to spot a change made elsewhere.
     */
    public boolean lastNightMode;
    public ImageButton transposeButton;
    /**
     * Two layout param sets the bottom page bar switches between: the shown params, and the params
     * used when tools mode 2 docks the bar or a mode hides it.
     */
    public RelativeLayout.LayoutParams bottomBarShownParams;
    public ImageButton textMenuButton;
    public RelativeLayout.LayoutParams hiddenBottomParams;

    /** Gives a panel a rounded background in the color of the current theme. */
    public static void applyPanelBackground(View view) {
        // Night mode always gives opaque black. Otherwise backgroundIndex 0 to 3 pick fixed colors
        // and 4 the user's custom color; any other index leaves the drawable with no color set.
        GradientDrawable drawable = new GradientDrawable();
        if (!AppSettings.nightMode) {
            int backgroundIndex = AppSettings.backgroundIndex;
            if (backgroundIndex == 0) {
                drawable.setColor(-1);
            } else if (backgroundIndex == 1) {
                drawable.setColor(-3375);
            } else if (backgroundIndex == 2) {
                drawable.setColor(-2500135);
            } else if (backgroundIndex == 3) {
                drawable.setColor(-2171137);
            } else if (backgroundIndex == 4) {
                drawable.setColor(AppSettings.customBackgroundColor);
            }
        } else {
            drawable.setColor(-16777216);
        }
        // The same 15 px corner radius is used for every rounded overlay background in this class.
        drawable.setCornerRadius(15.0F);
        view.setBackground(drawable);
    }

    /**
     * Sets a tool panel to the given height when expanded, or back to its
     * remembered original height when collapsed.
     */
    public static void applyPanelHeight(PanelToggleButton tool, int height, boolean expand) {
        // tool.position caches the panel's original height, and 0 means it is not known yet.
        // Example: layout height WRAP_CONTENT and a measured height of 120 store 120; expanding to
        // 900 sets 900, and collapsing sets 120 again.
        int baseHeight = tool.position;
        View rowView = tool.view;
        if (baseHeight == 0) {
            // A non-positive layout height is MATCH_PARENT, WRAP_CONTENT or 0, none of them a real
            // size, so the row is measured without constraints instead. If that also gives 0,
            // position stays 0 and the next call measures again.
            baseHeight = ((RelativeLayout.LayoutParams) rowView.getLayoutParams()).height;
            if (baseHeight <= 0) {
                rowView.measure(0, 0);
                baseHeight = rowView.getMeasuredHeight();
                tool.position = baseHeight;
            } else {
                tool.position = baseHeight;
            }
        }
        // Expanding only changes the layout params; setToolPanelsExpanded requests the new layout
        // afterwards.
        if (expand) {
            ((RelativeLayout.LayoutParams) rowView.getLayoutParams()).height = height;
            return;
        }
        // Collapsing restores the height only when a positive original height is known; otherwise
        // the height is left as it is.
        if (baseHeight > 0) {
            ((RelativeLayout.LayoutParams) rowView.getLayoutParams()).height = tool.position;
        }
    }

    public static void applyFullscreen(Activity activity) {
        // Does nothing for a null activity or window, or when DeviceInfo.windowManaged is set.
        if (activity != null && activity.getWindow() != null && !DeviceInfo.windowManaged) {
            View decorView = activity.getWindow().getDecorView();
            // Hiding the system bars takes precedence over the fullscreen setting and goes through
            // immersive mode.
            if (AppSettings.hideSystemBars) {
                AppUtils.enterImmersive(activity);
            } else {
                boolean fullscreen = AppSettings.fullscreen;
                if (fullscreen) {
                    if (SdkVersion.isAtLeast(30)) {
                        Window window = activity.getWindow();
                        View windowDecorView = activity.getWindow().getDecorView();
                        // The compat controller picks the implementation for the SDK level.
                        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, windowDecorView);
                        // With hideNavigation a wider set of bar types is hidden, not only the
                        // status bar. The window fits system windows again only on API 35 and up
                        // without legacy insets.
                        if (DeviceInfo.hideNavigation) {
                            insetsController.hide(519);
                            activity.getWindow().setDecorFitsSystemWindows(SdkVersion.isAtLeast(35) && !DeviceInfo.legacyInsets);
                        } else {
                            insetsController.hide(WindowInsetsCompat.Type.statusBars());
                        }
                        insetsController.setSystemBarsBehavior(2);
                    } else if (decorView.getRootView() != null) {
                        decorView.getRootView().setSystemUiVisibility(1);
                    }
                } else if (SdkVersion.isAtLeast(30) && !DeviceInfo.windowManaged) {
                    AppUtils.showSystemBars(activity, !DeviceInfo.hideNavigation);
                } else if (decorView.getRootView() != null) {
                    decorView.getRootView().setSystemUiVisibility(0);
                }
            }
            // The cutout mode is set on API 28 and up after every bar branch, including immersive
            // mode.
            if (SdkVersion.isAtLeast(28)) {
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode = 1;
            }
        }
    }

    /** Handles the steps of choosing the first and second half of a page. */
    public final void switchPageMode(int newMode) {
        SheetsApplication host = this.host;
        ReaderController rc = controller;
        // Repeating the current mode is ignored, so a second call cannot hide or restore panels
        // twice.
        if (newMode != currentMode) {
            currentMode = newMode;
            // First half: remember the player panel's visibility, prompt the user and clear the
            // screen. hideToolbar(true) hides the top bar even when the toolbar is pinned.
            if (newMode == 1) {
                wasNotesVisible = rc.playerPanel._view.getVisibility() == View.VISIBLE;
                String msg = host.activity.getString(R.string.set_first_half_page);
                AppUtils.showSnackbarMessage(host.activity, rc.container.getRootView(), msg, 0);
                hideToolbar(true);
                rc.playerPanel._view.setVisibility(View.GONE);
                return;
            }
            // The second-half step only prompts; the bars and panels stay hidden from step 1.
            if (newMode == 2) {
                String msg = host.activity.getString(R.string.set_second_half_page);
                AppUtils.showSnackbarMessage(host.activity, rc.container.getRootView(), msg, 0);
                return;
            }
            // Any other mode, such as the 0 that cancelMode passes, restores the screen.
            // showToolbar shows the header only for an unpinned toolbar, so a pinned header that
            // hideToolbar(true) hid must be shown here.
            if (AppSettings.toolbarPinned) {
                setTopBarVisible(true);
            }
            showToolbar();
            if (wasNotesVisible) {
                rc.playerPanel._view.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void refreshFullscreen() {
        applyFullscreen(host.activity);
    }

    /** Updates the scale button icon to reflect the current song's scale mode. */
    public final void updateTurnIcon() {
        PageLayoutManager rc = controller;
        Song song = rc.viewState.currentSong;
        if (song != null) {
            // Display modes map to icons 0 fit screen, 1 fit width, 2 fit height, 3 fit full, the
            // same order as the long-press scale menu. The drawable is compared by identity so the
            // icon is set only when it changes, and any other mode leaves the icon as it is.
            int mode = rc.getDisplayMode(song);
            if (mode == 0) {
                Drawable current = scaleButton.getDrawable();
                Drawable icon = this.fitScreenIcon;
                if (current != icon) {
                    scaleButton.setImageDrawable(icon);
                    return;
                }
            } else if (mode == 2) {
                Drawable current = scaleButton.getDrawable();
                Drawable icon = this.fitHeightIcon;
                if (current != icon) {
                    scaleButton.setImageDrawable(icon);
                    return;
                }
            } else if (mode == 1) {
                Drawable current = scaleButton.getDrawable();
                Drawable icon = this.fitWidthIcon;
                if (current != icon) {
                    scaleButton.setImageDrawable(icon);
                    return;
                }
            } else if (mode == 3) {
                Drawable current = scaleButton.getDrawable();
                Drawable icon = this.fitFullIcon;
                if (current != icon) {
                    scaleButton.setImageDrawable(icon);
                }
            }
        }
    }

    /** Updates the two-page turn mode icon. */
    public final void updatePageTurnIcon(Resources resources) {
        PageLayoutManager rc = controller;
        int mode = rc.viewMode;
        // Only view modes 1 and 9 show this icon; in other modes the button keeps whatever icon it
        // had.
        if (mode == 1 || mode == 9) {
            int pageTurnMode = rc.pagesView.getPageTurnMode();
            // Turn modes 0 to 2 use the same three icons, in the same order, as the turn mode
            // dialog opened from onClick.
            if (pageTurnMode == 0) {
                ImageView button = this.pageTurnButton;
                // (ResourcesCompat read its typed-value cache here; getDrawable below needs none.)
                button.setImageDrawable(resources.getDrawable(R.drawable.two_page_single_mode_button, null));
                return;
            }
            if (pageTurnMode == 1) {
                ImageView button = this.pageTurnButton;
                // (ResourcesCompat read its typed-value cache here; getDrawable below needs none.)
                button.setImageDrawable(resources.getDrawable(R.drawable.two_page_double_mode_button, null));
                return;
            }
            if (pageTurnMode == 2) {
                ImageView button = this.pageTurnButton;
                // (ResourcesCompat read its typed-value cache here; getDrawable below needs none.)
                button.setImageDrawable(resources.getDrawable(R.drawable.two_page_alternate_mode_button, null));
            }
        }
    }

    /** Reopens the active tool panel, or picks the first expanded one as active. */
    public final void selectActiveTool() {
        PanelToggleButton tool = activeTool;
        // The remembered tool is reopened with show.
        if (tool != null) {
            tool.show();
            return;
        }
        // Otherwise the first panel that is already expanded becomes active, checked in the fixed
        // order page, text, draw, mark, highlight. It is not shown again and activeButton is not
        // set.
        if (pageTool.expanded) {
            activeTool = pageTool;
            return;
        }
        if (textTool.expanded) {
            activeTool = textTool;
            return;
        }
        if (drawTool.expanded) {
            activeTool = drawTool;
            return;
        }
        if (markTool.expanded) {
            activeTool = markTool;
            return;
        }
        if (highlightTool.expanded) {
            activeTool = highlightTool;
        }
    }

    /** Opens the ChordPro settings activity for the current song. */
    public final void openChordSettings() {
        ReaderController rc = controller;
        HostActivity activity = rc.getActivity();
        PlaybackState state = rc.viewState;
        Song song = state.currentSong;
        Intent intent = new Intent(activity, ChordProSettingsActivity.class);
        // With no current song, nothing opens and prepareForExit is not called.
        if (song != null) {
            ArrayList files = song.files;
            intent.putExtra("cpro_song_id", song.id);
            // indexOf gives -1 when the current page's file is not in the list, and Math.max turns
            // that into the first file.
            int index = files.indexOf(song.getFile(state.currentPage));
            int fileIndex = Math.max(index, 0);
            PdfDocumentState file = (PdfDocumentState) files.get(fileIndex);
            intent.putExtra("cpro_file_index", fileIndex);
            SongRenderer renderer = (SongRenderer) rc.pageDataStore.renderers.get(file);
            // Size precedence: the file's own stored size; else, when a renderer exists for the
            // file, its view size; else the screen size. Example: a file with no stored size and a
            // renderer laid out at 1080 by 1920 sends 1080 and 1920.
            int width = file.hasSize() ? file.width : rc.screenSize.x;
            int height = file.hasSize() ? file.height : rc.screenSize.y;
            if (!file.hasSize() && renderer != null) {
                GraphRenderer layout = renderer.layout;
                width = layout.viewWidth;
                height = layout.viewHeight;
            }
            intent.putExtra("cpro_width", width);
            intent.putExtra("cpro_height", height);
            // The ids of the whole current song list go along so the settings screen can move
            // between songs.
            ArrayList songList = rc.getCurrentSongList();
            if (songList != null) {
                int[] ids = new int[songList.size()];
                int size = songList.size();
                for (int i = 0; i < size; i++) {
                    ids[i] = ((Song) songList.get(i)).id;
                }
                intent.putExtra("cpro_song_ids", ids);
            }
            // The reader is prepared for exit before the activity starts, and the result comes
            // back under request code 150.
            rc.prepareForExit();
            activity.startActivityForResult(intent, 150);
        }
    }

    /** Creates the floating library window, restoring its saved size and position. */
    public final void showLibraryWindow() {
        // Only one library window can exist; while the field is set, a second call returns.
        if (libraryWindow != null) {
            return;
        }
        ReaderController rc = controller;
        RelativeLayout layout = rootLayout;
        // Inflating with rootLayout as the parent attaches the window to it, so R.id.root is found
        // in the layout.
        rc.getActivity().getLayoutInflater().inflate(R.layout.library_window, layout);
        View root = layout.findViewById(R.id.root);
        LibraryWindowView window = new LibraryWindowView(rc.getActivity(), root, R.id.btnMove, PopupAlignment.ABOVE, 0);
        // The new window starts not dragging, resizing, collapsed, expanded or closed.
        // collapseColor and closeAction are defaults that the saved preferences replace further
        // down.
        window.dragging = false;
        window.resizing = false;
        window.collapsed = false;
        window.expanded = false;
        window.closed = false;
        window.closeAction = 0;
        window.collapseColor = -1291845632;
        window.listTextSize = -1;
        window.controller = rc;
        SheetsApplication app = rc.activityHost;
        window.host = app;
        SheetsApplication appHost;
        // The adapter formats titles and captions with the host's formatters, and the same object
        // serves as both listAdapter and sortState.
        LibraryListAdapter adapter = new LibraryListAdapter(app, rc.getActivity(), (appHost = rc.activityHost).titleFormatter,
                appHost.captionFormatter);
        window.listAdapter = adapter;
        window.sortState = adapter;
        adapter.window = window;
        window.browserState = ((HostActivity2) rc.getActivity()).songController;
        // The window is stored before its views are wired, so the field is already set while the
        // rest of the setup runs.
        libraryWindow = window;
        window.parentRef = new WeakReference<>(layout);
        window.sectionDropdown = (ScaledTextDropdown) root.findViewById(R.id.title);
        window.backButton = (TintableImageButton) root.findViewById(R.id.btnLibraryWindowBack);
        window.searchToggleButton = (TintableImageButton) root.findViewById(R.id.btnFilters);
        window.resizeHandle = (TintableImageButton) root.findViewById(R.id.btnResize);
        window.closeButton = (TintableImageButton) root.findViewById(R.id.btnClose);
        window.collapseButton = (TintableImageButton) root.findViewById(R.id.btnCollapse);
        window.expandButton = (TintableImageButton) root.findViewById(R.id.btnExpand);
        window.settingsButton = (TintableImageButton) root.findViewById(R.id.btnSettings);
        window.searchEdit = (ClearableEditText) root.findViewById(R.id.searchEditText);
        window.listView = (ListView) root.findViewById(R.id.listItems);
        window.titleText = (TextView) root.findViewById(R.id.searchLabel);
        // The alphabet side list uses its light theme only when neither the dark theme nor night
        // mode is on.
        AlphabetList alphabetList = window.headerView = new AlphabetList(
                (ListView) root.findViewById(R.id.alphabetItems), null, window, false);
        if (!AppSettings.darkTheme && !AppSettings.nightMode) {
            alphabetList.lightTheme = true;
        }
        window.searchPanel = root.findViewById(R.id.filtersLayout);
        window.headerRow = root.findViewById(R.id.topBar);
        window.sortRow = root.findViewById(R.id.topLine);
        window.searchDivider = root.findViewById(R.id.middleLine);
        window.footerRow = root.findViewById(R.id.bottomLine);
        window.listLayout = root.findViewById(R.id.listLayout);
        window.toolbarRow = root.findViewById(R.id.btnLayout);
        window.searchEdit.setDarkTheme(false);
        (adapter.searchField = window.searchEdit).setClearIsAlwaysVisible(true);
        adapter.searchField.addTextChangedListener(new SearchTextWatcher(adapter));
        window.sectionDropdown.setListener(window);
        window.backButton.setOnClickListener(window);
        window.searchToggleButton.setOnClickListener(window);
        window.closeButton.setOnClickListener(window);
        window.collapseButton.setOnClickListener(window);
        window.expandButton.setOnClickListener(window);
        window.settingsButton.setOnClickListener(window);
        window.resizeHandle.setOnTouchListener(window);
        (window.dragHandle = window.moveButton).setOnTouchListener(window);
        View handle = window.dragHandle;
        ArrayList dragViews = window.touchViews;
        dragViews.add(handle);
        dragViews.add(window.expandButton);
        dragViews.add(window.sectionDropdown);
        window.expandButton.setOnTouchListener(window);
        window.sectionDropdown.setOnTouchListener(window);
        // Measuring without constraints records the window's natural size before the saved size is
        // applied.
        window.contentView.measure(0, 0);
        window.measuredWidth = window.contentView.getMeasuredWidth();
        window.measuredHeight = window.contentView.getMeasuredHeight();
        window.refreshContent();
        window.listView.setOnItemClickListener(window);
        Reference activityRef = window.activityRef;
        // Size, position, search visibility, collapse color, post-selection action and text size
        // come from the "library_window" preferences, with dimension resources as the default
        // size.
        SharedPreferences sharedPreferences = ((Activity) activityRef.get()).getSharedPreferences("library_window", 0);
        int width = sharedPreferences.getInt("width",
                ((Activity) activityRef.get()).getResources().getDimensionPixelSize(R.dimen.library_window_width));
        int height = sharedPreferences.getInt("height",
                ((Activity) activityRef.get()).getResources().getDimensionPixelSize(R.dimen.library_window_height));
        boolean showSearch = sharedPreferences.getBoolean("show_search", false);
        // The minimum side is 200 scaled by uiScale; the maximum is 90% of the layout width and
        // the layout height minus 125 px. Example: uiScale 2 and a 1200 by 1800 layout give a
        // minimum of 400, a maximum width of 1080 and a maximum height of 1675, so a saved width
        // of 1500 becomes 1080.
        window.minHeight = window.minWidth = (int) (AppSettings.uiScale * 200.0F);
        window.maxWidth = (int) (layout.getWidth() * 0.9);
        int maxHeight = layout.getHeight() - 125;
        window.maxHeight = maxHeight;
        // Keep the saved size within the allowed bounds
        if (width < window.minWidth) {
            width = window.minWidth;
        } else if (width > window.maxWidth) {
            width = window.maxWidth;
        }
        if (height < window.minHeight) {
            height = window.minHeight;
        } else if (height > maxHeight) {
            height = maxHeight;
        }
        // The clamped size goes straight into the content view's layout params.
        ViewGroup.LayoutParams layoutParams = window.contentView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        window.contentView.setLayoutParams(layoutParams);
        window.dragHelper = new DragHelper((Activity) activityRef.get(), window, "library_window");
        float x = sharedPreferences.getFloat("xPosition", 0.0F);
        // With no saved position, x is 0 and y centers the window vertically. Example: a layout
        // height of 1800 and a window height of 600 give y = 600.
        float y = sharedPreferences.getFloat("yPosition", Math.abs(layout.getHeight() - height) / 2.0F);
        DragHelper positionHelper = window.dragHelper;
        positionHelper.x = x;
        positionHelper.y = y;
        // DragHelper receives the position and applies it to the window.
        positionHelper.apply();
        window.collapseColor = sharedPreferences.getInt("collapse_color", window.collapseColor);
        window.closeAction = sharedPreferences.getInt("after_selection_action", window.closeAction);
        window.listTextSize = sharedPreferences.getInt("text_size", -1);
        window.applyTextSize();
        window.applyTheme();
        // The search panel is reopened only if it was open when the preferences were last saved.
        if (showSearch) {
            window.searchVisible = true;
            window.searchPanel.setVisibility(0);
            window.searchDivider.setVisibility(0);
            window.searchToggleButton.setToggled(true);
        }
        // The window is registered against the host activity.
        WindowRegistry.register(app.activity, window);
    }

    /** Slides the bottom toolbar into view and stops any auto-scroll. */
    public final void showToolbar() {
        ReaderController rc = controller;
        // A second call while the toolbar is shown does nothing.
        if (!bottomBarVisible) {
            AutoScroll autoScroll = rc.autoScroll;
            // A running auto-scroll is stopped; otherwise any page animation is cancelled, so the
            // page holds still while the toolbar comes up.
            if (autoScroll.running) {
                autoScroll.stop();
            } else {
                PagedSheetView pageView = rc.pagesView;
                if (pageView != null) {
                    pageView.cancelAnimations();
                }
            }
            // An unpinned header slides in with the toolbar unless keepVisible is set; a pinned
            // header is left alone.
            if (!AppSettings.toolbarPinned && !keepVisible) {
                setTopBarVisible(true);
            }
            // The remembered tool panel reopens and the bottom page bar slides in before the
            // toolbar itself starts moving.
            selectActiveTool();
            updateBottomBar();
            bottomToolbar.setVisibility(View.VISIBLE);
            // The toolbar slides from its hidden offset to 0 over 200 ms; ToolbarAnimationUpdater
            // type 0 runs on each animation frame.
            bottomToolbar.animate()
                    .setListener(null)
                    .setDuration(200L)
                    .translationY(0.0f)
                    .setUpdateListener(new ToolbarAnimationUpdater(this, 0))
                    .withLayer();
            NotePanel panel = infoPanel;
            if (panel != null) {
                View content = panel.overlayView;
                if (content != null && content.getParent() != null) {
                    // An attached info panel overlay moves up to clear the toolbar plus 5 scaled
                    // pixels, and also clears the page bar when that bar shows. Example: a toolbar
                    // of 120, uiScale 2 and a page bar of 80 give -130, or -210 with the page bar.
                    int offset = -bottomToolbar.getHeight() - (int) (AppSettings.uiScale * 5.0f);
                    PlaybackState state = rc.viewState;
                    Setlist setlist = (Setlist) state.setlist;
                    Song song = state.currentSong;
                    int targetY = (setlist == null || (setlist.songs.size() != 1 || song == null || song.pageCount != 1)
                            && (rc.viewMode != 1 || setlist.scrollMode != 2))
                            && AppSettings.toolsMode != 0 ? offset - bottomBar.getHeight() : offset;
                    infoPanel.overlayView.animate()
                            .setListener(null)
                            .setDuration(200L)
                            .translationY(targetY)
                            .setUpdateListener(new ToolbarAnimationUpdater(this, 1))
                            .withLayer();
                }
            }
            // Marking the bars as animating lets updateLayout follow the slide frame by frame.
            animatingBars = true;
            animStartTime = Clock.now();
            bottomLayoutParams.bottomMargin *= 3;
            overlayManager.box.requestLayout();
            // The quick action box comes up with the toolbar.
            overlayManager.pressListener.run();
            PanelToggleButton tool = activeTool;
            if (tool != null) {
                tool.view.requestLayout();
            }
            // In show mode 1 the player panel comes up with the toolbar unless the user hid it.
            // Unless autoShowMode is 1, it shows only when its playlist has tracks.
            PlayerPanel playerPanel = rc.audioManager;
            if (playerPanel.showMode == 1 && !playerPanel.hiddenByUser) {
                if (playerPanel.autoShowMode != 1) {
                    PlaylistManager playlist = playerPanel.playlistManager;
                    if (playlist != null && playlist.getTrackCount() > 0) {
                        playerPanel.showPanel();
                    }
                } else {
                    playerPanel.showPanel();
                }
            }
            // The flag is set before updateLayout so the bottom inset counts the toolbar.
            bottomBarVisible = true;
            updateLayout();
            // The seek bar is told the toolbar is now shown.
            PageSeekController seekBar = seekBarController;
            if (seekBar != null) {
                seekBar.updateHalfVisibility(true);
            }
        }
    }

    public final void showPageSizeDialog(Song song, PdfDocumentState file) {
        HostActivity activity = controller.getActivity();
        int width = file.width;
        int height = file.height;
        // DialogResultCallback 5 carries the file and song back to this toolbar. The dialog is
        // prefilled with the file's stored width and height.
        DialogResultCallback callback = new DialogResultCallback(5, this, file, song, false);
        PageSizeFragment dialog = new PageSizeFragment(activity, R.layout.page_size_dialog);
        dialog.session = callback;
        dialog.pageWidth = width;
        dialog.pageHeight = height;
        dialog.showDialog();
    }

    /** Shows the bottom bar unless there is only one page to navigate. */
    public final void updateBottomBar() {
        PageLayoutManager rc = controller;
        PlaybackState state = rc.viewState;
        Setlist setlist = (Setlist) state.setlist;
        Song song = state.currentSong;
        // The page bar is hidden when there is nothing to step through: a setlist with one song of
        // one page, or a setlist in scroll mode 2 while the view mode is 1. Without a setlist it
        // is never hidden here.
        if (setlist != null && (setlist.songs.size() == 1 && song != null && song.pageCount == 1
                || rc.viewMode == 1 && setlist.scrollMode == 2)) {
            bottomBar.setVisibility(View.INVISIBLE);
            return;
        }
        // Otherwise the bar gets its shown params back; updateBottomBarVisibility and
        // animateBottomBar may have swapped them.
        bottomBar.setLayoutParams(bottomBarShownParams);
        // In tools mode 0 the bar's visibility is left alone. In other modes it starts below the
        // toolbar, at toolbar height plus bar height, and slides to 0. Example: 120 + 80 starts it
        // 200 px down.
        if (AppSettings.toolsMode != 0) {
            int height = bottomBar.getHeight();
            int offset = bottomToolbar.getHeight() + height;
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setTranslationY(offset);
            bottomBar.animate().setListener(null).setDuration(200L).translationY(0.0f).withLayer();
        }
    }

    public final void showSongFilesDialog() {
        SheetsApplication host = this.host;
        ReaderController rc = controller;
        PlaybackState state = rc.viewState;
        Song song = state.currentSong;
        if (song != null) {
            PdfDocumentState file = song.getFile(state.currentPage);
            // Only a PDF or image file is preselected; for a text file or no file, null is passed
            // and no selection callback is set.
            PdfDocumentState selectedFile = file != null && !file.isPdf() && !file.isImage() ? null : file;
            FileListDialog dialog = new FileListDialog(host.activity, rc.getCurrentSongList(), song, selectedFile,
                    host.database, true);
            if (selectedFile != null) {
                dialog.callback = new ReferenceHolder(this);
            }
            dialog.dismissListener = new DialogDismissHandler(this, 9);
            dialog.show();
        }
    }

    public final void setTopBarVisible(boolean visible) {
        if (visible) {
            wasShown = true;
            headerView.setVisibility(View.VISIBLE);
            View v = headerView;
            // Showing always starts one header height above its place and slides down, even when
            // the header was already visible.
            v.setTranslationY(-v.getHeight());
            headerView.animate().setListener(null).setDuration(200L).translationY(0f).withLayer();
            animatingBars = true;
            animStartTime = Clock.now();
            return;
        }
        wasShown = false;
        // Hiding slides the header up by its height, and VisibilityListener changes its visibility
        // when the slide ends.
        headerView.animate().setDuration(200L).withLayer().translationY(-headerView.getHeight())
                .setListener(new VisibilityListener(headerView, true)).start();
        animatingBars = true;
        animStartTime = Clock.now();
    }

    /** Opens a tool panel and highlights the button that opened it. */
    public final void activateTool(PanelToggleButton panel, TintableImageButton btn) {
        // onClick calls releaseActiveTool before this, so the button that was active before has
        // already lost its highlight.
        panel.show();
        activeTool = panel;
        activeButton = btn;
        btn.setColorFilterById(R.color.button_color_active);
    }

    public final void toggleNightMode() {
        SheetsApplication host = this.host;
        PageLayoutManager rc = controller;
        // Flipping the global flag and recording lastNightMode together keeps applySettings from
        // treating this switch as a new change.
        lastNightMode = AppSettings.nightMode ^= true;
        // The native renderer is switched when available. An UnsatisfiedLinkError marks the
        // library unavailable so later calls skip it, and other exceptions are ignored.
        try {
            if (PdfRenderLibrary.available) {
                PdfRenderLibrary.setNightMode(AppSettings.nightMode);
            }
            linkOverlay.applyTheme(AppSettings.nightMode);
            smartButtonEditor.setDarkMode(AppSettings.nightMode);
        } catch (Exception | ExceptionInInitializerError e) {
        } catch (UnsatisfiedLinkError e) {
            PdfRenderLibrary.available = false;
        }
        LibraryWindowView window = libraryWindow;
        if (window != null) {
            window.applyTheme();
        }
        // The new value is saved under "night_mode"; apply writes the preferences in the
        // background.
        SharedPreferences.Editor editor = PreferencesProvider.getPreferences(host.activity).edit();
        editor.putBoolean("night_mode", AppSettings.nightMode);
        Matcher matcher = AppUtils.matcher;
        editor.apply();
        // The page view repaints its background and child views in the new colors.
        PagedSheetView pageView = rc.pagesView;
        if (pageView != null) {
            pageView.updateBackground();
            rc.pagesView.invalidateChildViews(true);
        }
        TextView caption = captionView;
        if (caption != null) {
            // The caption gets white text at night and black otherwise (-1 and -16777216 as ARGB),
            // with a theme background to match.
            caption.setTextColor(AppSettings.nightMode ? -1 : -16777216);
            applyPanelBackground(captionView);
        }
        // A page count background of -1 follows the theme, so it is recomputed; fixed colors stay
        // as they are.
        if (pageCountView != null && AppSettings.pageCountBackground == -1) {
            updatePageCountBackground();
        }
        // Page data is refreshed and redrawn, and the song controller is told to reload.
        rc.refreshPageData(false);
        rc.notifyRedraw();
        ((HostActivity2) host.activity).songController.onLoaded();
    }

    /** Moves the annotations of the song's pages to the given positions. */
    public final void repositionItems(Song song, PointF point, PointF textPoint, boolean saveChanges) {
        SheetsApplication host = this.host;
        boolean transactionStarted = false;
        // Each anchor is one page of the song.
        for (int pageIndex = 0; pageIndex < song.anchors.size(); pageIndex++) {
            Anchor page = (Anchor) song.anchors.get(pageIndex);
            PdfDocumentState pageFile = page.file;
            // Only pages without a file, or with a text file, are processed. A text file with no
            // stored size takes textPoint; every other processed page, including one without a
            // file, takes point.
            if (pageFile == null || pageFile.isTextFile()) {
                PdfDocumentState file = page.file;
                PointF target;
                if (file != null && !file.hasSize()) {
                    target = textPoint;
                } else {
                    target = point;
                }
                ArrayList layers = (ArrayList) page.annotations.layers;
                int layerCount = layers.size();
                for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
                    ArrayList annotations = ((AnnotationGroup) layers.get(layerIndex)).annotations;
                    int annotationCount = annotations.size();
                    for (int index = 0; index < annotationCount; index++) {
                        Annotation2 annotation = (Annotation2) annotations.get(index);
                        // Type 0 annotations are skipped, as are those whose source size is
                        // already within 4 of the target on both axes.
                        if (annotation.getType() == 0 || AppUtils.nearlyEqual(annotation.sourcePageWidth, target.x, 4)
                                && AppUtils.nearlyEqual(annotation.sourcePageHeight, target.y, 4)) {
                            continue;
                        }
                        float x = target.x;
                        float y = target.y;
                        annotation.sourcePageWidth = x;
                        annotation.sourcePageHeight = y;
                        // The database transaction opens lazily on the first change of a page and
                        // closes after that page, so a page with no changes opens none. When
                        // saveChanges is false each change is still saved, only without a
                        // transaction.
                        if (saveChanges && !transactionStarted) {
                            host.database.beginTransaction();
                            transactionStarted = true;
                        }
                        host.database.saveAnnotationSourceSize(annotation);
                    }
                }
                if (saveChanges && transactionStarted) {
                    host.database.endTransactionSafely(true);
                    transactionStarted = false;
                }
            }
        }
    }

    @Override
    public final void onNumberSet(View view, int value) {
        ReaderController rc = controller;
        if (view == pageNumberView) {
            // The dialogs work in 1-based numbers: entering 5 goes to page index 4, and on the
            // setlist label to song index 4.
            rc.goToPage(value - 1, false);
            return;
        }
        if (view == seekBarController.pageLabel) {
            rc.goToSetlistSong(value - 1, true);
        }
    }

    public final void updatePageNumber(int page, Song song) {
        if (song != null && pageNumberView != null) {
            // When the page's label differs from its 1-based number, both are shown. Example: page
            // 2 labelled "iii" in a 10-page song shows "iii (3 / 10)"; unlabelled it shows "3 /
            // 10".
            String label = PageLayoutManager.getPageLabel(page, song);
            String number = String.valueOf(page + 1);
            if (!label.equals(number)) {
                String text = new StringBuilder(label).append(" (").append(number).append(" / ")
                        .append(song.pageCount).append(")").toString();
                pageNumberView.setText(text);
                return;
            }
            String text = new StringBuilder(number).append(" / ").append(song.pageCount).toString();
            pageNumberView.setText(text);
        }
    }

    /** Expands all tool panels to a share of the screen height that depends on the screen size, or restores them. */
    public final void setToolPanelsExpanded(boolean expand) {
        SheetsApplication host = this.host;
        PanelToggleButton firstTool = pageTool;
        int height;
        if (expand) {
            DisplayMetrics metrics = new DisplayMetrics();
            host.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The screen size bucket sets the share: 2 and below (small, normal) use 45%, 3
            // (large) 60%, larger 70%. Adding 0.5 rounds: 1920 px at 0.6 gives 1152.5, cast to
            // 1152.
            int screenSize = host.activity.getResources().getConfiguration().screenLayout & 0xf;
            int heightPixels = metrics.heightPixels;
            double pixels;
            double factor;
            if (screenSize <= 2) {
                pixels = heightPixels;
                factor = 0.45;
            } else if (screenSize <= 3) {
                pixels = heightPixels;
                factor = 0.6;
            } else {
                pixels = heightPixels;
                factor = 0.7;
            }
            height = (int) (pixels * factor + 0.5);
        } else {
            // Collapsing passes height 0, which applyPanelHeight ignores in favor of each panel's
            // remembered height.
            height = 0;
        }
        try {
            applyPanelHeight(firstTool, height, expand);
            applyPanelHeight(textTool, height, expand);
            applyPanelHeight(drawTool, height, expand);
            applyPanelHeight(markTool, height, expand);
            applyPanelHeight(highlightTool, height, expand);
            // Only the page panel and, if different, the active panel request a layout; the others
            // pick up their new height when next shown.
            firstTool.view.requestLayout();
            PanelToggleButton tool = activeTool;
            if (tool != null && tool != firstTool) {
                tool.view.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the total page count of a text song on its first page. */
    public final void updatePageCount(int page, Song song) {
        // While the setting is off nothing happens here; applyPageCountSettings hides the view
        // instead.
        if (AppSettings.showPageCount) {
            if (song != null) {
                ArrayList files = song.files;
                // The total is shown only for a non-ABC text song on its first page, once the
                // first file's text is loaded; it is read from that file's pageNumber.
                if (song.isTextSong() && !song.isAbc() && page == 0 && files.size() > 0
                        && ((PdfDocumentState) files.get(0)).textBuffer != null) {
                    int total = ((PdfDocumentState) files.get(0)).pageNumber;
                    if (total > 0) {
                        String text = pagesLabelPrefix + " " + total;
                        pageCountView.setText(text);
                        // Showing the count marks the layout dirty and places the overlays again,
                        // because the caption and info text stack against it.
                        if (pageCountView.getVisibility() != 0) {
                            pageCountView.setVisibility(0);
                            layoutDirty = true;
                            updateLayout();
                            return;
                        }
                        return;
                    }
                    if (pageCountView.getVisibility() != 8) {
                        pageCountView.setVisibility(8);
                        // Hiding it needs a new layout only when a caption or info overlay could
                        // have been stacked against it.
                        if (!AppSettings.showCaption && !AppSettings.showClockOnScore) {
                            return;
                        }
                        layoutDirty = true;
                        updateLayout();
                        return;
                    }
                    return;
                }
            }
            // Any other song or page hides the count.
            if (pageCountView.getVisibility() != 8) {
                pageCountView.setVisibility(8);
                if (AppSettings.showCaption || AppSettings.showClockOnScore) {
                    layoutDirty = true;
                    updateLayout();
                }
            }
        }
    }

    /** Updates the next-song banner and the text file buttons; returns whether the banner changed. */
    public final boolean updateNextSong() {
        NextUpBanner banner = autoScroller;
        ReaderController rc = controller;
        PlaybackState state = rc.viewState;
        Setlist setlist = (Setlist) state.setlist;
        Song song = state.currentSong;
        boolean inSetlist = rc.isInSetlist();
        int page = state.currentPage;
        int visibility = 0;
        boolean changed;
        if (inSetlist) {
            // In a setlist the banner shows the next song. A temporary single-song setlist (id
            // below 0) with auto-load on takes the next song from the song controller; otherwise
            // the next setlist entry. showSong and hideNextUp report whether the banner changed.
            changed = banner.showSong(setlist.id < 0 && setlist.songs.size() == 1 && AppFlags.autoLoadNextSong
                    ? ((HostActivity2) rc.getActivity()).songController.nextSongIn(song, false)
                    : setlist.getSong(state.songIndex + 1));
            banner.updateCapoVisibility();
        } else {
            changed = banner.hideNextUp();
        }
        // The text menu and transpose buttons show only for a text-based file and are updated only
        // when their visibility differs.
        if (song != null) {
            PdfDocumentState file = song.getFile(page);
            if (file == null || !file.isTextBased()) {
                visibility = 8;
            }
            if (this.textMenuButton.getVisibility() != visibility) {
                this.textMenuButton.setVisibility(visibility);
            }
            if (transposeButton.getVisibility() != visibility) {
                transposeButton.setVisibility(visibility);
            }
        }
        // A changed banner changes the top inset, so the layout is redone.
        if (changed) {
            updateLayout();
        }
        return changed;
    }

    public final void updatePanButtonVisibility() {
        View button = this.panButton;
        int mode;
        int visibility;
        // The pan button hides when the setting hides it or in view modes 1 and 2.
        if (!AppSettings.hidePanButton && (mode = controller.viewMode) != 2 && mode != 1) {
            visibility = 0;
        } else {
            visibility = 8;
        }
        button.setVisibility(visibility);
    }

    public final void updateBottomBarVisibility() {
        PageLayoutManager rc = controller;
        try {
            PlaybackState state = rc.viewState;
            Setlist setlist = (Setlist) state.setlist;
            Song song = state.currentSong;
            int visibility = bottomBar.getVisibility();
            // hiddenVisibility is the visibility the page bar would have if left alone: INVISIBLE
            // when hideBars is on, VISIBLE otherwise.
            int hiddenVisibility = AppSettings.hideBars ? 4 : 0;
            // The same one-page rule as updateBottomBar hides the bar. Otherwise tools mode 0
            // hides it, mode 2 shows it, and mode 1 leaves it.
            if (setlist != null && (setlist.songs.size() == 1 && song != null && song.pageCount == 1
                    || rc.viewMode == 1 && setlist.scrollMode == 2)) {
                bottomBar.setVisibility(4);
            } else {
                int toolsMode = AppSettings.toolsMode;
                if (toolsMode == 0) {
                    bottomBar.setVisibility(4);
                } else if (toolsMode == 2) {
                    bottomBar.setVisibility(0);
                }
            }
            int toolsMode = AppSettings.toolsMode;
            // Tools mode 2 docks the bar with hiddenBottomParams, set only when not already in
            // use.
            if (toolsMode == 2) {
                ViewGroup.LayoutParams layoutParams = bottomBar.getLayoutParams();
                RelativeLayout.LayoutParams params = this.hiddenBottomParams;
                if (layoutParams != params) {
                    bottomBar.setLayoutParams(params);
                    return;
                }
            } else if (toolsMode == 1 && visibility != hiddenVisibility && visibility == 0 && !bottomBarVisible) {
                animateBottomBar(false);
            }
        } catch (Exception e) {
        }
    }

    public final void showInfoPanel(Song song) {
        ReaderController rc = controller;
        NotePanel panel = infoPanel;
        // The info panel is created once, with an empty diagram bitmap list, and reused for every
        // song after that.
        if (panel == null) {
            panel = new NotePanel();
            panel.diagramBitmaps = new ArrayList<>();
            infoPanel = panel;
        }
        panel.showOverlay(rc.getActivity(), rc, song, rootLayout);
    }

    /** Closes the active tool panel and resets the button highlight, keeping the panel as active. */
    public final void releaseActiveTool() {
        PanelToggleButton panel = activeTool;
        // Because activeTool is kept, the next showToolbar reopens this panel through
        // selectActiveTool.
        if (panel != null) {
            panel.hide();
        }
        TintableImageButton btn = activeButton;
        if (btn != null) {
            btn.setColorFilterById(R.color.button_color);
        }
        activeButton = null;
    }

    /** Deactivates the current tool and resets the active button to normal. */
    public final void clearActiveTool() {
        TintableImageButton btn = activeButton;
        // Unlike releaseActiveTool, the panel reference is dropped as well, so the tool stays
        // closed when the toolbar is shown again.
        if (btn != null) {
            btn.setColorFilterById(R.color.button_color);
        }
        PanelToggleButton panel = activeTool;
        if (panel != null) {
            panel.hide();
            activeTool = null;
        }
        activeButton = null;
    }

    public final void createSnippet(Song song, String title, PdfDocumentState file, int page, boolean keepOriginal,
            boolean openSnippet, boolean copyAnnotations, boolean copyAudio, boolean copyBookmarks) {
        Song snippet = new Song();
        snippet.title = title;
        // The snippet is a new song holding only the given file, flagged as a snippet.
        snippet.addFile(file, false);
        snippet.isSnippet = true;
        SheetsApplication host = this.host;
        Context context = host.activity;
        // An indeterminate, non-cancelable progress dialog is handed to SnippetTask, which is
        // posted to the sheet view with every copy option.
        ProgressDialog dialog = ProgressDialog.show(context, context.getString(R.string.creating_snippet_title),
                host.activity.getString(R.string.creating_snippet_msg), true, false);
        host.sheetView.postTask(true, new SnippetTask(this, snippet, song, page, file, openSnippet, keepOriginal, dialog,
                copyAnnotations, copyAudio, copyBookmarks));
    }

    public final void showCreateSnippetDialog() {
        PageLayoutManager rc = controller;
        PlaybackState state = rc.viewState;
        Song song = state.currentSong;
        int page = state.currentPage;
        if (song == null) {
            return;
        }
        // The anchor of the current page gives the file and the page within that file to start the
        // snippet from.
        Anchor songPage = song.getAnchor(page);
        BaseDialog dialog = new SnippetDialog(rc.getActivity(), song, songPage.file, songPage.filePage,
                rc.getActivity().getString(R.string.create_snippet_title), this);
        dialog.dismissListener = new DialogDismissHandler(this, 0);
        dialog.showDialog();
    }

    /** Opens the song editor for the current song. */
    public final void openSongEditor(boolean pageEditor) {
        SheetsApplication host = this.host;
        Song song = controller.viewState.currentSong;
        if (song != null && host.activity != null) {
            Intent intent = new Intent(host.activity, SongEditorActivity.class);
            intent.putExtra("com.quabevel.mobilesheetspro.SongId", song.id);
            // The extra opens the editor on page order instead of the song fields.
            if (pageEditor) {
                intent.putExtra("com.quabevel.mobilesheetspro.ForPageOrder", true);
            }
            // The song's position in the shown song list is kept in host.lastPosition; it is -1
            // when another kind of list is shown.
            BaseSongListFragment shownFragment = ((HostActivity2) host.sheetView.getActivity()).songController.currentFragment;
            SongListFragment fragment = shownFragment instanceof SongListFragment ? (SongListFragment) shownFragment : null;
            if (fragment != null) {
                host.lastPosition = fragment.getPositionOf(song);
            } else {
                host.lastPosition = -1;
            }
            // The reader is prepared for exit, and the editor's result comes back under request
            // code 102.
            host.sheetView.prepareForExit();
            host.activity.startActivityForResult(intent, 102);
        }
    }

    public final int getIndicatorSize() {
        ScrollBarOverlay overlay = controller.scrollIndicator;
        float scale;
        if (overlay != null) {
            ScrollBarThumb thumb = overlay.thumb;
            if (thumb != null) {
                // A shown scroll thumb gives the size; otherwise it is 36 scaled by uiScale, e.g.
                // 54 at a uiScale of 1.5.
                return thumb.getSize();
            }
            scale = AppSettings.uiScale;
        } else {
            scale = AppSettings.uiScale;
        }
        return (int) (scale * 36.0F);
    }

    /** Slides the bottom toolbar (and the top bar unless pinned) off-screen. */
    public final void hideToolbar(boolean delayHeader) {
        if (bottomBarVisible) {
            // delayHeader hides the header even when the toolbar is pinned; keepVisible keeps it
            // in every case.
            if ((delayHeader || !AppSettings.toolbarPinned) && !keepVisible) {
                setTopBarVisible(false);
            }
            PanelToggleButton activePanel = activeTool;
            if (activePanel != null) {
                activePanel.hide();
            }
            // The toolbar slides down by its own height, and VisibilityListener changes its
            // visibility when the slide ends.
            bottomToolbar.animate()
                    .setDuration(200L)
                    .withLayer()
                    .setUpdateListener(null)
                    .translationY(bottomToolbar.getHeight())
                    .setListener(new VisibilityListener(bottomToolbar, true));
            NotePanel panel = infoPanel;
            if (panel != null) {
                View content = panel.overlayView;
                if (content != null && content.getParent() != null) {
                    // An attached info panel overlay slides back to its resting offset of 0.
                    infoPanel.overlayView.animate()
                            .setDuration(200L)
                            .withLayer()
                            .setUpdateListener(null)
                            .translationY(0.0f)
                            .setListener(new VisibilityListener(infoPanel.overlayView, false));
                }
            }
            animatingBars = true;
            animStartTime = Clock.now();
            RelativeLayout.LayoutParams lp = bottomLayoutParams;
            if (lp != null) {
                // This undoes the tripling from showToolbar; e.g. a margin of 60 goes back to 20.
                lp.bottomMargin /= 3;
                overlayManager.box.requestLayout();
            }
            // The quick action box's release listener runs, matching the press listener that
            // showToolbar ran.
            overlayManager.releaseListener.run();
            // The page bar leaves with the toolbar, or is docked in tools mode 2.
            animateBottomBar(delayHeader);
            PlayerPanel playerPanel = controller.audioManager;
            // In show mode 1 the player panel follows the toolbar and hides.
            if (playerPanel.showMode == 1) {
                playerPanel.hidePanel();
            }
            // Clearing the flag before updateLayout drops the toolbar from the bottom inset.
            bottomBarVisible = false;
            updateLayout();
            PageSeekController seekBar = seekBarController;
            if (seekBar != null) {
                seekBar.updateHalfVisibility(false);
            }
        }
    }

    /** Slides the bottom bar away, or docks it when it is always shown. */
    public final void animateBottomBar(boolean delayHeader) {
        // In tools mode 2 the bar stays on screen and only takes its docked params, unless
        // delayHeader is set.
        if (!delayHeader && AppSettings.toolsMode == 2) {
            bottomBar.setLayoutParams(hiddenBottomParams);
            return;
        }
        // Otherwise the bar slides down by toolbar height plus its own height, so it also clears
        // the area the toolbar covered.
        int height = bottomBar.getHeight();
        int offset = bottomToolbar.getHeight() + height;
        bottomBar.animate()
                .setDuration(200L)
                .withLayer()
                .translationY(offset)
                .setListener(new VisibilityListener(bottomBar, true));
    }

    @Override
    public final void onClick(View view) {
        SheetsApplication host = this.host;
        ReaderController rc = controller;
        PlaybackState state = rc.viewState;
        // Tapping the highlighted tool button closes its panel and clears the active tool.
        if (view == this.activeButton) {
            clearActiveTool();
            return;
        }
        if (view == cancelButton) {
            cancelMode();
            return;
        }
        if (view == backButton) {
            // Back passes through the activity's dispatcher, but not within 500 ms of
            // lastBackPressTime.
            if (Clock.now() - this.lastBackPressTime >= 500L && host != null) {
                HostActivity activity = host.activity;
                if (activity != null) {
                    activity.getOnBackPressedDispatcher().onBackPressed();
                    return;
                }
            }
        } else if (view == setlistButton) {
            Song song = state.currentSong;
            if (song != null) {
                Setlist setlist = (Setlist) state.setlist;
                // With no setlist, or a temporary one, the setlist group shown in the library is
                // used if there is one; an exception while looking it up cancels the click.
                if (setlist == null || setlist.id < 0) {
                    try {
                        BaseSongListFragment shown = ((HostActivity2) host.sheetView.getActivity()).songController.currentFragment;
                        SortableSongList group = shown instanceof LibraryGroupFragment ? ((LibraryGroupFragment) shown).currentGroup : null;
                        if (group instanceof Setlist) {
                            setlist = (Setlist) group;
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
                HostActivity activity = host.activity;
                SongLibrary database = host.database;
                // SetlistDialog reports a selection through handler 8 and its dismissal through
                // handler 14.
                SetlistDialog dialog = new SetlistDialog(activity, setlist, song, database, rc);
                dialog.selectionListener = new ToolbarActionHandler(this, 8);
                dialog.dismissListener = new DialogDismissHandler(this, 14);
                dialog.show();
                return;
            }
        } else {
            if (view == this.moreMenuButton) {
                // The "more" menu lists crop, rearrange (PDF files only), clock, rotate, sharpen,
                // orientation lock, annotations, night mode and zoom settings. Entries whose
                // option is on are tinted active.
                Resources resources = host.activity.getResources();
                HostActivity activity = host.activity;
                PopupListMenu popup = new PopupListMenu(activity, false);
                PopupItem cropItem = new PopupItem();
                cropItem.title = resources.getString(R.string.crop);
                // (ResourcesCompat read its typed-value cache here; getDrawable below needs none.)
                cropItem.icon = resources.getDrawable(R.drawable.crop_button_small, null);
                PopupItem rearrangeItem = new PopupItem();
                rearrangeItem.title = resources.getString(R.string.rearrange_pages);
                rearrangeItem.icon = resources.getDrawable(R.drawable.reorder_pages, null);
                PopupItem clockItem = new PopupItem();
                clockItem.title = resources.getString(R.string.clock_settings);
                clockItem.icon = resources.getDrawable(R.drawable.access_time, null);
                PopupItem rotateItem = new PopupItem();
                rotateItem.title = resources.getString(R.string.rotate);
                rotateItem.icon = resources.getDrawable(R.drawable.rotate_left_button, null);
                PopupItem sharpenItem = new PopupItem();
                sharpenItem.title = resources.getString(R.string.sharpen_image);
                Song song = state.currentSong;
                sharpenItem.icon = resources.getDrawable(R.drawable.sharpen_button, null);
                if (song != null && song.sharpen) {
                    sharpenItem.tintColorId = R.color.button_color_active;
                }
                PopupItem lockItem = new PopupItem();
                // The orientation lock label is reused without its colon.
                lockItem.title = resources.getString(R.string.orientation_lock).replace(" :", "").replace(":", "");
                lockItem.icon = resources.getDrawable(R.drawable.lock_button, null);
                if (rc.orientationLock.locked) {
                    lockItem.tintColorId = R.color.button_color_active;
                }
                PopupItem annotationsItem = new PopupItem();
                annotationsItem.title = resources.getString(R.string.show_annotations);
                annotationsItem.icon = resources.getDrawable(R.drawable.show_annotations_button, null);
                if (rc.showAnnotations) {
                    annotationsItem.tintColorId = R.color.button_color_active;
                }
                PopupItem nightModeItem = new PopupItem();
                nightModeItem.title = resources.getString(R.string.night_mode_pref);
                nightModeItem.icon = resources.getDrawable(R.drawable.night_mode_button, null);
                if (AppSettings.nightMode) {
                    nightModeItem.tintColorId = R.color.button_color_active;
                }
                popup.addItem(cropItem);
                // Shifts the item indexes when the rearrange entry is left out
                int rearrangeOffset;
                if (song != null) {
                    PdfDocumentState file = song.getFile(state.currentPage);
                    if (file != null && file.isPdf()) {
                        popup.addItem(rearrangeItem);
                        rearrangeOffset = 0;
                    } else {
                        rearrangeOffset = -1;
                    }
                } else {
                    rearrangeOffset = -1;
                }
                popup.addItem(clockItem);
                popup.addItem(rotateItem);
                popup.addItem(sharpenItem);
                popup.addItem(lockItem);
                popup.addItem(annotationsItem);
                popup.addItem(nightModeItem);
                PopupItem zoomItem = new PopupItem();
                zoomItem.title = resources.getString(R.string.zoom_pan_settings);
                zoomItem.icon = resources.getDrawable(R.drawable.zoom_settings, null);
                popup.addItem(zoomItem);
                // The button stays highlighted while the menu is open; handler 2 receives the
                // dismissal.
                this.moreMenuButton.highlight();
                popup.addDismissListener(new ToolbarActionHandler(this, 2));
                // The offset goes with the menu so positions after crop can be matched with or
                // without the rearrange entry; without it, clock settings sits at position 1
                // instead of 2.
                popup.listener = new IndexedCallback(rearrangeOffset, 4, this);
                TintableImageButton anchor = this.moreMenuButton;
                popup.show(anchor, anchor);
                return;
            }
            if (view == pageTurnButton) {
                HostActivity activity = rc.getActivity();
                Resources resources = activity.getResources();
                DialogBuilder builder = AppUtils.createDialogBuilder(activity);
                DialogParams params = (DialogParams) builder.target;
                params.title = resources.getString(R.string.two_page_turn_mode_title);
                String[] stringArray = resources.getStringArray(R.array.two_page_turn_modes);
                ArrayList list = new ArrayList<>();
                // The icons follow turn modes 0 to 2, as in updatePageTurnIcon, and at most three
                // rows are built even if the array is longer.
                int[] icons = {R.drawable.two_page_single_mode_button, R.drawable.two_page_double_mode_button,
                        R.drawable.two_page_alternate_mode_button};
                for (int i = 0; i < stringArray.length && i < 3; i++) {
                    HashMap map = new HashMap<>();
                    map.put("Text", stringArray[i]);
                    // The icon goes in as a resource id string; SimpleAdapter turns such a string
                    // into an image resource.
                    map.put("Icon", String.valueOf(icons[i]));
                    list.add(map);
                }
                String[] from = {"Text", "Icon"};
                int[] to = {R.id.spinner_text, R.id.spinner_icon};
                SimpleAdapter adapter = new SimpleAdapter(activity, list, R.layout.mode_spinner_item, from, to);
                // SelectionCallback 20 takes the chosen mode and handler 5 the dismissal.
                SelectionCallback selectionCallback = new SelectionCallback(this, 20);
                params.adapter = adapter;
                params.itemClickListener = selectionCallback;
                params.dismissListener = new DialogDismissHandler(this, 5);
                builder.show();
                return;
            }
            if (view == editButton) {
                openSongEditor(false);
                return;
            }
            if (view == this.textMenuButton) {
                // The button is shown only for a text-based file (updateNextSong), so the song is
                // read without a null check. ABC songs get a three-entry menu.
                if (state.currentSong.isAbc()) {
                    HostActivity activity = rc.getActivity();
                    PopupListMenu popup = new PopupListMenu(activity, false);
                    PopupItem abcItem = new PopupItem();
                    abcItem.title = rc.getActivity().getString(R.string.abcSettingsTitle);
                    PopupItem editItem = new PopupItem();
                    editItem.title = rc.getActivity().getString(R.string.edit_text_file);
                    PopupItem pageSizeItem = new PopupItem();
                    pageSizeItem.title = rc.getActivity().getString(R.string.set_page_size);
                    popup.addItem(abcItem);
                    popup.addItem(editItem);
                    popup.addItem(pageSizeItem);
                    popup.listener = new ToolbarActionHandler(this, 3);
                    ImageButton anchor = this.textMenuButton;
                    popup.show(anchor, anchor);
                    return;
                }
                // Other text songs get display, capo, edit, page size and advanced entries,
                // handled by MultiListener 22.
                Context context = rc.getActivity();
                PopupListMenu popup = new PopupListMenu(context, false);
                PopupItem displayItem = new PopupItem();
                displayItem.title = context.getString(R.string.text_display_settings);
                PopupItem capoItem = new PopupItem();
                capoItem.title = context.getString(R.string.title_capo_settings);
                PopupItem editItem = new PopupItem();
                editItem.title = context.getString(R.string.edit_text_file);
                PopupItem pageSizeItem = new PopupItem();
                pageSizeItem.title = context.getString(R.string.set_page_size);
                PopupItem advancedItem = new PopupItem();
                advancedItem.title = context.getString(R.string.advanced_settings);
                popup.addItem(displayItem);
                popup.addItem(capoItem);
                popup.addItem(editItem);
                popup.addItem(pageSizeItem);
                popup.addItem(advancedItem);
                // The chord overlay entry is offered only when the overlay is not shown and the
                // chord diagrams go in the overlay (position 1).
                if (!AppFileTypes.chordOverlayShown && AppFileTypes.diagramPosition == 1) {
                    PopupItem overlayItem = new PopupItem();
                    overlayItem.title = context.getString(R.string.show_chord_overlay);
                    popup.addItem(overlayItem);
                }
                popup.listener = new MultiListener(22, this, context);
                ImageButton anchor = this.textMenuButton;
                popup.show(anchor, anchor);
                return;
            }
            if (view == transposeButton) {
                Song song = state.currentSong;
                if (song != null) {
                    PdfDocumentState file = song.getFile(state.currentPage);
                    if (file != null && song.isTextSong()) {
                        // ABC files use the dialog built from a layout. Its working settings start
                        // from a clone of the file's pageBounds, and the original settings keep
                        // the file's object; without one, a RenderState(-1) is used for both.
                        if (file.isAbc()) {
                            Context context = host.activity;
                            SongLibrary database = host.database;
                            MultiListener callback = new MultiListener(21, this, song);
                            TransposeDialog dialog = new TransposeDialog(context, R.layout.transpose_dialog);
                            dialog.editor = database;
                            dialog.song = song;
                            dialog.selection = file;
                            dialog.callback = callback;
                            dialog.originalKeyLabel = context.getString(R.string.original_key);
                            RenderState key = file.pageBounds;
                            if (key != null) {
                                dialog.workingSettings = key.clone();
                                dialog.originalSettings = key;
                            } else {
                                RenderState unknownKey = new RenderState(-1);
                                dialog.originalSettings = unknownKey;
                                dialog.workingSettings = unknownKey.clone();
                            }
                            dialog.dismissListener = new DialogDismissHandler(this, 2);
                            dialog.showDialog();
                            return;
                        }
                        // Other text files use the dialog built for song, file and database, with
                        // handler 1 for the result.
                        HostActivity activity = host.activity;
                        SongLibrary database = host.database;
                        ToolbarActionHandler handler = new ToolbarActionHandler(this, 1);
                        BaseDialog dialog = new TransposeDialog(activity, song, file, database, handler);
                        dialog.dismissListener = new DialogDismissHandler(this, 3);
                        dialog.showDialog();
                        return;
                    }
                }
            } else {
                if (view == panButton) {
                    // The pan state flips, and button and page view are set to the same value.
                    boolean panning = !rc.pagesView.isPanning;
                    panButton.setToggled(panning);
                    rc.pagesView.setIsPanning(panning);
                    return;
                }
                if (view == this.toolsMenuButton) {
                    if (host != null) {
                        HostActivity activity = host.activity;
                        if (activity != null) {
                            Resources resources = activity.getResources();
                            PopupListMenu popup = new PopupListMenu(activity, false);
                            PopupItem printItem = new PopupItem();
                            printItem.title = resources.getString(R.string.ab_print);
                            // (ResourcesCompat read its typed-value cache here; getDrawable below needs none.)
                            printItem.icon = resources.getDrawable(R.drawable.ab_print, null);
                            PopupItem snippetItem = new PopupItem();
                            snippetItem.title = resources.getString(R.string.create_snippet_title);
                            snippetItem.icon = resources.getDrawable(R.drawable.snippet_button, null);
                            PopupItem findItem = new PopupItem();
                            findItem.title = resources.getString(R.string.find_song_title);
                            findItem.icon = resources.getDrawable(R.drawable.search_button, null);
                            PopupItem scrollItem = new PopupItem();
                            scrollItem.title = resources.getString(R.string.start_scroll);
                            scrollItem.icon = resources.getDrawable(R.drawable.start_scroll_button, null);
                            PopupItem scrollSettingsItem = new PopupItem();
                            scrollSettingsItem.title = resources.getString(R.string.scroll_settings);
                            scrollSettingsItem.icon = resources.getDrawable(R.drawable.scroll_settings_button, null);
                            PopupItem libraryItem = new PopupItem();
                            libraryItem.title = resources.getString(R.string.show_library_window);
                            libraryItem.icon = resources.getDrawable(R.drawable.rectangle, null);
                            popup.addItem(printItem);
                            popup.addItem(snippetItem);
                            popup.addItem(findItem);
                            popup.addItem(scrollItem);
                            popup.addItem(scrollSettingsItem);
                            popup.addItem(libraryItem);
                            this.toolsMenuButton.highlight();
                            // ToolsMenuHandler receives both the item click and the menu's
                            // dismissal.
                            popup.addDismissListener(new ToolsMenuHandler(this, activity));
                            popup.listener = new ToolsMenuHandler(this, activity);
                            TintableImageButton anchor = this.toolsMenuButton;
                            popup.show(anchor, anchor);
                            return;
                        }
                    }
                } else if (view == this.halfPageButton) {
                    // Half-page selection works only in dual offset mode. Scrolling stops unless
                    // input is locked, and the page view's overlay begins step 1 of the selection.
                    if (rc.isDualOffsetMode()) {
                        PagedScrollView pageView = (PagedScrollView) rc.pagesView;
                        pageView.halfPageMode = true;
                        pageView.zoomAdjustPending = true;
                        if (!pageView.inputLocked) {
                            pageView.stopScrollers();
                        }
                        pageView.sheetController.overlay.switchPageMode(1);
                        return;
                    }
                } else {
                    if (view == displayButton) {
                        HostActivity activity = rc.getActivity();
                        // Display settings are blocked while audio plays in mirror mode; a
                        // snackbar explains why.
                        if (rc.activityHost.isAudioPlaying() && rc.activityHost.audioPlayer.mirrorMode) {
                            AppUtils.showSnackbarMessage(activity, rc.container.getRootView(),
                                    activity.getString(R.string.not_accessible_book_mode), 1);
                            return;
                        }
                        Song song = state.currentSong;
                        // The dialog opens with the saved landscape and portrait modes and is
                        // registered with a DialogHost activity.
                        int landscapeMode = rc.savedLandscapeMode;
                        int portraitMode = rc.savedPortraitMode;
                        DisplaySettingsDialog dialog = new DisplaySettingsDialog(activity, R.layout.display_settings_dialog);
                        dialog.selectedIndex = -1;
                        dialog.orientations = activity.getResources().getStringArray(R.array.orientations);
                        dialog.song = song;
                        dialog.controller = rc;
                        dialog.landscapeMode = landscapeMode;
                        dialog.portraitMode = portraitMode;
                        dialog.database = rc.activityHost.database;
                        if (activity instanceof DialogHost) {
                            ((DialogHost) activity).registerDialog(dialog);
                        }
                        dialog.dismissListener = new DialogDismissHandler(this, 4);
                        dialog.show();
                        return;
                    }
                    if (view == this.scaleButton) {
                        HostActivity activity = rc.getActivity();
                        Song song = state.currentSong;
                        // The scale dialog works the same way with the landscape and portrait
                        // layouts; handler 1 gets its dismissal.
                        int landscapeScale = rc.landscapeLayout;
                        int portraitScale = rc.portraitLayout;
                        ScaleSettingsDialog dialog = new ScaleSettingsDialog(activity, R.layout.scale_settings_dialog);
                        dialog.selectedIndex = -1;
                        dialog.orientations = activity.getResources().getStringArray(R.array.orientations);
                        dialog.song = song;
                        dialog.controller = rc;
                        dialog.landscapeScale = landscapeScale;
                        dialog.portraitScale = portraitScale;
                        dialog.database = rc.activityHost.database;
                        if (activity instanceof DialogHost) {
                            ((DialogHost) activity).registerDialog(dialog);
                        }
                        dialog.dismissListener = new DialogDismissHandler(this, 1);
                        dialog.show();
                        return;
                    }
                    if (view == audioButton) {
                        PlayerPanel playerPanel = rc.audioManager;
                        // The audio button toggles the player panel.
                        if (playerPanel.shown) {
                            playerPanel.hidePanel();
                            return;
                        }
                        playerPanel.showPanel();
                        return;
                    }
                    // Every view not matched above first closes the current tool, so a tool button
                    // switches tools and settings also closes the open panel.
                    releaseActiveTool();
                    TintableImageButton pageButton = this.pageToolButton;
                    if (view == pageButton) {
                        activateTool(pageTool, pageButton);
                        return;
                    }
                    TintableImageButton textButton = this.textToolButton;
                    if (view == textButton) {
                        activateTool(textTool, textButton);
                        return;
                    }
                    TintableImageButton drawButton = this.drawToolButton;
                    if (view == drawButton) {
                        activateTool(drawTool, drawButton);
                        return;
                    }
                    TintableImageButton markButton = this.markToolButton;
                    if (view == markButton) {
                        activateTool(markTool, markButton);
                        return;
                    }
                    if (view == this.menuButton) {
                        // The menu button starts annotating with no tool panel or highlight.
                        rc.startAnnotating(null);
                        return;
                    }
                    TintableImageButton highlightButton = this.highlightToolButton;
                    if (view == highlightButton) {
                        activateTool(highlightTool, highlightButton);
                        return;
                    }
                    if (view == settingsButton) {
                        openSettings();
                    }
                }
            }
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        ReaderController rc = controller;
        PlaybackState state = rc.viewState;
        SheetsApplication host = this.host;
        if (view == setlistButton) {
            // A long press on the setlist button adds the current song straight away, without the
            // dialog.
            rc.addToSetlist(state.currentSong, true);
            return true;
        }
        if (view == pageToolButton) {
            // A long press on the page tool button opens the floating library window.
            showLibraryWindow();
            return true;
        }
        ImageButton display = displayButton;
        int i = 0;
        if (view == display) {
            PopupListMenu popup = new PopupListMenu(host.activity, false);
            String[] stringArray = host.activity.getResources().getStringArray(R.array.landscape_display_modes);
            // The entry whose index equals the current view mode, or scale mode below, is drawn in
            // a highlight color.
            int[] icons = {R.drawable.single_page, R.drawable.two_page, R.drawable.half_page, R.drawable.vertical_scroll};
            int currentDisplayMode = rc.viewMode;
            for (; i < stringArray.length; i++) {
                PopupItem item = new PopupItem();
                item.title = stringArray[i];
                item.icon = host.activity.getDrawable(icons[i]);
                if (i == currentDisplayMode) {
                    item.textColor = -7544360;
                }
                popup.addItem(item);
            }
            popup.listener = new ToolbarActionHandler(this, 6);
            ImageButton anchor = displayButton;
            popup.show(anchor, anchor);
            return true;
        }
        if (view == scaleButton) {
            PopupListMenu popup = new PopupListMenu(host.activity, false);
            String[] stringArray = host.activity.getResources().getStringArray(R.array.scale_modes);
            int[] icons = {R.drawable.fit_screen, R.drawable.fit_width, R.drawable.fit_height, R.drawable.fit_full};
            int currentScaleMode = rc.getDisplayMode(state.currentSong);
            for (; i < stringArray.length; i++) {
                PopupItem item = new PopupItem();
                item.title = stringArray[i];
                item.icon = host.activity.getDrawable(icons[i]);
                if (i == currentScaleMode) {
                    item.textColor = -7544360;
                }
                popup.addItem(item);
            }
            popup.listener = new ToolbarActionHandler(this, 7);
            ImageButton anchor = scaleButton;
            popup.show(anchor, anchor);
        }
        // Long presses are always reported as handled, so no click follows them.
        return true;
    }

    /** Opens a number entry dialog when the page or setlist position label is tapped. */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        PageSeekController seekBar = seekBarController;
        PageLayoutManager rc = controller;
        PlaybackState state = rc.viewState;
        // Action 1 is ACTION_UP: the dialog opens when the finger lifts, and every event on the
        // two labels is consumed.
        if (event.getAction() == 1) {
            if (view == pageNumberView) {
                Song song = state.currentSong;
                if (song != null) {
                    Context context = rc.getActivity();
                    // The page range is 1 to the song's page count, starting at the current page
                    // plus 1; the answer arrives in onNumberSet.
                    BaseDialog dialog = new NumberInputDialog(context, context.getString(R.string.enter_page_val),
                            state.currentPage + 1, 1, song.pageCount, this, pageNumberView);
                    dialog.dismissListener = new DialogDismissHandler(this, 12);
                    dialog.showDialog();
                    return true;
                }
            } else {
                // Touches on any other view return false so they continue to their normal
                // handling.
                if (view != seekBar.pageLabel) {
                    return false;
                }
                if (state.currentSong != null) {
                    Context context = rc.getActivity();
                    // The seek bar label uses the page count from the playback state instead of
                    // the song's.
                    BaseDialog dialog = new NumberInputDialog(context, context.getString(R.string.enter_page_val),
                            state.currentPage + 1, 1, state.getPageCount(), this, seekBar.pageLabel);
                    dialog.dismissListener = new DialogDismissHandler(this, 13);
                    dialog.showDialog();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Pads the content view to the visible bars and places the page count, info and caption
     * overlays so they don't overlap each other.
     */
    public final boolean updateLayout() {
        NextUpBanner banner = autoScroller;
        ReaderController rc = controller;
        PlaybackState state = rc.viewState;
        // Before the page container exists there is nothing to pad, and the call still reports
        // success.
        if (rc.container == null) {
            return true;
        }
        boolean immersive = rc.isImmersive();
        boolean pinned = AppSettings.toolbarPinned;
        int top;
        // The top inset is 0 for an unpinned toolbar that is hidden and not sliding, or in
        // immersive mode, or while scroll mode 3 overlays a continuous layout.
        if (!pinned && (!bottomBarVisible && !animatingBars || immersive)
                || !pinned && rc.viewMode == 3 && AppSettings.scrollModeOverlay && rc.pagesView.isContinuousLayout()) {
            top = 0;
        } else {
            // An unmeasured header would give a wrong inset, so the pass waits for layout and
            // returns false.
            if (headerView.getMeasuredHeight() == 0) {
                ViewUtils.runAfterLayout(0, headerView, new LayoutRunnable(this, 0));
                return false;
            }
            // While an unpinned header slides in view mode 3, the inset follows its translation: a
            // header of 150 at -60 gives 90.
            if (!AppSettings.toolbarPinned && animatingBars && rc.viewMode == 3) {
                top = headerView.getMeasuredHeight() + (int) headerView.getTranslationY();
            } else {
                top = headerView.getMeasuredHeight();
            }
        }
        // A shown banner adds its height, except when scroll mode overlays a continuous layout.
        if (banner.shown && (rc.viewMode != 3 || !AppSettings.scrollModeOverlay || !rc.pagesView.isContinuousLayout())) {
            top += banner.layout.getHeight();
        }
        int mode = rc.viewMode;
        boolean bottomMeasured;
        int bottom;
        // The bottom inset is 0 when the toolbar is hidden and not sliding, in view mode 3, in
        // link or position mode, or in immersive mode.
        if (!bottomBarVisible && !animatingBars || mode == 3 || linkMode || positionMode || immersive) {
            bottom = 0;
            bottomMeasured = false;
        } else {
            if (bottomToolbar.getMeasuredHeight() == 0) {
                ViewUtils.runAfterLayout(0, headerView, new LayoutRunnable(this, 0));
            }
            // The inset is the part of the toolbar on screen: a measured 120 at translation 40
            // gives 80.
            bottom = bottomToolbar.getMeasuredHeight() - (int) bottomToolbar.getTranslationY();
            bottomMeasured = true;
        }
        boolean paddingChanged;
        // Unchanged insets skip the padding, except in unpinned immersive mode, which takes this
        // path on every pass.
        if (top == lastTopInset && bottom == lastBottomInset && (!immersive || AppSettings.toolbarPinned)) {
            paddingChanged = false;
        } else {
            lastTopInset = top;
            lastBottomInset = bottom;
            // In unpinned immersive mode the pages use the full screen, so the padding goes to 0.
            if (immersive && !AppSettings.toolbarPinned) {
                rc.topPadding = 0;
                rc.bottomPadding = 0;
                View content = rc.container;
                if (content.getPaddingTop() != 0 || content.getPaddingBottom() != 0) {
                    content.setPadding(0, 0, 0, 0);
                }
            } else {
                rc.topPadding = top;
                rc.bottomPadding = bottom;
                rc.container.setPadding(0, top, 0, bottom);
            }
            // In immersive mode with a top inset of 0, the overlays are still placed below the
            // header's height.
            if (top == 0 && immersive) {
                top += headerView.getMeasuredHeight();
            }
            paddingChanged = true;
        }
        // In view mode 3 the toolbar adds no padding, but while it shows, the overlay margins
        // still clear it.
        if (!bottomMeasured && (bottomBarVisible || animatingBars) && !linkMode && !positionMode && !immersive) {
            if (bottomToolbar.getMeasuredHeight() == 0) {
                ViewUtils.runAfterLayout(0, headerView, new LayoutRunnable(this, 0));
            }
            bottom += bottomToolbar.getMeasuredHeight() - (int) bottomToolbar.getTranslationY();
        }
        // The overlays are placed again when the padding changed, when the overlay insets differ
        // from the padding, or when layoutDirty is set.
        if (paddingChanged || top != lastTopInset || bottom != lastBottomInset || layoutDirty) {
            boolean infoVisible = AppSettings.showClockOnScore && infoText.textView.getVisibility() == 0;
            boolean pageCountVisible = AppSettings.showPageCount && pageCountView.getVisibility() == 0;
            boolean captionVisible = AppSettings.showCaption && captionView.getVisibility() == 0;
            // Alignments: 0 top left, 1 top right, 2 bottom left, 3 bottom right
            boolean infoTopLeft = infoVisible && AppSettings.clockScorePosition == 0;
            boolean countTopLeft = pageCountVisible && AppSettings.pageCountAlign == 0;
            boolean infoTopRight = infoVisible && AppSettings.clockScorePosition == 1;
            boolean countTopRight = pageCountVisible && AppSettings.pageCountAlign == 1;
            boolean bothTopRight = infoTopRight && countTopRight;
            boolean infoBottomLeft = infoVisible && AppSettings.clockScorePosition == 2;
            boolean countBottomLeft = pageCountVisible && AppSettings.pageCountAlign == 2;
            boolean infoBottomRight = infoVisible && AppSettings.clockScorePosition == 3;
            boolean countBottomRight = pageCountVisible && AppSettings.pageCountAlign == 3;
            RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams) pageCountView.getLayoutParams();
            RelativeLayout.LayoutParams infoParams =
                    (RelativeLayout.LayoutParams) infoText.textView.getLayoutParams();
            RelativeLayout.LayoutParams captionParams = (RelativeLayout.LayoutParams) captionView.getLayoutParams();
            if (infoVisible) {
                int margin = spacing;
                // The info text sits topMarginBase below the top inset, with spacing at the sides
                // and above the bottom inset.
                infoParams.setMargins(margin, topMarginBase + top, margin, bottom + margin);
                infoText.textView.setLayoutParams(infoParams);
            }
            if (pageCountVisible) {
                int topMargin = countParams.topMargin = topMarginBase + top;
                countParams.bottomMargin = bottom + spacing;
                if (infoVisible) {
                    // Sharing a top corner, the page count moves below the info text. Example:
                    // base 10, top inset 150, info height 40 and gap 8 give 160, then 208.
                    if (infoTopLeft && countTopLeft || infoTopRight && countTopRight) {
                        countParams.topMargin = infoText.textView.getHeight() + itemGap + topMargin;
                    }
                    // Sharing a bottom corner, it moves above the info text; in immersive mode the
                    // bottom-left corner gets two more gaps.
                    if (infoBottomLeft && countBottomLeft || infoBottomRight && countBottomRight) {
                        int bottomMargin = countParams.bottomMargin;
                        int height = infoText.textView.getHeight();
                        int gap = itemGap;
                        int newBottomMargin = countParams.bottomMargin = height + gap + bottomMargin;
                        if (infoBottomLeft && countBottomLeft && immersive) {
                            countParams.bottomMargin = gap * 2 + newBottomMargin;
                        }
                    }
                }
                pageCountView.setLayoutParams(countParams);
            }
            if (captionVisible) {
                // A top-right caption goes below whichever overlays share that corner.
                if (infoVisible && infoTopRight || pageCountVisible && countTopRight) {
                    if (bothTopRight) {
                        int height = infoText.textView.getHeight();
                        // An overlay that has not been measured cannot be stacked against, so the
                        // pass waits for its measurement and returns early, before the animation
                        // repost below.
                        if (height == 0) {
                            ViewUtils.runWhenMeasured(infoText.textView, new LayoutRunnable(this, 2));
                            return true;
                        }
                        int countHeight = pageCountView.getHeight();
                        if (countHeight == 0) {
                            ViewUtils.runWhenMeasured(pageCountView, new LayoutRunnable(this, 2));
                            return true;
                        }
                        // Below both overlays: an info margin of 160, heights 40 and 30 and a gap
                        // of 8 give 238. The page-count-only case below adds no gap.
                        captionParams.topMargin = infoParams.topMargin + height + countHeight + itemGap;
                        captionView.setLayoutParams(captionParams);
                    } else if (infoVisible && infoTopRight) {
                        int height = infoText.textView.getHeight();
                        if (height == 0) {
                            ViewUtils.runWhenMeasured(infoText.textView, new LayoutRunnable(this, 2));
                            return true;
                        }
                        captionParams.topMargin = infoParams.topMargin + height + itemGap;
                        captionView.setLayoutParams(captionParams);
                    } else {
                        int height = pageCountView.getHeight();
                        if (height == 0) {
                            ViewUtils.runWhenMeasured(pageCountView, new LayoutRunnable(this, 2));
                            return true;
                        }
                        captionParams.topMargin = countParams.topMargin + height;
                        captionView.setLayoutParams(captionParams);
                    }
                } else {
                    // Otherwise the caption sits topMarginBase below the top inset.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) captionView.getLayoutParams();
                    params.topMargin = top + topMarginBase;
                    captionView.setLayoutParams(params);
                }
            }
        }
        // While a bar slides, the pass runs again on every animation frame. After 200 ms the flag
        // clears and the pass scheduled here is the last; layoutDirty stays set until then.
        if (animatingBars) {
            if (Clock.now() - animStartTime > 200L) {
                animatingBars = false;
            }
            contentLayout.postOnAnimation(new LayoutRunnable(this, 2));
            return true;
        }
        layoutDirty = false;
        return true;
    }

    public final void updateCaption(String caption, boolean show) {
        boolean dirty = layoutDirty;
        boolean lastState = lastCaptionState;
        boolean enabled = AppSettings.showCaption;
        // Switching the caption setting marks the layout dirty even if the view's visibility does
        // not change.
        layoutDirty = dirty | lastState != enabled;
        lastCaptionState = enabled;
        // Immersive mode hides the caption, as does empty text or show being false.
        if (enabled && !controller.isImmersive()) {
            if (show && caption.length() > 0) {
                if (captionView.getVisibility() != 0) {
                    captionView.setVisibility(0);
                    updateLayout();
                }
                captionView.setText(caption);
                return;
            }
            if (captionView.getVisibility() != 8) {
                captionView.setVisibility(8);
                updateLayout();
                return;
            }
        } else if (captionView.getVisibility() != 8) {
            captionView.setVisibility(8);
            updateLayout();
        }
    }

    /** Cancels half page selection, link mode or button position mode. */
    public final void cancelMode() {
        PageLayoutManager rc = controller;
        // Half-page selection is cancelled first and alone; link and position modes end only when
        // no half-page step is active.
        if (currentMode != 0) {
            switchPageMode(0);
            PagedScrollView pageView = (PagedScrollView) rc.pagesView;
            pageView.halfPageMode = false;
            pageView.zoomAdjustPending = false;
            return;
        }
        setLinkMode(false);
        setPositionMode(false);
        linkOverlay.reset();
        smartButtonEditor.finishEdit();
        // Otherwise both modes end, the link overlay resets, the smart button edit finishes and
        // the controller leaves link editing.
        rc.setLinkEditing(false);
    }

    public final void applyPageCountSettings() {
        boolean dirty = layoutDirty;
        boolean lastEnabled = lastTextEnabled;
        boolean enabled = AppSettings.showPageCount;
        // The layout is dirty when the count is switched on or off, or its corner moved while it
        // is on.
        layoutDirty = dirty | (lastEnabled != enabled || enabled && lastTextAlign != AppSettings.pageCountAlign);
        boolean show = lastTextEnabled = AppSettings.showPageCount;
        TextView view = pageCountView;
        if (show) {
            view.setTextSize(AppSettings.pageCountTextSize);
            pageCountView.setTextColor(AppSettings.pageCountTextColor);
            int lastColor = lastBackgroundColor;
            int background = AppSettings.pageCountBackground;
            // Background -1 follows the theme, 0 removes it, any other value is a fixed color; it
            // is rebuilt only when the setting changed.
            if (lastColor != background) {
                if (background == 0) {
                    pageCountView.setBackground(null);
                } else {
                    updatePageCountBackground();
                }
                lastBackgroundColor = AppSettings.pageCountBackground;
            }
            if (AppSettings.pageCountBold && AppSettings.pageCountItalic) {
                if (lastTypefaceStyle != 3) {
                    pageCountView.setTypeface(Typeface.defaultFromStyle(3));
                    lastTypefaceStyle = 3;
                }
            } else if (AppSettings.pageCountBold) {
                if (lastTypefaceStyle != 1) {
                    pageCountView.setTypeface(Typeface.DEFAULT_BOLD);
                    lastTypefaceStyle = 1;
                }
            } else {
                boolean italic = AppSettings.pageCountItalic;
                int style = lastTypefaceStyle;
                if (italic) {
                    if (style != 2) {
                        pageCountView.setTypeface(Typeface.defaultFromStyle(2));
                        lastTypefaceStyle = 2;
                    }
                } else if (style != 0) {
                    pageCountView.setTypeface(Typeface.DEFAULT);
                    lastTypefaceStyle = 0;
                }
            }
            if (lastTextAlign != AppSettings.pageCountAlign) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pageCountView.getLayoutParams();
                // Rules 11 and 12 align to the parent's right and bottom. Both are cleared first,
                // then set for corners 1 (top right), 2 (bottom left) and 3 (bottom right); corner
                // 0 keeps the top left.
                layoutParams.addRule(11, 0);
                layoutParams.addRule(12, 0);
                int align = AppSettings.pageCountAlign;
                if (align == 1) {
                    layoutParams.addRule(11, 1);
                } else if (align == 3) {
                    layoutParams.addRule(11, 1);
                    layoutParams.addRule(12, 1);
                } else if (align == 2) {
                    layoutParams.addRule(12, 1);
                }
                pageCountView.setLayoutParams(layoutParams);
                lastTextAlign = AppSettings.pageCountAlign;
                layoutDirty = true;
                updateLayout();
            }
            PlaybackState state = controller.viewState;
            Song song = state.currentSong;
            // The count text is refreshed for the current page.
            updatePageCount(state.currentPage, song);
            return;
        }
        // A disabled count is hidden, and the overlays are placed again only if a caption or info
        // overlay might have stacked against it.
        view.setVisibility(8);
        if (!AppSettings.showCaption && !AppSettings.showClockOnScore) {
            return;
        }
        updateLayout();
    }

    public final void applyInfoSettings() {
        boolean dirty = layoutDirty;
        boolean enabled = AppSettings.showClockOnScore;
        // Dirty when the info text is switched on or off, or its corner changed while it is on.
        layoutDirty = dirty | (enabled != lastInfoEnabled || enabled && lastInfoAlign != AppSettings.clockScorePosition);
        boolean show = lastInfoEnabled = AppSettings.showClockOnScore;
        InfoTextHolder holder = infoText;
        if (show) {
            // The info text is attached to the root layout only while enabled and removed when
            // disabled.
            if (holder.textView.getParent() == null) {
                rootLayout.addView(infoText.textView);
                infoText.textView.setVisibility(0);
            }
            InfoTextHolder sizeHolder = infoText;
            int textSize = AppSettings.clockTextSize;
            sizeHolder.textView.setTextSize(textSize);
            InfoTextHolder colorHolder = infoText;
            int textColor = AppSettings.clockColor;
            colorHolder.textView.setTextColor(textColor);
            int lastBackground = lastInfoBackground;
            int background = AppSettings.clockBackColor;
            // A background of 0 removes it, any other color gets the rounded drawable. The
            // remembered background is updated every time.
            if (lastBackground != background) {
                if (background == 0) {
                    infoText.textView.setBackground(null);
                } else {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(AppSettings.clockBackColor);
                    drawable.setCornerRadius(15.0F);
                    infoText.textView.setBackground(drawable);
                }
            }
            lastInfoBackground = AppSettings.clockBackColor;
            // Typeface changes use the same cached style numbers as the page count.
            if (AppSettings.clockBold && AppSettings.clockItalic) {
                if (this.lastInfoTypeface != 3) {
                    InfoTextHolder typefaceHolder = infoText;
                    Typeface typeface = Typeface.defaultFromStyle(3);
                    typefaceHolder.textView.setTypeface(typeface);
                    this.lastInfoTypeface = 3;
                }
            } else if (AppSettings.clockBold) {
                if (this.lastInfoTypeface != 1) {
                    InfoTextHolder typefaceHolder = infoText;
                    Typeface typeface = Typeface.DEFAULT_BOLD;
                    typefaceHolder.textView.setTypeface(typeface);
                    this.lastInfoTypeface = 1;
                }
            } else {
                boolean italic = AppSettings.clockItalic;
                int style = this.lastInfoTypeface;
                if (italic) {
                    if (style != 2) {
                        InfoTextHolder typefaceHolder = infoText;
                        Typeface typeface = Typeface.defaultFromStyle(2);
                        typefaceHolder.textView.setTypeface(typeface);
                        this.lastInfoTypeface = 2;
                    }
                } else if (style != 0) {
                    InfoTextHolder typefaceHolder = infoText;
                    Typeface typeface = Typeface.DEFAULT;
                    typefaceHolder.textView.setTypeface(typeface);
                    this.lastInfoTypeface = 0;
                }
            }
            // Corner changes clear and set the parent alignment rules as for the page count.
            if (lastInfoAlign != AppSettings.clockScorePosition) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) infoText.textView.getLayoutParams();
                layoutParams.addRule(11, 0);
                layoutParams.addRule(12, 0);
                int align = AppSettings.clockScorePosition;
                if (align == 1) {
                    layoutParams.addRule(11, 1);
                } else if (align == 3) {
                    layoutParams.addRule(11, 1);
                    layoutParams.addRule(12, 1);
                } else if (align == 2) {
                    layoutParams.addRule(12, 1);
                }
                infoText.textView.setLayoutParams(layoutParams);
                lastInfoAlign = AppSettings.clockScorePosition;
            }
        } else if (holder.textView.getParent() != null) {
            rootLayout.removeView(infoText.textView);
            infoText.textView.setVisibility(8);
        }
        // Every call ends with a layout pass, whether or not the info text is enabled.
        updateLayout();
    }

    /** Applies changed settings to the toolbar, the overlays and the audio player. */
    public final boolean applySettings() {
        SheetsApplication host = this.host;
        ReaderController rc = controller;
        PlaybackState state = rc.viewState;
        // Compared before any update, so a change made elsewhere since the last apply is still
        // seen.
        boolean nightModeChanged = lastNightMode != AppSettings.nightMode;
        try {
            if (PdfRenderLibrary.available) {
                PdfRenderLibrary.setNightMode(AppSettings.nightMode);
            }
        } catch (Exception | ExceptionInInitializerError e) {
        } catch (UnsatisfiedLinkError e) {
            PdfRenderLibrary.available = false;
        }
        LibraryWindowView window = libraryWindow;
        if (window != null) {
            window.applyTheme();
        }
        try {
            this.linkOverlay.applyTheme(AppSettings.nightMode);
            smartButtonEditor.setDarkMode(AppSettings.nightMode);
        } catch (Exception e) {
        }
        // Fullscreen is applied again only while the controller is measuring.
        if (rc.measuring) {
            applyFullscreen(rc.getActivity());
        }
        OverlayManager overlay = this.overlayManager;
        if (overlay != null) {
            overlay.update(AppSettings.qabLocation);
        }
        // The half-page button shows only in dual offset mode.
        this.halfPageButton.setVisibility(rc.isDualOffsetMode() ? 0 : 8);
        updatePanButtonVisibility();
        View bar = bottomBar;
        if (bar != null) {
            int visibility = bar.getVisibility();
            int hiddenVisibility;
            if (AppSettings.hideBars) {
                hiddenVisibility = 4;
            } else {
                hiddenVisibility = 0;
            }
            // A pinned toolbar shows a hidden header; an unpinned one hides a shown header when
            // the toolbar is hidden; with hideBars an unpinned header is made invisible.
            boolean pinned = AppSettings.toolbarPinned;
            if (pinned && !wasShown) {
                setTopBarVisible(true);
            } else if (!pinned && wasShown && !bottomBarVisible) {
                setTopBarVisible(false);
            } else if (!pinned && AppSettings.hideBars) {
                headerView.setVisibility(hiddenVisibility);
            }
            int toolsMode = AppSettings.toolsMode;
            View barView = bottomBar;
            // Tools mode 0 hides the page bar, 2 always shows it, and 1 follows whether the header
            // is shown.
            if (toolsMode == 0) {
                barView.setVisibility(4);
            } else if (toolsMode == 2) {
                barView.setVisibility(0);
            } else {
                barView.setVisibility(wasShown ? 0 : 4);
            }
            if (AppSettings.hideBars) {
                bottomToolbar.setVisibility(hiddenVisibility);
            }
            int currentToolsMode = AppSettings.toolsMode;
            // Tools mode 2 takes the docked params once and then slides the bar in.
            if (currentToolsMode == 2) {
                ViewGroup.LayoutParams layoutParams = bottomBar.getLayoutParams();
                RelativeLayout.LayoutParams params = this.hiddenBottomParams;
                if (layoutParams != params) {
                    bottomBar.setLayoutParams(params);
                    updateBottomBar();
                }
            } else if (currentToolsMode == 1 && visibility != hiddenVisibility) {
                if (visibility == 4 && bottomBarVisible) {
                    updateBottomBar();
                } else if (visibility == 0 && !bottomBarVisible) {
                    animateBottomBar(false);
                }
            }
        }
        infoText.textView.refresh(true);
        TextView title = titleView;
        if (title != null) {
            Song song = state.currentSong;
            if (song != null) {
                // With the custom title format, the header shows the formatted title; otherwise
                // the plain song title.
                if (AppSettings.customTitleFormat) {
                    title.setText(host.titleFormatter.render(song));
                } else {
                    title.setText(song.title);
                }
            }
            boolean showCaption = AppSettings.showCaption;
            // Turning the caption on shows it and changes the title gravity; turning it off
            // reverses both.
            if (showCaption && !titleView.captionDisplayed) {
                titleView.setGravity(49);
                titleView.setDisplayCaption(true);
                if (song != null) {
                    titleView.setCaption(host.captionFormatter.render(song));
                }
            } else if (!showCaption) {
                TitleTextView captionTitle = titleView;
                if (captionTitle.captionDisplayed) {
                    captionTitle.setDisplayCaption(false);
                    titleView.setGravity(17);
                }
            }
        }
        // Recreate audio players whose resources were released
        PlayerPanel playerPanel = rc.audioManager;
        Activity activity = playerPanel.activityRef.get();
        PlayerWrapper wrapper = playerPanel.primaryPlayer;
        // A primary player whose wrapper is not created is freed and replaced; the new wrapper
        // becomes both primary and active and reloads the current track.
        if (wrapper != null && !wrapper.isCreated()) {
            playerPanel.primaryPlayer.freeResources(false);
            PlayerWrapper newWrapper = new PlayerWrapper(activity, playerPanel);
            playerPanel.primaryPlayer = newWrapper;
            playerPanel.activePlayer = newWrapper;
            try {
                AudioFile track = playerPanel.currentTrack;
                if (track != null) {
                    newWrapper.load(activity, track.path, false);
                    float speed = track.tempoSpeed;
                    TintableImageButton speedButton = playerPanel.tempoShiftButton;
                    // The tempo and pitch buttons are highlighted when the track's speed differs
                    // from 1.0 or its pitch from 0.
                    if (speed != 1.0F) {
                        speedButton.highlight();
                    } else {
                        speedButton.unhighlight();
                    }
                    int pitch = track.pitchShift;
                    TintableImageButton pitchButton = playerPanel.pitchShiftButton;
                    if (pitch != 0) {
                        pitchButton.highlight();
                    } else {
                        pitchButton.unhighlight();
                    }
                }
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
        PlayerWrapper secondaryWrapper = playerPanel.secondaryPlayer;
        if (secondaryWrapper != null && !secondaryWrapper.isCreated()) {
            playerPanel.secondaryPlayer.freeResources(false);
            // A secondary player is recreated only if the panel still needs one; otherwise it is
            // dropped.
            if (playerPanel.hasSecondaryPlayer()) {
                playerPanel.secondaryPlayer = new PlayerWrapper(activity, playerPanel);
                try {
                    AudioFile file = playerPanel.getOtherTrack();
                    if (file != null) {
                        playerPanel.secondaryPlayer.load(activity, file.path, false);
                    }
                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
            } else {
                playerPanel.secondaryPlayer = null;
            }
        }
        int playerVisibility = AudioPlaybackSettings.audioMode;
        // Audio mode 2, or mode 1 with hideBars on, forces the player panel hidden. Otherwise a
        // forced hide is lifted once, and the panel shows if the toolbar is up in show mode 1, or
        // in show mode 0 with tracks.
        if (playerVisibility != 2 && (playerVisibility != 1 || !AppSettings.hideBars)) {
            if (playerPanel.forcedHidden) {
                playerPanel.forcedHidden = false;
                if (bottomBarVisible && playerPanel.showMode == 1
                        || playerPanel.showMode == 0 && playerPanel.playlistManager.getTrackCount() > 0) {
                    playerPanel.showPanel();
                }
            }
        } else {
            playerPanel.forcedHidden = true;
            playerPanel.hidePanel();
        }
        applyPageCountSettings();
        applyInfoSettings();
        updateNextSong();
        // A night mode change made outside toggleNightMode gets the same redraw and recoloring
        // here.
        if (nightModeChanged) {
            PagedSheetView pageView = rc.pagesView;
            if (pageView != null) {
                pageView.invalidateChildViews(true);
            }
            TextView caption = captionView;
            if (caption != null) {
                caption.setTextColor(AppSettings.nightMode ? -1 : -16777216);
                applyPanelBackground(captionView);
            }
            if (pageCountView != null && AppSettings.pageCountBackground == -1) {
                updatePageCountBackground();
            }
        }
        lastNightMode = AppSettings.nightMode;
        PageSeekController seekBar = seekBarController;
        if (seekBar != null) {
            seekBar.updateHalfVisibility(bottomBarVisible);
        }
        showInfoPanel(state.currentSong);
        // The result is updateLayout's, which is false when the header has not been measured yet.
        return updateLayout();
    }

    public final void openSettings() {
        SheetsApplication host = this.host;
        if (host.activity == null) {
            return;
        }
        // The reader is prepared for exit, then settings open outside the library with request
        // code 105.
        host.sheetView.prepareForExit();
        Intent intent = new Intent(host.activity, SettingsActivity.class);
        intent.putExtra("Library", false);
        host.activity.startActivityForResult(intent, 105);
    }

    /** Switches the toolbar to or from the mode for picking a link's start point. */
    public final void setLinkMode(boolean linkMode) {
        ReaderController rc = controller;
        // Setting the same mode again does nothing, so the saved panel states are not overwritten.
        if (this.linkMode == linkMode) {
            return;
        }
        this.linkMode = linkMode;
        if (linkMode) {
            // The library window and the player panel are hidden for the mode, and their states
            // are remembered so they can come back when it ends.
            libraryWasVisible = libraryWindow != null;
            linkOverlay.setLinkMode(true);
            titleView.setText(host.activity.getString(R.string.touch_link_from));
            cancelButton.setVisibility(0);
            backButton.setVisibility(8);
            displayButton.setVisibility(8);
            scaleButton.setVisibility(8);
            pageTurnButton.setVisibility(8);
            setlistButton.setVisibility(8);
            this.menuButton.setVisibility(8);
            editButton.setVisibility(8);
            wasNotesVisible = rc.playerPanel._view.getVisibility() == 0;
            rc.playerPanel._view.setVisibility(8);
            PanelToggleButton tool = activeTool;
            if (tool != null) {
                tool.hide();
            }
            // The toolbar becomes invisible and the page bar takes its docked params; linkMode
            // also drops the bottom inset in updateLayout.
            bottomToolbar.setVisibility(4);
            bottomBar.setLayoutParams(hiddenBottomParams);
            if (libraryWasVisible) {
                libraryWindow.hidePanel();
            }
        } else {
            Song song = rc.viewState.currentSong;
            TextView title = titleView;
            if (song != null) {
                title.setText(song.title);
            } else {
                title.setText("");
            }
            cancelButton.setVisibility(8);
            backButton.setVisibility(0);
            displayButton.setVisibility(0);
            scaleButton.setVisibility(0);
            setlistButton.setVisibility(0);
            this.menuButton.setVisibility(0);
            editButton.setVisibility(0);
            // The page turn button returns only in two-page mode.
            pageTurnButton.setVisibility(rc.isTwoPageMode() ? 0 : 8);
            selectActiveTool();
            if (wasNotesVisible) {
                rc.playerPanel._view.setVisibility(0);
            }
            if (libraryWasVisible) {
                libraryWindow.showPanel();
            }
            bottomToolbar.setVisibility(0);
            bottomBar.setLayoutParams(bottomBarShownParams);
        }
        updateLayout();
    }

    /** Switches the toolbar to or from the mode for placing a button on the page. */
    public final void setPositionMode(boolean positionMode) {
        ReaderController rc = controller;
        if (this.positionMode != positionMode) {
            this.positionMode = positionMode;
            if (positionMode) {
                // If the toolbar was hidden it is shown first, and this is remembered so leaving
                // the mode hides it again.
                if (!(barsShownBeforePositionMode = bottomBarVisible)) {
                    showToolbar();
                }
                libraryWasVisible = libraryWindow != null;
                // The smart button editor starts moving its button, and the header asks for a
                // touch on the page.
                smartButtonEditor.moving = true;
                titleView.setText(host.activity.getString(R.string.touch_button_pos));
                cancelButton.setVisibility(0);
                backButton.setVisibility(8);
                displayButton.setVisibility(8);
                scaleButton.setVisibility(8);
                pageTurnButton.setVisibility(8);
                setlistButton.setVisibility(8);
                this.menuButton.setVisibility(8);
                editButton.setVisibility(8);
                wasNotesVisible = rc.playerPanel._view.getVisibility() == 0;
                rc.playerPanel._view.setVisibility(8);
                PanelToggleButton tool = activeTool;
                if (tool != null) {
                    tool.hide();
                }
                bottomToolbar.setVisibility(4);
                bottomBar.setLayoutParams(hiddenBottomParams);
                if (libraryWasVisible) {
                    libraryWindow.hidePanel();
                }
            } else {
                // positionMode is already false here, so hideToolbar runs with the bottom inset
                // rules of normal mode.
                if (!barsShownBeforePositionMode) {
                    hideToolbar(false);
                }
                Song song = rc.viewState.currentSong;
                TextView title = titleView;
                if (song != null) {
                    title.setText(song.title);
                } else {
                    title.setText("");
                }
                cancelButton.setVisibility(8);
                backButton.setVisibility(0);
                displayButton.setVisibility(0);
                scaleButton.setVisibility(0);
                setlistButton.setVisibility(0);
                this.menuButton.setVisibility(0);
                editButton.setVisibility(0);
                pageTurnButton.setVisibility(rc.isTwoPageMode() ? 0 : 8);
                // The tool panel is reopened only when the toolbar was shown before the mode
                // began.
                if (barsShownBeforePositionMode) {
                    selectActiveTool();
                }
                if (wasNotesVisible) {
                    rc.playerPanel._view.setVisibility(0);
                }
                bottomToolbar.setVisibility(0);
                bottomBar.setLayoutParams(bottomBarShownParams);
                if (libraryWasVisible) {
                    libraryWindow.showPanel();
                }
            }
            updateLayout();
            // The page view is laid out again to take the new insets.
            View pageView = rc.pagesView;
            if (pageView != null) {
                pageView.requestLayout();
            }
        }
    }

    /** A background of -1 follows the theme; other values are a fixed color. */
    public final void updatePageCountBackground() {
        if (AppSettings.pageCountBackground == -1) {
            applyPanelBackground(pageCountView);
            return;
        }
        // A fixed color gets the same 15 px rounded drawable as the theme backgrounds.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(AppSettings.pageCountBackground);
        drawable.setCornerRadius(15.0F);
        pageCountView.setBackground(drawable);
    }

    /** The next-up banner closed: its height no longer counts in the top padding. */
    public final void onNextUpHidden() {
        updateLayout();
    }

    // Touch, panel and layout state set up by ReaderController.initComponents.
    public int topHeight;
    public int bottomHeight;
    public int capoOffsetX;
    public int capoOffsetY;
    public int selectedPanel = -1;
    public float touchStartX;
    public float touchStartY;
    public int touchPointerId = -1;
    public boolean transposeShown;
    public boolean textSettingsShown;
    public boolean panelAnimating;
    public boolean toolbarHidden;
    public boolean seekDragging;
    public boolean longPressHandled;
    public long lastTouchTime;
    public boolean touchMoved;
    public boolean firstShow = true;
    public boolean notesLongPress;
    public boolean compactBottomBar;
    /** The notes button (btnNotes); highlighted when the song or setlist entry has a note. */
    public TintableImageButton linkButton;
    public int bottomMarginBase;
    public RelativeLayout.LayoutParams quickActionParams;

    /** Shows the current display mode and scale mode on their toolbar buttons. */
    public final void updateModeButtons() {
        int mode = controller.viewMode;
        // View mode 1 uses spareIcon2, 2 spareIcon1, 3 spareIcon3 and any other defaultIcon; the
        // icon is set only when it differs, then the scale icon is updated.
        Drawable icon = mode == 1 ? spareIcon2 : mode == 2 ? spareIcon1 : mode == 3 ? spareIcon3 : defaultIcon;
        if (displayButton.getDrawable() != icon) {
            displayButton.setImageDrawable(icon);
        }
        updateTurnIcon();
    }

    /** Shows the current song's title (formatted when set) and caption in the header. */
    public final void refreshTitle() {
        Song song = controller.viewState.currentSong;
        if (song == null) {
            titleView.setText("");
            return;
        }
        // The title is formatted only when useFormattedTitles is set, and the caption is written
        // only while captions are shown.
        titleView.setText(AppSettings.useFormattedTitles ? host.titleFormatter.render(song) : song.title);
        if (AppSettings.showCaption) {
            titleView.setCaption(host.captionFormatter.render(song));
        }
    }

    /** The page seek bar takes the shown setlist's page range again. */
    public final void updateSeekBar() {
        seekBarController.updateRange((Setlist) controller.viewState.setlist);
    }

    public final void showTranspose(boolean show) {
        transposeShown = show;
        transposeButton.setSelected(show);
    }

    public final void showTextSettings(boolean show) {
        textSettingsShown = show;
        textMenuButton.setSelected(show);
    }

    /** Lists the current song's smart buttons again and redraws the pages that show them. */
    public final void refreshSmartButtons(boolean reloadPages) {
        Song song = controller.viewState.currentSong;
        controller.buttonsPanel.updateButtonList(song);
        // Page data is rebuilt only when asked; a redraw always follows.
        if (reloadPages) {
            controller.refreshPageData(false);
        }
        controller.notifyRedraw();
    }

    /** Brings every toolbar button in line with the current state. */
    public final void refreshToolbar() {
        updateModeButtons();
        updatePanButtonVisibility();
        updateBottomBarVisibility();
    }

    // Page thumbnails of the toolbar's page strip; null until a strip is shown.
    public ThumbnailCache thumbnailCache;
    /** The audio player came back from its faded state: the overlay and the open tool panel are laid out again around it. */
    public final void onMediaPlayerShown() {
        if (overlayManager != null) {
            overlayManager.box.requestLayout();
        }
        if (activeTool != null) {
            activeTool.view.requestLayout();
        }
    }

    /** Saved while the annotation editor holds the reader, restored when it leaves. */
    public boolean savedToolbarVisible;
    public boolean editLocked;
    public boolean savedPanState;
    public boolean commandBarWasShown;
    /** The command bar shown over the reader, if any. */
    public CommandBar commandBar;
    /** The timer of the toolbar's automatic hiding. */
    public final java.util.Timer autoHideTimer = new java.util.Timer(true);

    /** Hides both bars at once, without animation. */
    public final void hideToolbars() {
        // No slide and no layout pass: bottomBarVisible is cleared so the next showToolbar runs in
        // full.
        headerView.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.GONE);
        bottomBarVisible = false;
    }

    /** Slides the shown bars away; hideHeader also hides a pinned top bar. */
    public final void collapseToolbars(boolean hideHeader) {
        hideToolbar(hideHeader);
    }

    /** The text display settings of the song's text file shown (ToolbarHolder). */
    public final void showSongMenu() {
        PlaybackState state = controller.viewState;
        Song song = state.currentSong;
        if (song == null) {
            return;
        }
        // As openChordSettings: the page's file, else the song's first.
        int index = Math.max(song.files.indexOf(song.getFile(state.currentPage)), 0);
        // The dialog gets the chosen file, and handler 7 receives its dismissal.
        ToolbarHolder dialog = new ToolbarHolder(this, song, (PdfDocumentState) song.files.get(index));
        dialog.dismissListener = new DialogDismissHandler(this, 7);
        dialog.showDialog();
    }
}
