/*
 * Pairs an OutputConfiguration with an optional ImageReader so both travel as one AutoCloseable
 * value with field-based equality. Closing releases only the reader; the OutputConfiguration is
 * left as it is.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.media.ImageReader;

public final class CloseableOutputConfiguration implements AutoCloseable {
    public final OutputConfiguration value;
    /**
     * May be null; close and hashCode both check for that case before using it.
     */
    public final ImageReader backingImageReader;

    public CloseableOutputConfiguration(OutputConfiguration value, ImageReader imageReader) {
        this.value = value;
        this.backingImageReader = imageReader;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        ImageReader imageReader = this.backingImageReader;
        if (imageReader != null) {
            imageReader.close();
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CloseableOutputConfiguration) {
                CloseableOutputConfiguration closeableOutputConfiguration = (CloseableOutputConfiguration) other;
                // value is dereferenced without a null check, so equals and hashCode expect it to
                // be non-null.
                return this.value.equals(closeableOutputConfiguration.value) && Equality.areEqual(this.backingImageReader, closeableOutputConfiguration.backingImageReader);
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Example: a value hashing to 2 with a null reader gives 2 * 31 + 0 = 62.
        int hashCode = this.value.hashCode() * 31;
        ImageReader imageReader = this.backingImageReader;
        return hashCode + (imageReader == null ? 0 : imageReader.hashCode());
    }

    @Override // java.lang.Object
    public final String toString() {
        return "CloseableOutputConfiguration(value=" + this.value + ", backingImageReader=" + this.backingImageReader + ")";
    }
}
