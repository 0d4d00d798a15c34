/*
 * Deferred back-stack pop for a FragmentManager that stores the name, id and flags it later passes
 * to popBackStackState.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public final class FragmentPopOperation implements TransactionOperation {

    public final FragmentManager fragmentManager;
    public final String name;
    public final int id;
    public final int flags;

    public FragmentPopOperation(FragmentManager fragmentManager, String name, int id, int flags) {
        this.fragmentManager = fragmentManager;
        this.name = name;
        this.id = id;
        this.flags = flags;
    }

    @Override
    public final boolean popTransactions(ArrayList records, ArrayList isRecordPop) {
        FragmentManager manager = fragmentManager;
        Fragment fragment = manager.A;
        // For an unnamed pop with a negative id, the fragment held in A gets the first try through
        // its child manager; if U returns true, this manager pops nothing and false is returned.
        if(fragment != null && id < 0 && name == null) {
            FragmentManager childManager = fragment.getChildFragmentManager();
            if(childManager.U(-1, 0)) {
                return false;
            }
        }
        return manager.popBackStackState(records, isRecordPop, name, id, flags);
    }

}
