/*
 * Writes ints and shorts to the wrapped stream one byte at a time in the stored byte order, and
 * passes byte arrays straight through unchanged.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public final class EndianOutputStream extends FilterOutputStream {

	private final ByteOrder order;
	public final OutputStream out;

	public EndianOutputStream(final OutputStream out) {
		super(out);
		// The order is set to big-endian here and is not changed afterwards, so writes put the
		// most significant byte first.
		order = ByteOrder.BIG_ENDIAN;
		this.out = out;
	}

	/**
	 * In big-endian order, 0x12345678 is written as 0x12, 0x34, 0x56, 0x78, because each shift
	 * moves one byte down and the mask keeps only its low 8 bits.
	 */
	public final void writeInt(final int value) throws IOException {
		if (order != ByteOrder.LITTLE_ENDIAN) {
			out.write(value >>> 24 & 0xFF);
			out.write(value >>> 16 & 0xFF);
			out.write(value >>> 8 & 0xFF);
			out.write(value & 0xFF);
		} else {
			out.write(value & 0xFF);
			out.write(value >>> 8 & 0xFF);
			out.write(value >>> 16 & 0xFF);
			out.write(value >>> 24 & 0xFF);
		}
	}

	public final void writeShort(final short value) throws IOException {
		if (order != ByteOrder.LITTLE_ENDIAN) {
			out.write(value >>> 8 & 0xFF);
			out.write(value & 0xFF);
		} else {
			out.write(value & 0xFF);
			out.write(value >>> 8 & 0xFF);
		}
	}

	@Override
	public final void write(final byte[] buf) throws IOException {
		out.write(buf);
	}

	@Override
	public final void write(final byte[] buf, final int off, final int len) throws IOException {
		out.write(buf, off, len);
	}

}
