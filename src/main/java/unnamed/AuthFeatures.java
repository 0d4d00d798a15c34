/*
 * Declares three shared NamedVersion constants, each pairing a number from 1 to 3 with a feature
 * name.
 */
package unnamed;

public abstract class AuthFeatures {
    public static final NamedVersion accountCapabilityApi = new NamedVersion(1L, "account_capability_api");
    public static final NamedVersion serviceAccounts = new NamedVersion(2L, "google_auth_service_accounts");
    public static final NamedVersion serviceToken = new NamedVersion(3L, "google_auth_service_token");
}
