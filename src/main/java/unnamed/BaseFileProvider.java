/*
 * Base of a bound service that lists a file tree through CloudFile. Subclasses supply the root,
 * path resolution, listing, scanning and the accept test. This class holds the listing settings
 * (mode, include and exclude matchers, sort field and direction, recursion, buffer size) and
 * applies them. Every client that binds gets the one ServiceBinder. filterAndSort takes a raw
 * listing, keeps what accept allows and orders it; setPattern and passesFilters work on the
 * matcher settings.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The defaults are files only, non-recursive, buffer size 2048, sort by name ascending, and no
 * include or exclude matcher.
 */
public abstract class BaseFileProvider extends Service {
   public final ServiceBinder binder = new ServiceBinder(this);
   public boolean recursive = false;
   public FileChooserMode fileFilter;
   public Matcher includeMatcher;
   public Matcher excludeMatcher;
   public int bufferSize;
   public SortField sortMode;
   public SortDirection sortOrder;

   public BaseFileProvider() {
      this.fileFilter = FileChooserMode.FilesOnly;
      this.bufferSize = 2048;
      this.sortMode = SortField.SortByName;
      this.sortOrder = SortDirection.Ascending;
      this.includeMatcher = null;
      this.excludeMatcher = null;
   }

   public abstract boolean accept(CloudFile file);

   public abstract CloudFile getRoot();

   public int getBufferSize() {
      return this.bufferSize;
   }

   public abstract void scan(CloudFile file, AnnotationAction action);

   public abstract ArrayList listChildren(CloudFile directory, boolean[] flags);

   public abstract List listEntries(CloudFile directory);

   @Override
   public final IBinder onBind(Intent intent) {
      // Every bind gets the same binder instance, which is created with the service.
      return this.binder;
   }

   public abstract CloudFile resolve(String path);

   /**
    * Builds a matcher on empty input; a null pattern clears the include filter. excludeMatcher is
    * never touched here.
    */
   public final void setPattern(Pattern pattern) {
      Matcher matcher;
      if (pattern == null) {
         matcher = null;
      } else {
         // The matcher is built once against an empty string and later pointed at each file name
         // with reset, so no new Matcher is made per file.
         matcher = pattern.matcher("");
      }

      this.includeMatcher = matcher;
   }

   /**
    * Whether a listed file passes the filter mode (folders are kept unless only files are
    * listed), the include matcher (files only) and the exclude matcher.
    */
   public final boolean passesFilters(CloudFile file) {
      boolean directory = file.isDirectory();
      if (directory) {
         if (this.fileFilter == FileChooserMode.FilesOnly) {
            return false;
         }
      } else {
         if (this.fileFilter == FileChooserMode.DirectoriesOnly) {
            return false;
         }
         // matches needs the whole name to fit the pattern: with ".*\.pdf", "song.pdf" passes but
         // "song.pdf.bak" is dropped.
         if (this.includeMatcher != null && !this.includeMatcher.reset(file.getName()).matches()) {
            return false;
         }
      }
      // The exclude test runs for folders as well as files, so an excluding pattern can hide a
      // folder by its name.
      return this.excludeMatcher == null || !this.excludeMatcher.reset(file.getName()).matches();
   }

   /**
    * The entries of a listing that pass the filters, folders first, then in the sort field and
    * direction. Stops taking entries once cancel[0] is set.
    */
   public final ArrayList filterAndSort(List entries, boolean[] cancel) {
      ArrayList result = new ArrayList();
      if (entries == null) {
         return result;
      }
      for (Object entry : entries) {
         // The flag is checked before each entry, so a cancel stops the scan, but the entries kept
         // so far are still sorted and returned; a null or empty array never cancels.
         if (cancel != null && cancel.length > 0 && cancel[0]) {
            break;
         }
         if (this.accept((CloudFile) entry)) {
            result.add(entry);
         }
      }
      final int direction = this.sortOrder == SortDirection.Descending ? -1 : 1;
      final SortField field = this.sortMode;
      java.util.Collections.sort(result, (a, b) -> {
         CloudFile fa = (CloudFile) a;
         CloudFile fb = (CloudFile) b;
         // Folders come first whatever the direction, because the multiplier is applied only to
         // comparisons between two entries of the same kind.
         if (fa.isDirectory() != fb.isDirectory()) {
            return fa.isDirectory() ? -1 : 1;
         }
         int order;
         if (field == SortField.SortBySize) {
            order = Long.compare(fa.length(), fb.length());
         } else if (field == SortField.SortByDate) {
            order = Long.compare(fa.lastModified(), fb.lastModified());
         } else {
            // Names compare without regard to case, so "apple" sorts before "Banana". With
            // Descending, direction is -1, so sizes 10 and 20 compare as 1 and the 20-byte file
            // comes first.
            order = fa.getName().compareToIgnoreCase(fb.getName());
         }
         return order * direction;
      });
      return result;
   }
}
