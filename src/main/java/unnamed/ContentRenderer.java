/*
 * Captures nine values at construction. When invoked with a Composer as its first argument, it
 * forwards them unchanged to ContentRenderer2.render, together with change flags computed by
 * ChangedFlags.update from a fixed constant. Because the fields are final and set once, every
 * invocation renders the same captured values; only the Composer differs between calls.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ContentRenderer implements Function2 {
    public final boolean $animationsEnabled;
    public final PlaybackProgressCallback $colorScheme;
    public final ContentDispatcher $dispatcher;
    public final boolean $expanded;
    public final ReactionContext $modifier;
    public final float $scale;
    public final Action $shapeStyle;
    public final Alignment $state;
    public final Flow $stateHolder;

    public ContentRenderer(boolean animationsEnabled, Action shapeStyle, Flow stateHolder, ContentDispatcher dispatcher, Alignment state, PlaybackProgressCallback colorScheme, boolean expanded, float scale, ReactionContext modifier, int changed) {
        this.$animationsEnabled = animationsEnabled;
        this.$shapeStyle = shapeStyle;
        this.$stateHolder = stateHolder;
        this.$dispatcher = dispatcher;
        this.$state = state;
        this.$colorScheme = colorScheme;
        this.$expanded = expanded;
        this.$scale = scale;
        this.$modifier = modifier;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        // The flags come from a constant rather than from the caller, so each call passes the same
        // flags.
        int changedFlags = ChangedFlags.update(100859905);
        ContentRenderer2.render(this.$animationsEnabled, this.$shapeStyle, this.$stateHolder, this.$dispatcher, this.$state, this.$colorScheme, this.$expanded, this.$scale, this.$modifier, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
