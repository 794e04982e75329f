/*
 * Routes IME action codes either to the callbacks in keyboardActions or to default handling that
 * moves focus or hides the soft keyboard. focusManager and keyboardActions are assigned after
 * construction. They must be set before an action that reads them arrives, or the
 * uninitialized-property error is thrown.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/** Action Handler for Ime Actions. */
public final class ImeActionHandler {

  public final KeyboardController keyboardController;
  public FocusManager focusManager;
  public KeyboardActions keyboardActions;

  public ImeActionHandler(KeyboardController keyboardController) {
    this.keyboardController = keyboardController;
  }

  public final void onImeAction(int imeAction) {
    // Discards whether the action was handled.
    performAction(imeAction);
  }

  /** Default handling: actions 6 and 5 move the focus, action 7 hides the keyboard. */
  public final boolean performAction(int imeAction) {
    if (imeAction == 6) {
      FocusManager focusManager = this.focusManager;
      if (focusManager == null) {
        ObjectsUtil.throwUninitializedProperty("focusManager");
        throw null;
      }

      ((FocusManagerImpl) focusManager).moveFocus(1, true);
      return true;
    }

    if (imeAction == 5) {
      FocusManager focusManager = this.focusManager;
      if (focusManager == null) {
        ObjectsUtil.throwUninitializedProperty("focusManager");
        throw null;
      }

      ((FocusManagerImpl) focusManager).moveFocus(2, true);
      return true;
    }

    if (imeAction == 7) {
      KeyboardController keyboardController = this.keyboardController;
      // A null controller makes action 7 report unhandled instead of throwing.
      if (keyboardController != null) {
        ((SoftwareKeyboardController) keyboardController).hideKeyboard();
        return true;
      }
    }

    return false;
  }

  public final KeyboardActions getKeyboardActions() {
    KeyboardActions keyboardActions = this.keyboardActions;
    if (keyboardActions == null) {
      ObjectsUtil.throwUninitializedProperty("keyboardActions");
      throw null;
    }

    return keyboardActions;
  }

  /** Runs the keyboard action set for the IME action, or the default handling if none is set. */
  public final boolean handleImeAction(int imeAction) {
    final Function1 action;
    if (imeAction == 7) {
      action = getKeyboardActions().onDone;
    } else if (imeAction == 2) {
      action = getKeyboardActions().onGo;
    } else if (imeAction == 6) {
      action = getKeyboardActions().onNext;
    } else if (imeAction == 5) {
      action = getKeyboardActions().onPrevious;
    } else if (imeAction == 3) {
      action = getKeyboardActions().onSearch;
    } else if (imeAction == 4) {
      action = getKeyboardActions().onSend;
    } else {
      // Codes 1 and 0 have no callback. They go to performAction, which returns false for them.
      // Any other unknown code calls Errors.fail.
      if (imeAction != 1 && imeAction != 0) {
        Errors.fail("invalid ImeAction");
        return false;
      }

      action = null;
    }

    // A set callback takes precedence and receives this handler. With no callback, only codes 5, 6
    // and 7 can be handled by performAction.
    if (action != null) {
      action.invoke(this);
      return true;
    } else {
      return this.performAction(imeAction);
    }
  }

}
