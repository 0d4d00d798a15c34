// Plain stand-in for MediaPipe's FaceLandmarker (face-landmark engine, not served by the registry): no engine runs, so no face is ever found.
package com.google.mediapipe.tasks.vision.facelandmarker;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.vision.core.BaseVisionTaskApi;
import com.google.mediapipe.tasks.vision.core.ImageProcessingOptions;

import java.util.Optional;

public class FaceLandmarker extends BaseVisionTaskApi {
    public FaceLandmarkerResult detectForVideo(MPImage image, ImageProcessingOptions options, long timestampMs) {
        return new FaceLandmarkerResult(Optional.empty(), Optional.empty());
    }

    /**
     * Neither argument is read, so a missing model never throws as in MediaPipe.
     */
    public static FaceLandmarker createFromFile(android.content.Context context, String modelPath) {
        return new FaceLandmarker();
    }
}
