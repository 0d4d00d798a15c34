/*
 * Immutable bundle of authentication request settings with value equality. equals and hashCode
 * cover every stored field. equals compares requestConfig by reference while hashCode hashes it
 * with hashCode. toString writes the stored fields next to fixed placeholders for keys that have
 * no field here.
 */
package unnamed;

import java.util.List;

public final class AuthParameters {
    public final String appKey;
    public final List<String> alreadyAuthedUids;
    public final TokenAccessType tokenAccessType;
    public final DropboxSession requestConfig;
    public final HostConfig host;
    public final String scope;

    /**
     * The references are stored as given and the list is not copied here, so later changes to the
     * caller's list show up in equals and hashCode.
     */
    public AuthParameters(String appKey, List<String> alreadyAuthedUids, TokenAccessType tokenAccessType, DropboxSession dropboxSession, HostConfig host, String scope) {
        this.appKey = appKey;
        this.alreadyAuthedUids = alreadyAuthedUids;
        this.tokenAccessType = tokenAccessType;
        this.requestConfig = dropboxSession;
        this.host = host;
        this.scope = scope;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any argument that is not an AuthParameters, null included, falls through to false.
        if (obj instanceof AuthParameters authParameters) {
            if (ByteUtil.areEqual(this.appKey, authParameters.appKey)) {
                if (this.alreadyAuthedUids.equals(authParameters.alreadyAuthedUids)) {
                    // requestConfig uses ==, so two distinct sessions make the parameters unequal
                    // even if those sessions are equal by equals. host must be non-null or this
                    // throws NullPointerException.
                    if (this.tokenAccessType == authParameters.tokenAccessType && this.requestConfig == authParameters.requestConfig && this.host.equals(authParameters.host) && ByteUtil.areEqual(this.scope, authParameters.scope)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String str = this.appKey;
        // A null appKey, tokenAccessType or scope contributes 0. alreadyAuthedUids, requestConfig
        // and host are dereferenced and must be non-null. Each step multiplies the running total
        // by 31, as in a field-by-field hash.
        int hashCode = (this.alreadyAuthedUids.hashCode() + ((((str == null ? 0 : str.hashCode()) * 31) + 49) * 31 * 31)) * 31 * 31;
        TokenAccessType tokenAccessType = this.tokenAccessType;
        int hashCode2 = (hashCode + (tokenAccessType == null ? 0 : tokenAccessType.hashCode())) * 31;
        int hashCode3 = (this.host.hashCode() + ((this.requestConfig.hashCode() + hashCode2) * 31)) * 31;
        String str2 = this.scope;
        return ((hashCode3 + (str2 != null ? str2.hashCode() : 0)) * 31) + 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AuthParameters(sAppKey=");
        sb.append(this.appKey);
        sb.append(", sApiType=");
        // The fixed 1 here and the two nulls below fill keys with no matching field, so they are
        // the same for every instance.
        sb.append(1);
        sb.append(", sDesiredUid=");
        sb.append((Object) null);
        sb.append(", sAlreadyAuthedUids=");
        sb.append(this.alreadyAuthedUids);
        sb.append(", sSessionId=");
        sb.append((Object) null);
        sb.append(", sTokenAccessType=");
        sb.append(this.tokenAccessType);
        sb.append(", sRequestConfig=");
        sb.append(this.requestConfig);
        sb.append(", sHost=");
        sb.append(this.host);
        sb.append(", sScope=");
        return StringUtils.appendAndBuild(sb, this.scope, ", sIncludeGrantedScopes=null)");
    }
}
