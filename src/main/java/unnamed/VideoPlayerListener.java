/*
 * Player listener that copies playback callbacks into the VideoPlayer it wraps. Simple callbacks
 * write the new value through setValue. The state and error callbacks pass the player and a status
 * to VideoPlayer.E. The track callbacks capture the selected subtitle and audio tracks before and
 * after handing an event to n0, then pass change events on. onTracksChanged also rebuilds the list
 * of distinct video tracks, attaching HLS variant urls when the manifest has them, and emits
 * change events only for what actually differs.
 */
package unnamed;

import android.net.Uri;

import expo.modules.video.enums.PlayerStatus;
import expo.modules.video.player.VideoPlayer;
import expo.modules.video.records.AudioTrack;
import expo.modules.video.records.SubtitleTrack;
import expo.modules.video.records.VideoRange;
import expo.modules.video.records.VideoSize;
import expo.modules.video.records.VideoSource;
import expo.modules.video.records.VideoTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

public final class VideoPlayerListener implements PlayerListener {
   public final VideoPlayer player;

   public VideoPlayerListener(VideoPlayer player) {
      this.player = player;
   }

   @Override
   public final void onIsPlayingChanged(boolean isPlaying) {
      this.player.n.setValue(VideoPlayer.Z[1], isPlaying);
   }

   @Override
   public final void onMediaItemTransition(DownloadTask3 mediaItem, int reason) {
      VideoPlayer player = this.player;
      // Reason 0 leads to an ItemTransitionEvent passed to n0. Any other reason instead resets w
      // to 0 and x to false.
      if (reason == 0) {
         player.n0(new ItemTransitionEvent());
      } else {
         player.w = 0.0F;
         player.x = false;
      }

      player.g.setUpdating(false);
   }

   @Override
   public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
      this.player.A.setValue(VideoPlayer.Z[5], playbackParameters);
   }

   @Override
   public final void onPlaybackStateChanged(int playbackState) {
      VideoPlayer player = this.player;
      PlayerController playerView = player.i;
      // checkThread runs before playbackInfo is read. States other than 1 skip the error check
      // entirely.
      if (playbackState == 1) {
         playerView.checkThread();
         // An idle player with a pending error is reported through onPlayerErrorChanged
         if (playerView.playbackInfo.playbackError != null) {
            return;
         }
      }

      // In state 3, w is refreshed from getDuration divided by 1000 and x from
      // isCurrentMediaItemLive, before the status is recomputed; for example, a duration of 12500
      // gives 12.5.
      if (playbackState == 3) {
         player.w = (float) playerView.getDuration() / 1000.0F;
         player.x = playerView.isCurrentMediaItemLive();
      }

      // Every state that reaches here, including state 1 without an error, is mapped by D and
      // passed to E with a null error.
      VideoPlayer.E(player, VideoPlayer.D(player, playbackState), null);
   }

   @Override
   public final void onPlayerErrorChanged(PlayerError playbackException) {
      VideoPlayer player = this.player;
      // A non-null error resets w and x and reports ERROR with the error attached, without looking
      // at the playback state.
      if (playbackException != null) {
         player.w = 0.0F;
         player.x = false;
         VideoPlayer.E(player, PlayerStatus.ERROR, playbackException);
         return;
      }

      // A cleared error falls back to the status derived from the current playback state, the same
      // way onPlaybackStateChanged reports it.
      VideoPlayer.E(player, VideoPlayer.D(player, player.i.getPlaybackState()), null);
   }

   @Override
   public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
      VideoPlayer player = this.player;
      // The selected tracks are captured before n0 sees the parameters event, so the old selection
      // can be reported alongside the new one.
      SubtitleTrack previousSubtitleTrack = SubtitleTrackCompanion.fromFormat(player.g.selectedFormat);
      AudioTrack previousAudioTrack = AudioTrackCompanion.fromFormat(player.h.selectedFormat);
      player.n0(new TrackSelectionParametersChangedEvent(parameters));
      SubtitleTrack newSubtitleTrack = SubtitleTrackCompanion.fromFormat(player.g.selectedFormat);
      AudioTrack newAudioTrack = AudioTrackCompanion.fromFormat(player.h.selectedFormat);
      // Both change events are passed on even when the selection did not change; onTracksChanged
      // compares first instead.
      player.n0(new SubtitleTrackChangedEvent(newSubtitleTrack, previousSubtitleTrack));
      player.n0(new AudioTrackChangedEvent(newAudioTrack, previousAudioTrack));
   }

   @Override
   public final void onTracksChanged(Tracks tracks) {
      VideoPlayer player = this.player;
      // The track lists are copied because g.tracks and h.tracks are read again after n0. The
      // copies keep the old contents for comparison even if those lists are changed in place.
      ArrayList previousSubtitleTracks = new ArrayList<>(player.g.tracks);
      ArrayList previousAudioTracks = new ArrayList<>(player.h.tracks);
      SubtitleTrack previousSubtitleTrack = SubtitleTrackCompanion.fromFormat(player.g.selectedFormat);
      AudioTrack previousAudioTrack = AudioTrackCompanion.fromFormat(player.h.selectedFormat);
      player.n0(new TracksChangedEvent(tracks));
      ArrayList newSubtitleTracks = player.g.tracks;
      ArrayList newAudioTracks = player.h.tracks;
      SubtitleTrack newSubtitleTrack = SubtitleTrackCompanion.fromFormat(player.g.selectedFormat);
      AudioTrack newAudioTrack = AudioTrackCompanion.fromFormat(player.h.selectedFormat);
      PlayerController playerView = player.i;
      // Only an HlsManifest can supply variant urls; any other manifest, or none, leaves every url
      // null.
      Object currentManifest = playerView.getCurrentManifest();
      HlsManifest manifest;
      if (currentManifest instanceof HlsManifest) {
         manifest = (HlsManifest) currentManifest;
      } else {
         manifest = null;
      }

      ArrayList<VideoTrack> candidateTracks = new ArrayList<>();
      ListIterator groupIterator = tracks.groups.listIterator(0);
      while (groupIterator.hasNext()) {
         TrackGroup trackGroup = (TrackGroup) groupIterator.next();
         int trackCount = trackGroup.length;
         for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
            Format format = trackGroup.getTrackFormat(trackIndex);
            String id = format.id;
            // Groups and then track indexes are visited in order, so the candidate order follows
            // the Tracks object.
            boolean isSelected = trackGroup.isTrackSelected(trackIndex);
            MultivariantPlaylist playlist;
            List variants;
            VariantInfo variant = null;
            if (manifest != null && (playlist = manifest.multivariantPlaylist) != null
                  && (variants = playlist.variants) != null) {
               // The HLS variant whose format id matches this track supplies its url
               for (Object candidate : variants) {
                  if (ObjectsUtil.areEqual(((VariantInfo) candidate).format.id, id)) {
                     variant = (VariantInfo) candidate;
                     break;
                  }
               }
            }

            Uri url = variant != null ? variant.url : null;
            // Only formats whose sample MIME type is video become candidates. A video format
            // without an id adds a null placeholder, which is dropped below.
            if (MimeTypes.isVideo(format.sampleMimeType)) {
               VideoTrack videoTrack;
               if (id == null) {
                  videoTrack = null;
               } else {
                  VideoSize size = new VideoSize(format);
                  String mimeType = format.sampleMimeType;
                  // A value of -1 in the format becomes null here.
                  Integer averageBitrate = format.averageBitrate == -1 ? null : format.averageBitrate;
                  Integer peakBitrate = format.peakBitrate == -1 ? null : format.peakBitrate;
                  Float frameRate = format.frameRate == -1.0F ? null : format.frameRate;
                  Integer colorTransfer = format.colorInfo != null ? format.colorInfo.colorTransfer : null;
                  VideoRange range;
                  if (colorTransfer != null) {
                     // Color transfer 6 maps to PQ, 7 maps to HLG, and any other value or missing
                     // color info maps to SDR.
                     range = colorTransfer.intValue() == 6 ? VideoRange.PQ
                           : colorTransfer.intValue() == 7 ? VideoRange.HLG : VideoRange.SDR;
                  } else {
                     range = VideoRange.SDR;
                  }

                  // The average bitrate is preferred. For example, an average of -1 and a peak of
                  // 800000 give 800000, and -1 for both gives null.
                  Integer bitrate = averageBitrate == null ? peakBitrate : averageBitrate;
                  videoTrack = new VideoTrack(id, url, size, mimeType, isSelected, bitrate, averageBitrate,
                        peakBitrate, frameRate, range, format);
               }

               candidateTracks.add(videoTrack);
            }
         }
      }

      ArrayList<VideoTrack> presentTracks = new ArrayList<>();
      for (VideoTrack candidate : candidateTracks) {
         if (candidate != null) {
            presentTracks.add(candidate);
         }
      }

      // Keep only the first track for each format id
      HashSet<String> seenIds = new HashSet<>();
      ArrayList<VideoTrack> uniqueTracks = new ArrayList<>();
      for (VideoTrack track : presentTracks) {
         Format trackFormat = track.getFormat();
         // HashSet.add returns false for an id it has already seen. Tracks whose getFormat is null
         // all share the null id, so only the first of them is kept.
         if (seenIds.add(trackFormat != null ? trackFormat.id : null)) {
            uniqueTracks.add(track);
         }
      }

      // H is replaced with the deduplicated list, and w and x are refreshed on every tracks
      // change.
      player.H = uniqueTracks;
      player.w = (float) playerView.getDuration() / 1000.0F;
      player.x = playerView.isCurrentMediaItemLive();
      // While D is set, one SourceLoadedEvent carrying the source from p, the new duration and all
      // three track lists goes to n0. D is then cleared, so this happens once until D is set
      // again.
      if (player.D) {
         VideoSource source = (VideoSource) player.p.value;
         double duration = player.w;
         List availableVideoTracks = player.H;
         player.n0(new SourceLoadedEvent(source, duration, availableVideoTracks, newSubtitleTracks, newAudioTracks));
         player.D = false;
      }

      // The lists are compared element by element through their arrays, so a change of order also
      // counts as a change.
      if (!Arrays.equals(previousSubtitleTracks.toArray(), newSubtitleTracks.toArray())) {
         player.n0(new SubtitleTracksChangedEvent(newSubtitleTracks, previousSubtitleTracks));
      }

      if (!Arrays.equals(previousAudioTracks.toArray(), newAudioTracks.toArray())) {
         player.n0(new AudioTracksChangedEvent(newAudioTracks, previousAudioTracks));
      }

      // Single-track events are passed on only when the selection differs, using null-tolerant
      // equality.
      if (!ObjectsUtil.areEqual(previousSubtitleTrack, newSubtitleTrack)) {
         player.n0(new SubtitleTrackChangedEvent(newSubtitleTrack, previousSubtitleTrack));
      }

      if (!ObjectsUtil.areEqual(previousAudioTrack, newAudioTrack)) {
         player.n0(new AudioTrackChangedEvent(newAudioTrack, previousAudioTrack));
      }
   }

   @Override
   public final void onVolumeChanged(float volume) {
      VideoPlayer player = this.player;
      // The new volume goes to y0 only when Q returns false.
      if (!player.Q()) {
         player.y0(volume);
      }
   }
}
