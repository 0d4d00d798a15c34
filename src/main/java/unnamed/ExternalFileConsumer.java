/*
 * Consumer that writes one value into an ExternalFile builder, with the mode picking how the value
 * is read and applied. Mode 0 sets the file name from a String, mode 1 passes an Integer to
 * TaskOptions.b, and any other mode passes a ByteBuffer to TaskOptions.a.
 */
package unnamed;

import com.google.mediapipe.tasks.core.TaskOptions;
import com.google.mediapipe.tasks.core.proto.ExternalFileProto;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

public final class ExternalFileConsumer implements Consumer {
    public final int mode;
    public final ExternalFileProto.ExternalFile.Builder builder;

    public ExternalFileConsumer(ExternalFileProto.ExternalFile.Builder builder, int mode) {
        this.mode = mode;
        this.builder = builder;
    }

    @Override
    public final void accept(Object object) {
        switch (this.mode) {
            default: {
                TaskOptions.a(this.builder, (ByteBuffer) object);
                return;
            }
            case 1: {
                TaskOptions.b(this.builder, (Integer) object);
                return;
            }
            // Case 0 drops out of the switch to the setter below.
            case 0:
        }
        this.builder.setFileName((String) object);
    }
}
