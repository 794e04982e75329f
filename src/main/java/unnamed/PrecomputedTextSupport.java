/*
 * Matcher that accepts a CharSequence only when it is a PrecomputedText; the int goes to the
 * superclass.
 */
package unnamed;

import android.text.PrecomputedText;

public final class PrecomputedTextSupport extends CharSequenceMatcher {
    public PrecomputedTextSupport(int i) {
        super(i);
    }

    @Override
    public final boolean matches(CharSequence charSequence) {
        return charSequence instanceof PrecomputedText;
    }
}
