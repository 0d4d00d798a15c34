/*
 * Describes the outcome of a read as one ResultTag, with a TagValue used only for
 * INCORRECT_OFFSET. Tags without a value have shared constants built by of. Equality and hashing
 * go by tag and value, so a newly built result equals the constant with the same tag.
 */
package unnamed;

import java.util.Arrays;

public final class ReadResult {

    public final static ReadResult NOT_FOUND_RESULT = of(ResultTag.NOT_FOUND);

    public final static ReadResult CLOSED_RESULT = of(ResultTag.CLOSED);

    public final static ReadResult NOT_CLOSED_RESULT = of(ResultTag.NOT_CLOSED);

    public final static ReadResult TOO_LARGE_RESULT = of(ResultTag.TOO_LARGE);

    public  final static ReadResult INVALID_OFFSET_RESULT = of(ResultTag.CONCURRENT_SESSION_INVALID_OFFSET);

    public final static ReadResult INVALID_DATA_SIZE_RESULT = of(ResultTag.CONCURRENT_SESSION_INVALID_DATA_SIZE);

    public final static ReadResult PAYLOAD_TOO_LARGE_RESULT = of(ResultTag.PAYLOAD_TOO_LARGE);

    public final static ReadResult OTHER_RESULT = of(ResultTag.OTHER);

    /**
     * Read only when tag is INCORRECT_OFFSET; of leaves it null.
     */
    public TagValue tagValue;

    public ResultTag tag;

    public ReadResult() {
    }

    public final TagValue getValue() {
        if (tag == ResultTag.INCORRECT_OFFSET) {
            return this.tagValue;
        }
        // Any other tag logs an error naming the tag and returns null instead of throwing.
        DebugLog.error(this.tag.name(), "Invalid tag: required Tag.INCORRECT_OFFSET, but was Tag.");
        return null;
    }

    public static ReadResult of(ResultTag tag) {
        ReadResult result = new ReadResult();
        result.tag = tag;
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (other instanceof ReadResult) {
            return equals((ReadResult) other);
        }
        return false;
    }

    /**
     * Results with different tags are never equal. For the value-less tags the tag alone decides.
     * For INCORRECT_OFFSET the values must both be null, be the same object, or be equal by
     * equals.
     */
    private boolean equals(ReadResult other) {

        if (this.tag != other.tag) {
            return false;
        }
        else {
            switch (this.tag) {
                case NOT_FOUND:
                case CLOSED:
                case NOT_CLOSED:
                case TOO_LARGE:
                case CONCURRENT_SESSION_INVALID_OFFSET:
                case CONCURRENT_SESSION_INVALID_DATA_SIZE:
                case PAYLOAD_TOO_LARGE:
                case OTHER:
                    return true;
                case INCORRECT_OFFSET: {
                    TagValue value = this.tagValue;
                    TagValue value2 = other.tagValue;
                    return !(value != value2 && (value == null || !value.equals(value2)));
                }
                default:
                    // A tag not listed above makes two distinct result objects unequal.
                    return false;
            }
        }

    }

    @Override
    public final int hashCode() {
        // Hashes tag and value together, which matches equals for value-less tags while their
        // tagValue stays null.
        return Arrays.hashCode(new Object[] {this.tag, this.tagValue});
    }

    @Override
    public final String toString() {
        return Formatter.INSTANCE.format(this, false);
    }
    
}
