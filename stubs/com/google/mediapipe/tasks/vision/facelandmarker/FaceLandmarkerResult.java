// Stand-in for MediaPipe's FaceLandmarkerResult (not served by the registry).
package com.google.mediapipe.tasks.vision.facelandmarker;

import com.google.mediapipe.tasks.components.containers.Category;

import java.util.List;
import java.util.Optional;

/**
 * No landmarks or timestamp, which MediaPipe's result also holds.
 */
public class FaceLandmarkerResult {
    public final Optional<List<List<Category>>> faceBlendshapes;
    public final Optional<List<float[]>> facialTransformationMatrixes;

    public FaceLandmarkerResult(Optional<List<List<Category>>> faceBlendshapes, Optional<List<float[]>> facialTransformationMatrixes) {
        this.faceBlendshapes = faceBlendshapes;
        this.facialTransformationMatrixes = facialTransformationMatrixes;
    }

    public Optional<List<List<Category>>> faceBlendshapes() {
        return this.faceBlendshapes;
    }

    public Optional<List<float[]>> facialTransformationMatrixes() {
        return this.facialTransformationMatrixes;
    }
}
