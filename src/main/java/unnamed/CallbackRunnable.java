/*
 * Runs one of two deferred callbacks chosen by kind, with the arguments stored in the shared
 * primary, secondary, tertiary, target and stamp fields. Kind 0 forwards a lost capture buffer to
 * a forwarder's callback. Kind 1 fetches and parses a device description from an SSDP location. It
 * then records the device in the discovery's maps under its lock and reports either a found device
 * or an error. All of this happens only while the generation captured when the task was built is
 * still current.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object target;
    /**
     * For kind 0 this holds the frame number, and for kind 1 it holds the discovery generation.
     */
    public final long stamp;

    public CallbackRunnable(CaptureCallbackForwarder forwarder, CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, Surface surface, long frameNumber) {
        this.kind = 0;
        this.target = forwarder;
        this.primary = cameraCaptureSession;
        this.secondary = captureRequest;
        this.tertiary = surface;
        this.stamp = frameNumber;
    }

    public CallbackRunnable(SsdpDiscovery ssdpDiscovery, long generation, String location, String origin, String uuid) {
        this.kind = 1;
        this.target = ssdpDiscovery;
        this.stamp = generation;
        this.primary = location;
        this.secondary = origin;
        this.tertiary = uuid;
    }

    @Override
    public final void run() {
        // Any kind other than 0 takes the discovery path, so only the two constructors decide the
        // branch.
        switch (this.kind) {
            case 0:
                CaptureCallbackForwarder forwarder = (CaptureCallbackForwarder) this.target;
                forwarder.callback.onCaptureBufferLost((CameraCaptureSession) this.primary, (CaptureRequest) this.secondary, (Surface) this.tertiary, this.stamp);
                return;
            default:
                SsdpDiscovery ssdpDiscovery = (SsdpDiscovery) this.target;
                long generation = this.stamp;
                String location = (String) this.primary;
                String origin = (String) this.secondary;
                String uuid = (String) this.tertiary;
                try {
                    // A stale generation skips the fetch entirely and reports no error, and the
                    // finally block still clears the pending location.
                    if (ssdpDiscovery.isCurrentGeneration(generation)) {
                        HttpResult response = HttpHelper.request(location, "GET", ReflectionSource.INSTANCE, null, 5000, 0);
                        int status = response.statusCode;
                        // Only 2xx responses are parsed. A 404, for example, falls to the throw
                        // below, and the first catch reports it through onError.
                        if (200 <= status && status < 300) {
                            DlnaDevice device = BoundedCache.parseDeviceDescription(response.body, location, origin);
                            if (device != null) {
                                boolean unchanged;
                                synchronized (ssdpDiscovery.lock) {
                                    // The generation is checked again under the lock because
                                    // discovery may have moved on during the network request. A
                                    // stale result then returns without touching any map.
                                    if (!ssdpDiscovery.isCurrentGeneration(generation)) {
                                        return;
                                    }
                                    DlnaDevice previous = (DlnaDevice) ssdpDiscovery.devices.put(device.id, device);
                                    ssdpDiscovery.lastSeenTimes.put(device.id, Long.valueOf(System.currentTimeMillis()));
                                    if (uuid != null && !StringChecks.isBlank(uuid)) {
                                        ssdpDiscovery.locationByUuid.put(uuid, device.id);
                                    }
                                    ssdpDiscovery.uuidByLocation.put(location, device.id);
                                    // A description equal to the stored one only refreshes the
                                    // timestamp and the maps. Anything else is passed to
                                    // onDeviceFound, outside the lock.
                                    unchanged = ObjectsUtil.areEqual(previous, device);
                                }
                                if (!unchanged) {
                                    ssdpDiscovery.onDeviceFound.invoke(device);
                                }
                            }
                            return;
                        }
                        throw new DetailedException(8, "DISCOVERY_DEVICE_INFO_HTTP_ERROR", "Device description HTTP " + response.statusCode, true);
                    }
                } catch (DetailedException e) {
                    if (ssdpDiscovery.isCurrentGeneration(generation)) {
                        ssdpDiscovery.onError.invoke(e);
                    }
                } catch (SecurityException e) {
                    if (ssdpDiscovery.isCurrentGeneration(generation)) {
                        String message = e.getMessage();
                        // A SecurityException becomes a URL error with its flag false, while other
                        // failures below pass true. The fallback text is used only when the
                        // exception has no message.
                        ssdpDiscovery.onError.invoke(new DetailedException("DISCOVERY_DEVICE_INFO_URL_ERROR", message == null ? "Device description is not on the local network" : message, false, e));
                    }
                } catch (Exception e) {
                    if (ssdpDiscovery.isCurrentGeneration(generation)) {
                        String message = e.getMessage();
                        ssdpDiscovery.onError.invoke(new DetailedException("DISCOVERY_DEVICE_DESCRIPTION_ERROR", message == null ? "Unable to read device description" : message, true, e));
                    }
                } finally {
                    // This runs on every path, including the early returns, so the same location
                    // can be queued again later.
                    ssdpDiscovery.pendingLocations.remove(location);
                }
                return;
        }
    }
}
