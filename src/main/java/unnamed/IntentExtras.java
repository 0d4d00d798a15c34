/*
 * Reads typed Parcelable and Serializable extras from an Intent on any API level. From API 34 the
 * work goes to IntentApi34. Below that, the untyped getter is used and its result is checked
 * against the requested class.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;

import java.io.Serializable;

public abstract class IntentExtras {
    public static Object getParcelableExtra(Intent intent, String name, Class type) {
        if (Build.VERSION.SDK_INT >= 34) {
            return IntentApi34.getParcelableExtra(intent, name, type);
        } else {
            Parcelable parcelableExtra = intent.getParcelableExtra(name);
            // isInstance is false for null and for any other class, so a missing extra or one of
            // the wrong type yields null.
            if (type.isInstance(parcelableExtra)) {
                return parcelableExtra;
            }
        }

        return null;
    }

    public static Serializable getSerializableExtra(Intent intent, String name, Class type) {
        if (Build.VERSION.SDK_INT >= 34) {
            return IntentApi34.getSerializableExtra(intent, name, type);
        } else {
            Serializable serializableExtra = intent.getSerializableExtra(name);
            if (type.isInstance(serializableExtra)) {
                return serializableExtra;
            }
        }

        return null;
    }
}
