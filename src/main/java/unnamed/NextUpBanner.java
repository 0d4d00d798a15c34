/*
 * Drives the reader's next-up strip from global AppSettings and from a per-banner style loaded
 * from preferences. applyStyle is the main entry point: it sets text size, colours and icon tint,
 * then uses nextUpMode to hide the banner, show it through showSong, or start the auto-hide timer,
 * and finally refreshes the capo label. shown and autoHideScheduled are the shared state: showSong
 * and scheduleAutoHide set them, and hideNextUp clears both and removes queued runnables from the
 * single Handler. The host's ReaderToolbar supplies the playback state used to find the next
 * setlist song.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.quabevel.ui.AutoScaleTextView;

import java.lang.ref.WeakReference;

/**
 * Controls the "next up" banner. It shows the following setlist song and capo, fades in, and hides
 * itself after a delay.
 */
public final class NextUpBanner implements View.OnClickListener
{
    /**
     * Filled with defaults in the constructor, then overwritten from the saved preferences. The
     * same object is handed to the settings dialog on click.
     */
    public final NextUpSettings style;
    public final WeakReference activityRef;
    public final View layout;
    public final AutoScaleTextView nextUpText;
    public final TextView capoText;
    public final TintableImageButton settingsButton;
    public final String nextSongLabel;
    public final String capoLabel;
    /**
     * autoHideRunnable (kind 0) hides the banner and showRunnable (kind 1) calls applyStyle. Both
     * are kept as fields so hideNextUp can remove these exact instances from the handler.
     */
    public final NextUpBannerRunnable autoHideRunnable;
    public final NextUpBannerRunnable showRunnable;
    /**
     * True from the moment showSong makes the banner visible until hideNextUp runs.
     */
    public boolean shown;
    /**
     * Prevents a second hide from being posted during one showing. hideNextUp and showSong reset
     * it.
     */
    public boolean autoHideScheduled;
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the banner,
     * normally the UI thread.
     */
    public final Handler handler;
    /**
     * May be null. In that case titles are not formatted, the capo label stays hidden, and mode 1
     * always hides the banner.
     */
    public final MultiTypeWrapper host;
    public final int imageSize;
    /**
     * Null until another class assigns it. While null, hiding notifies no toolbar.
     */
    public NextUpAnimation nextUpAnimation;
    
    /**
     * The activity's layout must contain the next-up views. A missing nextUpView fails at init()
     * with a NullPointerException.
     */
    public NextUpBanner(final Activity activity, final MultiTypeWrapper host) {
        this.shown = false;
        this.autoHideScheduled = false;
        // The activity is held weakly, so a click after the activity is collected shows nothing.
        this.activityRef = new WeakReference<>(activity);
        this.layout = activity.findViewById(R.id.next_up_layout);
        this.nextUpText = (AutoScaleTextView) activity.findViewById(R.id.nextUpView);
        this.capoText = (TextView) activity.findViewById(R.id.tvCapo);
        this.settingsButton = (TintableImageButton) activity.findViewById(R.id.btnNextUpSettings);
        this.nextSongLabel = activity.getString(R.string.next_song);
        this.handler = new Handler();
        this.host = host;
        this.capoLabel = activity.getString(R.string.labelCapo);
        this.imageSize = activity.getResources().getDimensionPixelSize(R.dimen.image_size);
        this.nextUpText.init();
        this.nextUpText.setOnClickListener(new TextClickListener());
        this.settingsButton.setOnClickListener((View.OnClickListener)this);
        this.autoHideRunnable = new NextUpBannerRunnable(this, 0);
        this.showRunnable = new NextUpBannerRunnable(this, 1);
        (this.style = new NextUpSettings()).textSize = 18;
        this.style.textColor = -1;
        this.style.backColor = -11244883;
        this.style.fadeOut = 0;
        this.style.showMode = AppSettings.nextUpMode;
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("next_song_prefs", 0);
        this.style.textSize = sharedPreferences.getInt("text_size", this.style.textSize);
        this.style.textColor = sharedPreferences.getInt("text_color", this.style.textColor);
        this.style.backColor = sharedPreferences.getInt("back_color", this.style.backColor);
        this.style.fadeOut = sharedPreferences.getInt("fade_out", this.style.fadeOut);
        // Called last, so a new banner immediately matches the current mode; this can show or hide
        // it at once.
        this.applyStyle();
    }
    
    /**
     * Posts the hide at most once per showing. Fade-out steps 1 to 5 map to 2, 3, 4, 5 and 10
     * seconds, and mode 2 never auto-hides.
     */
    public final void scheduleAutoHide() {
        if (!this.shown || this.autoHideScheduled) {
            return;
        }
        // A fadeOut of 0 means the banner stays until something else hides it. For example,
        // fadeOut 3 posts the hide 4000 ms later.
        final int fadeOut = this.style.fadeOut;
        if (fadeOut == 0 || AppSettings.nextUpMode == 2) {
            return;
        }
        if (fadeOut == 1) {
            this.handler.postDelayed((Runnable)this.autoHideRunnable, 2000L);
        }
        else if (fadeOut == 2) {
            this.handler.postDelayed((Runnable)this.autoHideRunnable, 3000L);
        }
        else if (fadeOut == 3) {
            this.handler.postDelayed((Runnable)this.autoHideRunnable, 4000L);
        }
        else if (fadeOut == 4) {
            this.handler.postDelayed((Runnable)this.autoHideRunnable, 5000L);
        }
        else if (fadeOut == 5) {
            this.handler.postDelayed((Runnable)this.autoHideRunnable, 10000L);
        }
        // The flag is set even when fadeOut is above 5 and nothing was posted. In that case no
        // hide can be scheduled until the banner is hidden and shown again.
        this.autoHideScheduled = true;
    }
    
    public final boolean hideNextUp() {
        if (!this.shown) {
            return false;
        }
        // Both pending runnables are removed so a queued show or hide cannot undo this. It returns
        // false when the banner was already hidden.
        this.handler.removeCallbacks((Runnable)this.autoHideRunnable);
        this.handler.removeCallbacks((Runnable)this.showRunnable);
        // Cancels a running fade before the view becomes GONE (visibility 8).
        this.layout.clearAnimation();
        this.layout.setVisibility(8);
        this.shown = false;
        // Cleared so that the next showing can schedule its own hide.
        this.autoHideScheduled = false;
        final NextUpAnimation nextUpAnimation = this.nextUpAnimation;
        if (nextUpAnimation != null) {
            // Called after both flags are reset, so the toolbar sees the banner as already hidden.
            nextUpAnimation.owner.onNextUpHidden();
        }
        return true;
    }
    
    /**
     * The capo comes from the first file of the next setlist song. It is visible only when above
     * 0, and visibility is touched only when it changes.
     */
    public final void updateCapoVisibility() {
        if (!AppSettings.showCapo) {
            if (this.capoText.getVisibility() != 8) {
                this.capoText.setVisibility(8);
            }
            return;
        }
        // A null host leads to a null state and a null setlist, so the capo label is hidden.
        final PlaybackState state = this.host == null ? null : ((ReaderToolbar)this.host.wrapped).controller.viewState;
        final Setlist setlist = state == null ? null : (Setlist)state.setlist;
        Song nextSong = null;
        if (setlist != null) {
            nextSong = setlist.getSong(state.songIndex + 1);
        }
        if (nextSong == null || !nextSong.hasFiles() || nextSong.isPlaceholder) {
            if (this.capoText.getVisibility() != 8) {
                this.capoText.setVisibility(8);
            }
            return;
        }
        // Reached only when the next song has files and is not a placeholder. For example, capo 3
        // shows the capo label followed by " 3".
        final int capo = ((PdfDocumentState)nextSong.files.get(0)).format.capo;
        if (capo > 0) {
            this.capoText.setText(this.capoLabel + " " + capo);
            if (this.capoText.getVisibility() != 0) {
                this.capoText.setVisibility(0);
            }
        }
        else if (this.capoText.getVisibility() != 8) {
            this.capoText.setVisibility(8);
        }
    }
    
    public final void applyStyle() {
        final NextUpSettings style = this.style;
        final AutoScaleTextView nextUpText = this.nextUpText;
        // Mode 2 of applyDimension is scaled pixels. The result is truncated to int before use.
        nextUpText.setTextSize((float)(int)TypedValue.applyDimension(2, (float)style.textSize, Resources.getSystem().getDisplayMetrics()));
        // The current text is set again so it picks up the new size.
        nextUpText.setText(nextUpText.getText(), TextView.BufferType.SPANNABLE);
        // When the text colour equals the background, black or white is chosen by background
        // luminance with a 0.65 cutoff, so the text stays readable.
        if (style.textColor == style.backColor) {
            final double luminance = ColorUtils.calculateLuminance(style.backColor);
            int textColor;
            // Example: a white background has luminance 1.0, which gives black text (-16777216); a
            // background with luminance 0.2 gives white text (-1).
            if (luminance >= 0.6499999761581421) {
                textColor = -16777216;
            }
            else {
                textColor = -1;
            }
            nextUpText.setTextColor(textColor);
        }
        else {
            nextUpText.setTextColor(style.textColor);
        }
        // The settings icon uses the same luminance rule against the background.
        if (ColorUtils.calculateLuminance(style.backColor) >= 0.6499999761581421) {
            this.settingsButton.setTintColor(-16777216);
        }
        else {
            this.settingsButton.setTintColor(-1);
        }
        this.layout.setBackgroundColor(style.backColor);
        // Mode 0 hides the banner. Mode 1 shows it only on the last page of the current song when
        // a later setlist song exists. Other modes keep the current state.
        final int mode = AppSettings.nextUpMode;
        if (mode == 0) {
            this.hideNextUp();
        }
        else if (mode == 1) {
            if (this.host != null) {
                final ReaderToolbar host = (ReaderToolbar)this.host.wrapped;
                final PlaybackState state = host.controller.viewState;
                Song nextSong = null;
                final Song song = state.currentSong;
                final Setlist setlist = (Setlist)state.setlist;
                // Hides unless the current page is the last one and a later song exists. Example:
                // a 4-page song on page index 3 at songIndex 2 of a 3-song setlist gives 3 >= 3,
                // so the banner hides.
                if (host.host.sheetView == null || song == null || setlist == null || state.pageInSong != song.pageCount - 1 || state.songIndex + 1 >= setlist.songs.size()) {
                    this.hideNextUp();
                }
                else if (!this.shown) {
                    // The next song is looked up again from the controller's current view state.
                    final PlaybackState latestState = ((ReaderToolbar)this.host.wrapped).controller.viewState;
                    final Setlist latestSetlist = (Setlist)latestState.setlist;
                    if (latestSetlist != null) {
                        nextSong = latestSetlist.getSong(latestState.songIndex + 1);
                    }
                    this.showSong(nextSong);
                }
                else {
                    // Already shown, so the banner stays and the timer is started if it has not
                    // been started yet.
                    this.scheduleAutoHide();
                }
            }
            else {
                this.hideNextUp();
            }
        }
        else if (this.shown) {
            this.scheduleAutoHide();
        }
        // Runs in every mode, even right after hiding, because it depends only on settings and the
        // setlist.
        this.updateCapoVisibility();
    }
    
    /**
     * A null song hides the banner. The method returns true only when this call made the banner
     * visible.
     */
    public final boolean showSong(final Song song) {
        if (song == null) {
            this.hideNextUp();
            return false;
        }
        boolean newlyShown = false;
        if (!this.shown) {
            newlyShown = true;
            this.layout.setVisibility(0);
            // Fades from 0 to 1, then sets shown before scheduling, because scheduleAutoHide does
            // nothing while not shown.
            DisplayUtils.animateAlpha(this.layout, 0.0f, 1.0f, 0L, true, null);
            this.layout.clearAnimation();
            this.shown = true;
            this.autoHideScheduled = false;
            // For a banner that was already showing, the timer is not restarted when the song
            // changes.
            this.scheduleAutoHide();
        }
        final MultiTypeWrapper host = this.host;
        String title;
        if (host != null) {
            if (AppSettings.useFormattedTitles) {
                // Formatting uses the title formatter of the toolbar's host.
                title = ((ReaderToolbar)host.wrapped).host.titleFormatter.render(song);
            }
            else {
                title = song.title;
            }
        }
        else {
            title = song.title;
        }
        // The label string is a format pattern that receives the title.
        final String next = String.format(this.nextSongLabel, new Object[] { title });
        // The text is replaced even when the banner was already shown, so the banner switches to
        // the new song without fading in again.
        this.nextUpText.setText(next, TextView.BufferType.SPANNABLE);
        return newlyShown;
    }
    
    @Override
    public final void onClick(final View view) {
        // showMode is refreshed first, so the dialog opens with the current global mode.
        this.style.showMode = AppSettings.nextUpMode;
        final Activity activity = (Activity)this.activityRef.get();
        if (activity != null) {
            // The dialog receives the live style object and this banner, not a copy of the style.
            final BaseDialog dialog = new NextUpSettingsDialog(activity, this.style, this);
            dialog.dismissListener = new NextUpDialogListener(activity, 0);
            dialog.showDialog();
        }
    }

    /** The height the next-up bar covers at the bottom of the pages while it is shown, else 0. */
    public final int getOverlayHeight() {
        // The layout's height is 0 until it has been laid out once, so a banner that has just been
        // shown can report 0.
        return shown ? layout.getHeight() : 0;
    }
}
