/*
 * Holds the five immutable parameters for launching an external link: billing program, transaction
 * token, launch mode, link type and URI. equals, hashCode and toString all work over the same five
 * fields, so two instances built with equal values compare equal and print alike.
 */
package unnamed;

public final class LaunchExternalLinkParamsAndroid {

    public final BillingProgram billingProgram;
    public final String externalTransactionToken;
    public final LaunchMode launchMode;
    public final LinkType linkType;
    public final String linkUri;

    /**
     * Returns true at once for the same instance. Otherwise the three enum-typed fields are
     * compared by identity, and the two strings go through EqualityUtils.areEqual.
     */
    @Override
    public final boolean equals(Object other) {
        boolean result;
        if (this != other) {
            if ((other instanceof LaunchExternalLinkParamsAndroid)
                && this.billingProgram == ((LaunchExternalLinkParamsAndroid)other).billingProgram
                && EqualityUtils.areEqual(this.externalTransactionToken, ((LaunchExternalLinkParamsAndroid)other).externalTransactionToken)
                && this.launchMode == ((LaunchExternalLinkParamsAndroid)other).launchMode
                && this.linkType == ((LaunchExternalLinkParamsAndroid)other).linkType
                && EqualityUtils.areEqual(this.linkUri, ((LaunchExternalLinkParamsAndroid)other).linkUri)) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, using 0 for a null
        // externalTransactionToken. The other four fields are dereferenced directly, so they must
        // be non-null here. Example: field hashes 1, null, 2, 3, 4 give
        // ((((1*31+0)*31+2)*31+3)*31+4).
        return (
            ((
                ((this.billingProgram.hashCode() * 31 + (this.externalTransactionToken == null ? 0 : this.externalTransactionToken.hashCode())) * 31 +
                    this.launchMode.hashCode()) * 31 + this.linkType.hashCode()) * 31 + this.linkUri.hashCode())
        );
    }

    @Override
    public final String toString() {
        return "LaunchExternalLinkParamsAndroid(billingProgram=" +
            this.billingProgram + ", externalTransactionToken=" + this.externalTransactionToken +
            ", launchMode=" + this.launchMode + ", linkType=" + this.linkType + ", linkUri=" + this.linkUri + ')';
    }

    public LaunchExternalLinkParamsAndroid(BillingProgram billingProgram, String externalTransactionToken, LaunchMode launchMode, LinkType linkType, String linkUri) {
        super();
        this.billingProgram = billingProgram;
        this.externalTransactionToken = externalTransactionToken;
        this.launchMode = launchMode;
        this.linkType = linkType;
        this.linkUri = linkUri;
    }
}
