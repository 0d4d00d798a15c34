/*
 * Coroutine base that passes any job exception, together with its context, to
 * PermissionRequester.handleException and reports it as handled by returning true.
 */
package unnamed;

public class BaseDialogHelper extends CoroutineBase {

    @Override
    public final boolean handleJobException(Throwable throwable) {
        PermissionRequester.handleException(this.context, throwable);
        return true;
    }

    public BaseDialogHelper(RenderResult parentContext, boolean active) {
        super(parentContext, active);
    }
}
