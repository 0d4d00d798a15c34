package unnamed;

import com.google.common.base.Splitter;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.util.Iterator;

/**
 * Holds a kind selector and a string value; serves both as a splitting strategy
 * and as an object constructor chosen by the kind.
 */
public final class ConstructorFactory implements ObjectConstructor, SplitterStrategy {
	public final int type;
	public final String value;

	public ConstructorFactory(String value, int type) {
		this.type = type;
		this.value = value;
	}

	@Override
	public Iterator iterator(Splitter splitter, CharSequence sequence) {
		return Splitter.b(value, splitter, sequence);
	}

	@Override
	public Object construct() {
		// Types 0 to 4 each pick a builder; any other type falls back to the last one.
		switch (type) {
			case 0:
				return ConstructorConstructor.o(value);
			case 1:
				return ConstructorConstructor.n(value);
			case 2:
				return ConstructorConstructor.k(value);
			case 3:
				return ConstructorConstructor.q(value);
			case 4:
				return ConstructorConstructor.d(value);
			default:
				return ConstructorConstructor.u(value);
		}
	}
}
