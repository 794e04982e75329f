/*
 * Contract for sending string-identified commands with ReadableArray arguments to a View or
 * NodeRef, and for setting named view properties.
 */
package unnamed;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

public interface ViewCommandDispatcher {
   void dispatchCommand(View view, String commandId, ReadableArray args);

   void setProperty(View view, String propName, Object value);

   void receiveCommand(NodeRef node, String commandId, ReadableArray args);
}
