/*
 * Groups several roles around a Context. It checks a package's single signing certificate against
 * known certificates, and it keeps one process-wide instance whose creation also records the
 * application context in CertificateConfig. It starts background initialization through an
 * InitTask on a one-thread pool. As an override provider, it reads per-package flag overrides from
 * a text file on debug builds. The override result is computed once under the OverridesCache class
 * lock and kept in the static OverridesCache.cached, so later get calls on any instance return it
 * without touching disk.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SignatureVerifier implements Initializer, OverrideProvider {
    /**
     * Process-wide instance. It is set once by getInstance while holding the SignatureVerifier
     * class lock.
     */
    public static SignatureVerifier instance;
    public final Context context;

    /**
     * Both branches store the application context, so the variant value does not change the
     * result.
     */
    public SignatureVerifier(Context context, int variant) {
        switch (variant) {
            case 1:
                this.context = context.getApplicationContext();
                return;
            default:
                this.context = context.getApplicationContext();
                return;
        }
    }

    /**
     * Keeps the given context as it is, unlike the int constructor, which switches to the
     * application context. The byte argument only selects this overload.
     */
    public SignatureVerifier(Context context, byte marker) {
        this.context = context;
    }

    /**
     * Returns the first trusted certificate equal to the package's only signature. It returns null
     * when signatures is null, when there are zero or several signatures (both log the same
     * warning), or when no entry matches.
     */
    public static final TrustedCert matchSignature(PackageInfo packageInfo, TrustedCert... trustedCertArr) {
        Signature[] signatures = packageInfo.signatures;
        if (signatures != null) {
            if (signatures.length != 1) {
                Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
                return null;
            }
            // The single signature's bytes are wrapped in SignatureBytes so each TrustedCert can
            // compare itself with equals. Array order decides which match is returned.
            SignatureBytes signatureBytes = new SignatureBytes(packageInfo.signatures[0].toByteArray());
            for (int i = 0; i < trustedCertArr.length; i++) {
                if (trustedCertArr[i].equals(signatureBytes)) {
                    return trustedCertArr[i];
                }
            }
        }
        return null;
    }

    /**
     * z selects the wider check: when true, the package may match any entry of
     * KnownSignatures.certs; when false, only the first entry. For the two package names tested
     * below, z stays true only if the app has a system flag. For example, z true with flags 0
     * turns z false, so only certs[0] is accepted.
     */
    public static final boolean isGoogleSigned(PackageInfo packageInfo, boolean z) {
        PackageInfo checked = packageInfo;
        if (z) {
            if (packageInfo != null) {
                if ("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName)) {
                    // FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    z = applicationInfo != null && (applicationInfo.flags & 0x81) != 0;
                }
            } else {
                checked = null;
            }
        }
        // A null package gives false before checked is read, so the null stored in checked is
        // never dereferenced. A package whose signatures array is null also gives false.
        return packageInfo != null && checked.signatures != null
                && (z ? matchSignature(checked, KnownSignatures.certs) : matchSignature(checked, KnownSignatures.certs[0])) != null;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, even when a
     * different context is passed. That first call also stores the application context in
     * CertificateConfig under its own class lock; if it was already set there, only a warning is
     * logged.
     */
    public static SignatureVerifier getInstance(Context context) {
        Preconditions3.checkNotNull(context);
        SignatureVerifier verifier;
        synchronized (SignatureVerifier.class) {
            verifier = instance;
            if (verifier == null) {
                ConfigHolder configHolder = CertificateConfig.config;
                synchronized (CertificateConfig.class) {
                    if (CertificateConfig.context == null) {
                        CertificateConfig.context = context.getApplicationContext();
                    } else {
                        Log.w("GoogleCertificates", "GoogleCertificates has been initialized already");
                    }
                }
                verifier = new SignatureVerifier(context, 0);
                instance = verifier;
            }
        }
        return verifier;
    }

    /**
     * Runs initialization off the calling thread. The pool has no core threads and at most one
     * worker, named by the factory; the worker ends after 15 idle seconds. Queued tasks wait in
     * the unbounded deque. The InitTask receives this verifier, the callback and the executor
     * itself.
     */
    @Override
    public void load(InitCallback initCallback) {
        NamedThreadFactory namedThreadFactory = new NamedThreadFactory("EmojiCompatInitializer");
        LinkedBlockingDeque linkedBlockingDeque = new LinkedBlockingDeque();
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, linkedBlockingDeque, namedThreadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(new InitTask(this, initCallback, threadPoolExecutor, 17));
    }

    @Override
    public Object get() {
        Context context = this.context;
        Object lock = FlagStore.lock;
        OptionalValue result;
        synchronized (OverridesCache.class) {
            result = OverridesCache.cached;
            // Only the first call does the work. An empty result is cached too, so a missing file
            // or a release build is not checked again.
            if (result == null) {
                String type = Build.TYPE;
                String tags = Build.TAGS;
                // overrides are only read on debug builds signed with test keys
                if (!type.equals("eng") && !type.equals("userdebug")
                        || !tags.contains("dev-keys") && !tags.contains("test-keys")) {
                    result = EmptyValue.INSTANCE;
                } else {
                    // The overrides are read from device-protected storage, which Android makes
                    // readable before the user unlocks the device.
                    if (!context.isDeviceProtectedStorage()) {
                        context = context.createDeviceProtectedStorageContext();
                    }
                    // StrictMode disk reads and writes are allowed for this thread during the file
                    // access, because getDir may create the directory. The finally block restores
                    // the policy saved here.
                    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
                    try {
                        StrictMode.allowThreadDiskWrites();
                        File file = null;
                        try {
                            file = new File(context.getDir("phenotype_hermetic", 0), "overrides.txt");
                        } catch (RuntimeException e) {
                            // Failing to get the directory is logged and then handled like a
                            // missing file.
                            Log.e("HermeticFileOverrides", "no data dir", e);
                        }
                        OptionalValue overridesFile = EmptyValue.INSTANCE;
                        if (file != null && file.exists()) {
                            overridesFile = new PresentValue(file);
                        }
                        if (!overridesFile.isPresent()) {
                            result = EmptyValue.INSTANCE;
                        } else {
                            Object path = overridesFile.get();
                            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream((File) path)))) {
                                CompactMap overrides = new CompactMap(0);
                                HashMap decodedValues = new HashMap();
                                while (true) {
                                    String line = reader.readLine();
                                    if (line == null) {
                                        break;
                                    }
                                    // Each line holds a package, a flag and a value. The split
                                    // makes at most three fields, so the value may contain spaces;
                                    // lines with fewer fields are logged and skipped. For example,
                                    // "pkg my%20flag a%20b" gives package "pkg", flag "my flag"
                                    // and value "a b". The package name is not URI-decoded.
                                    String[] fields = line.split(" ", 3);
                                    if (fields.length != 3) {
                                        Log.e("HermeticFileOverrides", "Invalid: " + line);
                                        continue;
                                    }
                                    String packageName = new String(fields[0]);
                                    String flagName = Uri.decode(new String(fields[1]));
                                    // decodedValues caches decoded text by its raw form, so
                                    // repeated values are decoded once. A decoded value of 1024 or
                                    // more characters is cached only when it is the same object as
                                    // raw.
                                    String value = (String) decodedValues.get(fields[2]);
                                    if (value == null) {
                                        String raw = new String(fields[2]);
                                        value = Uri.decode(raw);
                                        if (value.length() < 1024 || value == raw) {
                                            decodedValues.put(raw, value);
                                        }
                                    }
                                    // Overrides are grouped into one inner map per package,
                                    // created when that package first appears.
                                    if (!overrides.containsKey(packageName)) {
                                        overrides.put(packageName, new CompactMap(0));
                                    }
                                    ((CompactMap) overrides.get(packageName)).put(flagName, value);
                                }
                                Log.w("HermeticFileOverrides",
                                        "Parsed " + path.toString() + " for Android package " + context.getPackageName());
                                FlagOverrides flagOverrides = new FlagOverrides(overrides);
                                reader.close();
                                result = new PresentValue(flagOverrides);
                            } catch (IOException e) {
                                // An I/O error escapes as an unchecked exception before anything
                                // is cached, so the next get call tries the file again. The
                                // finally block still restores the StrictMode policy.
                                throw new RuntimeException(e);
                            }
                        }
                    } finally {
                        StrictMode.setThreadPolicy(policy);
                    }
                }
                OverridesCache.cached = result;
            }
        }
        return result;
    }
}
