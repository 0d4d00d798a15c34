/*
 * Passes its two constructor arguments unchanged to FragmentAction and adds nothing else.
 */
package unnamed;

public final class FragmentActionException extends FragmentAction {
    public FragmentActionException(androidx.fragment.app.o fragment, String str) {
        super(fragment, str);
    }
}
