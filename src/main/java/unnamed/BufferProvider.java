/*
 * Supplies objects through get(): kind 0 builds a new x82 with 16 on each call, and any other kind
 * returns null.
 */
package unnamed;

public final class BufferProvider implements gt5 {

    public final int kind;

    public BufferProvider(int i) {
        this.kind = i;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                x82 a = new x82(16);
                return a;
            default:
                return null;
        }
    }
}
