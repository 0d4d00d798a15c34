// Stands in for the Samsung S Pen Remote SDK's constants (not served): the SDK's interface version.
package unnamed;

public final class SpenConstants {
    public static int version = 1;

    private SpenConstants() {
    }
}
