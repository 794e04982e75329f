/*
 * Passes a GeneratedMessageBase to MessageBaseWrapper and adds nothing else.
 */
package unnamed;

public final class ForwardingWrapper extends MessageBaseWrapper {
    public ForwardingWrapper(GeneratedMessageBase base) {
        super(base);
    }
}
