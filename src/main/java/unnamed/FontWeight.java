/*
 * Named font weights from thinnest to heaviest, plus NotSet for no choice.
 */
package unnamed;

public enum FontWeight {
    NotSet, Thin, Ultralight, Light, Normal, Medium, Semibold, Bold, Ultrabold, Black
}
