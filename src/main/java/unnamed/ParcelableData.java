/*
 * Holds four strings (title, artist, album, path), a duration and two boolean flags, and writes
 * them to a Parcel. CREATOR is a shared ParcelableCreator selected by 25. writeToParcel puts each
 * field under its own field id from 1 to 7, in order, inside an object header that
 * finishObjectHeader closes.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableData extends BaseParcelable {

    /**
     * Parcelable requires a static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ParcelableData> CREATOR = new ParcelableCreator(25);
    public final boolean isLocked;
    public final String title, artist, album, path;
    public final int duration;
    public final boolean isFavorite;

    public ParcelableData(String title, String artist, String album, boolean isFavorite, int duration, String path, boolean isLocked) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.duration = duration;
        this.isFavorite = isFavorite;
        this.isLocked = isLocked;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, title);
        ParcelWriter.writeString(parcel, 2, artist);
        ParcelWriter.writeString(parcel, 3, album);
        // Booleans and ints get an explicit writeHeader with their field id before the raw
        // writeInt; booleans are written as 1 or 0.
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(isFavorite ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(duration);
        ParcelWriter.writeString(parcel, 6, path);
        ParcelWriter.writeHeader(parcel, 7, 4);
        parcel.writeInt(isLocked ? 1 : 0);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
