/*
 * A two-argument function whose variant picks between two ReactionProcessor render calls. The
 * first argument is cast to ReactionState and passed on with the stored context, callback, policy,
 * tracker, data source and enabled flag. Both branches return Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ReactionFunction implements Function2 {
    public final boolean enabled;
    public final ReactionContext context;
    public final Action onChange;
    public final ReactionPolicy policy;
    public final ReactionTracker tracker;
    public final ChangeSource dataSource;
    /**
     * 0 selects renderPrimary; every other value selects renderSecondary.
     */
    public final int variant;

    public ReactionFunction(int i, int variant, ReactionContext reactionContext, Action onChange, ReactionPolicy reactionPolicy, ReactionTracker tracker, ChangeSource data, boolean enabled) {
        super();
        this.variant = variant;
        this.onChange = onChange;
        this.tracker = tracker;
        this.enabled = enabled;
        this.dataSource = data;
        this.policy = reactionPolicy;
        this.context = reactionContext;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // The first argument must be a ReactionState and the second an Integer, or the
                // cast throws ClassCastException.
                ReactionState state = (ReactionState) obj;
                ((Integer) obj2).intValue();
                // Both branches compute their flags with the same IdFactory.updateFlags call; only
                // the processor method differs.
                ReactionProcessor.renderPrimary(IdFactory.updateFlags(1572865), this.context, state, this.onChange, this.policy, this.tracker, this.dataSource, this.enabled);
                break;
            default:
                ReactionState state2 = (ReactionState) obj;
                ((Integer) obj2).intValue();
                ReactionProcessor.renderSecondary(IdFactory.updateFlags(1572865), this.context, state2, this.onChange, this.policy, this.tracker, this.dataSource, this.enabled);
                break;
        }
        return Unit.INSTANCE;
    }
}
