/*
 * A LockFreeQueue subclass that adds no members of its own.
 */
package unnamed;

public final class EmptyResponseBody extends LockFreeQueue {
}
