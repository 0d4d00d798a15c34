// Stands in for CameraX's ImageOutputConfig (androidx.camera.core.impl, not served).
package unnamed;

public final class OutputConfigOptions {
    public static final String RESOLUTION_SELECTOR = "camerax.core.imageOutput.resolutionSelector";

    /**
     * Checks nothing here; CameraX's ImageOutputConfig.validateConfig throws
     * IllegalArgumentException on conflicting resolution options.
     */
    public static void validate(AnalysisConfig config) {
    }
}
