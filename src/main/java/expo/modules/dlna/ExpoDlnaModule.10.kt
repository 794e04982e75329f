package expo.modules.dlna

import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.wifi.WifiManager
import android.util.Log
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module
import java.net.Inet4Address
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Screen projection state lives on the outer module. The inner managers read and write it, so they
 * are declared inner.
 */
class ExpoDlnaModule : Module() {
  // 投屏相关的实例变量
  private var mediaProjection: MediaProjection? = null
  private var isProjecting = false

  // 设备搜索管理类
  inner class DiscoveryManager(private val context: AppContext) {
    // 检查网络环境
    private fun checkNetworkEnvironment(): Boolean {
      val wifiManager = context.reactContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
      if (wifiManager == null) {
        Log.e("ExpoDlnaModule", "获取WifiManager失败")
        return false
      }

      if (!wifiManager.isWifiEnabled) {
        Log.e("ExpoDlnaModule", "WiFi未开启")
        return false
      }

      val connectivityManager = context.reactContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
      if (connectivityManager == null) {
        Log.e("ExpoDlnaModule", "获取ConnectivityManager失败")
        return false
      }

      val network = connectivityManager.activeNetwork ?: run {
        Log.e("ExpoDlnaModule", "未连接到任何网络")
        return false
      }

      val capabilities = connectivityManager.getNetworkCapabilities(network)

      // A mobile or other active network fails here even when WiFi is switched on.
      if (capabilities == null || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
        Log.e("ExpoDlnaModule", "未连接到WiFi网络")
        return false
      }

      // 检查多播是否可用
      try {
        // Opening and closing a socket only probes whether multicast sockets can be created. No
        // group is joined.
        val multicastSocket = MulticastSocket()
        multicastSocket.close()
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "多播不可用", e)
        return false
      }

      return true
    }

    // 获取本机IP地址列表
    private fun getLocalIpAddresses(): List<String> {
      val addresses = mutableListOf<String>()
      try {
        val interfaces = NetworkInterface.getNetworkInterfaces()
        while (interfaces.hasMoreElements()) {
          val networkInterface = interfaces.nextElement()
          val addrs = networkInterface.inetAddresses
          while (addrs.hasMoreElements()) {
            val addr = addrs.nextElement()
            // Only non-loopback IPv4 addresses are kept.
            if (!addr.isLoopbackAddress && addr is Inet4Address) {
              addr.hostAddress?.let { addresses.add(it) }
            }
          }
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "获取本机IP地址失败", e)
      }
      return addresses
    }
  }

  // Miracast管理类
  inner class MiracastManager(private val appContext: AppContext) {
    private var mediaRouter: MediaRouter? = null
    private var mediaProjectionManager: MediaProjectionManager? = null
    /**
     * Keyed by the id from getRouteId.
     */
    val miracastDevices = ConcurrentHashMap<String, JSONObject>()
    private var mediaRouterCallback: MediaRouter.Callback? = null
    var currentRouteId: String? = null
    // 投屏模式："SCREEN_MIRRORING" 或 "VIDEO_ONLY"
    private var currentProjectionMode = "SCREEN_MIRRORING"
    private var displayManager: DisplayManager? = null

    init {
      try {
        mediaRouter = appContext.reactContext?.getSystemService(Context.MEDIA_ROUTER_SERVICE) as? MediaRouter
        mediaProjectionManager = appContext.reactContext?.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
        displayManager = appContext.reactContext?.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        Log.i("ExpoDlnaModule", "Miracast管理器初始化: MediaRouter=${mediaRouter != null}, " +
            "DisplayManager=${displayManager != null}, MediaProjectionManager=${mediaProjectionManager != null}")
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "Miracast管理器初始化失败", e)
      }
    }

    // 检查所需的系统服务是否可用
    fun isProjectionSupported(): Boolean {
      // Any system service may be null after init, so all three must be present.
      return mediaRouter != null && displayManager != null && mediaProjectionManager != null
    }

    // 检查当前模式是否可以播放视频
    fun canPlayVideo(): Boolean {
      // Needs VIDEO_ONLY mode and the outer isProjecting flag, not only the system services.
      return isProjectionSupported() &&
             currentProjectionMode == "VIDEO_ONLY" &&
             isProjecting
    }

    // 播放视频 - 仅在视频模式下可用
    fun playVideo(url: String, title: String, mimeType: String): Boolean {
      if (!canPlayVideo()) {
        Log.e("ExpoDlnaModule", "当前模式不支持视频播放，请使用VIDEO_ONLY模式")
        return false
      }

      try {
        Log.i("ExpoDlnaModule", "尝试通过Miracast播放视频: ${url}")
        // 使用Intent启动系统视频播放器
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), mimeType)
        // NEW_TASK is required because the activity is started from the React context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // When a MediaProjection exists, no player is started, but true is still returned.
        if (mediaProjection != null) {
          Log.i("ExpoDlnaModule", "使用MediaProjection播放视频")
        } else {
          appContext.reactContext?.startActivity(intent)
          Log.i("ExpoDlnaModule", "使用系统播放器播放视频")
        }

        return true
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "Miracast视频播放失败", e)
        return false
      }
    }

    fun startDiscovery(onDeviceFound: (JSONObject, Boolean) -> Unit) {
      if (!isProjectionSupported()) {
        Log.e("ExpoDlnaModule", "当前设备不支持Miracast")
        return
      }

      // A non-null callback means a scan is already running. stopDiscovery clears it so that
      // discovery can start again.
      if (mediaRouterCallback != null) {
        Log.i("ExpoDlnaModule", "Miracast设备搜索已在进行中")
        return
      }

      try {
        Log.i("ExpoDlnaModule", "开始搜索Miracast设备...")
        mediaRouterCallback = object : MediaRouter.SimpleCallback() {
          override fun onRouteAdded(router: MediaRouter, info: MediaRouter.RouteInfo) {
            handleRouteChange(info, false, onDeviceFound)
          }

          override fun onRouteChanged(router: MediaRouter, info: MediaRouter.RouteInfo) {
            handleRouteChange(info, true, onDeviceFound)
          }
        }
        // Active scan asks the system to probe for displays, not only to report known routes.
        mediaRouter?.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mediaRouterCallback!!, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)

        // 同时扫描当前可用的路由
        scanExistingRoutes(onDeviceFound)

        Log.i("ExpoDlnaModule", "Miracast设备搜索已启动")
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "启动Miracast设备搜索失败", e)
      }
    }

    // 扫描当前已经存在的路由
    private fun scanExistingRoutes(onDeviceFound: (JSONObject, Boolean) -> Unit) {
      try {
        mediaRouter?.let { router ->
          // 检查当前已选择的路由
          val selectedRoute = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
          if (selectedRoute != null) {
            // Passed as a change so that the selected route is reported even when it is already
            // cached.
            handleRouteChange(selectedRoute, true, onDeviceFound)
            Log.i("ExpoDlnaModule", "扫描到当前选择的Miracast路由: ${selectedRoute.name}")
          }

          Log.i("ExpoDlnaModule", "已设置路由发现回调，等待设备发现...")
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "扫描现有Miracast路由失败", e)
      }
    }

    // 处理路由变化（供多个回调方法使用）
    internal fun handleRouteChange(route: MediaRouter.RouteInfo, isNewDevice: Boolean, onDeviceFound: (JSONObject, Boolean) -> Unit) {
      try {
        if (route.name != null && isMiracastRoute(route)) {
          val routeId = getRouteId(route)

          // 检查这个路由是否已经被处理过
          val knownDevice = miracastDevices[routeId]
          val isNew = knownDevice == null

          // 只有当是新设备，或者我们明确要更新设备信息时才处理
          if (isNew || isNewDevice) {
            val deviceInfo = JSONObject().apply {
              put("id", routeId)
              put("name", route.name)
              put("type", "miracast")
              put("model", "Miracast Display")
              put("manufacturer", "Wireless Display")
              put("routeName", route.name)
            }

            miracastDevices[routeId] = deviceInfo
            onDeviceFound(deviceInfo, isNew)

            if (isNew) {
              Log.i("ExpoDlnaModule", "发现新的Miracast设备: ${route.name} (${routeId})")
            } else {
              Log.i("ExpoDlnaModule", "更新Miracast设备: ${route.name} (${routeId})")
            }

            // 同时更新模块的设备列表
            addOrUpdateDevice(deviceInfo)
          }
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "处理Miracast路由变化失败", e)
      }
    }

    fun stopDiscovery() {
      try {
        if (mediaRouterCallback != null && mediaRouter != null) {
          mediaRouter?.removeCallback(mediaRouterCallback!!)
          mediaRouterCallback = null
          Log.i("ExpoDlnaModule", "已停止Miracast设备搜索")
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "停止Miracast设备搜索失败", e)
      }
    }

    fun startProjection(device: JSONObject, mode: String): Boolean {
      if (!isProjectionSupported()) {
        Log.e("ExpoDlnaModule", "当前设备不支持Miracast投屏")
        return false
      }

      try {
        // 从device中提取routeId
        val routeId = device.optString("id")
        val deviceName = device.optString("name")

        if (deviceName.isEmpty()) {
          Log.e("ExpoDlnaModule", "设备没有有效的名称")
          return false
        }

        // 设置投屏模式
        currentProjectionMode = if (mode == "VIDEO_ONLY") {
          Log.i("ExpoDlnaModule", "使用视频模式投屏")
          "VIDEO_ONLY"
        } else {
          Log.i("ExpoDlnaModule", "使用屏幕镜像模式投屏")
          "SCREEN_MIRRORING"
        }

        Log.i("ExpoDlnaModule", "已设置投屏模式: ${currentProjectionMode}")

        // 打印Miracast显示投屏提示
        Log.i("ExpoDlnaModule", "开始选择Miracast路由: ${deviceName}, 投屏模式: ${currentProjectionMode}")
        // Only the chosen route and mode are recorded here. No route is selected.
        currentRouteId = routeId

        Log.i("ExpoDlnaModule", "请在系统投屏对话框中选择设备: ${deviceName}")

        // 保存投屏模式
        appContext.reactContext?.getSharedPreferences("MiracastProjectionPrefs", Context.MODE_PRIVATE)?.edit()?.apply {
          putString("lastMode", currentProjectionMode)
          apply()
        }

        return true
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "启动Miracast投屏失败", e)
        return false
      }
    }

    fun stopProjection() {
      try {
        // Miracast路由处理
        if (currentRouteId != null) {
          // 查找默认路由并选择它
          if (mediaRouter != null) {
            val defaultRoute = mediaRouter?.getDefaultRoute()
            if (defaultRoute != null) {
              // Selecting the default route moves live video back to the local display.
              mediaRouter?.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, defaultRoute)
            }
          }

          currentRouteId = null
          Log.i("ExpoDlnaModule", "已停止Miracast投屏")
        }
      } catch (e: Exception) {
        Log.e("ExpoDlnaModule", "停止Miracast投屏失败", e)
      }
    }

    private fun findRouteById(routeId: String): MediaRouter.RouteInfo? {
      val router = mediaRouter ?: return null

      // 通过缓存找到设备
      val device = miracastDevices.values.find { it.optString("id") == routeId }
      if (device != null) {
        val deviceName = device.optString("name")
        Log.i("ExpoDlnaModule", "在缓存中找到设备: $deviceName")

        // 获取当前选择的路由
        val currentRoute = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
        // A cached device resolves only while its name matches the currently selected route.
        // Otherwise the result is null even though the device is cached.
        if (currentRoute != null && currentRoute.name == deviceName) {
          Log.i("ExpoDlnaModule", "当前选择的路由匹配缓存的设备")
          return currentRoute
        }

        return null
      }

      Log.e("ExpoDlnaModule", "找不到路由ID: $routeId")
      return null
    }

    private fun isMiracastRoute(route: MediaRouter.RouteInfo): Boolean {
      // 过滤掉默认系统路由，以及其它非Miracast路由
      // 1. 检查不是默认路由
      if (mediaRouter?.getDefaultRoute() == route) {
        return false
      }

      // 2. 检查是否支持视频路由
      if ((route.supportedTypes and MediaRouter.ROUTE_TYPE_LIVE_VIDEO) == 0) {
        return false
      }

      // 3. 检查名称是否包含有线显示相关字眼
      val name = route.name?.toString() ?: ""
      // Names are matched case-insensitively, so "HDMI" and "Wired Display" are both dropped.
      if (name.lowercase().contains("hdmi") ||
          name.lowercase().contains("wired")) {
        return false
      }

      return true
    }

    internal fun getRouteId(route: MediaRouter.RouteInfo): String {
      val name = route.name ?: "unknown"
      // Name-based UUID: the same route name always maps to the same id across scans. Two routes
      // with the same name share one id and one cache entry.
      return "miracast-${UUID.nameUUIDFromBytes(name.toString().toByteArray())}"
    }
  }
}
