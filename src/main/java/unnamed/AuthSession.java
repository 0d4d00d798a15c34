/*
 * Holds the state of one authorization request: host, app key, API type, user IDs, session ID,
 * token access mode, request config, scope and granted-scope option. Each constructor call also
 * builds a fresh random verifier and its derived challenge. The trailing int argument is a bit
 * mask that nulls or empties chosen arguments before they are stored. equals and hashCode both
 * cover every field, including the generated pair and the nonce.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class AuthSession {

    public final AuthHost host;

    public final PKCEManager mPKCEManager;

    /**
     * Only mutable field, and null after construction; because equals and hashCode read it,
     * assigning it changes the instance's hash.
     */
    public String mAuthStateNonce;

    public final String mAppKey;

    public final String mApiType;

    public final String mDesiredUid;

    /**
     * Raw list; bit 128 of the constructor mask replaces it with EmptyList.INSTANCE rather than
     * null.
     */
    public final List mAlreadyAuthedUids;

    public final String mSessionId;

    public final NetworkMode mTokenAccessType;

    public final DropboxSession mRequestConfig;

    public final String mScope;

    public final IncludeGrantedScopes mIncludeGrantedScopes;

    @Override
    public final boolean equals(Object args) {
        if (this == args) {
            return true;
        }
        if (!(args instanceof AuthSession)) {
            return false;
        }
        AuthSession auth = (AuthSession) args;
        // mTokenAccessType and mIncludeGrantedScopes are compared by reference with ==; every
        // other field goes through ByteUtil.areEqual.
        return (ByteUtil.areEqual(host, auth.host))
                && (ByteUtil.areEqual(mPKCEManager, auth.mPKCEManager))
                && (ByteUtil.areEqual(mAuthStateNonce, auth.mAuthStateNonce))
                && (ByteUtil.areEqual(mAppKey, auth.mAppKey))
                && (ByteUtil.areEqual(mApiType, auth.mApiType))
                && (ByteUtil.areEqual(mDesiredUid, auth.mDesiredUid))
                && (ByteUtil.areEqual(mAlreadyAuthedUids, auth.mAlreadyAuthedUids))
                && (ByteUtil.areEqual(mSessionId, auth.mSessionId))
                && (mTokenAccessType == auth.mTokenAccessType)
                && (ByteUtil.areEqual(mRequestConfig, auth.mRequestConfig))
                && (ByteUtil.areEqual(mScope, auth.mScope))
                && (mIncludeGrantedScopes == auth.mIncludeGrantedScopes);

    }

    @Override
    public final int hashCode() {
        // Polynomial hash over twelve fields: host's hash times 961 (31 squared) starts it, then
        // each next field's hash is added and the sum multiplied by 31, with the last field added
        // unmultiplied; int overflow wraps silently.
        int x = (host == null ? 0 : host.hashCode()) * 961;
        x = (mPKCEManager.hashCode() + x) * 31;
        x = (x + (mAuthStateNonce == null ? 0 : mAuthStateNonce.hashCode())) * 31;
        x = (x + (mAppKey == null ? 0 : mAppKey.hashCode())) * 31;
        x = (x + (mApiType == null ? 0 : mApiType.hashCode())) * 31;
        x = (x + (mDesiredUid == null ? 0 : mDesiredUid.hashCode())) * 31;
        x = (mAlreadyAuthedUids.hashCode() + x) * 31;
        x = (x + (mSessionId == null ? 0 : mSessionId.hashCode())) * 31;
        x = (x + (mTokenAccessType == null ? 0 : mTokenAccessType.hashCode())) * 31;
        x = (x + (mRequestConfig == null ? 0 : mRequestConfig.hashCode())) * 31;
        x = (x + (mScope == null ? 0 : mScope.hashCode())) * 31;
        return x + (mIncludeGrantedScopes == null ? 0 : mIncludeGrantedScopes.hashCode());
    }

    @Override
    public final String toString() {
        // Labels the output State( and always prints result=null; the nonce appears even though no
        // constructor argument sets it.
        return "State(mHost=" + host
                + ", result=null"
                + ", mPKCEManager=" + mPKCEManager
                + ", mAuthStateNonce=" + mAuthStateNonce
                + ", mAppKey=" + mAppKey
                + ", mApiType=" + mApiType
                + ", mDesiredUid=" + mDesiredUid
                + ", mAlreadyAuthedUids=" + mAlreadyAuthedUids
                + ", mSessionId=" + mSessionId
                + ", mTokenAccessType=" + mTokenAccessType
                + ", mRequestConfig=" + mRequestConfig
                + ", mScope=" + mScope
                + ", mIncludeGrantedScopes=" + mIncludeGrantedScopes
                + ")";
    }

    public AuthSession(
            AuthHost host,
            String appKey,
            String apiType,
            String desiredUid,
            List alreadyAuthedUids,
            String sessionId,
            NetworkMode tokenAccessType,
            DropboxSession requestConfig,
            String scope,
            IncludeGrantedScopes includeGrantedScopes,
            int i) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        // Each set bit in i discards one argument: 1 host, 16 appKey, 32 apiType, 64 desiredUid,
        // 128 alreadyAuthedUids, 256 sessionId, 512 tokenAccessType, 1024 requestConfig, 2048
        // scope, 4096 includeGrantedScopes. For example i = 2049 (1 + 2048) stores null for host
        // and scope, and i = 0 keeps every argument.
        if ((i & 1) != 0) host = null;

        PKCEManager pKCEManager = new PKCEManager();
        StringBuilder sb = new StringBuilder();
        // 128 characters are drawn from a 66-character set of ASCII letters, digits and -._~;
        // nextInt(66) spans exactly that string's indices 0 to 65.
        for (int i2 = 0; i2 < 128; i2++) {
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~".charAt(PKCEManager.random.nextInt(66)));
        }
        String sb2 = sb.toString();
        pKCEManager.codeVerifier = sb2;

        String str_new = "";
        try {
            // The challenge is the SHA-256 digest of the verifier's ASCII bytes, encoded with the
            // URL-safe Base64 alphabet, which uses - and _ in place of + and /.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(sb2.getBytes("US-ASCII"));
            str_new = Base64Codec.encode("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_", digest);
        } catch (NoSuchAlgorithmException e) {
            throw ErrorUtils.wrap("Impossible", e);
        } catch (UnsupportedEncodingException e22) {
            throw ErrorUtils.wrap("Impossible", e22);
        }
        // Removes trailing '=' padding; if the encoder pads, a 32-byte digest encodes to 44
        // characters ending in one '=', leaving 43.
        pKCEManager.codeChallenge = str_new.replaceAll("=+$", "");

        if ((i & 128) != 0) alreadyAuthedUids = EmptyList.INSTANCE;
        if ((i & 16) != 0) appKey = null;
        if ((i & 32) != 0) apiType = null;
        if ((i & 64) != 0) desiredUid = null;
        if ((i & 256) != 0) sessionId = null;
        if ((i & 512) != 0) tokenAccessType = null;
        if ((i & 1024) != 0) requestConfig = null;
        if ((i & 2048) != 0) scope = null;
        if ((i & 4096) != 0) includeGrantedScopes = null;

        this.host = host;
        this.mPKCEManager = pKCEManager;
        this.mAuthStateNonce = null;
        this.mAppKey = appKey;
        this.mApiType = apiType;
        this.mDesiredUid = desiredUid;
        this.mAlreadyAuthedUids = alreadyAuthedUids;
        this.mSessionId = sessionId;
        this.mTokenAccessType = tokenAccessType;
        this.mRequestConfig = requestConfig;
        this.mScope = scope;
        this.mIncludeGrantedScopes = includeGrantedScopes;
    }
}
