package com.jalderix.nitro.nitroplayer

import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.jalderix.nitro.NitroModules
import androidx.media3.exoplayer.ExoPlayer
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitroplayer.core.TrackPlayerCore

/**
 * The AudioDevices hybrid object: the audio output devices that Android reports, and the one the player plays on.
 */
class HybridAudioDevices : HybridAudioDevicesSpec() {
  private val context = NitroModules.applicationContext
    ?: throw IllegalStateException("The Nitro modules have no application context")
  private val audioManager = context.getSystemService(AudioManager::class.java)!!

  /** The id of the device that the player was routed to, or null while Android chooses. */
  private var selectedDeviceId: Int? = null

  private fun outputs(): Array<AudioDeviceInfo> = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

  override val audioDevices: Array<TAudioDevice>
    get() = outputs().map {
      TAudioDevice(it.id.toDouble(), it.productName.toString(), it.type.toDouble(), it.id == selectedDeviceId)
    }.toTypedArray()

  /** Routes the player to the output device [deviceId]; an id that Android doesn't report is refused. */
  override fun setAudioDevice(deviceId: Double): Promise<Unit> = Promise.async {
    val device = outputs().firstOrNull { it.id == deviceId.toInt() }
      ?: throw IllegalArgumentException("No audio output device with id ${deviceId.toInt()}")
    selectedDeviceId = device.id
    val player = TrackPlayerCore.getInstance(context)
    player.enqueue { (player.exo.player as ExoPlayer).setPreferredAudioDevice(device) }
  }
}
