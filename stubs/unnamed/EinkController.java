// Stands in for the e-ink display controller of Boox (Onyx SDK) devices, which is not served; there is no e-ink panel to refresh here.
package unnamed;

public final class EinkController {
    /** On the device this asks the e-ink panel for a full refresh. */
    public void refresh() {
    }
}
