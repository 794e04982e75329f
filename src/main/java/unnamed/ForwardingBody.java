/*
 * Body wrapper that reports its upstream's length and content type and serves the upstream's data
 * through a SourceWrapper tied to this body, buffered by BufferingSource.
 */
package unnamed;

public final class ForwardingBody extends StateListener {
    public final CallbackHandle listener;
    public final StateListener upstream;

    public ForwardingBody(StateListener upstream, CallbackHandle listener) {
        this.upstream = upstream;
        this.listener = listener;
    }

    @Override
    public final long contentLength() {
        StateListener stateListener = this.upstream;
        if (stateListener != null) {
            return stateListener.contentLength();
        }
        // With no upstream, the length is -1 and the content type null.
        return -1L;
    }

    @Override
    public final MediaTypeInfo contentType() {
        StateListener stateListener = this.upstream;
        if (stateListener != null) {
            return stateListener.contentType();
        }
        return null;
    }

    @Override
    public final SourceStream source() {
        StateListener stateListener = this.upstream;
        // Unlike the other two methods, this one reads upstream without a null check, so it needs
        // an upstream.
        return new BufferingSource(new SourceWrapper(stateListener.source(), this, 1));
    }
}
