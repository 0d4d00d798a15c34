/*
 * Applies a typed value in three places at once, the popup's seek bar, its preview and the
 * annotation editor, so all of them stay in step.
 */
package unnamed;

/**
 * Takes a value typed into the pen popup: kind 0 is the size, any other the opacity.
 */
public final class PenValueListener implements ValueChangeListener {
    public final AnnotationStyleView popup;
    public final int kind;

    public PenValueListener(AnnotationStyleView popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public void onValueChanged(int value) {
        if (kind == 0) {
            // The bars start at 0 and the values at 1, so a size of 5 sets progress 4.
            popup.sizeBar.setProgress(value - 1);
            popup.preview.setSize(value);
            popup.editor.setPenWidth(value);
        } else {
            popup.opacityBar.setProgress(value - 1);
            popup.preview.setOpacity(value);
            popup.editor.setPenOpacity(value);
        }
    }
}
