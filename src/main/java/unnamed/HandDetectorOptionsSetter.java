/*
 * A Consumer that writes one option into a HandDetectorGraphOptions builder it shares with its
 * creator; kind picks which option.
 */
package unnamed;

import com.google.mediapipe.tasks.vision.handdetector.proto.HandDetectorGraphOptionsProto;

import java.util.function.Consumer;

public final class HandDetectorOptionsSetter implements Consumer {
    public final int kind;
    public final HandDetectorGraphOptionsProto.HandDetectorGraphOptions.Builder builder;

    public HandDetectorOptionsSetter(HandDetectorGraphOptionsProto.HandDetectorGraphOptions.Builder builder, int kind) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        HandDetectorGraphOptionsProto.HandDetectorGraphOptions.Builder builder = this.builder;
        // Kind 0 unboxes an Integer into numHands, and any other kind unboxes a Float into the
        // minimum detection confidence. A value of the wrong box type throws ClassCastException,
        // and null throws NullPointerException.
        switch (i) {
            case 0:
                builder.setNumHands(((Integer) obj).intValue());
                return;
            default:
                builder.setMinDetectionConfidence(((Float) obj).floatValue());
                return;
        }
    }
}
