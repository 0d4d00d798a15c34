/*
 * Completes a CompletableFuture from a task result, shaping the value by the kind fixed at
 * construction. Kind 0 passes the result cast to InputStream. Kinds 3 and 4 pass the ResultData on
 * success and null on failure. Every other kind passes the success flag as a Boolean.
 */
package unnamed;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

public final class FutureCompleter
        implements CompletionCallback
{
    public final int kind;
    public final CompletableFuture future;



    @Override
    public final void accept(TaskResult result)
    {
        int mode = kind;
        CompletableFuture future = this.future;
        switch (mode)
        {
        default:
            // The boolean is autoboxed, so the future receives a Boolean.
            future.complete(result.isSuccessful());
            return;

        case 0:
            // Kind 0 does not look at isSuccessful; whatever getResult returns is forwarded.
            future.complete((InputStream)result.getResult());
            return;

        case 1:
            future.complete(result.isSuccessful());
            return;

        case 2:            
            future.complete(result.isSuccessful());
            return;

        case 3:
            if (result.isSuccessful())
            {
                ResultData data = (ResultData)result.getResult();
                future.complete(data);
            } else
            {
                // A failure completes the future normally with null rather than exceptionally, so
                // callers have to test for null.
                future.complete(null);
            }
            return;

        case 4:
            if (result.isSuccessful())
            {
                ResultData data = (ResultData)result.getResult();
                future.complete(data);
            } else
            {
                future.complete(null);
            }
            return;

        case 5:
            future.complete(result.isSuccessful());
            return;

        case 6:
            future.complete(result.isSuccessful());
            break;
        }
    }

    public FutureCompleter(CompletableFuture completablefuture, int i)
    {
        kind = i;
        future = completablefuture;
    }
}
