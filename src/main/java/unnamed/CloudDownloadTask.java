/*
 * Downloads a batch of CloudFile entries to local storage on a background thread, shows the
 * current file and percentage in a progress dialog, then hands the local paths to a
 * DownloadCallback. onPreExecute prepares and authenticates the CloudFileManager and opens the
 * dialog. doInBackground then waits for the running flag and routes each file by source type to a
 * per-provider method, which returns the written path or an empty string on failure. When
 * syncEnabled and AppFlags.downloadMatchingFiles are both set, remote siblings that share the base
 * name and end in an AUDIO_EXTENSIONS entry are saved beside the main file. onPostExecute
 * dismisses the dialog and delivers the list.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.services.drive.Drive;
import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

//////////////////////////////////////////////////////////////////////
// Class: CloudDownloadTask
// Purpose: Downloads a number of files from Google Drive, Dropbox,
//		OneDrive or Nextcloud.  Uses the standard AsyncTask to download
//		the files with an onscreen progress dialog.
//////////////////////////////////////////////////////////////////////
public final class CloudDownloadTask extends AsyncTask {

	public final CloudDownloadTask self;
	/**
	 * Holds the activity weakly so a running task does not keep it reachable; every method that
	 * needs it checks get() for null and returns early when it has been collected.
	 */
	public final WeakReference activityRef;
	/**
	 * Receives errors from the worker methods and the final path list; onPostExecute sets it to
	 * null, and each error path checks it for null before calling it.
	 */
	public DownloadCallback callback;
	public final ExportTarget sourceType;
	public CloudFileManager cloudServices;
	/**
	 * Loaded once in the constructor so onProgressUpdate can format messages without the activity;
	 * the format takes the current file name and an integer percent.
	 */
	public final String progressFormat;
	public final CloudAccount accountInfo;
	public final boolean syncEnabled;

	public ProgressDialog progressDialog = null;
	/**
	 * Written by the worker methods before each download and read by onProgressUpdate on the UI
	 * thread, so the dialog names the file set most recently; Drive and Nextcloud error messages
	 * also use it.
	 */
	public String currentFileName = "";

	//////////////////////////////////////////////////////////////////////
	// Constructor: CloudDownloadTask
	//////////////////////////////////////////////////////////////////////
	public CloudDownloadTask(HostActivity activity, DownloadCallback callback, ExportTarget sourceType, boolean syncEnabled)
	{
		activityRef = new WeakReference<HostActivity>(activity);
		this.callback = callback;
		self = this;
		this.sourceType = sourceType;
		// accountInfo supplies the provider title used in the dialog texts and in copyLocalFile's
		// error message.
		this.accountInfo = CloudFileManager.findProvider(sourceType);
		this.syncEnabled = syncEnabled;
		this.progressFormat = activity.getString(R.string.cloud_transfer_pct);
	}

	//////////////////////////////////////////////////////////////////////
	// Function: startDownload
	// Purpose: Starts a download from the list of provided files
	//////////////////////////////////////////////////////////////////////
	public final void startDownload(List<CloudFile> files){
		// AsyncTask.execute takes varargs, so the list is copied into an array that doInBackground
		// casts back to CloudFile[]; an empty list still runs the task but yields an empty result
		// and no callback.
		CloudFile[] cfList = new CloudFile[files.size()];
		int i = 0;
		for(CloudFile cf : files){
			cfList[i++] = cf;
		}
		// An AsyncTask instance can be executed only once, so calling startDownload twice on the
		// same object throws IllegalStateException.
		execute(cfList);
	}

	public static final int DEFAULT_STATE = 0;

	//////////////////////////////////////////////////////////////////////
	// Function: downloadFromDrive
	// Purpose: Downloads a single file from Google Drive
	//////////////////////////////////////////////////////////////////////
	public final String downloadFromDrive(CloudFile file, String parentPath){
		Activity activity = (Activity)activityRef.get();

		if(activity == null)
			return "";

		String filePath = "";

		FileOutputStream os = null;

		try{
			DriveService cs = this.cloudServices.getDriveService();
			DriveFile df = (DriveFile)file;

			df.bindService(cs);

			// build the target path inside the given folder or a new cache folder
			String cachePath = FileHelper.getCacheDirectoryPath(activity, false);

			File targetFolder;
			// An empty parentPath marks a top-level download, which gets a fresh random-UUID
			// folder under the cache directory so same-named files do not collide; matching-file
			// downloads pass the main file's folder instead.
			if(parentPath.length() > 0){
				targetFolder = new File(parentPath);
			} else {
				targetFolder = new File(cachePath, UUID.randomUUID().toString());
			}
			targetFolder.mkdirs();
			// The trailing slash lets the file name be appended directly below.
			parentPath = targetFolder.getAbsolutePath() + "/";


			currentFileName = FileHelper.sanitizeFileName(df.getName(),false, false);

			// A name that sanitizes to empty falls back to "tempFile"; e.g. parentPath "" and name
			// "a.pdf" give <cache>/<uuid>/a.pdf.
			filePath = parentPath + (currentFileName.length()>0?currentFileName:"tempFile");
			os = new FileOutputStream(filePath);

			Drive.Files.Get get = cs.drive.files().get(df.fileId).setSupportsAllDrives(true);
			// Progress for this transfer reaches the task through the downloader's listener rather
			// than from this method's own loop.
			get.getMediaHttpDownloader().setProgressListener(new DriveProgressListener(this, filePath, df, 5));
			// Resets the dialog to 0% as the new file starts, using the single-value fraction
			// form.
			this.publishProgress(new Double[]{0D});
			// Downloads in 8 MiB requests, so a 20 MiB file takes three chunks.
			get.getMediaHttpDownloader().setChunkSize(8 * 1024 * 1024);
			get.executeMediaAndDownloadTo(os);
		} catch(Exception ex){
			// Failures after cancellation are not reported; either way the method returns "", so
			// doInBackground skips the file.
			if(!this.isCancelled()){
				String msg = activity.getString(R.string.cloud_file_error, currentFileName, ex.toString(), activity.getString(R.string.ab_drive_file));
				if(this.callback != null)
					this.callback.onError(msg);
			}

			return "";
		}

		try	{
			os.close();
		} catch(Exception e){

		}

		return filePath;
	}

	//////////////////////////////////////////////////////////////////////
	// Function: downloadDriveFolder
	// Purpose: Downloads the Drive files next to the given file that share
	//		its base name and end in one of the known extensions
	//////////////////////////////////////////////////////////////////////
	public final void downloadDriveFolder(CloudFile folder, String parentPath){
		try	{
			DriveService cs = this.cloudServices.getDriveService();
			String parentName = folder.getParent();

			// Backslashes are doubled before quotes are escaped; the reverse order would double
			// the backslash just added for each quote, e.g. it's becomes it\'s and then it\\'s,
			// which ends the quoted string early.
			String baseName = FileHelper.removeExtension(folder.getName(),false);
			// escape the name so quotes in it can't break the query
			if(baseName != null)
				baseName = baseName.replace("\\", "\\\\").replace("'", "\\'");
			// Items from shared drives are included, so siblings stored in a shared drive are
			// found too.
			Drive.Files.List fileList = cs.drive.files().list().setIncludeItemsFromAllDrives(true).setSupportsAllDrives(true);

			StringBuilder newQueryBuilder = new StringBuilder();
			// The query keeps non-trashed children of the parent whose name is the base name plus
			// one extension; with parent P, base "song" and extensions "X" and "Y" it reads 'P' in
			// parents and trashed=false and (name = 'songX' or name = 'songY'). AUDIO_EXTENSIONS
			// must have at least one entry, since index 0 is read unguarded.
			newQueryBuilder.append("'");
			newQueryBuilder.append(parentName);
			newQueryBuilder.append("' in parents and trashed=false and (name = '");
			newQueryBuilder.append(baseName);
			newQueryBuilder.append(FileHelper.AUDIO_EXTENSIONS[0]);
			newQueryBuilder.append("'");
			for(int i = 1; i < FileHelper.AUDIO_EXTENSIONS.length; i++){
				newQueryBuilder.append(" or name = '");
				newQueryBuilder.append(baseName);
				newQueryBuilder.append(FileHelper.AUDIO_EXTENSIONS[i]);
				newQueryBuilder.append("'");
			}

			newQueryBuilder.append(")");

			// create the new query
			fileList.setQ(newQueryBuilder.toString());
			fileList.setFields("files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)");

			// download each matching file into the same folder
			List<com.google.api.services.drive.model.File> fileArray = fileList.execute().getFiles();
			// Each result is downloaded into parentPath by downloadFromDrive, which reports its
			// own errors; a failure in the listing itself is only printed, so the main download
			// still counts.
			for(com.google.api.services.drive.model.File f : fileArray){
				DriveFile df = new DriveFile(f, cs);
				// download the file
				downloadFromDrive(df, parentPath);
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}

		return;
	}

	//////////////////////////////////////////////////////////////////////
	// Function: copyLocalFile
	// Purpose: Downloads a Dropbox file to the specified folder
	//////////////////////////////////////////////////////////////////////
	public final String copyLocalFile(CloudFile file, String parentPath){
		HostActivity activity =  (HostActivity) activityRef.get();

		if(activity == null)
			return "";

		String filePath;

		try	{
			// build the target path inside the given folder or a new cache folder
			String cachePath = FileHelper.getCacheDirectoryPath(activity, false);

			File targetFolder;
			if(parentPath.length() > 0){
				targetFolder = new File(parentPath);
			} else {
				targetFolder = new File(cachePath, UUID.randomUUID().toString());
			}
			targetFolder.mkdirs();
			parentPath = targetFolder.getAbsolutePath() + "/";

			currentFileName = FileHelper.sanitizeFileName(file.getName(), false, false);

			filePath = parentPath + (currentFileName.length()>0?currentFileName:"tempFile");
			FileOutputStream os = new FileOutputStream(filePath);
			// The size selects the buffer in downloadDropboxFile and, when it is 0, the path
			// without progress.
			long size = file.length();

			DropboxSession cs = this.cloudServices.getDropboxService();
			// downloadDropboxFile closes os in its finally block, so the stream is not closed
			// here.
			CloudDownloadTask.downloadDropboxFile(cs, file.getAbsolutePath(), os, size, this);

			// Reached only after a successful download; copies the remote modification time onto
			// the local file.
			new File(filePath).setLastModified(file.lastModified());
		} catch(Exception e){
			if(!this.isCancelled()){
				// The message formats the CloudFile object itself and labels the provider with
				// accountInfo.title.
				String msg = activity.getString(R.string.cloud_file_error, file, e.toString(), accountInfo.title);
				if(this.callback != null)
					this.callback.onError(msg);
			}

			return "";
		}

		return filePath;
	}

	//////////////////////////////////////////////////////////////////////
	// Function: downloadOneDriveFile
	// Purpose: Downloads a file from One Drive
	//////////////////////////////////////////////////////////////////////
	public final String downloadOneDriveFile(CloudFile file, String parentPath){
		Activity activity = (Activity) activityRef.get();

		if(activity == null)
			return "";

		String filePath = "";

		FileOutputStream os = null;
		// Holds the failure so the error is reported only after the finally block has closed the
		// stream.
		Exception ee = null;

		try	{
			DriveHolder cs = this.cloudServices.getOneDriveService();
			OneDriveFile of = (OneDriveFile)file;
			of.bindService(cs);

			// build the target path inside the given folder or a new cache folder
			String cachePath = FileHelper.getCacheDirectoryPath(activity, false);

			File targetFolder;
			if(parentPath.length() > 0){
				targetFolder = new File(parentPath);
			}else {
				targetFolder = new File(cachePath, UUID.randomUUID().toString());
			}
			targetFolder.mkdirs();
			parentPath = targetFolder.getAbsolutePath() + "/";

			currentFileName = FileHelper.sanitizeFileName(of.getName(), false, false);

			filePath = parentPath + (currentFileName.length() > 0?currentFileName:"tempFile");
			os = new FileOutputStream(filePath);

			// downloads the file from the server
			long fileSize = of.length();
			// Passing this task lets the copy loop publish bytes-and-total progress pairs.
			downloadDriveFile(cs, of.id, of.driveId, os, fileSize, this);
			// Only reached when the copy finished, since an exception jumps straight to the catch.
			new File(filePath).setLastModified(of.modifiedTime);
		} catch(Exception ex){
			ee = ex;
		} finally {
			if(os != null){
				try	{
					os.close();
				} catch(Exception e){

				}
			}
		}

		if(ee != null){
			if(!this.isCancelled()){
				String msg = activity.getString(R.string.cloud_file_error, file, ee.toString(), activity.getString(R.string.ab_one_drive_file));
				if(this.callback != null)
					this.callback.onError(msg);
			}

			return "";
		} else
			return filePath;
	}

	//////////////////////////////////////////////////////////////////////
	// Function: downloadOneDriveFolder
	// Purpose: Downloads the One Drive files next to the given file that
	//		share its base name and end in one of the known extensions
	//////////////////////////////////////////////////////////////////////
	public final void downloadOneDriveFolder(CloudFile cf, String parentPath){
		try	{
			// The base name without extension serves as a name prefix; an empty base name lets
			// every sibling pass the prefix test.
			String filter = FileHelper.removeExtension(cf.getName(),false);
			OneDriveFile of = (OneDriveFile)cf;
			DriveHolder cs = this.cloudServices.getOneDriveService();
			// Siblings are listed from the parent folder of the given item.
			OneDriveFile folder = (OneDriveFile)of.getParentFile();

			String[] filterExt = FileHelper.AUDIO_EXTENSIONS;

			// get all drive files first and apply the needed filter
			List<CloudFile> filterFiles = new ArrayList<>();
            // A listing failure leaves filterFiles empty, so nothing extra is downloaded and no
            // error is reported.
            try{
                List<CloudFile> files = cs.listFiles(folder);
                for(CloudFile f : files){
                    String name = f.getName();
                    // A name qualifies when it starts with the base name and ends with a listed
                    // extension; with base "song" and extension "X", both "songX" and "song liveX"
                    // match.
                    if(name.startsWith(filter)){
                        for(String ext : filterExt){
                            if(name.endsWith(ext))
                                filterFiles.add(f);
                        }
                    }
                }
            } catch( Exception ex){

            }
			for(CloudFile f : filterFiles){
				// Each match goes through downloadOneDriveFile, which reports its own failures;
				// the returned paths are discarded.
				downloadOneDriveFile(f, parentPath);
			}
		} catch(Exception ex){

		}
	}

	//////////////////////////////////////////////////////////////////////
	// Function: downloadNextcloudFile
	//////////////////////////////////////////////////////////////////////
	public final String downloadNextcloudFile(CloudFile file, String parentPath){
		Activity activity = (Activity) activityRef.get();

		if(activity == null)
			return "";

		String filePath;
		FileOutputStream os;

		try	{
			EraserValueListener listener = new EraserValueListener(this, 8);

			NextcloudClient cs = this.cloudServices.getNextcloudService();
			NextcloudFile nf = (NextcloudFile)file;
			nf.bindService(cs);

			// build the target path inside the given folder or a new cache folder
			String cachePath = FileHelper.getCacheDirectoryPath(activity, false);

			File targetFolder;
			if(parentPath.length() > 0){
				targetFolder = new File(parentPath);
			} else {
				targetFolder = new File(cachePath, UUID.randomUUID().toString());
			}
			targetFolder.mkdirs();
			parentPath = targetFolder.getAbsolutePath() + "/";

			currentFileName = FileHelper.sanitizeFileName(nf.getName(),false, false);

			filePath = parentPath + (currentFileName.length()>0?currentFileName:"tempFile");
			os = new FileOutputStream(filePath);

			// Resets the dialog to 0% before the transfer starts.
			this.publishProgress(new Double[]{0D});
            // A false result returns "" without calling onError, so doInBackground just skips the
            // file.
            if(!cs.download(os, nf, listener)){
                return "";
            }
		} catch(Exception ex){
			if(!this.isCancelled()){
				String msg = activity.getString(R.string.cloud_file_error, currentFileName, ex.toString(), activity.getString(R.string.ab_nextcloud_file));
				if(this.callback != null)
					this.callback.onError(msg);
			}

			return "";
		}

		try	{
			os.close();
		} catch(Exception e){

		}

		return filePath;
	}

	//////////////////////////////////////////////////////////////////////
	// Function: searchDropboxFile
	// Purpose: Searches Dropbox for files that share the given file's base
	//		name and downloads the best match
	//////////////////////////////////////////////////////////////////////
	public final void searchDropboxFile(CloudFile file, String parentPath){
		try{
			DropboxSession cs = this.cloudServices.getDropboxService();
			// A null query or one over 1000 characters throws here, and the outer catch absorbs
			// it, so no search is made.
			String query = FileHelper.removeExtension(file.getName(),false);

			DropboxFiles mdc = (DropboxFiles) cs.client;
			if(query == null)
				throw new IllegalArgumentException("Required value for 'query' is null");
			if(query.length() > 1000)
				throw new IllegalArgumentException("String 'query' is longer than 1000");

			// only search within the file's parent folder
			DropboxSearchOptions options = new DropboxSearchOptions(file.getParent(), 100L, DropboxSearchOrder.RELEVANCE,
					DropboxFileStatus.ACTIVE, false, Arrays.asList(FileHelper.AUDIO_EXTENSION_NAMES), null, null);
			DropboxSearchArg params = new DropboxSearchArg(query, options, null, null);

			DropboxSearchResult result;
			DropboxMetadata theMatch;
			try{
				DropboxRawClient client = (DropboxRawClient) mdc.rawClient;
				DropboxHostInfo config = DropboxHostInfo.DEFAULT;
				// Calls the search_v2 endpoint directly on the raw client; a wrapped service error
				// is rethrown as DropboxSearchException with its request id, which the outer catch
				// also absorbs.
				result = (DropboxSearchResult) client.callRpc("api.dropboxapi.com", "2/files/search_v2", params,
						DropboxSearchSerializers.ARG, DropboxSearchSerializers.RESULT, DropboxErrorSerializers.SEARCH);
				theMatch = null;
			} catch(DropboxWrappedException ex){
				throw new DropboxSearchException("2/files/search_v2", ex.requestId, (DropboxSearchError) ex.errorValue);
			}

			// Pages through the results: each pass scans one page, then continueSearch fetches the
			// next with the cursor until hasMore is false.
			while(true){
				for(DropboxSearchMatch ss : result.matches){
					DropboxMatchMetadata metadata = ss.metadata;
					// A match whose metadata is not of the METADATA tag aborts the whole search
					// through the outer catch.
					if(metadata.tag != DropboxMatchTag.METADATA)
						throw new IllegalStateException("Invalid tag: required Tag.METADATA, but was Tag." + metadata.tag.name());
					DropboxMetadata m = metadata.value;
					if(m == null)
						continue;

					// The first match becomes the fallback; a later one replaces it only when its
					// lowercase path starts with the file's lowercase absolute path.
					if(theMatch == null)
						theMatch = m;
					else if(m.getPathLower() != null){
						if(m.getPathLower().startsWith(file.getAbsolutePath().toLowerCase(LocaleSettings.getLocale())))
							theMatch = m;
					}

					// see if there is an exact match
					if(m.getPathDisplay() != null){
						// A match in the same parent folder, compared case-insensitively, is
						// downloaded at once and the fallback cleared; break leaves only the
						// current page, so later pages can still set a new fallback.
						if(FileHelper.getParentPath(m.getPathDisplay()).equalsIgnoreCase(FileHelper.getParentPath(file.getAbsolutePath()))){
							copyLocalFile(new DropboxFile(m), parentPath);
							theMatch = null;
							break;
						}
					}
				}

				if(!result.hasMore)
					break;

				result = mdc.continueSearch(result.cursor);
			}

			// Downloads the fallback only when no same-folder match cleared it.
			if(theMatch != null){
				copyLocalFile(new DropboxFile(theMatch), parentPath);
			}
		} catch(Exception ex){

		}
	}

	//////////////////////////////////////////////////////////////////////
	// Function: downloadDriveFile
	// Purpose: Streams a One Drive item into the output stream
	//////////////////////////////////////////////////////////////////////
	public static void downloadDriveFile(DriveHolder cs, String fileId, String driveId, FileOutputStream os, long fileSize, CloudDownloadTask task) throws IOException{
		InputStream is = null;

		try{
			byte[] buffer;

			// Buffer size grows with the file: e.g. 20 MiB selects 4 MiB and 2 MiB selects 256
			// KiB, while a size of 1 MiB or less, including 0 or negative, uses 65535 bytes.
			if(fileSize > 50L * 1024 * 1024)
				buffer = new byte[10 * 1024 * 1024];
			else if(fileSize > 10L * 1024 * 1024)
				buffer = new byte[4 * 1024 * 1024];
			else if(fileSize > 4L * 1024 * 1024)
				buffer = new byte[1 * 1024 * 1024];
			else if(fileSize > 1L * 1024 * 1024)
				buffer = new byte[(int)(0.25 * 1024 * 1024)];
			else
				buffer = new byte[0x0ffff];

			is = cs.graphClient.drives(driveId).items(fileId).content().buildRequest().get();

			int bytesRead;
			long bytesSoFar = 0;
			// Reads until the stream returns no more bytes and publishes a bytes-and-total pair
			// after each write, which onProgressUpdate turns into a percentage.
			while((bytesRead = is.read(buffer, 0, buffer.length)) > 0){
				os.write(buffer, 0, bytesRead);
				bytesSoFar += bytesRead;
				if(task != null)
					task.publishProgress(new Double[]{(double)bytesSoFar, (double)fileSize});
			}
		} finally {
			// Only the input stream is closed here; the caller owns os.
			if(is != null)
				is.close();
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Function: downloadDropboxFile
	//////////////////////////////////////////////////////////////////////
	public static void downloadDropboxFile(DropboxSession cs, String fileId, FileOutputStream os, long fileSize, CloudDownloadTask task) throws IOException{
		InputStream is = null;
		try {
			byte[] buffer;

			if (fileSize > 50L * 1024 * 1024)
				buffer = new byte[10 * 1024 * 1024];
			else if (fileSize > 10L * 1024 * 1024)
				buffer = new byte[4 * 1024 * 1024];
			else if (fileSize > 4L * 1024 * 1024)
				buffer = new byte[1 * 1024 * 1024];
			else if (fileSize > 1L * 1024 * 1024)
				buffer = new byte[(int) (0.25 * 1024 * 1024)];
			else
				buffer = new byte[0x0ffff];

			// stream with progress updates when the size is known
			if(fileSize != 0) {
                // With a known size the stream is copied by hand, so progress can be published
                // against the total.
                DropboxDownloader xfer = cs.api.download(fileId);
                is = xfer.getInputStream();

                int bytesRead;
                long bytesSoFar = 0;
                while ((bytesRead = is.read(buffer, 0, buffer.length)) > 0) {
                    os.write(buffer, 0, bytesRead);
                    bytesSoFar += bytesRead;
                    if (task != null)
                        task.publishProgress(new Double[]{(double) bytesSoFar, (double) fileSize});
                }
                xfer.close();
			} else {
                // A size of 0 would make the percentage divide by zero, so the downloader writes
                // straight to os with no progress updates.
                DropboxDownloader xfer = cs.api.download(fileId);
                xfer.download(os);
				xfer.close();
			}
		} finally {
			// os is closed whether or not the copy succeeded, so callers must not reuse it; close
			// errors are ignored.
			try	{
				os.close();
				if(is != null)
					is.close();
			} catch(Exception e){

			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Function: handleDownloadState
	// Purpose: Handles the download state for the google drive download
	//////////////////////////////////////////////////////////////////////
	public final void handleDownloadState(String filePath, DriveFile dropboxfile, MediaHttpDownloader downloader){
		// While in progress, publishes the downloader's getProgress() as a single fraction; on
		// completion, stamps the file with the DriveFile's modification time; other states do
		// nothing.
		switch(downloader.getDownloadState()){
			case MEDIA_IN_PROGRESS:{
				this.publishProgress(new Double[]{downloader.getProgress()});
				break;
			}
			case MEDIA_COMPLETE:{
				new File(filePath).setLastModified(dropboxfile.lastModified());
				break;
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Function: publishByteProgress
	//////////////////////////////////////////////////////////////////////
	public final void publishByteProgress(long current, long total){
		// A total of -1 marks an unknown size and sends no update; otherwise current/total is
		// published as a fraction, e.g. 512 of 2048 gives 0.25, shown as 25%.
		if(total != -1)
			this.publishProgress(new Double[]{(double)current / (double)total});
	}

	//////////////////////////////////////////////////////////////////////
	// Function: onCancelled
	//////////////////////////////////////////////////////////////////////
	@SuppressWarnings("rawtypes")
	@Override
	public final void onCancelled() {
		super.onCancelled();

		// Runs on the UI thread after cancellation; the dialog is dismissed and the field cleared.
		AppUtils.dismissDialogSafely(progressDialog);
		progressDialog = null;
	}

	//////////////////////////////////////////////////////////////////////
	// Function: onPostExecute
	//////////////////////////////////////////////////////////////////////
	@Override
	public final void onPostExecute(Object obj) {
		@SuppressWarnings("unchecked")
		List<String> files = (List<String>)obj;
		HostActivity activity = (HostActivity)activityRef.get();

		// If the activity is gone, only the callback is released; if it is finishing, the method
		// returns without touching the dialog or the callback.
		if(activity == null)
		{
			this.callback = null;
			return;
		}
		else if(activity.isFinishing())
			return;

		AppUtils.dismissDialogSafely(progressDialog);

		// A null result (interrupted wait, cancelled wait or a source type in cases 1 to 3) or an
		// empty list produces no callback.
		if(files != null && files.size() > 0){
			this.callback.onFilesDownloaded(files);
		}

		// Cleared so the finished task holds no callback.
		this.callback = null;

		super.onPostExecute(files);
	}

	//////////////////////////////////////////////////////////////////////
	// Function: onPreExecute
	//////////////////////////////////////////////////////////////////////
	@Override
	public final void onPreExecute() {
		HostActivity activity = (HostActivity)activityRef.get();

		if(activity == null)
			return;

		try	{
			// Runs on the UI thread before doInBackground; a CloudFileManager assigned beforehand
			// is kept, otherwise one is created for sourceType.
			if(this.cloudServices == null){
				this.cloudServices = new CloudFileManager(activity, this.sourceType);
			}

			// Authentication starts with a listener tied to this task; doInBackground does not
			// proceed until running becomes true.
			this.cloudServices.authenticate(new DownloadAuthListener(this, 13));
		} catch(Exception ex){
			String msg = ex.toString();
			if(this.callback != null)
				this.callback.onError(msg);
			// A setup failure is reported and the task cancelled, which ends doInBackground's
			// wait; no dialog is shown.
			this.cancel(true);
			return;
		}

		// The dialog can be cancelled with the back key through the listener, but not by touching
		// outside it.
		progressDialog = ProgressDialog.show(activity,
				activity.getString(R.string.starting_cloud_download, this.accountInfo.title),
				activity.getString(R.string.initiating_cloud_connection, this.accountInfo.title),
				false, true, new DialogCancelListener(this, 8));

		progressDialog.setCanceledOnTouchOutside(false);

		super.onPreExecute();
	}

	//////////////////////////////////////////////////////////////////////
	// Function: onProgressUpdate
	//////////////////////////////////////////////////////////////////////
	@Override
	public final void onProgressUpdate(Object[] progress) {
		// Two values mean bytes done and total; one value is a fraction. Adding 0.5 before
		// truncation rounds, e.g. {3, 8} gives 37.5 + 0.5 = 38 and {0.125} gives 13. Any other
		// length shows 0%.
		Double[] temp = (Double[])progress;
		int pct = 0;

		if(temp.length == 2){
			pct = (int)(100D * temp[0] / temp[1] + 0.5D);
		} else if(temp.length == 1)
			pct = (int)(100D * temp[0] + 0.5D);
		// progressDialog must already exist here; it is created at the end of onPreExecute.
		progressDialog.setMessage(String.format(this.progressFormat, this.currentFileName, pct));

		super.onProgressUpdate(progress);
	}

	/**
	 * Never assigned true in this class; doInBackground polls it every 50 ms and starts only once
	 * other code sets it or the task is cancelled.
	 */
	public boolean running = false;

	/**
	 * Collects every successfully downloaded main file; additions lock the list itself, so code
	 * reading it from another thread should lock it too.
	 */
	public final ArrayList<String> downloadedPaths = new ArrayList<String>();

	@Override
	public final Object doInBackground(Object[] params) {
		// wait until the cloud service is ready or the task is cancelled
		while(!this.running && !this.isCancelled()){
			try	{
				Thread.sleep(50);
			} catch(InterruptedException e){
				// An interrupt during the wait ends the task with a null result.
				return null;
			}
		}
		// Leaving the wait without running means the task was cancelled.
		if(!this.running)
			return null;

		List<String> files = new ArrayList<String>();

		for(CloudFile f : (CloudFile[])params){
			String localPath = "";

			// exportTargetMap turns the source type's ordinal into the case numbers below; cases 1
			// to 3 end the whole task with null, and a value with no case leaves localPath empty,
			// so the file is skipped.
			switch(DownloadSwitchMaps.exportTargetMap[this.sourceType.ordinal()]){
				case 1:
				case 2:
				case 3:
					return null;
				case 4:
					localPath = copyLocalFile(f, "");
					break;
				case 5:
					localPath = downloadFromDrive(f, "");
					break;
				case 6:
					localPath = downloadOneDriveFile(f, "");
					break;
				case 7:
					localPath = downloadNextcloudFile(f, "");
					break;
			}

			// Stops after the current file once cancelled; AsyncTask then calls onCancelled
			// instead of onPostExecute, so the list is not delivered.
			if(isCancelled())
				break;

			// An empty path marks a failed or skipped file; only successes are recorded or used to
			// look for matching files.
			if(localPath.length() > 0){
				synchronized(downloadedPaths){
					files.add(localPath);
					downloadedPaths.add(localPath);
				}

				// download the matching files next to the downloaded one
				if(this.syncEnabled && AppFlags.downloadMatchingFiles){
					// Matching files go into the main file's local folder, such as
					// <cache>/<uuid>/, and their paths are added to neither list.
					String downloadFolder = new File(localPath).getParent();
					// Any failure in the matching step is swallowed, so the main file stays
					// counted.
					try{
						switch(DownloadSwitchMaps.exportTargetMap[this.sourceType.ordinal()]){
							case 4:
								this.searchDropboxFile(f, downloadFolder);
								break;
							case 5:
								this.downloadDriveFolder(f, downloadFolder);
								break;
							case 6:
								this.downloadOneDriveFolder(f, downloadFolder);
								break;
							case 7:
								// The Nextcloud client finds files in the remote parent folder by
								// base name and extensions, and each one is downloaded into the
								// same local folder.
								NextcloudClient cs = this.cloudServices.getNextcloudService();
								ArrayList<CloudFile> matchingAudio = cs.findFiles(NextcloudFile.toRemotePath(f.getParent()), FileHelper.removeExtension(f.getName(),false), FileHelper.AUDIO_EXTENSIONS);
								for(CloudFile m : matchingAudio){
									this.downloadNextcloudFile(m, downloadFolder);
								}
								break;
						}
					} catch(Exception ex){
					}
				}

			}
		}

		// Returns only the main files' paths, in download order.
		return files;
	}
}
