/*
 * Keeps one list that is used in two ways, sharing a locked flag. emit runs a callback over items
 * as Promise objects, and locked rejects a nested emit. concatenate treats items as byte arrays,
 * joins them into one buffer, empties the list, and leaves locked set.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class ObserverRegistry {
    public final ArrayList items;
    public boolean locked;

    public ObserverRegistry(int i) {
        switch (i) {
            case 1:
                this.items = new ArrayList();
                return;
            default:
                this.items = new ArrayList();
                return;
        }
    }

    /**
     * A nested call made from inside a callback is reported and skipped. locked is reset in
     * finally, so a throwing callback does not block later emits.
     */
    public void emit(Function1 function1) {
        if (this.locked) {
            CoroutineErrors.reportError("[RNScreens] Recursive emission on TabsNavigationStateObserverRegistry");
            return;
        }
        this.locked = true;
        try {
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                function1.invoke((Promise) it.next());
            }
        } finally {
            this.locked = false;
        }
    }

    public ByteBuffer concatenate(boolean z) {
        ArrayList arrayList = this.items;
        Iterator it = arrayList.iterator();
        int i = 0;
        while (it.hasNext()) {
            i += ((byte[]) it.next()).length;
        }
        // The first pass sums the lengths so the buffer is sized exactly. z chooses a direct
        // buffer over a heap buffer.
        ByteBuffer directByteBuffer = z ? ByteBuffer.allocateDirect(i) : ByteBuffer.allocate(i);
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            directByteBuffer.put((byte[]) it2.next());
        }
        arrayList.clear();
        // After this, emit on the same instance reports an error instead of running.
        this.locked = true;
        directByteBuffer.getClass();
        // The buffer is not flipped: its position equals its limit after the puts, so callers must
        // flip or rewind it before reading.
        return directByteBuffer;
    }
}
