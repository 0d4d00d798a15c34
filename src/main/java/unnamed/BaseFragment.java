/*
 * Base for song editor tab fragments. attachEditor takes the application and the editor's shared
 * import data from the host activity, calls onEditorReady, and, if a tab is pending, lets only the
 * fragment whose class matches that tab's target post a PendingTabAction on the decor view.
 * onCreateView inflates getLayoutId() into rootView and calls setupViews only when editorData is
 * already known, so views are bound only if attachEditor ran before view creation.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

public abstract class BaseFragment extends BaseTabFragment {
   public SongFileImporter editorData = null;
   public SheetsApplication appContext = null;

   @Override
   public final void attachEditor() {
      Context activity = (HostActivity) getActivity();
      if (activity != null) {
         appContext = (SheetsApplication) activity.getApplicationContext();
         if (activity instanceof SongEditorActivity) {
            this.editorData = ((SongEditorActivity) activity).editorData;
         }
         if (this.editorData != null) {
            onEditorReady();
            SongEditorActivity editorActivity = (SongEditorActivity) activity;
            int tabIndex = editorActivity.pendingTabIndex;
            // A negative pendingTabIndex means no tab is pending, so nothing is posted.
            if (tabIndex >= 0) {
               SongEditorTabsController tabAdapter = editorActivity.tabAdapter;
               if (tabAdapter != null) {
                  TabInfo tab;
                  if (tabIndex >= 0) {
                     TabInfo[] tabs = tabAdapter.tabs;
                     // An out-of-range index yields no tab instead of an exception; for example,
                     // index 5 with 3 tabs gives null.
                     if (tabIndex < tabs.length) {
                        tab = tabs[tabIndex];
                     } else {
                        tab = null;
                     }
                  } else {
                     tab = null;
                  }
                  // Only the fragment belonging to the pending tab posts the follow-up action
                  if (tab != null && getClass().getName().equals(((Class) tab.definition.target).getName())) {
                     editorActivity.getWindow().getDecorView().post(new PendingTabAction(this, editorActivity, tab, 7));
                  }
               }
            }
         }
      }
   }

   /**
    * Hook run once editorData is available and before any pending-tab action is posted; it does
    * nothing by default.
    */
   public void onEditorReady() {
   }

   /**
    * Inflated root of this tab; stays null until onCreateView runs.
    */
   public View rootView = null;

   public abstract int getLayoutId();

   // Looks up and binds the tab's views in rootView; runs once the view is made and the editor is known.
   public abstract void setupViews();

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = inflater.inflate(getLayoutId(), container, false);
      if (editorData != null) {
         setupViews();
      }
      return rootView;
   }
}
