/*
 * Builds a new preference bundle by adding stored values to the current one without overwriting
 * anything. applyTo makes a fresh loader holding the wrapper and the current holder and runs
 * invokeSuspend directly. invokeSuspend reads all stored entries, keeps the allowed ones, copies
 * sets, drops keys the current holder already has, and returns a new BundleHolder with the old
 * values plus the added ones.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PrefsLoader extends ContinuationImpl implements TriFunction2 {

   public PrefsWrapper prefs;
   public BundleHolder keys;

   public PrefsLoader(int arity, Continuation continuation) {
      super(arity, continuation);
   }

   // Adds the allowed stored preferences that are not yet present in the current values
   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      FailureKt.throwOnFailure(result);
      PrefsWrapper wrapper = this.prefs;
      BundleHolder current = this.keys;
      // These are the names already present, and their stored values are ignored; with "a" present
      // and "a" and "b" stored, only "b" is added.
      Iterable existingKeys = current.getValues().keySet();
      int capacity = CollectionUtils.sizeOrDefault(existingKeys, 10);
      ArrayList existingNames = new ArrayList<>(capacity);
      for (NamedValue key : (Iterable<NamedValue>) existingKeys) {
         existingNames.add(key.name);
      }

      Map<String, ?> all = wrapper.preferences.getAll();
      LinkedHashMap sourceMap = new LinkedHashMap<>();
      Iterator iterator = all.entrySet().iterator();
      while (iterator.hasNext()) {
         Map.Entry entry = (Map.Entry) iterator.next();
         String key = (String) entry.getKey();
         boolean allowed = true;
         Set allowedKeys = wrapper.allowedKeys;
         // A null allowedKeys lets every stored key through.
         if (allowedKeys != null) {
            allowed = allowedKeys.contains(key);
         }
         if (allowed) {
            sourceMap.put(entry.getKey(), entry.getValue());
         }
      }

      LinkedHashMap converted = new LinkedHashMap<>(ImmutableMapUtil.mapCapacity(sourceMap.size()));
      for (Map.Entry entry : (Set<Map.Entry>) sourceMap.entrySet()) {
         Object key = entry.getKey();
         Object value = entry.getValue();
         // Stored string sets are copied into new sets here.
         if (value instanceof Set) {
            value = new LinkedHashSet<>((Set) value);
         }
         converted.put(key, value);
      }

      LinkedHashMap missing = new LinkedHashMap<>();
      for (Map.Entry entry : (Set<Map.Entry>) converted.entrySet()) {
         if (!existingNames.contains((String) entry.getKey())) {
            missing.put(entry.getKey(), entry.getValue());
         }
      }

      BundleHolder bundle = new BundleHolder(new LinkedHashMap<>(current.getValues()), false);
      for (Map.Entry entry : (Set<Map.Entry>) missing.entrySet()) {
         String key = (String) entry.getKey();
         Object v = entry.getValue();
         // Only Boolean, Float, Integer, Long, String and Set values are added; values of other
         // types are dropped.
         if (v instanceof Boolean) {
            bundle.put(new NamedValue(key), v);
         } else if (v instanceof Float) {
            bundle.put(new NamedValue(key), v);
         } else if (v instanceof Integer) {
            bundle.put(new NamedValue(key), v);
         } else if (v instanceof Long) {
            bundle.put(new NamedValue(key), v);
         } else if (v instanceof String) {
            bundle.put(new NamedValue(key), v);
         } else if (v instanceof Set) {
            bundle.put(new NamedValue(key), (Set) v);
         }
      }

      // The result copies the values into another map and is built with true, while the working
      // bundle used false.
      return new BundleHolder(new LinkedHashMap<>(bundle.getValues()), true);
   }

   @Override
   public final Object applyTo(Object p1, Object p2, Object p3) {
      PrefsWrapper wrapper = (PrefsWrapper) p1;
      BundleHolder holder = (BundleHolder) p2;
      Continuation continuation = (Continuation) p3;
      PrefsLoader loader = new PrefsLoader(3, continuation);
      loader.prefs = wrapper;
      loader.keys = holder;
      // Runs synchronously on the calling thread with Unit as the result; nothing here suspends.
      return loader.invokeSuspend(Unit.INSTANCE);
   }
}
