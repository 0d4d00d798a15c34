/*
 * Follows the inner link of each WrappedElement recursively until it reaches some other element,
 * for which it returns null.
 */
package unnamed;

public abstract class RootCauseFinder {

    public static final FirstItem findRootCause(SerialElement serialElement) {
        if (serialElement instanceof TerminalElement) {
            return null;
        }
        if (serialElement instanceof WrappedElement) {
            return findRootCause(((WrappedElement) serialElement).inner);
        }
        return null;
    }
}
