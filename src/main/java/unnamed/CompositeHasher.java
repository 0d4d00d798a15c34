/*
 * Feeds every value given to it into each hasher of an array, in array order, and builds one
 * combined hash by joining their results. Each put method forwards the same argument to every
 * underlying hasher and returns this for chaining. hash() then asks each hasher for its code and
 * copies those bytes one after another into a single array sized from the HashSpec. The byte
 * layout of the result therefore follows the order of the hashers array.
 */
package unnamed;

import com.google.common.hash.Funnel;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hasher;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class CompositeHasher implements Hasher
{
    /**
     * Order matters: the first hasher's bytes start the combined hash, the next one's follow, and
     * so on.
     */
    public final Hasher[] hashers;
    /**
     * Only its bit count is used here, to size the combined byte array.
     */
    public final HashSpec hashFunction;

    public CompositeHasher (HashSpec function, Hasher[] underlyingHashers)
    {
        hashers = underlyingHashers;
        hashFunction = function;
    }

    @Override
    public final HashCode hash ()
    {
        // The array must be large enough to hold all underlying codes. For example, two 64-bit
        // hashers need a 128-bit spec, giving 16 bytes: bytes 0 to 7 from the first and 8 to 15
        // from the second.
        byte[] bytes = new byte[hashFunction.bits() / 8];
        int offset = 0;

        Hasher[] list = hashers;
        Hasher value;
        HashCode code;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            value = list[j++];
            code = value.hash();
            // writeBytesTo returns how many bytes it wrote, so offset moves to the end of each
            // code and the next one lands right after it.
            offset += code.writeBytesTo(bytes, offset, code.bits() / 8);
        }
        // The filled array is wrapped directly rather than copied again.
        return HashCode.fromBytesNoCopy(bytes);
    }

    /**
     * Every put method follows this same pattern: a plain loop that calls the matching method on
     * each hasher in order and returns this.
     */
    @Override
    public final Hasher putBoolean (boolean bool)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putBoolean(bool);
        }
        return this;
    }

    @Override
    public final Hasher putBytes (byte[] bytes)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putBytes(bytes);
        }
        return this;
    }

    @Override
    public final Hasher putBytes (byte[] bytes, int off, int len)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putBytes(bytes, off, len);
        }
        return this;
    }

    @Override
    public final Hasher putByte (byte b)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
          list[j++].putByte(b);
        }
        return this;
    }

    /**
     * Unlike the array overloads, a ByteBuffer is consumed as it is read, so each hasher needs the
     * same starting position.
     */
    @Override
    public final Hasher putBytes (ByteBuffer buffer)
    {
        int pos = buffer.position();
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;
        Hasher hasher;

        while (j < length)
        {
            hasher = list[j];
            j++;
            // Rewinding to the saved position gives every hasher the full remaining bytes;
            // afterwards the buffer is left wherever the last hasher stopped.
            buffer.position(pos);
            hasher.putBytes(buffer);
        }
        return this;
    }

    @Override
    public final Hasher putChar (char c)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putChar(c);
        }
        return this;
    }

    @Override
    public final Hasher putDouble (double d)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putDouble(d);
        }
        return this;
    }

    @Override
    public final Hasher putFloat (float f)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putFloat(f);
        }
        return this;
    }

    @Override
    public final Hasher putInt (int i)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putInt(i);
        }
        return this;
    }

    @Override
    public final Hasher putLong (long l)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putLong(l);
        }
        return this;
    }

    /**
     * The funnel runs once per underlying hasher, so it writes the object into each of them
     * separately.
     */
    @Override
    public final Hasher putObject (Object instance, Funnel funnel)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putObject(instance, funnel);
        }
        return this;
    }

    @Override
    public final Hasher putShort (short s)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putShort(s);
        }
        return this;
    }

    @Override
    public final Hasher putString (CharSequence charSequence, Charset charset)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putString(charSequence, charset);
        }
        return this;
    }

    @Override
    public final Hasher putUnencodedChars (CharSequence charSequence)
    {
        Hasher[] list = hashers;
        int length = list.length;
        int j = 0;

        while (j < length)
        {
            list[j++].putUnencodedChars(charSequence);
        }
        return this;
    }
}
