/*
 * Binder stub base whose asInterface turns an IBinder into a FlagProvider. It prefers a
 * same-process implementation and otherwise wraps the binder in a proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class FlagProviderStub extends BinderStub implements FlagProvider {
    public FlagProviderStub() {
    }

    public static FlagProvider asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.flags.IFlagProvider");
        // A local interface that is not a FlagProvider also falls back to the proxy.
        return localInterface instanceof FlagProvider ? (FlagProvider) localInterface : new FlagProviderProxy(binder);
    }
}
