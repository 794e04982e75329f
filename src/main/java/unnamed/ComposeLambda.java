/*
 * Holds the fifteen values for one ContentRenderer.render call and replays them when it is invoked
 * as a two-argument function. Of the call's arguments, only the ReactionState is used; the two
 * stored flag words pass through IdFactory.updateFlags before they are forwarded.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposeLambda implements Function2 {
    public final float value1;
    public final Flow flow;
    public final Appearance state;
    public final Action onDone;
    public final float value2;
    public final boolean flag;
    public final ChangeSource source;
    public final long time1;
    public final long time2;
    public final float value3;
    public final Function2 content;
    public final Function2 overlay;
    public final ReactionContext context;
    /**
     * changed and defaultsChanged are never modified, so every invoke forwards flags derived from
     * the same values.
     */
    public final int changed;
    public final int defaultsChanged;

    public ComposeLambda(float value1, Flow flow, Appearance state, Action onDone, float value2, boolean flag, ChangeSource source, long time1, long time2, float value3, Function2 content, Function2 overlay, ReactionContext context, int changed, int defaultsChanged) {
        this.value1 = value1;
        this.flow = flow;
        this.state = state;
        this.onDone = onDone;
        this.value2 = value2;
        this.flag = flag;
        this.source = source;
        this.time1 = time1;
        this.time2 = time2;
        this.value3 = value3;
        this.content = content;
        this.overlay = overlay;
        this.context = context;
        this.changed = changed;
        this.defaultsChanged = defaultsChanged;
    }

    @Override
    public final Object invoke(Object reactionState, Object index) {
        // The first argument must be a ReactionState. The second is only cast to Integer and
        // dereferenced, so a null or non-Integer index throws before anything renders.
        ReactionState state = (ReactionState) reactionState;
        ((Integer) index).getClass();
        // Bit 0 is forced on in changed before the update, e.g. changed 4 is passed in as 5.
        // defaultsChanged goes in unaltered.
        int j = IdFactory.updateFlags(changed | 1);
        int j2 = IdFactory.updateFlags(defaultsChanged);
        ContentRenderer.render(value1, flow, this.state, onDone, value2, flag,
                source, time1, time2, value3, content, overlay, context, state, j, j2);
        return Unit.INSTANCE;
    }
}
