/*
 * Two distinct fixed values, so a dialog id tells the two pickers apart.
 */
package unnamed;

/**
 * Dialog ids of the colour pickers opened from the "next up" settings.
 */
public final class ColorPickerIds {
    public static final int TEXT_COLOR = 1;
    public static final int BACK_COLOR = 2;
}
