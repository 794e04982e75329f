/*
 * Applies one media load request, made of a URL, title and MIME type, to the receiver passed to
 * invoke. Both paths accept only http or https URLs with a non-blank host, and otherwise throw an
 * error naming the target. The DLNA path builds DIDL-Lite metadata, replaces the renderer's
 * transport URI, sends Play, resets the player's tracking state under its lock, then starts
 * polling. The Cast path posts the load through main-thread actions and waits on its pending
 * result.
 */
package unnamed;

import android.net.Uri;

import com.google.android.gms.common.api.internal.BasePendingResult;

import java.net.URI;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MediaLoadAction implements Function1 {
    public final int kind;
    public final String mimeType;
    public final String title;
    public final String uri;

    public MediaLoadAction(String mediaUrl, String mediaTitle, String mediaType, int kind) {
        this.kind = kind;
        this.uri = mediaUrl;
        this.title = mediaTitle;
        this.mimeType = mediaType;
    }

    // Kind 0 loads the media on a DLNA renderer, any other kind on a Google Cast session.
    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    DlnaPlayer player = (DlnaPlayer) obj;
                    // Throws NullPointerException if the receiver is null.
                    player.getClass();
                    String mediaUrl = this.uri;
                    String mediaTitle = this.title;
                    String mediaType = this.mimeType;
                    URI parsedUri;
                    try {
                        parsedUri = new URI(mediaUrl);
                    } catch (Throwable th) {
                        // An unparseable URL leaves parsedUri null, which gives a null scheme and
                        // ends in the DLNA_MEDIA_UNAVAILABLE error below.
                        parsedUri = null;
                    }
                    String scheme = parsedUri != null ? parsedUri.getScheme() : null;
                    if (scheme != null) {
                        scheme = scheme.toLowerCase(Locale.ROOT);
                    }
                    if (CollectionUtils2.contains(xz.asList(new String[]{"http", "https"}), scheme)) {
                        String host = parsedUri != null ? parsedUri.getHost() : null;
                        if (host != null && !CharsJVM2.isBlank(host)) {
                            DlnaDevice device = player.requireConnection();
                            String titleText = (mediaTitle == null || CharsJVM2.isBlank(mediaTitle)) ? "Media" : mediaTitle;
                            if ((mediaType == null || CharsJVM2.isBlank(mediaType)) || KotlinStringUtils.endsWith(mediaType, "/*", false)) {
                                mediaType = null;
                            }
                            if (mediaType == null) {
                                String lowerCase = CharsJVM2.substringBefore(mediaUrl, '?').toLowerCase(Locale.ROOT);
                                mediaType = KotlinStringUtils.endsWith(lowerCase, ".m3u8", false) ? "application/x-mpegURL" : KotlinStringUtils.endsWith(lowerCase, ".mpd", false) ? "application/dash+xml" : KotlinStringUtils.endsWith(lowerCase, ".mp3", false) ? "audio/mpeg" : KotlinStringUtils.endsWith(lowerCase, ".m4a", false) ? "audio/mp4" : KotlinStringUtils.endsWith(lowerCase, ".flac", false) ? "audio/flac" : KotlinStringUtils.endsWith(lowerCase, ".wav", false) ? "audio/wav" : KotlinStringUtils.endsWith(lowerCase, ".webm", false) ? "video/webm" : "video/mp4";
                            }
                            // The DIDL upnp:class follows the type prefix: audio types become a
                            // music track, image types a photo, and everything else a video item.
                            String didlContentType = KotlinStringUtils.startsWith(mediaType, "audio/", true) ? "object.item.audioItem.musicTrack" : KotlinStringUtils.startsWith(mediaType, "image/", true) ? "object.item.imageItem.photo" : "object.item.videoItem";
                            // Title, type and URL are escaped with escapeXml before being placed
                            // in the metadata document.
                            String escapedTitle = BoundedCache.escapeXml(titleText);
                            String escapedType = BoundedCache.escapeXml(mediaType);
                            String escapedUrl = BoundedCache.escapeXml(mediaUrl);
                            String metadata = LayoutUtils.trimIndent(ConcatUtils.builderOf("\n    <DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"\n      xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n      xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"\n      xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">\n      <item id=\"0\" parentID=\"-1\" restricted=\"false\">\n        <dc:title>", escapedTitle, "</dc:title>\n        <upnp:class>", didlContentType, "</upnp:class>\n        <res protocolInfo=\"http-get:*:").append(escapedType).append(":*\">").append(escapedUrl).append("</res>\n      </item>\n    </DIDL-Lite>\n    ").toString());
                            try {
                                // Any failure while stopping earlier playback is ignored, so it
                                // cannot block the new load.
                                player.stop(false);
                            } catch (Throwable ignored) {
                            }
                            try {
                                player.sendSoapAction(device.avTransport, "SetAVTransportURI", zu6.mapOf(new Pair("InstanceID", "0"), new Pair("CurrentURI", mediaUrl), new Pair("CurrentURIMetaData", metadata)), 15000);
                            } catch (DetailedException e) {
                                // Only these two reasons lead to a single retry that sends the
                                // same URI with empty metadata. Any other DetailedException, and
                                // any failure of the retry, propagates.
                                if (!xz.asList(new String[]{"DLNA_UNSUPPORTED_FORMAT", "DLNA_COMMAND_FAILED"}).contains(e.reason)) {
                                    throw e;
                                }
                                player.sendSoapAction(device.avTransport, "SetAVTransportURI", zu6.mapOf(new Pair("InstanceID", "0"), new Pair("CurrentURI", mediaUrl), new Pair("CurrentURIMetaData", "")), 15000);
                            }
                            player.sendSoapAction(device.avTransport, "Play", zu6.mapOf(new Pair("InstanceID", "0"), new Pair("Speed", "1")), 15000);
                            // Under stateLock, generation is incremented, the transport state is
                            // set to PLAYING and all counters and flags are reset. Listeners are
                            // notified and polling starts only after the lock is released.
                            synchronized (player.stateLock) {
                                player.generation++;
                                player.transportState = "PLAYING";
                                player.duration = 0.0d;
                                player.position = 0.0d;
                                player.playRequested = true;
                                player.stopRequested = false;
                                player.hasStartedPlaying = false;
                                player.isCompleted = false;
                                player.pollFailures = 0;
                                player.stalledPollCount = 0;
                                player.transitionCount = 0;
                                player.errorCount = 0;
                            }
                            player.notifyStateListener();
                            player.startPolling();
                            return Unit.INSTANCE;
                        }
                    }
                    throw new DetailedException(12, "DLNA_MEDIA_UNAVAILABLE", "DLNA requires a remote HTTP(S) media URL", false);
                default:
                    CastSessionManager session = (CastSessionManager) obj;
                    session.getClass();
                    String castUrl = this.uri;
                    String castTitle = this.title;
                    String castType = this.mimeType;
                    Uri castUri = Uri.parse(castUrl);
                    String castScheme = castUri.getScheme();
                    if (castScheme != null) {
                        castScheme = castScheme.toLowerCase(Locale.ROOT);
                    }
                    if (CollectionUtils2.contains(xz.asList(new String[]{"http", "https"}), castScheme)) {
                        String castHost = castUri.getHost();
                        if (castHost != null && !CharsJVM2.isBlank(castHost)) {
                            // The load is posted with runOnMainThread, and its pending result is
                            // passed to awaitResult with the GOOGLE_CAST_MEDIA_LOAD_FAILED code.
                            // The second main-thread action is posted only after awaitResult
                            // returns.
                            Object pending = session.runOnMainThread(new ActionRunnable(session, castUrl, castType, castTitle, 5));
                            session.awaitResult((BasePendingResult) pending, "GOOGLE_CAST_MEDIA_LOAD_FAILED");
                            session.runOnMainThread(new CastSessionAction(session, 5));
                            return Unit.INSTANCE;
                        }
                    }
                    throw new CastMediaException("GOOGLE_CAST_INVALID_MEDIA_URL", "Google Cast requires a remote HTTP(S) media URL");
            }
        } catch (Throwable throwable) {
            // Every throwable, checked or not, leaves invoke as the same unwrapped object, since
            // Function1.invoke declares no checked exceptions.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
