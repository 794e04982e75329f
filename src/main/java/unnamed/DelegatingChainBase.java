/*
 * Base for chains that forward their read accessors to the chain returned by delegate() and create
 * transformed copies by passing that chain to wrap(). Both transform directions go through
 * transformInput, so the direction given does not change the result here.
 */
package unnamed;

import java.util.List;

public abstract class DelegatingChainBase extends SimpleChain {
    public abstract SimpleChain delegate();

    public abstract DelegatingChainBase wrap(SimpleChain other);

    @Override
    public ChainResult transformTo(FlowDirection flowDirection) {
        return this.transformInput(flowDirection);
    }

    @Override
    public ChainOutput transformFrom(FlowDirection flowDirection) {
        return this.transformInput(flowDirection);
    }

    /**
     * The direction is only checked for null. A null direction or a null delegate throws
     * NullPointerException before wrap is reached.
     */
    public SimpleChain transformInput(FlowDirection flowDirection) {
        flowDirection.getClass();
        SimpleChain otherChain = this.delegate();
        otherChain.getClass();
        return this.wrap(otherChain);
    }

    @Override
    public final List getItems() {
        // delegate() is called again on every accessor, so whatever chain a subclass currently
        // returns decides what these getters report.
        List result = this.delegate().getItems();
        return result;
    }

    @Override
    public final LabelInfo getLabel() {
        LabelInfo result = this.delegate().getLabel();
        return result;
    }

    @Override
    public final ChainFlow getFlow() {
        ChainFlow result = this.delegate().getFlow();
        return result;
    }

    @Override
    public ChainMetadata getMetadata() {
        ChainMetadata result = this.delegate().getMetadata();
        return result;
    }

    @Override
    public boolean isEnabled() {
        boolean result = this.delegate().isEnabled();
        return result;
    }
}
