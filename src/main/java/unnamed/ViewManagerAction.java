/*
 * Runs one bulk operation over a list of React Native view managers when invoked. Mode 0 calls
 * `invalidate` on each manager and any other mode calls `trimMemory` on each; both return
 * `Unit.INSTANCE`.
 */
package unnamed;

import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;

import kotlin.Unit;

public final class ViewManagerAction implements Action {
    public final int mode;
    public final ArrayList managers;

    public ViewManagerAction(int mode, ArrayList managers) {
        this.mode = mode;
        this.managers = managers;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The list is cast unchecked, so an element that is not a `ViewManager` throws
                // `ClassCastException` while iterating.
                for (ViewManager manager : (ArrayList<ViewManager>) this.managers) {
                    manager.invalidate();
                }

                return Unit.INSTANCE;
            // Every mode except 0 takes this branch.
            default:
                for (ViewManager manager : (ArrayList<ViewManager>) this.managers) {
                    manager.trimMemory();
                }

                return Unit.INSTANCE;
        }
    }
}
