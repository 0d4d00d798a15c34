// Library role moved out of MultiTypeWrapper (Guava index/function/splitter and small holder roles); no app code creates these kinds.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import com.google.common.base.Preconditions;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

/**
 * The behaviour depends on kind. Kind 21 holds a non-null Matcher and kind 3 holds an
 * AtomicBoolean. The other methods cast wrapped to KeyFunction, CachedResult or RunnableAction,
 * depending on the call.
 */
final class MultiTypeWrapperUtilRole {
    public int kind;
    public Object wrapped;

    /**
     * Indexes x1 in the map x0 under the key that KeyFunction computes from it. A later value with
     * the same key replaces the earlier one, because Map.put overwrites. For example, two songs
     * that map to key 5 leave only the second in the map.
     */
    public void accept(Object x0, Object x1) {
        ((Map)x0).put(((KeyFunction)wrapped).apply(x1), x1);
    }

    /**
     * The Void cast accepts only null, and the argument is otherwise ignored. The method returns
     * wrapped itself as the cached result.
     */
    public Object apply(Object x0) {
        Void ignored = (Void)x0;
        return (CachedResult)this.wrapped;
    }


    /**
     * The argument is ignored. Each call runs the wrapped action once.
     */
    public void accept(Object x0) {
        ((RunnableAction)wrapped).run();
    }

    public MultiTypeWrapperUtilRole(Matcher optionalMatcher) {
        this.kind = 21;
        // checkNotNull throws a NullPointerException for a null matcher, so a kind 21 instance
        // never holds null.
        this.wrapped = Preconditions.checkNotNull(optionalMatcher);
    }


    public MultiTypeWrapperUtilRole(boolean newState) {
        this.kind = 3;
        // The starting flag is kept in an AtomicBoolean so that later reads and changes are
        // atomic.
        this.wrapped = new AtomicBoolean(newState);
    }


}
