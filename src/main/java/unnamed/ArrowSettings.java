/*
 * Adds two arrow-only fields to the shared tool settings; isDashed only reads dashed.
 */
package unnamed;

/** The arrow tool's settings: those of ToolSettings plus the head style and a dashed line. */
public final class ArrowSettings extends ToolSettings {
    public int headStyle;
    public boolean dashed;

    public boolean isDashed() {
        return dashed;
    }
}
