/*
 * Abstract base whose int constructor ignores its argument and delegates to the no-argument one.
 */
package unnamed;

public abstract class AbstractBase {
	public AbstractBase(){}
	public AbstractBase(int x){
		this();
	}

}
