/*
 * Holds the reply to an account access request: a version number, an optional binder to an account
 * accessor, a connection status and two flags. writeToParcel lays these out as one framed record
 * of five numbered fields. equals compares two replies by connection status and by the accessor
 * interface each binder resolves to, ignoring the version and both flags.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class AccountAccessResponse extends ParcelableBase {

    /**
     * Used by the platform to rebuild instances that were written to a Parcel.
     */
    public static final Parcelable.Creator<AccountAccessResponse> CREATOR = new ParcelCreator(22);
    public final int versionCode;
    /**
     * May be null; writeToParcel then leaves field 2 out of the record entirely.
     */
    public final IBinder accountAccessor;
    public final ConnectionStatus connectionResult;
    public final boolean saveDefaultAccount;
    public final boolean fromCrossClientAuth;

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountAccessResponse)) {
            return false;
        }
        AccountAccessResponse other = (AccountAccessResponse) obj;
        // The connection status is compared first and must not be null on this side, or the call
        // throws NullPointerException.
        if (!this.connectionResult.equals(other.connectionResult)) {
            return false;
        }
        IBinder iBinder = this.accountAccessor;
        AccountAccessor otherAccessor = null;
        AccountAccessor accessor;
        // Resolve the binder to an interface: a local object that already implements it is used as
        // is, while a remote binder is wrapped in a proxy for the same descriptor.
        if (iBinder == null) {
            accessor = null;
        } else {
            int i = AccountAccessorStub.code;
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            if (queryLocalInterface instanceof AccountAccessor) {
                accessor = (AccountAccessor) queryLocalInterface;
            } else {
                accessor = new AccountAccessorProxy(iBinder, "com.google.android.gms.common.internal.IAccountAccessor", 3);
            }
        }
        // The other reply's binder goes through the same resolution, so both sides are compared as
        // interfaces rather than as raw binders.
        IBinder iBinder2 = other.accountAccessor;
        if (iBinder2 != null) {
            int i2 = AccountAccessorStub.code;
            IInterface queryLocalInterface2 = iBinder2.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            if (queryLocalInterface2 instanceof AccountAccessor) {
                otherAccessor = (AccountAccessor) queryLocalInterface2;
            } else {
                otherAccessor = new AccountAccessorProxy(iBinder2, "com.google.android.gms.common.internal.IAccountAccessor", 3);
            }
        }
        return ObjectsHelper.equal(accessor, otherAccessor);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The start offset returned here is handed back to finishField at the end, which closes
        // the whole record.
        int start = ParcelWriter.beginField(parcel, 20293);
        // Each fixed-size field gets a header with its id and a payload size of 4, matching the
        // single int written after it; ids 1 to 5 identify the fields to the reader.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.versionCode);
        IBinder iBinder = this.accountAccessor;
        if (iBinder != null) {
            int binderStart = ParcelWriter.beginField(parcel, 2);
            parcel.writeStrongBinder(iBinder);
            ParcelWriter.finishField(parcel, binderStart);
        }
        ParcelWriter.writeParcelable(parcel, 3, this.connectionResult, i);
        ParcelWriter.writeHeader(parcel, 4, 4);
        // Booleans are stored as ints, 1 for true and 0 for false.
        parcel.writeInt(this.saveDefaultAccount ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.fromCrossClientAuth ? 1 : 0);
        ParcelWriter.finishField(parcel, start);
    }

    /**
     * Stores the arguments as given without checks, so a null connectionResult is accepted here
     * but makes equals throw later.
     */
    public AccountAccessResponse(int versionCode, IBinder accountAccessor, ConnectionStatus connectionResult, boolean saveDefaultAccount, boolean fromCrossClientAuth) {
        this.versionCode = versionCode;
        this.accountAccessor = accountAccessor;
        this.connectionResult = connectionResult;
        this.saveDefaultAccount = saveDefaultAccount;
        this.fromCrossClientAuth = fromCrossClientAuth;
    }
}
