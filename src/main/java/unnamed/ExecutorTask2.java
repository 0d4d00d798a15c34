/*
 * Plain holder of a worker thread, an executor and a task.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorTask2
{
  public Thread worker;
  public Executor executor;
  public Runnable task;
}
