/*
 * Holds one mutable float scale with no logic; it starts at 0.
 */
package unnamed;

public final class ScaleHolder {

    public float scale;
}
