/*
 * Holds one int type that never changes; SINGLE, DOUBLE and TRIPLE are shared instances for 1, 2
 * and 3.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;

import com.google.common.base.FinalizableReferenceQueue;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public class CacheStrategy {
    public static final CacheStrategy SINGLE = new CacheStrategy(1);
    public static final CacheStrategy DOUBLE = new CacheStrategy(2);
    public static final CacheStrategy TRIPLE = new CacheStrategy(3);

    /**
     * No equals is defined, so new CacheStrategy(1) and SINGLE are different under equals and ==.
     */
    public final int type;

    public CacheStrategy(int type) {
        this.type = type;
    }
}
