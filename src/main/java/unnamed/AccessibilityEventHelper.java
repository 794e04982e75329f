/*
 * Sets text-change bits on an accessibility event from a semantics node's configuration: 1 when an
 * IndexMapperKey value exists, 4 for a deletion and 2 for an insertion in the selection change,
 * OR-ed onto the event's existing bits.
 */
package unnamed;

import android.view.accessibility.AccessibilityEvent;

public abstract class AccessibilityEventHelper {
   public static final void populateTextChangeTypes(SemanticsNode node, AccessibilityEvent event) {
      SemanticsConfiguration config = node.config;
      TextChangeInfo change = (TextChangeInfo)config.props.get(SemanticsProperties.TextSelectionChange);
      int changeTypes;
      if ((IndexMapper)config.props.get(SemanticsProperties.IndexMapperKey) != null) {
         changeTypes = 1;
      } else {
         changeTypes = 0;
      }

      if (change != null && change.deletion) {
         changeTypes |= 4;
      }

      event.setTextChangeTypes((change != null && change.insertion ? changeTypes | 2 : changeTypes) | event.getTextChangeTypes());
   }
}
