/*
 * Runnable that deletes pending items from the song library and then rebuilds a callback's state
 * to match. Every input is captured at construction; run reads the context through the snapshot's
 * reference only when it executes.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public final class DeferredReloadTask implements Runnable {
   public final ArrayList tags;
   public final TagSnapshot reloader;
   public final ArrayList sources;
   public final ArrayList pendingItems;
   public final ArrayList staleItems;
   public final SelectionDialog config;
   public final Callback callback;
   public final String key;

   public DeferredReloadTask(TagSnapshot reloader, ArrayList pendingItems, ArrayList staleItems, ArrayList tags, String key, Callback callback, ArrayList sources, SelectionDialog config) {
      this.reloader = reloader;
      this.pendingItems = pendingItems;
      this.staleItems = staleItems;
      this.tags = tags;
      this.key = key;
      this.callback = callback;
      this.sources = sources;
      this.config = config;
   }

   @Override
   public final void run() {
      TagSnapshot snapshot = this.reloader;
      Context context = (Context) snapshot.contextRef.get();
      SongLibrary library = snapshot.owner.library;
      SortMenuHandler menuHandler = new SortMenuHandler(snapshot, 6);
      GroupDialogs.deleteItems(context, library, this.pendingItems, menuHandler);
      // After deleteItems is called, the deleted items leave the stale list and the entry for key
      // leaves the tags list.
      this.staleItems.removeAll(this.pendingItems);
      this.tags.remove(this.key);
      Callback cb = this.callback;
      // The callback is cleared before being refilled from the sources and remaining tags, and the
      // selection is applied last.
      cb.reset();
      cb.update(TagSnapshot.of(this.sources), this.tags);
      cb.select(this.config);
   }
}
