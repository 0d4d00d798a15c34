package unnamed;

/**
 * Units in which a size is given.
 */
public enum SizeUnit {
	/**
	 * Declaration order fixes ordinal(): PERCENT is 0 and PIXELS is 1.
	 */
	PERCENT,
	PIXELS
}
