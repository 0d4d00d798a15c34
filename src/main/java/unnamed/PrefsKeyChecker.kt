/*
 * Reports whether a named SharedPreferences file holds any of a given set of keys, once a
 * caller-supplied suspend check on the data passes. The preferences are opened lazily on first
 * use, and a null key set means any stored entry counts.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

public class PrefsKeyChecker(context: Context, prefsName: String, keys: Set<*>, prefHasKey: suspend (Any?) -> Boolean, migration: PrefsMigration) {
    val prefHasKey: suspend (Any?) -> Boolean
    val migration: PrefsMigration
    val context: Context
    val prefsName: String
    val prefs: LazyValue
    val keys: Set<*>?
    suspend fun hasAnySetting(currentData: Any?): Boolean {
        if (!prefHasKey(currentData)) return false
        val keys = keys
        if (keys == null) {
            val all: Map<String, *> = (prefs.value as SharedPreferences).all
            if (!all.isEmpty()) return true
        } else {
            val sharedPreferences = prefs.value as SharedPreferences
            if (!keys.isEmpty()) {
                for (key in keys) {
                    if (sharedPreferences.contains(key as String)) return true
                }
                return false
            }
        }
        return false
    }

    init {
        val supplier = PrefsSupplier(context, prefsName, 1)
        this.prefHasKey = prefHasKey
        this.migration = migration
        this.context = context
        this.prefsName = prefsName
        this.prefs = LazyValue(supplier)
        // the shared "all keys" marker means every stored key counts
        this.keys = if (keys === MigrationDefaults.allKeys) null else CollectionUtils.copyToSet(keys)
    }
}
