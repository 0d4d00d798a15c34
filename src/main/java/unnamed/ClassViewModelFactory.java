/*
 * Builds model instances from a class through CompareAndResetAccumulator.makeInstance.
 * createFromKey takes the class out of the key and passes it to create2, which ignores the extras
 * and calls makeInstance.
 */
package unnamed;

public class ClassViewModelFactory implements ViewModelFactory {
	public static ClassViewModelFactory INSTANCE;

	@Override
	public ProtoBaseClass create2(Class modelClass, CreationExtras extras) {
		return this.makeInstance(modelClass);
	}

	@Override
	public final ProtoBaseClass createFromKey(FirstItem key, CreationExtras extras) {
		Class c = key.modelClass;
		// Calling getClass() on the class fails with NullPointerException here, before create2
		// runs, when the key has no model class.
		c.getClass();
		return this.create2(c, extras);
	}

	@Override
	public ProtoBaseClass makeInstance(Class key) {
		return CompareAndResetAccumulator.makeInstance(key);
	}
}
