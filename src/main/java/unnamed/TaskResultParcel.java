/*
 * Parcelable bundle of a version number, credentials and metadata. writeToParcel emits an object
 * header, then fields 1 to 3, then finishes the header at the position that beginObjectHeader
 * returned.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class TaskResultParcel extends BaseParcelable {
	public static final Parcelable.Creator<TaskResultParcel> CREATOR = new ParcelCreator(19);
	public final int version;
	public final CredentialsParcel credentials;
	public final MetadataParcel metadata;

	public TaskResultParcel(int version, CredentialsParcel credentials, MetadataParcel metadata) {
		this.version = version;
		this.credentials = credentials;
		this.metadata = metadata;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		int header = ParcelWriter.beginObjectHeader(dest, 20293);
		// Field 1 is a header declaring 4 bytes, followed by the raw int.
		ParcelWriter.writeHeader(dest, 1, 4);
		dest.writeInt(version);
		ParcelWriter.writeParcelable(dest, 2, credentials, flags);
		ParcelWriter.writeParcelable(dest, 3, metadata, flags);
		ParcelWriter.finishObjectHeader(dest, header);
	}
}
