/*
 * Registers three ComponentType entries with ComponentRegistry, one for each of the option values
 * 1, 2 and 3, all with CreationPolicy.DEFAULT. The class exposes a single shared INSTANCE as an
 * Encoder.
 */
package unnamed;

public final class TypeRegistrar implements Encoder
{
    public static final TypeRegistrar INSTANCE = new TypeRegistrar();

    /**
     * The static block runs once, on class initialization, so the registrations exist before
     * INSTANCE is first used from outside.
     */
    static
    {
        ComponentRegistry.register(
                ComponentBuilder.build(
                        ComponentType.class,
                        new RegistrationOptions( 1, CreationPolicy.DEFAULT ) ) );

        ComponentRegistry.register(
                ComponentBuilder.build(
                        ComponentType.class,
                        new RegistrationOptions( 2, CreationPolicy.DEFAULT ) ) );

        ComponentRegistry.register(
                ComponentBuilder.build(
                        ComponentType.class,
                        new RegistrationOptions( 3, CreationPolicy.DEFAULT ) ) );
    }

    @Override
    public final void encode( Object component, Object outputStream )
    {
        if ( component == null )
        {
            final EncodeWriter writer = ( EncodeWriter ) outputStream;
            throw null;
        }
        throw new ClassCastException();
    }
}
