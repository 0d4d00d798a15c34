/*
 * Hands out a fresh builder on every call, so no settings carry over from one picker to the next.
 */
package unnamed;

/** Starts a colour picker set-up; each caller fills the builder and calls show. */
public final class ColorPickerFactory {
    public static ColorPickerBuilder create() {
        return new ColorPickerBuilder();
    }
}
