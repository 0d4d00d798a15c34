/*
 * Passes a value and a kind number unchanged to DeleteSongsListener2's constructor.
 */
package unnamed;

public final class TaggedValue extends DeleteSongsListener2 {
	
    public TaggedValue(Object value, int kind) {
    	super(value, kind);
    }
}
