/*
 * Holds one shared instance of each of several helper types, created once during class
 * initialization and reached through public static final fields.
 */
package unnamed;

/**
 * Abstract with only static members, so it cannot be instantiated directly and serves purely as a
 * holder.
 */
public abstract class SharedInstances {
    public static final SharedAction sharedAction = new SharedAction(6);
    public static final EmptyRunnable emptyRunnable = new EmptyRunnable(2);
    public static final DefaultFactory defaultFactory = new DefaultFactory();
    public static final SharedUtil sharedUtil = new SharedUtil(8);
    public static final SharedHandler sharedHandler = new SharedHandler(8);
    public static final SharedCallback sharedCallback = new SharedCallback(8);
    public static final UninitializedMarker uninitializedMarker = new UninitializedMarker(8);
    public static final CacheStrategy cacheStrategy = new CacheStrategy(8);
    public static final EmptyLoader emptyLoader = new EmptyLoader();
    public static final BufferProvider bufferProvider = new BufferProvider(1);
    public static final StartupTask startupTask = new StartupTask(8);
}
