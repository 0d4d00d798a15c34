/*
 * Holds a single jr1 feature built from 7L and the name moduleinstall, plus a one-element array
 * containing it.
 */
package unnamed;

public abstract class ModuleInstallConstants {
    public static final jr1 moduleInstallFeature;
    public static final jr1[] allFeatures;

    static {
        moduleInstallFeature = new jr1(7L, "moduleinstall");
        allFeatures = new jr1[]{ModuleInstallConstants.moduleInstallFeature};
    }
}
