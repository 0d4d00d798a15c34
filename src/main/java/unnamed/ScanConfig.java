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
public abstract class ScanConfig extends Service {
   public final ServiceBinder binder = new ServiceBinder(this);
   public boolean recursive = false;
   public FileChooserMode fileFilter;
   public Matcher includeMatcher;
   public Matcher excludeMatcher;
   public int bufferSize;
   public SortField sortMode;
   public SortDirection sortOrder;

   public ScanConfig() {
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
         matcher = pattern.matcher("");
      }

      this.includeMatcher = matcher;
   }
}
