/*
 * Bundles several small unrelated callbacks into one class whose behaviour is picked by the int
 * kind: the three shared constants carry kinds 1 to 3, ensureInstance lazily makes a kind 0
 * singleton, and the mask constructor gives kind 9 with a feature bitmask built by fromFeatures.
 * createInstance and apply switch on kind, while the clock, value supplier, install-failure logger
 * and stack collapsing ignore it. Cipher suites live in the shared CipherSuite.registry, and
 * getCipherSuite fills it so that a name and its TLS_/SSL_ twin resolve to one object.
 */
package unnamed;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Executor;

public final class FeatureFlags implements ValueTransformer, ValueSupplier, TimeSource, InstallFailureListener, StackTraceTrimmer, InstanceFactory, CipherSuiteResolver {
    /**
     * Selects the branch taken in createInstance and apply; fixed at construction.
     */
    public final int kind;
    /**
     * Only the int constructor sets this; instances from the byte constructor keep 0.
     */
    public int mask;

    public static final FeatureFlags modeOne = new FeatureFlags((byte) 0, 1);
    public static final FeatureFlags modeTwo = new FeatureFlags((byte) 0, 2);
    public static final FeatureFlags modeThree = new FeatureFlags((byte) 0, 3);

    /**
     * Null until ensureInstance runs; written only under the class lock.
     */
    public static FeatureFlags instance;

    /**
     * Every instance built this way gets kind 9 and keeps the enabled-feature bits computed by
     * fromFeatures in mask.
     */
    public FeatureFlags(int mask) {
        this.kind = 9;
        this.mask = mask;
    }

    /**
     * The marker is never read; it only separates this overload from the mask constructor.
     */
    public FeatureFlags(byte marker, int kind) {
        this.kind = kind;
    }

    public static Session createSession(
            ApkVerifier apkVerifier,
            SessionConfig sessionConfig,
            Bundle configBundle,
            SessionCallback callback,
            SessionParams params
    ) {
        // A fresh random UUID per call, so every session gets its own id; the last Session
        // argument is always null here.
        String sessionId = UUID.randomUUID().toString();
        return new Session(apkVerifier, sessionConfig, configBundle, callback, params, sessionId, null);
    }

    public static FeatureFlags fromFeatures(Feature[] features) {
        // The bitmask is a single int, so more than 31 features cannot each get a bit.
        if (features.length > 31) {
            Log2.throwFormatted(
                    "Can not use type `%s` with JacksonFeatureSet: too many entries (%d > 31)",
                    new Object[]{features[0].getClass().getName(), features.length}
            );
            return null;
        }
        // Example: three features with masks 1, 2 and 4, where only the first and third are
        // enabled by default, give mask 1 | 4 = 5.
        int mask = 0;
        for (Feature feature : features) {
            if (feature.enabledByDefault()) {
                mask |= feature.getMask();
            }
        }
        return new FeatureFlags(mask);
    }

    @Override
    public Object get() {
        // Each call hands back the same shared DefaultValue.INSTANCE.
        return DefaultValue.INSTANCE;
    }

    @Override
    public long getTime() {
        // Milliseconds since boot, counting deep sleep; changes to the wall clock do not move it.
        return SystemClock.elapsedRealtime();
    }

    public static CipherSuite registerCipherSuite(String name) {
        CipherSuite suite = new CipherSuite(name);
        // Puts unconditionally, replacing any suite already stored under this name.
        CipherSuite.registry.put(name, suite);
        return suite;
    }

    public static void ensureInstance() {
        synchronized (FeatureFlags.class) {
            // The check runs under the class lock, so concurrent first callers create one instance
            // and later calls leave it in place.
            if (instance == null) {
                instance = new FeatureFlags((byte) 0, 0);
            }
        }
    }

    public CipherSuite getCipherSuite(String name) {
        synchronized (this) {
            // Fast path: an exact name already in the registry is returned as is.
            CipherSuite suite = (CipherSuite) CipherSuite.registry.get(name);
            if (suite != null) {
                return suite;
            }
            // Fall back to the same suite under the other protocol prefix
            String alternate = name;
            // Both prefixes are four characters, so substring(4) keeps the rest; e.g. TLS_X is
            // looked up again as SSL_X.
            if (TextMatcher.startsWith(name, "TLS_", false)) {
                alternate = "SSL_" + name.substring(4);
            } else if (TextMatcher.startsWith(name, "SSL_", false)) {
                alternate = "TLS_" + name.substring(4);
            }
            suite = (CipherSuite) CipherSuite.registry.get(alternate);
            // Neither spelling is known, so a new suite is made under the requested name.
            if (suite == null) {
                suite = new CipherSuite(name);
            }
            // Caching under the requested name even when the suite was found through the alternate
            // lets the next lookup take the fast path and return the same object.
            CipherSuite.registry.put(name, suite);
            return suite;
        }
    }

    @Override
    public Object createInstance(AuthProvider provider) {
        switch (kind) {
            case 1:
                // Kind 1 wraps the Executor the provider resolves for the key pairing TaskRunner
                // with Executor.
                Object taskExecutorLock = provider.resolve(new ClassKey(TaskRunner.class, Executor.class));
                Executor lockExecutor = (Executor) taskExecutorLock;
                return new ExecutorProvider(lockExecutor);
            case 14:
                return new StubProvider();
            default:
                ComponentRegistry registry = (ComponentRegistry) provider.get(ComponentRegistry.class);
                return new DefaultProvider(0);
        }
    }

    @Override
    public Object apply(Object input) {
        switch (kind) {
            case 3:
                // Kind 3 casts, so any input that is not a byte[] throws ClassCastException; other
                // kinds pass input through.
                return (byte[]) input;
            default:
                return input;
        }
    }

    @Override
    public void onInstallError(Exception exception) {
        android.util.Log.e("OptionalModuleUtils", "Failed to request modules install request", exception);
    }

    // Collapses repeated runs of frames, keeping only a limited number of repetitions.
    @Override
    public final StackTraceElement[] collapseRepeats(StackTraceElement[] stack) {
        // Maps each frame to the index where it last started a copied or kept run.
        HashMap<StackTraceElement, Integer> index = new HashMap<>();
        StackTraceElement[] result = new StackTraceElement[stack.length];
        // Counts how many times the current repeating block has been emitted; reset to 1 by every
        // singly copied frame.
        int limit = 1;
        int dst = 0;
        for (int src = 0; src < stack.length; src++) {
            StackTraceElement el = stack[src];
            Integer lastIndexInteger = index.get(el);
            if (lastIndexInteger != null) {
                int firstIndex = lastIndexInteger;
                // The distance back to the frame's previous index is the candidate block length.
                int length = src - firstIndex;
                // Compare only when a full second block fits before the end of the stack.
                if (src + length <= stack.length) {
                    boolean duplicate = true;
                    for (int i = 0; i < length; i++) {
                        if (!stack[firstIndex + i].equals(stack[src + i])) {
                            duplicate = false;
                            break;
                        }
                    }

                    if (duplicate) {
                        int skip = src - lastIndexInteger;
                        // A block is emitted while limit is below 10, so at most 10 occurrences
                        // survive; e.g. a two-frame block repeated 12 times keeps 20 frames and
                        // drops the last 4.
                        if (limit < 10) {
                            System.arraycopy(stack, src, result, dst, skip);
                            dst += skip;
                            limit++;
                        }
                        // Moving the index forward lets the next repeat be matched against this
                        // block.
                        index.put(el, src);
                        // With the loop increment, src lands on the first frame after the block,
                        // whether it was copied or dropped.
                        src += skip - 1;
                        continue;
                    }
                }
            }
            result[dst++] = stack[src];
            limit = 1;
            index.put(el, src);
        }
        StackTraceElement[] result2 = new StackTraceElement[dst];
        System.arraycopy(result, 0, result2, 0, dst);
        // When nothing was dropped, the input array itself is returned rather than the trimmed
        // copy.
        return dst < stack.length ? result2 : stack;
    }
}
