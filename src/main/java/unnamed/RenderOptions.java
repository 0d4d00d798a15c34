/*
 * Holds one global flag; the private constructor stops instances from being made.
 */
package unnamed;

/**
 * Render switches shared by the renderers; enabled is turned off while content bounds are searched.
 */
public final class RenderOptions {
    public static boolean enabled = true;

    private RenderOptions() {
    }
}
