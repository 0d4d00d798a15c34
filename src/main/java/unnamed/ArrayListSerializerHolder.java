/*
 * Exposes the shared ArrayListTypeInfo singleton as the serializer.
 */
package unnamed;

public final class ArrayListSerializerHolder {

    public final KSerializer serializer() {
        return ArrayListTypeInfo.INSTANCE;
    }
}
