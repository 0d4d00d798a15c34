package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

public abstract class BaseFragment extends BaseTabFragment {
   public SongFileImporter editorData = null;
   public SheetsApplication appContext = null;

   /**
    * editorData is set only when the host is a SongEditorActivity; a null activity skips all work.
    */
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
            // A negative pending index means no tab is pending, and an index past the end of tabs
            // yields no tab.
            if (tabIndex >= 0) {
               SongEditorTabsController tabAdapter = editorActivity.tabAdapter;
               if (tabAdapter != null) {
                  TabInfo tab;
                  if (tabIndex >= 0) {
                     TabInfo[] tabs = tabAdapter.tabs;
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
                     // Posting to the decor view runs the action on a later pass of the UI thread,
                     // not inside this call.
                     editorActivity.getWindow().getDecorView().post(new DeferredAction(this, editorActivity, tab, 7));
                  }
               }
            }
         }
      }
   }

   /**
    * Called only after editorData has been found non-null.
    */
   public abstract void onEditorReady();
}
