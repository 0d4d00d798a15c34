/*
 * Holds the int seed that ChecksumCalculator hands to the Murmur3 hasher.
 */
package unnamed;

/** The seed of a file checksum; both sides of a comparison must use the same one. */
public class ChecksumSeed {
    public final int seed;

    public ChecksumSeed(int seed) {
        this.seed = seed;
    }
}
