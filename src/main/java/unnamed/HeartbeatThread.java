/*
 * onTouch starts and stops the repeat. A press sets running, acts once and starts a new thread for
 * that press; release or cancel clears running. Repeats arrive as message 100 on handler, which is
 * bound to the main looper, so act always changes the target on the UI thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Press-and-hold repeat for a button: a press acts once, and while the button stays down a
 * background loop (DeferredTask kind 13) asks, after 500 ms and then about every 100 ms, for the
 * action again. The action is the target itself when it is a Runnable, or a step of a number
 * dialog's value button or of the metronome playback dialog's +/- buttons.
 */
public final class HeartbeatThread implements View.OnTouchListener, Handler.Callback {
    public final Object target;
    public final View button;
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Volatile because it is shared with the repeat thread that each press starts.
     */
    public volatile boolean running;

    public HeartbeatThread(Object target, View button) {
        this.target = target;
        this.button = button;
        button.setOnTouchListener(this);
    }

    public final void act() {
        if (target instanceof Runnable) {
            ((Runnable) target).run();
        } else if (target instanceof NumberInputDialog) {
            ((NumberInputDialog) target).onValueButtonClick((ImageButton) button);
        } else if (target instanceof MetronomePlaybackDialog) {
            ((MetronomePlaybackDialog) target).onButtonClick((ImageButton) button);
        }
    }

    @Override
    public final boolean handleMessage(Message message) {
        // A message that arrives after release is dropped, so the action stops as soon as the
        // button is let go.
        if (message.what == 100 && running) {
            act();
        }
        return true;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Every action returns true so the view keeps receiving the whole gesture, including the
        // up or cancel that stops the repeat.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                running = true;
                view.setPressed(true);
                act();
                new Thread(new DeferredTask(this, 13)).start();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                running = false;
                view.setPressed(false);
                return true;
            default:
                return true;
        }
    }
}
