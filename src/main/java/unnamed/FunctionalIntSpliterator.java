/*
 * Builds a BaseIntSpliterator from the given spliterators, function and numbers, adding a new
 * LineTransform(9) as the extra argument.
 */
package unnamed;

import java.util.Spliterator;
import java.util.function.Function;

public final class FunctionalIntSpliterator extends BaseIntSpliterator implements Spliterator.OfInt {
    public FunctionalIntSpliterator(Spliterator.OfInt ofInt, Spliterator spliterator, Function function, int i, long j) {
        super(ofInt, spliterator, function, new LineTransform(9), i, j);
    }
}
