/*
 * Scrolls the group editor's list in two ways: onResultSelected finds the chosen item's row, and
 * onQueryChanged finds a row from typed text. For a song list the query goes to the adapter's own
 * search, and any other list is scanned by title. Both methods read the list and its adapter from
 * target on every call, so they follow whatever adapter is set at that moment. Both put a found
 * row at the top and leave the list alone otherwise.
 */
package unnamed;

import android.widget.Adapter;
import android.widget.ListView;

/**
 * The group editor's letter index and search results (moved out of DelegatingCallback, its
 * SearchResultListener role): both scroll the editor's library list to the chosen row.
 */
public final class GroupEditorSearchListener implements SearchResultListener {
   /**
    * Read on every call and never cached, so the listener always sees the editor's current list
    * and adapter.
    */
   public final GroupEditorListener target;

   public GroupEditorSearchListener(GroupEditorListener target) {
      this.target = target;
   }

   @Override
   public void onResultSelected(LibraryListItem listItem) {
      ListView listView = target.listView;
      Adapter adapter = listView.getAdapter();
      int position = -1;
      // The two known adapters match by equals(), while any other adapter matches by identity.
      // Nothing scrolls when the item is not found.
      if (adapter instanceof SongAdapter) {
         position = ((SongAdapter)adapter).items.indexOf(listItem);
      } else if (adapter instanceof GroupAdapter) {
         position = ((GroupAdapter)adapter).items.indexOf(listItem);
      } else {
         int count = adapter.getCount();
         // A linear scan where the first identical item wins, so an item that appears twice
         // resolves to its earlier row.
         for (int position2 = 0; position2 < count; ++position2) {
            if (adapter.getItem(position2) == listItem) {
               position = position2;
               break;
            }
         }
      }
      // Offset 0 puts the found row flush with the top edge of the list.
      if (position >= 0)
         listView.setSelectionFromTop(position, 0);
   }

   @Override
   public void onQueryChanged(String query) {
      ListView listView = target.listView;
      Adapter adapter = listView.getAdapter();
      int position = -1;
      if (adapter instanceof SongAdapter) {
         // A song list is searched by SongAdapter.findPosition alone, and the title scan below is
         // skipped.
         position = ((SongAdapter)adapter).findPosition(query, true);
      } else {
         // The query must be non-empty, since charAt(0) throws on an empty string.
         char startChar = query.charAt(0);
         int count = listView.getCount();
         int lenQuery = query.length();

         // A query longer than one character that matches no title leaves position at -1, so the
         // list stays where it is.
         for(int i = 0; i < count; ++i) {
            String itemText = ((LibraryListItem)adapter.getItem(i)).title;
            // Longer queries need a case-insensitive exact match. A one-character query takes the
            // first item starting with that character. Otherwise it takes the last item whose
            // first character sorts lower. For example, "B" against "Apple", "Cat" selects
            // "Apple". Matching is case-sensitive here.
            if (lenQuery != 1) {
               if (itemText.equalsIgnoreCase(query)) {
                  position = i;
                  break;
               }
            } else {
               char curChar = itemText.charAt(0);
               if (curChar == startChar) {
                  position = i;
                  break;
               }

               if (curChar < startChar) {
                  position = i;
               }
            }
         }
      }

      if (position >= 0)
         listView.setSelectionFromTop(position, 0);
   }
}
