/*
 * Shows a searchable list dialog with a letter index. bindViews wires the list, the index and the
 * search field, and both list and index start with the full item list; a tap hands the chosen item
 * to the adapter factory and then dismisses. Clicks and index jumps read from filteredItems
 * whenever searchMatcher is set and from allItems otherwise, so a position always refers to the
 * list currently shown. The host is kept only when the context implements DialogHost.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * A list of items to choose one from, with a search field that filters the list and a letter
 * index beside it. Picking an item tells the factory and closes the dialog.
 */
public class SelectionDialog extends BaseDialog implements AdapterView.OnItemClickListener, SearchResultListener {
    public final String title;
    public final ListAdapterFactory adapterFactory;
    public final ArrayList allItems;
    public final ArrayList filteredItems = new ArrayList();
    // Set while a search text is typed; null shows every item.
    public Matcher searchMatcher = null;
    public DialogHost host = null;
    public ListView listView = null;
    public AlphabetList indexer = null;

    public SelectionDialog(Context context, ArrayList items, String title, ListAdapterFactory adapterFactory) {
        super(context, R.layout.selection_dialog);
        this.allItems = items;
        this.title = title;
        this.adapterFactory = adapterFactory;
        if (context instanceof DialogHost) {
            this.host = (DialogHost) context;
        }
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    // Closing unregisters the dialog from its host, then tells dismissListener (ActionCallback
    // kinds above 28).
    @Override
    public void configureDialog(AlertDialogInstance dialog) {
        dialog.setOnDismissListener(new ActionCallback(this, 29));
    }

    @Override
    public boolean hasPositiveButton() {
        // There is no positive button, because a choice is made by tapping a row.
        return false;
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        this.listView = (ListView) view.findViewById(R.id.selectionList);
        this.indexer = new AlphabetList((ListView) view.findViewById(R.id.selectionIndex), null, this, false);
        EditText searchEdit = (EditText) view.findViewById(R.id.selectionSearch);
        // InputSyncWatcher kind 13 receives each edit of the search field.
        searchEdit.addTextChangedListener(new InputSyncWatcher(this, 13));
        // The adapter is built once from allItems by the same factory that is told of the pick
        // later.
        this.listView.setAdapter(this.adapterFactory.createAdapter(this.allItems));
        this.listView.setOnItemClickListener(this);
        this.indexer.setItems(this.allItems, false, true);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ArrayList shown = this.searchMatcher != null ? this.filteredItems : this.allItems;
        // Rows are cast to LibraryListItem, so the items must be of that type. The dialog closes
        // right after the factory is told.
        this.adapterFactory.onGroupChosen((LibraryListItem) shown.get(position));
        dismiss();
    }

    // The letter index scrolls the list to the first item of a letter.
    @Override
    public void onResultSelected(LibraryListItem item) {
        ArrayList shown = this.searchMatcher != null ? this.filteredItems : this.allItems;
        // Puts the item's row at the top of the list.
        this.listView.setSelectionFromTop(shown.indexOf(item), 0);
    }

    @Override
    public void onQueryChanged(String query) {
    }

    public final void show() {
        showDialog();
    }
}
