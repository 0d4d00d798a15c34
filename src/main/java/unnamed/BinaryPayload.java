package unnamed;

import java.util.Arrays;

/**
 * Byte payload whose base part holds only the first 25 bytes.
 */
public final class BinaryPayload extends CertificateBytesBase {
	/**
	 * Full payload.
	 */
	public final byte[] bytes;
	
	/**
	 * Arrays shorter than 25 bytes are zero-padded in the base copy. The full array is kept as
	 * passed, without copying.
	 */
	public BinaryPayload(byte[] nonceBytes) {
		// Base class gets the first 25 bytes
		super(Arrays.copyOfRange(nonceBytes, 0, 25));
		// Store the full payload
		this.bytes = nonceBytes;
	}
	
	@Override
	public byte[] getCertificateBytes() {
		// This returns the whole payload, not the 25-byte prefix.
		return bytes;
	}
}
