/*
 * Continuation that, when resumed, stores the incoming value in result, sets the sign bit of
 * label, and calls the owner's resume with a null first argument and itself as the continuation.
 */
package unnamed;

public final class ResumeContinuation extends BaseContinuation {
	public final ContinuationOwner child;
	public CollectorState continuation;
	public Object result;
	public Object pendingValue;
	public int label;

	public ResumeContinuation(ContinuationOwner continuationOwner, BaseContinuation completion) {
		super(completion);
		this.child = continuationOwner;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;

		// Flag the label before calling back into the owner.
		this.label |= Integer.MIN_VALUE;
		return this.child.resume(null, this);
	}
}
