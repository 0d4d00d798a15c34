/*
 * Two vector-effect values, None and NonScalingStroke, with no further data.
 */
package unnamed;

public enum VectorEffect {
    None,
    NonScalingStroke
}
