// The phone's audio outputs (a device, not rebuilt): Robolectric's AudioManager reports none by itself, and the
// devices its builder makes all have id 0, one name and no role. This gives the host a speaker, wired headphones and a
// Bluetooth headset, each with its own id and name, as a phone's AudioManager would report them. Robolectric's
// AudioTrack refuses every output device (its native routing call answers false); RoutableAudioTrack accepts it,
// as a phone's audio system does for a device that it reports.
package host

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.AudioPort
import android.media.AudioTrack
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.ReflectionHelpers

object AudioOutputs {
  private val outputs = listOf(
    Triple(2, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, "Phone speaker"),
    Triple(3, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, "Wired headphones"),
    Triple(4, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, "Bluetooth headset"),
  )

  /** Adds the outputs to [context]'s AudioManager; returns them. */
  fun install(context: Context): List<AudioDeviceInfo> {
    val audioManager = shadowOf(context.getSystemService(AudioManager::class.java))
    return outputs.map { (id, type, name) ->
      val device = AudioDeviceInfoBuilder.newBuilder().setType(type).build()
      val port = ReflectionHelpers.getField<Any>(device, "mPort")
      ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(port, "mHandle"), "mId", id)
      ReflectionHelpers.setField(AudioPort::class.java, port, "mName", name)
      ReflectionHelpers.setField(AudioPort::class.java, port, "mRole", AudioPort.ROLE_SINK)
      audioManager.addOutputDevice(device, false)
      device
    }
  }
}

@Implements(AudioTrack::class)
class RoutableAudioTrack : ShadowAudioTrack() {
  @Implementation
  protected fun native_setOutputDevice(deviceId: Int): Boolean = true
}
