// Stands in for CameraX's ImageAnalysis.Builder (androidx.camera.core, not served): holds the options being set.
package unnamed;

public final class AnalysisBuilder {
    public final MutableOptions options = new MutableOptions();

    public AnalysisBuilder(int kind) {
    }
}
