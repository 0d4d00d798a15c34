/*
 * A value object pairing a privacy context with an optional product id origin. equals, hashCode
 * and toString are all defined over both fields. productIdOrigin may be null and is handled as
 * such. privacyContext is dereferenced in equals and hashCode, so it must be non-null.
 */
package unnamed;

public final class ComplianceDataValue extends ComplianceDataBase {
    public final PrivacyContext privacyContext;
    public final ProductIdOrigin productIdOrigin;

    public ComplianceDataValue(PrivacyContext privacyContext, ProductIdOrigin productIdOrigin) {
        this.privacyContext = privacyContext;
        this.productIdOrigin = productIdOrigin;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof ComplianceDataBase) {
                ComplianceDataBase complianceData = (ComplianceDataBase) obj;
                // Two values are equal only when their privacy contexts are equal and their
                // origins are either both null or equal.
                if (this.privacyContext.equals(((ComplianceDataValue) complianceData).privacyContext)) {
                    ProductIdOrigin origin = this.productIdOrigin;
                    if (origin == null) {
                        if (((ComplianceDataValue) complianceData).productIdOrigin == null) {
                            return true;
                        }
                    } else if (origin.equals(((ComplianceDataValue) complianceData).productIdOrigin)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The context hash is XORed with 1000003 and multiplied by 1000003, and the origin hash is
        // then XORed in. A null origin contributes 0, so two values that compare equal get the
        // same hash.
        int hashCode = (this.privacyContext.hashCode() ^ 1000003) * 1000003;
        ProductIdOrigin origin = this.productIdOrigin;
        return (origin == null ? 0 : origin.hashCode()) ^ hashCode;
    }

    @Override
    public final String toString() {
        return "ComplianceData{privacyContext=" + this.privacyContext + ", productIdOrigin=" + this.productIdOrigin + "}";
    }
}
