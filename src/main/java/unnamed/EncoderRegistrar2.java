/*
 * Registers three ComponentType entries when the class initializes, and acts as an Encoder whose
 * encode never returns normally. A null obj ends in the NullPointerException raised by throw null,
 * and any other obj ends in a ClassCastException.
 */
package unnamed;

public final class EncoderRegistrar2 implements Encoder {

    public static final EncoderRegistrar2 INSTANCE = new EncoderRegistrar2();

    public EncoderRegistrar2() {
    }


    static {
        // Static initializers run in textual order, so INSTANCE already exists before these three
        // registrations, which use options 1, 2 and 3.
        ComponentRegistry.c(
                ComponentBuilder.p(ComponentType.class, new RegistrationOptions(1, CreationPolicy.DEFAULT))
        );
        ComponentRegistry.c(
                ComponentBuilder.p(ComponentType.class, new RegistrationOptions(2, CreationPolicy.DEFAULT))
        );
        ComponentRegistry.c(
                ComponentBuilder.p(ComponentType.class, new RegistrationOptions(3, CreationPolicy.DEFAULT))
        );
    }

    @Override
    public void encode(final Object obj, final Object ctx) {
        if (obj == null) {
            m44 context = (m44) ctx;
            throw null;
        } else {
            throw new ClassCastException();
        }
    }
}
