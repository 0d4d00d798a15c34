/*
 * An Encoder whose encode always throws: ClassCastException for a non-null value and
 * NullPointerException for null. Loading the class makes two registerWithOptions calls for
 * ComponentType.class, with options 1 and 2, whose results go through unmodifiableCopy and are
 * discarded.
 */
package unnamed;

/**
 * An {@link Encoder} that throws for every value.
 */
public final class TypeAdapterRegistrar2 implements Encoder {
    public static final TypeAdapterRegistrar2 INSTANCE = new TypeAdapterRegistrar2();

    static {
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.registerWithOptions(
            ComponentType.class,
            new RegistrationOptions(1, CreationPolicy.DEFAULT)));
        ComponentRegistry.unmodifiableCopy(ComponentBuilder.registerWithOptions(
            ComponentType.class,
            new RegistrationOptions(2, CreationPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object writer) {
        if (value != null) {
            throw new ClassCastException();
        }
        throw null;
    }
}
