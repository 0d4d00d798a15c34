/*
 * Builds the default option set for a camera use case. getConfig fills a fresh RawValue with a
 * session config, a capture config, their handlers, a target rotation and, depending on the
 * use-case type, a preview size and a video-stream flag, and then returns Mappers.copyOf of it.
 * The session and capture configs are built from newly created, empty lists, builders and tag
 * bundles, so they carry no surfaces or callbacks, and only their template ints and handlers vary.
 * DisplayHelper supplies the preview size and the current display rotation.
 */
package unnamed;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Size;

import androidx.camera.camera2.internal.compat.quirk.PreviewUnderExposureQuirk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CameraConfigProvider implements UseCaseConfigSource {
    public final DisplayHelper cameraInfo;
    public CameraConfigProvider(Context context) {
        cameraInfo = DisplayHelper.getInstance(context);
    }

    @Override
    public final OptionsConfig getConfig(UseCaseCaptureType configType, int captureType) {
        RawValue optionsBuilder = RawValue.create();
        LinkedHashSet errorSurfaceSet = new LinkedHashSet();
        HashSet deferrableSurfaces = new HashSet();
        RawValue setupConfigBuilder = RawValue.create();
        ArrayList cameraStateCallbacks = new ArrayList();
        CaptureTagSet tagBundle = TagBundles.create();
        ArrayList repeatingSurfaces = new ArrayList();
        ArrayList deferrableSurfaces13 = new ArrayList();
        ArrayList sessionErrorCallbacks = new ArrayList();
        // The session config's template comes from SessionTemplates.forCaptureType and is computed
        // separately from targetTemplate below.
        int sensorOrientation = SessionTemplates.forCaptureType(configType, captureType);
        optionsBuilder.insert(UseCaseOptionKeys.SESSION_CONFIG, new SessionSettings(new ArrayList(errorSurfaceSet),
                new ArrayList(repeatingSurfaces),
                new ArrayList(deferrableSurfaces13),
                new ArrayList(sessionErrorCallbacks),
                new CaptureSettings(new ArrayList(deferrableSurfaces), Mappers.copyOf(setupConfigBuilder), sensorOrientation, false, new ArrayList(cameraStateCallbacks), false, copyTagBundle(tagBundle), null), null, null, 0, null));
        optionsBuilder.insert(UseCaseOptionKeys.SESSION_CONFIG_HANDLER, SessionConfigHandler.INSTANCE);

        HashSet cameraErrors = new HashSet();
        RawValue imageConfigBuilder = RawValue.create();
        ArrayList imageStateCallbacks = new ArrayList();
        CaptureTagSet imageTagBundle = TagBundles.create();

        // Determine target template based on configType and captureType
        int targetTemplate;
        // Worked cases: VIDEO_CAPTURE gives 1 when PreviewUnderExposureQuirk is registered and 3
        // otherwise; IMAGE_CAPTURE with captureType 2 gives 5, and any other captureType gives 2;
        // every other use-case type gives 1.
        switch (configType) {
            case VIDEO_CAPTURE:
                targetTemplate = QuirkRegistry.quirks.get(PreviewUnderExposureQuirk.class) != null ? 1 : 3;
                break;
            case IMAGE_CAPTURE:
                targetTemplate = captureType == 2 ? 5 : 2;
                break;
            default:
                targetTemplate = 1;
        }

        optionsBuilder.insert(UseCaseOptionKeys.CAPTURE_CONFIG, new CaptureSettings(
                new ArrayList(cameraErrors),
                Mappers.copyOf(imageConfigBuilder),
                targetTemplate,
                false,
                new ArrayList(imageStateCallbacks),
                false,
                copyTagBundle(imageTagBundle),
                null
        ));
        // Image capture gets ExposureRequirement as its capture handler; every other type,
        // including preview and video, gets Action2.
        optionsBuilder.insert(
                UseCaseOptionKeys.CAPTURE_CONFIG_HANDLER, configType == UseCaseCaptureType.IMAGE_CAPTURE ? ExposureRequirement.INSTANCE : Action2.INSTANCE);
        // Only PREVIEW gets a preview size; for other types that key is never inserted.
        if (configType == UseCaseCaptureType.PREVIEW) {
            Size edgeSize = cameraInfo.getPreviewSize();
            optionsBuilder.insert(CaptureResult3.PREVIEW_SIZE, edgeSize);

        }
        // Rotation is read from the display on every call, so the config reflects the rotation at
        // the moment it is built.
        int rotation = cameraInfo.getDisplay(true).getRotation();
        optionsBuilder.insert(CaptureResult3.TARGET_ROTATION, rotation);
        // VIDEO_CAPTURE and STREAM_SHARING both set the flag to TRUE; for other types the key is
        // left out rather than set to false.
        if (configType == UseCaseCaptureType.VIDEO_CAPTURE) {
            optionsBuilder.insert(UseCaseOptionKeys.VIDEO_STREAM_FLAG, Boolean.TRUE);
        } else if (configType == UseCaseCaptureType.STREAM_SHARING){
            optionsBuilder.insert(UseCaseOptionKeys.VIDEO_STREAM_FLAG, Boolean.TRUE);
        }

        return Mappers.copyOf(optionsBuilder);
    }

    /**
     * Copies each key and value reference into a new ArrayMap, so the returned bundle doesn't
     * share its map with the source. The values themselves are the same objects.
     */
    private static CaptureTagSet copyTagBundle(CaptureTagSet bundle) {
        ArrayMap<String, Object> clonedMap = new ArrayMap<>();
        for (String key : (Set<String>) bundle.tags.keySet()) {
            clonedMap.put(key, bundle.tags.get(key));
        }
        return new CaptureTagSet(clonedMap);
    }
}
