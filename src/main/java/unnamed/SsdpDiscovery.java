/*
 * Discovers casting devices on the local network with SSDP. sendSearch multicasts one M-SEARCH per
 * search target. handleSearchResponse filters replies, refreshes the last-seen time of devices
 * already mapped by location or uuid, and hands each new location once to the executor. A
 * generation counter, bumped by stop, lets sends check isCurrentGeneration and drop work from an
 * earlier run. Mutable maps and resource fields are guarded by lock; stop detaches resources
 * inside it and closes them outside it.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;

public final class SsdpDiscovery {

    /**
     * Sent in this order, each as its own datagram; the last target asks every device to answer.
     */
    public static final List searchTargets = CollectionUtils.listOf(new String[]{"urn:schemas-upnp-org:device:MediaRenderer:1", "urn:schemas-upnp-org:device:MediaRenderer:2", "urn:schemas-upnp-org:service:AVTransport:1", "ssdp:all"});

    public boolean started;
    public DatagramSocket socket;
    public WifiManager.MulticastLock multicastLock;
    public ScheduledExecutorService scheduler;
    public ExecutorService executor;
    public final Context context;
    public final CastCallbackInvoker onDeviceFound;
    public final CastCallbackInvoker onDeviceLost;
    public final CastCallbackInvoker onError;

    /**
     * Monitor for started, socket, scheduler, executor, multicastLock and the four device maps.
     */
    public final Object lock;

    /**
     * Incremented on every stop, so a value captured earlier no longer matches once a run has
     * ended.
     */
    public final AtomicLong generation;

    public final LinkedHashMap devices;

    /**
     * Last time, in milliseconds, that each device id answered a search.
     */
    public final HashMap lastSeenTimes;

    /**
     * Looked up by the uuid taken from a reply's USN header to find a device id.
     */
    public final HashMap locationByUuid;

    /**
     * Looked up by a reply's location URL to find a device id, and checked before the uuid map.
     */
    public final HashMap uuidByLocation;

    /**
     * A concurrent set, so a location can be claimed without holding lock. add returns false for a
     * location already queued, which stops duplicate resolution until stop clears the set.
     */
    public final ConcurrentHashMap.KeySetView pendingLocations;

    public SsdpDiscovery(Context context, CastCallbackInvoker onDeviceFound, CastCallbackInvoker onDeviceLost, CastCallbackInvoker onError) {
        this.context = context;
        this.onDeviceFound = onDeviceFound;
        this.onDeviceLost = onDeviceLost;
        this.onError = onError;
        this.lock = new Object();
        this.generation = new AtomicLong(0L);
        this.devices = new LinkedHashMap<>();
        this.lastSeenTimes = new HashMap<>();
        this.locationByUuid = new HashMap<>();
        this.uuidByLocation = new HashMap<>();
        this.pendingLocations = ConcurrentHashMap.newKeySet();
    }

    /**
     * Stops discovery but keeps known devices and their mappings.
     */
    public static void stopQuietly(final SsdpDiscovery ssdpDiscovery) {
        ssdpDiscovery.stop(false);
    }

    public final void handleSearchResponse(final long searchGeneration, final String response, final String sourceAddress) {
        boolean known = true;
        // Only success status lines in either HTTP version, matched case-insensitively, are
        // considered; other replies are ignored.
        if (!StringMatching.startsWith(response, "HTTP/1.1 200", true) && !StringMatching.startsWith(response, "HTTP/1.0 200", true)) {
            return;
        }
        // Header name-value pairs come lazily from the response, and a later pair with the same
        // name replaces an earlier one.
        LazySequence headerPairs = SequenceUtils.mapNotNull(new CaseLambda(6, response), new CaseFunction(18));
        LinkedHashMap collected = new LinkedHashMap<>();
        Map headers = collected;
        SequenceIterator iterator = new SequenceIterator(headerPairs);
        while (iterator.hasNext()) {
            Pair pair = (Pair) iterator.next();
            headers.put(pair.getFirst(), pair.getSecond());
        }
        int size = headers.size();
        if (size != 0) {
            if (size == 1) {
                Map.Entry entry = (Map.Entry) collected.entrySet().iterator().next();
                headers = Collections.singletonMap(entry.getKey(), entry.getValue());
            }
        } else {
            headers = EmptyMaps.EMPTY;
        }
        String location = (String) headers.get("location");
        // Replies without a plain-HTTP location, matched case-insensitively, are dropped, since
        // the location is what gets resolved.
        if (location == null || !StringMatching.startsWith(location, "http://", true)) {
            return;
        }
        final String usn = (String) headers.get("usn");
        String uuid;
        if (usn != null) {
            // The uuid is the USN up to "::" with a leading "uuid:" removed, so "uuid:abc::urn:x"
            // gives "abc".
            uuid = StringUtils.removePrefix(StringUtils.substringBefore(usn, "::"), "uuid:");
        }
        else {
            uuid = null;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        synchronized (lock) {
            String deviceId = (String) this.uuidByLocation.get(location);
            if (deviceId == null) {
                if (uuid != null) {
                    deviceId = (String) this.locationByUuid.get(uuid);
                }
            }
            // A device already known by either key only has its last-seen time refreshed here.
            if (deviceId != null) {
                this.lastSeenTimes.put(deviceId, currentTimeMillis);
            }
            else {
                known = false;
            }
        }
        // unknown locations are resolved once on the executor
        if (!known && this.pendingLocations.add(location)) {
            Executor executor;
            synchronized (lock) {
                executor = this.executor;
            }
            if (executor != null) {
                // The executor is read under lock but used outside it. When it is null, no task is
                // queued.
                executor.execute(new CallbackRunnable(this, searchGeneration, location, sourceAddress, uuid));
            }
        }
    }

    /**
     * Returns true only while started and while n matches the current generation. Reading both
     * under lock keeps stop from slipping between the two checks.
     */
    public final boolean isCurrentGeneration(final long n) {
        synchronized (lock) {
            return this.started && this.generation.get() == n;
        }
    }

    public final void sendSearch(final DatagramSocket datagramSocket, long searchGeneration, boolean throwOnError) {
        try {
            CastCallbackInvoker onError = this.onError;
            // Nothing is sent for a stale generation or a closed socket. The generation is checked
            // again before each datagram, so a stop in mid-loop ends the sending.
            if (isCurrentGeneration(searchGeneration) && !datagramSocket.isClosed()) {
                try {
                    InetAddress group = InetAddress.getByName("239.255.255.250");
                    for (String target : (List<String>) searchTargets) {
                        if (!isCurrentGeneration(searchGeneration)) {
                            return;
                        }
                        String searchTargetLine = "ST: " + target + "\r\n";
                        // Each request goes to the multicast group on port 1900 with an MX of 3
                        // and a single ST line, encoded as UTF-8.
                        byte[] bytes = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\n"
                                + searchTargetLine + "USER-AGENT: Android UPnP/1.1 ExpoDlna/0.3\r\n\r\n").getBytes(TextCharsets.UTF_8);
                        datagramSocket.send(new DatagramPacket(bytes, bytes.length, group, 1900));
                    }
                    return;
                } catch (SecurityException e) {
                    // A SecurityException becomes DISCOVERY_PERMISSION_DENIED; other failures
                    // become DISCOVERY_SEND_ERROR with the exception message or a fixed fallback.
                    // With throwOnError the error is thrown; otherwise onError receives it only if
                    // the generation is still current.
                    DiscoveryException error = new DiscoveryException("DISCOVERY_PERMISSION_DENIED",
                            "Local-network permission is required to discover casting devices", true, e);
                    if (throwOnError) {
                        throw error;
                    }
                    if (isCurrentGeneration(searchGeneration)) {
                        onError.invoke(error);
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    DiscoveryException error = new DiscoveryException("DISCOVERY_SEND_ERROR",
                            message == null ? "Unable to send SSDP search" : message, true, e);
                    if (throwOnError) {
                        throw error;
                    }
                    if (isCurrentGeneration(searchGeneration)) {
                        onError.invoke(error);
                    }
                }
            }
        } catch (Throwable undeclared$) {
            // DiscoveryException and any other throwable pass through unchanged.
            throw rethrow$(undeclared$);
        }
    }

    public final void stop(boolean clearDevices) {
        DatagramSocket socket;
        ScheduledExecutorService scheduler;
        ExecutorService executor;
        WifiManager.MulticastLock multicastLock;
        synchronized (this.lock) {
            // Clearing started and bumping the generation together makes every isCurrentGeneration
            // check for the old run fail from here on.
            this.started = false;
            this.generation.incrementAndGet();
            socket = this.socket;
            this.socket = null;
            scheduler = this.scheduler;
            this.scheduler = null;
            executor = this.executor;
            this.executor = null;
            multicastLock = this.multicastLock;
            this.multicastLock = null;
            // Pending locations are always cleared, so a restart can resolve them again. The
            // device maps are cleared only when clearDevices is set.
            this.pendingLocations.clear();
            if (clearDevices) {
                this.devices.clear();
                this.lastSeenTimes.clear();
                this.locationByUuid.clear();
                this.uuidByLocation.clear();
            }
        }
        // Closing and shutdown act on the references detached above, after the lock has been left.
        if (socket != null) {
            socket.close();
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        // The lock is released only if it is still held.
        if (multicastLock != null && multicastLock.isHeld()) {
            try {
                multicastLock.release();
            } catch (Throwable e) {
                // release failures are ignored
            }
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
