/*
 * Loading the class creates INSTANCE and registers two FieldAnnotation components, numbered 1 and
 * 2, using IntEncoding.DEFAULT. encode throws NullPointerException for a null obj and
 * ClassCastException otherwise.
 */
package unnamed;

public final class RegistryInitializer implements Encoder {
	public static final RegistryInitializer INSTANCE;

	static {
		INSTANCE = new RegistryInitializer();

		ComponentRegistry.register(ComponentBuilder.create(
			FieldAnnotation.class,
			new FieldAnnotationImpl(1, IntEncoding.DEFAULT)
		));

		ComponentRegistry.register(ComponentBuilder.create(
			FieldAnnotation.class,
			new FieldAnnotationImpl(2, IntEncoding.DEFAULT)
		));
	}

	@Override
	public final void encode(Object obj, Object obj2) {
		if (obj == null) {
			final EncodingContext encodingContext = (EncodingContext) obj2;
			throw null;
		}
		throw new ClassCastException();
	}
}
