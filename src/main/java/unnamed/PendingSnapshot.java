/*
 * Value object holding the JPEG quality, rotation in degrees and completion callback of one
 * snapshot request. equals compares the two ints by value and the callback by identity. hashCode
 * calls the callback's hashCode, so hashing needs a non-null completer.
 */
package unnamed;

/** Immutable record of a pending snapshot request. */
public final class PendingSnapshot {
  public final int jpegQuality;
  public final int rotationDegrees;
  public final CaptureRequestCallback completer;

  public PendingSnapshot(int jpegQuality, int rotationDegrees, CaptureRequestCallback completer) {
    this.jpegQuality = jpegQuality;
    this.rotationDegrees = rotationDegrees;
    this.completer = completer;
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof PendingSnapshot)) return false;

    PendingSnapshot r = (PendingSnapshot) o;
    return (this.jpegQuality == r.jpegQuality)
      && (this.rotationDegrees == r.rotationDegrees)
      && (this.completer == r.completer);
  }

  @Override public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= jpegQuality;
    h *= 1000003;
    h ^= rotationDegrees;
    h *= 1000003;
    // A null completer throws NullPointerException here, although equals and toString accept it.
    h ^= completer.hashCode();
    return h;
  }

  @Override public String toString() {
    return "PendingSnapshot{"
      + "jpegQuality=" + jpegQuality
      + ", "
      + "rotationDegrees=" + rotationDegrees
      + ", "
      + "completer=" + completer
      + "}";
  }
}
