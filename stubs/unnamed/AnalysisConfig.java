// Stands in for CameraX's ImageAnalysisConfig (androidx.camera.core.impl, not served).
package unnamed;

public final class AnalysisConfig {
    /**
     * Plain string keys in this stub, where CameraX declares these options as Config.Option
     * objects built from the same ids.
     */
    public static final String BACKPRESSURE_STRATEGY = "camerax.core.imageAnalysis.backpressureStrategy";
    public static final String OUTPUT_ROTATION_ENABLED = "camerax.core.imageAnalysis.outputImageRotationEnabled";
    public static final String OUTPUT_FORMAT = "camerax.core.imageAnalysis.outputImageFormat";
    public final OptionsSnapshot options;

    public AnalysisConfig(OptionsSnapshot options) {
        this.options = options;
    }
}
