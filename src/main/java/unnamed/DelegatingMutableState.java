/*
 * Value reads and writes pass straight to the wrapped MutableValueState, while getContext always
 * reports the TaskScope fixed at construction; the wrapper keeps no value of its own.
 */
package unnamed;

// Mutable state wrapper that also carries a context
public final class DelegatingMutableState implements MutableValueState, ContextOwner {
    public final MutableValueState delegate;
    public final TaskScope owner;

    public DelegatingMutableState(MutableValueState st, TaskScope own) {
        this.delegate = st;
        this.owner = own;
    }

    @Override
    public final Object currentValue() {
        return this.delegate.currentValue();
    }

    @Override
    public final Object getValue() {
        return this.delegate.getValue();
    }

    @Override
    public final TaskScope getContext() {
        return this.owner;
    }

    @Override
    public final void setValue(Object val) {
        this.delegate.setValue(val);
    }
}
