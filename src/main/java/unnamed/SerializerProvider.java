/*
 * Returns the shared TypeArgumentsSerializer instance.
 */
package unnamed;

public final class SerializerProvider {
    public final KSerializer serializer() {
        return TypeArgumentsSerializer.INSTANCE;
    }
}
