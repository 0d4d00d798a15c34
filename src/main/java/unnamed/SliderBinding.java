/*
 * Keeps a popup's seek bar, preview and host in step when a value changes. Mode 0 drives the
 * crescendo stroke width and any other mode drives the crescendo height.
 */
package unnamed;

public final class SliderBinding implements ValueChangeListener {
    public final int mode;
    public final CrescendoSettingsPopup owner;

    public SliderBinding(CrescendoSettingsPopup owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(int value) {
        switch (mode) {
            case 0:
                // The seek bar sits one below the value, so a value of 5 sets progress 4 while the
                // preview and host get 5.
                this.owner.thicknessSeekBar.setProgress(value - 1);
                this.owner.preview.setSize(value);
                this.owner.host.setCrescendoStrokeWidth(value);
                return;
            default:
                this.owner.heightSeekBar.setProgress(value - 1);
                this.owner.preview.setCrescendoHeight(value);
                this.owner.host.setLineWidth2(value);
        }
    }
}
