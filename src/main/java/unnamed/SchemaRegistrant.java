/*
 * Registers six components for OoEvent when the class is initialized, each built with an
 * OoEncoderConfig in DEFAULT mode and a number from 1 to 6. The static block runs once, on the
 * first use of the class, such as reading INSTANCE, so registration is complete before encode can
 * be called.
 */
package unnamed;

public final class SchemaRegistrant implements Encoder {

    public static final SchemaRegistrant INSTANCE = new SchemaRegistrant();

    static {
        // Each block sets its arguments again and differs from the others only in the config
        // number.
        Class<OoEvent> event = OoEvent.class;
        OoEncodeMode mode = OoEncodeMode.DEFAULT;
        ComponentRegistry.register(ComponentBuilder.build(event, new OoEncoderConfig(1, mode)));

        event = OoEvent.class;
        mode = OoEncodeMode.DEFAULT;
        ComponentRegistry.register(ComponentBuilder.build(event, new OoEncoderConfig(2, mode)));

        event = OoEvent.class;
        mode = OoEncodeMode.DEFAULT;
        ComponentRegistry.register(ComponentBuilder.build(event, new OoEncoderConfig(3, mode)));

        event = OoEvent.class;
        mode = OoEncodeMode.DEFAULT;
        ComponentRegistry.register(ComponentBuilder.build(event, new OoEncoderConfig(4, mode)));

        event = OoEvent.class;
        mode = OoEncodeMode.DEFAULT;
        ComponentRegistry.register(ComponentBuilder.build(event, new OoEncoderConfig(5, mode)));

        event = OoEvent.class;
        mode = OoEncodeMode.DEFAULT;
        ComponentRegistry.register(ComponentBuilder.build(event, new OoEncoderConfig(6, mode)));
    }

    @Override
    public final void encode(Object obj, Object obj1)
    {
        if (obj == null)
        {
            EncodeWriter writer = (EncodeWriter) obj1;
            throw null;
        }
        throw new ClassCastException();
    }
}
