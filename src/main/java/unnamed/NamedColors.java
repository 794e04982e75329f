/*
 * Lookup table from lowercase color names to packed 32-bit color ints, filled once in the static
 * initializer when the class is first used and then read through the public NAMED_COLORS map. The
 * class has no instance members and, being abstract, cannot be created, so it serves only as a
 * holder for that map. A lookup is a plain HashMap get, so it is case-sensitive and returns null
 * for any name not listed, including a listed name in other case or with extra spaces; callers
 * must lowercase and trim names before asking.
 */
package unnamed;

import java.util.HashMap;

public abstract class NamedColors {

    /**
     * Raw HashMap with String keys and boxed Integer values; it is public, static and mutable, so
     * any code with access can add or replace entries after initialization.
     */
    public static final HashMap NAMED_COLORS;

    static {
        // The argument is only an initial capacity, which HashMap rounds up to a table of 64, and
        // the map grows as the 149 entries below are added. Each key is put once, so no entry
        // replaces another.
        NAMED_COLORS = new HashMap(47);
        // Values are written as signed decimal ints, and every one from here through yellowgreen
        // lies between -16777216 and -1, so its top byte is 0xFF; for example aliceblue, -984833,
        // is 0xFFF0F8FF as a 32-bit pattern.
        NAMED_COLORS.put("aliceblue", -984833);
        NAMED_COLORS.put("antiquewhite", -332841);
        // aqua and cyan, further down, hold the same value, so two names resolve to one color.
        NAMED_COLORS.put("aqua", -16711681);
        NAMED_COLORS.put("aquamarine", -8388652);
        NAMED_COLORS.put("azure", -983041);
        NAMED_COLORS.put("beige", -657956);
        NAMED_COLORS.put("bisque", -6972);
        // Worked example: black is -16777216, which is -2^24 or 0xFF000000, so its top byte is
        // 0xFF and its lower three bytes are all zero; it is also the smallest value in the table.
        NAMED_COLORS.put("black", -16777216);
        NAMED_COLORS.put("blanchedalmond", -5171);
        NAMED_COLORS.put("blue", -16776961);
        NAMED_COLORS.put("blueviolet", -7722014);
        NAMED_COLORS.put("brown", -5952982);
        NAMED_COLORS.put("burlywood", -2180985);
        NAMED_COLORS.put("cadetblue", -10510688);
        NAMED_COLORS.put("chartreuse", -8388864);
        NAMED_COLORS.put("chocolate", -2987746);
        NAMED_COLORS.put("coral", -32944);
        NAMED_COLORS.put("cornflowerblue", -10185235);
        NAMED_COLORS.put("cornsilk", -1828);
        NAMED_COLORS.put("crimson", -2354116);
        NAMED_COLORS.put("cyan", -16711681);
        NAMED_COLORS.put("darkblue", -16777077);
        NAMED_COLORS.put("darkcyan", -16741493);
        NAMED_COLORS.put("darkgoldenrod", -4684277);
        // Spelling variants such as darkgray and darkgrey are separate keys with equal values, so
        // both spellings resolve; the other gray and grey pairs work the same way.
        NAMED_COLORS.put("darkgray", -5658199);
        NAMED_COLORS.put("darkgreen", -16751616);
        NAMED_COLORS.put("darkgrey", -5658199);
        NAMED_COLORS.put("darkkhaki", -4343957);
        NAMED_COLORS.put("darkmagenta", -7667573);
        NAMED_COLORS.put("darkolivegreen", -11179217);
        NAMED_COLORS.put("darkorange", -29696);
        NAMED_COLORS.put("darkorchid", -6737204);
        NAMED_COLORS.put("darkred", -7667712);
        NAMED_COLORS.put("darksalmon", -1468806);
        NAMED_COLORS.put("darkseagreen", -7357297);
        NAMED_COLORS.put("darkslateblue", -12042869);
        NAMED_COLORS.put("darkslategray", -13676721);
        NAMED_COLORS.put("darkslategrey", -13676721);
        NAMED_COLORS.put("darkturquoise", -16724271);
        NAMED_COLORS.put("darkviolet", -7077677);
        NAMED_COLORS.put("deeppink", -60269);
        NAMED_COLORS.put("deepskyblue", -16728065);
        NAMED_COLORS.put("dimgray", -9868951);
        NAMED_COLORS.put("dimgrey", -9868951);
        NAMED_COLORS.put("dodgerblue", -14774017);
        NAMED_COLORS.put("firebrick", -5103070);
        NAMED_COLORS.put("floralwhite", -1296);
        NAMED_COLORS.put("forestgreen", -14513374);
        // fuchsia and magenta share -65281, the pattern 0xFFFF00FF, another pair of names for one
        // value.
        NAMED_COLORS.put("fuchsia", -65281);
        NAMED_COLORS.put("gainsboro", -2302756);
        NAMED_COLORS.put("ghostwhite", -460545);
        NAMED_COLORS.put("gold", -10496);
        NAMED_COLORS.put("goldenrod", -2448096);
        NAMED_COLORS.put("gray", -8355712);
        NAMED_COLORS.put("green", -16744448);
        NAMED_COLORS.put("greenyellow", -5374161);
        NAMED_COLORS.put("grey", -8355712);
        NAMED_COLORS.put("honeydew", -983056);
        NAMED_COLORS.put("hotpink", -38476);
        NAMED_COLORS.put("indianred", -3318692);
        NAMED_COLORS.put("indigo", -11861886);
        NAMED_COLORS.put("ivory", -16);
        NAMED_COLORS.put("khaki", -989556);
        NAMED_COLORS.put("lavender", -1644806);
        NAMED_COLORS.put("lavenderblush", -3851);
        NAMED_COLORS.put("lawngreen", -8586240);
        NAMED_COLORS.put("lemonchiffon", -1331);
        NAMED_COLORS.put("lightblue", -5383962);
        NAMED_COLORS.put("lightcoral", -1015680);
        NAMED_COLORS.put("lightcyan", -2031617);
        NAMED_COLORS.put("lightgoldenrodyellow", -329006);
        NAMED_COLORS.put("lightgray", -2894893);
        NAMED_COLORS.put("lightgreen", -7278960);
        NAMED_COLORS.put("lightgrey", -2894893);
        NAMED_COLORS.put("lightpink", -18751);
        NAMED_COLORS.put("lightsalmon", -24454);
        NAMED_COLORS.put("lightseagreen", -14634326);
        NAMED_COLORS.put("lightskyblue", -7876870);
        NAMED_COLORS.put("lightslategray", -8943463);
        NAMED_COLORS.put("lightslategrey", -8943463);
        NAMED_COLORS.put("lightsteelblue", -5192482);
        NAMED_COLORS.put("lightyellow", -32);
        NAMED_COLORS.put("lime", -16711936);
        NAMED_COLORS.put("limegreen", -13447886);
        NAMED_COLORS.put("linen", -331546);
        NAMED_COLORS.put("magenta", -65281);
        NAMED_COLORS.put("maroon", -8388608);
        NAMED_COLORS.put("mediumaquamarine", -10039894);
        NAMED_COLORS.put("mediumblue", -16777011);
        NAMED_COLORS.put("mediumorchid", -4565549);
        NAMED_COLORS.put("mediumpurple", -7114533);
        NAMED_COLORS.put("mediumseagreen", -12799119);
        NAMED_COLORS.put("mediumslateblue", -8689426);
        NAMED_COLORS.put("mediumspringgreen", -16713062);
        NAMED_COLORS.put("mediumturquoise", -12004916);
        NAMED_COLORS.put("mediumvioletred", -3730043);
        NAMED_COLORS.put("midnightblue", -15132304);
        NAMED_COLORS.put("mintcream", -655366);
        NAMED_COLORS.put("mistyrose", -6943);
        NAMED_COLORS.put("moccasin", -6987);
        NAMED_COLORS.put("navajowhite", -8531);
        NAMED_COLORS.put("navy", -16777088);
        NAMED_COLORS.put("oldlace", -133658);
        NAMED_COLORS.put("olive", -8355840);
        NAMED_COLORS.put("olivedrab", -9728477);
        NAMED_COLORS.put("orange", -23296);
        NAMED_COLORS.put("orangered", -47872);
        NAMED_COLORS.put("orchid", -2461482);
        NAMED_COLORS.put("palegoldenrod", -1120086);
        NAMED_COLORS.put("palegreen", -6751336);
        NAMED_COLORS.put("paleturquoise", -5247250);
        NAMED_COLORS.put("palevioletred", -2396013);
        NAMED_COLORS.put("papayawhip", -4139);
        NAMED_COLORS.put("peachpuff", -9543);
        NAMED_COLORS.put("peru", -3308225);
        NAMED_COLORS.put("pink", -16181);
        NAMED_COLORS.put("plum", -2252579);
        NAMED_COLORS.put("powderblue", -5185306);
        NAMED_COLORS.put("purple", -8388480);
        NAMED_COLORS.put("rebeccapurple", -10079335);
        // red is -65536, the pattern 0xFFFF0000: top two bytes set, lower two clear.
        NAMED_COLORS.put("red", -65536);
        NAMED_COLORS.put("rosybrown", -4419697);
        NAMED_COLORS.put("royalblue", -12490271);
        NAMED_COLORS.put("saddlebrown", -7650029);
        NAMED_COLORS.put("salmon", -360334);
        NAMED_COLORS.put("sandybrown", -744352);
        NAMED_COLORS.put("seagreen", -13726889);
        NAMED_COLORS.put("seashell", -2578);
        NAMED_COLORS.put("sienna", -6270419);
        NAMED_COLORS.put("silver", -4144960);
        NAMED_COLORS.put("skyblue", -7876885);
        NAMED_COLORS.put("slateblue", -9807155);
        NAMED_COLORS.put("slategray", -9404272);
        NAMED_COLORS.put("slategrey", -9404272);
        NAMED_COLORS.put("snow", -1286);
        NAMED_COLORS.put("springgreen", -16711809);
        NAMED_COLORS.put("steelblue", -12156236);
        NAMED_COLORS.put("tan", -2968436);
        NAMED_COLORS.put("teal", -16744320);
        NAMED_COLORS.put("thistle", -2572328);
        NAMED_COLORS.put("tomato", -40121);
        NAMED_COLORS.put("turquoise", -12525360);
        NAMED_COLORS.put("violet", -1146130);
        NAMED_COLORS.put("wheat", -663885);
        // white is -1, all 32 bits set, the largest value in the table apart from transparent.
        NAMED_COLORS.put("white", -1);
        NAMED_COLORS.put("whitesmoke", -657931);
        NAMED_COLORS.put("yellow", -256);
        NAMED_COLORS.put("yellowgreen", -6632142);
        // transparent is the only entry with value 0 and so the only non-negative value in the
        // table, the one entry whose top byte is not 0xFF.
        NAMED_COLORS.put("transparent", 0);
    }
}
