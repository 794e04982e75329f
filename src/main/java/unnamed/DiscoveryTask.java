/*
 * Runs one of three module operations, chosen by a code, for the module it was built with. The
 * search branch picks a network and opens a UDP socket routed over it. It takes a Wi-Fi multicast
 * lock when needed and stores the socket, both thread pools and the lock in the discovery's state
 * under its lock. It then starts the socket task, sends the first search and schedules periodic
 * refresh and expiry work. A second branch builds the player, discovery and session-manager
 * helpers from the app context, and the third releases them once. Setup failures surface as
 * DetailedException codes, and checked exceptions escape through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ListIterator;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public final class DiscoveryTask implements Action {
    /**
     * 0 starts a search, 1 creates the module helpers, and any other value runs teardown.
     */
    public final int action;
    public final ExpoDlnaModule discovery;

    public DiscoveryTask(ExpoDlnaModule module, int action) {
        this.action = action;
        this.discovery = module;
    }

    @Override
    public final Object invoke() {
        try {
            int action = this.action;
            ExpoDlnaModule discovery = this.discovery;
            switch (action) {
                case 0: {
                    // stop(true) runs before the network is chosen, so it is called even when the
                    // search later fails with a network error.
                    SsdpDiscovery discovery2 = ExpoDlnaModule.getDiscovery(discovery);
                    discovery2.stop(true);
                    Object systemService = discovery2.context.getSystemService("connectivity");
                    ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
                    if (connectivityManager == null) {
                        throw new DetailedException(8, "DISCOVERY_NETWORK_ERROR", "Network service is unavailable", true);
                    }
                    Network[] allNetworks = connectivityManager.getAllNetworks();
                    // The active network goes in first so it is tried before the rest. The
                    // contains check below keeps it from being added twice when getAllNetworks
                    // also lists it.
                    GrowableList copyOf = CollectionUtils3.newList();
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        copyOf.add(activeNetwork);
                    }
                    for (Network network : allNetworks) {
                        if (!copyOf.contains(network)) {
                            copyOf.add(network);
                        }
                    }
                    ListIterator listIterator = CollectionUtils3.freeze(copyOf).listIterator(0);
                    SelectedNetwork selected;
                    // Takes the first network in that order that reports Wi-Fi or Ethernet.
                    // Networks with null capabilities or other transports are skipped, and running
                    // out of networks ends the search with a network error. Example: an active
                    // network with neither transport followed by a Wi-Fi one gives the Wi-Fi
                    // network with isWifi true.
                    while (true) {
                        ListCursor cursor = (ListCursor) listIterator;
                        if (!cursor.hasNext()) {
                            throw new DetailedException(8, "DISCOVERY_NETWORK_ERROR", "Connect to Wi-Fi or Ethernet before searching", true);
                        }
                        Network network2 = (Network) cursor.next();
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network2);
                        if (networkCapabilities != null) {
                            // transport 1 is Wi-Fi, transport 3 is Ethernet
                            if (networkCapabilities.hasTransport(1)) {
                                selected = new SelectedNetwork(true, Objects.requireNonNull(network2));
                                break;
                            } else if (networkCapabilities.hasTransport(3)) {
                                selected = new SelectedNetwork(false, Objects.requireNonNull(network2));
                                break;
                            }
                        }
                    }
                    DatagramSocket socket = null;
                    try {
                        // The socket is created unbound so address reuse can be enabled before
                        // bind, as DatagramSocket expects. Port 0 lets the system pick a free
                        // port, and the 1000 ms timeout stops a receive from blocking longer than
                        // a second.
                        socket = new DatagramSocket(null);
                        socket.setReuseAddress(true);
                        socket.bind(new InetSocketAddress(0));
                        socket.setSoTimeout(1000);
                        // Routes this socket's traffic over the chosen network rather than the
                        // default one.
                        selected.network.bindSocket(socket);
                    } catch (SecurityException e) {
                        if (socket != null) {
                            socket.close();
                        }
                        throw new DetailedException("DISCOVERY_PERMISSION_DENIED", "Local-network permission is required to discover casting devices", true, e);
                    } catch (Exception e) {
                        if (socket != null) {
                            socket.close();
                        }
                        String message = e.getMessage();
                        if (message == null) {
                            message = "Unable to open SSDP socket";
                        }
                        throw new DetailedException("DISCOVERY_BIND_ERROR", message, true, e);
                    }
                    // Both pools are created before the multicast lock, so the lock's failure
                    // handlers must shut them down along with the socket. The incremented counter
                    // value is passed to every task started below and to sendSearch.
                    ScheduledExecutorService newScheduledThreadPool = Executors.newScheduledThreadPool(2);
                    ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(3);
                    long incrementAndGet = discovery2.searchCounter.incrementAndGet();
                    WifiManager.MulticastLock multicastLock = null;
                    try {
                        if (selected.isWifi) {
                            Object systemService2 = discovery2.context.getApplicationContext().getSystemService("wifi");
                            WifiManager wifiManager = systemService2 instanceof WifiManager ? (WifiManager) systemService2 : null;
                            if (wifiManager == null) {
                                throw new DetailedException(8, "DISCOVERY_NETWORK_ERROR", "Wi-Fi service is unavailable", true);
                            }
                            multicastLock = wifiManager.createMulticastLock("ExpoDlnaDiscovery");
                            // Not reference counted, so one release frees the lock however many
                            // times acquire ran. The lock is taken only on Wi-Fi; on Ethernet
                            // multicastLock stays null.
                            multicastLock.setReferenceCounted(false);
                            multicastLock.acquire();
                        }
                    } catch (SecurityException e2) {
                        socket.close();
                        newScheduledThreadPool.shutdownNow();
                        newFixedThreadPool.shutdownNow();
                        throw new DetailedException("DISCOVERY_PERMISSION_DENIED", "Local-network permission is required to discover casting devices", true, e2);
                    } catch (Exception e3) {
                        socket.close();
                        newScheduledThreadPool.shutdownNow();
                        newFixedThreadPool.shutdownNow();
                        String message = e3.getMessage();
                        if (message == null) {
                            message = "Unable to enable Wi-Fi multicast";
                        }
                        throw new DetailedException("DISCOVERY_MULTICAST_ERROR", message, true, e3);
                    }
                    // Everything is published under stateLock before any task runs or the first
                    // search is sent, so the stop(true) after a failed send is called with this
                    // search's socket, pools and lock already stored.
                    synchronized (discovery2.stateLock) {
                        discovery2.active = true;
                        discovery2.socket = socket;
                        discovery2.scheduler = newScheduledThreadPool;
                        discovery2.workers = newFixedThreadPool;
                        discovery2.multicastLock = multicastLock;
                    }
                    newScheduledThreadPool.execute(new SocketTask(discovery2, socket, incrementAndGet, 0));
                    try {
                        // lets the DetailedException from sendSearch be caught below
                        if (false) {
                            throw (DetailedException) null;
                        }
                        // A DetailedException from the first send stops the discovery and is
                        // rethrown, so the caller sees the send error rather than a running
                        // search.
                        discovery2.sendSearch(socket, incrementAndGet, true);
                    } catch (DetailedException e) {
                        discovery2.stop(true);
                        throw e;
                    }
                    SocketTask refreshTask = new SocketTask(discovery2, socket, incrementAndGet, 1);
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    // The refresh and expiry tasks each first run 15 seconds after start, then
                    // every 15 seconds, on the two-thread scheduler.
                    newScheduledThreadPool.scheduleAtFixedRate(refreshTask, 15L, 15L, timeUnit);
                    newScheduledThreadPool.scheduleAtFixedRate(new ExpiryTask(discovery2, incrementAndGet, 0), 15L, 15L, timeUnit);
                    return Unit.INSTANCE;
                }
                case 1: {
                    // Helpers are built only when a current context and its application context
                    // both exist; otherwise the module's fields are left as they were.
                    Context context = discovery.appContext().host.currentContext();
                    if (context != null) {
                        Context applicationContext = context.getApplicationContext();
                        if (applicationContext != null) {
                            discovery.dlnaPlayer = new DlnaPlayer(new CastCallbackInvoker(discovery, 0), new ErrorListener(discovery, 0));
                            discovery.ssdpDiscovery = new SsdpDiscovery(applicationContext, new CastCallbackInvoker(discovery, 1), new CastCallbackInvoker(discovery, 2), new CastCallbackInvoker(discovery, 3));
                            discovery.castSessionManager = new CastSessionManager(applicationContext, new CastCallbackInvoker(discovery, 4), new CastCallbackInvoker(discovery, 5), new ModuleCallback(1, discovery));
                        }
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    // compareAndSet lets only the first call run teardown; later or concurrent
                    // calls return without touching the helpers.
                    if (discovery.destroyed.compareAndSet(false, true)) {
                        SsdpDiscovery ssdpDiscovery = discovery.ssdpDiscovery;
                        if (ssdpDiscovery != null) {
                            ssdpDiscovery.stop(true);
                        }
                        DlnaPlayer dlnaPlayer = discovery.dlnaPlayer;
                        if (dlnaPlayer != null) {
                            dlnaPlayer.disconnect(false);
                        }
                        CastSessionManager castSessionManager = discovery.castSessionManager;
                        if (castSessionManager != null) {
                            castSessionManager.submit(new CastStatusRequest(castSessionManager, 0));
                        }
                        // Fields are nulled only after each helper has been told to stop.
                        // removeCallbacksAndMessages(null) drops every message still queued on the
                        // main handler.
                        discovery.ssdpDiscovery = null;
                        discovery.dlnaPlayer = null;
                        discovery.castSessionManager = null;
                        discovery.mainHandler.removeCallbacksAndMessages(null);
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Catching Throwable and rethrowing through sneakyThrow lets checked exceptions leave
            // invoke even though it declares none. sneakyThrow never returns; the throw keyword
            // here only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
