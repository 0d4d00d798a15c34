/*
 * Concrete subclass of ViewPropertyBase that declares no members of its own.
 */
package unnamed;

public final class ViewHolder2 extends ViewPropertyBase {
}
