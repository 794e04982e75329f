/*
 * Drives a LibVLC media player for a LibVlcPlayerView. It applies the view's delay and track
 * settings, attaches extra subtitle or other sources, reports video dimensions and tears
 * everything down. The player, the LibVLC instance, the scope and the update job are mutable
 * fields shared by these methods. Most player-facing methods do nothing, or report zeros, while
 * mediaPlayer is null, and background work only launches while scope is set. release clears all of
 * these fields, so later calls fall into those null paths.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewParent;

import expo.modules.libvlcplayer.LibVlcPlayerView;
import expo.modules.libvlcplayer.records.Delays;
import expo.modules.libvlcplayer.records.Slave;
import expo.modules.libvlcplayer.records.Tracks;
import expo.modules.libvlcplayer.records.Video;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.videolan.libvlc.Dialog;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.util.VLCVideoLayout;

public final class LibVlcPlayerController {
    public AssetFileDescriptor assetFileDescriptor;
    public final Context context;
    public Dialog dialog;
    public boolean isActive;
    public boolean isPrepared;
    public boolean isVisible;
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer;
    public ScopeContext scope;
    public final LibVlcPlayerView view;
    public FailureReportingTask updateJob;
    public final VLCVideoLayout videoLayout;
    public final VLCVideoLayout secondaryVideoLayout;

    /**
     * Launches the block as a PlayerTask in a scope built from the controller's scope. When scope
     * is null, as after release, the block is dropped without running.
     */
    public static void withPlayer(LibVlcPlayerController controller, Function1 block) {
        ScopeContext scope = controller.scope;
        if (scope != null) {
            CoroutineLauncher.launch(ScopeFactory.create(scope), null, null, new PlayerTask(controller, "Player not available", block, null, 10), 3);
        }
    }

    /**
     * Each Slave is handled on its own: a failure dispatches an error event through the view and
     * moves on to the next entry instead of aborting the list.
     */
    public final void addSlaves(List list) {
        for (Slave slave : (List<Slave>) list) {
            String source = slave.getSource();
            int slaveType;
            // Only the exact type "subtitle" maps to slave type 0; any other type becomes 1.
            if (Equality.areEqual(slave.getType(), "subtitle")) {
                slaveType = 0;
            } else {
                slaveType = 1;
            }
            Boolean selected = slave.getSelected();
            // A missing selected flag means the slave is added without being selected.
            boolean select = selected != null ? selected.booleanValue() : false;
            try {
                // Parsing with java.net.URI is only a syntax check. A source containing a space,
                // for example, fails here and is skipped before the player is touched.
                new URI(source);
            } catch (Exception e) {
                Map map = MapUtil.singleton("message", StringConcat.concat("Invalid source, ", slave.getType(), " could not be added"));
                ((EventCallback) this.view.getOnEncounteredError()).dispatch(map);
                continue;
            }
            MediaPlayer mediaPlayer = this.mediaPlayer;
            // A source that passes the check is silently ignored when there is no player yet.
            if (mediaPlayer != null) {
                Uri uri = Uri.parse(source);
                Integer rawId = resolveRawResource(source);
                if (rawId != null) {
                    // Copy the raw resource into the cache and use its file URI
                    Context context = this.context;
                    // The copy goes to cacheDir/ExpoLibVlcPlayer/<source>, so the same source name
                    // overwrites the same file on every call. mkdirs runs before the resource
                    // stream is opened.
                    File file = new File(context.getCacheDir(), "ExpoLibVlcPlayer");
                    File file2 = new File(file, source);
                    try {
                        int intValue = rawId.intValue();
                        file.mkdirs();
                        InputStream input = context.getResources().openRawResource(intValue);
                        try {
                            FileOutputStream output = new FileOutputStream(file2);
                            try {
                                // Copies in 8192-byte chunks. On failure the output and then the
                                // input are closed before the error propagates to the outer catch,
                                // which reports it.
                                StreamCopier.copy(input, output, 8192);
                            } catch (Throwable th) {
                                Closeables.closeFinally(output, th);
                                throw th;
                            }
                            output.close();
                        } catch (Throwable th) {
                            Closeables.closeFinally(input, th);
                            throw th;
                        }
                        input.close();
                        // The slave's URI switches to the cached file only after both streams are
                        // closed.
                        uri = Uri.fromFile(file2);
                    } catch (Exception e) {
                        Map map = MapUtil.singleton("message", StringConcat.concat("Failed to copy resource, ", slave.getType(), " could not be added"));
                        ((EventCallback) this.view.getOnEncounteredError()).dispatch(map);
                        continue;
                    }
                }
                mediaPlayer.addSlave(slaveType, uri, select);
            }
        }
    }

    public final void applyDelays() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            LibVlcPlayerView libVlcPlayerView = this.view;
            // Reads the audio and subtitle delays from the view. A null Delays object or a null
            // component leaves that player delay unchanged, and values are truncated to long, so
            // 1.9 becomes 1.
            Delays delays = libVlcPlayerView.getDelays();
            Number subtitle = null;
            Number audio;
            if (delays != null) {
                audio = delays.getAudio();
            } else {
                audio = null;
            }
            Delays delays2 = libVlcPlayerView.getDelays();
            if (delays2 != null) {
                subtitle = delays2.getSubtitle();
            }
            if (audio != null) {
                mediaPlayer.setAudioDelay(audio.longValue());
            }
            if (subtitle != null) {
                mediaPlayer.setSpuDelay(subtitle.longValue());
            }
        }
    }

    public final void applyTracks() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            LibVlcPlayerView libVlcPlayerView = this.view;
            // The view's audio, video and subtitle indices are applied with track types 0, 1 and
            // 2. Any missing value leaves that type's current selection alone.
            Tracks tracks = libVlcPlayerView.getTracks();
            Number subtitle = null;
            Number audio;
            if (tracks != null) {
                audio = tracks.getAudio();
            } else {
                audio = null;
            }
            Tracks tracks2 = libVlcPlayerView.getTracks();
            Number video;
            if (tracks2 != null) {
                video = tracks2.getVideo();
            } else {
                video = null;
            }
            Tracks tracks3 = libVlcPlayerView.getTracks();
            if (tracks3 != null) {
                subtitle = tracks3.getSubtitle();
            }
            if (audio != null) {
                selectTrackOfType(mediaPlayer, audio.intValue(), 0);
            }
            if (video != null) {
                selectTrackOfType(mediaPlayer, video.intValue(), 1);
            }
            if (subtitle != null) {
                selectTrackOfType(mediaPlayer, subtitle.intValue(), 2);
            }
        }
    }

    public final void release() {
        // The update job is cancelled before anything else is torn down.
        CancellableJob job = this.updateJob;
        if (job != null) {
            job.cancel(null);
        }
        MediaPlayer mediaPlayer = this.mediaPlayer;
        // detachViews is called only when views are currently attached.
        if (mediaPlayer != null && mediaPlayer.getVLCVout().areViewsAttached()) {
            mediaPlayer.detachViews();
        }
        ViewParent parent = this.videoLayout.getParent();
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        // The layout is removed only when it has a ViewGroup parent, and the removal is done on
        // the view itself.
        if (viewGroup != null) {
            this.view.removeView(this.videoLayout);
        }
        ScopeContext scope = this.scope;
        if (scope != null) {
            // The task receives the current LibVLC, player and asset descriptor before those
            // fields are nulled below, so it still gets those instances. With a null scope no task
            // is launched.
            CoroutineLauncher.launch(ScopeFactory.create(scope), null, null, new PlayerTask(this.libVlc, this.mediaPlayer, this.assetFileDescriptor, null, 9), 3);
        }
        // Clearing these fields sends later calls down their null paths. isPrepared, isActive and
        // isVisible are left unchanged.
        this.libVlc = null;
        this.mediaPlayer = null;
        this.dialog = null;
        this.scope = null;
        this.assetFileDescriptor = null;
        this.updateJob = null;
    }

    public final Integer resolveRawResource(String str) {
        // Returns null for any string with a URI scheme, such as one starting with https:. A bare
        // name like "intro" is looked up among the package's raw resources, and identifier 0 means
        // there is no match.
        if (Uri.parse(str).getScheme() != null) {
            return null;
        }
        Context context = this.context;
        int identifier = context.getResources().getIdentifier(str, "raw", context.getPackageName());
        if (identifier != 0) {
            return Integer.valueOf(identifier);
        }
        return null;
    }

    /**
     * Asks the callback whether to stop; otherwise tries again later with a doubled delay.
     */
    public final void scheduleRetry(final int attempt, final double delay, final Function1 callback) {
        boolean exhausted;
        if (attempt > 2) {
            exhausted = true;
        } else {
            exhausted = false;
        }
        // The callback gets the exhausted flag and returns true to stop; retrying also stops once
        // attempt exceeds 2. With delay 100: attempt 0 posts at once and keeps 100, attempt 1
        // waits 100 and passes 200, attempt 2 waits 200 and passes 400, and attempt 3 only calls
        // the callback with true.
        if (!((Boolean) callback.invoke(Boolean.valueOf(exhausted))).booleanValue() && !exhausted) {
            final double nextDelay = attempt > 0 ? delay * 2.0d : delay;
            // The first retry has no wait. Later waits are the delay truncated to whole
            // milliseconds for postDelayed.
            long delayMs = (long) (attempt > 0 ? delay : 0.0d);
            LibVlcPlayerView libVlcPlayerView = this.view;
            libVlcPlayerView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    scheduleRetry(attempt + 1, nextDelay, callback);
                }
            }, delayMs);
        }
    }

    /**
     * index is a position in the array of tracks of that type, not a track id, so index 1 of [a,
     * b] selects b.id. -1 clears the type's selection, and an index with no track changes nothing.
     */
    public static final void selectTrackOfType(MediaPlayer mediaPlayer, int index, int type) {
        IMedia.Track[] tracks = mediaPlayer.getTracks(type);
        IMedia.Track track;
        if (tracks != null) {
            track = (IMedia.Track) ArrayUtil.getOrNull(index, tracks);
        } else {
            track = null;
        }
        if (index == -1) {
            mediaPlayer.unselectTrackType(type);
        } else if (track != null) {
            mediaPlayer.selectTrack(track.id);
        }
    }

    /**
     * Both video layouts are built from the view's context. The controller starts active and
     * visible, with no player until one is assigned.
     */
    public LibVlcPlayerController(LibVlcPlayerView libVlcPlayerView) {
        this.view = libVlcPlayerView;
        this.context = libVlcPlayerView.getContext();
        this.videoLayout = new VLCVideoLayout(context);
        this.secondaryVideoLayout = new VLCVideoLayout(context);
        this.isActive = true;
        this.isVisible = true;
    }

    /**
     * True only when the selected video track reports a positive width and height. With no player
     * or no video track, getVideoInfo yields zeros, so the result is false.
     */
    public final boolean hasVideoSize() {
        Video videoInfo = getVideoInfo();
        if (videoInfo.getWidth() > 0 && videoInfo.getHeight() > 0) {
            return true;
        }
        return false;
    }

    public final Video getVideoInfo() {
        IMedia.Track selectedTrack;
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            selectedTrack = mediaPlayer.getSelectedTrack(1);
        } else {
            selectedTrack = null;
        }
        IMedia.VideoTrack videoTrack = selectedTrack instanceof IMedia.VideoTrack ? (IMedia.VideoTrack) selectedTrack : null;
        if (videoTrack == null) {
            // With no player or no selected VideoTrack, the result is a Video built from zeros.
            return new Video(0, 0, 0, 0, 15, null);
        }
        // Frame rate uses integer division, so 30000/1001 gives 29. It is 0 when the denominator
        // is 0, which avoids dividing by zero.
        return new Video(videoTrack.width, videoTrack.height, videoTrack.frameRateDen != 0 ? videoTrack.frameRateNum / videoTrack.frameRateDen : 0, videoTrack.bitrate);
    }
}
