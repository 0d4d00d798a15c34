/*
 * Adapts java.util.ArrayList to the RepeatedFieldWriter contract. It supplies an empty ArrayList
 * as the builder, inserts entries into it by index, and reads size and iteration through the
 * Collection interface. The element serializer goes to the superclass constructor, and the element
 * descriptor is wrapped in the ArrayListType that getSerializer returns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public final class ArrayListCodec extends RepeatedFieldWriter {

    /**
     * Built once per codec instance; requireNonNull makes construction fail at once if the shared
     * element descriptor is null.
     */
    public final ArrayListType serializer = new ArrayListType(Objects.requireNonNull(ArrayListTypeInfo.elementDescriptor));

    public ArrayListCodec() {
        super(ArrayListTypeInfo.elementSerializer);
    }

    @Override
    public Descriptor getSerializer() {
        return serializer;
    }

    @Override
    public Object createBuilder() {
        return new ArrayList<>();
    }

    @Override
    public Object finishBuilder(Object t) {
        throw null;
    }

    @Override
    public Object asList(Object t) {
        ArrayList list = (ArrayList) t;
        // getClass() is called only for its side effect of throwing NullPointerException on a null
        // argument.
        list.getClass();
        return list;
    }

    @Override
    public Iterator collectionIterator(Object collection) {
        collection.getClass();
        // Unchecked cast: any Collection is accepted here, not only an ArrayList.
        Collection<Object> collection2 = (Collection<Object>) collection;
        return collection2.iterator();
    }

    @Override
    public int collectionSize(Object collection) {
        collection.getClass();
        Collection<Object> collection2 = (Collection<Object>) collection;
        return collection2.size();
    }

    @Override
    public void writeEntry(int i,  Object t, Object obj) {
        ArrayList list = (ArrayList) t;
        list.getClass();
        // add(i, obj) inserts at i and shifts later entries right, so i must lie between 0 and the
        // current size or ArrayList throws IndexOutOfBoundsException.
        list.add(i, obj);
    }

    @Override
    public int listSize(Object collection) {
        collection.getClass();
        ArrayList<Object> arrayList = (ArrayList<Object>) collection;
        return arrayList.size();
    }
}
