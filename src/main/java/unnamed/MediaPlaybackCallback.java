/*
 * A Binder callback contract, as an IInterface, that carries playback notifications:
 * disconnection, state, progress, seeks and stops, item and list changes, track and volume
 * changes, metadata, info, events, custom actions and command results. Most calls take an int plus
 * Bundles or a List, and nearly all declare RemoteException for failures across the process
 * boundary.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface MediaPlaybackCallback extends IInterface {
    void onCustomAction(int i, Bundle bundle) throws RemoteException;

    void onDisconnected() throws RemoteException;

    void onEvent(int i, Bundle bundle, Bundle bundle2) throws RemoteException;

    void onInfo(int i, Bundle bundle) throws RemoteException;

    void onItemChanged(Bundle bundle, int i, boolean z) throws RemoteException;

    void onListUpdated(int i, List list) throws RemoteException;

    void onMetadata(int i, Bundle bundle);

    void onProgress(int i, Bundle bundle, Bundle bundle2) throws RemoteException;

    void onResult(int i, Bundle bundle) throws RemoteException;

    void onSeek(int i, Bundle bundle) throws RemoteException;

    void onStateChanged(int i, Bundle bundle, Bundle bundle2) throws RemoteException;

    void onStopped(int i) throws RemoteException;

    void onTracksChanged(int i, List list) throws RemoteException;

    void onVolumeChanged(int i, int i2, int i3) throws RemoteException;
}
