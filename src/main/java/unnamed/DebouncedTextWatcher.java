/*
 * Debounces edits on the main looper. Every change of text removes the queued DebounceRunnable and
 * posts the same instance again delay ms ahead. Only the text after the last change in a burst
 * reaches applyInput, and pending tells whether a run is queued.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hands typed text to applyInput once typing has paused for delay milliseconds. Text equal to
 * the last text handed on (or scheduled) is not scheduled again.
 */
public abstract class DebouncedTextWatcher implements TextWatcher {
    public long delay;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DebounceRunnable pendingRunnable = new DebounceRunnable(this);
    public boolean pending;
    public String lastText;

    public DebouncedTextWatcher(long delay) {
        this.delay = delay;
    }

    public abstract void applyInput(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        // lastText starts null, so the first text, even an empty one, is always scheduled.
        if (text.equals(this.lastText)) {
            return;
        }
        this.lastText = text;
        // Removing first keeps at most one post queued; keystrokes at 0, 100 and 200 ms with delay
        // 300 call applyInput once, at about 500 ms.
        this.handler.removeCallbacks(this.pendingRunnable);
        this.pending = true;
        this.handler.postDelayed(this.pendingRunnable, this.delay);
    }
}
