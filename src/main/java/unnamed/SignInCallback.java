/*
 * Receives the result of creating a single-account MSAL client application. On success it stores
 * the application in the static OneDriveAuth.auth before asking the owner to sign in with the
 * pending task. On failure it shows the exception text in a long toast and posts a
 * SignInErrorRunnable for the pending task to the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

public final class SignInCallback implements IPublicClientApplication.ISingleAccountApplicationCreatedListener {
	public final Activity activity;
	public final AccountListener pendingTask;
	public final OneDriveAuth owner;

	public SignInCallback(OneDriveAuth auth, AccountListener mTaskAfterSignInTest, Activity activity) {
		this.pendingTask = mTaskAfterSignInTest;
		this.activity = activity;
		this.owner = auth;
	}

	@Override
	public final void onCreated(ISingleAccountPublicClientApplication application) {
		OneDriveAuth.auth = application;
		AccountListener task = this.pendingTask;
		this.owner.signIn(task, true);
	}

	@Override
	public final void onError(MsalException exception) {
		String message = exception.toString();
		Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
		this.activity.runOnUiThread(new SignInErrorRunnable(this, this.pendingTask, 2));
	}
}
