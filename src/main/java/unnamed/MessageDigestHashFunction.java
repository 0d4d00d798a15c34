/*
 * Adapts a named MessageDigest algorithm as a hash function. The constructor resolves the
 * algorithm once, records its digest length and tests whether the instance can be cloned.
 * newHasher then gives each Hasher2 its own digest, cloned from the prototype when cloning works
 * and otherwise looked up again by the prototype's algorithm name.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.hash.Hasher;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash function adapter for {@link MessageDigest} instances.
 */
public final class MessageDigestHashFunction extends ChecksumHashFunctionBase implements Serializable {

    public final MessageDigest prototype;
    public final int bytes;
    public final boolean supportsClone;
    public final String toString;

    public MessageDigestHashFunction(String algorithmName, String toString) {
        super(0);
        MessageDigest tmp;
        try {
            tmp = MessageDigest.getInstance(algorithmName);
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm is handed to Log2.throwAssertion; the throw null follows in
            // case it returns.
            Log2.throwAssertion(e);
            throw null;
        }
        this.prototype = tmp;
        this.bytes = prototype.getDigestLength();
        this.toString = Preconditions.checkNotNull(toString);
        boolean cloneable = false;
        try {
            prototype.clone();
            cloneable = true;
        } catch (CloneNotSupportedException e) {
        }
        this.supportsClone = cloneable;
    }

    @Override
    public final int bits() {
        // For a 32-byte digest this gives 256.
        return bytes * 8;
    }

    @Override
    public final String toString() {
        return toString;
    }

    @Override
    public final Hasher newHasher() {
        if (supportsClone) {
            try {
                return new Hasher2((MessageDigest) prototype.clone(), bytes);
            } catch (CloneNotSupportedException e) {
                // falls through
            }
        }
        // Reached when cloning was found unsupported, or when a clone fails despite the
        // constructor's test.
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(prototype.getAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            Log2.throwAssertion(e);
            return null;
        }
        return new Hasher2(digest, bytes);
    }

}
