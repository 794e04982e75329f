/*
 * Adds emoji support to a TextView by passing input filters and the enabled state to the
 * EmojiProcessor held in helper.delegate. readAttributes reads the enabled flag from styled
 * attributes, defaults it to true when unset, and then applies it through updateEnabled.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public final class EmojiTextViewHelper {
    public final CustomerServiceCallback helper;
    public final TextView textView;

    public EmojiTextViewHelper(TextView textView) {
        this.textView = textView;
        this.helper = new CustomerServiceCallback(textView);
    }

    public final InputFilter[] getFilters(InputFilter[] inputFilterArr) {
        return ((EmojiProcessor) this.helper.delegate).getFilters(inputFilterArr);
    }

    public final void readAttributes(AttributeSet attributeSet, int i) {
        Context context = this.textView.getContext();
        boolean z = true;
        // The TypedArray is recycled in finally, so it is released even if reading throws, and
        // always before updateEnabled runs.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, Styleable.textViewAttrs, i, 0);
        try {
            if (obtainStyledAttributes.hasValue(14)) {
                z = obtainStyledAttributes.getBoolean(14, true);
            }
        } finally {
            obtainStyledAttributes.recycle();
        }
        updateEnabled(z);
    }

    public final void setEnabled(boolean z) {
        ((EmojiProcessor) this.helper.delegate).setEnabled(z);
    }

    public final void updateEnabled(boolean z) {
        ((EmojiProcessor) this.helper.delegate).updateEnabled(z);
    }
}
