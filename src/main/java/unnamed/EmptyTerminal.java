/*
 * A terminal that always reports itself finished and never cancelled, and returns itself as its
 * final form.
 */
package unnamed;

public final class EmptyTerminal extends AbstractTerminal implements ConnectTerminal {
    public EmptyTerminal() {
        super();
    }

    @Override
    public final boolean isFinished() {
        return true;
    }

    @Override
    public final EmptyTerminal asFinal() {
        return this;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }
}
