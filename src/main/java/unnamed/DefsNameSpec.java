/*
 * SVG group container whose element type name is "defs".
 */
package unnamed;

public final class DefsNameSpec extends SvgGroup
        implements SvgContainer
{


    @Override
    public final String getTypeName()
    {
        return "defs";
    }

    public DefsNameSpec()
    {
    }
}
