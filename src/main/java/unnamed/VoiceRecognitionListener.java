/*
 * Handles the on-device speech recognizer's callbacks for the song voice search. The dialog is
 * shown once the recognizer is ready, and partial results update its text. Final results and
 * errors both pass through finish, which always dismisses the dialog and destroys the recognizer
 * before deciding whether to go on. The cancelled array is shared by reference, so any other
 * holder of it can stop the search after this listener is built. A finishing activity stops the
 * search the same way.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * On-device voice search of SongActivityController.startVoiceSearch: the dialog shows once the
 * recognizer listens and follows the partial text; the final phrases go to showSearchMatches. An
 * error other than a cancel starts the search again without on-device recognition (the installed
 * recognizer activity, or the "no recognizer" message).
 */
public final class VoiceRecognitionListener implements RecognitionListener {
    public final TextView resultsText;
    public final SpeechRecognizer speechRecognizer;
    public final AlertDialogInstance dialog;
    /**
     * Only element 0 is read, and it is read at each callback rather than copied at construction.
     */
    public final boolean[] cancelled;
    public final Activity activity;
    public final String packageName;
    public final FilterPanel filterPanel;
    public final ArrayList list;
    public final DialogInterface.OnClickListener clickListener;
    public final View snackbarAnchor;

    public VoiceRecognitionListener(TextView resultsText, SpeechRecognizer speechRecognizer, AlertDialogInstance dialog, boolean[] cancelled, Activity activity, String packageName, FilterPanel filterPanel, ArrayList list, DialogInterface.OnClickListener clickListener, View snackbarAnchor) {
        this.resultsText = resultsText;
        this.speechRecognizer = speechRecognizer;
        this.dialog = dialog;
        this.cancelled = cancelled;
        this.activity = activity;
        this.packageName = packageName;
        this.filterPanel = filterPanel;
        this.list = list;
        this.clickListener = clickListener;
        this.snackbarAnchor = snackbarAnchor;
    }

    /** Closes the dialog and releases the recognizer; true when the search goes on. */
    public final boolean finish() {
        AppUtils.dismissDialogSafely(this.dialog);
        this.speechRecognizer.destroy();
        // False when cancelled or when the activity is finishing, so results or errors that arrive
        // then are dropped after teardown.
        return !this.cancelled[0] && !this.activity.isFinishing();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (!this.cancelled[0] && !this.activity.isFinishing()) {
            this.dialog.show();
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> phrases = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only a non-empty first phrase is shown, so an empty partial result keeps the earlier
        // text on screen.
        if (phrases != null && phrases.size() > 0 && phrases.get(0).length() > 0) {
            this.resultsText.setText(phrases.get(0));
        }
    }

    @Override
    public void onResults(Bundle results) {
        if (finish()) {
            // The result list is passed on as returned, which may be null if the bundle has no
            // RESULTS_RECOGNITION entry.
            SongActivityController.showSearchMatches(this.activity, results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION), this.list, this.clickListener);
        }
    }

    @Override
    public void onError(int error) {
        if (finish()) {
            // The same activity, package name, panel, list, listener and anchor go back to
            // startVoiceSearch, with true as the sixth argument.
            SongActivityController.startVoiceSearch(this.activity, this.packageName, this.filterPanel, this.list, this.clickListener, true, this.snackbarAnchor);
        }
    }

    /**
     * These RecognitionListener callbacks have no work to do here.
     */
    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
