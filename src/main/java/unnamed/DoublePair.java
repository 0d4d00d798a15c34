/*
 * Holds two public mutable doubles, each zero until assigned.
 */
package unnamed;

public final class DoublePair {
	public double x;
	public double y;
	
	public DoublePair() {}
}
