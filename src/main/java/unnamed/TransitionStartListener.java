/*
 * Transition listener that asks a FragmentTransitionHelper to replace the targets on the stored
 * transition object when the transition starts, and detaches itself when the transition ends.
 * Cancel, pause and resume are ignored.
 */
package unnamed;

import android.transition.Transition;

import java.util.ArrayList;

public final class TransitionStartListener implements Transition.TransitionListener {
    public final FragmentTransitionHelper helper;
    public final Object transition;
    public final ArrayList targets;

    public TransitionStartListener(FragmentTransitionHelper fragmentTransitionHelper, Object obj, ArrayList arrayList) {
        this.helper = fragmentTransitionHelper;
        this.transition = obj;
        this.targets = arrayList;
    }

    @Override // android.transition.Transition.TransitionListener
    public final void onTransitionCancel(Transition transition) {
    }

    /**
     * Removing itself on end keeps this listener from firing again if the same Transition is run
     * later.
     */
    @Override // android.transition.Transition.TransitionListener
    public final void onTransitionEnd(Transition transition) {
        transition.removeListener(this);
    }

    @Override // android.transition.Transition.TransitionListener
    public final void onTransitionPause(Transition transition) {
    }

    @Override // android.transition.Transition.TransitionListener
    public final void onTransitionResume(Transition transition) {
    }

    /**
     * Passes the stored transition object, not the Transition argument, together with the stored
     * target list and null.
     */
    @Override // android.transition.Transition.TransitionListener
    public final void onTransitionStart(Transition transition) {
        Object obj = this.transition;
        this.helper.replaceTargets(obj, this.targets, null);
    }
}
