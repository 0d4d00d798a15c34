/*
 * When the class loads, registers eleven ColumnType components, numbered 1 through 11, all with
 * the default creation policy. The shared INSTANCE implements Encoder, but its encode method
 * cannot produce output.
 */
package unnamed;

public final class ConstantsRegistrar implements Encoder {

    public static final ConstantsRegistrar INSTANCE = new ConstantsRegistrar();

    static {
        // The entries differ only in the number given to RegistrationOptions. Since this is a
        // static initializer, they are registered once, in order from 1 to 11.
        ComponentRegistry.register(ComponentBuilder.create(ColumnType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ColumnType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ColumnType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ColumnType.class, new RegistrationOptions(4, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ColumnType.class, new RegistrationOptions(5, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ColumnType.class, new RegistrationOptions(6, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ColumnType.class, new RegistrationOptions(7, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ColumnType.class, new RegistrationOptions(8, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ColumnType.class, new RegistrationOptions(9, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ColumnType.class, new RegistrationOptions(10, CreationPolicy.DEFAULT)));
        ComponentRegistry.register(ComponentBuilder.create(ColumnType.class, new RegistrationOptions(11, CreationPolicy.DEFAULT)));
    }

    // Encoding is not supported here: every call ends in an exception.
    @Override
    public final void encode(Object object, Object out) {
        // A null object leads to a NullPointerException from throw null, after out is cast to
        // EncodeWriter, a cast that can itself throw. A non-null object always gets a
        // ClassCastException.
        if (object == null) {
            EncodeWriter writer = (EncodeWriter) out;
            throw null;
        }
        throw new ClassCastException();
    }
}
