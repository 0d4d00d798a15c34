/*
 * A stateless ReactiveBase that returns itself from asFuseable and from withUpstream, ignoring the
 * given upstream. It reports no upstream and prints its class name.
 */
package unnamed;

@SuppressWarnings( "rawtypes" )
public final class EmptyFuseable extends ReactiveBase {

    @Override
    public final ColumnSet asFuseable() {
        return this;
    }

    @Override
    public final ColumnSet withUpstream( Upstream subscription ) {
        return this;
    }

    @Override
    public final Upstream getUpstream() {
        return null;
    }

    @Override
    public final String toString() {
        return EmptyFuseable.class.getName();
    }
}
