/*
 * Adapts a javax.crypto.Mac to the hasher interface: every update overload checks state and
 * forwards bytes to the Mac, and hash() finishes it once.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.hash.HashCode;

import java.nio.ByteBuffer;

import javax.crypto.Mac;

/** {@link Hasher} that updates a {@link Mac}. */
public final class MacHasher extends ByteHasherBase {
    public final Mac mac;
    /**
     * Set by hash(); after that, every update or hash call fails in checkNotHashed with
     * IllegalStateException.
     */
    public boolean hashed;

    public MacHasher(Mac mac) {
        this.mac = mac;
    }

    @Override
    public final void update(byte b) {
        checkNotHashed();
        mac.update(b);
    }

    @Override
    public final void update(byte[] bytes, int off, int len) {
        checkNotHashed();
        mac.update(bytes, off, len);
    }

    @Override
    public final void update(byte[] bytes) {
        checkNotHashed();
        mac.update(bytes);
    }

    @Override
    public final void update(ByteBuffer buffer) {
        checkNotHashed();
        // A null buffer fails with NullPointerException before reaching the Mac.
        Preconditions.checkNotNull(buffer);
        mac.update(buffer);
    }

    public final void checkNotHashed() {
        Preconditions.checkState(!hashed, "Cannot re-use a Hasher after calling hash() on it");
    }

    @Override
    public final HashCode hash() {
        checkNotHashed();
        hashed = true;
        // doFinal returns a new array on each call, so it is wrapped without copying.
        return HashCode.fromBytesNoCopy(mac.doFinal());
    }
}
