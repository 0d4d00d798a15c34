// Stands in for the Samsung S Pen Remote SDK's event callback binder (not served): it holds the unit whose events it carries.
package unnamed;

public final class SpenEventCallback {
    public final SymbolLibrary unit;

    public SpenEventCallback(SymbolLibrary unit) {
        this.unit = unit;
    }
}
