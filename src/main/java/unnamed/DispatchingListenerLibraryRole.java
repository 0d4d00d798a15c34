// Library roles moved out of DispatchingListener (BLE permission error publishing, Guava future transform and splitter strategies, commons-lang string test); no app code creates these kinds.
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.zalmerex.camera.ScanFragmentX;
import com.zalmerex.camera.realtime.BorderDetector;
import com.zalmerex.core.RotationAngle;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity;
import com.zalmerex.scanflow.ScanActivity;
import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.util.concurrent.ListenableFuture;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToFolderActivity;
import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.function.ToBooleanBiFunction;

/**
 * Holds a kind and an untyped target that each method casts to its own type; only iterator looks
 * at kind, so calling a method whose type doesn't match the target fails with a
 * ClassCastException.
 */
final class DispatchingListenerLibraryRole {
    public final int kind;
    public final Object target;

    DispatchingListenerLibraryRole(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void accept(Object throwable) {
        CommandHistory listener = (CommandHistory) this.target;
        Throwable e = (Throwable) throwable;
        PublishSubject publishSubject = (PublishSubject) listener.subject;
        // With no subject set, the error is dropped silently.
        if (publishSubject != null) {
            // The error sent is always a new ProcessingException; the incoming throwable is not
            // forwarded.
            PermissionRequirement errorType = PermissionRequirement.BluetoothEnable;
            ProcessingException exception = new ProcessingException();
            publishSubject.onError(exception);
        }
    }

    /**
     * Passes the item to the function's invoke and casts its result, so a result that is not a
     * ListenableFuture fails here.
     */
    public ListenableFuture apply(Object item) {
        FutureFunction listener = (FutureFunction) this.target;
        return (ListenableFuture) listener.invoke(item);
    }

    /**
     * Both arguments are cast to CharSequence and tested with the target's contains, so whether
     * case counts depends on which Strings instance the target is.
     */
    public boolean applyAsBoolean(Object obj, Object obj2) {
        Strings listener = (Strings) this.target;
        CharSequence first = (CharSequence) obj;
        CharSequence second = (CharSequence) obj2;
        // Argument order matters: the first sequence is searched for the second.
        return listener.contains(first, second);
    }

    public Iterator iterator(Splitter splitter, CharSequence sequence) {
        // Kind 23 splits on a CharMatcher target; every other kind expects a SplitPattern.
        switch (this.kind) {
            case 23:
                CharMatcher listener = (CharMatcher) this.target;
                return Splitter.a(listener, splitter, sequence);
            default:
                SplitPattern listener2 = (SplitPattern) this.target;
                return Splitter.d(listener2, splitter, sequence);
        }
    }

}
