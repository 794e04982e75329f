/*
 * Value key pairing a Float weight with a Tag, comparing and hashing both.
 */
package unnamed;

public final class ProgressKey {

    public final Float weight;

    public Tag key;

    public ProgressKey(final Float weight, final Tag key) {
        this.weight = weight;
        this.key = key;
    }

    @Override
    public final boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof ProgressKey) {
            final ProgressKey progressKey = (ProgressKey) other;
            // Float.equals treats NaN as equal to NaN and 0.0f as different from -0.0f. The Tag
            // comparison goes through BooleanDefaults.areEqual.
            return progressKey.weight.equals(this.weight) && BooleanDefaults.areEqual(progressKey.key, this.key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The key's hash is added to the value combineHash derives from the weight's hash times
        // 31.
        return this.key.hashCode() + StringBuilderHelper.combineHash(0, this.weight.hashCode() * 31, 31);
    }
}
