/*
 * A final NamedItem that passes its owner and name to the superclass.
 */
package unnamed;

public final class NamedHolder extends NamedItem {
    public NamedHolder(ItemOwner owner, String name) {
        super(owner, name);
    }
}
