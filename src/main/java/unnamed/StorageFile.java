/*
 * Pairs a plain file with an optional storage handle, so cleanup works both for ordinary paths and
 * for documents reached through the storage access framework. The two-argument constructor decides
 * whether the file is managed and looks up its handle. deleteTempFile then deletes through the
 * handle when one is present and through the File otherwise, and copy moves up to the parent
 * folder. target, pending and delegate are typed as Object and are cast to File and StorageHandle
 * where they are used.
 */
package unnamed;

import java.io.File;

/**
 * A file to clean up, with the storage handle that opens it when it lies in managed storage
 * (running is set for such a file).
 */
public final class StorageFile {
   /**
    * Always 3 for instances built from a file; the one-argument constructor stores whatever value
    * it is given.
    */
   public final int kind;
   public Object target;
   public Object pending;
   public Object delegate;
   public boolean running;

   public StorageFile(int kind) {
      this.kind = kind;
   }

   public StorageFile(File file, StorageHandle handle) {
      this.kind = 3;
      boolean managed = false;
      this.running = false;
      // A file counts as managed when it lies under the SD card root while SD card access is on,
      // or when FileOpener finds it under the document root. Only a managed file gets a handle.
      if (StoragePaths.useSdCardUri && FileHelper.getCanonicalPathSafe(file).startsWith(StoragePaths.sdCardRoot) || FileOpener.isUnderDocumentRoot(file)) {
         managed = true;
      }
      this.running = managed;
      this.target = file;
      if (managed) {
         // findHandle may return null; deleteTempFile then falls back to the plain File even
         // though the file counts as managed.
         this.pending = FileOpener.findHandle(file, false, false, false, handle, StoragePaths.sdCardRoot);
         this.delegate = handle;
      }
   }

   public void deleteTempFile() {
      StorageHandle handle = (StorageHandle) this.pending;
      // Any exception, a failed cast included, is swallowed, so deletion never reports failure.
      try {
         if (handle != null) {
            // only files and empty directories are removed
            if (!handle.isDirectory() || handle.listFiles().length <= 0) {
               handle.delete();
               return;
            }
         } else {
            ((File) this.target).delete();
         }
      } catch (Exception e) {
         // best-effort cleanup
      }
   }

   public StorageFile copy() {
      File file = (File) this.target;
      StorageHandle handle = (StorageHandle) this.pending;
      // The copy always refers to the parent directory. A handle-backed copy gets a new handle
      // with the same key and flag and is marked managed without checking the path again.
      if (handle != null) {
         StorageHandle newHandle = new StorageHandle(handle.document, handle.cached);
         File parentFile = file.getParentFile();
         StorageFile host = new StorageFile(3);
         host.running = true;
         host.pending = newHandle;
         host.target = parentFile;
         return host;
      }
      // Without a handle, the parent goes through the full constructor. That re-runs the managed
      // check and the handle lookup with the stored delegate.
      return new StorageFile(file.getParentFile(), (StorageHandle) this.delegate);
   }
}
