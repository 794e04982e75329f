/*
 * Resumes a suspended continuation with the outcome of sending one request. handle acts only while
 * the continuation is still suspended. It unregisters this callback from gate, sends the payload
 * through the sender's client under a counter-based id, and resumes with either the result or a
 * FailureResult.
 */
package unnamed;

public final class RequestContinuation implements RequestCallback {
    public final CancellableContinuation continuation;
    public final RequestSender gate;
    public final RequestSender sender;
    public final RequestOptions options;
    public final ErrorMapper errorHandler;

    public RequestContinuation(CancellableContinuation continuation, RequestSender gate, RequestSender sender, RequestOptions options, ErrorMapper errorHandler) {
        this.continuation = continuation;
        this.gate = gate;
        this.sender = sender;
        this.options = options;
        this.errorHandler = errorHandler;
    }

    @Override
    public final void handle(RequestPayload payload) {
        Object obj;
        CancellableContinuation continuation = this.continuation;
        // If the state is anything other than SuspendedMarker, the call does nothing, so a
        // repeated delivery neither sends again nor resumes twice.
        if (continuation.getState() instanceof SuspendedMarker) {
            // The callback is removed from gate before the send, so gate no longer holds it while
            // the request runs.
            this.gate.removeCallback(this);
            try {
                RequestSender sender = this.sender;
                // getAndIncrement gives each request its own suffix: a counter at 5 yields
                // "AppContext_rq#5" and leaves 6 for the next request.
                obj = sender.client.send("AppContext_rq#" + sender.requestCounter.getAndIncrement(), payload, this.options, this.errorHandler);
            } catch (Throwable th) {
                // Any Throwable, including Errors, is wrapped instead of thrown, so the
                // continuation is resumed in both outcomes.
                obj = new FailureResult(th);
            }
            continuation.resumeWith(obj);
        }
    }
}
