// Stand-in for MediaPipe's BaseVisionTaskApi (not served by the registry).
package com.google.mediapipe.tasks.vision.core;

public class BaseVisionTaskApi implements AutoCloseable {
    /**
     * Empty, while MediaPipe's close shuts its runner.
     */
    @Override
    public void close() {
    }
}
