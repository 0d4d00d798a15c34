/*
 * Runs one step of a license deauthorization flow, chosen by the action code: code 0 does the
 * background work and the other codes show result dialogs on the activity's UI thread. Step 0
 * reads a stored key from shared preferences and builds a LicenseManager with the device's
 * android_id. It then checks connectivity and asks the primary server, or on an exception the
 * secondary one, to deauthorize. Each outcome posts a new DeauthTask or DeauthFailedRunnable back
 * to the UI thread, and some paths then wipe the local license data.
 */
package unnamed;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.quabevel.mobilesheetsfree.DeauthActivity;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;

public final class DeauthTask implements Runnable {

    public final int action;
    public final DeauthActivity activity;

    public DeauthTask(DeauthActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action)
        {
            case 0:
            {
                // Mode 0 is the private preferences mode; a missing key comes back as an empty
                // string.
                SharedPreferences prefs = this.activity.getSharedPreferences(PdfLibrary.getQlil(), 0);
                String key = prefs.getString(PdfLibrary.getQlm(), "");
                // The labelled block lets a failure before any server call jump straight to the
                // wipe below through break, skipping the deauthorize attempts.
                clearLicense:
                {
                    String androidId;
                    LicenseManager license;
                    try
                    {
                        androidId = Settings.Secure.getString(this.activity.getContentResolver(), "android_id");
                        try
                        {
                            // A failure while building the manager is only logged and then
                            // reported as "no license" through action 1, without touching stored
                            // data.
                            license = LicenseManager.create(this.activity.getApplicationContext(), prefs, key, androidId);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            license = null;
                        }

                        if (license == null)
                        {
                            this.activity.runOnUiThread(new DeauthTask(this.activity, 1));
                            return;
                        }
                        // With no connectivity nothing is deleted; action 2 tells the user that
                        // deauthorizing needs internet.
                        if (!LicenseManager.hasInternet())
                        {
                            this.activity.runOnUiThread(new DeauthTask(this.activity, 2));
                            return;
                        }
                        LocaleSettings.markMetadataDirty();
                    }
                    catch (Exception ex)
                    {
                        // An exception from reading android_id or the checks above skips the
                        // server calls and goes directly to clearing local data.
                        break clearLicense;
                    }

                    try
                    {
                        // A false result means the server refused: its message is shown with code
                        // 0 and local data is kept. True queues the success dialog (action 3) and
                        // falls through to the wipe.
                        if (!license.deauthorize(PdfLibrary.getQlSerUl(), license.token, androidId))
                        {
                            String deviceId = license.lastResponse.message;
                            this.activity.runOnUiThread(new DeauthFailedRunnable(this.activity, deviceId, 0));
                            return;
                        }
                        this.activity.runOnUiThread(new DeauthTask(this.activity, 3));
                    }
                    catch (Exception error2)
                    {
                        // Any exception from the primary server triggers one retry against the
                        // second URL. A success there queues action 4 and also falls through to
                        // the wipe.
                        try
                        {
                            if (!license.deauthorize(PdfLibrary.getQlSerUl2(), license.token, androidId))
                            {
                                String deviceId = license.lastResponse.message;
                                this.activity.runOnUiThread(new DeauthFailedRunnable(this.activity, deviceId, 1));
                                return;
                            }
                            this.activity.runOnUiThread(new DeauthTask(this.activity, 4));
                        }
                        catch (Exception error3)
                        {
                            // If the retry throws too, the primary error is printed and the last
                            // server message is shown with code 2. If even that throws, the
                            // failure is swallowed and the wipe runs.
                            try
                            {
                                error2.printStackTrace();
                                String error1 = license.lastResponse.message;
                                this.activity.runOnUiThread(new DeauthFailedRunnable(this.activity, error1, 2));
                                return;
                            }
                            catch (Exception e2)
                            {
                            }
                        }
                    }
                }

                // Reached after a successful deauthorization or an unexpected error
                SharedPreferences.Editor editor = prefs.edit();
                // apply() writes asynchronously. The second preference file is cleared as well
                // before the two PdfLibrary calls run.
                editor.clear();
                editor.apply();
                this.activity.getSharedPreferences(PdfLibrary.getFfil(), 0).edit().clear().apply();
                PdfLibrary.rs();
                PdfLibrary.sf();
                return;
            }
            // Cases 1 and up run on the UI thread. Each shows a message dialog whose button is
            // handled by a DeauthDialogAction with its own code.
            case 1:
            {
                int msg2 = DeauthActivity.requestCode;
                DeauthDialogAction onClick3 = new DeauthDialogAction(this.activity, 1);
                AppUtils.showMessageDialog(this.activity,  this.activity.getString(R.string.no_license_found), onClick3);
                return;
            }
            case 2:
            {
                int msg1 = DeauthActivity.requestCode;
                DeauthDialogAction onClick2 = new DeauthDialogAction(this.activity, 2);
                AppUtils.showMessageDialog(this.activity, this.activity.getString(R.string.license_deauth_internet), onClick2);
                return;
            }
            case 3:
            {
                int msg = DeauthActivity.requestCode;
                DeauthDialogAction onClick = new DeauthDialogAction(this.activity, 7);
                AppUtils.showMessageDialog(this.activity, this.activity.getString(R.string.deauthenticate_msg), onClick);
                return;
            }
            // Default covers action 4, the second-server success: it shows the same text as action
            // 3 but passes dialog code 6 instead of 7.
            default:
            {
                int sdMsg2 = DeauthActivity.requestCode;
                DeauthDialogAction onClick1 = new DeauthDialogAction(this.activity, 6);
                AppUtils.showMessageDialog(this.activity, this.activity.getString(R.string.deauthenticate_msg), onClick1);
            }
        }
    }
}
