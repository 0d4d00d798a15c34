/*
 * Terminal state that carries the error a stream closed with; two instances are equal when
 * ByteUtil.equal accepts their errors, and a null error hashes to 0.
 */
package unnamed;

public final class ClosedWithError extends TerminalState {

    public final Throwable error;

    public ClosedWithError(Throwable error) {
        this.error = error;
    }

    public boolean equals(Object obj) {
        if(obj instanceof ClosedWithError) {
            Throwable e = ((ClosedWithError)obj).error;
            if(ByteUtil.equal(error, e)) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        return error != null ? error.hashCode() : 0;
    }

    public String toString() {
        return "Closed(" + error + ")";
    }

}
