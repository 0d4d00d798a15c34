/*
 * Plain mutable holder: empty name, not flagged, enabled and visible by default.
 */
package unnamed;

public final class CustomSortSettings
{
    public String name = "";
    public boolean flagged = false;
    public boolean enabled = true;
    public boolean visible = true;

    public CustomSortSettings()
    {
    }
}
