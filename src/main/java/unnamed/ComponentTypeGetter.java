/*
 * Wraps Class.getComponentType as a Kotlin one-argument function reference, shared through a
 * single static instance.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ComponentTypeGetter extends FunctionReferenceImpl implements Function1 {
	public static final ComponentTypeGetter instance = new ComponentTypeGetter(1, Class.class, "getComponentType", "getComponentType()Ljava/lang/Class;", 0);

	@Override
	public final Object invoke(Object obj) {
		Class cls = (Class) obj;
		// getClass throws NullPointerException for a null argument. A non-array class yields null
		// from getComponentType.
		cls.getClass();
		return cls.getComponentType();
	}

	public ComponentTypeGetter(int arity, Class owner, String name, String signature, int flags) {
		super(arity, owner, name, signature, flags);
	}
}
