/*
 * Three shared strategies for applying a request through the context's delegate: kind 0 calls
 * visit, kind 1 throws UnsupportedOperationException, and any other kind calls visitAll.
 */
package unnamed;

public final class OperationKind extends OperationBase {
    public static final OperationKind PRIMARY = new OperationKind(0);
    public static final OperationKind SECONDARY = new OperationKind(2);
    /**
     * UNSUPPORTED is kind 1 and SECONDARY is kind 2, so SECONDARY takes the visitAll branch.
     */
    public static final OperationKind UNSUPPORTED = new OperationKind(1);
    public final int kind;

    public OperationKind(int i) {
        this.kind = i;
    }

    @Override // unnamed.OperationBase
    public final OperationResult apply(OperationContext operationContext, OperationRequest operationRequest) {
        switch (this.kind) {
            case 0:
                return operationContext.delegate.visit(operationRequest);
            case 1:
                throw new UnsupportedOperationException("Should not be called");
            default:
                return operationContext.delegate.visitAll(operationRequest);
        }
    }
}
