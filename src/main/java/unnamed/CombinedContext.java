/*
 * Represents a context as a left-leaning chain in which each node holds its newest element, and
 * left holds everything added before it. The innermost left is a single element, never another
 * node. Lookup, key removal, folding and equality all walk this chain from the newest element
 * toward the oldest. plus folds another context's elements into this one through ContextFunction,
 * and toString folds the elements into bracketed text.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

public final class CombinedContext implements CoroutineContext2, Serializable {

    /**
     * Either another CombinedContext or, at the end of the chain, a single element; minusKey keeps
     * this rule by returning a lone element instead of pairing it with an empty context.
     */
    public final CoroutineContext2 left;
    public final ContextElement element;

    public CombinedContext(final ContextElement element, final CoroutineContext2 left) {
        left.getClass();
        element.getClass();
        this.left = left;
        this.element = element;
    }

    // Equal when both chains have the same size and every element of this one is found in the other
    @Override
    public final boolean equals(final Object other) {
        if (this != other) {
            if (other instanceof CombinedContext) {
                final CombinedContext combinedContext = (CombinedContext) other;
                // Counting starts at 2 because the innermost node contributes two elements, its
                // own and its non-combined left, and each further link adds one; a chain of three
                // nodes therefore counts 4.
                int size = 2;
                CombinedContext combinedContext2 = combinedContext;
                while (true) {
                    final CoroutineContext2 coroutineContext = combinedContext2.left;
                    CombinedContext nextCombine;
                    if (coroutineContext instanceof CombinedContext) {
                        nextCombine = (CombinedContext) coroutineContext;
                    } else {
                        nextCombine = null;
                    }
                    if (nextCombine == null) {
                        break;
                    }
                    combinedContext2 = nextCombine;
                    ++size;
                }
                CombinedContext combinedContext3 = this;
                int length = 2;
                while (true) {
                    final CoroutineContext2 coroutineContext2 = combinedContext3.left;
                    CombinedContext nextCombine2;
                    if (coroutineContext2 instanceof CombinedContext) {
                        nextCombine2 = (CombinedContext) coroutineContext2;
                    } else {
                        nextCombine2 = null;
                    }
                    if (nextCombine2 == null) {
                        break;
                    }
                    combinedContext3 = nextCombine2;
                    ++length;
                }
                // The element check below runs only one way, from this chain into other, so this
                // size test is what rejects an other holding extra elements.
                if (size != length) {
                    return false;
                }
                CombinedContext thus = this;
                boolean b;
                while (true) {
                    final ContextElement element = thus.element;
                    // other is asked for each element by key; a missing key yields null, which
                    // never equals the non-null element, so the result is false.
                    if (!ObjectsUtil.areEqual(combinedContext.get(element.getKey()), element)) {
                        b = false;
                        break;
                    }
                    final CoroutineContext2 left = thus.left;
                    if (!(left instanceof CombinedContext)) {
                        // The innermost left is the oldest element, and it is checked the same way
                        // before the loop ends.
                        left.getClass();
                        final ContextElement lastElement = (ContextElement) left;
                        b = ObjectsUtil.areEqual(combinedContext.get(lastElement.getKey()), lastElement);
                        break;
                    }
                    thus = (CombinedContext) left;
                }
                return b;
            }
            return false;
        }
        return true;
    }

    @Override
    public final Object fold(final Object o, final Function2 function2) {
        // Left is folded first, so the function sees elements oldest to newest, with this node's
        // element applied last.
        return function2.invoke(this.left.fold(o, function2), this.element);
    }

    @Override
    public final ContextElement get(ContextKey key) {
        CombinedContext combinedContext = this;
        key.getClass();
        while (true) {
            // Each element answers only for its own key, so the search moves left until a node
            // matches, and at the end of the chain the last element gives the answer.
            final ContextElement element = combinedContext.element.get(key);
            ContextElement element2;
            if (element != null) {
                element2 = element;
            } else {
                element2 = null;
            }
            if (element2 != null) {
                return element2;
            }
            final CoroutineContext2 left = combinedContext.left;
            if (!(left instanceof CombinedContext)) {
                return left.get(key);
            }
            combinedContext = (CombinedContext) left;
        }
    }

    @Override
    public final int hashCode() {
        // The hash is the sum of the element hashes down the chain, so it does not depend on
        // element order, as equals does not.
        return this.left.hashCode() + this.element.hashCode();
    }

    @Override
    public final CoroutineContext2 minusKey(ContextKey key) {
        key.getClass();
        final ContextElement element = this.element;
        // If the newest element has the key, removing it leaves exactly left.
        if (element.get(key) != null) {
            return this.left;
        }
        final CoroutineContext2 minusKey = this.left.minusKey(key);
        // When nothing further left had the key, this node is returned unchanged instead of being
        // rebuilt.
        if (minusKey == this.left) {
            return this;
        }
        // When removal empties the left side, the remaining element stands alone rather than being
        // paired with an empty context.
        if (minusKey == EmptyContext.INSTANCE) {
            return element;
        }
        return new CombinedContext(element, minusKey);
    }

    @Override
    public final CoroutineContext2 plus(CoroutineContext2 context) {
        context.getClass();
        if (context == EmptyContext.INSTANCE) {
            return this;
        }
        // Each element of context is folded into an accumulator that starts as this, one step at a
        // time through ContextFunction(7).
        return (CoroutineContext2) context.fold(this, new ContextFunction(7));
    }

    @Override
    public final String toString() {
        // Folding with TextFunction(9) from an empty string builds the element text, which is
        // placed between '[' and ']'.
        return MessageFormatter.appendClosed(new StringBuilder("["), (String) this.fold("", new TextFunction(9)), ']');
    }
}
