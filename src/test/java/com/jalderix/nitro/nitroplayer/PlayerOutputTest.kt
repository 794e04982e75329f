/*
 * Plays one track through the host's JS calls with the equalizer and an output device set up
 * first. It then takes the first AudioTrack that received audio data and checks three things on
 * it: the equalizer sits on that track's audio session, it carries the preset's band gain, and the
 * track's preferred device is the chosen one. RoutableAudioTrack is set as the shadow for
 * AudioTrack so that the device can be read back from the track.
 */
package com.jalderix.nitro.nitroplayer

import android.media.AudioTrack
import com.jalderix.nitro.nitroplayer.equalizer.EqualizerCore
import host.AudioOutputs
import host.HostCalls
import host.RoutableAudioTrack
import org.robolectric.annotation.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RoutableAudioTrack::class])
class PlayerOutputTest {
  @get:Rule val folder = TemporaryFolder()
  private val app = RuntimeEnvironment.getApplication()
  private val js = HostCalls()

  /**
   * Writes a one-second WAV file: a 44-byte RIFF header for mono 16-bit PCM at 8000 Hz (byte rate
   * 16000, block align 2), then 8000 samples that the buffer leaves at zero. The data chunk is
   * therefore 16000 bytes and the RIFF size is 36 + 16000.
   */
  private fun wav(): String {
    val samples = 8000
    val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
      .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
      .put("data".toByteArray()).putInt(samples * 2)
    return File(folder.root, "tone.wav").apply { writeBytes(data.array()) }.toURI().toString()
  }

  @Test
  fun theEqualizerIsOnThePlayersAudioSessionAndTheChosenDeviceIsItsOutput() {
    // Clears the equalizer singleton, so that getInstance below builds an instance from this
    // test's application.
    ReflectionHelpers.setStaticField(EqualizerCore::class.java, "instance", null)
    AudioOutputs.install(app)
    val tracks = mutableListOf<AudioTrack>()
    ShadowAudioTrack.addAudioDataListener { track, _, _ -> synchronized(tracks) { tracks += track } }
    js.value("Equalizer.setEnabled", true)
    js.value("Equalizer.applyPreset", "Rock")
    // The device is chosen before any track exists, and the last assertion reads it back from the
    // AudioTrack that is made later.
    js.value("AudioDevices.setAudioDevice", 3)
    val id = js.value("PlayerQueue.createPlaylist", "Mix", null, null) as String
    js.value("PlayerQueue.addTracksToPlaylist", id, listOf(mapOf("id" to "t1", "title" to "T", "artist" to "A", "album" to "B", "duration" to 1.0, "url" to wav())), null)
    js.value("PlayerQueue.loadPlaylist", id, null)
    // Runs the host clock for 1.5 s so playback can start writing to an AudioTrack; tracks.first()
    // throws if none has received data.
    js.pass(1500)
    val track = synchronized(tracks) { tracks.first() }
    val equalizer = EqualizerCore.getInstance(app)
    assertEquals(track.audioSessionId, equalizer.audioSessionId)
    assertTrue(equalizer.processing!!.enabled)
    assertEquals(5f, equalizer.processing!!.getPreEqBandByChannelIndex(0, 0).gain)
    assertEquals(3, track.preferredDevice?.id)
  }
}
