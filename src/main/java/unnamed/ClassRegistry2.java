/*
 * Registers three FieldOptions entries for Message2 with ConfigRegistry when the class is first
 * initialized, using numbers 1, 2 and 3, each with default cardinality.
 */
package unnamed;

public final class ClassRegistry2 implements Encoder {
    /**
     * Static initializers run in textual order, so INSTANCE exists before the registrations below
     * run.
     */
    public static final ClassRegistry2 INSTANCE = new ClassRegistry2();

    static {
        ConfigRegistry.register(ClassMapHelper.entry(Message2.class, new FieldOptions(1, Cardinality.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.entry(Message2.class, new FieldOptions(2, Cardinality.DEFAULT)));
        ConfigRegistry.register(ClassMapHelper.entry(Message2.class, new FieldOptions(3, Cardinality.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncodingContext context = (EncodingContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

}
