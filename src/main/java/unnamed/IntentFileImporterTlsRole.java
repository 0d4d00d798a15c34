// Library role moved out of IntentFileImporter (OkHttp ConnectionSpec.Builder: TLS spec builder): no app file constructs it; kept out of the build.
package unnamed;

import java.util.ArrayList;

import okhttp3.CipherSuite;
import okhttp3.TlsVersion;

/**
 * Builds a ConnectionSpec. tls starts true, cipherSuites and tlsVersions turn typed values into
 * name strings, and the apply methods check those names and store clones of them for build.
 */
public final class IntentFileImporterTlsRole {
    /**
     * When false, every cipher suite and TLS version setter calls Failures.illegalArgument instead
     * of storing anything.
     */
    public boolean tls;
    public boolean supportsExtensions;
    /**
     * Holds the cipher suite names stored by applyCipherSuites; build passes it as the third
     * argument.
     */
    public Object hostOrCipherSuites;
    /**
     * Holds the TLS version names stored by applyTlsVersions; build passes it as the fourth
     * argument.
     */
    public Object callbackOrTlsVersions;

    public IntentFileImporterTlsRole() {
        this.tls = true;
    }

    public ConnectionSpec build() {
        // Both Object fields are cast to String[]. This works only when they are null or were set
        // by the apply methods, not when they hold an activity and a callback.
        return new ConnectionSpec(this.tls, this.supportsExtensions, (String[]) this.hostOrCipherSuites, (String[]) this.callbackOrTlsVersions);
    }

    public void cipherSuites(TypefaceCompat... suites) {
        if (this.tls) {
            ArrayList arrayList = new ArrayList(suites.length);
            // Each suite contributes its name field, so the stored array holds plain strings in
            // the caller's order.
            for (TypefaceCompat suite : suites) {
                arrayList.add(suite.name);
            }
            applyCipherSuites((String[]) arrayList.toArray(new String[0]));
            return;
        }
        Failures.illegalArgument("no cipher suites for cleartext connections");
    }

    public void applyCipherSuites(String... cipherSuites) {
        if (!this.tls) {
            Failures.illegalArgument("no cipher suites for cleartext connections");
        } else if (cipherSuites.length != 0) {
            // Cloned so that later changes to the caller's array do not alter the stored suites.
            this.hostOrCipherSuites = (String[]) cipherSuites.clone();
        } else {
            Failures.illegalArgument("At least one cipher suite is required");
        }
    }

    public void tlsVersions(TlsVersion... versions) {
        if (this.tls) {
            ArrayList arrayList = new ArrayList(versions.length);
            for (TlsVersion tlsVersion : versions) {
                // javaName gives the protocol string used by the Java TLS API, for example
                // TLSv1.2.
                arrayList.add(tlsVersion.javaName());
            }
            applyTlsVersions((String[]) arrayList.toArray(new String[0]));
            return;
        }
        Failures.illegalArgument("no TLS versions for cleartext connections");
    }

    public void applyTlsVersions(final String... versions) {
        if (!this.tls) {
            Failures.illegalArgument("no TLS versions for cleartext connections");
            return;
        }
        // An empty list is rejected and never stored, so a stored array has at least one entry.
        if (versions.length == 0) {
            Failures.illegalArgument("At least one TLS version is required");
            return;
        }
        // Cloned so that later changes to the caller's array do not alter the stored versions.
        this.callbackOrTlsVersions = versions.clone();
    }
}
