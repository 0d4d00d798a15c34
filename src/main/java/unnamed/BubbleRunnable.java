/*
 * Checking volumePopup when the work runs, not when it is posted, covers a bubble that was
 * dismissed before the posted work got its turn.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;

/**
 * Posted once the volume bubble of an audio panel has been shown, so it can be placed over the
 * thumb after it has been laid out; does nothing if the bubble has closed in the meantime.
 */
public final class BubbleRunnable implements Runnable {
    public final BasePanel panel;
    public final int kind;

    public BubbleRunnable(BasePanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (panel.volumePopup != null) {
            panel.updateVolumePopup();
        }
    }
}
