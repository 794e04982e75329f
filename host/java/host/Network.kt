// The example host's part of the phone's network: Robolectric, the Android host, reports Wi-Fi as the active
// network (the DLNA search runs on Wi-Fi only); the network that is reached is this machine's loopback.
package host

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

object Network {
  fun onWifi(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
    @Suppress("DEPRECATION")
    context.getSystemService(WifiManager::class.java)!!.isWifiEnabled = true
  }
}
