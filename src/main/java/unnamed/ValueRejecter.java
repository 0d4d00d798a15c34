/*
 * Encoder singleton whose encode always throws. The static block also registers three ProtoField
 * configurations, with field numbers 1, 2 and 3 and default int encoding, in ComponentRegistry
 * when the class loads.
 */
package unnamed;

public final class ValueRejecter implements Encoder {
	public static final ValueRejecter INSTANCE;
	static {
		INSTANCE = new ValueRejecter();
		ComponentRegistry.register(ComponentBuilder.of(ProtoField.class, new ProtoFieldConfig(1, IntEncodingMode.DEFAULT)));
		ComponentRegistry.register(ComponentBuilder.of(ProtoField.class, new ProtoFieldConfig(2, IntEncodingMode.DEFAULT)));
		ComponentRegistry.register(ComponentBuilder.of(ProtoField.class, new ProtoFieldConfig(3, IntEncodingMode.DEFAULT)));
	}

	@Override
	public final void encode(Object object, Object object1) {
		if (object == null) {
			EncodeWriter writer = (EncodeWriter) object1;
			// throw null raises a NullPointerException, so a null object fails with
			// NullPointerException and any other object fails with ClassCastException.
			throw null;
		} else {
			throw new ClassCastException();
		}
	}
}
