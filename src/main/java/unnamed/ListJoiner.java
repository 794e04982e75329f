/*
 * Joins the items of a list or iterator into one string, with a fixed separator between
 * neighbouring items and toString() for anything that is not already a CharSequence.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class ListJoiner {
	public final String separator;

  /**
   * The variant changes nothing: both branches reject a null separator through getClass() and
   * store it.
   */
  public ListJoiner(String separator, int variant){
    switch (variant) {
      case 1:
        separator.getClass();
        this.separator = separator;
        return;
      default:
        separator.getClass();
        this.separator = separator;
        return;
    }
  }
	
	public static CharSequence toCharSequence(Object object) {
    // A null item throws NullPointerException here, part way through a join.
    Objects.requireNonNull(object);
    return object instanceof CharSequence ? (CharSequence) object : object.toString();
  }
	/**
	 * The first item goes in without a separator, so n items get n - 1 separators; an empty
	 * iterator leaves the builder unchanged.
	 */
	public void appendJoined(StringBuilder builder, Iterator iterator){
		try{
	    if (iterator.hasNext()) {
        ((Appendable) builder).append(toCharSequence(iterator.next()));
        while (iterator.hasNext()) {
          ((Appendable) builder).append(separator);
          ((Appendable) builder).append(toCharSequence(iterator.next()));
        }
      }
		}catch(IOException ex){
			// An IOException is handed to ErrorReporter rather than propagated, leaving whatever
			// was appended so far.
			ErrorReporter.report(ex);
		}
   }
	/**
	 * ["a", 1, "b"] with ", " gives "a, 1, b"; an empty list gives "".
	 */
	public String join(List items) {
    Iterator iterator = items.iterator();
    StringBuilder builder = new StringBuilder();
    this.appendJoined(builder, iterator);
    return builder.toString();
  }
}
