/*
 * Implements one on4 callback whose behaviour depends on kind. Kinds 0 and 1 build an mo6 over
 * storage taken from the loader's context. Kinds 2 and 3 get a container from the loader and ask
 * the context's pr object for a value built from that container, the proto and the declaration's
 * return type.
 */
package unnamed;

public final class DeferredInvoker implements on4 {
    /**
     * 0 pairs with 2 and 1 pairs with 3; every value other than 0, 1 or 2 runs the default branch.
     */
    public final int kind;
    public final ce7 loader;
    public final cz8 proto;
    public final sy2 declaration;

    public DeferredInvoker(ce7 loader, cz8 proto, sy2 declaration, int kind) {
        this.kind = kind;
        this.loader = loader;
        this.proto = proto;
        this.declaration = declaration;
    }

    // Kinds 0 and 1 wrap kinds 2 and 3 in a lazily computed holder; kinds 2 and 3 do the loading.
    @Override
    public final Object invoke() {
        Object result;
        int kind = this.kind;
        sy2 declaration = this.declaration;
        cz8 proto = this.proto;
        ce7 loader = this.loader;
        switch (kind) {
            case 0:
                wx context = loader.a;
                po6 storage = ((wx2) context.a).a;
                // The new invoker keeps the same loader, proto and declaration and changes only
                // the kind, so the mo6 runs the loading branch later.
                return new mo6(storage, new DeferredInvoker(loader, proto, declaration, 2));
            case 1:
                wx context2 = loader.a;
                po6 storage2 = ((wx2) context2.a).a;
                return new mo6(storage2, new DeferredInvoker(loader, proto, declaration, 3));
            case 2:
                wx context3 = loader.a;
                d09 container = loader.a((cm2) context3.c);
                // getClass() is called only so that a missing container throws
                // NullPointerException before the value is built.
                container.getClass();
                pr constants = ((wx2) context3.a).e;
                c66 returnType = declaration.getReturnType();
                returnType.getClass();
                // Kind 2 casts the result of m to f22, while the default branch returns the result
                // of c without a cast.
                return (f22) constants.m(container, proto, returnType);
            default:
                wx context4 = loader.a;
                d09 container2 = loader.a((cm2) context4.c);
                container2.getClass();
                pr constants2 = ((wx2) context4.a).e;
                c66 returnType2 = declaration.getReturnType();
                returnType2.getClass();
                result = constants2.c(container2, proto, returnType2);
                break;
        }
        return result;
    }
}
