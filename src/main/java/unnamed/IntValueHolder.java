/*
 * Result that carries one int, fixed at construction.
 */
package unnamed;

public final class IntValueHolder extends BaseResult {
    public final int value;

    public IntValueHolder(int intValue) {
        this.value = intValue;
    }
}
