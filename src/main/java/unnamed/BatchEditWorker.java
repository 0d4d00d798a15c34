/*
 * Applies one batch edit to every song the activity has selected, then reports the result through
 * a progress-dismiss task posted with runOnUiThread. The constructor captures which of ten ID
 * lists and which single fields to override. run walks activity.selectedSongs in order: for each
 * song it takes each chosen list from activity.batchValues and the others from the song,
 * overwrites the chosen fields, and saves through activity.dbHelper.updateSong. When saveToSetlist
 * is set, each saved song's setlist links are also updated. The first failed save stops the loop,
 * so songs before it stay saved and later ones are left untouched.
 */
package unnamed;

import android.app.ProgressDialog;

import com.quabevel.mobilesheetspro.ui.activities.BatchEditActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class BatchEditWorker implements Runnable {
    public final BatchEditActivity activity;
    /**
     * Each useNthList flag decides, for one list, whether the batch value replaces the song's own;
     * each apply flag does the same for one single field. All are set once in the constructor and
     * read only by run.
     */
    public final boolean useFirstList, useSecondList, useThirdList, useFourthList, useFifthList, useSixthList,
            useSeventhList, useEighthList, useNinthList, useTenthList, applyTempo, applyKey,
            applyPageCount, applyBeatCounter, applyTitle, applySubtitle, applyLyrics,
            saveToSetlist;
    /**
     * Written to the song's difficulty field only when applyTempo is set.
     */
    public final int overrideValue;
    public final ProgressDialog progressDialog;
    /**
     * Written to keywords, custom and custom2 when the matching apply flag is set, even if the
     * string is null.
     */
    public final String overrideText, overrideSubtitleText, overrideLyricsText;

    public BatchEditWorker(BatchEditActivity activity, boolean useFirstList, boolean useSecondList, boolean useThirdList,
            boolean useFourthList, boolean useFifthList, boolean useSixthList, boolean useSeventhList,
            boolean useEighthList, boolean useNinthList, boolean useTenthList, boolean applyTempo,
            int overrideValue, boolean applyKey, boolean applyPageCount, boolean applyBeatCounter,
            boolean applyTitle, String overrideText, boolean applySubtitle, String overrideSubtitleText,
            boolean applyLyrics, String overrideLyricsText, ProgressDialog progressDialog,
            boolean saveToSetlist) {
        this.activity = activity;
        this.useFirstList = useFirstList;
        this.useSecondList = useSecondList;
        this.useThirdList = useThirdList;
        this.useFourthList = useFourthList;
        this.useFifthList = useFifthList;
        this.useSixthList = useSixthList;
        this.useSeventhList = useSeventhList;
        this.useEighthList = useEighthList;
        this.useNinthList = useNinthList;
        this.useTenthList = useTenthList;
        this.applyTempo = applyTempo;
        this.overrideValue = overrideValue;
        this.applyKey = applyKey;
        this.applyPageCount = applyPageCount;
        this.applyBeatCounter = applyBeatCounter;
        this.applyTitle = applyTitle;
        this.overrideText = overrideText;
        this.applySubtitle = applySubtitle;
        this.overrideSubtitleText = overrideSubtitleText;
        this.applyLyrics = applyLyrics;
        this.overrideLyricsText = overrideLyricsText;
        this.progressDialog = progressDialog;
        this.saveToSetlist = saveToSetlist;
    }

    @Override
    public final void run() {
        int editState = BatchEditActivity.editState;
        BatchEditActivity activity = this.activity;
        // The Song objects in this list are changed in place, before each save is attempted.
        ArrayList<Song> songs = activity.selectedSongs;
        Iterator<Song> iterator = songs.iterator();
        while (iterator.hasNext()) {
            Song next = iterator.next();
            // A set flag passes the activity's batch list itself, the same instance for every
            // song; an unset flag passes the result of copyIds on the song's own list. The ten
            // lists are passed to updateSong in the order they are built here.
            ArrayList keyIds = this.useFirstList ? activity.batchValues.books : BatchEditActivity.copyIds(next.books);
            ArrayList artistIds = this.useSecondList ? activity.batchValues.artists : BatchEditActivity.copyIds(next.artists);
            ArrayList composerIds = this.useThirdList ? activity.batchValues.genres : BatchEditActivity.copyIds(next.genres);
            ArrayList groupIds = this.useFourthList ? activity.batchValues.composers : BatchEditActivity.copyIds(next.composers);
            ArrayList bookIds = this.useFifthList ? activity.batchValues.customGroups : BatchEditActivity.copyIds(next.customGroups);
            ArrayList tagIds = this.useSixthList ? activity.batchValues.keys : BatchEditActivity.copyIds(next.keys);
            ArrayList voiceIds = this.useSeventhList ? activity.batchValues.signatures : BatchEditActivity.copyIds(next.signatures);
            ArrayList genreIds = this.useEighthList ? activity.batchValues.sourceTypes : BatchEditActivity.copyIds(next.sourceTypes);
            ArrayList ratingIds = this.useNinthList ? activity.batchValues.years : BatchEditActivity.copyIds(next.years);
            ArrayList signatureIds = this.useTenthList ? activity.batchValues.collections : BatchEditActivity.copyIds(next.collections);
            // Each scalar field keeps the song's current value unless its apply flag is set. Tempo
            // comes from overrideValue, while key and page count come from the activity. (In the
            // song they are its difficulty, rating, duration and tempos; title, subtitle and lyrics
            // are its keywords, custom and custom2 fields.)
            int tempo = next.difficulty;
            boolean applyTempo = this.applyTempo;
            int newTempo = this.overrideValue;
            if (applyTempo) {
                tempo = newTempo;
            }
            next.difficulty = tempo;
            int keyValue = next.rating;
            boolean applyKey = this.applyKey;
            int newKey = activity.rating;
            if (applyKey) {
                keyValue = newKey;
            }
            next.rating = keyValue;
            int pageCount = next.duration;
            boolean applyPageCount = this.applyPageCount;
            int newPageCount = activity.duration;
            if (applyPageCount) {
                pageCount = newPageCount;
            }
            next.duration = pageCount;
            // When applied, each song gets its own new BeatCounter built from activity.tempos, so
            // songs never share one counter instance; otherwise the song keeps its existing
            // counter.
            BeatCounter beatCounter = next.tempos;
            boolean applyBeatCounter = this.applyBeatCounter;
            BeatCounter templateCounter = activity.tempos;
            if (applyBeatCounter) {
                beatCounter = new BeatCounter(templateCounter);
            }
            next.tempos = beatCounter;
            String title = next.keywords;
            boolean applyTitle = this.applyTitle;
            String newTitle = this.overrideText;
            if (applyTitle) {
                title = newTitle;
            }
            next.keywords = title;
            String subtitle = next.custom;
            boolean applySubtitle = this.applySubtitle;
            String newSubtitle = this.overrideSubtitleText;
            if (applySubtitle) {
                subtitle = newSubtitle;
            }
            next.custom = subtitle;
            // The same rule as the fields above, written the other way round: newLyrics is
            // replaced by the current value when applyLyrics is false, so custom2 changes only
            // when the flag is set.
            String lyrics = next.custom2;
            boolean applyLyrics = this.applyLyrics;
            String newLyrics = this.overrideLyricsText;
            if (!applyLyrics) {
                newLyrics = lyrics;
            }
            next.custom2 = newLyrics;
            // The song is passed as both of the first two arguments, and false as the last; a
            // false return counts as a failed save.
            boolean saved = activity.dbHelper.updateSong(next, next, keyIds, artistIds, composerIds, groupIds, bookIds, tagIds, voiceIds, genreIds, ratingIds, signatureIds, false);
            ProgressDialog progressDialog = this.progressDialog;
            // On failure the dismiss task gets 0 and run returns at once, skipping this song's
            // setlist update and all later songs. The task with 1 after the loop is posted only
            // when every save succeeded.
            if (!saved) {
                activity.runOnUiThread(new ProgressDismissTask(activity, progressDialog, 0));
                return;
            } else if (this.saveToSetlist) {
                SongLibrary repository = activity.dbHelper;
                // Loads the setlists this song already belongs to, linked through "SetlistSong" by
                // "SetlistId". updateSongGroups then receives both the target setlists from
                // batchValues and the current ones as an array.
                ArrayList setlists = repository.loadLinkedObjects(next, repository.setlistsById, "SetlistSong", "SetlistId");
                activity.dbHelper.updateSongGroups(activity.batchValues.setlists, (Setlist[]) setlists.toArray(new Setlist[0]), next, next, false);
            }
        }
        activity.runOnUiThread(new ProgressDismissTask(activity, this.progressDialog, 1));
    }
}
