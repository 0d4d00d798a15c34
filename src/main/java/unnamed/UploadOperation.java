/*
 * Runs one upload as an AsyncTask. onPreExecute shows the dialog and starts the sign-in on the
 * main thread, and doInBackground hands the file to the chain, which reports progress back through
 * onValuesChanged. onPostExecute then closes the dialog and reports any error. The chain is shared
 * state: its cancelled flag is set by the dialog's cancel and by a failed sign-in, and the upload
 * reads it; its progressDialog is the dialog that progress updates write to.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;

/**
 * Uploads one file to the folder chosen in a ChainState, showing the percentage done in a progress
 * dialog, once the provider's account has signed in; a failed upload or sign-in is reported in a
 * message dialog. Cancelling the dialog cancels the upload.
 */
public final class UploadOperation extends AsyncTask<Void, Double, String> implements ValueSink {
    public final ChainState chain;
    public final HostActivity host;
    public final File file;

    public UploadOperation(ChainState chain, HostActivity host, File file) {
        this.chain = chain;
        this.host = host;
        this.file = file;
    }

    @Override
    protected void onPreExecute() {
        ProgressDialog dialog = new ProgressDialog(host);
        dialog.setTitle(host.getString(R.string.cloud_transfer_title));
        // The dialog starts indeterminate, showing 0 percent in the chain's format text, which
        // takes the file name and a whole percentage.
        dialog.setMessage(String.format(chain.progressText, file.getName(), 0));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> chain.cancelled = true);
        chain.progressDialog = dialog;
        dialog.show();
        // The provider's account signs in first; the upload waits for it (ChainState.upload) and
        // stops when it fails.
        chain.cancelled = false;
        chain.ready = false;
        try {
            chain.manager.authenticate(success -> {
                chain.ready = success;
                if (!success) {
                    signInFailed = true;
                    chain.cancelled = true;
                }
            });
        } catch (Exception e) {
            // An authenticate call that throws is treated the same as a failed sign-in.
            signInFailed = true;
            chain.cancelled = true;
        }
    }

    /** Set when the provider's account could not be signed in. */
    public boolean signInFailed;

    @Override
    protected String doInBackground(Void... params) {
        String result = chain.uploadCurrent(file, this);
        // A null result after a failed sign-in becomes the connect-failure text naming the
        // provider, so that onPostExecute shows it.
        return result == null && signInFailed ? host.getString(R.string.failed_to_connect, chain.manager.provider.title) : result;
    }

    @Override
    public void onValuesChanged(Double... values) {
        // Two values are done and total, e.g. 512 and 2048 give 0.25; a single value is already a
        // fraction.
        double fraction = values.length == 2 ? values[0] / values[1] : values[0];
        publishProgress(fraction);
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        ProgressDialog dialog = chain.progressDialog;
        if (dialog != null) {
            String name = chain.lastName != null ? chain.lastName : file.getName();
            // The fraction is shown as a truncated percentage, e.g. 0.256 shows 25; the chain's
            // lastName, when set, replaces the file's name.
            dialog.setMessage(String.format(chain.progressText, name, (int) (values[0] * 100.0)));
        }
    }

    @Override
    protected void onPostExecute(String result) {
        AppUtils.dismissDialogSafely(chain.progressDialog);
        chain.progressDialog = null;
        // Null and "success" both mean there is nothing to report, and no dialog is shown over a
        // finishing activity.
        if (result != null && !result.equals("success") && !host.isFinishing()) {
            String message = host.getString(R.string.upload_failed, file.getName(), chain.manager.provider.title) + "\n" + result;
            AppUtils.showMessageDialog(host, message, null);
        }
    }
}
