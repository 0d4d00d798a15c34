/*
 * Describes a serializable class with a fixed number of named elements. The constructor sizes the
 * name, annotation and optional arrays from the element count. addElement must then be called once
 * per element, in order, and the last call builds the name-to-index map that getElementIndex and
 * getSerialNames read. Child descriptors, type parameters and the hash code come from lazy values,
 * and equals compares name, type parameters, count and each child's serial name and kind.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DescriptorImpl implements SerialElement, SerialNamesProvider {
    public final int elementCount;
    public final List[] elementAnnotations;
    public final String[] elementNames;
    public final boolean[] elementOptional;
    public int index;
    public final LazyValue childrenLazy;
    public final LazyValue hashCodeLazy;
    public Map indices;
    public final String serialName;
    public final HasChildren owner;
    public final LazyValue typeParametersLazy;

    public DescriptorImpl(String str, HasChildren hasChildren, int i) {
        this.serialName = str;
        this.owner = hasChildren;
        this.elementCount = i;
        this.index = -1;
        // Every name starts as a placeholder, so slots that addElement never reaches keep
        // reporting it.
        String[] names = new String[i];
        for (int j = 0; j < i; j++) {
            names[j] = "[UNINITIALIZED]";
        }
        this.elementNames = names;
        int count = this.elementCount;
        this.elementAnnotations = new List[count];
        this.elementOptional = new boolean[count];
        // The map stays empty until the last element is added, so earlier lookups all miss.
        this.indices = EmptyMaps.EMPTY;
        LazyMode mode = LazyMode.PUBLICATION;
        this.childrenLazy = Lazies.lazy(mode, new DescriptorLazyInit(this, 0));
        this.typeParametersLazy = Lazies.lazy(mode, new DescriptorLazyInit(this, 1));
        this.hashCodeLazy = Lazies.lazy(mode, new DescriptorLazyInit(this, 2));
    }

    @Override
    public final Set getSerialNames() {
        return this.indices.keySet();
    }

    @Override
    public final boolean isNullable() {
        return false;
    }

    @Override
    public final int getElementIndex(String str) {
        // getClass() only makes a null name fail with NullPointerException before the lookup.
        str.getClass();
        Integer value = (Integer) this.indices.get(str);
        // A missing name, or any name looked up before the map is built, yields -3; with elements
        // x and y, "z" gives -3.
        return value != null ? value.intValue() : -3;
    }

    @Override
    public SerialElement getElementDescriptor(int i) {
        // The children array is computed on first access, and i must be below the element count.
        return ((ElementSerializer[]) this.childrenLazy.getValue())[i].getDescriptor();
    }

    @Override
    public boolean isInline() {
        return false;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof DescriptorImpl) {
            SerialElement other = (SerialElement) obj;
            if (this.serialName.equals(other.getSerialName())) {
                DescriptorImpl otherImpl = (DescriptorImpl) obj;
                // Type parameters are compared element by element, and the count check runs before
                // the loop, so both sides have elementCount children.
                if (Arrays.equals((SerialElement[]) this.typeParametersLazy.getValue(), (SerialElement[]) otherImpl.typeParametersLazy.getValue()) && other.getElementsCount() == this.elementCount) {
                    for (int i = 0; i < this.elementCount; i++) {
                        if (!IntCompare.areEqual(this.getElementDescriptor(i).getSerialName(), other.getElementDescriptor(i).getSerialName()) || !IntCompare.areEqual(this.getElementDescriptor(i).getKind(), other.getElementDescriptor(i).getKind())) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int getElementsCount() {
        return this.elementCount;
    }

    @Override
    public final String getElementName(int i) {
        return this.elementNames[i];
    }

    @Override
    public final List getAnnotations() {
        return EmptyLists.EMPTY;
    }

    @Override
    public BaseTimeZone getKind() {
        return ClassKind.INSTANCE;
    }

    @Override
    public final List getElementAnnotations(int i) {
        List list = this.elementAnnotations[i];
        return list == null ? EmptyLists.EMPTY : list;
    }

    public int hashCode() {
        return ((Number) this.hashCodeLazy.getValue()).intValue();
    }

    @Override
    public final String getSerialName() {
        return this.serialName;
    }

    public final void addElement(String name, boolean isOptional) {
        name.getClass();
        // index starts at -1, so the first call fills slot 0; a call past elementCount throws
        // ArrayIndexOutOfBoundsException.
        this.index++;
        this.elementNames[this.index] = name;
        this.elementOptional[this.index] = isOptional;
        this.elementAnnotations[this.index] = null;
        // With elementCount 2, addElement("x") then addElement("y") reaches index 1 and builds
        // {x=0, y=1}; a repeated name keeps its later index.
        if (this.index == this.elementCount - 1) {
            HashMap map = new HashMap();
            String[] names = this.elementNames;
            int length = names.length;
            int i = 0;
            while (i < length) {
                map.put(names[i], i);
                ++i;
            }
            this.indices = map;
        }
    }

    @Override
    public String toString() {
        // Each index from 0 to count-1 is rendered through the indexed function, joined by ", "
        // inside "serialName(" and ")".
        return CollectionText.joinToString(IntRanges.until(0, this.elementCount), ", ", this.serialName.concat("("), ")", new IndexedFunction(this, 10), 24);
    }
}
