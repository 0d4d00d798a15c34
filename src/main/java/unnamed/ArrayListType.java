/*
 * Collection descriptor over another descriptor whose fully qualified name is
 * kotlin.collections.ArrayList.
 */
package unnamed;

public final class ArrayListType extends CollectionDescriptor {
    @Override
    public final String getFqName() {
        return "kotlin.collections.ArrayList";
    }

    public ArrayListType(Descriptor descriptor) {
        super(descriptor);
    }
}
