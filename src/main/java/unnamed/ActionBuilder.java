/*
 * Builds an action from a fixed bundled icon, a title, a pending intent and an empty extras
 * bundle, and marks it enabled and active. The constructor then works out the icon's type so it
 * can record a resource id. When compat.a is -1, the type is read from the object in compat.b
 * instead. Any reflective failure is logged and leaves the type at -1, and iconResId then stays 0.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import com.quabevel.mobilesheetsfree.R;

import java.lang.reflect.InvocationTargetException;

public final class ActionBuilder {
    public boolean active;

    public IconCompat icon;

    public int iconResId;

    public final CharSequence title;

    public final PendingIntent actionIntent;

    public final Bundle extras;

    public final boolean enabled;

    public ActionBuilder(String title, PendingIntent intent) {
        IconCompat compat = IconCompat.a( R.drawable.common_full_open_on_phone );
        Bundle bundle = new Bundle();
        this.active = true;
        this.icon = compat;
        // -1: icon type not known yet, ask the wrapped icon
        int type = compat.a;
        if( type == -1 ) {
            Object iconObject = compat.b;
            // On API 28 and later the helper reads the type. Older releases look up getType by
            // name and invoke it reflectively, and each of the three reflective failures falls
            // back to -1.
            if( Build.VERSION.SDK_INT >= 28 ) {
                type = IconTypeHelper.getIconType( iconObject );
            }
            else {
                try {
                    type = (Integer) iconObject.getClass().getMethod( "getType" ).invoke( iconObject );
                }
                catch( IllegalAccessException e ) {
                    Log.e( "IconCompat", "Unable to get icon type " + iconObject, e );
                    type = -1;
                }
                catch( InvocationTargetException e ) {
                    Log.e( "IconCompat", "Unable to get icon type " + iconObject, e );
                    type = -1;
                }
                catch( NoSuchMethodException e ) {
                    Log.e( "IconCompat", "Unable to get icon type " + iconObject, e );
                    type = -1;
                }
            }
        }
        // type 2: icon backed by a resource id
        if( type == 2 ) {
            // Only type 2 fills iconResId from compat.b(). Every other type, including -1 after a
            // failed lookup, keeps the default 0.
            this.iconResId = compat.b();
        }
        this.title = LabelFactory.create(title);
        this.actionIntent = intent;
        this.extras = bundle;
        this.enabled = true;
        this.active = true;
    }

}
