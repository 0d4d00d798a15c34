// Stands in for the Samsung S Pen Remote SDK's listener registry (not served): its two event listener slots.
package unnamed;

public final class SpenListenerRegistry {
    public Object primary;
    public Object secondary;
}
