/*
 * An immutable triple of the current value, the range and the step count; EMPTY is zero with no
 * steps over the range 0..0. The constructor rejects a NaN current by reporting the error, and if
 * the report returns, throw null raises a NullPointerException. The hash combines the three fields
 * as ((hash(current) * 31) + range hash) * 31 + steps.
 */
package unnamed;

public final class ProgressBarRangeInfo {
    public final float current;
    public final Range range;
    public final int steps;
    public static final ProgressBarRangeInfo EMPTY = new ProgressBarRangeInfo(0.0F, 0, new Range(0.0F, 0.0F));

    public ProgressBarRangeInfo(float current, int steps, Range range) {
        this.current = current;
        this.range = range;
        this.steps = steps;
        if (Float.isNaN(current)) {
            ArgumentErrors.reportError("current must not be NaN");
            throw null;
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ProgressBarRangeInfo)) {
            return false;
        } else {
            ProgressBarRangeInfo otherInfo = (ProgressBarRangeInfo) other;
            // Floats are compared with !=, so any NaN would never equal itself; the constructor
            // keeps NaN out.
            if (this.current != otherInfo.current) {
                return false;
            } else if (!ObjectsUtil.areEqual(this.range, otherInfo.range)) {
                return false;
            } else {
                return this.steps == otherInfo.steps;
            }
        }
    }

    public int hashCode() {
        int result = Float.hashCode(this.current) * 31;
        return (result + this.range.hashCode()) * 31 + this.steps;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ProgressBarRangeInfo(current=");
        builder.append(this.current);
        builder.append(", range=");
        builder.append(this.range);
        builder.append(", steps=");
        builder.append(this.steps);
        builder.append(')');
        return builder.toString();
    }
}
