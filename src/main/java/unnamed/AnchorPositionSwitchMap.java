/*
 * Builds a lookup table that turns each AnchorPosition constant's ordinal into a case number from
 * 1 to 10, so code can switch over anchor positions by table index. The table has one slot per
 * enum constant, every constant not listed keeps the value 0, and each entry is filled in its own
 * try block.
 */
package unnamed;

// Case indices used when switching over AnchorPosition values
public abstract class AnchorPositionSwitchMap
{
    public static final int[] $SwitchMap$unnamed$AnchorPosition = new int[AnchorPosition.values().length];

    static {
        // If a named constant does not exist in the loaded enum, the NoSuchFieldError is swallowed
        // and only that entry stays 0, while the remaining entries are still filled.
        try {
            $SwitchMap$unnamed$AnchorPosition[AnchorPosition.LEFT_CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AnchorPosition[AnchorPosition.RIGHT_CENTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AnchorPosition[AnchorPosition.TOP_CENTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AnchorPosition[AnchorPosition.BOTTOM_CENTER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AnchorPosition[AnchorPosition.TOP_RIGHT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AnchorPosition[AnchorPosition.BOTTOM_RIGHT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AnchorPosition[AnchorPosition.LEFT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AnchorPosition[AnchorPosition.RIGHT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AnchorPosition[AnchorPosition.TOP.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$AnchorPosition[AnchorPosition.BOTTOM.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }
}
