/*
 * Drives the reader's page seek bar. It maps a seek position across the whole setlist to a song
 * and a page within that song, writes the page and song labels, and shows or fades the two label
 * halves. currentIndex, currentSong and songStartOffset cache the song under the thumb and are
 * shared by setPosition, onProgressChanged and onStartTrackingTouch. With fast seek on, touch
 * start shows the PageNavigator preview overlay. Touch stop hides the overlay and either jumps the
 * reader to the chosen page or resyncs the bar to the reader's own state.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.util.ArrayList;

public final class PageSeekController implements SeekBar.OnSeekBarChangeListener {
    public final TextView pageLabel;
    public final View topHalf;
    public final View bottomHalf;
    public final Drawable roundWhiteBackground;
    public final Drawable grayBackground;
    public final Handler handler;
    public final ReaderController reader;
    public final SeekBar seekBar;
    public final PageNavigator controller;
    public final TextView songLabel;
    public final TextView sliderLabel;
    public ViewPropertyAnimator labelAnimator;
    public ViewPropertyAnimator pageAnimator;
    public Song currentSong;
    public PdfDocumentState currentFile;
    /**
     * Starts at -1, so the first setPosition always reads the song's first page from the setlist.
     */
    public int currentIndex;
    /**
     * Setlist-wide index of the current song's first page. The seek progress minus this value
     * gives the page within the song.
     */
    public int songStartOffset;
    /**
     * Set when the song's page label is longer than three characters. The label is then shown in
     * the top half, which stays opaque after the touch ends.
     */
    public boolean previewTruncated;
    /**
     * True when the setlist has more than one song. In that case the top half shows a title and
     * page line.
     */
    public boolean multipleSongs;
    /**
     * Posted 250 ms after each fast-seek move. Each new move removes it first, so it runs only
     * after the thumb has been still for 250 ms.
     */
    public final SwitchRunnable hideRunnable;

    public PageSeekController(ReaderController act) {
        this.currentSong = null;
        this.currentFile = null;
        this.currentIndex = -1;
        this.songStartOffset = 0;
        this.multipleSongs = false;
        this.hideRunnable = new SwitchRunnable(this, 1);
        this.reader = act;
        this.grayBackground = act.getActivity().getDrawable(R.drawable.border_gray_more_round);
        this.roundWhiteBackground = act.getActivity().getDrawable(R.drawable.border_round_white);
        HostActivity hostActivity = act.getActivity();
        this.topHalf = hostActivity.findViewById(R.id.seekTopHalf);
        this.bottomHalf = hostActivity.findViewById(R.id.seekBottomHalf);
        this.pageLabel = hostActivity.findViewById(R.id.sliderPage);
        this.songLabel = hostActivity.findViewById(R.id.songPreviewLabel);
        this.sliderLabel = hostActivity.findViewById(R.id.sliderLabel);
        this.seekBar = hostActivity.findViewById(R.id.pageSeek);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.controller = new PageNavigator(act.activityHost, this.reader.getActivity());
        // The navigator is attached to the window's decor view and starts with its resources
        // released. onStopTrackingTouch releases them again after each fast seek.
        this.controller.attachToView(hostActivity.getWindow().getDecorView(), true);
        this.handler = new Handler();
        this.controller.releaseResources();
    }

    public final void cancelAnimations() {
        if (this.labelAnimator != null) {
            this.labelAnimator.cancel();
            this.labelAnimator = null;
        }
        if (this.pageAnimator != null) {
            this.pageAnimator.cancel();
            this.pageAnimator = null;
        }
    }

    /**
     * Runs only when PDF rendering is available, and loads the native library first. It walks
     * every file of every song in the setlist and drops the render document of each file whose
     * render status is 11.
     */
    public final void clearCachedPages() {
        if (LocaleSettings.canRenderPdf()) {
            PdfRenderLibrary.ensureLoaded();
            try {
                // Any exception stops the walk and is swallowed, so files after the one that
                // failed keep their documents.
                ArrayList songs = ((Setlist) this.reader.viewState.setlist).songs;
                int sizeSongs = songs.size();
                int songPosition = 0;
                while (songPosition < sizeSongs) {
                    Object item = songs.get(songPosition);
                    ++songPosition;
                    Song song = (Song) item;
                    ArrayList pages = song.files;
                    int sizePages = pages.size();
                    int filePosition = 0;
                    while (filePosition < sizePages) {
                        Object pageItem = pages.get(filePosition);
                        ++filePosition;
                        PdfDocumentState page = (PdfDocumentState) pageItem;
                        if (page.getRenderStatus() != 11) continue;
                        page.setRenderDocument(null);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * In seek mode 2 the halves get their backgrounds and full label opacity only when showSpinner
     * is true. Otherwise the backgrounds are cleared and both labels fade over 800 ms. The fade
     * starts only when the page label is fully opaque, so a fade that has already started or
     * finished is not restarted. Every other mode always shows both halves.
     */
    public final void updateHalfVisibility(boolean showSpinner) {
        // Running fades are cancelled first, so they cannot override the opacity set below.
        this.cancelAnimations();
        if (AppSettings.seekMode == 2) {
            if (showSpinner) {
                if (this.topHalf.getBackground() == null)
                    this.topHalf.setBackground(this.roundWhiteBackground);
                if (this.bottomHalf.getBackground() == null)
                    this.bottomHalf.setBackground(this.grayBackground);
                this.sliderLabel.setAlpha(1.0f);
                this.pageLabel.setAlpha(1.0f);
            } else if (this.pageLabel.getAlpha() == 1.0f) {
                this.topHalf.setBackground(null);
                this.bottomHalf.setBackground(null);
                this.labelAnimator = DisplayUtils.animateAlpha(this.sliderLabel, 1.0f, 0.0f, 800L, true, null);
                this.pageAnimator = DisplayUtils.animateAlpha(this.pageLabel, 1.0f, 0.0f, 800L, true, null);
            }
        } else {
            if (this.topHalf.getBackground() == null)
                this.topHalf.setBackground(this.roundWhiteBackground);
            if (this.bottomHalf.getBackground() == null)
                this.bottomHalf.setBackground(this.grayBackground);
            this.sliderLabel.setAlpha(1.0f);
            this.pageLabel.setAlpha(1.0f);
        }
    }

    public final void updateRange(Setlist setlist) {
        this.previewTruncated = false;
        this.multipleSongs = false;
        ProgressBar seekBar = this.seekBar;
        if (setlist != null) {
            // A max of pageCount - 1 makes progress a zero-based page index across the whole
            // setlist. For example, 12 pages give a range of 0..11. With no setlist the max is -1.
            seekBar.setMax(setlist.pageCount - 1);
            PlaybackState state = this.reader.viewState;
            this.multipleSongs = ((Setlist) state.setlist).songs.size()
                    > 1;
            // Only a one-song setlist hides the top half. An empty song list takes the else branch
            // and shows it.
            if (((Setlist) state.setlist).songs.size() == 1) {
                if (this.topHalf.getVisibility() != View.GONE) {
                    this.topHalf.setVisibility(View.GONE);
                }
            } else if (this.topHalf.getVisibility() != View.VISIBLE) {
                this.topHalf.setVisibility(View.VISIBLE);
            }
        } else {
            seekBar.setMax(-1);
        }
    }

    /**
     * index is the setlist-wide page and progress is the page within the song, as setPosition and
     * onProgressChanged pass them. The index + 1 given to the StringBuilder is only its initial
     * capacity, so the builder starts empty.
     */
    public final void updateLabels(int index, int progress, Song song) {
        String songLabelStr;
        PageLayoutManager manager = this.reader;
        PlaybackState state = manager.viewState;
        boolean hasParen = false;
        StringBuilder seekLabelText = new StringBuilder(index + 1);
        this.previewTruncated = false;
        Setlist setlist;
        // The song's own page label is used only when showSongLabel is on and the setlist exists
        // with a negative id.
        if (AppSettings.showSongLabel && (setlist = (Setlist) state.setlist) != null && setlist.id < 0) {
            songLabelStr = PageLayoutManager.getPageLabel(progress, song);
            this.previewTruncated =
                    songLabelStr.length() > 3;
            // A short label that differs from the plain number becomes a prefix. For example,
            // label "A2" on page 5 of 12 reads "A2  (5 / 12)" with a minimum width of 100 × scale.
            // A longer label keeps "5 / 12" with a minimum width of 60 × scale, and the label
            // itself moves to the top half.
            if (!songLabelStr.equals(Integer.toString(index + 1))) {
                if (songLabelStr.length() <= 3) {
                    seekLabelText.append(songLabelStr);
                    seekLabelText.append("  (");
                    this.pageLabel.setMinimumWidth((int) (100.0f * AppSettings.pageLabelScale));
                    hasParen = true;
                } else {
                    this.pageLabel.setMinimumWidth((int) (60.0f * AppSettings.pageLabelScale));
                }
            }
        } else {
            songLabelStr = null;
        }
        seekLabelText.append(index + 1);
        seekLabelText.append(" / ");
        if (state.setlist == null) {
            seekLabelText.append("?");
        } else {
            seekLabelText.append(((Setlist) state.setlist).pageCount);
        }
        if (hasParen) {
            seekLabelText.append(")");
        }
        this.pageLabel.setText(seekLabelText.toString());
        // There are three cases. A long label is shown in the top half. With a single song, or
        // with the top half hidden, the song label is cleared, and a single song also hides the
        // top half. Otherwise the top half shows "Title - label (page / count)", for example
        // "Intro - ii (2 / 4)", or "Intro - 2 / 4" when the label equals the number.
        if (this.previewTruncated && songLabelStr != null) {
            if (this.topHalf.getVisibility() == View.GONE) {
                this.topHalf.setVisibility(View.VISIBLE);
            }
            this.topHalf.setAlpha(1.0f);
            this.songLabel.setText(songLabelStr);
        } else if (!this.multipleSongs || this.topHalf.getVisibility() == View.GONE) {
            if (this.songLabel.getText().length() > 0) {
                this.songLabel.setText("");
            }
            if (!this.multipleSongs && this.topHalf.getVisibility() == View.VISIBLE) {
                this.topHalf.setVisibility(View.GONE);
            }
        } else {
            StringBuilder labelStart;
            if (song != null && song.title != null) {
                labelStart = new StringBuilder(song.title);
            } else {
                labelStart = new StringBuilder(
                        manager.getActivity().getString(R.string.unknown));
            }
            labelStart.append(" - ");
            songLabelStr = null;
            if (song != null) {
                songLabelStr = PageLayoutManager.getPageLabel(progress, song);
            }
            hasParen = false;
            if (songLabelStr != null && !songLabelStr.equals(Integer.toString(progress + 1))) {
                labelStart.append(songLabelStr);
                labelStart.append(" (");
                hasParen = true;
            }
            labelStart.append(progress + 1);
            labelStart.append(" / ");
            if (song != null) {
                labelStart.append(song.pageCount);
            } else {
                labelStart.append("0");
            }
            if (hasParen) {
                labelStart.append(')');
            }
            this.songLabel.setText(labelStart.toString());
        }
    }

    /**
     * songStartOffset is recomputed only when the song index changes. If the index changed and
     * there is no setlist, the method returns before touching the bar. Example: a song starting at
     * page 10 with progress 12 calls updateLabels(12, 2, song).
     */
    public final void setPosition(int index, int progress, Song song) {
        if (this.currentIndex != index) {
            Setlist setlist = (Setlist) this.reader.viewState.setlist;
            if (setlist != null) {
                this.currentIndex = index;
                this.songStartOffset = setlist.getFirstPage(index);
            } else {
                return;
            }
        }
        this.currentSong = song;
        this.seekBar.setProgress(progress);
        this.updateLabels(progress, progress - this.songStartOffset, song);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's own drags update the labels here. Programmatic setProgress calls from
        // setPosition are ignored.
        if (fromUser) {
            if (AppSettings.fastSeek) {
                this.handler.removeCallbacks(this.hideRunnable);
            }
            Setlist setlist = (Setlist) this.reader.viewState.setlist;
            if (setlist != null) {
                // indexAt maps the setlist-wide page to a song index. The song and its start page
                // are fetched again only when the thumb crosses into another song.
                int index = setlist.indexAt(progress);
                if (index != this.currentIndex) {
                    this.currentIndex = index;
                    this.currentSong = setlist.songs.get(index);
                    this.songStartOffset = setlist.getFirstPage(this.currentIndex);
                }
                if (this.currentSong != null) {
                    this.updateLabels(progress, progress - this.songStartOffset, this.currentSong);
                    // The seek panel is hidden while dragging, and hideRunnable is re-armed for
                    // 250 ms after this move.
                    if (AppSettings.fastSeek) {
                        this.controller.seekPanel.setVisibility(View.INVISIBLE);
                        this.handler.postDelayed(this.hideRunnable, 250L);
                    }
                }
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.cancelAnimations();
        // Cancelling the animations stops any fade, so a half-faded top half is snapped back to
        // full opacity for the drag.
        if (this.topHalf.getVisibility() == View.VISIBLE && this.topHalf.getAlpha() < 1.0f) {
            this.topHalf.setAlpha(1.0f);
        }
        if (AppSettings.seekMode == 2) {
            this.topHalf.setBackground(this.roundWhiteBackground);
            this.bottomHalf.setBackground(this.grayBackground);
            this.sliderLabel.setAlpha(1.0f);
            this.pageLabel.setAlpha(1.0f);
        }
        int progress = seekBar.getProgress();
        PlaybackState viewState = this.reader.viewState;
        Setlist setlist = (Setlist) viewState.setlist;
        if (setlist != null) {
            // This is the reader's current page within its song, not the thumb's. It picks the
            // file and the preview page shown when the drag starts.
            int offset = viewState.pageInSong;
            int index = setlist.indexAt(progress);
            if (index != this.currentIndex) {
                this.currentIndex = index;
                this.currentSong = setlist.getSong(index);
                this.songStartOffset = setlist.getFirstPage(this.currentIndex);
                // The current file is refreshed only when the song changes during a drag.
                this.currentFile = this.currentSong.getFile(offset);
            }
            // With fast seek on, the preview overlay is shown for the current song at the reader's
            // page.
            if (AppSettings.fastSeek) {
                this.controller.overlayView.setVisibility(View.VISIBLE);
                Song song = this.currentSong;
                if (song != null) {
                    this.controller.showUnnamedSong(offset, song);
                }
            }
        }

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.cancelAnimations();
        // The top half goes transparent unless it holds a long page label that should stay
        // readable.
        if (this.topHalf.getVisibility() == View.VISIBLE && !this.previewTruncated) {
            this.topHalf.setAlpha(0.0f);
        }
        int target = AppSettings.seekMode;
        // In seek mode 2 the labels fade out only while the bottom bar is hidden.
        if (target == 2 && !this.reader.overlay.bottomBarVisible) {
            this.topHalf.setBackground(null);
            this.bottomHalf.setBackground(null);
            this.labelAnimator = DisplayUtils.animateAlpha(this.sliderLabel, 1.0f, 0.0f, 800L, true, null);
            this.pageAnimator = DisplayUtils.animateAlpha(this.pageLabel, 1.0f, 0.0f, 800L, true, null);
        }
        if (AppSettings.fastSeek) {
            this.handler.removeCallbacks(this.hideRunnable);
            this.controller.overlayView.setVisibility(View.GONE);
        }
        // Releasing the navigator, its page data and the cached PDF documents frees what the
        // fast-seek preview rendered during the drag.
        if (AppSettings.fastSeek) {
            this.controller.releaseResources();
            this.controller.pageDataStore.release();
            this.clearCachedPages();
        }
        // With rebuildOnRelease on, the bar snaps back to the reader's current song and page
        // without navigating. Otherwise the reader goes to the page under the thumb.
        if (AppSettings.fastSeek && AppSettings.rebuildOnRelease) {
            PlaybackState viewState = this.reader.viewState;
            Song song = viewState.currentSong;
            setPosition(viewState.songIndex, viewState.currentPage, song);
        } else {
            this.reader.goToPage(seekBar.getProgress(), false);
        }
    }
}
