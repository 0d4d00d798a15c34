/*
 * Encoder whose encode always throws: NullPointerException for null, ClassCastException otherwise.
 * Loading the class registers an OoEvent component.
 */
package unnamed;

public final class EncoderNoop implements Encoder {
	public static final EncoderNoop INSTANCE = new EncoderNoop();

	@Override
	public final void encode(Object value, Object log) {
		if (value == null) {
			throw null;
		}
		throw new ClassCastException();
	}

	static {
		Class<OoEvent> type = OoEvent.class;
		ComponentRegistry.register(ComponentBuilder.of(type, new OoEncoderConfig(1, OoEncodeMode.DEFAULT)));
	}
}
