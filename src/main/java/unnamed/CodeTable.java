/*
 * Holds one static table from 58 distinct integer keys to integer codes, filled once when the
 * class is loaded. Callers read it through the shared SparseIntArray.
 */
package unnamed;

import android.util.SparseIntArray;

public abstract class CodeTable {
    /**
     * A key that is not in the table reads as 0 from get(key). The table never stores 0 as a
     * value, so a 0 result means the key is unmapped, and get(key, fallback) can choose a
     * different default.
     */
    public static final SparseIntArray CODE_MAP = new SparseIntArray();

    static {
        // The keys are appended out of ascending order. SparseIntArray.append falls back to a
        // sorted insert when a key is not larger than the last one, so binary-search lookups still
        // find every entry.
        CODE_MAP.append(97, 64);
        CODE_MAP.append(74, 65);
        CODE_MAP.append(83, 8);
        CODE_MAP.append(84, 9);
        CODE_MAP.append(86, 10);
        CODE_MAP.append(87, 11);
        CODE_MAP.append(93, 12);
        CODE_MAP.append(92, 13);
        CODE_MAP.append(64, 14);
        CODE_MAP.append(63, 15);
        CODE_MAP.append(59, 16);
        CODE_MAP.append(61, 52);
        CODE_MAP.append(60, 53);
        CODE_MAP.append(65, 2);
        CODE_MAP.append(67, 3);
        CODE_MAP.append(66, 4);
        CODE_MAP.append(102, 49);
        CODE_MAP.append(103, 50);
        CODE_MAP.append(71, 5);
        CODE_MAP.append(72, 6);
        CODE_MAP.append(73, 7);
        // Key 0 maps to 1, so a lookup of 0 can be told apart from the missing-key default of 0.
        CODE_MAP.append(0, 1);
        CODE_MAP.append(88, 17);
        CODE_MAP.append(89, 18);
        CODE_MAP.append(70, 19);
        CODE_MAP.append(69, 20);
        CODE_MAP.append(107, 21);
        CODE_MAP.append(110, 22);
        CODE_MAP.append(108, 23);
        CODE_MAP.append(105, 24);
        CODE_MAP.append(109, 25);
        CODE_MAP.append(106, 26);
        CODE_MAP.append(104, 55);
        CODE_MAP.append(111, 54);
        CODE_MAP.append(79, 29);
        CODE_MAP.append(94, 30);
        CODE_MAP.append(68, 44);
        CODE_MAP.append(81, 45);
        CODE_MAP.append(96, 46);
        CODE_MAP.append(80, 47);
        CODE_MAP.append(95, 48);
        CODE_MAP.append(57, 27);
        CODE_MAP.append(56, 28);
        CODE_MAP.append(98, 31);
        CODE_MAP.append(75, 32);
        CODE_MAP.append(100, 33);
        CODE_MAP.append(99, 34);
        CODE_MAP.append(101, 35);
        CODE_MAP.append(77, 36);
        CODE_MAP.append(76, 37);
        CODE_MAP.append(78, 38);
        CODE_MAP.append(82, 39);
        CODE_MAP.append(91, 40);
        CODE_MAP.append(85, 41);
        CODE_MAP.append(62, 42);
        CODE_MAP.append(58, 43);
        CODE_MAP.append(90, 51);
        CODE_MAP.append(113, 66);
    }
}
