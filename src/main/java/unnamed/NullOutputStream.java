/*
 * An OutputStream that discards every byte it is given. what only controls argument checking. Mode
 * 0 requires a non-null array, mode 1 also validates off and len with Guava preconditions, and any
 * other value checks nothing. toString gives the same text for modes 0 and 1 and Object's default
 * text otherwise.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.io.OutputStream;
import java.util.Objects;

public final class NullOutputStream extends OutputStream {

    public final int what;

    public NullOutputStream( int what ) {
        this.what = what;
    }

    @Override
    public final void write( int b ) {
        // discarded
    }

    @Override
    public final void write( byte[] b ) {
        switch( what ) {
            case 0:
                // Mode 0 checks for null only; any bounds are accepted.
                Objects.requireNonNull( b );
                break;
            case 1:
                Preconditions.checkNotNull( b );
                break;
        }
    }

    @Override
    public final void write( byte[] b, int off, int len ) {
        switch( what ) {
            case 0:
                Objects.requireNonNull( b );
                break;
            case 1:
                Preconditions.checkNotNull( b );
                // For example, off 2 and len 3 on a 4-byte array give an end of 5, which exceeds 4
                // and throws IndexOutOfBoundsException. A negative len is rejected too, because
                // end would fall below off.
                Preconditions.checkPositionIndexes( off, off + len, b.length );
                break;
        }
    }

    @Override
    public String toString() {
        switch( what ) {
            case 0:
                return "ByteStreams.nullOutputStream()"; //$NON-NLS-1$
            case 1:
                return "ByteStreams.nullOutputStream()"; //$NON-NLS-1$
            default:
                return super.toString();
        }
    }

    private void discardByte( int b ) {
    }

    private void discardArray( byte[] b ) {
    }

    private void discardRange( int off, int len, byte[] b ) {
    }

    private void discardCount( int b ) {
    }

    private void discardInt( int b ) {
    }
}
