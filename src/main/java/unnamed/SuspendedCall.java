package unnamed;

/**
 * Resumes a suspended StateMachine.run call: invokeSuspend stores the result it receives, sets the
 * high bit of resumeFlags, and calls run again with this object as the continuation. All other
 * arguments are null or zero; the public fields are not read here.
 */
public final class SuspendedCall extends Continuation2 {
    public SourceNode firstSource;
    public LockHandle lock;
    public ScopeRef scope;
    public SourceNode secondSource;
    public int stepIndex;
    public Long startTime;
    public ConfigHolder state;
    public Object result;
    public int resumeFlags;
    public final StateMachine owner;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        int i = this.resumeFlags;
        this.resumeFlags = i | Integer.MIN_VALUE;
        return this.owner.run(null, null, null, null, null, null, null, null, 0, null, null, this);
    }

    public SuspendedCall(StateMachine stateMachine, Continuation2 continuation2) {
        super(continuation2);
        this.owner = stateMachine;
    }
}
