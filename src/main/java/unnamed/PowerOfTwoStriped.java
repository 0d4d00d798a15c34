package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.Striped;

/**
 * Stripe count is rounded up to a power of two, so a stripe index is the masked hash.
 */
public abstract class PowerOfTwoStriped extends Striped {
	public final int stripeMask;

	public PowerOfTwoStriped(int numStripes) {
		super(null);
		Preconditions.checkArgument(numStripes > 0, "Stripes must be positive");

		// above the largest int power of two every bit of the mask is set
		stripeMask = numStripes > (1 << (Integer.SIZE - 2)) ? -1 : Striped.ceilToPowerOfTwo(numStripes) - 1;
	}

	@Override
	public final Object get(Object key) {
		return getAt(indexFor(key));
	}

	@Override
	public final int indexFor(Object key) {
		// Smearing spreads the high hash bits into the low bits that the mask keeps.
		int hash = Striped.smear(key.hashCode());
		return hash & stripeMask;
	}
}
