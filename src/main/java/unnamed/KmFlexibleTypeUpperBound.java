/*
 * Immutable-style value pairing a KmType with an optional flexibility id, whose equals, hashCode
 * and toString all cover both fields.
 */
package unnamed;

public final class KmFlexibleTypeUpperBound {
    public KmType type;
    public String typeFlexibilityId;

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof KmFlexibleTypeUpperBound)) {
            return false;
        }
        KmFlexibleTypeUpperBound other = (KmFlexibleTypeUpperBound) object;
        // type is dereferenced here and in hashCode, so it must be non-null whenever instances are
        // compared or hashed.
        return this.type.equals(other.type) && ObjectsUtil.equal(this.typeFlexibilityId, other.typeFlexibilityId);
    }

    @Override
    public final int hashCode() {
        // Computes 31 times the type hash plus the id hash, with a null id adding 0, so equal
        // objects hash alike.
        int hash = this.type.hashCode() * 31;
        String str = this.typeFlexibilityId;
        return hash + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("KmFlexibleTypeUpperBound(type=");
        sb.append(this.type);
        sb.append(", typeFlexibilityId=");
        sb.append(this.typeFlexibilityId);
        sb.append(')');
        return sb.toString();
    }
}
