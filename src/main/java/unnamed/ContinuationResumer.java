package unnamed;

/**
 * Completion handler that resumes a continuation with its job's final state once the job
 * completes.
 */
public final class ContinuationResumer extends CompletionNode {
   public final ResumableContinuation continuation;

   public ContinuationResumer(ResumableContinuation continuation) {
      this.continuation = continuation;
   }

   @Override
   public final boolean isOnCancelling() {
      return false;
   }

   @Override
   public final void handleCompletion(Throwable cause) {
      Object state = this.getJob().getStateValue();
      // A HandledException state resumes with a failure built from its cause; any other state is
      // unboxed and passed as the value. The cause parameter is not used.
      if(state instanceof HandledException) {
         this.continuation.resumeWith(FailureKt.createFailure(((HandledException)state).cause));
      } else {
         this.continuation.resumeWith(JobStates.unboxState(state));
      }

   }
}
