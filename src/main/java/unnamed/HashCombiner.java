/*
 * Scrambles an object's hash code by multiply, rotate, multiply; null hashes as zero.
 */
package unnamed;

public abstract class HashCombiner {
    public static int mixHash(Object obj) {
        int h = obj == null ? 0 : obj.hashCode();
        return (int)((long)Integer.rotateLeft((int)((long)h * 0xCC9E2D51L), 15) * 0x1B873593L);
    }
}
