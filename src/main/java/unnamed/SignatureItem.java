/*
 * A named signature group of songs that sorts by name and can copy itself along with its sort
 * caches. The full constructor resolves song ids through a SparseArray and links this item into
 * each found song's signatures array. Missing ids and repeated ids are skipped, so each song
 * appears at most once in the list and gets one back reference.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public final class SignatureItem extends SortableSongList implements Comparable {
   public static final ColumnSpec COLUMNS = new ColumnSpec("Signature", "Name", "SignatureSongs", "SignatureId");
   public String name;

   @Override
   public final int compareTo(Object other) {
      SignatureItem item = (SignatureItem)other;
      return AppFlags.compareText(this.name, item.name);
   }

   @Override
   public final void updateSortKey() {
   }

   @Override
   public final void reset() {
   }

   @Override
   public final SortableSongList copy() {
      SignatureItem item = new SignatureItem();
      item.id = this.id;
      item.name = this.name;
      // The copy gets its own song list and cache lists but shares the Song objects themselves.
      item.songs.addAll(this.songs);
      item.sortMode = this.sortMode;
      item.ascending = this.ascending;
      item.dateCreated = this.dateCreated;
      item.lastModified = this.lastModified;
      // Caches are copied only when present, so a null cache stays null in the copy.
      if (this.sortedCache != null) {
         item.sortedCache = new ArrayList<>(this.sortedCache);
      }
      if (this.shuffledCache != null) {
         item.shuffledCache = new ArrayList<>(this.shuffledCache);
      }
      return item;
   }

   @Override
   public final String getDisplayName(Context context) {
      // The display name is the localized type label in lower case, not this item's name, which
      // toString and getSortKey return instead.
      return context.getString(R.string.sig).toLowerCase(LocaleSettings.getLocale());
   }

   @Override
   public final String getSortKey() {
      return this.name;
   }

   @Override
   public final ColumnSpec getSource() {
      return COLUMNS;
   }

   @Override
   public final int getTypeCode() {
      return 9;
   }

   @Override
   public final void setDisplayName(String name) {
      this.name = name;
   }

   @Override
   public final String toString() {
      return this.name;
   }

   public SignatureItem(int id, String name, int[] songIds, SparseArray songsById) {
      super(id);
      this.name = name;
      // Tracks ids already linked so a duplicated id neither adds the song twice nor appends this
      // item to its signatures again; for ids {4, 4, 7} only songs 4 and 7 are added.
      SparseBooleanArray added = new SparseBooleanArray();
      if (songIds != null) {
         int count = songIds.length;

         for(int index = 0; index < count; ++index) {
            int songId = songIds[index];
            Song song = (Song)songsById.get(songId);
            if (song != null) {
               if (!added.get(songId)) {
                  this.songs.add(song);
                  // The array returned by appendItem is stored back in song.signatures, which
                  // keeps the link from song to signature.
                  SignatureItem[] signatures = (SignatureItem[])Song.appendItem(SignatureItem.class, this, song.signatures);
                  song.signatures = signatures;
                  added.put(songId, true);
               }
            }
         }
      }

      // Releases spare list capacity once every id has been processed.
      this.songs.trimToSize();
   }

   public SignatureItem(int id, String name) {
      super(id);
      this.name = name;
   }

   public SignatureItem() {
   }
}
