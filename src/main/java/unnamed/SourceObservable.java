/*
 * Passes obj to pn2 and, on subscription, hands the observer straight to the wrapped o84 source.
 */
package unnamed;

public final class SourceObservable extends pn2 {
    public final o84 source;
    
    public SourceObservable(Object obj, o84 source) {
    	super(obj);
    	this.source = source;
    }

    @Override
    public final void subscribeActual(id4 observer) {
		this.source.subscribe(observer);
	}
}
