/*
 * A LinearLayout that stores the component name passed to setName$ReactAndroid and reports it
 * through a non-crashing soft exception.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.react.bridge.ReactNoCrashSoftException;
import com.facebook.react.bridge.ReactSoftExceptionLogger;

/**
 * Placeholder view for a native component that has no registered view manager.
 */
public final class UnimplementedNativeView extends LinearLayout {

  public String nativeName;

  public UnimplementedNativeView(Context context) {
    super(context);
  }

  public final void setName$ReactAndroid(String str) {
    // Repeating the current name returns early, so each distinct non-empty name is reported once
    // per change. A null str throws here.
    if (str.equals(this.nativeName)) {
      return;
    }
    this.nativeName = str;
    // An empty name is stored but not reported.
    if (str.length() == 0) {
      return;
    }
    ReactSoftExceptionLogger.logSoftException(
        "ReactUnimplementedView",
        new ReactNoCrashSoftException(
            "UnimplementedView: native component '"
                + str
                + "' is not registered. Ensure the native library defines a ViewManager for this component."));
  }
}
