package unnamed;

import java.util.Arrays;

public final class CharArrayBuilder {
	public final int kind;

	public CharArrayBuilder(
			final int kind
	) {
		this.kind = kind;
	}

	public char[] buffer;
	public int length;

	/**
	 * Length moves up after the write, so the char lands at the old length index. Growth is to
	 * twice plus one: 4 becomes 9.
	 */
	public void append(final char c) {
		if (buffer.length <= length) {
			buffer = Arrays.copyOf(buffer, buffer.length * 2 + 1);
		}
		buffer[length++] = c;
	}

	/**
	 * Grows to double length when that covers length + size, else to exactly that sum. With length
	 * 10, size 3 gives 20 and size 15 gives 25.
	 */
	public void ensureCapacity(final int length, final int size) {
		if (buffer.length <= length + size) {
			if (length + size < length << 1) {
				buffer = Arrays.copyOf(buffer, length << 1);
			} else {
				buffer = Arrays.copyOf(buffer, length + size);
			}
		}
	}

	// hands the buffer back to the shared pool while the pool stays below its limit
	public void release() {
		final CharArrayPool pool = CharArrayPool.INSTANCE;
		final char[] array = buffer;
		synchronized (pool) {
			final int total = pool.charsTotal;
			// charsTotal counts only arrays the pool accepts. An array that would reach the limit
			// is not kept.
			if (array.length + total < PoolLimits.MAX_CHARS) {
				pool.charsTotal = total + array.length;
				pool.arrays.addLast(array);
			}
		}
	}

	public void appendString(final String str) {
		final int n = str.length();
		if (n == 0) return;
		ensureCapacity(length, n);
		str.getChars(0, str.length(), buffer, length);
		length += n;
	}

	@Override
	public final String toString() {
		return switch (kind) {
			// Kind 0 reads length + 1 chars from index 0. Other kinds read length chars.
			case 0 -> new String(buffer, 0, 1 + length);
			default -> new String(buffer, 0, length);
		};
	}
}
