/*
 * Runs one of four tasks picked by kind, with first and second as its operands. Kind 0 completes
 * the transition of each entry in a navigator's back stack. Kind 1 builds an ordered map from
 * alias names to element indices and rejects any name that repeats. Kind 2 cuts a navigator's
 * entry queue down to the entries before a given one, while holding its lock. Other kinds return a
 * pattern match result for a string.
 */
package unnamed;

import android.util.Log;

import androidx.navigation.fragment.FragmentNavigator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class MultiTask implements Initializer {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The boolean is ignored; this always builds a kind 2 task.
     */
    public MultiTask(NavigatorState first2, NavBackStackEntry second2, boolean b) {
        this(2, first2, second2);
    }

    /**
     * Only the navigator state and the fragment are kept; the entry and the navigator are dropped.
     */
    public MultiTask(NavBackStackEntry navBackStackEntry, NavigatorState navigatorState, FragmentNavigator fragmentNavigator, androidx.fragment.app.o fragment) {
        this(0, navigatorState, fragment);
    }

    public MultiTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                NavigatorState _state = (NavigatorState) this.first;
                androidx.fragment.app.o viewModel = (androidx.fragment.app.o) this.second;
                for (NavBackStackEntry item : (Iterable<NavBackStackEntry>) _state.backStackHolder.backStack.getItems()) {
                    // Each entry is completed either way; the verbose log is written only when
                    // FragmentNavigator.n() returns true.
                    if (FragmentNavigator.n()) {
                        Log.v("FragmentNavigator", "Marking transition complete for entry " + item + " due to fragment " + viewModel + " viewmodel being cleared");
                    }
                    _state.completeTransition(item);
                }
                return Unit.INSTANCE;
            case 1:
                Descriptor descriptor = (Descriptor) this.first;
                Schema names = (Schema) this.second;
                Map<String, Integer> map = new LinkedHashMap();
                KindValidator.check(names, descriptor);
                int elementCount = descriptor.count();
                for (int i = 0; i < elementCount; i++) {
                    Iterable annotations = descriptor.annotations(i);
                    ArrayList aliases = new ArrayList();
                    for (Object annotation : annotations) {
                        if (annotation instanceof NameAlias) {
                            aliases.add(annotation);
                        }
                    }
                    // Only a single alias annotation on an element is taken into account
                    NameAlias ann = (NameAlias) (aliases.size() == 1 ? aliases.get(0) : null);
                    if (ann != null) {
                        String[] names2 = ann.names();
                        if (names2 != null) {
                            for (String name : names2) {
                                // Used only to word the error message.
                                String kindDesc = ByteUtil.equal(descriptor.getKind(), ElementKind.ENUM) ? "enum value" : "property";
                                // A name already seen throws, whether it came from another element
                                // or was repeated in this element's own list. Element 0 with ["a"]
                                // and element 2 with ["a"] fails and names both elements.
                                if (map.containsKey(name)) {
                                    throw new DuplicateNameException("The suggested name '" + name + "' for " + kindDesc + " " + descriptor.describe(i) + " " + "is already one of the names for " + kindDesc + " " + descriptor.describe(((Number) ImmutableMapUtil.get(name, map)).intValue()) + " in " + descriptor);
                                }
                                map.put(name, i);
                            }
                        }
                    }
                }
                // Insertion order is kept. When no element had exactly one alias, the shared empty
                // map is returned instead of the new one.
                return map.isEmpty() ? EmptyMaps.MAP : map;
            case 2:
                NavigatorState self = (NavigatorState) this.first;
                NavBackStackEntry entry = (NavBackStackEntry) this.second;
                // Holding the lock keeps the read and the replacement together.
                synchronized (self.lock) {
                    Queue _backQueue = self.entries;
                    Iterable current = (Iterable) _backQueue.getAll();
                    // Keep the entries that come before the given one
                    ArrayList kept = new ArrayList();
                    for (Object element : current) {
                        // If no equal entry is found, every entry is kept. A match at the first
                        // position leaves the list empty, and the matched entry and all later ones
                        // are dropped.
                        if (ByteUtil.equal((NavBackStackEntry) element, entry)) {
                            break;
                        }
                        kept.add(element);
                    }
                    _backQueue.replaceAll(null, kept);
                }
                return Unit.INSTANCE;
            default:
                PatternHolder holder = (PatternHolder) this.first;
                String match = (String) this.second;
                Matcher matcher = holder.pattern.matcher(match);
                matcher.getClass();
                return MatcherUtil.group(matcher, 0, match);
        }
    }
}
