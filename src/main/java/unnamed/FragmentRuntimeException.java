/*
 * Abstract unchecked exception that carries the Fragment it concerns along with its message.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public abstract class FragmentRuntimeException extends RuntimeException {
    public final Fragment fragment;

    public FragmentRuntimeException(Fragment fragment, String message) {
        super(message);
        // Dereferences fragment so that a null argument throws NullPointerException here, before
        // the field is set.
        fragment.getClass();
        this.fragment = fragment;
    }
}
