/*
 * Three callbacks the owner of a colour picker implements: each chosen colour, the picker closing,
 * and the size it was shown at.
 */
package unnamed;

/**
 * Receives the colour picker's results: the picked colour, the dismissal of the picker, and the
 * size the picker was shown at, so it can be remembered.
 */
public interface OnColorSelectedListener {
    void onColorChanged(int color);

    void onPickerDismissed();

    void onDimensionsChanged(int width, int height);
}
