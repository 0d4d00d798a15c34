/*
 * Adapts a supplier of java.util.zip.Checksum objects into a 32-bit hash function. Each newHasher
 * call gets a fresh Checksum from the supplier and wraps it with this function in a
 * ChecksumHasher, and toString returns the label given at construction.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.io.Serializable;
import java.util.zip.Checksum;

/**
 * Hash function adapter for {@link Checksum} instances.
 *
 */
public final class ChecksumHashFunction extends AbstractHashFunction implements Serializable {
  public final ValueSupplier checksumSupplier;
  public final String toString;

  public ChecksumHashFunction(Hashing.ChecksumType checksumType, String toString) {
    super(0);
    this.checksumSupplier = Preconditions.checkNotNull(checksumType);
    Preconditions.checkArgument(true, "bits (%s) must be either 32 or 64", 32);
    this.toString = Preconditions.checkNotNull(toString);
  }

  @Override
  public int bits() {
    return 32;
  }

  @Override
  public Hasher newHasher() {
    // A new Checksum per hasher means hashers never share running checksum state.
    return new ChecksumHasher(this, (Checksum) checksumSupplier.get());
  }

  @Override
  public String toString() {
    return toString;
  }
}
