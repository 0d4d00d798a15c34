/*
 * Clears the toggled look of host's player button when run, and does nothing when that button is
 * not a TintableImageButton, null included; kind is kept but run never reads it.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

/**
 * Run once the audio player stopped after a press on the quick action bar's player button: the
 * button no longer shows as active.
 */
public final class OverlayTask implements Runnable {
    public final OverlayManager host;
    public final int kind;

    public OverlayTask(OverlayManager host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (host.playerButton instanceof TintableImageButton) {
            ((TintableImageButton) host.playerButton).setToggled(false);
        }
    }
}
