// The phone's audio outputs (a device, not rebuilt): Robolectric's AudioManager reports none by itself, and the
// devices its builder makes all have id 0 and one name. This gives the host a speaker, wired headphones and a
// Bluetooth headset, each with its own id and name, as a phone's AudioManager would report them.
package host

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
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
      ReflectionHelpers.setField(android.media.AudioPort::class.java, port, "mName", name)
      audioManager.addOutputDevice(device, false)
      device
    }
  }
}
