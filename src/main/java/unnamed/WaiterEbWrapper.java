package unnamed;

// Holds a waiter; printed as WaiterEB(...)
public final class WaiterEbWrapper {
    public final WaiterHandle inner;

    public WaiterEbWrapper(WaiterHandle value) {
        this.inner = value;
    }

    @Override
    public final String toString() {
        // A null inner prints as WaiterEB(null).
        return "WaiterEB(" + this.inner + ")";
    }
}
