/*
 * Connects an activity to Google Drive: it loads or picks an account, builds a Drive client and
 * reports the outcome to an AccountListener. setListener starts the flow. When no account is saved
 * it launches the chooser, and onActivityResult resumes with request codes 1000 (account chosen),
 * 1001 (consent screen from handleAuthError) and 1002. The credential, driveService and
 * authInProgress fields are shared across these calls. The account name is kept in the
 * "drive_settings" preferences, so later runs skip the chooser.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.quabevel.mobilesheetsfree.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;

public final class DriveAccountDelegate implements ActivityDelegate {
    public DriveService driveService;
    public GoogleAccountCredential credential;
    /**
     * Held weakly so this delegate does not keep the activity alive; onActivityResult checks it
     * for null before starting its background thread.
     */
    public WeakReference activityRef;
    /**
     * Set while a sign-in step is pending and reported by isStarted; onActivityResult clears it at
     * its end.
     */
    public boolean authInProgress;
    public AccountListener listener;

    @Override
    public final boolean isStarted() {
        return authInProgress;
    }

    @Override
    public final boolean isDestroyed() {
        // True once both the credential and the Drive client exist, which is the same test
        // setListener uses to skip sign-in.
        return credential != null && driveService != null;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final ExportTarget getToolbar() {
        return ExportTarget.Drive;
    }

    @Override
    public final void setListener(AccountListener listener) {
        this.listener = listener;
        // When already connected, the new listener is told at once and no sign-in runs.
        if (credential != null && driveService != null) {
            listener.onConnected(this);
            return;
        }
        authInProgress = true;
        Context context = (Context) activityRef.get();
        // The credential is built only once and then reused. It requests the full drive scope,
        // retries with exponential back-off, and starts with the account name saved by
        // onActivityResult, or null on first use.
        if (credential == null) {
            SharedPreferences prefs = context.getSharedPreferences("drive_settings", Context.MODE_PRIVATE);
            GoogleAccountCredential c = GoogleAccountCredential.usingOAuth2(context, Collections.singletonList("https://www.googleapis.com/auth/drive"));
            c.setBackOff(new ExponentialBackOff());
            c.setSelectedAccountName(prefs.getString("drive account_name", null));
            credential = c;
        }

        String accountName = credential.getSelectedAccountName();
        // With no saved account, the chooser result arrives in onActivityResult under code 1000,
        // which finishes the connection there.
        if (accountName == null || accountName.length() == 0) {
            startAccountPicker();
            return;
        }

        if (isNetworkAvailable()) {
            GsonFactory jf = GsonFactory.getDefaultInstance();
            NetHttpTransport transport = new NetHttpTransport.Builder().build();
            DriveService service = new DriveService();
            String shared = context.getString(R.string.shared_with_me);
            String starred = context.getString(R.string.starred);
            // The localized labels go into static DriveFile fields, so all DriveFile instances
            // share them.
            DriveFile.sharedWithMeLabel = shared;
            DriveFile.starredLabel = starred;
            Drive.Builder b = new Drive.Builder(transport, jf, credential);
            b.setApplicationName("MobileSheetsPro");
            service.drive = b.build();
            driveService = service;
            // DriveSyncTask runs on its own thread, which keeps its work off the calling thread;
            // authInProgress stays set on this path.
            new Thread(new DriveSyncTask(this, 0)).start();
        } else {
            // Without a network the listener receives onConnectionFailed(false); a cancelled
            // chooser passes true instead.
            Toast.makeText(context, R.string.afc_msg_dropbox_no_internet_connection, Toast.LENGTH_LONG).show();
            AccountListener l = listener;
            if (l != null) {
                l.onConnectionFailed(false);
            }
        }
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Reference ref = activityRef;
        switch (requestCode) {
            case 1000:
                // -1 is Activity.RESULT_OK, and the chosen account arrives in the "authAccount"
                // extra.
                if (resultCode == -1 && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra("authAccount");
                    if (accountName != null) {
                        credential.setSelectedAccountName(accountName);
                        Activity act = (Activity) ref.get();
                        // Saving the name lets the next setListener build the credential without
                        // showing the chooser.
                        SharedPreferences.Editor editor = act.getSharedPreferences("drive_settings", Context.MODE_PRIVATE).edit();
                        editor.putString("drive account_name", accountName);
                        editor.apply();
                        if (isNetworkAvailable()) {
                            NetHttpTransport transport = new NetHttpTransport();
                            GsonFactory jf = GsonFactory.getDefaultInstance();
                            Context ctx = (Context) ref.get();
                            DriveService service = new DriveService();
                            String shared = ctx.getString(R.string.shared_with_me);
                            String starred = ctx.getString(R.string.starred);
                            DriveFile.sharedWithMeLabel = shared;
                            DriveFile.starredLabel = starred;
                            Drive.Builder b = new Drive.Builder(transport, jf, credential);
                            b.setApplicationName("MobileSheetsPro");
                            service.drive = b.build();
                            driveService = service;
                            act = (Activity) ref.get();
                            // If the activity is gone, the method returns here, before
                            // authInProgress is cleared at its end.
                            if (act == null) {
                                return;
                            }
                            // This path runs ActionRunnable with kind 28 on a new thread, where
                            // setListener starts DriveSyncTask instead.
                            new Thread(new ActionRunnable(28, this, act)).start();
                        }
                    }
                }
                AccountListener l = listener;

                // Only a cancelled chooser, resultCode 0 (RESULT_CANCELED), reports
                // onConnectionFailed(true).
                if (resultCode != 0 || l == null) {
                    break;
                }
                l.onConnectionFailed(true);
                break;
            case 1001: {
                // Code 1001 returns from the consent screen that handleAuthError opened. Any
                // result other than RESULT_OK shows the account chooser again.
                if (resultCode != -1) {
                    startAccountPicker();
                    break;
                }
                authInProgress = false;
                AccountListener connected = listener;
                if (connected != null) {
                    connected.onConnected(this);
                }
                break;
            }
            case 1002:
                // For code 1002, any result other than RESULT_OK re-runs checkPlayServices, which
                // may post its dialog again.
                if (resultCode == -1) {
                    break;
                }
                checkPlayServices();
                break;
        }
        // Every request code, including unknown ones, falls through to clear the flag here.
        authInProgress = false;

    }

    /**
     * Launches the account chooser under request code 1000. Any exception while building or
     * launching the chooser falls through to checkPlayServices, whose result decides whether the
     * message is shown.
     */
    public final void startAccountPicker() {
        Reference ref = activityRef;
        try {
            ((Activity) ref.get()).startActivityForResult(credential.newChooseAccountIntent(), 1000);
            return;
        } catch (Exception unused) {
        }

        if (checkPlayServices()) {
            AppUtils.showMessage((Context) ref.get(), "Unable to find Google Play Services on the device. This is required to connect to Google Drive.", null);
        }
    }

    /**
     * Uses the active network from the system ConnectivityManager; a missing manager or no active
     * network counts as offline.
     */
    public final boolean isNetworkAvailable() {
        Activity activity = (Activity) activityRef.get();
        ConnectivityManager cManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager == null) return false;
        NetworkInfo currentNetworkInfo = cManager.getActiveNetworkInfo();
        return currentNetworkInfo != null && currentNetworkInfo.isConnected();
    }

    /**
     * Returns true only when the status code is 0 (success). A user-resolvable status posts a
     * GoogleDialogRunner to the UI thread and returns false. Other failures return false with no
     * dialog.
     */
    public final boolean checkPlayServices() {
        GoogleApiAvailability p = GoogleApiAvailability.getInstance();
        Reference ref = activityRef;
        Context ctx = (Context) ref.get();
        int statusCode = p.isGooglePlayServicesAvailable(ctx, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        if (p.isUserResolvableError(statusCode)) {
            Activity act = (Activity) ref.get();
            DriveAccountDelegate peekInstance = this;
            act.runOnUiThread(new GoogleDialogRunner(statusCode, 6, peekInstance));
            return false;
        }
        return statusCode == 0;
    }

    /**
     * Returns true when the error is handled here. A Play Services error shows its resolution
     * dialog on the UI thread. A recoverable auth error opens its consent intent under code 1001,
     * with authInProgress set until onActivityResult. Any other error returns false so the caller
     * handles it.
     */
    public final boolean handleAuthError(Throwable actual) {
        Reference ref = activityRef;
        if (actual instanceof GooglePlayServicesAvailabilityIOException) {
            GooglePlayServicesAvailabilityIOException gErr = (GooglePlayServicesAvailabilityIOException) actual;
            Activity activity = (Activity) ref.get();
            activity.runOnUiThread(new GoogleDialogRunner(gErr.getConnectionStatusCode(), 6, this));
            return true;
        }
        if (actual instanceof UserRecoverableAuthIOException) {
            UserRecoverableAuthIOException recoverable = (UserRecoverableAuthIOException) actual;
            this.authInProgress = true;
            Activity act = (Activity) ref.get();
            act.startActivityForResult(recoverable.getIntent(), 1001);
            return true;
        }

        return false;

    }
}
