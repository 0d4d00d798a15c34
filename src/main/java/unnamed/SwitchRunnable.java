/*
 * Runnable that casts payload to the type its caseId expects and runs one UI action on it. The
 * actions open chord settings, apply a seek-bar position, advance a piano staff end marker, fire a
 * pie item click or refresh a collection filter. Others drain pending pie-menu items, end an
 * expand, refresh the recent selection, show the keyboard, resize a progress dialog or refresh the
 * locale. Ids without a case, such as 2, 5, 6, 10, 12 and 14 to 17, fall to the default, which
 * needs a SwitchLibraryActivity payload; a mismatched payload throws ClassCastException.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.common.collect.Streams;
import com.quabevel.mobilesheetspro.ui.activities.StorageActivity;
import com.quabevel.mobilesheetspro.ui.activities.SwitchLibraryActivity;

import java.util.Collection;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

// caseId selects the action performed on payload
public final class SwitchRunnable implements Runnable {

    public final int caseId;
    public final Object payload;

    public SwitchRunnable(Object payload, int caseId) {
        this.caseId = caseId;
        this.payload = payload;
    }

    @Override
    public final void run() {

        switch (caseId){

            case 0:
            {
                ToolbarHolder holder = (ToolbarHolder) payload;

                ((ReaderToolbar) holder.owner).openChordSettings();
                break;
            }

            case 1:
            {
                PageSeekController seekController = (PageSeekController) payload;
                // The seek position is an overall index; subtracting songStartOffset gives the
                // page within currentSong. Example: progress 12 with songStartOffset 10 targets
                // page 2.
                int progress = seekController.seekBar.getProgress();
                boolean sameSong = false;
                PageNavigator controller = seekController.controller;
                // For a different song, cached pages are dropped and jumpToSong loads currentSong
                // at that page. For the same song, caches are cleared only when the page lies in
                // another file, and showPage runs after the indicator is made visible.
                if (controller.viewState.currentSong != seekController.currentSong) {
                    seekController.clearCachedPages();
                    Song currentSong = seekController.currentSong;
                    controller.jumpToSong(progress - seekController.songStartOffset, currentSong);
                } else {
                    Song currentSong = seekController.currentSong;
                    PdfDocumentState currentFile = currentSong.getFile(progress - seekController.songStartOffset);
                    if (currentFile != seekController.currentFile) {
                        seekController.clearCachedPages();
                        seekController.currentFile = currentFile;
                    }
                    sameSong = true;
                }

                if (controller.pageIndicator.getVisibility() != View.VISIBLE)
                    controller.pageIndicator.setVisibility(View.VISIBLE);

                if (sameSong)
                    controller.showPage(progress - seekController.songStartOffset, false);

                break;
            }

            case 3:
            {
                PianoStaff pianoStaff = (PianoStaff) payload;
                // Each run steps the last segment type from 1 to 2 or from 2 to 3, loading images
                // if the one for the new stage is missing. Stage 2 posts pendingRemover after 850
                // ms when the editor and its handler exist, and stage 3 clears it. Other values
                // are left unchanged.
                if (pianoStaff.segmentTypes[pianoStaff.segmentTypes.length - 1] == 1) {
                    pianoStaff.segmentTypes[pianoStaff.segmentTypes.length - 1] = 2;
                    if (pianoStaff.singleEndImage == null) {
                        pianoStaff.loadOptionalImages();
                    }

                    if (AnnotationEditor.instance != null && AnnotationEditor.instance.handler != null) {
                        AnnotationEditor.instance.handler.postDelayed(pianoStaff.pendingRemover, 850L);
                    }
                } else if (pianoStaff.segmentTypes[pianoStaff.segmentTypes.length - 1] == 2) {
                    pianoStaff.segmentTypes[pianoStaff.segmentTypes.length - 1] = 3;
                    if (pianoStaff.doubleEndImage == null) {
                        pianoStaff.loadOptionalImages();
                    }

                    pianoStaff.pendingRemover = null;
                }

                break;
            }

            case 4:
            {
                PieItem pieItem = (PieItem) payload;
                // The listener gets the item and its stored center coordinates; without a listener
                // nothing happens.
                if (pieItem.listener != null)
                    pieItem.listener.onItemClick(pieItem, pieItem.centerX, pieItem.centerY);

                break;
            }

            case 7:
            {
                QuickFindDialog libraryPanel = (QuickFindDialog) payload;
                SheetsApplication host = libraryPanel.owner;
                // A null owner or a null loader skips the refresh.
                if (host != null) {
                    FilterPanel filterPanel = host.loader;
                    if (filterPanel != null) filterPanel.refreshCollectionFilter(false);
                }

                break;
            }

            case 8:
            {
                PieMenu pieMenu = (PieMenu) payload;
                // processPending must eventually clear pendingItem or this loop never ends;
                // finishPending runs once afterward.
                while (pieMenu.pendingItem != null) {
                    pieMenu.processPending();
                }
                pieMenu.finishPending();

                break;
            }

            case 9:
            {
                ((ExpandAnimatorListener) payload).owner.onExpandEnd();
                break;
            }

            case 11:
            {
                LibraryRecentFragment libraryRecentFragment = (LibraryRecentFragment) payload;

                libraryRecentFragment.refreshSelection(true);
                break;
            }

            case 13:
            {
                DisplayUtils.showKeyboard(((ExportOptionsDialog2) payload).nameField);
                break;
            }

            case 18:
            {
                ProgressDialogView progressDialog = (ProgressDialogView) payload;

                // Width is recomputed from scratch: the screen width is refreshed and currentWidth
                // reset to 0. adjustWidth then gets each line's unconstrained measured width, the
                // second line only when it is visible and non-empty.
                progressDialog.screenWidth = DisplayUtils.getDisplaySize(progressDialog.contentView.getContext(), false).x;
                progressDialog.currentWidth = 0;
                progressDialog.line1View.measure(0, 0);
                progressDialog.adjustWidth(progressDialog.line1View.getMeasuredWidth());
                if (progressDialog.line2View.getVisibility() == View.VISIBLE && progressDialog.line2View.getText().length() > 0) {
                    progressDialog.line2View.measure(0, 0);
                    progressDialog.adjustWidth(progressDialog.line2View.getMeasuredWidth());
                }

                break;
            }

            case 19:
            {
                HostActivity activity = (StorageActivity) payload;

                // The locale is refreshed only when the activity's configuration locale differs
                // from LocaleSettings.appLocale.
                if (!activity.getResources().getConfiguration().locale.equals(LocaleSettings.appLocale))
                    LocaleSettings.refreshLocale(activity, false);

                break;
            }

            default:
            {
                HostActivity activity = (SwitchLibraryActivity) payload;

                if (!activity.getResources().getConfiguration().locale.equals(LocaleSettings.appLocale))
                    LocaleSettings.refreshLocale(activity, false);

                break;
            }

        }

    }
}
