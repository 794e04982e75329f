/*
 * Value holder for one pending snapshot request: the JPEG quality, the rotation in degrees, and
 * the ListenerRef to complete. Two requests are equal when both numbers match and both hold the
 * very same completer object.
 */
package unnamed;

public final class PendingSnapshot {
    public final ListenerRef completer;
    public final int jpegQuality;
    public final int rotationDegrees;

    public PendingSnapshot(int jpegQuality, int rotationDegrees, ListenerRef completer) {
        this.jpegQuality = jpegQuality;
        this.rotationDegrees = rotationDegrees;
        this.completer = completer;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PendingSnapshot)) {
            return false;
        }
        PendingSnapshot pendingSnapshot = (PendingSnapshot) obj;
        // completer is compared by identity, which agrees with hashCode, since one object has one
        // hash.
        return this.jpegQuality == pendingSnapshot.jpegQuality && this.rotationDegrees == pendingSnapshot.rotationDegrees && this.completer == pendingSnapshot.completer;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 1000003 and XORs in the next field; the products overflow and
        // wrap, which is allowed for a hash. A null completer makes this throw
        // NullPointerException.
        return ((((this.jpegQuality ^ 1000003) * 1000003) ^ this.rotationDegrees) * 1000003) ^ this.completer.hashCode();
    }

    @Override
    public final String toString() {
        int quality = this.jpegQuality;
        int rotation = this.rotationDegrees;
        ListenerRef listenerRef = this.completer;
        StringBuilder sb = new StringBuilder("PendingSnapshot{jpegQuality=");
        sb.append(quality);
        sb.append(", rotationDegrees=");
        sb.append(rotation);
        sb.append(", completer=");
        sb.append(listenerRef);
        sb.append("}");
        return sb.toString();
    }
}
