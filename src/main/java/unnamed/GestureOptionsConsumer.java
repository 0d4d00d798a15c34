/*
 * A Consumer that pairs a HandGestureRecognizerGraphOptions builder with a kind. For each accepted
 * value, it applies ClassifierOptions to that builder through one of two GestureRecognizerOptions
 * helpers.
 */
package unnamed;

import com.google.mediapipe.tasks.components.processors.ClassifierOptions;
import com.google.mediapipe.tasks.vision.gesturerecognizer.GestureRecognizer;
import com.google.mediapipe.tasks.vision.gesturerecognizer.proto.HandGestureRecognizerGraphOptionsProto;

import java.util.function.Consumer;

public final class GestureOptionsConsumer implements Consumer {
    public final int kind;
    public final HandGestureRecognizerGraphOptionsProto.HandGestureRecognizerGraphOptions.Builder builder;

    public GestureOptionsConsumer(HandGestureRecognizerGraphOptionsProto.HandGestureRecognizerGraphOptions.Builder builder, int kind) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public final void accept(Object value) {
        int kind = this.kind;
        HandGestureRecognizerGraphOptionsProto.HandGestureRecognizerGraphOptions.Builder builder = this.builder;
        // The accepted value must be a ClassifierOptions or the cast throws. Kind 0 selects the
        // first helper and every other kind the second, and both receive the shared builder.
        ClassifierOptions classifierOptions = (ClassifierOptions) value;
        switch (kind) {
            case 0:
                GestureRecognizer.GestureRecognizerOptions.e(builder, classifierOptions);
                return;
            default:
                GestureRecognizer.GestureRecognizerOptions.f(builder, classifierOptions);
                return;
        }
    }
}
