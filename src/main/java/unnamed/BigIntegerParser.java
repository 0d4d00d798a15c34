/*
 * Parses the decimal digits of charSequence between from and to into a BigInteger. Up to 400
 * digits are accumulated base 2^32 in an int array, eight digits per step; longer runs are split,
 * each half is parsed recursively, and the halves are joined as high times a factor from map plus
 * low. A digit rejected by DigitParser is reported through Errors.invalidSyntax, after which null
 * is returned.
 */
package unnamed;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Map;

public abstract class BigIntegerParser {

    public static BigInteger parseBigInteger(CharSequence charSequence, int from, int to, Map map) {
        int length = to - from;
        if (length <= 400) {
            BigInteger bigInteger = BigIntegerConstants.VALUE;
            // Upper bound of the bits needed for the decimal digits (log2(10) scaled by 1024)
            long numBits = (length * 3402L >>> 10) + 1L;
            IntArrayHolder magnitude = new IntArrayHolder(0);
            if (numBits <= 0L || numBits >= 2147483647L) {
                Errors.invalidArgument("numBits=" + numBits);
                throw null;
            }
            // Example: 20 digits give numBits 67 and size ((67+63>>>6)+1)<<1 = 6 ints, at least
            // two words more than the value needs, so the top word stays zero and BigInteger reads
            // a non-negative number.
            int size = (int) (numBits + 63L >>> 6) + 1 << 1;
            magnitude.length = size;
            magnitude.data = new int[size];
            magnitude.start = size;
            int magnitudeLength = magnitude.length;
            int[] data = (int[]) magnitude.data;
            // The first length % 8 digits are read alone so the rest splits into whole chunks: 20
            // digits from index 0 give 4 leading digits, then chunks at 4 and 12.
            int index = (length & 7) + from;
            int leadingDigits = DigitParser.parseDigits(charSequence, from, index);
            boolean valid = leadingDigits >= 0;
            if (leadingDigits != 0) {
                long carry = leadingDigits & 0xffffffffL;
                int position = magnitudeLength - 1;
                while (carry != 0L) {
                    long sum = (data[position] & 0xffffffffL) + carry;
                    data[position] = (int) sum;
                    carry = sum >>> 32;
                    position--;
                }
                magnitude.start = Math.min(magnitude.start, position + 1);
            }
            // Each step multiplies the magnitude by 10^8 and adds the next eight digits
            for (; index < to; index += 8) {
                int chunk = DigitParser.parseEightDigits(charSequence, index);
                valid &= chunk >= 0;
                long carry = chunk;
                int position;
                // Words before magnitude.start are still zero and are skipped; since 10^8 < 2^27,
                // each product plus carry fits in a long.
                for (position = magnitudeLength - 1; position >= magnitude.start; position--) {
                    long product = 100000000L * (data[position] & 0xffffffffL) + carry;
                    data[position] = (int) product;
                    carry = product >>> 32;
                }
                if (carry != 0L) {
                    data[position] = (int) carry;
                    magnitude.start = position;
                }
            }
            if (valid) {
                // IntBuffer over a wrapped ByteBuffer is big-endian, which matches the byte order
                // the BigInteger constructor reads.
                byte[] bytes = new byte[data.length << 2];
                IntBuffer buffer = ByteBuffer.wrap(bytes).asIntBuffer();
                for (int k = 0; k < data.length; k++) {
                    buffer.put(k, data[k]);
                }
                return new BigInteger(bytes);
            }
            Errors.invalidSyntax("illegal syntax");
            return null;
        }
        BigInteger bigInteger2 = BigIntegerConstants.VALUE;
        // Split so that the low part has a multiple of 16 digits
        int middle = to - (to - (from + to >>> 1) + 15 >> 4 << 4);
        BigInteger high = parseBigInteger(charSequence, from, middle, map);
        // map must hold a BigInteger under each low-part length, which for a decimal result is 10
        // to that length, such as 10^512 above.
        return parseBigInteger(charSequence, middle, to, map).add(BigIntegerMultiplier.multiply(high, (BigInteger) map.get(to - middle)));
    }
}
