/*
 * Holds a shared Encoder whose accept never returns normally and, when the class is initialized,
 * registers three ConfigEntry values numbered 1 to 3 with EncodeMode.DEFAULT for Item.class.
 */
package unnamed;

public final class Registrar implements Encoder {

	public static final Registrar INSTANCE = new Registrar();

	@Override
	public final void accept(
		Object wd,
		Object writ
	) {
		// Only a null value gets past the type check; the writer's type is still checked.
		if (wd == null) {
			EncodeWriter writer = (EncodeWriter) writ;
			throw null;
		}
		// Any non-null value ends here with a ClassCastException.
		throw new ClassCastException();
	}

	static {
		ComponentRegistry.register(
			ComponentBuilder.of(
				Item.class,
				new ConfigEntry(
					1,
					EncodeMode.DEFAULT
				)
			)
		);

		ComponentRegistry.register(
			ComponentBuilder.of(
				Item.class,
				new ConfigEntry(
					2,
					EncodeMode.DEFAULT
				)
			)
		);

		ComponentRegistry.register(
			ComponentBuilder.of(
				Item.class,
				new ConfigEntry(
					3,
					EncodeMode.DEFAULT
				)
			)
		);
	}
	
}
