package unnamed;

/**
 * Wraps one resolved feature group as the supported outcome of a FeatureSupport. Two instances are
 * equal only when they hold the very same group object, compared by reference, and hashCode
 * delegates to the group.
 */
public final class SupportedFeature implements FeatureSupport {
    public final ResolvedFeatureGroup resolvedFeatureGroup;

    public SupportedFeature(ResolvedFeatureGroup resolvedFeatureGroup) {
        this.resolvedFeatureGroup = resolvedFeatureGroup;
    }

    public String toString() {
        return "Supported(resolvedFeatureGroup=" + this.resolvedFeatureGroup + ')';
    }

    public int hashCode() {
        return this.resolvedFeatureGroup.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof SupportedFeature) && this.resolvedFeatureGroup == ((SupportedFeature) obj).resolvedFeatureGroup;
    }
}
