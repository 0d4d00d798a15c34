/*
 * Singleton Encoder whose class initialisation registers seven ComponentType components with
 * ComponentRegistry. They are numbered 1 to 7 and all use the DEFAULT creation policy.
 */
package unnamed;

public final class PrimaryConverterRegistry implements Encoder {
	public static final PrimaryConverterRegistry INSTANCE = new PrimaryConverterRegistry();

	@Override
	public final void encode(Object entity, Object encodeContext) {
		if (entity == null) {
			EncodeWriter encodeWriter = (EncodeWriter) encodeContext;
			throw null;
		} else {
			throw new ClassCastException();
		}
	}

	static {
		// Registration runs once, when the class is first initialised, for example on the first
		// access to INSTANCE. If any register call throws, class initialisation ends with an
		// ExceptionInInitializerError and later uses of the class fail.
		ComponentRegistry.register(ComponentBuilder.forComponent(ComponentType.class, new RegistrationOptions(
			1,
			CreationPolicy.DEFAULT)
		)
		);
		ComponentRegistry.register(ComponentBuilder.forComponent(ComponentType.class, new RegistrationOptions(
			2,
			CreationPolicy.DEFAULT)
		)
		);
		ComponentRegistry.register(ComponentBuilder.forComponent(ComponentType.class, new RegistrationOptions(
			3,
			CreationPolicy.DEFAULT)
		)
		);
		ComponentRegistry.register(ComponentBuilder.forComponent(ComponentType.class, new RegistrationOptions(
			4,
			CreationPolicy.DEFAULT)
		)
		);
		ComponentRegistry.register(ComponentBuilder.forComponent(ComponentType.class, new RegistrationOptions(
			5,
			CreationPolicy.DEFAULT)
		)
		);
		ComponentRegistry.register(ComponentBuilder.forComponent(ComponentType.class, new RegistrationOptions(
			6,
			CreationPolicy.DEFAULT)
		)
		);
		ComponentRegistry.register(ComponentBuilder.forComponent(ComponentType.class, new RegistrationOptions(
			7,
			CreationPolicy.DEFAULT)
		)
		);
	}
}
