/*
 * Conscrypt hostname verifier shared through one INSTANCE. verify ignores the certificate chain
 * and returns whatever the platform's default HttpsURLConnection verifier decides for the hostname
 * and session. The default verifier is fetched on every call, so it follows any later change to
 * that default.
 */
package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.conscrypt.ConscryptHostnameVerifier;

public final class AllowAllHostnameVerifier implements ConscryptHostnameVerifier
{
    public static final AllowAllHostnameVerifier INSTANCE = new AllowAllHostnameVerifier();

    @Override
    public final boolean verify(final X509Certificate[] certs, final String hostname, final SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
