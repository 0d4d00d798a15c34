package unnamed;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableConsumer;

public final class RethrowingConsumer implements FailableConsumer {
    public final int kind;

    public RethrowingConsumer(int kind) {
        this.kind = kind;
    }

    /**
     * obj must be a Throwable. Both branches throw: ExceptionUtils rethrows it as is, while
     * Failable wraps checked exceptions in unchecked ones.
     */
    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        Throwable th = (Throwable) obj;
        switch (i) {
            case 0:
                ExceptionUtils.rethrow(th);
                return;
            default:
                Failable.rethrow(th);
                return;
        }
    }
}
