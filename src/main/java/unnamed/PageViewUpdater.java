/*
 * Deferred UI work for the song editor's file page view, meant to be posted and run later. Type 0
 * resets the page controller's page and view. Type 1 syncs the navigation arrows, labels, slider
 * and rotate buttons with the song's first file. Type 2 hides the soft keyboard. Any other value
 * refreshes the page label from the current page.
 */
package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

/**
 * Runs one of several deferred updates on a {@link SongEditorFilesFragment}, chosen by {@link #type}.
 */
public final class PageViewUpdater implements Runnable {
    public final int type;
    public final SongEditorFilesFragment target;

    public PageViewUpdater(SongEditorFilesFragment songEditorFilesFragment, int type) {
        this.type = type;
        this.target = songEditorFilesFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        boolean editable = false;
        SongEditorFilesFragment songEditorFilesFragment = this.target;
        switch (type) {
            case 0:
                songEditorFilesFragment.pageController.resetPageAndView(false);
                return;
            case 1:
                TintableImageButton toggleImageButton = songEditorFilesFragment.goPrevButton;
                PageLayoutManager pageController = songEditorFilesFragment.pageController;
                // Visibility 0 is View.VISIBLE and 8 is View.GONE, so each arrow is shown only
                // when the pages view can still scroll in that direction.
                toggleImageButton.setVisibility(pageController.pagesView.canScrollBackward(false) ? 0 : 8);
                songEditorFilesFragment.goNextButton.setVisibility(pageController.pagesView.canScrollForward(false) ? 0 : 8);
                // Only the first file of the song drives the labels and buttons; with no files,
                // resetViews() clears the views instead.
                if (songEditorFilesFragment.editorData.song.files.size() > 0) {
                    PdfDocumentState songFile = (PdfDocumentState) songEditorFilesFragment.editorData.song.files.get(0);
                    if (songFile.hasTextContent()) {
                        songEditorFilesFragment.pageOrderEdit.setText((String) songFile.textBuffer.secondary);
                    }
                    // pageCountView receives getTextLength() only for a file that is neither
                    // password protected nor blank; otherwise its previous text stays.
                    if (!songFile.isPasswordProtected() && !songFile.isBlank()) {
                        songEditorFilesFragment.pageCountView.setText(String.valueOf(songFile.getTextLength()));
                    }
                    // The slider counts from 0 while the label counts from 1; for example,
                    // pageCount 5 gives a slider max of 4 and the label "1 / 5".
                    songEditorFilesFragment.pageSlider.setMax(songEditorFilesFragment.editorData.song.pageCount - 1);
                    String str = "1 / " + songEditorFilesFragment.editorData.song.pageCount;
                    songEditorFilesFragment.pageValueLabel.setText(str);
                    // One flag enables all four rotate buttons, and it is set only when the file
                    // is not password protected, not locked and not blank.
                    if (!songFile.isPasswordProtected() && !songFile.isLocked() && !songFile.isBlank()) {
                        editable = true;
                    }
                    songEditorFilesFragment.rotateLeftButton.setEnabled(editable);
                    songEditorFilesFragment.rotateRightButton.setEnabled(editable);
                    songEditorFilesFragment.rotateLeftOneButton.setEnabled(editable);
                    songEditorFilesFragment.rotateRightOneButton.setEnabled(editable);
                    return;
                }
                songEditorFilesFragment.resetViews();
                return;
            case 2:
                KeyboardUtils.hideKeyboard((Context) songEditorFilesFragment.editorData.activityRef.get());
                return;
            default:
                // The label is refreshed from the current page held in the page controller's view
                // state.
                songEditorFilesFragment.updatePageLabel(songEditorFilesFragment.pageController.viewState.currentPage);
                return;
        }
    }
}
