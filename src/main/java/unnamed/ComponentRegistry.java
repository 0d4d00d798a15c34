/*
 * Static helpers that add one annotation to the given builder context, either registration options
 * or encoder settings built from the index and policy, and then return the context's built
 * descriptor.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;

public abstract class ComponentRegistry {
    public static FieldDescriptor enqueueFirst(int i, CreationPolicy creationPolicy, DropboxSession context) {
        context.addAnnotation(new RegistrationOptions(i, creationPolicy));
        return context.build2();
    }

    public static FieldDescriptor enqueueSecond(int i, OoEncodeMode encodingStrategy, DropboxSession context) {
        context.addAnnotation(new OoEncoderConfig(i, encodingStrategy));
        return context.build2();
    }

    public static void unmodifiableCopy(HashMap hashMap) {
        Collections.unmodifiableMap(new HashMap(hashMap));
    }
}
