/*
 * Each attach runs the base Fragment attach and then attachEditor, which is where subclasses join
 * the editor; setActive only records the flag.
 */
package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * A song editor tab's fragment: it joins the editor once attached, and knows whether its tab is
 * the one shown.
 */
public abstract class BaseTabFragment extends Fragment {
    public boolean active = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachEditor();
    }

    public abstract void attachEditor();

    public void setActive(boolean active) {
        this.active = active;
    }
}
