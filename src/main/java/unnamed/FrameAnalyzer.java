/*
 * Holds a face tracker and passes each frame given to it straight on.
 */
package unnamed;

// The face tracker's camera analyzer (kind 13): each analysis frame goes to the tracker
public final class FrameAnalyzer {
    public final FaceTracker tracker;
    public final int kind;

    public FrameAnalyzer(FaceTracker tracker, int kind) {
        this.tracker = tracker;
        this.kind = kind;
    }

    /**
     * The same frame object is handed on, with no filtering or copying.
     */
    public final void analyze(FrameImage frame) {
        tracker.analyzeFrame(frame);
    }
}
