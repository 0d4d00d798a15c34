/*
 * A single function object whose invoke branches on kind, a number fixed at construction, and
 * applies a small operation to the captured payload and the input. Each branch casts both values
 * to the types it expects, so payload and kind must be paired correctly or the casts throw
 * ClassCastException. The branches cover collection string building, navigation entry actions,
 * preference pruning, spatial text lookups and descriptor name formatting, and kinds outside 0 to
 * 14 fall through to the XML branch.
 */
package unnamed;

import android.app.ProgressDialog;
import android.util.Log;

import androidx.navigation.fragment.FragmentNavigator;

import com.zalmerex.ocr.SpatialString;
import com.zalmerex.ocr.SpatialText;
import com.zalmerex.ocr.XmlSerializerExtKt;
import com.zalmerex.scanflow.ResultPreparation;
import com.zalmerex.scanflow.ScanActivity;
import com.zalmerex.structureddata.reader.MerchantReader;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public final class DispatchFunction implements Predicate2 {
    public final int kind;
    public final Object payload;

    /**
     * Fixes kind 9, which completes the completer with null when invoked.
     */
    public DispatchFunction(ResultCompleter payload, CompletionSource source) {
        this.kind = 9;
        this.payload = payload;
    }

    /**
     * module becomes the branch selector that invoke uses.
     */
    public DispatchFunction(Object payload, int module) {
        this.kind = module;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object input) {
        int kind = this.kind;
        Object captured = payload;
        switch (kind) {
            case 0:
                // Renders a collection element, printing a placeholder instead of recursing when
                // the element is the collection itself.
                return (String) (input == (AbstractIndexedList) captured ? "(this Collection)" : String.valueOf(input));
            case 1:
                SessionDataHandler handler = (SessionDataHandler) captured;
                CorruptionException corE = (CorruptionException) input;
                corE.getClass();
                // A corrupt session data store is logged as a warning and replaced by fresh
                // SessionData built from a newly generated value.
                String tag = "FirebaseSessions";
                Log.w(tag, "CorruptionException in session data DataStore", corE);
                SessionData result = new SessionData(handler.generator.generate(null), null, null);
                return (Object) result;
            case 2:
                FragmentNavigator fragmentNavigator = (FragmentNavigator) captured;
                NavBackStackEntry backStackEntry = (NavBackStackEntry) input;
                backStackEntry.getClass();
                NavigatorEntryAction task = new NavigatorEntryAction(1, fragmentNavigator, backStackEntry);

                return (NavigatorEntryAction) task;
            case 3:
                DateRecordStore store = (DateRecordStore) captured;
                BundleHolder prefs = (BundleHolder) input;
                NamedValue countKey = DateRecordStore.COUNT_KEY;
                Map entries = prefs.asMap();
                Map backingMap = prefs.map;
                long incrementAndGet = 0L;

                // Walks every set-valued preference. Sets that lack today's date key are removed,
                // sets that contain it are replaced by an unmodifiable set holding only that key,
                // and each kept entry raises the counter. For example, the entries {today,
                // yesterday} and {yesterday} become {today} and removed, so the count key is set
                // to 1.
                for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Set) {
                        Object key = entry.getKey();
                        Set set = (Set) value;
                        String dateKey = store.formatDate(System.currentTimeMillis());
                        if (!(set.contains(dateKey))) {
                            ((NamedValue) key).getClass();
                            prefs.checkMutable();
                            backingMap.remove(key);
                        } else {
                            Object[] elements = {dateKey};
                            HashSet singleton = new HashSet<>(1);
                            Object element = elements[0];
                            Objects.requireNonNull(element);
                            if (!singleton.add(element)) {
                                Log2.throwIllegalArgument(StringConcat.withPrefix(element, "duplicate element: "));
                                return null;
                            }
                            prefs.set((NamedValue) key, Collections.unmodifiableSet(singleton));

                            incrementAndGet++;
                        }
                    }
                }

                // When no entry was kept, the count key is removed instead of storing zero.
                if (incrementAndGet == 0) {
                    countKey.getClass();
                    prefs.checkMutable();
                    backingMap.remove(countKey);
                } else {
                    prefs.set(countKey, Long.valueOf(incrementAndGet));
                }

                return null;
            case 4:
                // Ignores the input and returns the holder's current value.
                ResultHolder holder = (ResultHolder) captured;
                Void unit = (Void) input;
                return holder.value;
            case 5:
                ValueCollector intRef = (ValueCollector) captured;
                Object extra = (Object) input;
                intRef.owner.getClass();
                intRef.accept(extra);

                return Unit.INSTANCE;
            case 6:
                MatchGroupList result2 = (MatchGroupList) captured;
                Object index = (Object) input;
                // The input is a group index, and the group at that index is returned.
                return (Object) result2.groupAt((Integer) index);
            case 7:
                SpatialText block = (SpatialText) captured;
                SpatialString spatialString = (SpatialString) input;
                // Delegates to MerchantReader with the captured block and the input string.
                return (Object) MerchantReader.c(block, spatialString);
            case 8:
                List spatialText = (List) captured;
                SpatialString merchantString = (SpatialString) input;
                return (Object) MerchantReader.g(spatialText, merchantString);
            case 9:
                ResultCompleter str = (ResultCompleter) captured;
                Throwable exception = (Throwable) input;
                // The throwable is ignored, so every failure completes the completer with null.
                str.complete(null);
                return Unit.INSTANCE;
            case 10:
                DescriptorImpl initializer = (DescriptorImpl) captured;
                int i = ((Integer) input).intValue();
                // Formats element i as its name, a colon and its serial name; for element names
                // ["id"] whose descriptor has serial name "kotlin.Int", input 0 gives "id:
                // kotlin.Int".
                StringBuilder $this$buildString = new StringBuilder();
                $this$buildString.append(initializer.elementNames[i]);
                $this$buildString.append(": ");
                $this$buildString.append(initializer.getElementDescriptor(i).getSerialName());
                return $this$buildString.toString();
            case 11:
                ProgressDialog progressDialog = (ProgressDialog) captured;
                Integer res = (Integer) input;
                return ResultPreparation.a(progressDialog, res);
            case 12:
                ScanActivity scanActivity = (ScanActivity) captured;
                ScanOutcome result1 = (ScanOutcome) input;
                return (Object) ScanActivity.l0(scanActivity, result1);
            case 13:
                Action action = (Action) captured;
                Object annotation = input;
                annotation.getClass();
                // The input is only null-checked; the result comes from the captured action.
                return (Object) action.invoke();
            case 14:
                ValueHolder4 holder4 = (ValueHolder4) captured;
                int cluster = ((Integer) ((Object) input)).intValue();
                // Same formatting as kind 10, but taken from parallel name and descriptor arrays.
                StringBuilder text = new StringBuilder();
                text.append(holder4.names[cluster]);
                text.append(": ");
                text.append(holder4.descriptors[cluster].getSerialName());
                return text.toString();
            default:
                // Any kind above 14 lands here and passes the captured name and the serializer on.
                XmlSerializer this$1 = (XmlSerializer) input;
                String name = (String) captured;
                return XmlSerializerExtKt.a(name, this$1);
        }
    }
}
