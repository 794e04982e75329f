/*
 * Defines character matchers with a factory that picks the smallest implementation for a given set
 * of characters. It also provides negation and a helper that renders a char as a backslash-u hex
 * escape.
 */
package unnamed;

public abstract class CharSet implements CharFilter {
    public abstract boolean matches(char c);

    public CharSet negate() {
        return new CompositeCharSet(this);
    }

    /**
     * Chooses by length. An empty string gives EmptyCharSet.INSTANCE, one char gives a
     * SingleCharSet, two give a PairCharSet, and longer strings give a CompositeCharSet.
     */
    public static CharSet of(String chars) {
        switch (chars.length()) {
            case 0:
                return EmptyCharSet.INSTANCE;
            case 1:
                return new SingleCharSet(chars.charAt(0), 0);
            case 2:
                return new PairCharSet(chars.charAt(0), chars.charAt(1));
            default:
                return new CompositeCharSet(chars);
        }
    }

    /**
     * Fills the four hex digits from the right, taking the low nibble on each round. For example,
     * 'A' (0x41) gives a backslash, u, then 0041.
     */
    public static String toUnicodeEscape(char c) {
        char[] result = {'\\', 'u', 0, 0, 0, 0};
        for (int i = 0; i < 4; i++) {
            result[5 - i] = "0123456789ABCDEF".charAt(c & 15);
            c = (char) (c >> 4);
        }
        return String.copyValueOf(result);
    }
}
