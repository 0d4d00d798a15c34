/*
 * Consumer that writes one String option into a GPU delegate options builder. kind chooses the
 * field: 0 sets the cached kernel path, 1 the serialized model directory, and any other value the
 * model token.
 */
package unnamed;

import com.google.mediapipe.calculator.proto.InferenceCalculatorProto;

import java.util.function.Consumer;

public final class GpuOptionSetter implements Consumer {

    public final int kind;

    public final InferenceCalculatorProto.InferenceCalculatorOptions.Delegate.Gpu.Builder builder;

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        InferenceCalculatorProto.InferenceCalculatorOptions.Delegate.Gpu.Builder builder = this.builder;
        // Non-String input throws ClassCastException before any field is set.
        String str = (String) obj;
        switch (i) {
            case 0:
                builder.setCachedKernelPath(str);
                return;
            case 1:
                builder.setSerializedModelDir(str);
                return;
            default:
                builder.setModelToken(str);
                return;
        }
    }

    public GpuOptionSetter(InferenceCalculatorProto.InferenceCalculatorOptions.Delegate.Gpu.Builder builder, int i) {
        this.kind = i;
        this.builder = builder;
    }
}
