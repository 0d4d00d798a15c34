// Stands in for the Samsung S Pen Remote SDK's shared unit registry (not served): the two event listeners the SDK keeps, primary and secondary.
package unnamed;

public final class SpenGlobals {
    public static final SpenListenerRegistry registry = new SpenListenerRegistry();

    private SpenGlobals() {
    }
}
