/*
 * Wraps a two-argument Kotlin function in FunctionWrapper, adding no behavior.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class Function2Adapter extends FunctionWrapper {
    public Function2Adapter(Function2 function2) {
        super(function2);
    }
}
