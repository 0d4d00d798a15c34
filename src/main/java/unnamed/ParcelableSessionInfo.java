/*
 * Parcelable record of five numbers. writeToParcel writes them as one header-framed block with a
 * tagged entry per field, and CREATOR is the Parcelable.Creator used to read them back. version is
 * the only field that can change after construction.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableSessionInfo extends BaseParcelable {

    public static final Parcelable.Creator<ParcelableSessionInfo> CREATOR = new SessionInfoCreator(4);

    public int version;

    public final int flags;

    public final int intervalSeconds;

    public final int priority;

    public final long timestampMillis;

    /**
     * The constructor takes flags before timestampMillis, while the parcel writes the timestamp as
     * field 5 and flags as field 6. Any reader must follow the field ids, not the argument order.
     */
    public ParcelableSessionInfo(int version, int intervalSeconds, int priority, int flags, long timestampMillis) {
        this.version = version;
        this.intervalSeconds = intervalSeconds;
        this.priority = priority;
        this.timestampMillis = timestampMillis;
        this.flags = flags;
    }

    @Override
    public final void writeToParcel(Parcel out, int i) {
        // Each value below is preceded by its field id and byte size: 4 for an int, 8 for the
        // long. finishHeader closes the block that begins at headerStart.
        int headerStart = ParcelWriter.beginHeader(out, 20293);
        int version = this.version;
        ParcelWriter.writeHeader(out, 2, 4);
        out.writeInt(version);
        int intervalSeconds = this.intervalSeconds;
        ParcelWriter.writeHeader(out, 3, 4);
        out.writeInt(intervalSeconds);
        int priority = this.priority;
        ParcelWriter.writeHeader(out, 4, 4);
        out.writeInt(priority);
        long timestampMillis = this.timestampMillis;
        ParcelWriter.writeHeader(out, 5, 8);
        out.writeLong(timestampMillis);
        int flags = this.flags;
        ParcelWriter.writeHeader(out, 6, 4);
        out.writeInt(flags);
        ParcelWriter.finishHeader(out, headerStart);
    }
}
