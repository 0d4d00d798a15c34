/*
 * Sizes, draws, hit-tests and runs the on-page buttons of a reader view, and holds their press and
 * drag state. measureButton turns a button's size step and label into pixel sizes and caches them
 * on the element as offsetX and offsetY. drawButton measures every time it paints, while
 * handleTouch only reads the cached sizes, so a button must be measured before it can be hit. A
 * press flags the button and schedules a long-press task, and the matching release runs
 * performAction, which dispatches on the button's mode.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.FileProvider;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

import java.io.File;
import java.util.ArrayList;

public final class SmartButtonController {

    /**
     * Position the held button had at press time; reset writes it back so an unfinished drag
     * leaves the button where it was.
     */
    public float dragStartX;
    public float dragStartY;
    public float downX;
    public float downY;
    public final Paint fillPaint;
    public final Handler handler;
    public final Paint highlightPaint;
    public boolean hasMoved;
    public final float buttonHeight;
    public final float buttonWidth;
    /**
     * Posted 500 ms after a press when long press is enabled, and removed again when a flagged
     * button is released.
     */
    public final TaskRunnable longPressRunnable = new TaskRunnable(this, 4);
    public boolean needsLayout;
    public boolean pressed;
    public ElementData pressedButton;
    public final Paint strokePaint;
    public final Paint textPaint;
    public final float textSize;
    public final float textMargin;
    /**
     * Shared scratch rectangle: measureButton fills it with the label bounds and drawButton reads
     * them straight afterwards, so the two must run in that order for the same button.
     */
    public final Rect textBounds = new Rect();
    public boolean dragging;
    public boolean busy;
    /**
     * Button flagged by the latest press; while it is non-null, canDrag returns false.
     */
    public ElementData draggedButton;
    public float touchX;
    public float touchY;
    /**
     * Platform touch slop, added to every side of a button's hit area in handleTouch.
     */
    public final float touchSlop;
    public final ReaderController host;

    public SmartButtonController(ReaderController reader) {
        host = reader;
        // Handler() binds to the constructing thread's Looper, so the controller must be built on
        // a thread that has one.
        handler = new Handler();
        Resources resources = reader.getActivity().getResources();
        touchSlop = (float) ViewConfiguration.get(reader.getActivity()).getScaledTouchSlop();
        strokePaint = new Paint();
        strokePaint.setColor(-11184811);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2.0f);
        fillPaint = new Paint();
        fillPaint.setColor(-3355444);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setColor(-16777216);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        // Keeps the unscaled size, because measureButton overwrites the paint's text size with a
        // scaled copy.
        textSize = (float) resources.getDimensionPixelSize(R.dimen.smart_button_text_size);
        textPaint.setTextSize(textSize);
        highlightPaint = new Paint();
        highlightPaint.setColor(-229093);
        highlightPaint.setStyle(Paint.Style.FILL);
        buttonWidth = (float) resources.getDimensionPixelSize(R.dimen.smart_button_width);
        buttonHeight = (float) resources.getDimensionPixelSize(R.dimen.smart_button_height);
        textMargin = (float) resources.getDimensionPixelSize(R.dimen.smart_button_text_margin);
    }

    /**
     * Refuses while a drag or press is in progress. With no host or no overlay it allows dragging;
     * otherwise it allows it only outside position mode.
     */
    public final boolean canDrag() {
        if (dragging) {
            return false;
        }
        if (draggedButton != null) {
            return false;
        }
        ReaderController reader = host;
        if (reader == null) {
            return true;
        }
        ReaderToolbar settings = reader.overlay;
        if (settings == null || !settings.positionMode) {
            return true;
        }
        return false;
    }

    /**
     * Moves a held button back to dragStartX/dragStartY and clears its highlight, then clears
     * every press flag. When no button is held, only the flags change.
     */
    public final void reset() {
        if (draggedButton != null) {
            draggedButton.width = dragStartX;
            draggedButton.height = dragStartY;
            draggedButton.flagged = false;
            draggedButton = null;
        }
        pressedButton = null;
        dragging = false;
        pressed = false;
        busy = false;
    }

    /**
     * button.width and button.height act as the left and top in page units, and zoom and maxzoom
     * turn them into canvas pixels. The size itself comes from measureButton, already in pixels.
     */
    public final void drawButton(Canvas canvas, ElementData button, float zoom, float maxzoom) {
        float width = measureButton(button);
        float height = button.offsetY;
        float left = button.width * zoom;
        float top = button.height * maxzoom;
        // A flagged button fills with the highlight paint; the stroked outline is then drawn over
        // the same rounded rectangle.
        canvas.drawRoundRect(left, top, left + width, top + height, 8.0f, 8.0f, button.flagged ? highlightPaint : fillPaint);
        canvas.drawRoundRect(left, top, left + width, top + height, 8.0f, 8.0f, strokePaint);
        String label = button.label;
        // Worked centring: with left 10, offsetX 100 and label bounds centred at x 20, the text
        // starts at 10 + 50 - 20 = 40, which puts the glyph centre on the button centre.
        if (label != null && label.length() > 0) {
            // Center the label using the bounds measured in measureButton
            canvas.drawText(button.label, button.offsetX / 2.0f + left - textBounds.exactCenterX(),
                    height / 2.0f + top - textBounds.exactCenterY(), textPaint);
        }
    }

    /**
     * Maps the size step in button.order to a scale: -2 to 4 give 0.25, 0.5, 0.75, 1, 1.5, 2 and
     * 2.5, and any other value keeps 1. The width is the scaled base width, widened to fit the
     * label plus a margin on each side; the height is never widened. For example, base width 100
     * at step -1 gives 50, and a 60-pixel label with margin 5 needs 70, so the width becomes 70.
     */
    public final float measureButton(ElementData button) {
        // Scale factor for the button's size setting
        float scale = 1.0f;
        switch (button.order) {
            case -2:
                scale = 0.25f;
                break;
            case -1:
                scale = 0.5f;
                break;
            case 0:
                scale = 0.75f;
                break;
            case 1:
                break;
            case 2:
                scale = 1.5f;
                break;
            case 3:
                scale = 2.0f;
                break;
            case 4:
                scale = 2.5f;
                break;
        }
        float width = buttonWidth * scale;
        if (!(button.label == null || button.label.length() <= 0)) {
            // Leaves textPaint at the scaled size, which drawButton then uses for the label.
            this.textPaint.setTextSize(this.textSize * scale);
            this.textPaint.getTextBounds(button.label, 0, button.label.length(), this.textBounds);
            float textWidth = this.textMargin;
            textWidth = ((float) this.textBounds.width()) + (2.0f * textWidth);
            // A label whose padded width equals the base width also takes the text width; only a
            // strictly narrower label keeps the scaled base width.
            if (!(textWidth < width)) {
                width = textWidth;
            }
        }
        button.offsetX = width;
        button.offsetY = this.buttonHeight * scale;
        return width;
    }

    /**
     * Highlights a button on its page only when its song is in the current setlist, using the
     * song's first page plus button.index as the page. If the setlist, song, match or page view is
     * missing, nothing changes. HighlightRunnable is posted 250 ms later on the reader's handler.
     */
    public final void flashButton(ElementData button) {
        PageLayoutManager reader = host;
        Setlist setlist = (Setlist) reader.viewState.setlist;
        Song song = button.style;
        if (!(song == null || setlist == null)) {
            int songIndex = setlist.songs.indexOf(song);
            if (songIndex >= 0) {
                View pageView = reader.getPageView(setlist.getFirstPage(songIndex) + button.index);
                if (pageView != null) {
                    button.flagged = true;
                    pageView.invalidate();
                    ((MainHandler) reader.handler.value).postDelayed(new HighlightRunnable(26, button, pageView), 250);
                }
            }
        }
    }

    /**
     * Converts the cached pixel size back to page units by dividing by the dual-page scale, when
     * dualPage is set, and by zoom times the axis scale. For example, offsetX 120 with zoom 2,
     * scaleX 1 and a single page gives a hit width of 60. Any hit returns true, whether or not it
     * changed state.
     */
    public final boolean handleTouch(float x, float y, ElementData button, boolean down, boolean dualPage, float zoom, float scaleX, float scaleY) {
        float hitWidth = (button.offsetX / (dualPage ? Settings2.dualPageScale : 1.0f)) / (scaleX * zoom);
        float hitHeight = (button.offsetY / (dualPage ? Settings2.dualPageScale : 1.0f)) / (zoom * scaleY);
        // Hit test against the button bounds widened by the touch slop
        if (button.width - this.touchSlop <= x) {
            if (hitWidth + button.width + this.touchSlop >= x && button.height - this.touchSlop <= y && hitHeight + button.height + this.touchSlop >= y) {
                TaskRunnable longPress = this.longPressRunnable;
                Handler handler = this.handler;
                // A press records the start position for reset, flags the button and, unless long
                // press is disabled, schedules longPressRunnable.
                if (down) {
                    draggedButton = button;
                    dragStartX = button.width;
                    dragStartY = button.height;
                    button.flagged = true;
                    if (!Settings2.disableLongPress) {
                        handler.postDelayed(longPress, 500);
                    }
                } else if (button.flagged) {
                    button.flagged = false;
                    if (!Settings2.disableLongPress) {
                        handler.removeCallbacks(longPress);
                    }
                    this.performAction(button);
                    // Moves the pedal tab cursor to the button after this one in the current song,
                    // wrapping around: with three buttons, tapping the third sets tabIndex to 3,
                    // which wraps to 0.
                    PedalKeyHandler pedalHandler = SheetsApplication.instance.sessionState;
                    Song currentSong = ((PageLayoutManager) pedalHandler.reader).viewState.currentSong;
                    if (currentSong != null) {
                        ArrayList buttons = currentSong.smartButtons;
                        if (buttons.contains(button)) {
                            pedalHandler.lastTabSection = currentSong;
                            pedalHandler.tabIndex = buttons.indexOf(button) + 1;
                            if (pedalHandler.tabIndex >= buttons.size()) {
                                pedalHandler.tabIndex = 0;
                            }
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a local file in another app through this app's FileProvider authority, the package
     * name plus ".fileprovider". When the helper finds no MIME type, "application/" plus the
     * extension is used instead. Any failure, including no matching app or a path the provider
     * does not cover, ends in the no_app_found dialog naming the file.
     */
    public final void openFile(String path) {
        HostActivity activity = this.host.getActivity();
        File file = new File(path);
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            String mimeType = FileHelper.getMimeType(file);
            if (mimeType == null) {
                mimeType = "application/" + FileHelper.getFileExtension(path);
            }
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, mimeType);
            FileHelper.grantUriPermissionsForIntent(activity, intent, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            AppUtils.showMessageDialog(activity, activity.getString(R.string.no_app_found, new Object[]{file.getName()}), null);
        }
    }

    /**
     * Dispatches on button.mode. Modes 1 to 6, 8, 10 to 12 and 17 only forward a fixed key code to
     * the session's pedal handler. Mode 7 jumps to a song page, 9 opens button.text as a file, 13
     * plays an audio track, 14 opens button.text as a URL, and 15 and 16 turn pages; other values
     * do nothing. Errors inside the dispatch are printed and swallowed.
     */
    public final void performAction(ElementData button) {
        int mode;
        // Reading the mode inside try means a null button is logged and ignored instead of thrown.
        try {
            mode = button.mode;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        ReaderController reader = this.host;
        String url;
        try {
            if (mode == 0) {
                // Mode 0 shows the child items only when the host is the main screen, there
                // are children and a MIDI device is open.
                if (reader.contextRef.get() instanceof HostActivity2 && button.children.size() != 0) {
                    MidiContext midiDevice = reader.activityHost.midiDevice;
                    if (midiDevice != null && midiDevice.hasOpenDevices()) {
                        ((HostActivity2) reader.contextRef.get()).showChildren(button.children, true, false, null);
                        return;
                    }
                }
                return;
            }
            SheetsApplication activityHost = reader.activityHost;
            PlaybackState pageState = reader.viewState;
            PedalKeyHandler pedalHandler = activityHost.sessionState;
            switch (mode) {
                case 1:
                    pedalHandler.onKeyAction(3);
                    return;
                case 2:
                    pedalHandler.onKeyAction(7);
                    return;
                case 3:
                    pedalHandler.onKeyAction(14);
                    return;
                case 4:
                    pedalHandler.onKeyAction(15);
                    return;
                case 5:
                    pedalHandler.onKeyAction(8);
                    return;
                case 6:
                    pedalHandler.onKeyAction(9);
                    return;
                case 7: {
                    // valueA holds the song id, with -1 meaning none, and valueB holds the page
                    // inside that song.
                    int songId = button.valueA;
                    int page = button.valueB;
                    if (songId == -1) {
                        return;
                    }
                    Song song = activityHost.database.getSong(songId);
                    if (song == null) {
                        AppUtils.showSnackbarMessage(reader.getActivity(), reader.container.getRootView(), reader.getActivity().getString(R.string.no_song_found), 1);
                        return;
                    }
                    int pageCount = song.pageCount;
                    // Clamps the page to the song's last page: page 5 of a 3-page song becomes 2.
                    if (page >= pageCount) {
                        page = pageCount - 1;
                    }
                    Setlist setlist = (Setlist) pageState.setlist;
                    int indexOf = setlist != null ? setlist.songs.indexOf(song) : -1;
                    if (indexOf >= 0) {
                        // Setlist page numbers are absolute, so the song's first page is added to
                        // the page within the song.
                        reader.goToPage(setlist.getFirstPage(indexOf) + page, true);
                        return;
                    }
                    // Song is not in the current setlist, so load it first
                    ((HostActivity2) reader.getActivity()).songController.openSong(song);
                    reader.smoothTransition = false;
                    reader.showUnnamedSong(page, song);
                    return;
                }
                case 8:
                    pedalHandler.onKeyAction(25);
                    return;
                case 9:
                    openFile(button.text);
                    return;
                case 10:
                    pedalHandler.onKeyAction(24);
                    return;
                case 11:
                    pedalHandler.onKeyAction(28);
                    return;
                case 12:
                    pedalHandler.onKeyAction(4);
                    return;
                case 13: {
                    PlayerPanel player = reader.audioManager;
                    String text = button.text;
                    if (text != null && text.length() != 0 && player != null) {
                        String name = button.text;
                        AudioFile track = null;
                        // Finds the track by exact path first, then by file name alone. If the
                        // first pass throws, track stays null and control skips straight to the
                        // error message.
                        lookup: {
                            Song song;
                            int position;
                            try {
                                song = pageState.currentSong;
                                // valueA is a start time in seconds, turned into milliseconds and
                                // clamped at zero: 90 gives 90000 and -5 gives 0.
                                position = Math.max(0, button.valueA * 1000);
                                ArrayList tracks = song.audioFiles;
                                int size = tracks.size();
                                for (int k = 0; k < size; k++) {
                                    AudioFile candidate = (AudioFile) tracks.get(k);
                                    if (candidate.path.equals(name)) {
                                        track = candidate;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                track = null;
                                break lookup;
                            }
                            try {
                                // Fall back to matching the file name only
                                if (track == null) {
                                    String fileName = FileHelper.getFileNameFromPath(name);
                                    ArrayList tracks = song.audioFiles;
                                    int size = tracks.size();
                                    for (int k = 0; k < size; k++) {
                                        AudioFile candidate = (AudioFile) tracks.get(k);
                                        if (candidate.getName().equals(fileName)) {
                                            track = candidate;
                                            break;
                                        }
                                    }
                                }
                                if (track != null) {
                                    // A different or unprepared track is switched to, with the
                                    // seek stored in pendingSeek. The same prepared track is only
                                    // repositioned, and resumed if it is not playing.
                                    if (player.currentTrack != track || !player.activePlayer.isPrepared()) {
                                        ArrayList items = player.playlistManager.tracks;
                                        int size = items.size();
                                        int index = 0;
                                        // index counts playlist entries until the identical track
                                        // object is found; a track absent from the playlist is not
                                        // switched to.
                                        for (int k = 0; k < size; k++) {
                                            if ((AudioFile) items.get(k) == track) {
                                                player.pendingSeek = position;
                                                player.switchToTrack(track, index, true);
                                                break;
                                            }
                                            index++;
                                        }
                                    } else {
                                        player.activePlayer.setPosition(position);
                                        if (!player.isActivelyPlaying()) {
                                            player.resumePlayback();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Reached when neither pass found a match, including when the first pass
                        // threw.
                        if (track == null) {
                            AppUtils.showSnackbarMessage(reader.getActivity(), reader.container.getRootView(), reader.getActivity().getString(R.string.unable_to_load_file, new Object[]{name}), 1);
                            return;
                        }
                    }
                    return;
                }
                case 14:
                    // Breaking out of the switch, instead of returning, leads to the URL handling
                    // after the try block.
                    url = button.text;
                    break;
                case 15:
                    reader.goToNextPage(false);
                    return;
                case 16:
                    reader.goToPreviousPage(false);
                    return;
                case 17:
                    pedalHandler.onKeyAction(20);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            Uri parse = Uri.parse(url);
            if (url.startsWith("file://")) {
                openFile(url.replace("file://", ""));
                return;
            }
            if (parse.getScheme() == null || parse.getScheme().length() == 0) {
                parse = Uri.parse("http://" + url);
            }
            Intent intent = new Intent("android.intent.action.VIEW", parse);
            reader.getActivity().startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * True while busy, dragging or in position mode. Expects host and host.overlay to be non-null.
     */
    public final boolean isInteracting() {
        return busy || dragging || host.overlay.positionMode;
    }

    /**
     * Swaps the stroke, fill and text colours between two fixed sets. The light set matches the
     * constructor's values, and highlightPaint is the same in both modes.
     */
    public final void setDarkMode(boolean isDarkMode) {
        Paint textPaint = this.textPaint;
        Paint fillPaint = this.fillPaint;
        Paint strokePaint = this.strokePaint;
        if (isDarkMode) {
            strokePaint.setColor(-4473925);
            fillPaint.setColor(-13421773);
            textPaint.setColor(-1);
            return;
        }
        strokePaint.setColor(-11184811);
        fillPaint.setColor(-3355444);
        textPaint.setColor(-16777216);
    }

    // Position-edit state, set and read by the page views while a button is placed or moved.
    public boolean placingNew;
    public boolean moving;
    public boolean resizing;
    public boolean touched;
    public boolean handled;
    public ElementData newButton;
    public ElementData movingButton;
    public float pageX;
    public float pageY;

    /** Leaves placing, moving or resizing a button unsaved; a dragged button goes back to its place. */
    public final void finishEdit() {
        placingNew = false;
        moving = false;
        resizing = false;
        movingButton = null;
        newButton = null;
        // reset also clears pressed, busy and dragging, so the controller is idle afterwards.
        reset();
    }
}
