/*
 * Rethrows each Throwable it receives, so accept never returns normally.
 */
package unnamed;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableConsumer;

public final class RethrowingConsumer implements FailableConsumer {
    public final int kind;

    public RethrowingConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        Throwable throwable = (Throwable) obj;
        // Kind 0 uses ExceptionUtils.rethrow, which throws the Throwable unchanged even when it is
        // checked. Other kinds use Failable.rethrow, which wraps checked ones in an unchecked
        // exception.
        switch (this.kind) {
            case 0:
                ExceptionUtils.rethrow(throwable);
                return;
            default:
                Failable.rethrow(throwable);
                return;
        }
    }
}
