/*
 * Turns a camera feed into face-gesture input. Camera frames are converted to bitmaps, optionally
 * throttled, mirrored and fed to a MediaPipe face landmarker in video mode; delayed frames are
 * posted to a background handler. Each result is turned into head roll, pitch and yaw plus
 * blendshape categories. Pitch and yaw are corrected by a running average of near-neutral poses
 * and then passed to per-gesture detectors for eleven gestures. startTracking only records a
 * pending start until the landmarker exists; bitmapLock guards the pending frame, and
 * landmarkerLock guards the landmarker against release or GPU changes.
 */
package unnamed;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Size;
import android.util.SparseIntArray;

import com.google.mediapipe.framework.image.BitmapImageBuilder;
import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.components.containers.Category;
import com.google.mediapipe.tasks.vision.core.BaseVisionTaskApi;
import com.google.mediapipe.tasks.vision.core.ImageProcessingOptions;
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker;
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult;
import com.quabevel.mobilesheetspro.common.PdfLibrary;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceTracker {
    /**
     * Static switch checked by startTracking; while it is set, tracking never starts.
     */
    public static boolean trackingDisabled = false;
    public final WeakReference activityRef;
    public final ExecutorService executor;
    public final FaceDetectorListener listener;
    /**
     * Indexed by gesture id 1 to 11. Slot 0 holds an empty placeholder queue and its detector slot
     * stays null, which is why the loops start at 1.
     */
    public final ActionQueue[] gestures;
    public final FaceGestureDetector[] gestureDetectors;
    public FaceLandmarker faceLandmarker;
    public boolean useExternalCamera;
    /**
     * Set when startTracking finds a gesture to watch; analyzeFrame closes and drops frames while
     * it is false.
     */
    public boolean tracking = false;
    public boolean detectAllGestures = false;
    /**
     * Records a start request made before the landmarker existed; stopTracking clears it.
     */
    public boolean startPending = false;
    public final Handler mainHandler = new Handler();
    public final Matrix flipMatrix = new Matrix();
    public ImageProcessingOptions imageProcessingOptions;
    public boolean useGpu = false;
    /**
     * Newest frame waiting to be processed, guarded by bitmapLock; a frame that gets replaced is
     * recycled first.
     */
    public Bitmap pendingBitmap;
    public final Object bitmapLock = new Object();
    public final Object landmarkerLock = new Object();
    public final FaceTrackerCallback processRunnable = new FaceTrackerCallback(this, 7);
    /**
     * Clock.now time at which the last frame finished processing; the throttle in analyzeFrame
     * measures from it.
     */
    public long lastFrameTime = 0;
    public final SparseIntArray gestureActions;
    public Handler backgroundHandler;
    public HandlerThread backgroundThread;
    public boolean landmarkerRequested = false;
    public CameraXProvider cameraProvider;
    /**
     * Running sums and sample count of near-neutral pitch and yaw, used to compute the resting
     * offset.
     */
    public float pitchSum = 0.0f;
    public float yawSum = 0.0f;
    public float sampleCount = 0.0f;
    /**
     * Latest roll, pitch and yaw in degrees, before calibration and before yaw is negated.
     */
    public final float[] headAngles = new float[3];

    /**
     * sharedPrefs may be null. In that case only slot 0 is filled, gestures 1 to 11 and their
     * detectors stay null, and useGpu and useExternalCamera keep their defaults.
     */
    public FaceTracker(HostActivity activity, FaceDetectorListener listener, SharedPreferences sharedPrefs, SparseIntArray arr) {
        gestures = new ActionQueue[12];
        gestureDetectors = new FaceGestureDetector[12];
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
        executor = Executors.newSingleThreadExecutor();
        gestureActions = arr;
        // Horizontal mirror; processPendingFrame resets this matrix and rebuilds it for each
        // frame's size.
        flipMatrix.setScale(-1.0f, 1.0f);
        // Below API 28 the options stay null, and createLandmarker does nothing at that level
        // either.
        if (SdkVersion.isAtLeast(28)) {
            imageProcessingOptions = ImageProcessingOptions.builder().build();
        }
        ActionQueue st = new ActionQueue();
        st.lastTime = 0L;
        st.count = 0;
        st.state = 0;
        gestures[0] = st;

        gestureDetectors[0] = null;
        if (sharedPrefs != null) {
            // Each gesture gets its queue from the preferences under its own key, plus a detector
            // bound to its own callback.
            gestures[1] = loadGesture(sharedPrefs, 1, "smile");
            gestureDetectors[1] = new FaceGestureDetector(gestures[1], new FaceTrackerCallback(this, 18), 6);
            gestures[2] = loadGesture(sharedPrefs, 2, "left_wink");
            gestureDetectors[2] = new FaceGestureDetector(gestures[2], new FaceTrackerCallback(this, 19), 0);
            gestures[3] = loadGesture(sharedPrefs, 3, "right_wink");
            gestureDetectors[3] = new FaceGestureDetector(gestures[3], new FaceTrackerCallback(this, 20), 5);
            gestures[4] = loadGesture(sharedPrefs, 4, "turn_head_left");
            gestureDetectors[4] = new FaceGestureDetector(gestures[4], new FaceTrackerCallback(this, 21), 9);
            gestures[5] = loadGesture(sharedPrefs, 5, "turn_head_right");
            gestureDetectors[5] = new FaceGestureDetector(gestures[5], new FaceTrackerCallback(this, 22), 10);
            gestures[6] = loadGesture(sharedPrefs, 6, "tilt_head_up");
            gestureDetectors[6] = new FaceGestureDetector(gestures[6], new FaceTrackerCallback(this, 23), 8);
            gestures[7] = loadGesture(sharedPrefs, 7, "tilt_head_down");
            gestureDetectors[7] = new FaceGestureDetector(gestures[7], new FaceTrackerCallback(this, 0), 7);
            gestures[8] = loadGesture(sharedPrefs, 8, "raise_eyebrows");
            gestureDetectors[8] = new FaceGestureDetector(gestures[8], new FaceTrackerCallback(this, 1), 4);
            gestures[9] = loadGesture(sharedPrefs, 9, "open_mouth");
            gestureDetectors[9] = new FaceGestureDetector(gestures[9], new FaceTrackerCallback(this, 2), 3);
            gestures[10] = loadGesture(sharedPrefs, 10, "move_lips_left");
            gestureDetectors[10] = new FaceGestureDetector(gestures[10], new FaceTrackerCallback(this, 16), 1);
            gestures[11] = loadGesture(sharedPrefs, 11, "move_lips_right");
            gestureDetectors[11] = new FaceGestureDetector(gestures[11], new FaceTrackerCallback(this, 17), 2);

            // GPU is the default only from API 31 on, unless disabled or the CPU type is 5
            boolean useGPU = true;
            if (SdkVersion.isAtLeast(31) && !LocaleSettings.disableGpu) {
                // Any exception or error while querying the CPU type leaves the GPU default on.
                try {
                    if (PdfLibrary.getCpuType() == 5) {
                        useGPU = false;
                    }
                } catch (Exception | Error ignored) {
                }
            } else {
                useGPU = false;
            }
            // A stored preference overrides the computed default.
            this.useGpu = sharedPrefs.getBoolean("use_gpu", useGPU);
            this.useExternalCamera = sharedPrefs.getBoolean("use_external", false);
        }
    }

    /**
     * Builds an image-analysis use case at the configured resolution, attaches the frame analyzer
     * and binds it to the activity's lifecycle. Returns false and reports through onCameraError
     * when no provider is set or binding throws.
     */
    public boolean bindCamera(HostActivity activity) {
        AspectRatioOption aspectRatio = AspectRatioOption.DEFAULT;
        if (this.cameraProvider != null) {

            Size size;
            // Settings 0 to 6 map to 4:3 sizes from 320x240 up to 2400x1800; any other value falls
            // back to 1280x960, the same size as setting 4.
            switch (LocaleSettings.cameraResolution) {
                case 0:
                    size = new Size(320, 240);
                    break;
                case 1:
                    size = new Size(640, 480);
                    break;
                case 2:
                    size = new Size(800, 600);
                    break;
                case 3:
                    size = new Size(1024, 768);
                    break;
                case 4:
                    size = new Size(1280, 960);
                    break;
                case 5:
                    size = new Size(1600, 1200);
                    break;
                case 6:
                    size = new Size(2400, 1800);
                    break;
                default:
                    size = new Size(1280, 960);
                    break;
            }

            ResolutionTarget resolutionTarget = new ResolutionTarget(size);
            AnalysisBuilder analysisBuilder = new AnalysisBuilder(1);
            ResolutionSelection resolutionSelection = new ResolutionSelection(aspectRatio, resolutionTarget, 0);
            MutableOptions options = analysisBuilder.options;
            options.insert(OutputConfigOptions.RESOLUTION_SELECTOR, resolutionSelection);
            options.insert(AnalysisConfig.BACKPRESSURE_STRATEGY, 0);
            options.insert(AnalysisConfig.OUTPUT_ROTATION_ENABLED, Boolean.TRUE);
            options.insert(AnalysisConfig.OUTPUT_FORMAT, 2);

            AnalysisConfig analysisConfig = new AnalysisConfig(OptionsSnapshot.from(options));
            OutputConfigOptions.validate(analysisConfig);


            AnalysisUseCase analysis = new AnalysisUseCase(analysisConfig);
            // Frames are delivered on the same single-thread executor that createLandmarker uses,
            // so landmarker setup and frame analysis never run at once.
            FrameAnalyzer analyzer = new FrameAnalyzer(this, 13);
            analysis.setAnalyzer(executor, analyzer);

            CameraChoice cameraSelector;
            // useExternalCamera comes from preferences; otherwise a lens filter picks the camera.
            if (useExternalCamera) {
                LinkedHashSet s1 = new LinkedHashSet<>();
                s1.add(new ExternalCameraFilter());
                cameraSelector = new CameraChoice(s1);
            } else {
                LinkedHashSet s1 = new LinkedHashSet<>();
                s1.add(new LensFilter(0));
                cameraSelector = new CameraChoice(s1);
            }


            // Earlier bindings are dropped first; a failure here is ignored so that binding is
            // still attempted.
            try {
                cameraProvider.unbindAll2();
            } catch (Exception ignored) {
            }

            try {
                cameraProvider.bindToLifecycle(activity, cameraSelector, analysis);
                return true;
            } catch (Exception exception) {
                listener.onCameraError(exception.toString());
            }

            return false;
        } else {
            // With no provider yet, the error is reported without a message text.
            listener.onCameraError("");

            return false;
        }
    }

    /**
     * Does nothing when the activity is gone or the API level is below 28. Otherwise it marks the
     * landmarker as requested and queues the setup task on the executor, behind any frame work
     * already waiting there.
     */
    public final void createLandmarker() {
        HostActivity activity = (HostActivity) activityRef.get();
        if (activity == null || SdkVersion.isBelow(28)) {
            return;
        }
        landmarkerRequested = true;
        ExecutorService executor = this.executor;
        FaceTrackerTask setupTask = new FaceTrackerTask(this, activity, 1);
        executor.execute(setupTask);
    }

    /**
     * Reads key_size (default 3) and key_duration (default 0.25) plus the action mapped to the
     * gesture id. An id missing from gestureActions yields SparseIntArray's default of 0, so that
     * gesture is skipped unless detectAllGestures is set.
     */
    public final ActionQueue loadGesture(SharedPreferences sharedPrefs, int inputPropertyID, String prefKey) {
        return new ActionQueue(inputPropertyID,
                sharedPrefs.getInt(prefKey + "_size", 3),
                sharedPrefs.getFloat(prefKey + "_duration", 0.25f),
                gestureActions.get(inputPropertyID));
    }

    /**
     * Requests the camera provider asynchronously; the ready task runs on the main-thread executor
     * once the future completes.
     */
    public void startCamera(HostActivity activity) {
        CameraProviderFuture cameraProviderFuture = CameraXProvider.getInstance(activity);
        cameraProviderFuture.addListener(new ProviderReadyTask(this, cameraProviderFuture, activity, 19), androidx.core.content.ContextCompat.getMainExecutor(activity));
    }

    /**
     * Uses only the first face, and returns early when blendshapes or transformation matrices are
     * absent or empty.
     */
    public final void processResult(FaceLandmarkerResult result) {
        Optional<List<List<Category>>> faceBlendshapes = result.faceBlendshapes();
        Optional<List<float[]>> matrixes = result.facialTransformationMatrixes();

        if (faceBlendshapes == null || !faceBlendshapes.isPresent() ||
                matrixes == null || !matrixes.isPresent()) return;

        List<Category> categories = null;
        List<List<Category>> listFaceBlendshapes = faceBlendshapes.get();
        List<float[]> listmatrixes = matrixes.get();

        if (listFaceBlendshapes.size() > 0) {
            categories = listFaceBlendshapes.get(0);
        }
        else return;

        float[] matrix = null;
        if (listmatrixes.size() > 0) {
            matrix = listmatrixes.get(0);
        }
        else return;

        // Rotation matrix to quaternion, then to Euler angles in degrees
        float fqw = (float) Math.sqrt(1 + matrix[0] + matrix[5] + matrix[10]) / 2;
        float fqx = (matrix[6] - matrix[9]) / (4 * fqw);
        float fqy = (matrix[8] - matrix[2]) / (4 * fqw);
        float fqz = (matrix[1] - matrix[4]) / (4 * fqw);

        // For an identity matrix, fqw is 1 and the other components are 0, so roll, pitch and yaw
        // all come out 0.
        float roll = (float) Math.toDegrees(Math.atan2(2 * (fqw * fqz + fqx * fqy), 1 - 2 * (fqy * fqy + fqz * fqz)));
        float x = 2 * (fqw * fqy - fqz * fqx);
        // Pitch is held at plus or minus 90 degrees when rounding pushes the asin argument to
        // magnitude 1 or more.
        float pitch = (float) (Math.abs(x) >= 1 ? Math.toDegrees(Math.copySign(Math.PI / 2, x)) : Math.toDegrees(Math.asin(x)));
        float yaw = (float) Math.toDegrees(Math.atan2(2 * (fqw * fqx + fqy * fqz), 1 - 2 * (fqx * fqx + fqy * fqy)));
        headAngles[0] = roll;
        headAngles[1] = pitch;
        headAngles[2] = yaw;

        // Yaw is negated before use, so the detectors receive the opposite sign of headAngles[2].
        float df = -yaw;
        float correctPitch = 0;
        float correctYaw = 0;

        // Average near-neutral poses to calibrate the resting head position
        if (Math.abs(pitch) < 15 && Math.abs(df) < 15) {
            pitchSum += pitch;
            yawSum += df;
            sampleCount += 1;

            // Correction starts only after more than 10 samples. With eleven neutral pitches of 4
            // degrees, correctPitch is 4, so a later raw pitch of 20 reaches the detectors as 16.
            if (sampleCount > 10) {
                correctPitch = pitchSum / sampleCount;
                correctYaw = yawSum / sampleCount;

                if (Math.abs(pitchSum) > Double.MAX_VALUE || Math.abs(yawSum) > Double.MAX_VALUE) {
                    pitchSum = 0;
                    yawSum = 0;
                    sampleCount = 0;
                }
            }
        } else {
            // Poses outside the neutral window are not sampled but still get the current offset
            // subtracted.
            if (sampleCount > 10) {
                correctPitch = pitchSum / sampleCount;
                correctYaw = yawSum / sampleCount;
            }
        }

        pitch = pitch - correctPitch;
        df = df - correctYaw;


        // Detectors run only for gestures that have an action, unless detectAllGestures is set.
        for (int i = 1; i <= 11; i++) {
            if (detectAllGestures || gestures[i].action > 0) {
                gestureDetectors[i].process(categories, pitch, df);
            }
        }
    }

    /**
     * Every path, including errors, closes the frame before returning.
     */
    public final void analyzeFrame(FrameImage frame) {
        if (!this.tracking) {
            frame.close();
            return;
        }

        label0:
        {
            Throwable e;

            // Frames that arrive before the landmarker exists are dropped.
            if (frame.source.getImage() == null || faceLandmarker == null) break label0;
            try {
                Bitmap frameBitmap = ImageConverter.toBitmap(frame);
                long currentTimeMillis = Clock.now();
                int interval = LocaleSettings.frameInterval;
                // Throttle: keep only the newest frame and process it once the interval has passed
                if (interval > 0 && currentTimeMillis - lastFrameTime < interval) {
                    synchronized (bitmapLock) {
                        if (pendingBitmap != null) {
                            pendingBitmap.recycle();
                            pendingBitmap = null;
                        }

                        pendingBitmap = frameBitmap;
                    }
                    // The delay is what remains of the interval. With an interval of 100 ms and a
                    // frame 30 ms after the last one, processing is scheduled 70 ms later; a newer
                    // frame arriving meanwhile replaces the bitmap that run will pick up.
                    backgroundHandler.postDelayed(processRunnable, (int) ((long) LocaleSettings.frameInterval - (currentTimeMillis - lastFrameTime)));
                    frame.close();
                    return;
                } else {
                    if (interval > 0) {
                        // A frame that is due cancels any scheduled delayed run, because it is
                        // newer and is processed right away.
                        backgroundHandler.removeCallbacks(processRunnable);
                    }
                    // Set under bitmapLock; processPendingFrame is synchronized, so a delayed run
                    // that is already executing finishes before this frame is processed.
                    synchronized (bitmapLock) {
                        pendingBitmap = frameBitmap;
                    }
                    processPendingFrame();
                    break label0;
                }
            } catch (Exception finallye) {
                e = finallye;
            } catch (OutOfMemoryError finallye) {
                e = finallye;
            }

            // Conversion and out-of-memory failures are only logged, and the frame is dropped.
            e.printStackTrace();
        }
        frame.close();
    }

    /**
     * Takes the pending bitmap, mirrors it, runs the landmarker with an uptime timestamp and hands
     * the result to processResult. Does nothing if no bitmap is waiting.
     */
    public final synchronized void processPendingFrame() {
        Bitmap pending;
        synchronized (bitmapLock) {
            pending = pendingBitmap;
            pendingBitmap = null;
            // The matrix is reset under the lock and then rebuilt below for this bitmap's size.
            flipMatrix.reset();
        }
        if (pending != null) {
            Bitmap mirrored;
            long frameTime;

            try {
                // Mirrors horizontally; the source bitmap is recycled once the mirrored copy
                // exists.
                flipMatrix.postScale(-1.0f, 1.0f, pending.getWidth(), pending.getHeight());
                mirrored = Bitmap.createBitmap(pending, 0, 0, pending.getWidth(), pending.getHeight(), flipMatrix, true);
                pending.recycle();
                // Video-mode detection needs increasing timestamps, so the monotonic uptime clock
                // is used rather than wall time.
                frameTime = SystemClock.uptimeMillis();
            } catch (Exception ex) {
                return;
            }

            try (MPImage image = new BitmapImageBuilder(mirrored).build()) {
                FaceLandmarkerResult resultTemp;
                // Holding landmarkerLock keeps release and setUseGpu from closing the landmarker
                // in the middle of a detection.
                synchronized (landmarkerLock) {
                    FaceLandmarker faceLandmarker = this.faceLandmarker;
                    if (faceLandmarker == null) {
                        mirrored.recycle();
                        return;
                    }

                    resultTemp = faceLandmarker.detectForVideo(image, imageProcessingOptions, frameTime);
                }

                processResult(resultTemp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // lastFrameTime is stamped after processing, so the throttle interval counts from the
            // end of the previous detection.
            try {
                mirrored.recycle();
                lastFrameTime = Clock.now();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Stops the background thread and closes the landmarker under its lock; null checks let it run
     * before either one has been created.
     */
    public final void release() {
        HandlerThread thread = backgroundThread;
        if (thread != null) {
            // quitSafely delivers messages that are already due and discards delayed ones, so a
            // scheduled frame run may never happen.
            thread.quitSafely();
        }


        synchronized (landmarkerLock) {
            BaseVisionTaskApi taskApi = faceLandmarker;
            if (taskApi != null) {
                taskApi.close();
                faceLandmarker = null;
            }
        }
    }

    /**
     * No-op when the value is unchanged. Otherwise it closes the current landmarker and starts
     * creating a new one, and frames are dropped until that one is ready.
     */
    public final void setUseGpu(boolean usingGPOof) {
        if (usingGPOof == this.useGpu) {
            return;
        }
        this.useGpu = usingGPOof;
        synchronized (landmarkerLock) {
            BaseVisionTaskApi taskApi = faceLandmarker;
            if (taskApi != null) {
                taskApi.close();
                faceLandmarker = null;
            }
        }

        createLandmarker();
        return;
    }

    /**
     * Returns at once if tracking is already running with a provider, or if tracking is disabled.
     * Without a landmarker it only records a pending start. Otherwise it starts once at least one
     * gesture is watched: the first time, it creates the background handler thread and obtains the
     * camera provider asynchronously; later calls rebind the existing provider.
     */
    public final void startTracking(HostActivity activity) {
        if ((cameraProvider != null && tracking) || trackingDisabled) {
            return;
        }

        if (faceLandmarker == null) {
            startPending = true;
            return;
        }


        for (int i = 1; i <= 11; i++) {
            if (detectAllGestures || gestures[i].action > 0) {
                tracking = true;

                if (cameraProvider == null) {
                    backgroundThread = new HandlerThread("backgroundThread");
                    backgroundThread.start();
                    backgroundHandler = new Handler(backgroundThread.getLooper());
                    startCamera(activity);
                } else {
                    bindCamera(activity);
                }
                break;
            }
        }
    }

    /**
     * Unbinds the camera but keeps the provider, background thread and landmarker, so a later
     * startTracking only calls bindCamera.
     */
    public final void stopTracking() {
        CameraXProvider cameraProvider = this.cameraProvider;
        if (cameraProvider != null) {

            try {
                cameraProvider.unbindAll2();
            } catch (Exception ignored) {
            }
        }

        tracking = false;
        startPending = false;
    }
}
