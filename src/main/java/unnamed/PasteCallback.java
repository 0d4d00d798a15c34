/*
 * Walks clip data items one step at a time. Each delivered string resolves one file into the
 * shared items list, then the handler moves to the next index or finishes with the collected
 * files.
 */
package unnamed;

import android.content.ClipData;
import android.net.Uri;

import java.util.ArrayList;

public final class PasteCallback implements StringCallback {
   public final IntentFileImporter handler;
   public final Uri uri;
   public final ArrayList items;
   public final int index;
   public final int count;
   public final ClipData clipData;

   public PasteCallback(IntentFileImporter handler, Uri uri, ArrayList items, int index, int count, ClipData clipData) {
      this.handler = handler;
      this.uri = uri;
      this.items = items;
      this.index = index;
      this.count = count;
      this.clipData = clipData;
   }

   @Override
   public final void deliver(String value) {
      IntentFileImporter handler = this.handler;
      Uri uri = this.uri;
      ArrayList items = this.items;
      handler.resolveSelectedFile(uri, value, items);
      // Example: with count 3, delivery for index 1 continues at 2, and delivery for index 2 gives
      // next 3, which ends with finishWithFiles.
      int next = this.index + 1;
      int count = this.count;
      if (next < count) {
         handler.collectClipItems(this.clipData, next, count, items);
      } else {
         handler.finishWithFiles(items);
      }
   }
}
