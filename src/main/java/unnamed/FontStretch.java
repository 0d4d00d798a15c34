/*
 * Nine stretch widths from ultra-condensed to ultra-expanded, so the ordinal grows with width.
 */
package unnamed;

public enum FontStretch {
    Ultracondensed,
    Extracondensed,
    Condensed,
    Semicondensed,
    Normal,
    Semiexpanded,
    Expanded,
    ExtraExpanded,
    UltraExpanded
}
