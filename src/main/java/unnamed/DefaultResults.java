/*
 * Four shared ScanSession presets built once at class load: two with a null kind and two with
 * KIND_THREE, each paired once with false and once with true.
 */
package unnamed;

public abstract class DefaultResults {

    public final static ScanSession EMPTY;

    public final static ScanSession EMPTY_STRICT;

    public final static ScanSession DEFAULT;

    public final static ScanSession DEFAULT_STRICT;

    static {
        EMPTY = new ScanSession(null, false);
        EMPTY_STRICT = new ScanSession(null, true);
        SharedUtil kind = SharedUtil.KIND_THREE;
        DEFAULT = new ScanSession(kind, false);
        DEFAULT_STRICT = new ScanSession(kind, true);
    }
}
