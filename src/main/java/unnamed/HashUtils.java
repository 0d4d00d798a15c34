package unnamed;

public abstract class HashUtils {
  /** Returns the hash code for item. */
  public static int hash(Object item) {
    // Spread the bits to the right as this is often enough to remove collisions, as hash maps use
    // only the lowest bits, but the given hash value often differ mainly in their higher bits.
    int hash = item == null ? 0 : item.hashCode();
    // The compound multiply with a long constant narrows the result back to int, keeping only the
    // low 32 bits.
    hash *= 0xcc9e2d51L;
    hash = Integer.rotateLeft(hash, 15);
    hash *= 0x1b873593L;
    return hash;
  }
}
