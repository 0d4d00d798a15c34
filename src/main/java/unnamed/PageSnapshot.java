/*
 * A page-picker dialog for a bookmarked song, in which the seek bar and the text box show the same
 * page. The seek bar works with zero-based pages and the text box with one-based pages. bindViews
 * clamps the start page to the song, seek bar moves write into the box only when they come from
 * the user, and onConfirm parses the box, clamps the result and hands it to the fragment.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.quabevel.mobilesheetsfree.R;

/**
 * Shows a bookmarked song's page choice: a page box and a seek bar, set to the bookmark's page.
 * OK opens the song at the chosen page through the bookmark list.
 */
public final class PageSnapshot extends BaseDialog implements SeekBar.OnSeekBarChangeListener {
    public final Song song;
    public final Bookmark bookmark;
    public final int startPage;
    public final BookmarkSongFragment fragment;
    public EditText pageInput;
    public SeekBar pageSeekBar;
    public int page;

    public PageSnapshot(Context context, Song song, Bookmark bookmark, int startPage, BookmarkSongFragment fragment) {
        super(context, R.layout.page_snapshot_dialog);
        this.song = song;
        this.bookmark = bookmark;
        this.startPage = startPage;
        this.fragment = fragment;
        // This is only a first value; bindViews clamps it again once the page count is known.
        this.page = startPage;
    }

    @Override
    public final String getTitle() {
        return this.song.title;
    }

    @Override
    public final void bindViews(View view, DialogBuilder builder) {
        this.pageInput = view.findViewById(R.id.pageInput);
        this.pageSeekBar = view.findViewById(R.id.pageSeekBar);
        // count is at least 1, so a song with no pages still gets a seek bar with a maximum of 0;
        // for example, startPage 7 with pageCount 5 gives page 4, a maximum of 4 and a box showing
        // "5".
        int count = Math.max(1, this.song.pageCount);
        this.page = Math.max(0, Math.min(this.startPage, count - 1));
        this.pageSeekBar.setMax(count - 1);
        this.pageSeekBar.setProgress(this.page);
        this.pageInput.setText(String.valueOf(this.page + 1));
        // The listener is attached after setProgress, so the first progress value does not call
        // onProgressChanged.
        this.pageSeekBar.setOnSeekBarChangeListener(this);
    }

    public final void onPageChanged(int page) {
        // Only the field changes; neither the seek bar nor the box is updated.
        this.page = page;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.page = progress;
        // Changes made from code leave the box as it is; only the user's drags rewrite it.
        if (fromUser) {
            this.pageInput.setText(String.valueOf(progress + 1));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onConfirm() {
        // The box, not the page field, decides the result; parseIntOr is given the current page,
        // one-based, as its first argument.
        int typed = AppUtils.parseIntOr(this.page + 1, this.pageInput.getText().toString());
        int last = Math.max(0, this.song.pageCount - 1);
        // The result is converted to zero-based and clamped; for example, with 5 pages, "0" gives
        // page 0 and "99" gives page 4.
        this.fragment.openSongAtPage(Math.max(0, Math.min(typed - 1, last)), this.song);
    }

    public final void show() {
        this.showDialog();
    }
}
