/*
 * Holds one text result (label, bounds, child elements, text, score, angle and tags) and writes it
 * to a Parcel as numbered fields. CREATOR reads the same fields back.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ParcelableTextResult extends BaseParcelable {
    public static final Parcelable.Creator<ParcelableTextResult> CREATOR = new IndexedCreator(22);
    public final String label;
    public final Rect bounds;
    public final List children;
    public final String text;
    public final float score;
    public final float angle;
    public final List tags;

    public ParcelableTextResult(float score, float angle, Rect bounds, String label, String text, ArrayList children, ArrayList tags) {
        this.label = label;
        this.bounds = bounds;
        this.children = children;
        this.text = text;
        this.score = score;
        this.angle = angle;
        this.tags = tags;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObject returns the start position that finishObject needs to close the object. The
        // field ids 1 to 7 written between these calls must match what CREATOR reads.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.label);
        ParcelWriter.writeParcelable(parcel, 2, this.bounds, i);
        ParcelWriter.writeTypedList(parcel, 3, this.children);
        ParcelWriter.writeString(parcel, 4, this.text);
        // Floats have no helper, so a header with field id and a 4-byte size is written before
        // each raw float.
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeFloat(this.score);
        ParcelWriter.writeHeader(parcel, 6, 4);
        parcel.writeFloat(this.angle);
        ParcelWriter.writeTypedList(parcel, 7, this.tags);
        ParcelWriter.finishObject(parcel, start);
    }
}
