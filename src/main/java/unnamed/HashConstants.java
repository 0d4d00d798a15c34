package unnamed;

/**
 * Holder for the SHA-512 hash function.
 */
public abstract class HashConstants {
    /**
     * A single shared instance, using the standard JCA algorithm name "SHA-512".
     */
    public static final MessageDigestHashFunction SHA512 =
        new MessageDigestHashFunction("SHA-512", "Hashing.sha512()");
}
