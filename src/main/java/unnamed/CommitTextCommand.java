/*
 * Edit command that commits a string into an edit buffer. It replaces the active composition if
 * there is one, otherwise the selection. It then collapses the selection to a cursor placed
 * relative to the committed text and clamped into the buffer.
 */
package unnamed;

public final class CommitTextCommand implements EditCommand {
    public final TextValue text;
    public final int newCursorPosition;

    public CommitTextCommand(String textContent, int cursorOffset) {
        this(new TextValue(textContent), cursorOffset);
    }

    public CommitTextCommand(TextValue value, int cursorOffset) {
        this.text = value;
        this.newCursorPosition = cursorOffset;
    }

    @Override
    public final void apply(EditBuffer buffer) {
        // Determine replacement range
        int markedStart = buffer.compositionStart;
        // The value -1 marks that no composition exists; only then is the current selection
        // replaced.
        if (markedStart != -1) {
            buffer.replace(markedStart, buffer.compositionEnd, this.text.text);
        } else {
            int selStart = buffer.selectionStart;
            int selEnd = buffer.selectionEnd;
            buffer.replace(selStart, selEnd, this.text.text);
        }

        // Compute new cursor position
        int selStart = buffer.selectionStart;
        int selEnd = buffer.selectionEnd;
        // If the selection is still a range after the replace, the base is -1; otherwise the base
        // is the collapsed cursor at selectionEnd.
        int baseCursor = selStart != selEnd ? -1 : selEnd;
        int rawPos = baseCursor + this.newCursorPosition;
        // A positive offset counts from the base minus one, and any other offset also subtracts
        // the text length. With base 5 and text "abc", offset 1 gives 5 and offset 0 gives 5-3=2.
        int finalPos = this.newCursorPosition > 0 ? rawPos - 1 : rawPos - this.text.text.length();
        
        // Clamp to valid range
        TextChars textWrapper = (TextChars) buffer.text;
        int maxPos = textWrapper.getLength();
        // Clamping pins negative results to 0 and results past the end to the text length.
        int clampedPos = MathUtil.clamp(finalPos, 0, maxPos);
        
        buffer.setSelection(clampedPos, clampedPos);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CommitTextCommand)) return false;
        
        String thisText = this.text.text;
        CommitTextCommand other = (CommitTextCommand) obj;
        String otherText = other.text.text;
        
        // Equality compares the raw string and the offset, which matches what hashCode combines.
        if (!ObjectsUtil.areEqual(thisText, otherText)) return false;
        return this.newCursorPosition == other.newCursorPosition;
    }

    @Override
    public final int hashCode() {
        return this.text.text.hashCode() * 31 + this.newCursorPosition;
    }

    @Override
    public final String toString() {
        return "CommitTextCommand(text='" + this.text.text + "', newCursorPosition=" + this.newCursorPosition + ")";
    }
}
