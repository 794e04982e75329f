/*
 * Immutable value holding a width, height and format. Equality, hashing and the text form are all
 * based on those three fields.
 */
package unnamed;

public final class InputConfig {
    public final int format;
    public final int height;
    public final int width;

    public InputConfig(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    /**
     * Equal only to another InputConfig whose width, height and format all match. Identity is
     * checked first as a shortcut.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InputConfig)) {
            return false;
        }
        InputConfig inputConfig = (InputConfig) other;
        return this.width == inputConfig.width && this.height == inputConfig.height && this.format == inputConfig.format;
    }

    /**
     * Combines the fields in width, height, format order, starting from width times 31, with
     * HashMixer.mix folding in the height.
     */
    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(this.width) * 31;
        int mixed = HashMixer.mix(this.height, hash, 31);
        return Integer.hashCode(this.format) + mixed;
    }

    /**
     * The output starts with "InputConfigData(width=", followed by the width and the height. The
     * format and ')' are passed to HashCombiner.appendField.
     */
    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("InputConfigData(width=");
        stringBuilder.append(this.width);
        stringBuilder.append(", height=");
        stringBuilder.append(this.height);
        stringBuilder.append(", format=");
        return HashCombiner.appendField(stringBuilder, this.format, ')');
    }
}
