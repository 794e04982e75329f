/*
 * Immutable pair of a projection variance and a type, with value equality; STAR has both parts
 * null.
 */
package unnamed;

public final class TypeProjection {
    public static final TypeProjection STAR = new TypeProjection(null, null);
    public final MetadataType type;
    public final ProjectionVariance variance;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypeProjection)) {
            return false;
        }
        TypeProjection typeProjection = (TypeProjection) obj;
        // Variance is compared by reference, the type through Checks.areEqual.
        return this.variance == typeProjection.variance && Checks.areEqual(this.type, typeProjection.type);
    }

    @Override
    public final int hashCode() {
        ProjectionVariance variance = this.variance;
        // Null parts hash as 0, so STAR hashes to 0; otherwise the result is 31 times the variance
        // hash plus the type hash.
        int hashCode = (variance == null ? 0 : variance.hashCode()) * 31;
        MetadataType metadataType = this.type;
        return hashCode + (metadataType != null ? metadataType.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "KmTypeProjection(variance=" + this.variance + ", type=" + this.type + ")";
    }

    public TypeProjection(ProjectionVariance variance, MetadataType metadataType) {
        this.variance = variance;
        this.type = metadataType;
    }
}
