/*
 * Wraps a Function and changes what its apply returns according to kind, which is fixed at
 * construction.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.lang3.concurrent.Memoizer;

public final class FunctionWrapper implements Function {
    public final int kind;

    public final Function delegate;

    public FunctionWrapper(Function delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Object apply(Object item) {
        Function delegate = this.delegate;
        // Kinds 0 and 2 reject a null result with a NullPointerException. Kinds 1 and 3 add a lazy
        // PeekAction(0) stage to the returned Stream. Kind 4 casts the input to Enum first. Any
        // other kind passes delegate and item to Memoizer.c.
        switch (this.kind) {
            case 0:
                return Preconditions.checkNotNull(delegate.apply(item));
            case 1:
                return ((Stream) delegate.apply(item)).peek(new PeekAction(0));
            case 2:
                return Preconditions.checkNotNull(delegate.apply(item));
            case 3:
                return ((Stream) delegate.apply(item)).peek(new PeekAction(0));
            case 4:
                return delegate.apply((Enum) item);
            default:
                return Memoizer.c(delegate, item);
        }
    }
}
