/*
 * Tagged value that describes why an operation failed: code selects the case, and the detail
 * fields carry data for some cases. Three shared instances cover tags that carry no detail. equals
 * compares tags first, then compares only the detail field that belongs to that tag's ordinal.
 * toString formats the object with Formatter.DEFAULT.
 */
package unnamed;

import java.util.Arrays;

public final class FailureReason {
    public static final FailureReason PAYLOAD_TOO_LARGE_REASON;
    public static final FailureReason HASH_MISMATCH_REASON;
    public static final FailureReason OTHER_REASON;
    public FailureTag code;
    public FailureDetail detailA;
    public FailureInfo detailB;

    static {
        // Each shared constant sets only code and leaves both detail fields null.
        FailureReason failureReason = new FailureReason();
        failureReason.code = FailureTag.PAYLOAD_TOO_LARGE;
        PAYLOAD_TOO_LARGE_REASON = failureReason;
        FailureReason failureReason2 = new FailureReason();
        failureReason2.code = FailureTag.CONTENT_HASH_MISMATCH;
        HASH_MISMATCH_REASON = failureReason2;
        FailureReason failureReason3 = new FailureReason();
        failureReason3.code = FailureTag.OTHER;
        OTHER_REASON = failureReason3;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof FailureReason)) {
            return false;
        }
        FailureReason failureReason = (FailureReason) obj;
        FailureTag tag = this.code;
        // Reasons with different tags are never equal.
        if (tag != failureReason.code) {
            return false;
        }
        // Ordinal 0 compares detailA, ordinal 1 compares detailB, and ordinals 2 to 4 are equal on
        // the tag alone.
        switch (tag.ordinal()) {
            case 0:
                FailureDetail detail = this.detailA;
                FailureDetail otherDetail = failureReason.detailA;
                // The reference check comes first, so two null details count as equal.
                return detail == otherDetail || detail.equals(otherDetail);
            case 1:
                FailureInfo info = this.detailB;
                FailureInfo otherInfo = failureReason.detailB;
                return info == otherInfo || info.equals(otherInfo);
            case 2:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            default:
                return false;
        }
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.code, this.detailA, this.detailB});
    }

    public final String toString() {
        return Formatter.DEFAULT.format(this, false);
    }
}
