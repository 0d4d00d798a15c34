package unnamed;

/**
 * Takes a value typed into a number field, for the owner chosen by kind: 10 is the eraser
 * popup's size.
 */
public final class EraserValueListener implements ValueChangeListener {
    public final Object owner;
    public final int kind;

    public EraserValueListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(int value) {
        switch (kind) {
            case 10: {
                EraserSettingsPopup popup = (EraserSettingsPopup) owner;
                popup.sizeSeekBar.setProgress(value - 1);
                popup.setSize(value);
                break;
            }
        }
    }
}
