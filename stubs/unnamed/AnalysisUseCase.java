// Stands in for CameraX's ImageAnalysis (androidx.camera.core, not served): keeps its analyzer; with no camera bound it never receives a frame.
package unnamed;

import java.util.concurrent.Executor;

public final class AnalysisUseCase {
    public final AnalysisConfig config;
    public Executor executor;
    public FrameAnalyzer analyzer;

    public AnalysisUseCase(AnalysisConfig config) {
        this.config = config;
    }

    public void setAnalyzer(Executor executor, FrameAnalyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }
}
