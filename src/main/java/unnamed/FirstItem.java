/*
 * Gives a plain Java Class a KClassImpl view for use without Kotlin reflection. It derives a
 * simple name from the class's anonymous, local, array or ordinary form. Equality and hashing both
 * go through KClassUtil.getJavaObjectType, and toString prints the class with a note that
 * reflection is unavailable. When the class loads, a static block builds knownClassIds from 23
 * listed classes, each wrapped in a BundleArg together with its position in the list.
 */
package unnamed;

import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

final public class FirstItem implements KClassImpl {

    public final Class jClass;

    /**
     * Filled once by the static block below and never reassigned.
     */
    public static final Map knownClassIds;

    public FirstItem(Class jClass) {
        this.jClass = jClass;
    }

    public String computeSimpleName() {
        Class cls = this.jClass;
        String str = null;

        cls.getClass();
        // An anonymous class has no usable simple name, so null is returned.
        if (cls.isAnonymousClass()) {
            return null;
        }
        if (cls.isLocalClass()) {
            // For a local class, the name is the part after the enclosing method or constructor
            // name plus '$'. If that prefix is absent, substringAfter returns the whole simple
            // name; for example, run$Helper inside method run gives Helper.
            String simpleString = cls.getSimpleName();
            Method enclosingMethod = cls.getEnclosingMethod();
            if (enclosingMethod != null) {
                str = StringsKt.substringAfter(simpleString, enclosingMethod.getName() + "$", simpleString);
            } else {
                Constructor enclosingConstructor = cls.getEnclosingConstructor();
                if (enclosingConstructor != null) {
                    str = StringsKt.substringAfter(simpleString, enclosingConstructor.getName() + "$", simpleString);
                } else {
                    // When no enclosing member is known, everything up to and including the first
                    // '$' is dropped; a name without '$' is kept whole.
                    int dollarIndex = StringsKt.indexOf(simpleString, '$', 0, false);
                    if (dollarIndex == -1) {
                        str = simpleString;
                    } else {
                        str = simpleString.substring(dollarIndex + 1, simpleString.length());
                    }
                }
            }
        } else if (cls.isArray()) {
            Class<?> cls2 = cls.getComponentType();
            // For a primitive component, the mapped name gets "Array" appended, so a mapped name X
            // yields XArray. Object arrays, and primitives with no mapping, yield plain Array.
            if (cls2.isPrimitive()) {
                String str2 = JavaNameUtil.mappedSimpleName(cls2.getName());
                String concat = str2 != null ? str2.concat("Array") : null;
                str = concat != null ? concat : "Array";
            } else {
                str = "Array";
            }
        } else {
            // Other classes use JavaNameUtil's mapped name when one exists, otherwise
            // Class.getSimpleName.
            String simpleName = JavaNameUtil.mappedSimpleName(cls.getName());
            str = simpleName != null ? simpleName : cls.getSimpleName();
        }
        return str;
    }

    public  boolean equals( Object obj) {
        // equals and hashCode both use getJavaObjectType, which keeps them consistent with each
        // other.
        return (obj instanceof FirstItem) && KClassUtil.getJavaObjectType(this).equals(KClassUtil.getJavaObjectType((FirstItem) obj));
    }

    public int hashCode() {
        return KClassUtil.getJavaObjectType(this).hashCode();
    }

    public String toString() {
        return this.jClass + " (Kotlin reflection is not available)";
    }

    static {
        Class[] clsArr = new Class[23];
        Class<Initializer> clsInitializer = Initializer.class;
        clsArr[0] = clsInitializer;
        Class<Predicate2> clsPredicate2 = Predicate2.class;
        clsArr[1] = clsPredicate2;
        clsArr[2] = Block.class;
        clsArr[3] = TriFunction2.class;
        clsArr[4] = AnnotationMenuContract.class;
        clsArr[5] = Fn5.class;
        clsArr[6] = Fn6.class;
        clsArr[7] = Fn7.class;
        clsArr[8] = AnnotationHandler.class;
        clsArr[9] = ScrollTarget.class;
        clsArr[10] = Fn10.class;
        clsArr[11] = Fn11.class;
        clsArr[12] = Fn12.class;
        clsArr[13] = Fn13.class;
        clsArr[14] = Fn14.class;
        clsArr[15] = Fn15.class;
        clsArr[16] = Fn16.class;
        clsArr[17] = Fn17.class;
        clsArr[18] = Fn18.class;
        clsArr[19] = Fn19.class;
        clsArr[20] = Fn20.class;
        clsArr[21] = SourceBinding.class;
        clsArr[22] = Fn22.class;
        // Table order matters: each class's position becomes the index stored with it.
        Iterable classes = CollectionsKt.listOf(clsArr);
        // Initial capacity is the Iterable's size when it is a Collection, else 10.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(classes, 10));
        int i = 0;
        for (Object item : classes) {
            int i2 = i + 1;
            // This check guards the counter against wrapping past Integer.MAX_VALUE; with 23
            // entries the else branch is never taken.
            if (i >= 0) {
                arrayList.add(new BundleArg((Class) item, i));
                i = i2;
            } else {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }

        knownClassIds = ImmutableMapUtil.toMap(arrayList);
    }
}
