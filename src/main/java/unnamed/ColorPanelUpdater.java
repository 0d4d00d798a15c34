/*
 * Runnable that, when run, sets the stored color on the stored color panel. The mode value is
 * kept, but every branch of run makes the same setColor call.
 */
package unnamed;

import com.jaredrummler.android.colorpicker.ColorPanelView;

public final class ColorPanelUpdater implements Runnable {
    public final int mode;
    public final ColorPanelView panel;
    public final int color;

    public ColorPanelUpdater(ColorPanelView colorPanelView, int color, int mode) {
        this.mode = mode;
        this.panel = colorPanelView;
        this.color = color;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.panel.setColor(this.color);
                return;
            default:
                this.panel.setColor(this.color);
                return;
        }
    }
}
