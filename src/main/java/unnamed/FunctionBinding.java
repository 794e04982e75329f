/*
 * Adapts two Kotlin functions to Mapper. applyTo forwards its single argument to onSingle, and
 * applyWith forwards a LookupKey plus a value to onCombine; each returns whatever its function
 * returns.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FunctionBinding implements Mapper {
    public final Function2 onCombine;
    public final Function1 onSingle;

    public FunctionBinding(Function2 onCombine, Function1 onSingle) {
        this.onCombine = onCombine;
        this.onSingle = onSingle;
    }

    @Override
    public final Object applyTo(Object obj) {
        return this.onSingle.invoke(obj);
    }

    @Override
    public final Object applyWith(LookupKey lookupKey, Object obj) {
        return this.onCombine.invoke(lookupKey, obj);
    }
}
