/*
 * Supplier whose kind picks the result. Kind 0 builds a new StringScratch on every get, while
 * kinds 1 and 2 and any other value return Trampoline.b, Trampoline.c and Trampoline.a
 * respectively.
 */
package unnamed;

import io.github.expo.kolibri.binary.StringScratch;
import io.github.expo.modules.v2.args.Trampoline;

import java.util.function.Supplier;

public final class ValueSupplier implements Supplier {
	public final int kind;

	public ValueSupplier(int i) {
		this.kind = i;
	}

	@Override
	public final Object get() {
		switch (this.kind) {
			case 0:
				return new StringScratch();
			case 1:
				return Trampoline.b();
			case 2:
				return Trampoline.c();
			default:
				return Trampoline.a();
		}
	}
}
