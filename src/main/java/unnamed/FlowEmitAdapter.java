/*
 * Adapts a collector's collect call to FlowCollector.emit: it passes the suspension marker through
 * and otherwise returns Unit, ignoring any other result.
 */
package unnamed;

public final class FlowEmitAdapter implements FlowCollector {

    public final SuspendCollector flowCollector;

    public FlowEmitAdapter(SuspendCollectorImpl flowCollector) {

        this.flowCollector = flowCollector;
    }

    @Override
    public final Object emit(Object value, Continuation completion) {

        // collect takes the continuation first and the value second.
        Object result = flowCollector.collect(completion, value);

        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
