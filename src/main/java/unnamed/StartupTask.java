/*
 * Implements both provider-install callbacks with empty bodies, so neither success nor failure
 * changes anything. kind is stored but never read here.
 */
package unnamed;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

/**
 * Kind 10: SheetsApplication's listener for the security provider update it asks for at start-up
 * (ProviderInstaller.installIfNeededAsync). The app goes on whatever the answer: an installed
 * provider serves its connections, and without one the platform's provider does.
 */
public final class StartupTask implements ProviderInstaller.ProviderInstallListener {
    public final int kind;

    public StartupTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onProviderInstalled() {
    }

    @Override
    public final void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
    }
}
