/*
 * Contract for a long accumulator: add folds a value in, sum reads the total, and reset clears it.
 */
package unnamed;

public interface LongAccumulator {
    void reset();

    void add(long value);

    long sum();
}
