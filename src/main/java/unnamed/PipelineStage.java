/*
 * A two-argument callback that captures a full set of pipeline inputs at construction. When
 * invoked with a ReactionState, it replays those inputs unchanged into Pipeline.run. All fields
 * are final, so every invocation passes the same captured values, and only the ReactionState
 * differs between calls. The Integer passed as the second argument is only null-checked.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PipelineStage implements Function2 {
    public final Long startTime;
    public final Long endTime;
    public final long period;
    public final int encoder;
    public final Function2 operation;
    public final Function1 format;
    public final StageModel inlined;
    public final StageRange mapper;
    public final StageFormatter decoder;
    public final StageFilter source;
    public final StageStyle startEffect;
    public final StageSlot endEffect;
    public final StageSlot sink;
    public final StageSlot key;

    /**
     * Stores each input in the field of the same name. invoke later hands them to Pipeline.run in
     * this same parameter order.
     */
    public PipelineStage(Long startTime, Long endTime, long period, int encoder, Function2 operation, Function1 format, StageModel inlined, StageRange mapper, StageFormatter decoder, StageFilter source, StageStyle startEffect, StageSlot endEffect, StageSlot sink, StageSlot key, int flags) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.period = period;
        this.encoder = encoder;
        this.operation = operation;
        this.format = format;
        this.inlined = inlined;
        this.mapper = mapper;
        this.decoder = decoder;
        this.source = source;
        this.startEffect = startEffect;
        this.endEffect = endEffect;
        this.sink = sink;
        this.key = key;
    }

    /**
     * The changed flags passed to Pipeline.run always come from updateChangedFlags(1), whatever
     * integer the caller supplies. The return value is always Unit.
     */
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ReactionState reactionState = (ReactionState) obj;
        ((Integer) obj2).getClass();
        int changedFlags = ChangedFlagsUtil.updateChangedFlags(1);
        Pipeline.run(this.startTime, this.endTime, this.period, this.encoder, this.operation, this.format, this.inlined, this.mapper, this.decoder, this.source, this.startEffect, this.endEffect, this.sink, this.key, reactionState, changedFlags);
        return Unit.INSTANCE;
    }
}
