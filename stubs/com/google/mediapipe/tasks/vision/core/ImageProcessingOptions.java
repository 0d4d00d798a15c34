// Stand-in for MediaPipe's ImageProcessingOptions (not served by the registry): no options.
package com.google.mediapipe.tasks.vision.core;

public class ImageProcessingOptions {
    public static Builder builder() {
        return new Builder();
    }

    /**
     * No setters, unlike MediaPipe's region and rotation.
     */
    public static class Builder {
        public ImageProcessingOptions build() {
            return new ImageProcessingOptions();
        }
    }
}
