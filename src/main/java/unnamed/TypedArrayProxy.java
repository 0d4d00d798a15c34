/*
 * Binder proxy that sends a callback and a request to the remote side in one transaction and reads
 * back an array of ParcelableItem.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class TypedArrayProxy extends RemoteBinder {
    public TypedArrayProxy(IBinder binder, String descriptor, int version) {
        super(binder, descriptor, version);
    }

    public final ParcelableItem[] transactForArray(
            RemoteCallback callback,
            ParcelableRequest request
    ) throws RemoteException {
        Parcel data = this.obtainParcel();
        int code = TransactionCodes.TRANSACTION_ARRAY;
        data.writeStrongBinder(callback);
        // The 1 written before the request marks a non-null parcelable, the form the receiving
        // side reads before unpacking it.
        data.writeInt(1);
        request.writeToParcel(data, 0);
        Parcel reply = transact(data, 1);
        ParcelableItem[] arr = reply.createTypedArray(ParcelableItem.CREATOR);
        // The array is built first, since reading a recycled reply parcel is not allowed.
        reply.recycle();
        return arr;
    }
}
