/*
 * Applies one value to an object-detector options builder, with mode choosing the field: 0 sets
 * the display-name locale from a String, 1 sets max results from an Integer, and any other mode
 * sets the score threshold from a Float.
 */
package unnamed;

import com.google.mediapipe.tasks.vision.objectdetector.proto.ObjectDetectorOptionsProto;

import java.util.function.Consumer;

public final class DetectorOptionsSetter implements Consumer {
    public final int mode;
    public final ObjectDetectorOptionsProto.ObjectDetectorOptions.Builder builder;

    public DetectorOptionsSetter(
            final ObjectDetectorOptionsProto.ObjectDetectorOptions.Builder builder,
            final int mode
    ) {
        this.mode = mode;
        this.builder = builder;
    }

    @Override
    public final void accept(final Object o) {
        switch (mode) {
        case 0 -> builder.setDisplayNamesLocale((String)o);
        case 1 -> builder.setMaxResults(((Integer)o).intValue());
        default -> builder.setScoreThreshold(((Float)o).floatValue());
        }
    }
}
