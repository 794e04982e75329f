/*
 * Binder callback that receives arrays of table names; DESCRIPTOR replaces every '$' with '.' to
 * form its interface name.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface MultiInstanceInvalidationCallback extends IInterface {

	static final String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

	void onInvalidation(String[] tables) throws RemoteException;
}
