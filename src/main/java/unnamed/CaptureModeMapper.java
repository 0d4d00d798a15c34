/*
 * Maps a use case object or a config entry to a CaptureMode, returning UNDEFINED for anything
 * unrecognized; the two static methods share no state.
 */
package unnamed;

public final class CaptureModeMapper {
    public static CaptureMode mapUseCaseMode(UseCaseEntry useCase) {
        // Fails with NullPointerException on a null argument before any type check.
        useCase.getClass();
        if (useCase instanceof PreviewUseCase) {
            return CaptureMode.PREVIEW;
        } else if (useCase instanceof ImageCaptureUseCase) {
            return CaptureMode.IMAGE_CAPTURE;
        } else if (VideoCaptureUtils.isVideoCapture(useCase)) {
            return CaptureMode.VIDEO_CAPTURE;
        } else if (useCase instanceof StreamSharingUseCase) {
            return CaptureMode.STREAM_SHARING;
        } else {
            return CaptureMode.UNDEFINED;
        }
    }

    public static CaptureMode mapConfigMode(ConfigEntry config) {
        config.getClass();
        ConfigMode mode = config.getMode();

        // Matches on ordinal position, so reordering ConfigMode constants changes the result;
        // ordinal 2 and any above 4 give UNDEFINED.
        switch (mode.ordinal()) {
            case 0:
                return CaptureMode.IMAGE_CAPTURE;
            case 1:
                return CaptureMode.PREVIEW;
            case 3:
                return CaptureMode.VIDEO_CAPTURE;
            case 4:
                return CaptureMode.STREAM_SHARING;
            default:
                return CaptureMode.UNDEFINED;
        }
    }
}
