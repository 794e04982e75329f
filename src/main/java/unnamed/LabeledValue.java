/*
 * Name and value pair whose kind picks the text form used by toString.
 */
package unnamed;

public final class LabeledValue {
    public final String name;
    public final int kind;
    public final String value;

    public LabeledValue(String name, String value, int kind) {
        this.kind = kind;
        this.name = name;
        this.value = value;
    }

    @Override
    public final String toString() {
        int kind = this.kind;
        String value = this.value;
        String name = this.name;
        String result;
        // For example, name "f" and value "x" print as f(x) for kind 0 and as f, x for any other
        // kind; a null part prints as null.
        switch (kind) {
            case 0:
                result = name + '(' + value + ')';
                break;
            default:
                result = name + ", " + value;
                break;
        }

        return result;
    }
}
