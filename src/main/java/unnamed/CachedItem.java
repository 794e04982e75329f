/*
 * Mutable record of a key and a main-axis size whose toString prints both; holder is one shared
 * static ColorSpecHolder.
 */
package unnamed;

public final class CachedItem {
    public static final ColorSpecHolder holder = new ColorSpecHolder();

    public Object key;
    public int mainAxisSize;

    @Override
    public final String toString() {
        Object key = this.key;
        int mainAxisSize = this.mainAxisSize;
        return "CachedItem(key=" + key + ", mainAxisSize=" + mainAxisSize + ")";
    }
}
