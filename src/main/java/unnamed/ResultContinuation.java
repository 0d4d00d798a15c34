/*
 * Continuation frame for SongPadLoader.load. On resume it stores the result and sets the high bit
 * of state. It then re-enters load with null arguments and this frame.
 */
package unnamed;

public final class ResultContinuation extends BaseContinuation {
    public final SongPadLoader source;
    public SongPad owner;
    public Object result;
    public String name;
    public int state;

    public ResultContinuation(SongPadLoader loader, Continuation completion) {
        super(completion);
        source = loader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        state |= Integer.MIN_VALUE;
        return source.load(null, null, this);

    }
}
