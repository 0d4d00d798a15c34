/*
 * Maps k75 ordinals to switch labels: RELEVANCE to 1 and LAST_MODIFIED_TIME to 2, with other
 * constants left at 0.
 */
package unnamed;

public abstract class SortOrderSwitchMap {
	public static final int[] $SwitchMap$unnamed$k75 = new int[k75.values().length];

	static {
		try {
			$SwitchMap$unnamed$k75[k75.RELEVANCE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$unnamed$k75[k75.LAST_MODIFIED_TIME.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
