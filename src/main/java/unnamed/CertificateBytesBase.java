/*
 * Represents a 25-byte certificate blob as a binder object whose identity is a hash of those
 * bytes, computed once in the constructor. Subclasses supply the bytes to compare and send through
 * getCertificateBytes. equals rejects on a hash mismatch before comparing full contents, and
 * hashCode returns the cached hash. dispatchTransaction serves transaction code 1 with the bytes
 * wrapped in ParcelableBytes and code 2 with the hash.
 */
package unnamed;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class CertificateBytesBase extends BinderBase implements IInterface {

    /**
     * Arrays.hashCode of the constructor's bytes, fixed for the object's lifetime; equal hashes
     * are required for equality but not enough on their own.
     */
    public final int certHash;

    public CertificateBytesBase(byte[] certificateBytes) {
        super("com.google.android.gms.common.internal.ICertData", 3);
        // Any length other than 25 is rejected; the throw null after ErrorUtil.throwIllegal
        // ensures construction cannot go on even if that call returns.
        if (certificateBytes.length != 25) {
            ErrorUtil.throwIllegal();
            throw null;
        }
        this.certHash = Arrays.hashCode(certificateBytes);
    }

    public static byte[] toLatin1Bytes(String text) {
        try {
            // ISO-8859-1 maps each char to one byte; null is returned if the charset is reported
            // unsupported.
            return text.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            ExceptionHandler.handle(e);
            return null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && obj instanceof CertificateBytesBase) {
            try {
                // Keeps the RemoteException handler reachable
                if (false) {
                    throw (RemoteException) null;
                }
                CertificateBytesBase other = (CertificateBytesBase) obj;
                if (other.certHash == this.certHash) {
                    byte[] otherBytes = other.getCertificateBytes();
                    // The other object's bytes pass through a ParcelableBytes wrap and unwrap
                    // before an element-by-element comparison with this object's bytes.
                    byte[] unwrapped = (byte[]) ParcelableBytes.unwrap(new ParcelableBytes(otherBytes));
                    return Arrays.equals(getCertificateBytes(), unwrapped);
                }
            } catch (RemoteException e) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
            }
        }
        return false;
    }

    @Override // unnamed.BinderBase
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2) {
        // Code 1 replies with the certificate bytes as a binder and code 2 with the cached hash,
        // each after writeNoException so the reply starts with a success header; any other code
        // returns false as unhandled.
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            parcel2.writeNoException();
            parcel2.writeInt(this.certHash);
            return true;
        }
        byte[] certificateBytes = getCertificateBytes();
        ParcelableBytes parcelableBytes = new ParcelableBytes(certificateBytes);
        parcel2.writeNoException();
        ParcelHelper.writeBinder(parcel2, parcelableBytes);
        return true;
    }

    public abstract byte[] getCertificateBytes();

    @Override
    public final int hashCode() {
        return this.certHash;
    }
}
