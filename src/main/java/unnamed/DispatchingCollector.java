package unnamed;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.apache.bcel.verifier.Verifier;
import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.text.translate.CharSequenceTranslator;

/**
 * Adds each accepted object to the shared list in a way chosen by kind. Kind 0 adds it as a
 * CharSequenceTranslator and kind 2 as a String. Kinds 1, 3 and any other value pass the string
 * and the list to helper calls.
 */
public final class DispatchingCollector implements Consumer {

    public final int kind;
    public final ArrayList target;

    public DispatchingCollector(ArrayList target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        int i = kind;
        ArrayList arrayList = target;
        // A mismatched object type throws ClassCastException at the cast for its kind.
        switch (i) {
            case 0:
                arrayList.add((CharSequenceTranslator) obj);
                return;
            case 1:
                ClassUtils.f((String) obj, arrayList);
                return;
            case 2:
                arrayList.add((String) obj);
                return;
            case 3:
                Verifier.a((String) obj, arrayList);
                return;
            // Covers every kind outside 0 to 3, negatives included.
            default:
                Verifier.b((String) obj, arrayList);
                return;
        }
    }
}
