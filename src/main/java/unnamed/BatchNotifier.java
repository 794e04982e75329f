/*
 * Packs a fixed batch of items into one parcelable list and sends it through a RemoteWriter under
 * the holder's key. The constructor fixes items, flags and timeout, and each publishResults call
 * rebuilds the list from whatever items holds at that moment.
 */
package unnamed;

import android.os.RemoteException;

import java.util.List;

public final class BatchNotifier implements RemoteCallback {

    public final RemoteCallbackHolder owner;

    public final List items;

    public final int flags;

    public final long timeout;

    public BatchNotifier(RemoteCallbackHolder remoteCallbackHolder, List items, int flags, long timeout) {
        this.owner = remoteCallbackHolder;
        this.items = items;
        this.flags = flags;
        this.timeout = timeout;
    }

    @Override
    public final void publishResults(RemoteWriter remoteWriter, int sequenceNumber) throws RemoteException {
        RemoteKey remoteKey = this.owner.key;
        ListBuilder listBuilder = ListFactory.builder();
        // Every element must be a RemoteItem or the cast throws; an empty items list still sends
        // an empty batch.
        for (int index = 0; index < this.items.size(); index++) {
            listBuilder.add(((RemoteItem) this.items.get(index)).toParcelable(true));
        }
        ParcelList parcelList = listBuilder.build();
        remoteWriter.send(remoteKey, sequenceNumber, new ParcelableWrapper(parcelList), this.flags, this.timeout);
    }
}
