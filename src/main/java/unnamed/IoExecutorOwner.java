/*
 * Defines a configuration key typed to Executor, with a null third argument.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface IoExecutorOwner extends ConfigSource {
   Key IO_EXECUTOR = new Key("camerax.core.io.ioExecutor", Executor.class, (Object)null);
}
